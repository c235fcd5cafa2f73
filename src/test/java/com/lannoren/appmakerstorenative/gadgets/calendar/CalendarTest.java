/*
 * Checks the calendar gadget's month view and reminder dialog against a StandInServer that each
 * test seeds with two reminders in the current month: a single one on day 12 and a weekly one from
 * day 3 to the month's last day. Marked days are found by walking the view tree for visible
 * DayView instances of this month and reading their private date and customBackground fields by
 * reflection. openDay taps a day and returns its reminder list, openReminder opens that day's only
 * reminder in CreateCalendarDialog, and fill writes the form's four text fields. Every date is
 * built by at, so all of them fall in the month the test runs in.
 */
package com.lannoren.appmakerstorenative.gadgets.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Set when the test instance is created; lastDay, the number of days in this month, is where
     * the weekly reminder ends.
     */
    private final Calendar month = Calendar.getInstance();
    private final int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // A repeat offset of 0 with no end date makes a single reminder; 604800 seconds is seven
        // days, so the second reminder repeats weekly.
        save("Dentist", "Bring the card", at(12, "09:30"), "0", null, "1800");
        save("Team call", "Weekly call", at(3, "10:00"), "604800", at(lastDay, "23:59"), "3600");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void addAReminderAndSeeItOnItsDay() throws Exception {
        Activity calendar = AppHost.openGadget(AppHost.launchToGadgetList(), "calendar");
        Set<Integer> marked = new TreeSet<>();
        // Weekly from day 3: 3, 10, 17, 24, and 31 in a month that has 31 days.
        for (int day = 3; day <= lastDay; day += 7) {
            marked.add(day);
        }
        marked.add(12);
        assertMarked(calendar, marked);

        // The menu item opens an empty reminder form.
        shadowOf(calendar).clickMenuItem(R.id.add_to_calendar);
        Dialog form = dialog(calendar);
        fill(form, "Gym", "Bring shoes", at(15, "18:00"), at(15, "19:00"));
        form.findViewById(R.id.btnSend).performClick();
        // Only day 15 is added, and the marks must now equal the set exactly.
        marked.add(15);
        assertMarked(calendar, marked);

        openDay(calendar, 15);
        String rows = AppHost.rows(calendar, R.id.lvReminders).toString();
        // One row showing 18:00, the title and the alert; \S+ accepts whatever single date token
        // comes before the time.
        assertTrue(rows, rows.matches("\\[\\S+ 18:00 \\| Gym \\| Bring shoes \\|]"));
    }

    @Test
    public void editMovesAndRemoveClearsTheMarkAndAnEndBeforeTheStartSendsNothing() throws Exception {
        Activity calendar = AppHost.openGadget(AppHost.launchToGadgetList(), "calendar");
        Dialog form = openReminder(calendar, 12);
        // The form shows the stored start in the same format that at builds.
        assertEquals(at(12, "09:30"), ((TextView) form.findViewById(R.id.etStartAt)).getText().toString());
        // An end before the start: the form must refuse, showing the errors snackbar inside the
        // dialog's own window, and send nothing.
        fill(form, "Dentist", "Bring the card", at(13, "09:30"), at(13, "09:00"));
        form.findViewById(R.id.btnSend).performClick();
        AppHost.settle(500);
        TextView snackbar = (TextView) form.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(calendar.getString(R.string.please_fix_errors_and_try_again), snackbar.getText().toString());
        // The server keeps start_at in epoch seconds; still holding the day-12 value proves the
        // refused edit never reached it.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(at(12, "09:30")).getTime() / 1000;
        assertEquals(String.valueOf(start), StandInServer.records("calendarData").get(0).get("start_at").getAsString());

        // A valid end moves the reminder to day 13; after returning, day 13 must be marked and day
        // 12 not.
        fill(form, "Dentist", "Bring the card", at(13, "09:30"), at(13, "10:00"));
        form.findViewById(R.id.btnSend).performClick();
        calendar.findViewById(R.id.btnReturn).performClick();
        assertTrue(AppHost.runUntil(() -> markedDays(calendar).contains(13) && !markedDays(calendar).contains(12), 5000));

        form = openReminder(calendar, 13);
        form.findViewById(R.id.btnRemove).performClick();
        calendar.findViewById(R.id.btnReturn).performClick();
        assertTrue(AppHost.runUntil(() -> !markedDays(calendar).contains(13), 5000));
        // Only the weekly reminder is left on the server.
        assertEquals(1, StandInServer.records("calendarData").size());
    }

    private String at(int day, String time) {
        // Year and month are taken from month, the day is zero-padded and seconds are fixed at 00,
        // so day 3 at "10:00" gives this month's date for day 03 with 10:00:00.
        return String.format("%1$tY-%1$tm-%2$02d %3$s:00", month, day, time);
    }

    /** A reminder stored straight at the server (POST calendar/datas.json), as another of the user's devices would. */
    private static void save(String title, String alert, String start, String repeat, String repeatEnd, String duration) throws Exception {
        // Posts to gadget 104 of demo-app; anything but a 200 fails the setup.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.getHost()
                + "/native/api/v2/apps/demo-app/gadgets/104/calendar/datas.json").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // repeat_end_at is sent as JSON null when absent and quoted otherwise; the other values
        // are inserted without escaping, so they must contain no quotes.
        c.getOutputStream().write(String.format("{\"calendar_data\":{\"title\":\"%s\",\"alert_text\":\"%s\",\"start_at\":\"%s\","
                        + "\"repeat_offset\":\"%s\",\"repeat_end_at\":%s,\"duration\":\"%s\"}}", title, alert, start, repeat,
                repeatEnd == null ? "null" : "\"" + repeatEnd + "\"", duration).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    private void assertMarked(Activity calendar, Set<Integer> days) {
        // The wait's result is ignored; the assertEquals after it then fails with both sets shown.
        AppHost.runUntil(() -> days.equals(markedDays(calendar)), 5000);
        assertEquals(days, markedDays(calendar));
    }

    /** The days of the shown month whose day view carries a decorator's background (the blue ring). */
    private Set<Integer> markedDays(Activity calendar) {
        Set<Integer> marked = new TreeSet<>();
        for (Map.Entry<Integer, View> day : dayViews(calendar).entrySet()) {
            // A day counts as marked when its customBackground field is set.
            if (field(day.getValue(), "customBackground") != null) {
                marked.add(day.getKey());
            }
        }
        return marked;
    }

    /** The visible day views of the month view that belong to this month, by day of month. */
    private Map<Integer, View> dayViews(Activity calendar) {
        Map<Integer, View> days = new TreeMap<>();
        collectDays(calendar.findViewById(R.id.calendarView), days);
        return days;
    }

    private void collectDays(View view, Map<Integer, View> days) {
        // Matched by simple class name; hidden days and days of neighbouring months shown in the
        // grid are skipped.
        if (view.getClass().getSimpleName().equals("DayView") && view.getVisibility() == View.VISIBLE) {
            Calendar date = ((CalendarDay) field(view, "date")).getCalendar();
            if (date.get(Calendar.MONTH) == month.get(Calendar.MONTH) && date.get(Calendar.YEAR) == month.get(Calendar.YEAR)) {
                days.put(date.get(Calendar.DAY_OF_MONTH), view);
            }
        }
        // Recurses depth-first into every child; for a view that is not a ViewGroup the loop
        // condition is false at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectDays(((ViewGroup) view).getChildAt(i), days);
        }
    }

    private static Object field(View view, String name) {
        try {
            // getDeclaredField searches only the view's own class, not its superclasses; any
            // reflection failure fails the test.
            Field field = view.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the day in the month view; the day's reminders list shows. */
    private ListView openDay(Activity calendar, int day) {
        // The day must be a visible day of this month, or get returns null and the click throws.
        dayViews(calendar).get(day).performClick();
        AppHost.settle(300);
        return (ListView) calendar.findViewById(R.id.lvReminders);
    }

    private Dialog openReminder(Activity calendar, int day) {
        ListView reminders = openDay(calendar, day);
        // Exactly one reminder must be on the day, the one that is then opened.
        assertEquals(1, reminders.getAdapter().getCount());
        reminders.performItemClick(reminders.getAdapter().getView(0, null, reminders), 0, 0);
        return dialog(calendar);
    }

    private static Dialog dialog(Activity calendar) {
        AppHost.settle(300);
        // The form is a DialogFragment tagged CreateCalendarDialog, looked up after the settle so
        // its transaction has run.
        return ((DialogFragment) ((FragmentActivity) calendar).getSupportFragmentManager()
                .findFragmentByTag("CreateCalendarDialog")).getDialog();
    }

    private static void fill(Dialog form, String title, String alert, String start, String end) {
        ((TextView) form.findViewById(R.id.etTitle)).setText(title);
        ((TextView) form.findViewById(R.id.etAlertText)).setText(alert);
        ((TextView) form.findViewById(R.id.etStartAt)).setText(start);
        ((TextView) form.findViewById(R.id.etEndAt)).setText(end);
    }
}
