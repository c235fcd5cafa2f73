/*
 * Carries a program's int id and title inside a Participation and round-trips both through a
 * Parcel.
 */
package com.lannoren.appmakerstorenative.data.entity.program;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramData implements Parcelable {
    public int id;
    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
    }

    public ProgramData() {
    }

    /**
     * Reads the int id before the title, matching the order in which writeToParcel writes them.
     * Swapping the order on either side would misread the Parcel.
     */
    protected ProgramData(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<ProgramData> CREATOR = new Parcelable.Creator<ProgramData>() {
        @Override
        public ProgramData createFromParcel(Parcel source) {
            return new ProgramData(source);
        }

        @Override
        public ProgramData[] newArray(int size) {
            return new ProgramData[size];
        }
    };
}
