/*
 * Tests the forecast gadget under Robolectric against StandInServer. Before each test a "Local
 * weather" forecast gadget with only a celsius scale setting is added to the server's gadget list.
 * The static ForecastMainFragment.forecastItem is cleared before and after each test, so no cached
 * forecast carries over between tests. The tests compare the shown temperature with the server's
 * reading, switch the scale and the tabs, and feed locations through the shadow LocationManager.
 * They also send a refresh across a tab change. The helpers open a gadget by title, read TextViews
 * and check for a showing ProgressDialog.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.InputStreamReader;
import java.net.URL;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // The added gadget has no items, so its forecast has to come from the device location, as
        // the GPS tests use it.
        StandInServer.data().getAsJsonObject("content").getAsJsonArray("gadgets").add(new JsonParser().parse(
                "{\"id\": 190, \"key\": \"forecast\", \"position\": 90, \"title\": \"Local weather\", \"settings\": {\"scale\": \"celsius\"}}"));
        // The static field outlives each activity, so it is reset here as well as in stopServer.
        ForecastMainFragment.forecastItem = null;
    }

    @After
    public void stopServer() {
        StandInServer.stop();
        ForecastMainFragment.forecastItem = null;
    }

    @Test
    public void showsTodayInCelsiusOrFahrenheitAndTheWeek() throws Exception {
        AppCompatActivity weather = (AppCompatActivity) AppHost.openGadget(AppHost.launchToGadgetList(), "forecast");
        // Opening by the forecast key shows the configured gadget's first city.
        assertEquals("Bergen", text(weather, R.id.text_view_title));
        assertEquals("Hordaland, Norway", text(weather, R.id.text_view_city));
        // The expected reading is fetched straight from the server with the same coordinates,
        // taking today's first detail as now.
        JsonObject now = new JsonParser().parse(new InputStreamReader(new URL(StandInServer.getHost()
                + "/native/api/v2/forecast/ten_days.json?latitude=60.3913&longitude=5.3221&locale=en").openStream(), "UTF-8"))
                .getAsJsonObject().getAsJsonArray("today").get(0).getAsJsonObject().getAsJsonArray("details").get(0).getAsJsonObject();
        double celsius = Double.parseDouble(now.get("temperature").getAsString());
        // The shown value is Math.round of the reading, so 12.5 would show 13°.
        assertEquals(Math.round(celsius) + "°", text(weather, R.id.text_view_temperature));

        ((Toolbar) weather.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.forecast_settings, 0);
        AppHost.settle(500);
        weather.findViewById(R.id.radio_button_fahrenheit).performClick();
        weather.findViewById(R.id.button_apply).performClick();
        AppHost.settle(500);
        // After switching to Fahrenheit the same reading is converted as C*9/5+32 and then
        // rounded, so 12.5°C gives 54.5 and shows 55°.
        assertEquals(Math.round(celsius * 9 / 5 + 32) + "°", text(weather, R.id.text_view_temperature));

        // The second tab shows the week; its list has one header view, so the count minus one
        // gives the ten days.
        weather.getSupportActionBar().getTabAt(1).select();
        AppHost.settle(1000);
        ListView week = (ListView) weather.findViewById(android.R.id.list);
        assertEquals(1, week.getHeaderViewsCount());
        assertEquals(10, week.getAdapter().getCount() - 1);
    }

    @Test
    public void withoutACityShowsTheForecastOfTheDevicePlace() throws Exception {
        Activity main = AppHost.launchToGadgetList();
        // GPS is on and the network provider off, so GPS is the only location source.
        ShadowLocationManager gps = gps(true);
        Activity local = open(main, "Local weather");
        // A simulated fix near the city; the gadget must resolve the place and fill in both the
        // city and the title.
        gps.simulateLocation(near(60.40, 5.33));
        assertTrue(AppHost.runUntil(() -> "Bergen".equals(text(local, R.id.text_view_city)), 5000));
        assertEquals("Hordaland, Norway", text(local, R.id.text_view_title));
    }

    @Test
    public void loadsOnceGpsIsTurnedOnInTheSettings() throws Exception {
        Activity main = AppHost.launchToGadgetList();
        ShadowLocationManager gps = gps(false);
        Activity local = open(main, "Local weather");
        // Empties the shadow's queue of intents started for a result, so the next one read is the
        // one caused by the alert.
        while (shadowOf(local).getNextStartedActivityForResult() != null) {
            // the starts so far (the gadget's own) are not the settings screen
        }
        // With GPS off the gadget shows an alert, and its positive button starts the location
        // settings screen for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(200);
        ShadowActivity.IntentForResult settings = shadowOf(local).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // GPS is turned on before the result is delivered; the gadget must load even though the
        // result code is RESULT_CANCELED.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(local).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        gps.simulateLocation(near(59.92, 10.75));
        assertTrue(AppHost.runUntil(() -> "Oslo".equals(text(local, R.id.text_view_city)), 5000));
    }

    @Test
    public void aPlaceWithoutForecastGivesTheServersMessage() throws Exception {
        // Gadget 109's first item is moved to coordinates the server has no forecast for; this
        // happens before the app is launched.
        for (JsonElement g : StandInServer.data().getAsJsonObject("content").getAsJsonArray("gadgets")) {
            if (((JsonObject) g).get("id").getAsLong() == 109) {
                // the first city of "Weather" moved out to sea
                JsonObject city = ((JsonObject) g).getAsJsonArray("items").get(0).getAsJsonObject();
                city.addProperty("latitude", "0.0");
                city.addProperty("longitude", "-30.0");
            }
        }
        AppCompatActivity weather = (AppCompatActivity) AppHost.openGadget(AppHost.launchToGadgetList(), "forecast");
        assertTrue(AppHost.runUntil(() -> AppHost.screen(weather).contains("There is no forecast for this place"), 5000));
        // The failure leaves the temperature empty and must not leave the progress dialog showing.
        assertEquals("", text(weather, R.id.text_view_temperature));
        assertTrue(AppHost.runUntil(() -> !progressShown(), 5000));

        // the week asks again and fails the same way
        weather.getSupportActionBar().getTabAt(1).select();
        // The week's failing request must likewise end with no ProgressDialog showing; the longer
        // wait allows time for it.
        AppHost.settle(1000);
        assertTrue(AppHost.runUntil(() -> !progressShown(), 15000));
    }

    /** The week keeps its days over a pause; a refresh still running when its tab is left reaches only the data. */
    @Test
    public void theWeekOutlastsAPauseAndARefreshOutlastsItsTab() throws Exception {
        AppCompatActivity weather = (AppCompatActivity) AppHost.openGadget(AppHost.launchToGadgetList(), "forecast");
        weather.getSupportActionBar().getTabAt(1).select();
        AppHost.settle(1000);
        // Pausing and resuming through the instrumentation must keep the week list filled.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(weather);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(weather);
        AppHost.settle(200);
        ListView week = (ListView) weather.findViewById(android.R.id.list);
        assertEquals(10, week.getAdapter().getCount() - 1);

        // The number of bound service connections is noted so that the refresh can be checked to
        // leave it unchanged.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        // The refresh is detected by the static field changing to a different object from this
        // one.
        ForecastItem before = ForecastMainFragment.forecastItem;
        ((Toolbar) weather.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.forecast_refresh, 0);
        // Switching to the first tab right after the refresh leaves the refresh running for a tab
        // that is no longer shown.
        weather.getSupportActionBar().getTabAt(0).select();
        assertTrue(AppHost.runUntil(() -> ForecastMainFragment.forecastItem != before, 5000));
        AppHost.settle(500);
        assertEquals("Bergen", text(weather, R.id.text_view_title));
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    /**
     * True if any dialog Robolectric has recorded as shown is a ProgressDialog that is still
     * showing.
     */
    private static boolean progressShown() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the shadow of the app's LocationManager, with GPS set as given and the network
     * provider always off.
     */
    private static ShadowLocationManager gps(boolean on) {
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return gps;
    }

    private static Location near(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Returns null when no view has the id, so polling a screen that is not yet built does not
        // throw.
        return view == null ? null : view.getText().toString();
    }

    /** Taps the gadget with this title in the gadget list, as AppHost.openGadget does by key. */
    private static Activity open(Activity main, String title) {
        // Gadget list rows are Cursors. The row whose title column matches is clicked, and the
        // started intent is built into a GadgetActivity that is set up and given two seconds to
        // load. Throws IllegalArgumentException when no title matches.
        AdapterView<?> list = AppHost.findList(main.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            if (title.equals(row.getString(row.getColumnIndex("title")))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                Intent next = shadowOf(main).getNextStartedActivity();
                Activity gadget = Robolectric.buildActivity(GadgetActivity.class, next).setup().get();
                AppHost.settle(2000);
                return gadget;
            }
        }
        throw new IllegalArgumentException("no gadget " + title);
    }
}
