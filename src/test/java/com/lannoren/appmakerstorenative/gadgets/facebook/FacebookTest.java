/*
 * Tests the Facebook gadget against a StandInServer whose JSON data a test edits before launching,
 * so that the app receives the changed answers. readPageFeed opens a page, then checks the header,
 * the feed rows, how titles and descriptions fall back when a post lacks a name or a message, and
 * the VIEW intents started by taps. unknownPage points a page entry at an address the server does
 * not know and expects an error message with no feed adapter. openPage returns the ListView of the
 * ListFragment shown in the container, and assertView consumes and checks the next started intent.
 */
package com.lannoren.appmakerstorenative.gadgets.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void readPageFeed() throws Exception {
        // Appends a post with a name and a description but no message to the first page's posts,
        // so the feed includes the case checked at position 4.
        StandInServer.data().getAsJsonObject("facebook").getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("posts")
                .add(new JsonParser().parse("{\"name\": \"Kanelboller step by step\", \"description\": \"Baked at dawn\","
                        + " \"link\": \"http://harbour-cafe.example/buns\", \"updated_time\": \"2016-05-29T07:00:00+0000\"}"));
        Activity facebook = AppHost.openGadget(AppHost.launchToGadgetList(), "facebook");
        ListView feed = openPage(facebook, "Our shop");
        // openPage returns before the feed loads, so the test waits until an adapter is set.
        assertTrue(AppHost.runUntil(() -> feed.getAdapter() != null, 10000));
        assertEquals("Our shop", ((TextView) facebook.findViewById(R.id.header)).getText().toString());
        assertEquals(4 + 2, feed.getAdapter().getCount());

        // getView with a null convertView builds a fresh row for position 2 without needing to
        // scroll.
        View link = feed.getAdapter().getView(2, null, feed);
        TextView title = (TextView) link.findViewById(R.id.textView_title);
        assertEquals("Where our beans grow", title.getText().toString());
        assertEquals("Read about our beans. A visit to the farm",
                ((TextView) link.findViewById(R.id.textView_description)).getText().toString());
        // Tapping a post's title opens its link as a VIEW intent.
        title.performClick();
        assertView(facebook, "http://harbour-cafe.example/beans");

        // a post without a name is titled with the page's name
        View plain = feed.getAdapter().getView(3, null, feed);
        assertEquals("Our shop", ((TextView) plain.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("Open on Sunday from 10:00.", ((TextView) plain.findViewById(R.id.textView_description)).getText().toString());

        // a post with a name but no message shows only its description
        assertEquals("Baked at dawn", ((TextView) feed.getAdapter().getView(4, null, feed)
                .findViewById(R.id.textView_description)).getText().toString());

        // The button under the feed opens the page itself.
        Button page = (Button) facebook.findViewById(R.id.button);
        assertEquals(facebook.getString(R.string.go_site), page.getText().toString());
        page.performClick();
        assertView(facebook, "https://www.facebook.com/ourshop");
    }

    @Test
    public void unknownPage() throws Exception {
        // Before launch, changes the url of the second item of the gadget with key facebook, so
        // that entry points at a page the server does not know.
        for (com.google.gson.JsonElement g : StandInServer.data().getAsJsonObject("content").getAsJsonArray("gadgets")) {
            if ("facebook".equals(((JsonObject) g).get("key").getAsString())) {
                ((JsonObject) g).getAsJsonArray("items").get(1).getAsJsonObject()
                        .addProperty("url", "https://www.facebook.com/nosuchpage");
            }
        }
        Activity facebook = AppHost.openGadget(AppHost.launchToGadgetList(), "facebook");
        ListView feed = openPage(facebook, "Our café");
        assertTrue(AppHost.runUntil(() -> AppHost.screen(facebook).contains("The address of the page is incorrect."), 10000));
        // An adapter is never set when the page lookup fails.
        assertEquals(null, feed.getAdapter());
    }

    /**
     * After the click and a 500 ms settle, returns the ListView of the ListFragment in
     * R.id.container, possibly before its data arrive, so callers wait on getAdapter. If no row's
     * title matches, it throws AssertionError.
     */
    private static ListView openPage(Activity facebook, String title) {
        AdapterView<?> list = AppHost.findList(facebook.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            if (title.equals(row.getString(row.getColumnIndex("title")))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                AppHost.settle(500);
                return ((ListFragment) ((FragmentActivity) facebook).getSupportFragmentManager()
                        .findFragmentById(R.id.container)).getListView();
            }
        }
        throw new AssertionError("no page " + title);
    }

    /**
     * Takes the oldest started intent and checks that it is a VIEW of exactly this URL.
     */
    private static void assertView(Activity activity, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
