/*
 * Checks the links gadget under Robolectric against a StandInServer. With a second link added to
 * the server data, the gadget lists both, opens the tapped one in its WebView, and its button
 * starts ACTION_VIEW for the same URL. With only the one link from the server data and no active
 * network, the gadget skips the list and shows the page screen directly. It then loads nothing,
 * and its button starts no activity.
 */
package com.lannoren.appmakerstorenative.gadgets.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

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

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void listsTheLinksAndShowsTheTappedPage() throws Exception {
        // The links gadget is found by its id, 114, and a second link is added before the app
        // loads its data.
        for (JsonElement g : StandInServer.data().getAsJsonObject("content").getAsJsonArray("gadgets")) {
            if (((JsonObject) g).get("id").getAsLong() == 114) {
                ((JsonObject) g).getAsJsonArray("items").add(new JsonParser().parse(
                        "{\"id\": 1142, \"position\": 2, \"title\": \"Jobs\", \"url\": \"https://www.example.org/jobs\"}"));
            }
        }
        Activity links = AppHost.openGadget(AppHost.launchToGadgetList(), "links");
        assertEquals(Arrays.asList("Visit Bergen |", "Jobs |"), AppHost.rows(links, android.R.id.list));

        ListView list = (ListView) links.findViewById(android.R.id.list);
        // Taps the second row, Jobs, and allows 1 s for the page screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        AppHost.settle(1000);
        // The WebView must have been asked to load that exact URL.
        assertEquals("https://www.example.org/jobs", shadowOf((WebView) links.findViewById(R.id.webView)).getLastLoadedUrl());
        links.findViewById(R.id.button).performClick();
        Intent browser = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/jobs", browser.getDataString());
    }

    @Test
    public void aSingleLinkOpensAtOnceAndLoadsNothingOffline() throws Exception {
        Activity main = AppHost.launchToGadgetList();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting no active network before the gadget is opened makes the app see the device as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity links = AppHost.openGadget(main, "links");
        WebView page = (WebView) links.findViewById(R.id.webView);
        // With a single link, no list exists on screen.
        assertNull(links.findViewById(android.R.id.list));
        // Offline, the WebView was never asked to load anything.
        assertNull(shadowOf(page).getLastLoadedUrl());
        links.findViewById(R.id.button).performClick();
        // The button starts no activity while offline.
        assertNull(shadowOf(links).getNextStartedActivity());
    }
}
