/*
 * Gson shape of one search result: title, widget type, widget id and a list of data entries. It
 * also provides a Parcelable list type for handing many results around.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchItem {


    public String title;
    @SerializedName("widget_type")
    public String widgetType;
    @SerializedName("add_widget_id")
    public long addWidgetId;
    /**
     * Filled from the JSON key "datas"; each DataItem carries a type, id, text and name.
     */
    public List<DataItem> datas;

    public class DataItem {
        public String type;
        public long id;
        public String text;
        public String name;
    }

    /**
     * ArrayList of results made Parcelable; CREATOR is the field Android uses to rebuild instances
     * and arrays of it.
     */
    public static class SearchItemsList extends ArrayList<SearchItem> implements Parcelable {


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public SearchItemsList() {
        }

        protected SearchItemsList(Parcel in) {
        }

        public static final Parcelable.Creator<SearchItemsList> CREATOR = new Parcelable.Creator<SearchItemsList>() {
            @Override
            public SearchItemsList createFromParcel(Parcel source) {
                return new SearchItemsList(source);
            }

            @Override
            public SearchItemsList[] newArray(int size) {
                return new SearchItemsList[size];
            }
        };
    }
}
