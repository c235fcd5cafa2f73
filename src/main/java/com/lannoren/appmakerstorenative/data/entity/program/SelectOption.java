/*
 * A chosen form option with an id and a title that can travel in a Bundle or an Intent as a
 * Parcelable.
 */
package com.lannoren.appmakerstorenative.data.entity.program;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectOption implements Parcelable {
    public long id;
    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here, id then title, must match the order the Parcel constructor reads
        // them.
        dest.writeLong(this.id);
        dest.writeString(this.title);
    }

    public SelectOption() {
    }

    protected SelectOption(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
    }

    /**
     * The Android runtime looks up this required static field to rebuild options from a Parcel.
     */
    public static final Parcelable.Creator<SelectOption> CREATOR = new Parcelable.Creator<SelectOption>() {
        @Override
        public SelectOption createFromParcel(Parcel source) {
            return new SelectOption(source);
        }

        @Override
        public SelectOption[] newArray(int size) {
            return new SelectOption[size];
        }
    };
}
