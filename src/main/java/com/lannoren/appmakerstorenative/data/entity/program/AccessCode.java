/*
 * Wraps a single title so it can travel inside a Parcel, as Participation does with its access
 * code.
 */
package com.lannoren.appmakerstorenative.data.entity.program;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessCode implements Parcelable {
    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
    }

    public AccessCode() {
    }

    /**
     * Reads back the one string that writeToParcel writes, so both methods must change together if
     * a field is added.
     */
    protected AccessCode(Parcel in) {
        this.title = in.readString();
    }

    public static final Creator<AccessCode> CREATOR = new Creator<AccessCode>() {
        @Override
        public AccessCode createFromParcel(Parcel source) {
            return new AccessCode(source);
        }

        @Override
        public AccessCode[] newArray(int size) {
            return new AccessCode[size];
        }
    };
}
