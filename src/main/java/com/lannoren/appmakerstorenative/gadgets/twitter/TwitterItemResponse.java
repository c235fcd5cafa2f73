/*
 * Gson model of one tweet as returned by the timeline request. It also holds the column constants
 * that declare the twitter_users table through annotatedsql annotations. The same User class is
 * filled by Gson from JSON and is also built by hand from table rows in TwitterMainFragment. For a
 * retweet, the original author and date sit in RetweetedStatus, which the content adapter prefers
 * over the outer fields.
 */
package com.lannoren.appmakerstorenative.gadgets.twitter;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.Table;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model for twitter response
 *
 */

@Table(TwitterItemResponse.TABLE_NAME)
public class TwitterItemResponse {
    /**
     * The table name is also used as the content URI path.
     */
    public static final String TABLE_NAME = "twitter_users";
    @URI
    public static final String CONTENT_URI = TABLE_NAME;
    /**
     * Ties each cached account row to the gadget id it belongs to; POSITION below keeps the order
     * of the configured accounts.
     */
    @Column(type = Column.Type.INTEGER)
    public static final String PARENT_ID = "parent_id";
    @Column(type = Column.Type.TEXT)
    public static final String NAME = "name";
    @Column(type = Column.Type.TEXT)
    public static final String SCREEN_NAME = "screen_name";
    @Column(type = Column.Type.TEXT)
    public static final String PROFILE_IMAGE_URL = "profile_image_url";
    @Column(type = Column.Type.INTEGER)
    public static final String POSITION = "position";

    /**
     * A concrete subclass keeps its element type visible at runtime, which a plain parameterized
     * ArrayList class literal cannot express to the request and Gson.
     */
    public static class TwitterItemResponseList extends ArrayList<TwitterItemResponse> {
    }

    /**
     * The JSON value is a numeric string; Gson reads it into a long.
     */
    @SerializedName("id_str")
    private long idStr;
    private String text;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * The author of this tweet; for an account's own timeline request, the first item's user gives
     * that account's name and avatar.
     */
    private User user;

    @SerializedName("retweeted_status")
    private RetweetedStatus retweetedStatus;

    public long getIdStr() {
        return idStr;
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public User getUser() {
        return user;
    }

    public RetweetedStatus getRetweetedStatus() {
        return retweetedStatus;
    }

    protected class RetweetedStatus {
        @SerializedName("created_at")
        private String createdAt;
        private User user;

        public String getCreatedAt() {
            return createdAt;
        }

        public User getUser() {
            return user;
        }
    }

    /**
     * The no-argument constructor serves Gson. The screen-name-only constructor is for accounts
     * with no known name, and the name-and-avatar constructor is for rows cached with details; the
     * adapters fall back to the screen name when the name is null.
     */
    protected static class User {
        private String name;
        @SerializedName("screen_name")
        private String screenName;
        @SerializedName("profile_image_url")
        private String profileImageUrl;

        public User() {
        }

        public User(String screenName) {
            this.screenName = screenName;
        }

        public User(String name, String urlImageUser) {
            this.name = name;
            this.profileImageUrl = urlImageUser;
        }

        public String getName() {
            return name;
        }

        public String getScreenName() {
            return screenName;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }
    }
}
