/*
 * Checks the blog gadget's post list, post page and search against a StandInServer that is started
 * and stopped around each test. List rows come from AppHost.rows as "title | date |" strings.
 * openPost clicks one row, waits for the post to open, and returns the HTML last loaded into the
 * WebView inside the container. The first test checks the order of the list and a full post with
 * its photo and comments block; the second checks a post with neither, then the search filter.
 */
package com.lannoren.appmakerstorenative.gadgets.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BlogTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void postsNewestFirstAndOnePostWithPhotoAndComments() throws Exception {
        Activity blog = AppHost.openGadget(AppHost.launchToGadgetList(), "blog");
        // Expected dates use the same pattern in the JVM's default locale and time zone, so the
        // expected rows follow the machine the test runs on.
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy HH:mm");
        // Expected order is by descending timestamp, newest post first.
        assertEquals(Arrays.asList(
                "Summer menu | " + format.format(new Date(1466000000000L)) + " |",
                "Opening hours | " + format.format(new Date(1465000000000L)) + " |",
                "New team member | " + format.format(new Date(1464000000000L)) + " |"), AppHost.rows(blog, android.R.id.list));

        String html = openPost(blog, 0);
        // With a photo, the image src points at the local server and nothing is hidden with
        // display:none.
        assertTrue(html, html.contains("Fresh fish soup and cloudberry cream are back.")
                && html.contains("src=\"http://localhost:8089/images/blog-summer.png\"") && !html.contains("display:none"));
        // The comments block's data-href joins the app's address with the post's anchor.
        assertTrue(html, html.contains("class=\"fb-comments\" data-href=\"http://localhost:8089/demo-app/#blog-1021\""));
        assertEquals("Summer menu", ((AppCompatActivity) blog).getSupportActionBar().getTitle());
    }

    @Test
    public void postWithoutPhotoOrCommentsAndSearch() throws Exception {
        Activity blog = AppHost.openGadget(AppHost.launchToGadgetList(), "blog");
        String html = openPost(blog, 2);
        // Without a photo the image element is still in the page, but hidden.
        assertTrue(html, html.contains("Say hello to Tom at the counter.") && html.contains("style=\"display:none\""));
        assertFalse(html, html.contains("fb-comments"));

        // Back returns to the list, and the pause lets that change finish before the search view
        // is looked up.
        blog.onBackPressed();
        AppHost.settle(500);
        // submit is false, so the list filters on the query as typed; only one row should remain.
        AppHost.find(blog.getWindow().getDecorView(), SearchView.class).setQuery("team", false);
        assertTrue(AppHost.runUntil(() -> AppHost.rows(blog, android.R.id.list).size() == 1, 5000));
        assertTrue(AppHost.rows(blog, android.R.id.list).get(0).startsWith("New team member"));
    }

    private static String openPost(Activity blog, int position) {
        ListView list = (ListView) blog.findViewById(android.R.id.list);
        // performItemClick needs a row view, so one is built from the adapter; the position and
        // the item id match a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        AppHost.settle(500);
        return shadowOf(AppHost.find(blog.findViewById(R.id.container), WebView.class)).getLastLoadDataWithBaseURL().data;
    }
}
