/*
 * Holds three long ids read from the JSON keys program_participation_id, step_form_element_id and
 * step_form_result_id, which link a calendar entry to other records. Any key missing from the JSON
 * leaves its field at 0.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CalendarLinkedTo implements Parcelable {

    @SerializedName("program_participation_id")
    public long particitpationId;

    @SerializedName("step_form_element_id")
    public long elementId;

    @SerializedName("step_form_result_id")
    public long resultId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three longs are written in this order and read back in the same order by the Parcel
        // constructor below.
        dest.writeLong(this.particitpationId);
        dest.writeLong(this.elementId);
        dest.writeLong(this.resultId);
    }

    public CalendarLinkedTo() {
    }

    protected CalendarLinkedTo(Parcel in) {
        this.particitpationId = in.readLong();
        this.elementId = in.readLong();
        this.resultId = in.readLong();
    }

    public static final Creator<CalendarLinkedTo> CREATOR = new Creator<CalendarLinkedTo>() {
        @Override
        public CalendarLinkedTo createFromParcel(Parcel source) {
            return new CalendarLinkedTo(source);
        }

        @Override
        public CalendarLinkedTo[] newArray(int size) {
            return new CalendarLinkedTo[size];
        }
    };
}
