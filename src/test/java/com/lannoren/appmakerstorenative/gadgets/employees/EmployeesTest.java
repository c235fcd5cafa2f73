/*
 * Drives the employees gadget in Robolectric against a StandInServer that is started before and
 * stopped after each test. Each test opens the gadget from the gadget list through AppHost and
 * then reads the list rows, uses the search filter, or taps an entry and checks the detail views.
 * The helpers open, next and text repeat one pattern: act on a view, let the UI settle, then read
 * a TextView or take the activity's next started intent from its shadow.
 */
package com.lannoren.appmakerstorenative.gadgets.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeesTest {

    /**
     * Runs before each test, so the app's requests reach a server listening on the default port;
     * stopServer runs after each test and frees that port for the next start.
     */
    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void openAPersonAndCallOrFollowTheirLinks() throws Exception {
        Activity team = AppHost.openGadget(AppHost.launchToGadgetList(), "employees");
        List<String> rows = AppHost.rows(team, android.R.id.list);
        // Passing rows.toString() as the message shows the actual rows whenever the count differs.
        assertEquals(rows.toString(), 3, rows.size());
        // The first row also carries the owner label after the position; startsWith allows any
        // further text at the end of each row.
        assertTrue(rows.toString(), rows.get(0).startsWith("Ola Nordmann | Chef | " + team.getString(R.string.owner))
                && rows.get(1).startsWith("Kari Hansen | Waitress") && rows.get(2).startsWith("Tom Lind | Cashier"));

        open(team, 0);
        assertEquals("Ola Nordmann", text(team, R.id.textViewNameEmployeesContent));
        assertEquals("Chef", text(team, R.id.textViewEmployeesPositionEmployeesContent));
        assertEquals(View.VISIBLE, team.findViewById(R.id.buttonEmailEmployeesContent).getVisibility());
        assertEquals(team.getString(R.string.label_email), text(team, R.id.buttonEmailEmployeesContent));
        // next() removes each started intent from the shadow's queue, so every click is checked
        // against its own intent, in order.
        team.findViewById(R.id.buttonPhoneEmployeesContent).performClick();
        assertEquals("tel:+47 555 00 001", next(team, Intent.ACTION_VIEW).getDataString());
        // content_layout holds one child view per extra link of the person; this person has
        // exactly one.
        ViewGroup more = (ViewGroup) team.findViewById(R.id.content_layout);
        assertEquals(1, more.getChildCount());
        assertEquals("Twitter", ((TextView) more.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        more.getChildAt(0).performClick();
        assertEquals("http://twitter.com/olacooks", next(team, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void searchKeepsToTheGadgetsOwnStaff() throws Exception {
        Activity team = AppHost.openGadget(AppHost.launchToGadgetList(), "employees");
        // The SearchView is looked up by type across the whole decor view, not by id.
        SearchView search = AppHost.find(team.getWindow().getDecorView(), SearchView.class);
        // Passing false sets the query without submitting it, so the list filters as it would
        // while typing.
        search.setQuery("Ola", false);
        // runUntil polls for up to 5000 ms until the filter applies; settle then lets any late
        // updates run, so the count checked next is the final one and not a passing state.
        assertTrue(AppHost.runUntil(() -> AppHost.rows(team, android.R.id.list).size() == 1, 5000));
        AppHost.settle(300);
        List<String> rows = AppHost.rows(team, android.R.id.list);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Ola Nordmann"));
        // Clearing the query must bring back all three rows, which shows the filter is removed and
        // not narrowed further.
        search.setQuery("", false);
        assertTrue(AppHost.runUntil(() -> AppHost.rows(team, android.R.id.list).size() == 3, 5000));
        AppHost.settle(300);
        assertEquals(3, AppHost.rows(team, android.R.id.list).size());
    }

    @Test
    public void personWithoutPhotoOrPhoneAndNoMailApp() throws Exception {
        Activity team = AppHost.openGadget(AppHost.launchToGadgetList(), "employees");
        // Position 2 is the third row, the person who has no phone.
        open(team, 2);
        assertEquals(View.GONE, team.findViewById(R.id.buttonPhoneEmployeesContent).getVisibility());
        team.findViewById(R.id.buttonAddToAddressBookEmployeesContent).performClick();
        // The address-book button must start ACTION_INSERT with name and email extras, and it adds
        // no PHONE extra when the person has no number.
        Intent insert = next(team, Intent.ACTION_INSERT);
        assertEquals("Tom Lind", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("tom@harbour-cafe.example", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertFalse(insert.hasExtra(ContactsContract.Intents.Insert.PHONE));

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for any intent
        // that no activity resolves, so the email tap behaves as if no mail app were installed,
        // and the app must show its snackbar message instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        team.findViewById(R.id.buttonEmailEmployeesContent).performClick();
        AppHost.settle(300);
        assertEquals(team.getString(R.string.no_installed_email_client), text(team, R.id.snackbar_text));
    }

    /**
     * Builds the row view and calls performItemClick with its position and id, as a tap would; the
     * 1000 ms settle lets the detail screen fill in before the caller reads it.
     */
    private static void open(Activity team, int position) {
        ListView list = (ListView) team.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        AppHost.settle(1000);
    }

    /**
     * getNextStartedActivity returns and removes the oldest started intent; if nothing was started
     * it returns null and the getAction call fails with a NullPointerException.
     */
    private static Intent next(Activity team, String action) {
        Intent intent = shadowOf(team).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    /**
     * Buttons are TextViews too, so this also reads the email button's label.
     */
    private static String text(Activity team, int id) {
        return ((TextView) team.findViewById(id)).getText().toString();
    }
}
