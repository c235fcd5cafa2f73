/*
 * Banner records are parsed from JSON and mirrored into the banner_images table through the app's
 * content provider. Each banner has a url and two BannerImage sets, the second read from the JSON
 * key mobile_images. toValues flattens both three-variant sets into six text columns beside url.
 * Banners.toValues replaces the table contents: it deletes every row, then bulk-inserts one row
 * per banner, letting the database assign the autoincrement _id.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Autoincrement;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.PrimaryKey;
import com.annotatedsql.annotation.sql.Table;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Table(Banner.TABLE_NAME)
public class Banner {
    //Columns
    public final static String TABLE_NAME = "banner_images";
    @URI
    public final static String CONTENT_URI = TABLE_NAME;
    @Column(type = Column.Type.TEXT)
    public final static String URL = "url";
    @Column(type = Column.Type.TEXT)
    public final static String IMAGE_SMALL = "image_small";
    @Column(type = Column.Type.TEXT)
    public final static String IMAGE_REGULAR = "image_regular";
    @Column(type = Column.Type.TEXT)
    public final static String IMAGE_THUMB = "image_thumb";
    @Column(type = Column.Type.TEXT)
    public final static String MOBILE_IMAGE_SMALL = "mobile_image_small";
    @Column(type = Column.Type.TEXT)
    public final static String MOBILE_IMAGE_REGULAR = "mobile_image_regular";
    @Column(type = Column.Type.TEXT)
    public final static String MOBILE_IMAGE_THUMB = "mobile_image_thumb";
    /**
     * Uses Android's standard _id column name; toValues never puts it, so every inserted row gets
     * its key from the database.
     */
    @Autoincrement
    @Column(type = Column.Type.INTEGER)
    @PrimaryKey
    public final static String ID = BaseColumns._ID;

    private String url;
    /**
     * Both images and mobileImages must be non-null before toValues runs, because it calls their
     * getters directly.
     */
    private Banner.BannerImage images;

    @SerializedName("mobile_images")
    private BannerImage mobileImages;

    public Banner(String url, BannerImage images, BannerImage mobileImages) {
        this.url = url;
        this.images = images;
        this.mobileImages = mobileImages;
    }

    /**
     * Builds one row of seven columns, for example url plus images thumb/small/regular and
     * mobileImages thumb/small/regular; the ID column is left out on purpose so the database
     * assigns it.
     */
    public ContentValues toValues() {
        ContentValues value = new ContentValues();
        value.put(URL, url);
        value.put(IMAGE_THUMB, images.getThumb());
        value.put(IMAGE_SMALL, images.getSmall());
        value.put(IMAGE_REGULAR, images.getRegular());
        value.put(MOBILE_IMAGE_THUMB, mobileImages.getThumb());
        value.put(MOBILE_IMAGE_SMALL, mobileImages.getSmall());
        value.put(MOBILE_IMAGE_REGULAR, mobileImages.getRegular());
        return value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Banner.BannerImage getImages() {
        return images;
    }

    public void setImages(Banner.BannerImage images) {
        this.images = images;
    }

    public BannerImage getMobileImages() {
        return mobileImages;
    }

    public void setMobileImages(BannerImage mobileImages) {
        this.mobileImages = mobileImages;
    }

    /**
     * One image set with three size variants; each getter feeds one text column in
     * Banner.toValues.
     */
    public static class BannerImage {
        private String thumb;
        private String small;
        private String regular;

        public BannerImage(String thumb, String small, String regular) {
            this.thumb = thumb;
            this.small = small;
            this.regular = regular;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getSmall() {
            return small;
        }

        public void setSmall(String small) {
            this.small = small;
        }

        public String getRegular() {
            return regular;
        }

        public void setRegular(String regular) {
            this.regular = regular;
        }
    }

    /**
     * Concrete list type of banners, whose static toValues writes the whole list to the table in
     * one pass.
     */
    public static class Banners extends ArrayList<Banner> {

        /**
         * A null or empty list still clears the table and inserts nothing, leaving banner_images
         * empty; three banners give one delete followed by one bulkInsert of three rows.
         */
        public static void toValues(Context context, Banners banners) {
            //Clear table
            context.getContentResolver().delete(AppProvider.contentUri(TABLE_NAME), null, null);

            // Null is treated as size 0 so the array allocation and loop are skipped.
            int sizePosts = banners != null ? banners.size() : 0;
            if (sizePosts > 0) {
                ContentValues values[] = new ContentValues[sizePosts];
                for (int i = 0; i < banners.size(); i++) {
                    Banner banner = banners.get(i);
                    values[i] = banner.toValues();
                }
                context.getContentResolver().bulkInsert(AppProvider.contentUri(TABLE_NAME), values);
            }
        }
    }
}
