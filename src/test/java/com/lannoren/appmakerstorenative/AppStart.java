package com.lannoren.appmakerstorenative;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/**
 * The README's start command: starts the stand-in server, launches MainActivity under Robolectric as a launcher would,
 * lets requests and loaders finish and prints the screen. With -Dgadget=KEY it taps that gadget and prints its screen.
 * Not a test (no *Test name): run it with mvn -B test -Dtest=AppStart [-Dgadget=KEY].
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server must be running before launch, because the app sends requests at start.
        StandInServer.start(StandInServer.DEFAULT_PORT);
        try {
            ActivityController<MainActivity> controller = AppHost.launch();
            // The wait comes from -Dsettle, 4000 ms if unset.
            AppHost.settle(Long.getLong("settle", 4000));
            MainActivity activity = controller.get();
            System.out.println(AppHost.screen(activity));
            String key = System.getProperty("gadget");
            if (key != null && !key.isEmpty()) {
                System.out.println(AppHost.screen(AppHost.openGadget(activity, key)));
            }
        } finally {
            // Stopped in finally, so the port is released even when launch or a tap fails.
            StandInServer.stop();
        }
    }
}
