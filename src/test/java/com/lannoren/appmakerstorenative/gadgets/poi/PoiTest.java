/*
 * Checks the poi gadget under Robolectric against a StandInServer. openDetail opens a POI's detail
 * screen from the gadget list, and the first two tests check its call button, its QR code dialog
 * and the map reached from its menu. The third test moves the simulated GPS position into a POI's
 * area. enter collects the intent sent to PoiGeofenceTransitionsIntentService, and handle runs
 * that service directly. The third test uses setProtection and a cleared login token to check when
 * a notification is posted and what its content intent opens. start builds each
 * GadgetActivityNoActionBar that a started intent asks for, since Robolectric only records started
 * activities.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Window;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PoiTest {

    /**
     * The application from RuntimeEnvironment, kept for system services, started services and the
     * content resolver.
     */
    private Application app;

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void listsPoisOpensOneCallsItAndShowsItsQrCode() throws Exception {
        Activity detail = openDetail("Old Town Hall");
        // The detail shows the POI name as the collapsing toolbar's title.
        assertEquals("Old Town Hall", ((CollapsingToolbarLayout) detail.findViewById(R.id.collapsing_toolbar)).getTitle().toString());

        detail.findViewById(R.id.call).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        // The call button starts ACTION_VIEW with a tel: URI, not ACTION_CALL.
        assertEquals("tel:+4930902600", call.getDataString());

        detail.findViewById(R.id.qrcode).performClick();
        AppHost.settle(500);
        // The QR dialog is found by its "QrcodeDialog" fragment tag once the 500 ms settle has let
        // it be shown.
        QrcodeDialogFragment qr = (QrcodeDialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("QrcodeDialog");
        assertTrue(qr.getDialog().isShowing());
        // The dialog gets the image URL through its arguments under "image_url".
        assertEquals(StandInServer.getHost() + "/images/townhall-qr.png", qr.getArguments().getString("image_url"));
    }

    @Test
    public void mapFromTheDetailShowsEveryPoiWithTheCameraOnTheChosenOne() throws Exception {
        Activity detail = openDetail("Old Town Hall");
        MenuBuilder menu = new MenuBuilder(detail);
        // Fills a MenuBuilder through the activity's own menu creation, then selects open_on_map
        // as a user tap would.
        detail.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        detail.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.open_on_map));
        // The map opens in a new GadgetActivityNoActionBar that hosts PoiMapFragment.
        Activity map = start(shadowOf(detail).getNextStartedActivity());
        assertEquals(PoiMapFragment.class.getName(), map.getIntent().getStringExtra(GadgetActivity.ARG_FRAGMENT_NAME));

        GoogleMap googleMap = AppHost.find(map.getWindow().getDecorView(), MapView.class).getMap();
        List<String> titles = new ArrayList<>();
        googleMap.getMarkers().forEach(m -> titles.add(m.getTitle()));
        // Every POI gets a marker. The titles are sorted because marker order is not checked.
        assertEquals(List.of("Fish market", "Old Town Hall", "River Café"), titles.stream().sorted().toList());
        // The camera may move after the screen is built, so it is polled for 3 s until it targets
        // the chosen POI's position.
        assertTrue(AppHost.runUntil(() -> googleMap.getCameraPosition().target.equals(new LatLng(52.52, 13.405)), 3000));
    }

    @Test
    public void enteringAPoiPostsANoticeThatOpensItsPageOnlyWhenTheAppAllowsIt() throws Exception {
        AppHost.launchToGadgetList();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Geofence entry is driven by GPS fixes here, so the GPS provider must be on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // enter needs the geofences registered by the app launch in the first line of this test.
        Intent nearRiverCafe = enter(locations, 52.5163, 13.3777);
        // a protected app without a signed-in user, in a process the geofence woke: no notice
        DataStore.LoginUser.setToken(null);
        setProtection(true);
        handle(nearRiverCafe);
        AppHost.settle(1000);
        // The service ran but posted no notification while the app is protected and no user is
        // signed in.
        assertEquals(0, shadowOf(notifications).size());

        setProtection(false);
        handle(nearRiverCafe);
        // With protection off, the same intent posts one notification.
        assertTrue(AppHost.runUntil(() -> shadowOf(notifications).size() == 1, 5000));
        // Notifications are posted under the POI's item id. 1162 below appears both as the
        // notification id and as the detail's current item id.
        Notification notice = shadowOf(notifications).getNotification(1163);
        assertEquals("River Café", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Fancy a coffee by the river?", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the notification's PendingIntent is the one it would start.
        Intent page = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // For this POI, the notification opens an sms: URI rather than an app page.
        assertEquals("sms:+493055501234", page.getDataString());

        // push page qr_image: the gadget's list, then the POI's detail with its QR code shown
        handle(enter(locations, 52.52, 13.405));
        assertTrue(AppHost.runUntil(() -> shadowOf(notifications).size() == 2, 5000));
        // This PendingIntent holds a stack of intents, whose last entry is the screen shown on
        // top.
        Intent[] stack = shadowOf(shadowOf(notifications).getNotification(1162).contentIntent).getSavedIntents();
        Intent detail = stack[stack.length - 1];
        assertEquals(PoiDetailFragment.class.getName(), detail.getStringExtra(GadgetActivity.ARG_FRAGMENT_NAME));
        android.os.Bundle args = detail.getBundleExtra(GadgetActivity.ARG_FRAGMENT_ARGS);
        assertEquals(116, GadgetParamBundle.getGadgetId(args));
        assertEquals(1162, GadgetParamBundle.getCurrentItemId(args));
        // The detail is asked to show the QR code as soon as it opens.
        assertTrue(args.getBoolean(PoiDetailFragment.ARG_SHOW_QR_CODE));
        // Under the detail sits the gadget's POI list, so back leads there.
        assertEquals(PoiMainFragment.class.getName(), stack[stack.length - 2].getStringExtra(GadgetActivity.ARG_FRAGMENT_NAME));
    }

    private Activity openDetail(String name) throws Exception {
        Activity poi = AppHost.openGadget(AppHost.launchToGadgetList(), "poi");
        ListView list = (ListView) poi.findViewById(android.R.id.list);
        List<String> rows = AppHost.rows(poi, android.R.id.list);
        int i = 0;
        // Finds the first row whose text starts with the name followed by " |", so a name that is
        // only a prefix of another does not match.
        while (i < rows.size() && !rows.get(i).startsWith(name + " |")) {
            i++;
        }
        // On failure, the message lists the rows that were seen.
        assertTrue(name + " in " + rows, i < rows.size());
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        // Robolectric only records the started intent, so start builds the detail activity from
        // it.
        Activity detail = start(shadowOf(poi).getNextStartedActivity());
        assertEquals(PoiDetailFragment.class.getName(), detail.getIntent().getStringExtra(GadgetActivity.ARG_FRAGMENT_NAME));
        return detail;
    }

    private static Activity start(Intent intent) {
        assertNotNull(intent);
        assertEquals(GadgetActivityNoActionBar.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. The 1.5 s settle lets its
        // fragment load data.
        Activity activity = Robolectric.buildActivity(GadgetActivityNoActionBar.class, intent).setup().get();
        AppHost.settle(1500);
        return activity;
    }

    /** Puts the device at that place and returns the intent the geofencing sent to the POI service. */
    private Intent enter(LocationManager locations, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A 5 m accuracy and the current time make the fix look precise and fresh.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // A one-element array lets the lambda below hand the found intent back.
        Intent[] sent = new Intent[1];
        // Each poll repeats the fix and drains every started service, keeping the last one sent to
        // PoiGeofenceTransitionsIntentService, for up to 10 s.
        assertTrue(AppHost.runUntil(() -> {
            shadowOf(locations).simulateLocation(fix);
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent() != null
                        && PoiGeofenceTransitionsIntentService.class.getName().equals(started.getComponent().getClassName())) {
                    sent[0] = started;
                }
            }
            return sent[0] != null;
        }, 10000));
        return sent[0];
    }

    /** Runs the started service with its intent, as Android would. */
    private static void handle(Intent intent) {
        // onHandleIntent is called on the test thread after create(), so the work finishes before
        // the next line.
        Robolectric.buildService(PoiGeofenceTransitionsIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private void setProtection(boolean on) {
        ContentValues values = new ContentValues();
        values.put("protection", on);
        // Exactly one app_status row must change, or the protection flag was not stored.
        assertEquals(1, app.getContentResolver().update(AppProvider.contentUri("app_status"), values, null, null));
    }
}
