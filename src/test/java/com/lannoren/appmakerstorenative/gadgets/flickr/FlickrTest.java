/*
 * Tests the Flickr gadget by opening albums and comparing the grid with the rows stored in the
 * app's ContentProvider. browsePhotoset checks the stored photos and that tapping a photo opens a
 * pager at that photo. streamAndFailures checks a user stream, then edits the StandInServer data
 * so that a photoset request fails, which must leave the stored rows unchanged, and so that a
 * stream request answers 404, which must show an error. open returns the grid before its data
 * load, stored reads rows in insertion order, and toString flattens them for comparison.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FlickrTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void browsePhotoset() throws Exception {
        Activity flickr = AppHost.openGadget(AppHost.launchToGadgetList(), "flickr");
        GridView grid = open(flickr, "Shop photos");
        // Waits until the grid has an adapter with three photos.
        assertTrue(AppHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 10000));
        // The stored rows match the grid: three photos, each with a url_image ending in _b.jpg.
        List<String[]> photos = stored(1081);
        assertEquals(3, photos.size());
        for (String[] photo : photos) {
            assertTrue(photo[1], photo[1].endsWith("_b.jpg"));
        }

        // Tapping position 1 must open the pager on item 1 and show that photo's title.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        AppHost.settle(1000);
        ViewPager pager = (ViewPager) flickr.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Coffee counter", ((TextView) flickr.findViewById(R.id.textView_title)).getText().toString());
    }

    @Test
    public void streamAndFailures() throws Exception {
        Activity flickr = AppHost.openGadget(AppHost.launchToGadgetList(), "flickr");
        GridView stream = open(flickr, "Staff stream");
        assertTrue(AppHost.runUntil(() -> stream.getAdapter() != null && stream.getAdapter().getCount() == 2, 10000));
        List<String[]> photos = stored(1082);
        // Rows are ordered by rowid, so index 1 is the second photo stored; every photo in the
        // stream carries the same nickname.
        assertEquals("Latte art", photos.get(1)[0]);
        assertEquals("harbourstaff", photos.get(0)[2]);
        assertEquals("harbourstaff", photos.get(1)[2]);

        // Flickr answers "stat":"fail" for a photoset it doesn't know: the photos stored before stay
        flickr.onBackPressed();
        AppHost.settle(500);
        GridView grid = open(flickr, "Shop photos");
        assertTrue(AppHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 10000));
        // Snapshot of the stored rows taken before the server data are changed.
        List<String[]> before = stored(1081);
        flickrData("photosets").addProperty("id", "1");
        flickr.onBackPressed();
        AppHost.settle(500);
        open(flickr, "Shop photos");
        // No new rows are expected, so a fixed settle replaces waiting on the adapter.
        AppHost.settle(1500);
        // The rows are compared as joined strings because List.equals compares String[] elements
        // by identity, not by content.
        assertEquals(toString(before), toString(stored(1081)));

        // a stream the stand-in doesn't know answers 404
        flickrData("users").addProperty("id", "1@N00");
        flickr.onBackPressed();
        AppHost.settle(500);
        open(flickr, "Staff stream");
        // The error text includes the HTTP status code.
        assertTrue(AppHost.runUntil(() -> AppHost.screen(flickr).contains("Failed to download data. 404"), 10000));
    }

    /**
     * Returns the first entry of the named list under flickr in the server data; changing it
     * alters the server's later answers.
     */
    private static JsonObject flickrData(String list) {
        return StandInServer.data().getAsJsonObject("flickr").getAsJsonArray(list).get(0).getAsJsonObject();
    }

    /**
     * Clicks the row with this title and returns the grid after 500 ms, possibly before its
     * adapter is set. If no row's title matches, it throws AssertionError.
     */
    private static GridView open(Activity flickr, String title) {
        AdapterView<?> list = AppHost.findList(flickr.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            if (title.equals(row.getString(row.getColumnIndex("title")))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                AppHost.settle(500);
                return (GridView) flickr.findViewById(R.id.gridViewFlickr);
            }
        }
        throw new AssertionError("no album " + title);
    }

    /** title, url_image, nickname of the photos stored for a flickr_item row. */
    private static List<String[]> stored(long itemId) {
        // Filters by gadget_id and sorts by rowid, so the rows come back in the order they were
        // inserted.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AppProvider.contentUri("flickr_data_items"),
                new String[]{"title", "url_image", "nickname"}, "gadget_id = ?", new String[]{String.valueOf(itemId)}, "rowid");
        List<String[]> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
        }
        c.close();
        return rows;
    }

    /**
     * Joins each row's fields with | and ends it with a line break, giving one string that
     * compares by content.
     */
    private static String toString(List<String[]> rows) {
        StringBuilder out = new StringBuilder();
        for (String[] row : rows) {
            out.append(String.join("|", row)).append('\n');
        }
        return out.toString();
    }
}
