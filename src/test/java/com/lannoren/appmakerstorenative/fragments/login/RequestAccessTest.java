package com.lannoren.appmakerstorenative.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.Captcha;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/** Request access to a protected app that does not allow registration. */
@RunWith(RobolectricTestRunner.class)
public class RequestAccessTest {

    private MainActivity main;
    /**
     * The access-request dialog opened in setUp.
     */
    private LoginRequestRegistrationFragment dialog;

    @Before
    public void setUp() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        // Set before the start, so the login screen comes up without sign-up and offers a request
        // instead.
        StandInServer.set("status.can_register", "false");
        main = LoginSteps.launchToLogin().get();
        View login = LoginSteps.shown(main).getView();
        assertEquals(View.GONE, login.findViewById(R.id.llSignUpContainer).getVisibility());
        LoginSteps.tap(login, R.id.btnRequestRegistration);
        AppHost.settle(200);
        // Found by its simple class name as tag; another tag would give null and fail in the first
        // step that uses it.
        dialog = (LoginRequestRegistrationFragment) main.getSupportFragmentManager()
                .findFragmentByTag(LoginRequestRegistrationFragment.class.getSimpleName());
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Waits for a captcha other than the one before and returns its key, as the picture shows it. */
    private String captchaKey(String before) throws Exception {
        // The captcha held by the dialog is private, so it is read by reflection.
        Field field = LoginRequestRegistrationFragment.class.getDeclaredField("mCurrentCaptcha");
        field.setAccessible(true);
        assertTrue(AppHost.runUntil(() -> {
            try {
                Captcha c = (Captcha) field.get(dialog);
                // With "" as before, any captcha counts; after a reload only a new key does.
                return c != null && !c.captchaKey.equals(before);
            } catch (IllegalAccessException e) {
                // BooleanSupplier cannot throw checked exceptions, so the access error is wrapped.
                throw new IllegalStateException(e);
            }
        }, LoginSteps.WAIT));
        return ((Captcha) field.get(dialog)).captchaKey;
    }

    /** The answer to a captcha, read from the stand-in's captcha store as a user reads the picture. */
    private static String answer(String key) throws Exception {
        // A key the server does not know gives a NullPointerException here.
        return LoginSteps.<Map<String, JsonObject>>records("captchas").get(key).get("answer").getAsString();
    }

    private void send(String email, String captcha) {
        LoginSteps.type(dialog.getView(), R.id.edit_text_email, email);
        LoginSteps.type(dialog.getView(), R.id.edit_text_captcha, captcha);
        LoginSteps.tap(dialog.getView(), R.id.button_continue);
    }

    /** Dora types the captcha's text: the dialog closes, the Snackbar says so, the stand-in holds her request. */
    @Test
    public void requestAccess() throws Exception {
        send("dora@example.com", answer(captchaKey("")));
        LoginSteps.expectSnackbar(main, LoginSteps.text(R.string.permissions_request_success));
        // The dialog has closed.
        assertTrue(!dialog.isAdded());
        List<JsonObject> requests = LoginSteps.records("accessRequests");
        assertEquals(1, requests.size());
        assertEquals("dora@example.com", requests.get(0).get("email").getAsString());
    }

    /** A wrong answer shows the server's message and lets the user retry; after a reload the new captcha's text passes. */
    @Test
    public void wrongCaptchaThenReload() throws Exception {
        String first = captchaKey("");
        // Appending "9" always makes the answer wrong.
        send("dora@example.com", answer(first) + "9");
        LoginSteps.expectSnackbar(main, "The text from the image is not correct");
        assertTrue(dialog.isAdded());
        // The button is enabled again, so the user can retry.
        assertTrue(dialog.getView().findViewById(R.id.button_continue).isEnabled());
        // A wrong captcha records no request.
        assertTrue(LoginSteps.<List<?>>records("accessRequests").isEmpty());

        LoginSteps.tap(dialog.getView(), R.id.btnUpdateCaptcha);
        // Waits until the reload has replaced the captcha, so the answer belongs to the new key.
        String second = captchaKey(first);
        assertNotEquals(first, second);
        send("dora@example.com", answer(second));
        assertTrue(AppHost.runUntil(() -> !dialog.isAdded(), LoginSteps.WAIT));
        assertEquals(1, LoginSteps.<List<?>>records("accessRequests").size());
    }
}
