/*
 * Holds the parsed form of one booking-day response: a day descriptor with its schedule settings,
 * and the list of bookings on that day. Gson fills the private fields by reflection, using each
 * @SerializedName key or else the field name. The classes expose only getters, so the objects are
 * read-only after parsing. Callers reach nested data by chaining getters, such as
 * getDay().getSettings() or getItems().get(i).getIphoneUser(), and any link can be null when the
 * JSON omits its key.
 */
package com.lannoren.appmakerstorenative.gadgets.booking;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookingDayJson {

    /**
     * Day-level data; null when the response has no day object, so check it before calling its
     * getters.
     */
    private BookingDay day;
    /**
     * Bookings for the day, in the order of the JSON array; null, not empty, when the key is
     * absent.
     */
    private List<BookingDayItem> items;

    public BookingDay getDay() {
        return day;
    }

    public List<BookingDayItem> getItems() {
        return items;
    }

    /**
     * One booked slot: the client's form answers, its start and end values, status and order
     * number, and a nested iphone_user record.
     */
    public class BookingDayItem {

        /**
         * The birth date is kept as the raw JSON string; no date parsing happens here.
         */
        @SerializedName("client_born")
        private String clientBorn;
        @SerializedName("client_email")
        private String clientEmail;
        @SerializedName("client_name")
        private String clientName;
        @SerializedName("client_phone")
        private String clientPhone;
        @SerializedName("client_text")
        private String clientText;
        /**
         * Read as a JSON boolean, whereas the create payload in BookingFormEditorFragment sends
         * is_urgent as the integer 0 or 1.
         */
        @SerializedName("is_urgent")
        private boolean isUrgent;
        /**
         * id, name and status carry no annotation, so their JSON keys are the field names
         * themselves.
         */
        private long id;
        private String name;
        @SerializedName("order_num")
        private int orderNum;
        @SerializedName("updated_at")
        private long updatedAt;
        @SerializedName("iphone_user")
        private IphoneUser iphoneUser;
        /**
         * Nested record under iphone_user; its keys deviceid and fullname are all lower case in
         * the JSON.
         */
        protected class IphoneUser {
            private long id;
            @SerializedName("deviceid")
            private String deviceId;
            @SerializedName("fullname")
            private String fullName;
            private String email;

            public long getId() {
                return id;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public String getFullName() {
                return fullName;
            }

            public String getEmail() {
                return email;
            }
        }
        private int status;
        /**
         * start_at, end_at and created_at are held as plain long numbers; this class applies no
         * unit or time zone conversion.
         */
        @SerializedName("start_at")
        private long startAt;
        @SerializedName("end_at")
        private long endAt;
        @SerializedName("created_at")
        private long createdAt;

        public long getId() {
            return id;
        }

        public String getClientBorn() {
            return clientBorn;
        }

        public String getClientEmail() {
            return clientEmail;
        }

        public String getClientName() {
            return clientName;
        }

        public String getClientPhone() {
            return clientPhone;
        }

        public String getClientText() {
            return clientText;
        }

        public boolean isUrgent() {
            return isUrgent;
        }

        public String getName() {
            return name;
        }

        public int getOrderNum() {
            return orderNum;
        }

        public int getStatus() {
            return status;
        }

        public long getStartAt() {
            return startAt;
        }

        public long getEndAt() {
            return endAt;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public long getUpdatedAt() {
            return updatedAt;
        }

        public IphoneUser getIphoneUser() {
            return iphoneUser;
        }
    }
    /**
     * Schedule description for the day: label strings, slot interval and resource count, two hash
     * lists, and linked settings and widget objects.
     */
    public class BookingDay {

        @SerializedName("apply_day")
        private String applyDay;
        @SerializedName("day_name_text")
        private String dayNameText;

        /**
         * interval_minutes and interval_resources appear both here and inside settings; they are
         * separate keys in different JSON objects, and nothing here keeps them in sync.
         */
        private BookingDaySettings settings;
        @SerializedName("interval_minutes")
        private int intervalMinutes;
        @SerializedName("interval_resources")
        private int intervalResources;
        /**
         * Both hash lists are kept as opaque strings and are null when their keys are missing.
         */
        @SerializedName("blocks_hash")
        private List<String> blocksHash;
        @SerializedName("avails_hash")
        private List<String> availsHash;
        @SerializedName("added_widget")
        private BookingDayAddedWidget addedWidget;

        public String getApplyDay() {
            return applyDay;
        }

        public String getDayNameText() {
            return dayNameText;
        }

        public BookingDaySettings getSettings() {
            return settings;
        }

        public int getIntervalMinutes() {
            return intervalMinutes;
        }

        public int getIntervalResources() {
            return intervalResources;
        }

        public List<String> getBlocksHash() {
            return blocksHash;
        }

        public List<String> getAvailsHash() {
            return availsHash;
        }

        public BookingDayAddedWidget getAddedWidget() {
            return addedWidget;
        }

        private class BookingDayAddedWidget {
            private long id;
            private String name;

            public long getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * Stored settings record for the day, with its interval split into hours and minutes
         * fields, plus an is_block flag.
         */
        protected class BookingDaySettings {

            @SerializedName("apply_at")
            private String applyAt;
            @SerializedName("is_block")
            private boolean isBlock;
            @SerializedName("interval_minutes")
            private int intervalMinutes;
            @SerializedName("interval_hours")
            private int intervalHours;
            @SerializedName("interval_resources")
            private int intervalResources;
            @SerializedName("user_id")
            private long userId;
            @SerializedName("created_at")
            private long createdAt;
            @SerializedName("updated_at")
            private long updatedAt;

            public String getApplyAt() {
                return applyAt;
            }

            public long getCreatedAt() {
                return createdAt;
            }

            public int getIntervalHours() {
                return intervalHours;
            }

            public int getIntervalMinutes() {
                return intervalMinutes;
            }

            public int getIntervalResources() {
                return intervalResources;
            }

            public boolean isBlock() {
                return isBlock;
            }

            public long getUpdatedAt() {
                return updatedAt;
            }

            public long getUserId() {
                return userId;
            }
        }
    }
}
