package com.lannoren.appmakerstorenative.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** Log in to a protected app. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Each test gets its own server, started here and stopped after it.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Remember me: the gadget list replaces the login, the profile and token are stored, the next start skips the login. */
    @Test
    public void logInRememberedAndRestart() throws Exception {
        ActivityController<MainActivity> app = LoginSteps.launchToLogin();
        LoginSteps.logIn(app.get(), "anna", "secret1", true);
        assertTrue(LoginSteps.waitForGadgetList(app.get()));
        // me.json answers only with Anna's token, so her e-mail in login_user shows it was sent with the token
        assertTrue(AppHost.runUntil(() -> "anna@example.com".equals(LoginSteps.loginUser("email")), LoginSteps.WAIT));
        // The token is read from login_user, so the next assertion ties storage and memory
        // together.
        String token = LoginSteps.loginUser("token");
        assertEquals(token, DataStore.LoginUser.getToken());
        // A direct request proves the server accepts the stored token.
        assertEquals("200", LoginSteps.call("GET", "/end_users/me.json", null, token)[0]);

        ActivityController<MainActivity> again = LoginSteps.relaunch(app);
        // A fixed pause and then a single check, not a wait: a brief login screen would still pass
        // runUntil, while this checks the screen that stays.
        AppHost.settle(3000);
        assertTrue(LoginSteps.shown(again.get()) instanceof com.lannoren.appmakerstorenative.fragments.GadgetListFragment);
        // relaunch cleared the token in memory, so an equal token here was restored from storage.
        assertEquals(token, DataStore.LoginUser.getToken());
    }

    /** Without remember me the token stays in memory only: me.json still goes out with it; a restart asks again. */
    @Test
    public void logInNotRememberedAsksAgainAfterRestart() throws Exception {
        ActivityController<MainActivity> app = LoginSteps.launchToLogin();
        LoginSteps.logIn(app.get(), "anna@example.com", "secret1", false);
        assertTrue(LoginSteps.waitForGadgetList(app.get()));
        assertTrue(AppHost.runUntil(() -> "anna@example.com".equals(LoginSteps.loginUser("email")), LoginSteps.WAIT));
        // The profile row is kept, but without a token.
        assertNull(LoginSteps.loginUser("token"));

        ActivityController<MainActivity> again = LoginSteps.relaunch(app);
        assertTrue(AppHost.runUntil(() -> LoginSteps.shown(again.get()) instanceof LoginFragment, LoginSteps.WAIT));
    }

    /** An empty field is caught before any request; a wrong password gets 400 and the Snackbar, the login stays. */
    @Test
    public void emptyFieldAndWrongPassword() throws Exception {
        ActivityController<MainActivity> app = LoginSteps.launchToLogin();
        // An empty password has to be refused on the form itself, before anything is sent.
        LoginSteps.logIn(app.get(), "anna", "", false);
        MaterialEditText password = (MaterialEditText) app.get().findViewById(R.id.editTextPassword);
        // getError may be null; String.valueOf turns that into "null", so a missing error fails as
        // a mismatch, not as an exception.
        assertEquals(LoginSteps.text(R.string.formvalidations_empty), String.valueOf(password.getError()));

        // Remember me is on here, yet a refused login must leave no token.
        LoginSteps.logIn(app.get(), "anna", "wrong-password", true);
        LoginSteps.expectSnackbar(app.get(), LoginSteps.text(R.string.login_password_is_incorrect));
        assertTrue(LoginSteps.shown(app.get()) instanceof LoginFragment);
        assertNull(DataStore.LoginUser.getToken());
    }
}
