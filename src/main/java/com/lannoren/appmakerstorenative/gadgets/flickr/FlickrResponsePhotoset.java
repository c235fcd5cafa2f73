/*
 * Gson model of a Flickr photoset reply. It holds a status string and a photoset with the owner
 * name and a list of photos, each carrying id, secret, server, farm and title. Fields without
 * @SerializedName are matched by their own names.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FlickrResponsePhotoset {

    private Photoset photoset;
    /**
     * The JSON key is stat; when the key is absent, Gson leaves this field null.
     */
    @SerializedName("stat")
    private String status;

    public Photoset getPhotoset() {
        return photoset;
    }

    public String getStatus() {
        return status;
    }

    public static class Photoset {
        @SerializedName("ownername")
        private String nickname;
        /**
         * Filled from the photo array; null when the key is missing.
         */
        @SerializedName("photo")
        private ArrayList<FlickerPhoto> flickerPhotoArrayList;

        public String getNickname() {
            return nickname;
        }

        public ArrayList<FlickerPhoto> getFlickerPhotoArrayList() {
            return flickerPhotoArrayList;
        }
    }

    public static class FlickerPhoto {
        private String id;
        private String secret;
        private String server;
        /**
         * A JSON number; it stays 0 when the key is absent.
         */
        private int farm;
        private String title;

        public String getId() {
            return id;
        }

        public String getSecret() {
            return secret;
        }

        public String getServer() {
            return server;
        }

        public int getFarm() {
            return farm;
        }

        public String getTitle() {
            return title;
        }
    }
}
