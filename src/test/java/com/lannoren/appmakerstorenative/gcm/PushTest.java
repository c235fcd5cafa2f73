package com.lannoren.appmakerstorenative.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.fragments.GadgetListFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import server.StandInServer;

/** Push registration at each resume, the token sent with sign-in, and a pushed message shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Limit passed to every AppHost.runUntil wait in these tests.
     */
    private static final int WAIT = 20000;

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void resumeRegistersTheTokenAndSignInSendsIt() throws Exception {
        StandInServer.set("status.protection", "true");
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity main = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        runRegistration(app);
        // DeviceRegister reports an empty string while nothing is stored, so a non-empty id means
        // the registration service got through to storing a token.
        assertTrue(AppHost.runUntil(() -> !DeviceRegister.getRegistrationId(app).isEmpty(), WAIT));

        // The test expects a second getToken call with the same sender id and scope to return the
        // token the service already registered.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, DeviceRegister.getRegistrationId(app));
        // Exactly one device record must exist, carrying the token, the device's Android id as
        // udid and the app's api_key string as viewuid.
        List<JsonObject> devices = StandInServer.records("devices");
        assertEquals(1, devices.size());
        assertEquals(token, devices.get(0).get("registration_id").getAsString());
        assertEquals(AndroidIdDeviceParameter.generateAndroidId(app), devices.get(0).get("udid").getAsString());
        assertEquals(app.getString(R.string.api_key), devices.get(0).get("viewuid").getAsString());

        // Sign-in is reached through the LoginFragment in the container; success is judged by the
        // GadgetListFragment replacing it.
        assertTrue(AppHost.runUntil(() -> shown(main) instanceof LoginFragment, WAIT));
        ((TextView) main.findViewById(R.id.editTextLogin)).setText("anna");
        ((TextView) main.findViewById(R.id.editTextPassword)).setText("secret1");
        ((CheckBox) main.findViewById(R.id.checkBox)).setChecked(true);
        main.findViewById(R.id.buttonLogin).performClick();
        assertTrue(AppHost.runUntil(() -> shown(main) instanceof GadgetListFragment, WAIT));
        // The first user's first device must hold the same token as reg_identifier, which shows
        // the token travels with the sign-in request.
        JsonObject anna = StandInServer.records("users").get(0);
        JsonObject device = anna.getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals(token, device.get("reg_identifier").getAsString());
    }

    @Test
    public void refusedRegistrationStoresNothingAndTheNextResumeTriesAgain() throws Exception {
        StandInServer.set("uid", "another-app");
        ActivityController<MainActivity> controller = AppHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        runRegistration(app);
        // Only the request having reached the server is awaited, so the settle call that follows
        // leaves the app time to handle the refusal before the checks that nothing was stored.
        assertTrue(AppHost.runUntil(() -> StandInServer.requests().contains("POST /pm_api/gcm_registration"), WAIT));
        AppHost.settle(500);
        assertEquals("", DeviceRegister.getRegistrationId(app));
        assertEquals(0, StandInServer.records("devices").size());

        // Earlier calls have already taken the first registration request off Robolectric's queue,
        // so a non-null result here can only be a new request made by this resume.
        controller.pause().resume();
        assertNotNull(registrationIntent(app));
    }

    @Test
    public void pushedMessageShowsANotificationThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", app.getString(R.string.gcm_defaultSenderId)).putExtra("message", "Happy hour 5-7 pm today");
        // The service is built and started directly with flags 0 and start id 1, as though the
        // system had delivered the push.
        Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GcmIntentService.NOTIFICATION_ID);
        // The title is the app name, while both the short text and the expanded big text carry the
        // pushed message unchanged.
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Happy hour 5-7 pm today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Happy hour 5-7 pm today", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());

        // Sending the content intent makes Robolectric record an activity start, which must target
        // MainActivity.
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the RegistrationIntentService that MainActivity.onResume asked for, as Android would. */
    private static void runRegistration(Application app) {
        Intent intent = registrationIntent(app);
        assertNotNull(intent);
        Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
    }

    private static Intent registrationIntent(Application app) {
        // Each started-service intent is popped off the queue until it is empty; implicit intents
        // and other services are consumed and dropped, and null comes back when none matches.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null
                    && RegistrationIntentService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private static android.support.v4.app.Fragment shown(FragmentActivity activity) {
        // Gives null while no fragment sits in the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
