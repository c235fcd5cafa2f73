/*
 * Exercises the booking gadget's month calendar, time-slot list and booking form against
 * StandInServer, which is started before each test and stopped after it. book() makes bookings for
 * another client with raw POSTs. cell() finds a day's cell by turning the calendar with its arrow
 * buttons, and slots() reads the visible time list back as text. The tests check that booked days
 * are marked, that days outside the window open no list, and that form errors and a taken slot are
 * reported. They also check that the records the server holds match. One test holds a database
 * transaction open to stall the gadget's loader.
 */
package com.lannoren.appmakerstorenative.gadgets.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * The eight hourly slots from 09:00 to 17:00 that a free day lists, in this order; the string
     * is split on commas for comparison.
     */
    private static final String SLOTS = "09:00 - 10:00,10:00 - 11:00,11:00 - 12:00,12:00 - 13:00,"
            + "13:00 - 14:00,14:00 - 15:00,15:00 - 16:00,16:00 - 17:00";

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void pickADayAndBookAFreeSlot() throws Exception {
        // Days 1 and 2 ahead each get one outside booking before the gadget opens, so their cells
        // are marked; day 3 stays free and is booked through the form.
        Calendar first = day(1), second = day(2), chosen = day(3);
        assertEquals(204, book(first, 12));
        assertEquals(204, book(second, 14));
        Activity booking = AppHost.openGadget(AppHost.launchToGadgetList(), "booking");
        // A day with bookings is recognised here by its cell having a background.
        assertNotNull(cell(booking, first).getBackground());
        assertNotNull(cell(booking, second).getBackground());

        cell(booking, chosen).performClick();
        // Eight rows mean the chosen day's slots have arrived; their texts are compared next.
        assertTrue(AppHost.runUntil(() -> slots(booking).size() == 8, 5000));
        assertEquals(Arrays.asList(SLOTS.split(",")), slots(booking));
        // Position 1 is the 10:00 - 11:00 slot. For this day the urgent checkbox is gone, while
        // the other test sees it for the first slot of the day after today.
        Dialog form = openForm(booking, 1);
        assertEquals(View.GONE, form.findViewById(R.id.check_box_is_urgent).getVisibility());
        fill(form, "Kari Nordmann", "kari@example.com");
        form.findViewById(R.id.button_send).performClick();
        // Sending shows an AlertDialog; after its positive button is pressed the list reloads with
        // the slot marked (booked).
        assertTrue(AppHost.runUntil(() -> sentDialog() != null, 5000));
        sentDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> slots(booking).get(1).equals("10:00 - 11:00 (booked)"), 5000));
        assertEquals("09:00 - 10:00", slots(booking).get(0));
        // Three records: the two outside bookings and the one sent through the form.
        assertEquals(3, StandInServer.records("bookings").size());
    }

    @Test
    public void daysOutsideTheWindowErrorsAndATakenSlot() throws Exception {
        Activity booking = AppHost.openGadget(AppHost.launchToGadgetList(), "booking");
        // Today (day 0) and day 31 lie outside the window, so neither click may open the time
        // list.
        cell(booking, day(0)).performClick();
        cell(booking, day(31)).performClick();
        AppHost.settle(300);
        assertNull(booking.findViewById(R.id.list_view_time));

        cell(booking, day(1)).performClick();
        assertTrue(AppHost.runUntil(() -> slots(booking).size() == 8, 5000));
        // Sending the empty form fails validation with an AlertDialog showing
        // please_fix_errors_and_try_again, which is then dismissed.
        Dialog form = openForm(booking, 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.check_box_is_urgent).getVisibility());
        form.findViewById(R.id.button_send).performClick();
        assertEquals(booking.getString(R.string.please_fix_errors_and_try_again), shadowMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The 09:00 slot, which was opened at position 0, is taken by another client while the
        // form is still open, so the send below is refused with a toast.
        assertEquals(204, book(day(1), 9));
        fill(form, "Kari Nordmann", "kari@example.com");
        form.findViewById(R.id.button_send).performClick();
        assertTrue(AppHost.runUntil(() -> booking.getString(R.string.this_interval_is_not_available)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 15000));
        // Only the outside booking is stored; the refused send added nothing.
        assertEquals(1, StandInServer.records("bookings").size());
    }

    /** The next month can be shown while the days with bookings are still being read. */
    @Test
    public void theMonthTurnsWhileTheBookingsAreRead() throws Exception {
        Activity main = AppHost.launchToGadgetList();
        // The provider's private dbHelper field is read by reflection to get the database that the
        // loader queries.
        ContentProviderClient client = main.getContentResolver().acquireContentProviderClient(AppProvider.AUTHORITY);
        Field helper = AppProvider.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        SQLiteDatabase db = ((SQLiteOpenHelper) helper.get(client.getLocalContentProvider())).getWritableDatabase();
        Activity booking;
        db.beginTransaction(); // the loader's query waits for it
        System.setProperty("settle", "0");
        // The month is turned while the transaction still blocks the query. The finally block
        // clears the property and ends the transaction even if opening fails, which releases the
        // loader.
        try {
            booking = AppHost.openGadget(main, "booking");
            ((ViewGroup) booking.findViewById(R.id.calendar)).findViewWithTag("rightButton").performClick();
        } finally {
            System.clearProperty("settle");
            db.endTransaction();
        }
        AppHost.settle(500);
        // The expected header is the month after the current one, formatted as the calendar
        // formats its title.
        Calendar next = day(0);
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        ViewGroup calendar = (ViewGroup) booking.findViewById(R.id.calendar);
        // The header's second child is the month title, the same TextView that cell() reads.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(next.getTime()),
                ((TextView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    /**
     * A Calendar the given number of days from now, at the current time of day; month and year
     * roll over as needed.
     */
    private static Calendar day(int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        return c;
    }

    /** A booking made by another client straight at the server (POST booking/datas.json), answered 204 when stored. */
    private static int book(Calendar day, int hour) throws Exception {
        // The URL targets app demo-app and gadget 103 on the server's host.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.getHost()
                + "/native/api/v2/apps/demo-app/gadgets/103/booking/datas.json").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Calendar.MONTH counts from 0, hence the +1. The minute is always 0, so hour 9 asks for
        // the 09:00 - 10:00 slot, as the second test relies on.
        c.getOutputStream().write(String.format("{\"day\":%d,\"month\":%d,\"year\":%d,\"hour\":%d,\"min\":0,"
                        + "\"request\":{\"device_udid\":\"other\"},\"widget_booking_data\":{\"client_name\":\"Ola\",\"client_email\":\"ola@example.com\"}}",
                day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR), hour).getBytes(StandardCharsets.UTF_8));
        return c.getResponseCode();
    }

    /** The day's cell of the month calendar, turning the months with the arrows until the day's month shows. */
    private static TextView cell(Activity booking, Calendar day) throws Exception {
        // Reads the shown month from the header and turns the calendar one month per click until
        // it matches. For example, a shown December and a day in the next January give (1)*12 + 0
        // - 11 = 1, so rightButton is clicked once.
        ViewGroup calendar = (ViewGroup) booking.findViewById(R.id.calendar);
        TextView title = (TextView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(1);
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
        Calendar shown = Calendar.getInstance();
        // Three passes allow at most two turns; a day farther away ends in the AssertionError.
        for (int i = 0; i < 3; i++) {
            shown.setTime(format.parse(title.getText().toString()));
            int months = (day.get(Calendar.YEAR) - shown.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - shown.get(Calendar.MONTH);
            if (months == 0) {
                // Day cells are found by the tag dayOfMonth followed by the day number.
                return (TextView) calendar.findViewWithTag("dayOfMonth" + day.get(Calendar.DAY_OF_MONTH));
            }
            calendar.findViewWithTag(months > 0 ? "rightButton" : "leftButton").performClick();
        }
        throw new AssertionError("month of " + day.getTime() + " not shown");
    }

    /**
     * Returns an empty list when the time list is not present, so polling before a day is chosen
     * gives size 0 instead of failing. The " |" pieces in AppHost.rows output are removed so that
     * rows equal the plain slot strings.
     */
    private static java.util.List<String> slots(Activity booking) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        if (booking.findViewById(R.id.list_view_time) != null) {
            for (String row : AppHost.rows(booking, R.id.list_view_time)) {
                rows.add(row.replace(" |", ""));
            }
        }
        return rows;
    }

    private static Dialog openForm(Activity booking, int position) {
        ListView list = (ListView) booking.findViewById(R.id.list_view_time);
        // performItemClick needs a view, so one is built from the adapter for that position, and
        // the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.settle(300);
        // The form is a DialogFragment tagged booking_form; its Dialog is returned so its fields
        // can be looked up.
        DialogFragment form = (DialogFragment) ((FragmentActivity) booking).getSupportFragmentManager().findFragmentByTag("booking_form");
        return form.getDialog();
    }

    /**
     * Fills all four fields; the phone number and the note are fixed values.
     */
    private static void fill(Dialog form, String name, String email) {
        ((TextView) form.findViewById(R.id.edit_text_name)).setText(name);
        ((TextView) form.findViewById(R.id.edit_text_email)).setText(email);
        ((TextView) form.findViewById(R.id.edit_text_phone)).setText("+47 900 00 000");
        ((TextView) form.findViewById(R.id.edit_text_text)).setText("Window table, please");
    }

    /**
     * The latest dialog counts only if it is an AlertDialog that is still showing; otherwise null
     * is returned, which lets callers poll for it.
     */
    private static AlertDialog sentDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /**
     * Message of the latest dialog, which must be an AlertDialog or the cast throws.
     */
    private static String shadowMessage() {
        return String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }
}
