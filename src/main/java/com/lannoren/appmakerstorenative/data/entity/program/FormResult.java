/*
 * Records one submitted form: the participation and step it belongs to, its start and finish
 * times, and its list of FormValue answers. It is parsed from JSON and passed through a Parcel.
 * The Parcel constructor reads fields in the order writeToParcel writes them, and it rebuilds the
 * nested values with FormValue.CREATOR.
 */
package com.lannoren.appmakerstorenative.data.entity.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormResult implements Parcelable {
    public long id;
    @SerializedName("participation_id")
    public Long participationId;
    /**
     * These ids and times are boxed so that a missing key stays null, and writeValue keeps that
     * null across a Parcel.
     */
    @SerializedName("step_id")
    public Long stepId;
    @SerializedName("started_at")
    public Long startedAt;
    @SerializedName("finished_at")
    public Long finishedAt;
    public List<FormValue> values;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeValue(this.participationId);
        dest.writeValue(this.stepId);
        dest.writeValue(this.startedAt);
        dest.writeValue(this.finishedAt);
        dest.writeTypedList(this.values);
    }

    public FormResult() {
    }

    protected FormResult(Parcel in) {
        this.id = in.readLong();
        this.participationId = (Long) in.readValue(Long.class.getClassLoader());
        this.stepId = (Long) in.readValue(Long.class.getClassLoader());
        this.startedAt = (Long) in.readValue(Long.class.getClassLoader());
        this.finishedAt = (Long) in.readValue(Long.class.getClassLoader());
        // Must be read last, to match writeTypedList at the end of writeToParcel.
        this.values = in.createTypedArrayList(FormValue.CREATOR);
    }

    public static final Parcelable.Creator<FormResult> CREATOR = new Parcelable.Creator<FormResult>() {
        @Override
        public FormResult createFromParcel(Parcel source) {
            return new FormResult(source);
        }

        @Override
        public FormResult[] newArray(int size) {
            return new FormResult[size];
        }
    };
}
