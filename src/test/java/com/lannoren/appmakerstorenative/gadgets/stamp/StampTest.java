/*
 * Robolectric tests that drive the stamp-card gadget end to end against the local server that
 * StandInServer starts before each test and stops after it. The code tests open the gadget through
 * AppHost, then use sendCode to type a code into the dialog behind a footer button. They wait with
 * AppHost.runUntil for the message and the footer's progress bar to change, then read the server's
 * own record through issued(). The geo test enables GPS on the shadow LocationManager, runs
 * StampGeoService from the intent that launching the app queued, and feeds it two fixes. It then
 * checks the notification, the server count, and the marker on the history map.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StampTest {

    @Before
    public void startServer() throws Exception {
        // The server has to be listening before the app makes its first request; stopServer in the
        // @After method pairs with this so the next test can bind the same port again.
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void addsAStampByCode() throws Exception {
        Activity card = AppHost.openGadget(AppHost.launchToGadgetList(), "stamp");
        // sendCode first waits for the footer's Add button (R.id.button) to be visible, then
        // clicks it and fills the dialog that opens.
        sendCode(card, R.id.button, "BEAN");
        assertTrue(AppHost.runUntil(() -> AppHost.screen(card).contains("The stamp was added successfully."), 10000));
        // The bar is polled with its own timeout instead of being read once right after the
        // message appears.
        assertTrue(AppHost.runUntil(() -> progress(card).getProgress() == 1, 5000));
        // A card holds 5 stamps, the number the loop in the next test fills before it redeems.
        assertEquals(5, progress(card).getMax());
        // issued() counts only the issuances that the server has not marked as cleared for gadget
        // 121.
        assertEquals(1, issued(121));
    }

    @Test
    public void refusesAWrongCodeAndRedeemsAFullCard() throws Exception {
        Activity card = AppHost.openGadget(AppHost.launchToGadgetList(), "stamp");
        sendCode(card, R.id.button, "WRONG");
        assertTrue(AppHost.runUntil(() -> AppHost.screen(card).contains("The code is not correct."), 10000));
        // A refused code must leave no issuance on the server.
        assertEquals(0, issued(121));

        // Five accepted codes fill the card. collected copies n because the lambda needs an
        // effectively final value.
        for (int n = 1; n <= 5; n++) {
            final int collected = n;
            sendCode(card, R.id.button, "BEAN");
            assertTrue(AppHost.runUntil(() -> progress(card).getProgress() == collected, 10000));
        }
        // On a full card the footer hides Add and shows the clear button, so sendCode must target
        // R.id.btnClearStamps from here on.
        assertEquals(View.VISIBLE, footer(card).findViewById(R.id.btnClearStamps).getVisibility());
        assertEquals(View.GONE, footer(card).findViewById(R.id.button).getVisibility());
        sendCode(card, R.id.btnClearStamps, "BEAN");
        assertTrue(AppHost.runUntil(() -> AppHost.screen(card).contains("The stamps were cleared."), 10000));
        assertTrue(AppHost.runUntil(() -> progress(card).getProgress() == 0, 5000));
        // The cleared issuances now carry is_cleared = true, so issued() drops back to 0.
        assertEquals(0, issued(121));
    }

    @Test
    public void geoServiceStampsInsideTheRadiusAndTheHistoryShowsWhere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS has to be enabled before launch, or the service would have no provider on which to
        // register its fix request.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = AppHost.launchToGadgetList();
        Intent start = null;
        // Drains every service that launching the app started and keeps the last StampGeoService
        // intent. Robolectric only records startService calls, so the service is built and run by
        // hand on the next lines.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && StampGeoService.class.getName().equals(i.getComponent().getClassName())) start = i;
        }
        // Baseline of fused-location listeners on GPS, so the later checks look only at requests
        // the service adds.
        int before = fusedRequests(locations);
        Robolectric.buildService(StampGeoService.class, start).create().startCommand(0, 1);
        assertTrue(AppHost.runUntil(() -> fusedRequests(locations) > before, 5000));
        // The first fix is one the service answers without a stamp, per the two assertions below:
        // its listener is removed again and gadget 130 stays at 0 issuances.
        shadowOf(locations).simulateLocation(fix(52.5300, 13.3501));
        AppHost.settle(1000);
        // Back to the baseline: the service drops its request after receiving one fix.
        assertEquals(before, fusedRequests(locations));
        assertEquals(0, issued(130));

        // the service asks for a new fix when its timer runs again (30 s)
        assertTrue(AppHost.runUntil(() -> fusedRequests(locations) > before, 40000));
        // The second fix produces a stamp, which shows up both as a notification and as one
        // issuance on the server.
        shadowOf(locations).simulateLocation(fix(52.5146, 13.3502));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 10000));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The extras text doubles as the failure message, so a mismatch shows what the
        // notification actually said.
        assertTrue(notification.extras.toString(), notification.extras.toString().contains("You have a new stamp: 1"));
        assertEquals(1, issued(130));

        // The location card is opened from the gadget list by its title instead of through
        // AppHost.openGadget.
        Activity card = openByTitle(main, "Park run");
        // a location card has no Add button
        assertTrue(AppHost.runUntil(() -> footer(card) != null, 5000));
        assertEquals(View.GONE, footer(card).findViewById(R.id.button).getVisibility());
        shadowOf(card).clickMenuItem(R.id.stamp_history);
        AppHost.settle(1000);
        // The history list lives in the StampHistoryFragment held in R.id.container of the support
        // fragment manager.
        ListView history = ((StampHistoryFragment) ((FragmentActivity) card).getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        // This wait is not asserted. If the list never reaches two rows, the getView call on the
        // next line is what fails.
        AppHost.runUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2, 5000);
        // Row 1 holds the geo stamp's rating layout, which has three child slots.
        ViewGroup slots = (ViewGroup) history.getAdapter().getView(1, null, history).findViewById(R.id.linear_layout_rating);
        assertEquals(3, slots.getChildCount());
        // Clicking the first slot opens the map dialog, found under tag "stamp" in the platform
        // fragment manager. The code dialog uses the same tag in the support manager.
        slots.getChildAt(0).performClick();
        AppHost.settle(500);
        StampHistoryMapDialogFragment map = (StampHistoryMapDialogFragment) card.getFragmentManager().findFragmentByTag("stamp");
        // The first marker must sit at the second fix, within 1e-6 degrees.
        LatLng marker = ((MapView) ((ViewGroup) map.getView()).getChildAt(0)).getMap().getMarkers().get(0).getPosition();
        assertEquals(52.5146, marker.latitude, 1e-6);
        assertEquals(13.3502, marker.longitude, 1e-6);
    }

    /** The fused-location requests (the Play services stand-in's forwarders) waiting for a GPS fix. */
    private static int fusedRequests(LocationManager locations) {
        // Counts only GPS listeners whose class name ends in FusedLocationProviderApi$Forwarder;
        // every other listener is ignored.
        int n = 0;
        for (Object l : shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER)) {
            if (l.getClass().getName().endsWith("FusedLocationProviderApi$Forwarder")) n++;
        }
        return n;
    }

    private static Location fix(double latitude, double longitude) {
        // Builds a GPS fix with 5 m accuracy, stamped with the current wall-clock time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void sendCode(Activity card, int button, String code) {
        // This wait is not asserted. If the button never becomes visible, footer() or findViewById
        // on the next line throws instead.
        AppHost.runUntil(() -> footer(card) != null && footer(card).findViewById(button).getVisibility() == View.VISIBLE, 10000);
        footer(card).findViewById(button).performClick();
        AppHost.settle(300);
        // The code dialog is a support DialogFragment tagged "stamp". The settle above gives it
        // time to be added before this lookup.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) card).getSupportFragmentManager().findFragmentByTag("stamp");
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText(code);
        dialog.getDialog().findViewById(R.id.button_send).performClick();
    }

    /** The card's footer (counter, progress, buttons), a fixed view at the end of the stamp grid. */
    private static View footer(Activity card) {
        GridView grid = (GridView) card.findViewById(R.id.gridView);
        // Walks the grid's adapter from the last position down and returns the first view that
        // contains a progress bar. The loop starts at -1 when there is no adapter, so it returns
        // null. Each call asks the adapter to bind a position with no view to reuse.
        for (int i = grid.getAdapter() == null ? -1 : grid.getAdapter().getCount() - 1; i >= 0; i--) {
            View view = grid.getAdapter().getView(i, null, grid);
            if (view.findViewById(R.id.progressBar) != null) return view;
        }
        return null;
    }

    private static NumberProgressBar progress(Activity card) {
        return (NumberProgressBar) footer(card).findViewById(R.id.progressBar);
    }

    /** The stamps of this device's current card as the stand-in server holds them. */
    private static int issued(long gadgetId) throws Exception {
        // The server keys a device's card by its Android id, sent as session_id.
        String session = AndroidIdDeviceParameter.generateAndroidId(RuntimeEnvironment.getApplication());
        URL url = new URL(StandInServer.getHost() + "/native/api/v2/apps/demo-app/gadgets/" + gadgetId + "/stamp/items.json?session_id=" + session);
        JsonObject items = new JsonParser().parse(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        int n = 0;
        // Only the first item's issuances are counted; an issuance counts when its is_cleared flag
        // is false.
        for (com.google.gson.JsonElement i : items.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("issuances")) {
            if (!i.getAsJsonObject().get("is_cleared").getAsBoolean()) n++;
        }
        return n;
    }

    private static Activity openByTitle(MainActivity main, String title) throws Exception {
        AdapterView<?> gadgets = AppHost.findList(main.getWindow().getDecorView());
        int at = 0;
        while (!title.equals(((Cursor) gadgets.getAdapter().getItem(at)).getString(((Cursor) gadgets.getAdapter().getItem(at)).getColumnIndex("title")))) at++;
        gadgets.performItemClick(null, at, gadgets.getAdapter().getItemId(at));
        Intent next = shadowOf(main).getNextStartedActivity();
        // setup() creates, starts and resumes the activity from the intent the list click started,
        // since Robolectric does not launch it by itself.
        Activity gadget = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppHost.settle(3000);
        return gadget;
    }
}
