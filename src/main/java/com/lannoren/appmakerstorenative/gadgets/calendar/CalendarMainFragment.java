/*
 * Shows a month calendar of reminders for one gadget and a day view that lists the reminders of a
 * single day. Reminders are fetched a whole month at a time through the spice manager whenever the
 * month of currentDate differs from lastFetchedMonth. The result goes into
 * CalendarReminderAdapter, and each day with a reminder gets a ring decorator. Selecting a day or
 * stepping with the arrow buttons moves currentDate and sets the adapter's filter date, while the
 * return button goes back to month mode and clears the filter. Reminders are created or edited in
 * a dialog, and an OK result from it forces a refetch through reloadData.
 */
package com.lannoren.appmakerstorenative.gadgets.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.request.CalendarListDataRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CalendarMainFragment extends BaseGadgetFragment implements View.OnClickListener, OnMonthChangedListener, OnDateSelectedListener,
        AdapterView.OnItemClickListener {

    public static final String LOG = "CalendarMainFragment";

    public static final int CALENDAR_DIALOG_REQUEST_CODE = 11;

    /**
     * Format of the start and end bounds sent with the month request; CURRENT_DATE_FORMAT_PATTERN
     * formats the date label shown in day mode.
     */
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String CURRENT_DATE_FORMAT_PATTERN = "dd MMMM yyyy";

    /**
     * One day in milliseconds (86,400,000), used by the arrow buttons to step currentDate.
     */
    public static final int DAY_MS = (24 * 60 * 60 * 1000);

    /**
     * Calendar.MONTH value (0 to 11) of the last month requested; -1 matches no month, so the next
     * fetchListData always requests.
     */
    private int lastFetchedMonth = -1;

    private MaterialCalendarView materialCalendarView;
    private ImageButton btnPrevDate;
    private ImageButton btnNextDate;
    private ImageButton btnReturn;
    private TextView tvCurrentDate;
    private LinearLayout llCurrentDateSelector;
    private ListView lvReminders;

    private ProgressBar progressBar;
    private TextView tvNoResults;

    /**
     * Anchor date shared by both modes: the day shown in day mode and the month whose data is
     * fetched.
     */
    private Date currentDate;

    private CalendarReminderAdapter calendarReminderAdapter;
    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat currentDateSimpleDateFormat;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.getDefault());
        currentDateSimpleDateFormat = new SimpleDateFormat(CURRENT_DATE_FORMAT_PATTERN, Locale.getDefault());
        materialCalendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        tvNoResults = (TextView) view.findViewById(R.id.tvNoResults);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        btnNextDate = (ImageButton) view.findViewById(R.id.btnNextDate);
        btnPrevDate = (ImageButton) view.findViewById(R.id.btnPrevDate);
        btnReturn = (ImageButton) view.findViewById(R.id.btnReturn);
        tvCurrentDate = (TextView) view.findViewById(R.id.tvCurrentDate);
        llCurrentDateSelector = (LinearLayout) view.findViewById(R.id.llDateSelector);
        btnNextDate.setOnClickListener(this);
        btnPrevDate.setOnClickListener(this);
        btnReturn.setOnClickListener(this);

        lvReminders = (ListView) view.findViewById(R.id.lvReminders);
        lvReminders.setDividerHeight(0);
        calendarReminderAdapter = new CalendarReminderAdapter(getActivity());
        lvReminders.setAdapter(calendarReminderAdapter);
        lvReminders.setOnItemClickListener(this);

        materialCalendarView.setCurrentDate(new Date());
        materialCalendarView.setDynamicHeightEnabled(true);
        materialCalendarView.setOnDateChangedListener(this);
        materialCalendarView.setOnMonthChangedListener(this);

        // currentDate must be set before fetchListData, which reads it to choose the month to
        // request.
        currentDate = new Date();
        fetchListData();
        return view;
    }

    /**
     * Forgets the fetched month so that fetchListData requests the current month again even though
     * it has not changed.
     */
    private void reloadData() {
        lastFetchedMonth = -1;
        fetchListData();
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        currentDate = date.getDate();
        fetchListData();
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        currentDate = date.getDate();
        switchDisplayMode(false);
        setFilterDate(date.getDate());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReturn:
                switchDisplayMode(true);
                break;
            case R.id.btnPrevDate:
                changeCurrentDay(false);
                break;
            case R.id.btnNextDate:
                changeCurrentDay(true);
                break;
        }
    }

    /**
     * Month mode clears the adapter filter, which empties the list and, through
     * updateResultsTextView, hides the no-results text; day mode leaves setting the filter to the
     * caller.
     */
    private void switchDisplayMode(boolean monthMode) {
        if(monthMode) {
            materialCalendarView.setCurrentDate(currentDate);
            materialCalendarView.setVisibility(View.VISIBLE);
            llCurrentDateSelector.setVisibility(View.GONE);
            lvReminders.setVisibility(View.GONE);
            calendarReminderAdapter.setFilterDate(null);
            updateResultsTextView();
        } else {
            materialCalendarView.setVisibility(View.GONE);
            llCurrentDateSelector.setVisibility(View.VISIBLE);
            lvReminders.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Steps currentDate by exactly DAY_MS and refilters; fetchListData only sends a request when
     * the step crosses into another month, such as from the last day of a month to day 1 of the
     * next.
     */
    private void changeCurrentDay(boolean isNext) {
        if(isNext) {
            currentDate = new Date(currentDate.getTime() + DAY_MS);
        } else {
            currentDate = new Date(currentDate.getTime() - DAY_MS);
        }
        setFilterDate(currentDate);
        fetchListData();
    }

    private void setFilterDate(Date date) {
        calendarReminderAdapter.setFilterDate(date);
        tvCurrentDate.setText(currentDateSimpleDateFormat.format(date));
        updateResultsTextView();
    }

    /**
     * Requests every reminder of currentDate's month unless that month was the last one fetched.
     * The bounds run from the first day at 00:00:00 to the last day at 23:59:59, so for a 30-day
     * month they are day 1 00:00:00 and day 30 23:59:59, each formatted with DATE_FORMAT_PATTERN.
     * The selection and old decorators are removed before the request so that rings from the
     * previous month do not remain.
     */
    private void fetchListData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        if(calendar.get(Calendar.MONTH) != lastFetchedMonth) {
            lastFetchedMonth = calendar.get(Calendar.MONTH);
            materialCalendarView.clearSelection();
            materialCalendarView.removeDecorators();

            setLoadingDialogEnabled(true);

            // getActualMinimum and getActualMaximum give the real length of this month, for
            // example 28 or 29 days for February.
            int minDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            calendar.set(year, month, minDay, 0, 0, 0);
            Date startDate = calendar.getTime();
            calendar.set(year, month, maxDay, 23, 59, 59);
            final Date endDate = calendar.getTime();

            getSpiceManager().execute(new CalendarListDataRequest(getActivity(), getGadgetId(), simpleDateFormat.format(startDate), simpleDateFormat.format(endDate)),
                    new AppSpiceManager.ErrorRequestListener<CalendarDataModel.CalendarDataList>() {

                        @Override
                        public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                            setLoadingDialogEnabled(false);
                            try {
                                Toaster.showLong(getView(), errorResponse.error.message);
                            } catch (NullPointerException ignored) {}
                        }

                        @Override
                        public void onRequestSuccess(CalendarDataModel.CalendarDataList calendarDatas) {
                            // The response may arrive after the fragment is detached; isAdded
                            // keeps it from touching views and getResources in that case.
                            if(isAdded()) {
                                setLoadingDialogEnabled(false);
                                calendarReminderAdapter.setData(calendarDatas);
                                updateResultsTextView();

                                // Each reminder's currentStartAt holds epoch seconds as a string,
                                // multiplied by 1000L to get milliseconds. Only starts strictly
                                // between startDate and endDate count, and their day of month goes
                                // into daysSet, so several reminders on one day give one entry.
                                if (calendarDatas != null) {
                                    Set<Integer> daysSet = new HashSet<>();
                                    for (CalendarDataModel.CalendarData calendarData : calendarDatas) {
                                        if (!TextUtils.isEmpty(calendarData.currentStartAt)) {
                                            long ms = Integer.parseInt(calendarData.currentStartAt) * 1000L;
                                            Date currentStartAtDate = new Date(ms);
                                            if (currentStartAtDate.before(endDate) && currentStartAtDate.after(startDate)) {
                                                calendar.setTimeInMillis(ms);
                                                daysSet.add(calendar.get(Calendar.DAY_OF_MONTH));
                                            }
                                        }
                                    }
                                    updateDecorator(daysSet);
                                }
                            }
                        }

                        @Override
                        public void onNoNetwork() {
                            setLoadingDialogEnabled(false);
                        }
                    });
        }
    }

    /**
     * The no-results text shows only in day mode when the day has no reminders; with no filter
     * (month mode) it stays hidden even when the whole month is empty.
     */
    private void updateResultsTextView() {
        if(calendarReminderAdapter.getCount() == 0 && calendarReminderAdapter.hasFilter()) {
            tvNoResults.setVisibility(View.VISIBLE);
        } else {
            tvNoResults.setVisibility(View.GONE);
        }
    }

    /**
     * Matches on day number alone: a day of the shown month gets the blue ring when its number is
     * in daysSet.
     */
    private void updateDecorator(final Set<Integer> daysSet) {
        materialCalendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return daysSet.contains(day.getDay());
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_ring));
            }
        });
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int loaderId, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    private void setLoadingDialogEnabled(boolean enabled) {
        if(enabled) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so the header count is subtracted to get the
        // adapter position.
        openDialogFragment(calendarReminderAdapter.getItem(position - lvReminders.getHeaderViewsCount()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.calendar_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.add_to_calendar:
                // Passes no reminder, unlike a list click, which passes the tapped one.
                openDialogFragment(null);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void openDialogFragment(final CalendarDataModel.CalendarData calendarData) {
        CreateCalendarDataDialogFragment createCalendarDataDialogFragment = CreateCalendarDataDialogFragment.newInstance(calendarData, getGadgetId());
        // Setting this fragment as target with CALENDAR_DIALOG_REQUEST_CODE lets a result come
        // back to onActivityResult.
        createCalendarDataDialogFragment.setTargetFragment(this, CALENDAR_DIALOG_REQUEST_CODE);
        createCalendarDataDialogFragment.show(getFragmentManager(), "CreateCalendarDialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from this dialog refetches; reloadData is needed because the month has
        // not changed, so fetchListData would otherwise skip the request.
        if (requestCode == CALENDAR_DIALOG_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            reloadData();
        }
    }
}
