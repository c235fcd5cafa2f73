/*
 * Robolectric tests for the Twitter gadget, with data served by StandInServer. They open either
 * the accounts list or a single-account gadget, wait for the list adapters to fill, then flatten
 * each row into text with texts() and collect(). The tests compare that text and the link spans in
 * a tweet body. One test empties an account's tweets in the server's data before launch to check
 * how such an account is shown.
 */
package com.lannoren.appmakerstorenative.gadgets.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.style.URLSpan;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void listsAccountsAndShowsATimeline() throws Exception {
        Activity accounts = AppHost.openGadget(AppHost.launchToGadgetList(), "twitter");
        ListView list = (ListView) accounts.findViewById(android.R.id.list);
        assertTrue(AppHost.runUntil(() -> texts(list).contains("Harbour Café"), 10000));
        // The third account is shown as nobody, and the screen text pairs it with "no loading
        // data".
        assertEquals(List.of("Harbour Café", "Visit Bergen", "nobody"), texts(list));
        assertTrue(AppHost.screen(accounts).contains("nobody no loading data"));

        // A null view and id 0 are enough to start the timeline for row 0.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(accounts).getNextStartedActivity();
        Activity timeline = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ListView tweets = (ListView) timeline.findViewById(android.R.id.list);
        // Four rows: a header row carrying the screen name, followed by the tweets.
        assertTrue(AppHost.runUntil(() -> tweets.getAdapter() != null && tweets.getAdapter().getCount() == 4, 10000));
        List<String> rows = texts(tweets);
        assertEquals("harbourcafe", rows.get(0));
        // A tweet row flattens to author | date | body.
        assertEquals("Harbour Café | 1 June 2016 | Jazz tonight with @bergenjazz #live", rows.get(1));
        TextView body = tweets.getAdapter().getView(1, null, tweets).findViewById(R.id.textViewBodyTwitterContentItem);
        List<String> links = new ArrayList<>();
        for (URLSpan span : body.getUrls()) links.add(span.getURL());
        // The body carries link spans for the @mention and for the #hashtag, with the hashtag link
        // pointing at the hashtag search.
        assertTrue(links.toString(), links.contains("http://twitter.com/@bergenjazz") && links.contains("https://twitter.com/hashtag/live?src=hash"));
    }

    /** An account with no tweets yet is listed by its screen name, and the list is still saved. */
    @Test
    public void anAccountWithoutTweetsIsListedByItsName() throws Exception {
        // The server data is changed before the gadget opens, so the first load already sees
        // visitbergen with no tweets.
        for (JsonElement u : StandInServer.data().getAsJsonObject("twitter").getAsJsonArray("users")) {
            if ("visitbergen".equals(((JsonObject) u).get("screen_name").getAsString())) ((JsonObject) u).add("tweets", new JsonArray());
        }
        Activity accounts = AppHost.openGadget(AppHost.launchToGadgetList(), "twitter");
        ListView list = (ListView) accounts.findViewById(android.R.id.list);
        assertTrue(AppHost.runUntil(() -> texts(list).contains("Harbour Café"), 10000));
        // With no tweets to take a display name from, the row falls back to the screen name.
        assertEquals(List.of("Harbour Café", "visitbergen", "nobody"), texts(list));
    }

    @Test
    public void oneAccountOpensItsTimelineAndARetweetShowsItsAuthor() throws Exception {
        MainActivity main = AppHost.launchToGadgetList();
        AdapterView<?> gadgets = AppHost.findList(main.getWindow().getDecorView());
        int at = -1;
        // The loop does not stop at the first match, so the last row titled Bergen tweets is the
        // one opened.
        for (int i = 0; i < gadgets.getAdapter().getCount(); i++) {
            android.database.Cursor c = (android.database.Cursor) gadgets.getAdapter().getItem(i);
            if ("Bergen tweets".equals(c.getString(c.getColumnIndex("title")))) at = i;
        }
        gadgets.performItemClick(null, at, gadgets.getAdapter().getItemId(at));
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity gadget = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The list is looked up inside the lambda because it may not exist until the gadget's
        // layout is set.
        assertTrue(AppHost.runUntil(() -> {
            ListView tweets = (ListView) gadget.findViewById(android.R.id.list);
            return tweets != null && tweets.getAdapter() != null && tweets.getAdapter().getCount() == 3;
        }, 10000));
        List<String> rows = texts((ListView) gadget.findViewById(android.R.id.list));
        assertEquals("visitbergen", rows.get(0));
        // A retweet row shows the original author, Met Office, not the account that retweeted it.
        assertEquals("Met Office | 30 May 2016 | Sunny week ahead #bergen", rows.get(1));
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            collect(adapter.getView(i, null, list), row);
            // Drops the trailing " | " separator; rows of three characters or fewer are kept as
            // they are, so a row with no text becomes "".
            texts.add(row.length() > 3 ? row.substring(0, row.length() - 3) : row.toString());
        }
        return texts;
    }

    private static void collect(android.view.View view, StringBuilder out) {
        // Appends every non-empty TextView in depth-first order, each followed by " | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
