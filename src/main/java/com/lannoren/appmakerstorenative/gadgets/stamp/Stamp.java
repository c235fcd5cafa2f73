/*
 * Gson-mapped stamp data from the server, plus a table definition for storing stamp issuances
 * locally. A Stamp holds Items, and each Item holds Issuances. An Issuance is read from JSON
 * through its SerializedName fields and also declares annotated column-name constants, so toValues
 * can flatten it and its nested StampHistory into one ContentValues row of stamp_history_items.
 * StampCreate is the result type of the create-and-clear request. It carries a StampData with its
 * own issuance list and a single issuance.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.PrimaryKey;
import com.annotatedsql.annotation.sql.Table;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Stamp {

    /**
     * Stays null when the JSON has no "items" key, because Gson only sets fields whose keys are
     * present.
     */
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public class Item {

        private List<Issuance> issuances;

        /**
         * The table name doubles as the content URI path below, so both must change together.
         */
        @Table(Issuance.TABLE_NAME)
        public class Issuance {

            public static final String TABLE_NAME = "stamp_history_items";

            @URI
            public static final String CONTENT_URI = Issuance.TABLE_NAME;

            /**
             * Maps to the standard "_id" column from BaseColumns, marked as the primary key.
             */
            @PrimaryKey
            @Column(type = Column.Type.INTEGER)
            public static final String ID = BaseColumns._ID;
            /**
             * TOKEN and GADGET_ID have no matching JSON field. They are filled only from the
             * arguments to toValues.
             */
            @Column(type = Column.Type.TEXT)
            public static final String TOKEN = "token";
            @Column(type = Column.Type.TEXT)
            public static final String GADGET_ID = "gadget_id";
            @Column(type = Column.Type.TEXT)
            public static final String SESSION_ID = "session_id";
            /**
             * Stored as INTEGER, but toValues puts a boolean here, which SQLite keeps as 1 or 0.
             */
            @Column(type = Column.Type.INTEGER)
            public static final String IS_CLEARED = "is_cleared";
            /**
             * Latitude and longitude are TEXT because the model keeps them as strings, unparsed.
             */
            @Column(type = Column.Type.TEXT)
            public static final String LATITUDE = "latitude";
            @Column(type = Column.Type.TEXT)
            public static final String LONGITUDE = "longitude";
            @Column(type = Column.Type.INTEGER)
            public static final String UPDATED_AT = "updated_at";
            @Column(type = Column.Type.INTEGER)
            public static final String CREATED_AT = "created_at";
            /**
             * The STAMP_HISTORY_* columns flatten the nested stamp_history object into the same
             * row as its issuance.
             */
            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_ID = "stamp_history_id";
            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_COLLECTED_AMOUNT = "stamp_history_collected_amount";
            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_LIMIT_AMOUNT = "stamp_history_limit_amount";
            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_START_TIME = "stamp_history_start_time";
            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_FINISH_TIME = "stamp_history_finish_time";
            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_UPDATED_AT = "stamp_history_updated_at";
            @Column(type = Column.Type.INTEGER)
            public static final String STAMP_HISTORY_CREATED_AT = "stamp_history_created_at";

            /**
             * Fields without SerializedName, such as id, latitude and longitude, are matched by
             * Gson to JSON keys of the same name.
             */
            private long id;
            @SerializedName("session_id")
            private String sessionId;
            @SerializedName("is_cleared")
            private boolean isCleared;
            private String latitude;
            private String longitude;
            @SerializedName("updated_at")
            private long updatedAt;
            @SerializedName("created_at")
            private long createdAt;
            @SerializedName("stamp_history")
            private StampHistory stampHistory;

            /**
             * The nested "stamp_history" object. Its values leave this class only through the
             * getters that toValues calls.
             */
            protected class StampHistory {

                private long id;
                @SerializedName("collected_amount")
                private int collectedAmount;
                @SerializedName("limit_amount")
                private int limitAmount;
                @SerializedName("start_time")
                private long startTime;
                @SerializedName("finish_time")
                private long finishTime;
                @SerializedName("updated_at")
                private long updatedAt;
                @SerializedName("created_at")
                private long createdAt;

                public long getId() {
                    return id;
                }

                public int getCollectedAmount() {
                    return collectedAmount;
                }

                public int getLimitAmount() {
                    return limitAmount;
                }

                public long getStartTime() {
                    return startTime;
                }

                public long getFinishTime() {
                    return finishTime;
                }

                public long getUpdatedAt() {
                    return updatedAt;
                }

                public long getCreatedAt() {
                    return createdAt;
                }
            }

            /**
             * Builds one row for stamp_history_items from this issuance, the caller's token and
             * gadgetId, and every StampHistory value.
             */
            public ContentValues toValues(String token, long gadgetId) {
                ContentValues contentValues = new ContentValues();
                // A null token leaves the column out of the values entirely rather than writing
                // NULL into it.
                if (token != null) {
                    contentValues.put(TOKEN, token);
                }
                contentValues.put(GADGET_ID, gadgetId);
                contentValues.put(ID, id);
                contentValues.put(SESSION_ID, sessionId);
                contentValues.put(IS_CLEARED, isCleared);
                contentValues.put(LATITUDE, latitude);
                contentValues.put(LONGITUDE, longitude);
                contentValues.put(UPDATED_AT, updatedAt);
                contentValues.put(CREATED_AT, createdAt);
                // stampHistory must be non-null here. An issuance parsed without "stamp_history"
                // makes this line throw NullPointerException.
                contentValues.put(STAMP_HISTORY_ID, stampHistory.getId());
                contentValues.put(STAMP_HISTORY_COLLECTED_AMOUNT, stampHistory.getCollectedAmount());
                contentValues.put(STAMP_HISTORY_LIMIT_AMOUNT, stampHistory.getLimitAmount());
                contentValues.put(STAMP_HISTORY_START_TIME, stampHistory.getStartTime());
                contentValues.put(STAMP_HISTORY_FINISH_TIME, stampHistory.getFinishTime());
                contentValues.put(STAMP_HISTORY_UPDATED_AT, stampHistory.getUpdatedAt());
                contentValues.put(STAMP_HISTORY_CREATED_AT, stampHistory.getCreatedAt());
                return contentValues;
            }

            public long getId() {
                return id;
            }

            public String getSessionId() {
                return sessionId;
            }

            public boolean isCleared() {
                return isCleared;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public long getUpdatedAt() {
                return updatedAt;
            }

            public long getCreatedAt() {
                return createdAt;
            }

            public StampHistory getStampHistory() {
                return stampHistory;
            }

        }

        public List<Issuance> getIssuances() {
            return issuances;
        }
    }

    /**
     * Static, so Gson and RequestListener<Stamp.StampCreate> can use it without a Stamp instance.
     */
    public static class StampCreate {

        @SerializedName("stamp_data")
        private StampData stampData;

        /**
         * The dialog treats a null issuance as "stamps were cleared" and a non-null one as "stamp
         * was added".
         */
        @SerializedName("stamp_issuance")
        private Item.Issuance issuance;

        public StampData getStampData() {
            return stampData;
        }

        public Item.Issuance getIssuance() {
            return issuance;
        }

        /**
         * The "stamp_data" object: an id and the issuance list that goes with it.
         */
        public class StampData {

            private long id;
            private List<Item.Issuance> issuances;

            public long getId() {
                return id;
            }

            public List<Item.Issuance> getIssuances() {
                return issuances;
            }
        }

    }
}
