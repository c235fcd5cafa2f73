/*
 * Checks the search gadget end to end against StandInServer: a submitted query fills an expandable
 * list grouped by result type, and tapping a hit starts that hit's own gadget screen with its
 * fragment and ids in the intent. submit sets the query on the SearchView and waits for the
 * grouped results. tapHit finds a child by name, expands its group, clicks its flat position and
 * returns the activity intent Robolectric recorded as started. The second test also covers the
 * empty result, a widget type the server names differently, and a failing request.
 */
package com.lannoren.appmakerstorenative.gadgets.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.SearchItem;
import com.lannoren.appmakerstorenative.gadgets.poi.PoiDetailFragment;
import com.lannoren.appmakerstorenative.gadgets.you_tube.YouTubeMainFragment;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void searchesAndOpensAHitInItsGadget() throws Exception {
        Activity search = AppHost.openGadget(AppHost.launchToGadgetList(), "search");
        ExpandableListView list = submit(search, "market");
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The hits come in two groups, with Places before Partners.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Places", ((SearchItem) adapter.getGroup(0)).title);
        assertEquals("Partners", ((SearchItem) adapter.getGroup(1)).title);

        Intent opened = tapHit(search, list, "Fish market");
        // A place hit opens in the activity without an action bar, showing the detail fragment;
        // the gadget, current item and parent ids in its arguments are all checked.
        assertEquals(GadgetActivityNoActionBar.class.getName(), opened.getComponent().getClassName());
        assertEquals(PoiDetailFragment.class.getName(), opened.getStringExtra(GadgetActivity.ARG_FRAGMENT_NAME));
        android.os.Bundle args = opened.getBundleExtra(GadgetActivity.ARG_FRAGMENT_ARGS);
        assertEquals(116, GadgetParamBundle.getGadgetId(args));
        assertEquals(1161, GadgetParamBundle.getCurrentItemId(args));
        assertEquals(1161, GadgetParamBundle.getParentId(args));
    }

    @Test
    public void showsNoHitsServerErrorsAndMapsWidgetTypes() throws Exception {
        Activity search = AppHost.openGadget(AppHost.launchToGadgetList(), "search");
        submit(search, "zzz");
        // An empty result shows the no-results text and removes the list from layout (GONE), not
        // just hiding it.
        assertTrue(AppHost.runUntil(() -> search.findViewById(R.id.text_view_no_results).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, search.findViewById(R.id.list_view_search_results).getVisibility());

        // "youtube" is the server's name of the you_tube gadget
        ExpandableListView list = submit(search, "roast");
        Intent opened = tapHit(search, list, "How we roast");
        assertEquals(GadgetActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(YouTubeMainFragment.class.getName(), opened.getStringExtra(GadgetActivity.ARG_FRAGMENT_NAME));
        assertEquals(124, GadgetParamBundle.getGadgetId(opened.getBundleExtra(GadgetActivity.ARG_FRAGMENT_ARGS)));

        // From here on, every request matching the search endpoint pattern gets HTTP 500 with this
        // message, and the screen must show that message.
        StandInServer.failRequests(".*/datas_search\\.json", 500, "The search is down");
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("café", true);
        assertTrue(AppHost.runUntil(() -> AppHost.screen(search).contains("The search is down"), 20000));
    }

    private static ExpandableListView submit(Activity search, String query) {
        ExpandableListView list = (ExpandableListView) search.findViewById(R.id.list_view_search_results);
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(query, true);
        // The wait's result is ignored, so a query with no hits returns after the 10 s timeout;
        // the "zzz" case then waits for the no-results text itself.
        AppHost.runUntil(() -> list.getVisibility() == View.VISIBLE && list.getExpandableListAdapter().getGroupCount() > 0, 10000);
        return list;
    }

    private static Intent tapHit(Activity search, ExpandableListView list, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Children are SearchItem.DataItem rows, matched by name across groups in order;
                // the first match wins.
                if (name.equals(((SearchItem.DataItem) adapter.getChild(g, c)).name)) {
                    list.expandGroup(g);
                    // The click needs the child's flat position among the visible rows, which
                    // exists only once its group is expanded, so expandGroup must come first.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(null, flat, adapter.getChildId(g, c));
                    return shadowOf(search).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no hit " + name);
    }
}
