/*
 * Checks the information gadget, a tree of entries with tags, under Robolectric against a
 * StandInServer. Before each test, setUp adds a second child, "Lactose free" with tag dairy, to
 * the first top-level entry in the server data. One test walks from the top level into that
 * entry's children and opens a text page. The other uses the tags dialog through filter, which
 * opens it from the action bar, clicks check boxes by position, picks OR or AND and taps Show. The
 * check marks last from one opening of the dialog to the next, so each filter call changes what
 * the earlier calls left.
 */
package com.lannoren.appmakerstorenative.gadgets.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * A row's text as AppHost.rows renders it: title, tags, then other columns, each followed by "
     * |".
     */
    private static final String ALLERGIES = "Allergies | food, health | 2 |";
    private static final String PARKING = "Parking | travel |";

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // The data is changed before any test launches the app, so the added entry is present from
        // the first load.
        for (JsonElement g : StandInServer.data().getAsJsonObject("content").getAsJsonArray("gadgets")) {
            if ("information".equals(((JsonObject) g).get("key").getAsString())) {
                ((JsonObject) g).getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("items").add(new JsonParser().parse(
                        "{\"id\": 1134, \"position\": 2, \"title\": \"Lactose free\", \"description\": \"<p>Oat milk.</p>\","
                                + " \"type\": \"text\", \"tags\": [\"dairy\"]}"));
            }
        }
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void browsesTheTreeToAnEntryPage() throws Exception {
        FragmentActivity info = (FragmentActivity) AppHost.openGadget(AppHost.launchToGadgetList(), "information");
        assertEquals(Arrays.asList(ALLERGIES, PARKING), AppHost.rows(info, android.R.id.list));

        tap(info, 0);
        // The children appear in position order, the existing entry first and then the one added
        // in setUp.
        assertEquals(Arrays.asList("Gluten free | food |", "Lactose free | dairy |"), AppHost.rows(info, android.R.id.list));
        tap(info, 0);
        assertEquals("Gluten free", ((TextView) info.findViewById(R.id.textViewTitleInformationContent)).getText().toString());
        assertTrue(shadowOf((WebView) info.findViewById(R.id.htmlTextViewInformationContent)).getLastLoadDataWithBaseURL().data
                .contains("Bread on request."));
        // This text entry's page keeps the address line hidden.
        assertEquals(View.GONE, info.findViewById(R.id.textViewAddressInformationContent).getVisibility());
    }

    @Test
    public void filtersByAnyOrAllCheckedTags() throws Exception {
        FragmentActivity info = (FragmentActivity) AppHost.openGadget(AppHost.launchToGadgetList(), "information");
        // tags of this level, by name: food, health, travel
        assertEquals(Arrays.asList(ALLERGIES, PARKING), filter(info, R.id.radio_button_or, 0, 2));
        // Nothing is toggled, so food and travel stay checked. With AND, no entry has both, so the
        // list is empty.
        assertEquals(Collections.emptyList(), filter(info, R.id.radio_button_and));
        // Toggling 1 and 2 leaves food and health checked, and only Allergies carries both.
        assertEquals(Collections.singletonList(ALLERGIES), filter(info, R.id.radio_button_and, 1, 2));
        // nothing checked: every entry
        assertEquals(Arrays.asList(ALLERGIES, PARKING), filter(info, R.id.radio_button_or, 0, 1));
    }

    /** Opens the tags dialog from the menu, taps the check boxes at these positions, picks OR/AND and taps Show. */
    private static List<String> filter(FragmentActivity info, int orAnd, int... toggle) {
        // The action bar item is found by its information_tags text. The settle lets the dialog
        // fragment, tagged "tags", be added.
        AppHost.find(info.findViewById(R.id.action_bar), info.getString(R.string.information_tags)).performClick();
        AppHost.settle(300);
        View dialog = ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("tags")).getView();
        ListView tags = (ListView) dialog.findViewById(R.id.listView);
        for (int position : toggle) {
            ((CheckBox) tags.getAdapter().getView(position, null, tags).findViewById(R.id.check_box)).performClick();
        }
        dialog.findViewById(orAnd).performClick();
        dialog.findViewById(R.id.button_show).performClick();
        // After Show, the list is filtered again, which needs a settle before the rows are read.
        AppHost.settle(1000);
        return AppHost.rows(info, android.R.id.list);
    }

    private static void tap(FragmentActivity info, int position) {
        ListView list = (ListView) info.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // Opening a level or a page takes longer than a filter, hence 1.5 s.
        AppHost.settle(1500);
    }
}
