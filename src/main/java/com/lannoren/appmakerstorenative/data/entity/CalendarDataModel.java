/*
 * Calendar entries are parsed from JSON and passed between Android components as Parcels.
 * CalendarDataModel wraps a single entry under the JSON key calendar_data, and CalendarDataList
 * holds many. CalendarData carries the event's text, timing strings, notification flags and an
 * optional CalendarLinkedTo. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class CalendarDataModel {

    @SerializedName("calendar_data")
    public CalendarData calendarData;

    public CalendarDataModel(CalendarData calendarData) {
        this.calendarData = calendarData;
    }

    /**
     * Concrete list type for a collection of CalendarData entries.
     */
    public static class CalendarDataList extends ArrayList<CalendarData> {

    }

    public static class CalendarData implements Parcelable {

        /**
         * Boxed Long so an entry can have no id yet; writeValue and readValue carry that null
         * through a Parcel.
         */
        public Long id;
        public String title;

        @SerializedName("current_start_at")
        public String currentStartAt;

        @SerializedName("alert_text")
        public String alertText;

        @SerializedName("start_at")
        public String startAt;

        @SerializedName("repeat_offset")
        public String repeatOffset;

        @SerializedName("repeat_end_at")
        public String repeatEndAt;

        @SerializedName("notify_by_email")
        public boolean notifyByEmail;

        @SerializedName("notify_by_push_message")
        public boolean notifyByPush;

        @SerializedName("remind_before")
        public String remindBefore;

        public String duration;

        @SerializedName("linked_to")
        public CalendarLinkedTo calendarLinkedTo;

        /**
         * Has no JSON annotation; only the full constructor or a Parcel sets it, otherwise it
         * stays false.
         */
        public boolean isOpenedFromProgram;

        /**
         * Leaves id, currentStartAt and calendarLinkedTo null and isOpenedFromProgram false.
         */
        public CalendarData(String title, String alertText, String startAt, String repeatOffset, String repeatEndAt,
                            boolean notifyByEmail, boolean notifyByPush, String remindBefore, String duration) {
            this.title = title;
            this.alertText = alertText;
            this.startAt = startAt;
            this.repeatOffset = repeatOffset;
            this.repeatEndAt = repeatEndAt;
            this.notifyByEmail = notifyByEmail;
            this.notifyByPush = notifyByPush;
            this.remindBefore = remindBefore;
            this.duration = duration;
        }

        /**
         * Title is the tenth argument here but the first in the short constructor, so argument
         * order differs between the two.
         */
        public CalendarData(Long id, String alertText, String startAt, String repeatOffset, String repeatEndAt,
                            boolean notifyByEmail, boolean notifyByPush, String remindBefore, String duration, String title, boolean isOpenedFromProgram, CalendarLinkedTo calendarLinkedTo) {
            this(title, alertText, startAt, repeatOffset, repeatEndAt, notifyByEmail, notifyByPush, remindBefore, duration);
            this.id = id;
            this.isOpenedFromProgram = isOpenedFromProgram;
            this.calendarLinkedTo = calendarLinkedTo;
        }

        /**
         * Leaves every field at its default, with null objects and false flags.
         */
        public CalendarData() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes thirteen values in a fixed order that the Parcel constructor reads back one
            // for one; inserting or reordering a field on only one side shifts every later read.
            dest.writeValue(this.id);
            dest.writeString(this.currentStartAt);
            dest.writeString(this.alertText);
            dest.writeString(this.startAt);
            dest.writeString(this.repeatOffset);
            dest.writeString(this.repeatEndAt);
            // Each boolean is stored as a single byte, 1 or 0.
            dest.writeByte(this.notifyByEmail ? (byte) 1 : (byte) 0);
            dest.writeByte(this.notifyByPush ? (byte) 1 : (byte) 0);
            dest.writeString(this.remindBefore);
            dest.writeString(this.duration);
            dest.writeString(this.title);
            dest.writeByte((byte) (isOpenedFromProgram ? 1 : 0));
            // A null calendarLinkedTo is written as a null marker, so readParcelable later returns
            // null.
            dest.writeParcelable(this.calendarLinkedTo, flags);
        }

        protected CalendarData(Parcel in) {
            this.id = (Long) in.readValue(Long.class.getClassLoader());
            this.currentStartAt = in.readString();
            this.alertText = in.readString();
            this.startAt = in.readString();
            this.repeatOffset = in.readString();
            this.repeatEndAt = in.readString();
            // Any nonzero byte reads back as true.
            this.notifyByEmail = in.readByte() != 0;
            this.notifyByPush = in.readByte() != 0;
            this.remindBefore = in.readString();
            this.duration = in.readString();
            this.title = in.readString();
            this.isOpenedFromProgram = in.readByte() != 0;
            this.calendarLinkedTo = in.readParcelable(CalendarLinkedTo.class.getClassLoader());
        }

        /**
         * Android requires this static CREATOR to rebuild CalendarData instances and arrays from a
         * Parcel.
         */
        public static final Creator<CalendarData> CREATOR = new Creator<CalendarData>() {
            @Override
            public CalendarData createFromParcel(Parcel source) {
                return new CalendarData(source);
            }

            @Override
            public CalendarData[] newArray(int size) {
                return new CalendarData[size];
            }
        };
    }

}
