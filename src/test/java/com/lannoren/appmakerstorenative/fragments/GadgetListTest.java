/*
 * Launches MainActivity against StandInServer and compares the titles the gadget list shows with
 * those listedTitles derives from the server data, which @Before and @After start and stop around
 * each test. Because the expected list is computed from whatever the data holds, the tests follow
 * edits to the data. titles rebuilds each row through the adapter's getView and reads its text1,
 * and AppHost.findList locates the list in the decor view.
 */
package com.lannoren.appmakerstorenative.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.adapters.GadgetListAdapterLondon;
import com.lannoren.appmakerstorenative.adapters.GadgetListAdapterNewYork;
import com.lannoren.appmakerstorenative.utils.NotFinishedGadget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import server.StandInServer;

/** The start shows the app's top-level gadgets in the server's order, with the adapter of its layout style. */
@RunWith(RobolectricTestRunner.class)
public class GadgetListTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void launchShowsTheDataFilesGadgetsInOrder() throws Exception {
        MainActivity main = AppHost.launchToGadgetList();
        assertEquals(listedTitles(), titles(main));
        assertTrue(AppHost.findList(main.getWindow().getDecorView()).getAdapter() instanceof GadgetListAdapterLondon);
    }

    @Test
    public void secondLaunchShowsTheStoredContentWithTheServerStopped() throws Exception {
        List<String> expected = listedTitles();
        ActivityController<MainActivity> first = AppHost.launch();
        // The first launch must fill the list from the server so that its content is stored before
        // the activity is destroyed.
        assertTrue(AppHost.runUntil(() -> titles(first.get()).size() == expected.size(), 20000));
        first.pause().stop().destroy();
        // With the server stopped, the second launch can only show what the first one stored.
        StandInServer.stop();

        MainActivity second = AppHost.launchToGadgetList();
        assertEquals(expected, titles(second));
    }

    @Test
    public void layoutStyleChoosesTheAdapter() throws Exception {
        // Setting content.mobile_theme to new_york must switch the list to a GridView with the
        // NewYork adapter, with titles and order unchanged.
        StandInServer.set("content.mobile_theme", "new_york");
        MainActivity main = AppHost.launchToGadgetList();
        AdapterView<?> list = AppHost.findList(main.getWindow().getDecorView());
        assertTrue(list instanceof GridView);
        assertTrue(list.getAdapter() instanceof GadgetListAdapterNewYork);
        assertEquals(listedTitles(), titles(main));
    }

    /** The data file's gadgets a user can open from the top level (not sub-gadgets, not blocked, not under development). */
    private static List<String> listedTitles() {
        // The TreeMap keyed by position gives ascending order; two gadgets sharing a position
        // would keep only the later one's title.
        TreeMap<Long, String> byPosition = new TreeMap<>();
        for (JsonElement e : StandInServer.data().getAsJsonObject("content").getAsJsonArray("gadgets")) {
            JsonObject g = e.getAsJsonObject();
            // A gadget is left out if it is a sub-gadget, blocked, or its key is one
            // NotFinishedGadget reports as not finished.
            if (!flag(g, "is_sub") && !flag(g, "blocked") && !NotFinishedGadget.isNotFinished(g.get("key").getAsString())) {
                byPosition.put(g.get("position").getAsLong(), g.get("title").getAsString());
            }
        }
        return new ArrayList<>(byPosition.values());
    }

    private static boolean flag(JsonObject o, String key) {
        // A missing flag counts as false.
        return o.has(key) && o.get(key).getAsBoolean();
    }

    /** The title of each row of the gadget list, as shown. */
    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        AdapterView<?> list = AppHost.findList(main.getWindow().getDecorView());
        // With no list found this returns an empty list instead of failing, so runUntil can poll
        // before the list exists.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }
}
