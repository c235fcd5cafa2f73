/*
 * Tests the radio gadget's station list together with MediaStreamingService under Robolectric.
 * Robolectric only records started services, so setUp builds one service instance, and
 * runStartedCommands hands it every start intent the app queued, with rising start ids. tap clicks
 * a station row and then does the same forwarding. The observed outputs are the service's private
 * MediaPlayer, read by reflection, the status icon in each row and the title of the notification
 * that playback posts.
 */
package com.lannoren.appmakerstorenative.gadgets.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private Application app;
    private ServiceController<MediaStreamingService> service;
    /**
     * The last start id given to the shared service; runStartedCommands pre-increments it, so
     * commands get ids 1, 2, 3 and so on.
     */
    private int startId;

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        // Test fixture: Robolectric's MediaPlayer plays what it is told about (a minute, prepared in 200 ms)
        for (String stream : new String[]{"/streams/jazz.ogg", "/streams/talk.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(source(stream), new ShadowMediaPlayer.MediaInfo(60000, 200));
        }
        // One created service serves the whole test, so commands from every opened screen reach
        // the same player.
        service = Robolectric.buildService(MediaStreamingService.class).create();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void playsAndPausesAStation() throws Exception {
        Activity radio = AppHost.openGadget(AppHost.launchToGadgetList(), "radio");
        ListView list = (ListView) radio.findViewById(android.R.id.list);
        // Runs whatever the screen queued when it opened, before the first tap.
        runStartedCommands();
        tap(list, "City Jazz");
        assertTrue(AppHost.runUntil(() -> player().isPlaying(), 5000));
        assertEquals(source("/streams/jazz.ogg"), shadowOf(player()).getDataSource());
        // While the station plays, row 0's icon is the pause drawable and the notification title
        // reads "playing".
        assertTrue(AppHost.runUntil(() -> statusIcon(list, 0) == R.drawable.ic_media_pause, 3000));
        assertEquals(app.getString(R.string.notification_playing), notificationTitle());

        tap(list, "City Jazz");
        // Checked right after the second tap with no polling, because tap has already run the
        // pause command through startCommand.
        assertFalse(player().isPlaying());
        assertEquals(app.getString(R.string.notification_paused), notificationTitle());
        assertTrue(AppHost.runUntil(() -> statusIcon(list, 0) == R.drawable.ic_media_play, 3000));
    }

    @Test
    public void reopenedScreenPausesTheStationItFallsBackToUrlAndSkipsLocalUrls() throws Exception {
        MainActivity main = AppHost.launchToGadgetList();
        ListView list = (ListView) AppHost.openGadget(main, "radio").findViewById(android.R.id.list);
        runStartedCommands();
        tap(list, "City Jazz");
        assertTrue(AppHost.runUntil(() -> player().isPlaying(), 5000));

        // the screen opened again learns from the service what plays, so a tap pauses it instead of restarting it
        ListView again = (ListView) AppHost.openGadget(main, "radio").findViewById(android.R.id.list);
        // Commands from the reopened screen go to the same service; the short settle lets the
        // screen pick up the current state before the tap.
        runStartedCommands();
        AppHost.settle(300);
        tap(again, "City Jazz");
        assertFalse(player().isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());

        // a station without an ogg stream plays its url
        tap(again, "Talk 24");
        assertTrue(AppHost.runUntil(() -> player().isPlaying(), 5000));
        assertEquals(source("/streams/talk.mp3"), shadowOf(player()).getDataSource());

        // a url that is not a network url is not played: stop is broadcast and the notification goes
        List<Integer> commands = new ArrayList<>();
        // Records the command extra of every streaming event broadcast locally, defaulting to 0
        // when it is absent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent.getIntExtra("command", 0));
            }
        }, new IntentFilter(MediaStreamingService.MediaStreamingReceiver.ACTION_MEDIA_STREAMING_EVENT));
        // A second service instance handles the file: URL, so its player is checked apart from the
        // shared one, which keeps its own state.
        ServiceController<MediaStreamingService> fresh = Robolectric.buildService(MediaStreamingService.class).create();
        // No flags and start id 1, the first command this new instance sees.
        fresh.withIntent(MediaStreamingService.getStartServiceAndPlayIntent(app, "file:///sdcard/jazz.ogg", 1191)).startCommand(0, 1);
        AppHost.settle(300);
        assertEquals(List.of(MediaStreamingService.COMMAND_STOP), commands);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player(fresh)).getState());
        // After the stop, no notification is left in the manager.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    private Uri uri(String path) {
        return Uri.parse(StandInServer.getHost() + path);
    }

    private DataSource source(String path) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri(path));
    }

    /** Taps the station's row, then hands the service what the screen started, as Android would. */
    private void tap(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the text1 label only among the ListView's currently created child views, so
            // a row that has not been laid out cannot be found.
            if (title.equals(((android.widget.TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                runStartedCommands();
                return;
            }
        }
        throw new AssertionError("no station " + title);
    }

    private void runStartedCommands() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only intents addressed to MediaStreamingService are forwarded; any other queued
            // service intent is taken off the queue and dropped.
            if (intent.getComponent() != null && MediaStreamingService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    private MediaPlayer player() {
        return player(service);
    }

    private static MediaPlayer player(ServiceController<MediaStreamingService> service) {
        try {
            // Read again on every call rather than cached, so each check sees the player the
            // service holds at that moment.
            Field f = MediaStreamingService.class.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(service.get());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int statusIcon(ListView list, int row) {
        ImageView status = (ImageView) list.getChildAt(row).findViewById(R.id.status);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable values.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private String notificationTitle() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}
