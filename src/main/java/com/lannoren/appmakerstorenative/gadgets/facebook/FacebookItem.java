/*
 * Plain holder for one rendered post: image URL, title, title link, description, date and date
 * link. Null links mean the adapter shows plain, unlinked text.
 */
package com.lannoren.appmakerstorenative.gadgets.facebook;

import java.util.Date;

public class FacebookItem {

    private String urlImage;
    private String title;
    private String urlTitle;
    private String description;
    private Date date;
    private String urlDate;

    /**
     * The url parameter is stored as urlTitle, the target opened when the title is clicked.
     */
    public FacebookItem(String urlImage, String title, String url, String description, Date date, String urlDate) {
        this.urlImage = urlImage;
        this.title = title;
        this.urlTitle = url;
        this.description = description;
        this.date = date;
        this.urlDate = urlDate;

    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    public String getUrlDate() {
        return urlDate;
    }
}
