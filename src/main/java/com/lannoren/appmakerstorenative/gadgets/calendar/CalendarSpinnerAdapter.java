/*
 * Spinner adapter whose items pair a seconds value, stored as a string, with a display label.
 * setData fills the items from a typed array of string resources and maps each resource id to a
 * length in seconds. getPositionBySecondsValue finds the item for a stored value and appends a
 * custom item when none matches. Items show their label, or a formatted duration when they have no
 * label.
 */
package com.lannoren.appmakerstorenative.gadgets.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.lannoren.appmakerstorenative.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarSpinnerAdapter extends ArrayAdapter<CalendarSpinnerAdapter.SpinnerItem> {

    /**
     * Durations in seconds: HOUR is 3600, DAY is 86,400, WEEK is 604,800, MONTH is 2,592,000 (30
     * days) and YEAR is 31,536,000 (365 days).
     */
    public static final int HOUR = 60 * 60;
    public static final int DAY = HOUR * 24;
    public static final int WEEK = DAY * 7;
    public static final int MONTH = DAY * 30;
    public static final int YEAR = DAY * 365;

    private List<SpinnerItem> data;

    public CalendarSpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Each entry's resource id gives its seconds value through getSecondsValue, and its string
     * gives the label; the typed array is recycled once it has been read.
     */
    public void setData(int resId) {
        TypedArray typedArray = getContext().getResources().obtainTypedArray(resId);
        int typedArrayLength = typedArray.length();
        data = new ArrayList<>();
        for(int i = 0; i < typedArrayLength; i++) {
            data.add(new SpinnerItem(getSecondsValue(typedArray.getResourceId(i, 0)), typedArray.getString(i)));
        }
        typedArray.recycle();
        notifyDataSetChanged();
    }

    /**
     * Returns the first item whose seconds equal value. If none does and value is neither empty
     * nor "0", a label-less item is appended and its index returned, so a later call with the same
     * value finds it. Otherwise it returns position 0.
     */
    public int getPositionBySecondsValue(String value) {
        int positionToSelect = 0;
        for(int i = 0; i < data.size(); i++) {
            String seconds = data.get(i).seconds;
            if(seconds != null && seconds.equals(value)) {
                return i;
            }
        }
        if(!TextUtils.isEmpty(value) && !value.equals("0")) {
            data.add(new SpinnerItem(value, null));
            notifyDataSetChanged();
            positionToSelect = data.size() - 1;
        }
        return positionToSelect;
    }

    /**
     * Resource ids that are not listed give null seconds. One-day-before and every-day both map to
     * DAY, and the minute options are fractions of HOUR; for example, 5 minutes is 3600 / 12 =
     * 300.
     */
    private String getSecondsValue(int resId) {
        Integer time = null;
        switch (resId) {
            case R.string.spinner_15_min_before:
                time = HOUR / 4;
                break;
            case R.string.spinner_30_min_before:
                time = HOUR / 2;
                break;
            case R.string.spinner_5_min_before:
                time = HOUR / 12;
                break;
            case R.string.spinner_one_day_before:
                time = DAY;
                break;
            case R.string.spinner_one_hour_before:
                time = HOUR;
                break;
            case R.string.spinner_six_hours_before:
                time = HOUR * 6;
                break;
            case R.string.spinner_twelve_hours_before:
                time = HOUR * 12;
                break;
            case R.string.spinner_two_hours_before:
                time = HOUR * 2;
                break;
            case R.string.spinner_every_day:
                time = DAY;
                break;
            case R.string.spinner_every_month:
                time = MONTH;
                break;
            case R.string.spinner_every_two_weeks:
                time = WEEK * 2;
                break;
            case R.string.spinner_every_week:
                time = WEEK;
                break;
            case R.string.spinner_every_year:
                time = YEAR;
                break;
        }
        return time == null ? null : time.toString();
    }

    /**
     * Count and items come from data rather than from ArrayAdapter's own list, which this class
     * never adds to.
     */
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SpinnerItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class SpinnerItem {

        public String seconds;
        public String text;

        public SpinnerItem(String seconds, String text) {
            this.seconds = seconds;
            this.text = text;
        }

        @Override
        public String toString() {
            // Items appended by getPositionBySecondsValue have no label, so their seconds are
            // parsed and formatted instead.
            return TextUtils.isEmpty(text) ? formatTime(Integer.parseInt(seconds)) : text;
        }

        /**
         * Splits seconds into hours, minutes and seconds and joins the non-zero parts. For
         * example, 5400 gives 1 hour with 1800 left, which is 30 minutes, so the result is "1h
         * 30min". 90 gives "1min 30s" after the leading space is trimmed, and 0 gives "0 sec".
         */
        private static String formatTime(int seconds) {
            int hh = seconds/3600;
            seconds -= hh * 3600;
            int mm = seconds/60;
            seconds -= mm * 60;
            StringBuilder sb = new StringBuilder();
            if(hh > 0) sb.append(hh).append("h");
            if(mm > 0) sb.append(" ").append(mm).append("min");
            if(seconds > 0) sb.append(" ").append(seconds).append("s");
            String result = sb.toString().trim();
            if(TextUtils.isEmpty(result)) result = "0 sec";
            return result;
        }
    }
}
