/*
 * Shows one day of a booking gadget as fixed-length time slots. onCreateView reads the date and
 * booking options from the arguments, and loadDay asks for that day's bookings with
 * BookingGetRequest. getTimeList turns the reply into slots between the start and end hour, and
 * slots that are blocked or fully booked are disabled. Tapping a free slot opens
 * BookingFormEditorFragment with the slot and the options, targeted back at this fragment. A
 * booked result reloads the day.
 */
package com.lannoren.appmakerstorenative.gadgets.booking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.request.BookingGetRequest;
import com.lannoren.appmakerstorenative.utils.Toaster;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The time slots of one day of a booking gadget; a free slot opens the booking form.
 */
public class BookingTimeList extends BaseAppFragment implements AdapterView.OnItemClickListener {

    /**
     * REQUEST_CODE_BOOKING is given to the form as the target request code. RESULT_CODE_BOOKED is
     * the result code that triggers a reload.
     */
    public static final int REQUEST_CODE_BOOKING = 1;
    public static final int RESULT_CODE_BOOKED = 10;
    /**
     * Slot length used when the day sends no positive interval.
     */
    public static final int DEFAULT_INTERVAL_MINUTES = 60;

    /**
     * These fields are filled from the arguments in onCreateView and reused for the request and
     * for the form's arguments.
     */
    private Date date;
    private int year;
    private int month;
    private int day;
    private long parentId;
    private int dayStartHour;
    private int dayEndHour;
    private boolean phone;
    private boolean born;
    private boolean text;
    private int urgentDays;
    private String title;

    private ListView listView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_booking_time_list, container, false);

        Bundle args = getArguments();
        date = (Date) args.getSerializable(BookingMainFragment.DATE);
        parentId = args.getLong("parent_id");
        dayStartHour = args.getInt(BookingMainFragment.DAY_START_HOUR);
        dayEndHour = args.getInt(BookingMainFragment.DAY_END_HOUR);
        phone = args.getBoolean(BookingMainFragment.PHONE);
        born = args.getBoolean(BookingMainFragment.BORN);
        text = args.getBoolean(BookingMainFragment.TEXT);
        urgentDays = args.getInt("urgent_days");
        title = args.getString("title");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        // Calendar months start at zero, so one is added: March gives 2, which becomes 3. The
        // request and the form both get this 1-based month.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        ((TextView) rootView.findViewById(R.id.text_view_date)).setText(DateFormat.getDateInstance(DateFormat.FULL).format(date));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        listView = (ListView) rootView.findViewById(R.id.list_view_time);
        listView.setOnItemClickListener(this);

        // Runs on every onCreateView, so a recreated view fetches the day again.
        loadDay();
        return rootView;
    }

    /**
     * Each callback checks isAdded, because the reply can arrive after the fragment has left its
     * activity, when getActivity would be null.
     */
    private void loadDay() {
        progressBar.setVisibility(View.VISIBLE);
        getSpiceManager().execute(new BookingGetRequest(getActivity(), parentId, year, month, day),
                new AppSpiceManager.ErrorRequestListener<BookingDayJson>() {
                    @Override
                    public void onRequestFailure(int status, ErrorResponse errorResponse) {
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);
                            Toaster.showError(getActivity(), errorResponse.toString());
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);
                            Toaster.showError(getActivity(), R.string.error_no_connection);
                        }
                    }

                    @Override
                    public void onRequestSuccess(BookingDayJson bookingDayJson) {
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);
                            // Replaces the adapter with a new one on each load, so a reload shows
                            // fresh slots.
                            listView.setAdapter(new TimeAdapter(getActivity(), getTimeList(bookingDayJson)));
                        }
                    }
                });
    }

    // slots from day_start_hour to day_end_hour; a slot is taken when the day is blocked
    // or its bookings reach the resources of an interval
    private List<Time> getTimeList(BookingDayJson bookingDayJson) {
        BookingDayJson.BookingDay bookingDay = bookingDayJson.getDay();
        // Defaults are 60-minute slots, one resource per slot and no block. A missing day or
        // non-positive values keep them.
        int intervalMinutes = DEFAULT_INTERVAL_MINUTES;
        int intervalResources = 1;
        boolean isBlock = false;
        if (bookingDay != null) {
            if (bookingDay.getIntervalMinutes() > 0) {
                intervalMinutes = bookingDay.getIntervalMinutes();
            }
            if (bookingDay.getIntervalResources() > 0) {
                intervalResources = bookingDay.getIntervalResources();
            }
            isBlock = bookingDay.getSettings() != null && bookingDay.getSettings().isBlock();
        }

        // Midnight of the date in the device's time zone, in seconds, because slot bounds are
        // compared with item times in seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long dayStartSeconds = calendar.getTimeInMillis() / 1000;

        List<Time> timeList = new ArrayList<>();
        // A slot is added only if it ends by the end hour. For 9 to 17 with 90 minutes, slots
        // start at 540, 630, 720, 810 and 900 minutes; the next would end at 1080, past 1020, so
        // the last 30 minutes get no slot.
        for (int minutes = dayStartHour * 60; minutes + intervalMinutes <= dayEndHour * 60; minutes += intervalMinutes) {
            long startAt = dayStartSeconds + minutes * 60;
            long endAt = startAt + intervalMinutes * 60;
            int count = 0;
            if (bookingDayJson.getItems() != null) {
                for (BookingDayJson.BookingDayItem item : bookingDayJson.getItems()) {
                    // An item whose end is not after its start counts as one second long, so it
                    // still overlaps the slot it starts in.
                    long itemEndAt = item.getEndAt() > item.getStartAt() ? item.getEndAt() : item.getStartAt() + 1;
                    // Overlap uses half-open ranges, so touching ends don't count. An item from
                    // 10:00 to 11:00 doesn't count against the 11:00 to 12:00 slot, since 11:00 >
                    // 11:00 is false.
                    if (item.getStartAt() < endAt && itemEndAt > startAt) {
                        count++;
                    }
                }
            }
            // The slot is taken when the day is blocked or when overlapping items reach the
            // resources. With 2 resources, two overlapping items take it.
            timeList.add(new Time(minutes / 60, minutes % 60, intervalMinutes, isBlock || count >= intervalResources));
        }
        return timeList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only free rows arrive here, since the adapter reports taken rows as disabled.
        Time time = (Time) parent.getItemAtPosition(position);
        // Hands the slot's date and time and this fragment's booking options on to the form.
        Bundle args = new Bundle();
        args.putInt("day", day);
        args.putInt("month", month);
        args.putInt("year", year);
        args.putInt("hour", time.hour);
        args.putInt("minutes", time.minutes);
        args.putLong("parent_id", parentId);
        args.putBoolean(BookingMainFragment.PHONE, phone);
        args.putBoolean(BookingMainFragment.BORN, born);
        args.putBoolean(BookingMainFragment.TEXT, text);
        args.putString("title", title);
        args.putInt("urgent_days", urgentDays);

        BookingFormEditorFragment fragment = new BookingFormEditorFragment();
        fragment.setArguments(args);
        // Lets the form return its result to onActivityResult of this fragment.
        fragment.setTargetFragment(this, REQUEST_CODE_BOOKING);
        fragment.show(getFragmentManager(), "booking_form");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for RESULT_CODE_BOOKED with a true request extra; the request code is not
        // checked.
        if (resultCode == RESULT_CODE_BOOKED && data != null && data.getBooleanExtra("request", false) && isAdded()) {
            loadDay();
        }
    }

    /**
     * One slot: its start time, length and whether it can be booked.
     */
    private static class Time {
        int hour;
        int minutes;
        int intervalMinutes;
        boolean taken;

        Time(int hour, int minutes, int intervalMinutes, boolean taken) {
            this.hour = hour;
            this.minutes = minutes;
            this.intervalMinutes = intervalMinutes;
            this.taken = taken;
        }

        @Override
        public String toString() {
            // The end is counted in minutes from midnight, so 9:30 with 60 minutes gives 630,
            // shown as "09:30 - 10:30". Locale.US keeps the digits ASCII.
            int end = hour * 60 + minutes + intervalMinutes;
            return String.format(Locale.US, "%02d:%02d - %02d:%02d", hour, minutes, end / 60, end % 60);
        }
    }

    private class TimeAdapter extends ArrayAdapter<Time> {

        TimeAdapter(Context context, List<Time> timeList) {
            super(context, android.R.layout.simple_list_item_1, timeList);
        }

        /**
         * Returning false makes ListView ask isEnabled for each row, so taken rows can't be
         * clicked.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !getItem(position).taken;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            Time time = getItem(position);
            // Disables the row view so it looks inactive, and adds the taken label to its time
            // text.
            view.setEnabled(!time.taken);
            view.setText(time.taken ? time + " " + getString(R.string.booking_time_taken) : time.toString());
            return view;
        }
    }
}
