/*
 * Plain holder for the values shown for one tweet, set only through its constructors and read
 * through getters. The two-argument constructor leaves the date, body and screen name null and the
 * id at 0.
 */
package com.lannoren.appmakerstorenative.gadgets.twitter;

/**
 * Model of a twitter post
 *
 */

public class TwitterItem {

    /**
     * All five strings may be null when the short constructor is used.
     */
    private String userName, urlImageUser, dateOfPublication, body, screenName;
    private long id;

    public TwitterItem(String userName, String urlImageUser) {
        this.userName = userName;
        this.urlImageUser = urlImageUser;
    }

    public TwitterItem(String userName, String urlImageUser, String dateOfPublication, String body, String screenName, long id) {
        this.userName = userName;
        this.urlImageUser = urlImageUser;
        this.dateOfPublication = dateOfPublication;
        this.body = body;
        this.screenName = screenName;
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public String getUrlImageUser() {
        return urlImageUser;
    }

    public String getDateOfPublication() {
        return dateOfPublication;
    }

    public String getBody() {
        return body;
    }

    public String getScreenName() {
        return screenName;
    }

    public long getId() {
        return id;
    }
}
