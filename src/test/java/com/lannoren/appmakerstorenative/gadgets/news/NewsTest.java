/*
 * Checks the news gadget under Robolectric against a StandInServer serving feed data under
 * "feeds". Before each test, a second feed, "Press", is added to the gadget, and the tests expect
 * the server to have no data for it. openFeed taps a feed and waits until its item list is fully
 * built, with the feed title as a header row. The first test reads the Bergen feed, checks the
 * image URL stored in the news_items table, and opens an item's site. The second test checks the
 * read error for Press, then shows that reading the Bergen feed again after the server changes it
 * replaces its stored items.
 */
package com.lannoren.appmakerstorenative.gadgets.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Row text of a feed item: title, date as day month year, description, each followed by " |".
     */
    private static final String FERRY = "New ferry line to the islands | 1 June 2016 | The new line starts in June. |";
    private static final String MARKET = "Fish market opens late | 31 May 2016 | Open until 23:00 in summer. |";

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        for (JsonElement g : StandInServer.data().getAsJsonObject("content").getAsJsonArray("gadgets")) {
            if ("news".equals(((JsonObject) g).get("key").getAsString())) {
                ((JsonObject) g).getAsJsonArray("items").add(new JsonParser().parse(
                        "{\"id\": 1152, \"position\": 2, \"title\": \"Press\", \"url\": \"http://news.example/press.rss\"}"));
            }
        }
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void readsAFeedAndOpensAnItem() throws Exception {
        Activity news = AppHost.openGadget(AppHost.launchToGadgetList(), "news");
        // Rows are the feeds in position order: the gadget's own feed, then the Press feed added
        // in setUp.
        assertEquals(Arrays.asList("Bergen news |", "Press |"), AppHost.rows(news, android.R.id.list));

        // Three items are expected. The returned rows begin with the header row, which shows the
        // feed title.
        List<String> feed = openFeed(news, 0, 3);
        assertEquals(Arrays.asList("Bergen news |", FERRY, MARKET), feed);
        // the largest thumbnail within 1280 x 1280
        Cursor stored = news.getContentResolver().query(AppProvider.contentUri("news_items"), null, "title = ?",
                new String[]{"New ferry line to the islands"}, null);
        assertTrue(stored.moveToFirst());
        // The stored row is read back through the AppProvider news_items URI, matched by title.
        assertEquals(StandInServer.getHost() + "/images/ferry.png?w=1024&h=768", stored.getString(stored.getColumnIndex("url_image")));
        stored.close();

        ListView list = (ListView) news.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        AppHost.settle(1000);
        // Tapping the first item row, index 1 after the header, sets the activity title to that
        // item's title.
        assertEquals("New ferry line to the islands", news.getTitle().toString());
        news.findViewById(R.id.button).performClick();
        Intent site = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://news.example/ferry", site.getDataString());
    }

    @Test
    public void unreadableFeedShowsTheErrorAndAReadFeedIsReplacedWhole() throws Exception {
        Activity news = AppHost.openGadget(AppHost.launchToGadgetList(), "news");
        // the proxy doesn't know the "Press" feed
        ListView feeds = (ListView) news.findViewById(android.R.id.list);
        feeds.performItemClick(feeds.getAdapter().getView(1, null, feeds), 1, feeds.getAdapter().getItemId(1));
        // The error text is polled for up to 8 s, and the list shown after the failure has no
        // rows.
        assertTrue(AppHost.runUntil(() -> AppHost.screen(news).contains(news.getString(R.string.error_read_rss)), 8000));
        assertTrue(AppHost.rows(news, android.R.id.list).isEmpty());

        news.onBackPressed();
        AppHost.settle(500);
        // Going back and opening Bergen news again gives the header plus three items.
        assertEquals(3, openFeed(news, 0, 3).size());
        JsonObject feed = StandInServer.data().getAsJsonObject("feeds").getAsJsonObject("http://news.example/bergen.rss");
        // Replaces the feed's items on the server with a single new one.
        feed.add("items", new JsonParser().parse("[{\"title\": \"Harbour closed\", \"link\": \"http://news.example/closed\","
                + " \"description\": \"Storm.\", \"pubDate\": \"Thu, 02 Jun 2016 07:00:00 +0200\"}]"));
        news.onBackPressed();
        AppHost.settle(500);
        // Only the new item is listed, so the earlier three were dropped rather than kept next to
        // it. Its pubDate becomes "2 June 2016".
        assertEquals(Arrays.asList("Bergen news |", "Harbour closed | 2 June 2016 | Storm. |"), openFeed(news, 0, 1));
    }

    private static List<String> openFeed(Activity news, int position, int items) {
        ListView feeds = (ListView) news.findViewById(android.R.id.list);
        feeds.performItemClick(feeds.getAdapter().getView(position, null, feeds), position, feeds.getAdapter().getItemId(position));
        // The list is ready once it has exactly one header and items + 1 entries, and the last row
        // has text. For items = 3, that means 4 entries with row 3 containing "|". The result of
        // runUntil is not checked, so a timeout shows up as a wrong list in the caller's
        // assertion.
        AppHost.runUntil(() -> {
            ListView list = (ListView) news.findViewById(android.R.id.list);
            return list != null && list.getHeaderViewsCount() == 1 && list.getAdapter() != null
                    && list.getAdapter().getCount() == items + 1 && AppHost.rows(news, android.R.id.list).get(items).contains("|");
        }, 8000);
        AppHost.settle(500);
        return AppHost.rows(news, android.R.id.list);
    }
}
