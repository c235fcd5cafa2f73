/*
 * Holds one answer in a form result. The answer can arrive as a single Value, a list of Value
 * items or a plain string, and all three pass through a Parcel in a fixed order.
 */
package com.lannoren.appmakerstorenative.data.entity.program;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FormValue implements Parcelable {

    public long id;
    public String type;
    public String title;

    /**
     * Any of the three value fields may be null, and the Parcel code writes every one of them, so
     * a reader has to check which one is set.
     */
    public Value valueObject;
    public List<Value> valueList;
    public String valueString;

    public FormValue() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeParcelable(this.valueObject, flags);
        dest.writeTypedList(this.valueList);
        dest.writeString(this.valueString);
    }

    protected FormValue(Parcel in) {
        this.id = in.readLong();
        this.type = in.readString();
        this.title = in.readString();
        // Passing Value's class loader lets readParcelable resolve the class named in the Parcel.
        this.valueObject = in.readParcelable(Value.class.getClassLoader());
        this.valueList = in.createTypedArrayList(Value.CREATOR);
        this.valueString = in.readString();
    }

    public static final Parcelable.Creator<FormValue> CREATOR = new Parcelable.Creator<FormValue>() {
        @Override
        public FormValue createFromParcel(Parcel source) {
            return new FormValue(source);
        }

        @Override
        public FormValue[] newArray(int size) {
            return new FormValue[size];
        }
    };
}
