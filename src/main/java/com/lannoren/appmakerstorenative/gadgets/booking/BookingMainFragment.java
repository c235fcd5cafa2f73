/*
 * Shows a month calendar for a booking gadget, marks the days that already hold bookings, and
 * opens a time-slot screen when a day inside the allowed window is tapped. onCreateView binds the
 * views and starts the bookings loader. When that loader finishes, its start times are stored and
 * drawn, and then the settings loader starts. The settings loader reads the gadget's configuration
 * keyed by the parentId that the bookings loader recorded. It caches the booking rules in fields
 * for onDateSelected and fills a sliding banner panel. The arrow buttons shift a month offset that
 * updateCalendar redraws from.
 */
package com.lannoren.appmakerstorenative.gadgets.booking;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.ViewCompat;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.disegnator.robotocalendar.RobotoCalendarView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the calendar's listener for day taps and month arrows, and as the callback for both
 * cursor loaders.
 */
public class BookingMainFragment extends Fragment implements RobotoCalendarView.RobotoCalendarListener, LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Loader ids: LOADER queries booking rows and LOADER_SETTINGS queries gadget settings; the
     * second starts only after the first has delivered data.
     */
    public static final int LOADER = 1;
    public static final int LOADER_SETTINGS = 2;
    /**
     * Bundle keys read by BookingTimeList from the arguments built in onDateSelected.
     */
    public static final String DATE = "date";
    public static final String DAY_START_HOUR = "day_start_hour";
    public static final String DAY_END_HOUR = "day_end_hour";
    public static final String PHONE = "phone";
    public static final String BORN = "born";
    public static final String TEXT = "text";
    /**
     * Parses strings of unpadded day and month, a four-digit year, a time and a zone name, such as
     * "01 2 YYYY 00:00:00 GMT"; updateCalendar uses it to get month bounds.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("d M yyyy HH:mm:ss z", Locale.ENGLISH);

    private SlidingUpPanelLayout panelLayout;
    private ImageView imageViewBanner;
    private ImageView imageViewArrow;
    private CustomWebView htmlTextViewBanner;
    private Button button;

    /**
     * Multiplied by a day count and added to second-based timestamps in onDateSelected; for
     * example 7 days gives 7 * 86440 = 605080 seconds.
     */
    public static final int MILLIS_IN_DAY = 86400 + 40;

    /**
     * Day counts from today's midnight that bound which dates can be booked; both come from
     * settings and stay 0 until the settings loader finishes.
     */
    private int aheadDays;
    private int aheadDaysUnavailable;
    private int dayStartHour;
    /**
     * Set by onCreateLoader for LOADER and then used as the filter for the settings query and as
     * the gadget id in onDateSelected.
     */
    private long parentId;
    private int dayEndHour;
    private int urgentDays;
    private boolean isFieldPhone;
    private boolean isFieldBorn;
    private boolean isFieldText;

    private String bannerPhone;

    /**
     * Booking start_at values as seconds since the epoch; the list is replaced each time the
     * bookings loader delivers data.
     */
    private ArrayList<Integer> listDateBooking = new ArrayList<>();
    private RobotoCalendarView robotoCalendarView;
    private Calendar currentCalendar;
    /**
     * Month offset from the current month; onLeftButtonClick never lets it go below 0.
     */
    private int currentMonthIndex = 0;


    /**
     * Swaps the arrow between up and down icons to match the panel state, picking the white
     * variant when the theme is not light.
     */
    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener(){

        @Override
        public void onPanelSlide(View panel, float slideOffset) {

        }

        @Override
        public void onPanelCollapsed(View panel) {
            if (imageViewArrow != null) {
                int drawable;
                if (AppContentSettings.getInstance().isLight()) {
                    drawable = R.drawable.ic_arrow_up;
                } else {
                    drawable = R.drawable.ic_arrow_up_white;
                }
                imageViewArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawable));
            }
        }

        @Override
        public void onPanelExpanded(View panel) {
            if (imageViewArrow != null) {
                int drawable;
                if (AppContentSettings.getInstance().isLight()) {
                    drawable = R.drawable.ic_arrow_down;
                } else {
                    drawable = R.drawable.ic_arrow_down_white;
                }
                imageViewArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawable));
            }
        }

        @Override
        public void onPanelAnchored(View panel) {

        }

        @Override
        public void onPanelHidden(View panel) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gadget_booking_main, container, false);
        robotoCalendarView = (RobotoCalendarView) v.findViewById(R.id.calendar);
        robotoCalendarView.setRobotoCalendarListener(this);

        panelLayout = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
        imageViewBanner = (ImageView) v.findViewById(R.id.imageViewBanner);
        imageViewArrow = (ImageView) v.findViewById(R.id.imageArrow);
        htmlTextViewBanner = (CustomWebView) v.findViewById(R.id.htmlTextViewBanner);
        button = (Button) v.findViewById(R.id.button);

        // The arrow is the only drag handle, and the panel starts hidden; only openBanner expands
        // it.
        panelLayout.setDragView(imageViewArrow);
        panelLayout.setPanelSlideListener(panelSlideListener);
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        currentCalendar = Calendar.getInstance();
        // The fragment arguments carry the parent id that onCreateLoader extracts with
        // GadgetParamBundle.
        getLoaderManager().initLoader(LOADER, getArguments(), this);

        // Draws an oval in the app background colour behind the arrow icon.
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(AppContentSettings.getInstance().getBackgroundColor());
        ViewCompat.setBackground(imageViewArrow, drawable);


        return v;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for an id that neither case handles.
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER:
                // Must run before LOADER_SETTINGS is created, because that query filters on this
                // value.
                parentId = GadgetParamBundle.getParentId(args);
                cursorLoader =  new CursorLoader(getActivity(), AppProvider.contentUri("booking_item"),
                        null, "parent_id = ?", new String[] {String.valueOf(parentId)}, null);
                    break;
            case LOADER_SETTINGS:
                cursorLoader =  new CursorLoader(getActivity(), AppProvider.contentUri("key_value_saveable"),
                        null, "gadget_id = ?", new String[] {String.valueOf(parentId)}, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER: {
                // A new list on each delivery means reloads do not pile up duplicate timestamps.
                listDateBooking = new ArrayList<>();
                if (data.moveToFirst()) {
                    // The column index is looked up once, outside the row loop.
                    int columnId = data.getColumnIndex("start_at");
                    do {
                        listDateBooking.add(data.getInt(columnId));
                    } while (data.moveToNext());
                }
                updateCalendar();
                // Starting here guarantees parentId is set; if a settings loader already exists,
                // initLoader reuses it instead of starting a new one.
                getLoaderManager().initLoader(LOADER_SETTINGS, Bundle.EMPTY, this);
            } break;
            case LOADER_SETTINGS: {
                // Each value is read by key and copied into fields so later day taps can pass them
                // on without querying again.
                BookingGetSettings setting = new BookingGetSettings(data);
                dayStartHour = setting.get("day_start_hour").getAsInteger();
                dayEndHour = setting.get("day_end_hour").getAsInteger();
                isFieldPhone = setting.get("is_field_phone").getAsBoolean();
                isFieldBorn = setting.get("is_field_born").getAsBoolean();
                isFieldText = setting.get("is_field_text").getAsBoolean();
                String bannerImageUrl = setting.get("banner_url").getAsString();
                String bannerText = setting.get("banner_text").getAsString();
                bannerPhone = setting.get("banner_phone").getAsString();
                urgentDays = setting.get("urgent_days").getAsInteger();
                aheadDays = setting.get("ahead_days").getAsInteger();
                aheadDaysUnavailable = setting.get("ahead_days_unavailable").getAsInteger();
                boolean isOnBooking = setting.get("banner_is_on_booking").getAsBoolean();
                // When the banner is switched off, the panel is forced back to hidden.
                if (isOnBooking) {
                    // Records whether an image load is pending. If so, the panel opens one second
                    // after the bitmap arrives; otherwise it opens at once below.
                    boolean openWithLoad = false;
                    if (!TextUtils.isEmpty(bannerImageUrl)) {
                        openWithLoad = true;
                        Glide.with(getActivity()).load(bannerImageUrl).asBitmap()
                                .transform(new LogoTransformation(getActivity()))
                                .listener(new RequestListener<String, Bitmap>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                        // Returning false keeps Glide's default failure handling,
                                        // and openBanner is not called, so the panel stays hidden
                                        // in this case.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        // Moves back to the UI thread before posting the delayed
                                        // expand.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                openBanner(1000);
                                            }
                                        });
                                        // Returning false lets Glide put the bitmap into
                                        // imageViewBanner itself.
                                        return false;
                                    }
                                })
                                .into(imageViewBanner);
                    }
                    if (!TextUtils.isEmpty(bannerText)) {
                        htmlTextViewBanner.setVisibility(View.VISIBLE);
                        htmlTextViewBanner.loadData(bannerText);
                    } else {
                        htmlTextViewBanner.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(bannerPhone)) {
                        button.setVisibility(View.VISIBLE);
                        button.setText(getString(R.string.phone) + " " + bannerPhone);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String phoneUri;
                                // Adds a leading plus sign when it is missing; for example "123"
                                // becomes "tel:+123", while "+123" becomes "tel:+123" unchanged.
                                if (bannerPhone.startsWith("+")) {
                                    phoneUri = "tel:"+ bannerPhone;
                                }
                                else {
                                    phoneUri = "tel:+"+ bannerPhone;
                                }
                                // ACTION_VIEW on a tel URI opens the dialer with the number filled
                                // in and does not place the call.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(phoneUri));
                                startActivity(intent);
                            }
                        });
                    } else {
                        button.setVisibility(View.GONE);
                    }
                    if (!openWithLoad) {
                        openBanner(0);
                    }
                } else {
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            } break;
        }
    }

    /**
     * Expands the panel after the given delay in milliseconds, posting to a Handler bound to the
     * calling thread's looper.
     */
    private void openBanner(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }, delay);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Accepts a tapped date only if its seconds fall between today's midnight plus
     * aheadDaysUnavailable days and today's midnight plus aheadDays days, inclusive. For example,
     * with values 1 and 7, the date must lie between midnight + 86440 and midnight + 605080
     * seconds. Milliseconds are not cleared, so the midnight value may include a sub-second
     * remainder.
     */
    @Override
    public void onDateSelected(Date date) {
        currentCalendar = Calendar.getInstance();
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        long unixTime = date.getTime() / 1000;
        long unixTimeCurrent = currentCalendar.getTimeInMillis() / 1000;
        long unixTimeAhead = unixTimeCurrent + aheadDays * MILLIS_IN_DAY;
        if (unixTime >= unixTimeCurrent + aheadDaysUnavailable * MILLIS_IN_DAY && unixTime <= unixTimeAhead) {
            Bundle args = new Bundle();
            args.putSerializable(DATE, date);
            args.putLong("parent_id", parentId);
            args.putInt(DAY_START_HOUR, dayStartHour);
            args.putInt(DAY_END_HOUR, dayEndHour);
            args.putBoolean(PHONE, isFieldPhone);
            args.putBoolean(BORN, isFieldBorn);
            args.putBoolean(TEXT, isFieldText);
            args.putInt("urgent_days", urgentDays);
            // Looks up the gadget's title with a direct query on the calling thread; the title
            // stays null when no row matches.
            Cursor cur = getActivity().getContentResolver().query(AppProvider.contentUri("gadget"),
                    null, "_id = ?", new String[] {String.valueOf(parentId)}, null);
            String titles = null;
            if (cur.moveToFirst()) {
                titles = cur.getString(cur.getColumnIndex("title"));
            }
            cur.close();
            args.putString("title", titles);
            Fragment fragment = Fragment.instantiate(getActivity(), BookingTimeList.class.getCanonicalName(), args);
            // Adding to the back stack lets Back return to this calendar.
            getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("booking").commit();
        }
    }

    /**
     * Moving forward has no upper limit on the month offset.
     */
    @Override
    public void onRightButtonClick() {
        currentMonthIndex++;
        updateCalendar();
    }

    @Override
    public void onLeftButtonClick() {
        // Stops at the current month, so earlier months can't be shown.
        if (currentMonthIndex != 0) {
            currentMonthIndex--;
            updateCalendar();
        }
    }

    private void updateCalendar(){
        // Rebuilt from the current time on each call, so the offset always counts from today's
        // month.
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.add(Calendar.MONTH, currentMonthIndex);
        robotoCalendarView.initializeCalendar(currentCalendar);
        // Today is highlighted only when the current month is on screen.
        if (currentMonthIndex == 0) {
            robotoCalendarView.markDayAsCurrentDay(currentCalendar.getTime());
        }
        // Calendar.MONTH counts from 0, so 1 is added to match the formatter's M field.
        int month = currentCalendar.get(Calendar.MONTH) + 1;
        int year = currentCalendar.get(Calendar.YEAR);
        try {
            // The month's start and end are computed in GMT, from day 1 at 00:00:00 to the last
            // day at 23:59:59.
            Date d = formatter.parse("01" + " " + month + " " + year + " 00:00:00" + " GMT");
            long unixTimeBeginMonth = d.getTime() / 1000;
            int day;
            // Picks the last day of the month; for example month 2 of a year divisible by 4 gives
            // 29, and months 4, 6, 9 and 11 give 30.
            if (month == 2) {
                if (year % 4 == 0) {
                    day = 29;
                } else day = 28;
            } else if(month == 4 || month == 6 || month == 9 || month == 11) {
                day = 30;
            } else day = 31;
            d = formatter.parse(day + " " + month + " " + year + " 23:59:59" + " GMT");
            long unixTimeEndMonth = d.getTime() / 1000;
            for (Integer l : listDateBooking) {
                // The bounds are exclusive, so a booking exactly at either bound is not marked.
                if (unixTimeBeginMonth < l && l < unixTimeEndMonth) {
                    // Multiplying by 1000L widens the value to long before scaling to
                    // milliseconds, which keeps the int from overflowing.
                    robotoCalendarView.markDayWithStyle(RobotoCalendarView.GREEN_CIRCLE, new Date(l * 1000L));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the settings cursor so that values can be fetched by key; get only delegates to the
     * parent class.
     */
    public static class BookingGetSettings extends DataStore.KeyValueSaveable.Result {

        public BookingGetSettings(Cursor cur) {
            super(cur);
        }

        @Override
        public DataStore.KeyValueSaveable get(String key) {
            return super.get(key);
        }
    }
}
