/*
 * Holds a user profile that Gson parses from JSON, mapping snake_case keys onto camelCase fields
 * through SerializedName, and exposes it only through getters. The nested Picture and Data classes
 * mirror a picture object that wraps a data object. Picture.getUrl walks that nesting so a caller
 * gets a URL, or null, in one call.
 */
package com.lannoren.appmakerstorenative.data.entity.fb;

import com.google.gson.annotations.SerializedName;

public class FacebookUser {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String link;
    @SerializedName("hometown")
    private String hometownAsString;
    private String about;
    @SerializedName("relationship_status")
    private String relationshipStatus;
    private String birthday;
    private String email;
    private String gender;
    private String locale;
    private String username;
    private Boolean verified;
    private Picture picture;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLink() {
        return link;
    }

    public String getAbout() {
        return about;
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getVerified() {
        return verified;
    }

    public String getGender() {
        return gender;
    }

    public String getLocale() {
        return locale;
    }

    public String getUsername() {
        return username;
    }

    public Picture getPicture() {
        return picture;
    }

    public String getHometownAsString() {
        return hometownAsString;
    }

    /**
     * Reads the same field as getHometownAsString, so both names return the raw hometown string.
     */
    public String getHometownName() {
        return hometownAsString;
    }

    public static class Picture {
        Data data;

        public String getUrl() {
            // Starts as null so that a picture with no data object yields null instead of
            // throwing.
            String url = null;
            if (data != null) {
                url = data.url;
            }
            return url;
        }
    }

    public static class Data {
        private String url;
        @SerializedName("is_silhouette")
        private Boolean isSilhouette;
    }
}
