package com.lannoren.appmakerstorenative.data.entity.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel;

/**
 * Object value of a form field: a chosen option ({id, title}) or, for an alert field, its calendar data.
 */
public class Value extends CalendarDataModel.CalendarData {

    public Value() {
    }

    protected Value(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Value> CREATOR = new Parcelable.Creator<Value>() {
        @Override
        public Value createFromParcel(Parcel source) {
            return new Value(source);
        }

        @Override
        public Value[] newArray(int size) {
            return new Value[size];
        }
    };
}
