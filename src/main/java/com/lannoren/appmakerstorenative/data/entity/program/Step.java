/*
 * One program step with its form elements, filled by Gson and passed between components as a
 * Parcelable. The write order in writeToParcel and the read order in the Parcel constructor must
 * stay identical, or every later field is read from the wrong bytes.
 */
package com.lannoren.appmakerstorenative.data.entity.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannoren.appmakerstorenative.data.entity.Image;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Step implements Parcelable {
    public long id;
    public String title;
    public String description;
    public Image photo;
    public long duration;
    @SerializedName("form_elements")
    public List<FormElement> formElements;

    /**
     * Being transient keeps this flag out of Gson, and it is not parceled either, so it is always
     * false on a freshly deserialized or unparceled step.
     */
    public transient boolean checked;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeParcelable(this.photo, flags);
        dest.writeLong(this.duration);
        // A null list is written as a marker that createTypedArrayList turns back into null, so a
        // null list survives the round trip.
        dest.writeTypedList(this.formElements);
    }

    public Step() {
    }

    protected Step(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        this.photo = in.readParcelable(Image.class.getClassLoader());
        this.duration = in.readLong();
        this.formElements = in.createTypedArrayList(FormElement.CREATOR);
    }

    public static final Parcelable.Creator<Step> CREATOR = new Parcelable.Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel source) {
            return new Step(source);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };
}
