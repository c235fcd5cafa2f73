/*
 * Holds one Flickr photo's title, image URLs and nickname, and declares the flickr_data_items
 * table they are stored in. Items move between fragments as Parcelables. They are written to the
 * table through FlickrItemList.toArrayValues, which stamps each row with the owning gadget id.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.Table;

import java.util.ArrayList;

@Table(FlickrItem.TABLE_NAME)
public class FlickrItem implements Parcelable {
    public static final String TABLE_NAME = "flickr_data_items";
    @URI
    public static final String URI = TABLE_NAME;

    @Column(type = Column.Type.INTEGER)
    public static final String GADGET_ID = "gadget_id";

    @Column(type = Column.Type.TEXT)
    public static final String NICKNAME = "nickname";

    @Column(type = Column.Type.TEXT)
    public static final String TITLE = "title";

    @Column(type = Column.Type.TEXT)
    public static final String URL_IMAGE = "url_image";

    @Column(type = Column.Type.TEXT)
    public static final String URL_SMALL_IMAGE = "url_small_image";


    /**
     * Parcelable requires this CREATOR; it rebuilds items through the private Parcel constructor.
     */
    public static final Parcelable.Creator<FlickrItem> CREATOR
            = new Parcelable.Creator<FlickrItem>() {
        public FlickrItem createFromParcel(Parcel in) {
            return new FlickrItem(in);
        }

        public FlickrItem[] newArray(int size) {
            return new FlickrItem[size];
        }
    };

    private String title;
    private String urlImage;
    private String urlSmallImage;
    private String nickname;

    /**
     * Fields a constructor does not take stay null. Grid items carry only a title and a large URL,
     * and RSS items also carry a nickname.
     */
    public FlickrItem(String title, String urlImage) {
        this.title = title;
        this.urlImage = urlImage;
    }

    public FlickrItem(String title, String urlImage, String nickname) {
        this.title = title;
        this.urlImage = urlImage;
        this.nickname = nickname;
    }

    public FlickrItem(String title, String urlImage, String urlSmallImage, String nickname) {
        this.title = title;
        this.urlImage = urlImage;
        this.urlSmallImage = urlSmallImage;
        this.nickname = nickname;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlSmallImage() {
        return urlSmallImage;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor must read back in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(urlImage);
        dest.writeString(urlSmallImage);
        dest.writeString(nickname);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    private FlickrItem(Parcel in){
        title = in.readString();
        urlImage = in.readString();
        urlSmallImage = in.readString();
        nickname = in.readString();
    }


    public static class FlickrItemList extends ArrayList<FlickrItem>{

        /**
         * Builds one row per item, in list order, each tagged with idGadget; the array length
         * equals the list size. A ContentValues capacity of 5 covers the five columns.
         */
        public ContentValues[] toArrayValues(long idGadget) {
            ContentValues[] contentValuesArray = new ContentValues[size()];
            int index = 0;
            for (FlickrItem flickrItem : this) {
                ContentValues values = new ContentValues(5);
                values.put(GADGET_ID, idGadget);
                // The nickname and the large URL are put even when they are null, while a null
                // title or small URL is left out of the row.
                values.put(NICKNAME, flickrItem.getNickname());
                String title = flickrItem.getTitle();
                if (title != null) {
                    values.put(TITLE, title);
                }
                values.put(URL_IMAGE, flickrItem.getUrlImage());
                String smallImage = flickrItem.getUrlSmallImage();
                if (smallImage != null) {
                    values.put(URL_SMALL_IMAGE, smallImage);
                }

                contentValuesArray[index++] = values;
            }
            return contentValuesArray;
        }
    }
}
