/*
 * Robolectric tests for the YouTube gadget, served by StandInServer. One test uses the tab bar to
 * open the channel grid, waits through grid() for page sizes of 50 and then 60, reads each video's
 * key from the row view's tag, and plays a video. The other opens a single-video gadget, which
 * starts playback at once and finishes on a cancelled result. It then empties the server's channel
 * list to reach the error text.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void browsesAChannelPageByPageAndPlaysAVideo() throws Exception {
        Activity gadget = AppHost.openGadget(AppHost.launchToGadgetList(), "you_tube");
        ActionBar bar = ((AppCompatActivity) gadget).getSupportActionBar();
        // Tabs are added after the activity is set up, so the test waits for both.
        assertTrue(AppHost.runUntil(() -> bar.getTabCount() == 2, 5000));
        assertEquals("Videos", bar.getTabAt(0).getText());
        assertEquals("Channels", bar.getTabAt(1).getText());

        bar.selectTab(bar.getTabAt(1));
        // The first page holds 50 videos.
        GridView grid = grid(gadget, 50);
        // Each row view carries its video key as its tag.
        assertEquals("roast0001xy", key(grid, 0));
        assertEquals("film0000050", key(grid, 49));

        // Selecting the last row of the first page is what the test relies on to fetch the next
        // page, which brings the grid to 60.
        grid.setSelection(49);
        grid(gadget, 60);
        assertEquals("film0000060", key(grid, 59));

        // Row 1 starts an ACTION_VIEW intent whose watch URL is built from that row's key.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));
        Intent play = shadowOf(gadget).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/watch?v=latte0002xy", play.getDataString());

        // a second visit loads page 1 again: still one row per video
        bar.selectTab(bar.getTabAt(0));
        AppHost.settle(500);
        bar.selectTab(bar.getTabAt(1));
        AppHost.settle(3000);
        // Still 60 after coming back, not 110 or more, so reloading page 1 does not duplicate
        // rows.
        assertEquals(60, grid(gadget, 60).getAdapter().getCount());
    }

    @Test
    public void singleVideoPlaysAndReturnsAndUnknownChannelFails() throws Exception {
        MainActivity main = AppHost.launchToGadgetList();
        AdapterView<?> gadgets = AppHost.findList(main.getWindow().getDecorView());
        int at = -1;
        for (int i = 0; i < gadgets.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) gadgets.getAdapter().getItem(i);
            // The last row titled Film of the week wins, since the loop does not break.
            if ("Film of the week".equals(c.getString(c.getColumnIndex("title")))) at = i;
        }
        gadgets.performItemClick(null, at, gadgets.getAdapter().getItemId(at));
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity gadget = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The single-video gadget starts playback without any click, so waiting is enough before
        // reading the started activity.
        AppHost.settle(2000);
        Intent play = shadowOf(gadget).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=latte0002xy", play.getDataString());
        // A cancelled result from the player makes the gadget finish.
        shadowOf(gadget).receiveResult(play, Activity.RESULT_CANCELED, null);
        assertTrue(AppHost.runUntil(gadget::isFinishing, 2000));

        // With an empty channel list on the server, opening the Channels tab ends in the error
        // text.
        StandInServer.data().getAsJsonObject("youtube").add("channels", new JsonArray());
        Activity channels = AppHost.openGadget(main, "you_tube");
        ActionBar bar = ((AppCompatActivity) channels).getSupportActionBar();
        bar.selectTab(bar.getTabAt(1));
        assertTrue(AppHost.runUntil(() -> AppHost.screen(channels).contains("Unexpected error"), 10000));
    }

    private static GridView grid(Activity gadget, int rows) {
        // This wait is not asserted. The assertEquals below reports the actual row count if it
        // never reaches the wanted one.
        AppHost.runUntil(() -> {
            GridView grid = (GridView) gadget.findViewById(R.id.grid);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == rows;
        }, 15000);
        GridView grid = (GridView) gadget.findViewById(R.id.grid);
        assertEquals(rows, grid.getAdapter().getCount());
        return grid;
    }

    private static String key(GridView grid, int position) {
        // The row's tag, cast to String, is the video key.
        return (String) grid.getAdapter().getView(position, null, grid).getTag();
    }
}
