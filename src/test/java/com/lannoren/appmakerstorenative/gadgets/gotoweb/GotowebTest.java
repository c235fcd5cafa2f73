package com.lannoren.appmakerstorenative.gadgets.gotoweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GotowebTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void opensTheTappedAddressInTheBrowser() throws Exception {
        Activity web = AppHost.openGadget(AppHost.launchToGadgetList(), "gotoweb");
        // a single address still shows the list
        assertEquals(Collections.singletonList("harbour-cafe.example |"), AppHost.rows(web, android.R.id.list));

        ListView list = (ListView) web.findViewById(android.R.id.list);
        // Clicking through the adapter's own row view and item id runs the same listener a tap
        // would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://harbour-cafe.example", browser.getDataString());
    }
}
