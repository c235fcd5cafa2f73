/*
 * Exercises the events gadget against a StandInServer that is started before and stopped after
 * each test. The tests open an event, sign up through the attend dialog, refuse, get a pending
 * status, are rejected for a duplicate email, and see the gadget's badge count cleared. open finds
 * an event by the title column of the adapter's cursor and returns the status layout, which gains
 * one child per attendance. attend clicks the attend button, fills the dialog fragment's two
 * fields and presses the positive button. eventsCount reads the stored badge through the app's
 * ContentProvider.
 */
package com.lannoren.appmakerstorenative.gadgets.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void attendAndRefuse() throws Exception {
        MainActivity main = AppHost.launchToGadgetList();
        // The gadget-list row shows the events count of 2 between separators; the second test
        // later waits for this field to become empty.
        assertTrue(AppHost.screen(main).contains("Events | 2 |"));
        Activity events = AppHost.openGadget(main, "events");
        assertTrue(AppHost.screen(events).contains("Summer party | "));
        LinearLayout status = open(events, "Summer party");
        // The status layout has no children until an attendance is recorded.
        assertEquals(0, status.getChildCount());

        attend(events, "Eva", "eva@example.org");
        // Waits up to 10 s for the server's reply; afterwards the status layout holds exactly one
        // entry, and that entry carries the refuse button.
        assertTrue(AppHost.runUntil(() -> AppHost.screen(events).contains("Approved"), 10000));
        assertEquals(1, status.getChildCount());
        View refuse = status.findViewById(R.id.events_button_refuse);
        assertEquals(View.VISIBLE, refuse.getVisibility());

        // Refusing turns the status into Refused and hides the refuse button in the same entry.
        refuse.performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.screen(events).contains("Refused"), 10000));
        assertEquals(View.GONE, status.findViewById(R.id.events_button_refuse).getVisibility());
    }

    @Test
    public void pendingDuplicateAndBadge() throws Exception {
        Activity events = AppHost.openGadget(AppHost.launchToGadgetList(), "events");
        LinearLayout status = open(events, "Workshop");
        // an empty name is stopped in the dialog and nothing is sent
        AlertDialog dialog = attend(events, "", "eva@example.org");
        // The 500 ms settle gives any request a chance to go out before the check; the dialog is
        // still open and no status entry has appeared.
        AppHost.settle(500);
        assertTrue(dialog.isShowing());
        assertEquals(0, status.getChildCount());
        // The dialog has to be closed by hand because validation kept it open.
        dialog.dismiss();

        attend(events, "Eva", "eva@example.org");
        // The same sign-up for this event ends as Pending rather than Approved.
        assertTrue(AppHost.runUntil(() -> AppHost.screen(events).contains("Pending"), 10000));

        // Back returns to the event list so that the other event can be opened.
        events.onBackPressed();
        AppHost.settle(500);
        LinearLayout party = open(events, "Summer party");
        attend(events, "Eva", "eva@example.org");
        // The outcome is not asserted; the test only waits for the first attendance before it
        // sends a second one with the same email.
        AppHost.runUntil(() -> party.getChildCount() > 0, 10000);
        // A different name with the same email must produce the server's duplicate message, and
        // after settling the event still has only one entry.
        attend(events, "Eva B.", "eva@example.org");
        assertTrue(AppHost.runUntil(() -> AppHost.screen(events).contains("eva@example.org already attends this event"), 10000));
        AppHost.settle(1000);
        assertEquals(1, party.getChildCount());

        // both events have been seen: the next content load takes the badge away
        assertEquals(2, eventsCount());
        // Relaunching the gadget list loads the content again; the test waits until the provider's
        // count drops to 0 and the list row shows an empty count field followed by a line break.
        MainActivity main = AppHost.launchToGadgetList();
        assertTrue(AppHost.runUntil(() -> eventsCount() == 0, 10000));
        assertTrue(AppHost.runUntil(() -> AppHost.screen(main).contains("Events | \n"), 5000));
    }

    /**
     * Selects the gadget row whose key is events and reads the first column; moveToFirst expects
     * that row to exist.
     */
    private static int eventsCount() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AppProvider.contentUri("gadget"),
                new String[]{"events_count"}, "key = ?", new String[]{"events"}, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Walks the adapter's cursor rows, clicks the first row whose title matches, settles 1500 ms
     * and checks that the title is on screen. If no row matches, it throws AssertionError with the
     * missing title.
     */
    private static LinearLayout open(Activity events, String title) {
        AdapterView<?> list = AppHost.findList(events.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            if (title.equals(row.getString(row.getColumnIndex("title")))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                AppHost.settle(1500);
                assertTrue(AppHost.screen(events).contains(title));
                return (LinearLayout) events.findViewById(R.id.linearLayoutStatusEventsContent);
            }
        }
        throw new AssertionError("no event " + title);
    }

    /**
     * The 300 ms settle lets the dialog fragment show so that it can be found by its TAG. The
     * dialog is returned so the caller can check whether it stayed open.
     */
    private static AlertDialog attend(Activity events, String name, String email) {
        events.findViewById(R.id.buttonAttendEventsContent).performClick();
        AppHost.settle(300);
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) events).getSupportFragmentManager()
                .findFragmentByTag(EventsAttendDialogFragment.TAG);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.events_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.events_email)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }
}
