/*
 * Drives the password screens under Robolectric against StandInServer, which is started on its
 * default port before each test and stopped after it, so each test talks to a server started for
 * it alone. The tests reach the forms through LoginSteps and AppHost and find the open dialog with
 * the dialog helper. They check both what the user sees (snackbars, the alert, dialogs closing)
 * and what the server stored (the user's password, the passwordResets records). Two of them hold
 * the StandInServer class lock around the taps, so the cancel tap falls in the time while the
 * request is still outstanding.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ShowUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.StandInServer;

/** Forgot password and change password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Started before each test so that the test's login and profile requests have a server to
     * reach; tearDown stops it again.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Returns the root view of the dialog fragment tagged LoginFragment.LOGIN only while its
     * Dialog exists and is showing. It returns null when the fragment is absent, has no Dialog yet
     * or was dismissed, which lets the tests poll for the dialog closing.
     */
    private static View dialog(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.LOGIN);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog.getView() : null;
    }

    /**
     * Opens the form from the shown fragment's button_change only when no dialog is showing, so a
     * call made while a form is still open refills that form. The same new password goes into both
     * the new and the confirm field. The form view is returned so that callers can tap its cancel
     * button afterwards.
     */
    private static View changePassword(ShowUserActivity profile, String current, String next) {
        if (dialog(profile) == null) {
            LoginSteps.tap(LoginSteps.shown(profile).getView(), R.id.button_change);
            // Gives the dialog fragment time to be added and shown before dialog(profile) looks it
            // up again.
            AppHost.settle(200);
        }
        View form = dialog(profile);
        LoginSteps.type(form, R.id.edit_text_current_password, current);
        LoginSteps.type(form, R.id.edit_text_new_password, next);
        LoginSteps.type(form, R.id.edit_text_confirm_new_password, next);
        LoginSteps.tap(form, R.id.button_change);
        return form;
    }

    /**
     * Anna changes her password in the profile to one in Cyrillic; the stand-in then takes only the new one. A change
     * that she cancels while it is sent still reaches the server, and the closed dialog is left alone.
     */
    @Test
    public void changePassword() throws Exception {
        // The gadget list has to be loaded before the profile can be opened from the main
        // activity.
        MainActivity main = LoginSteps.launchToLogin().get();
        LoginSteps.logIn(main, "anna", "secret1", true);
        assertTrue(LoginSteps.waitForGadgetList(main));
        ShowUserActivity profile = LoginSteps.openProfile(main);
        changePassword(profile, "secret1", "пароль2024");
        LoginSteps.expectSnackbar(profile, LoginSteps.text(R.string.the_password_is_changed));
        // After a successful change the dialog must close, so the next changePassword call opens a
        // fresh form through button_change.
        assertTrue(AppHost.runUntil(() -> dialog(profile) == null, LoginSteps.WAIT));
        // Signing in straight at the server proves what it stored: the new Cyrillic password is
        // accepted with 200 and the old one refused with 400, which also shows that the non-ASCII
        // text came through the request intact.
        assertEquals(200, LoginSteps.signIn("anna", "пароль2024"));
        assertEquals(400, LoginSteps.signIn("anna", "secret1"));

        synchronized (StandInServer.class) { // the stand-in answers once the dialog is cancelled
            // The form is filled and sent while the lock is held.
            View form = changePassword(profile, "пароль2024", "newpass99");
            // Lets the change request go out before the cancel tap; the second settle handles the
            // cancel while the lock is still held.
            AppHost.settle(300);
            LoginSteps.tap(form, R.id.button_cancel);
            AppHost.settle(300);
        }
        // The lambda reads the same JsonObject on every poll, so it only passes once that record
        // shows the change sent before the cancel.
        JsonObject anna = LoginSteps.serverUser("anna@example.com");
        assertTrue(AppHost.runUntil(() -> "newpass99".equals(anna.get("password").getAsString()), LoginSteps.WAIT));
        // Gives the late answer time to be handled; the cancelled dialog must still be absent
        // after it.
        AppHost.settle(500);
        assertNull(dialog(profile));
    }

    /**
     * A login kept from ShowUserActivity.startWithLogin in an app without protection: after a restart the token is
     * restored, so the change is authorised; a wrong current password first gets 403 and changes nothing.
     */
    @Test
    public void changePasswordAfterRestartOfUnprotectedApp() throws Exception {
        // The controller returned here is passed to the second relaunch below, which restarts this
        // same app.
        ActivityController<MainActivity> app = LoginSteps.relaunch(null);
        assertTrue(LoginSteps.waitForGadgetList(app.get()));
        // Under Robolectric the started activity is only recorded, so the intent is taken from the
        // shadow and built into a ShowUserActivity by hand.
        ShowUserActivity.startWithLogin(app.get());
        Intent next = shadowOf(app.get()).getNextStartedActivity();
        // the screen is turned while the login shows
        ShowUserActivity login = Robolectric.buildActivity(ShowUserActivity.class, next).setup().recreate().get();
        View form = LoginSteps.shown(login).getView();
        LoginSteps.type(form, R.id.editTextLogin, "anna");
        LoginSteps.type(form, R.id.editTextPassword, "secret1");
        ((android.widget.CheckBox) form.findViewById(R.id.checkBox)).setChecked(true);
        LoginSteps.tap(form, R.id.buttonLogin);
        // A successful login finishes the login activity with RESULT_OK; the wait ends as soon as
        // it starts finishing.
        assertTrue(AppHost.runUntil(login::isFinishing, LoginSteps.WAIT));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // No login happens after this restart, so opening the profile and changing the password
        // depend on the login kept from before.
        ActivityController<MainActivity> again = LoginSteps.relaunch(app);
        assertTrue(LoginSteps.waitForGadgetList(again.get()));
        ShowUserActivity profile = LoginSteps.openProfile(again.get());
        // With a wrong current password the snackbar shows authentication_password_invalid, and
        // the server's stored password must be unchanged.
        changePassword(profile, "not-my-password", "newpass99");
        LoginSteps.expectSnackbar(profile, LoginSteps.text(R.string.authentication_password_invalid));
        assertEquals("secret1", LoginSteps.serverUser("anna@example.com").get("password").getAsString());

        // changePassword fills the form if it is still open and otherwise reopens it, so this
        // retry works either way.
        changePassword(profile, "secret1", "newpass99");
        LoginSteps.expectSnackbar(profile, LoginSteps.text(R.string.the_password_is_changed));
        assertEquals("newpass99", LoginSteps.serverUser("anna@example.com").get("password").getAsString());
    }

    /** Forgot password: an unknown address shows the server's 404 message; a known one the alert and a reset request. */
    @Test
    public void forgotPassword() throws Exception {
        MainActivity main = LoginSteps.launchToLogin().get();
        // buttonForgotPassword opens its dialog under the same LoginFragment.LOGIN tag that
        // dialog() looks up.
        LoginSteps.tap(LoginSteps.shown(main).getView(), R.id.buttonForgotPassword);
        AppHost.settle(200);
        View form = dialog(main);
        LoginSteps.type(form, R.id.edit_text_email, "nobody@example.com");
        LoginSteps.tap(form, R.id.button_continue);
        // The snackbar carries the server's own message for an unknown address, with the address
        // put into it.
        LoginSteps.expectSnackbar(main, "There is no user with the e-mail nobody@example.com");

        LoginSteps.type(form, R.id.edit_text_email, "anna@example.com");
        synchronized (StandInServer.class) { // the stand-in answers once the dialog is cancelled
            LoginSteps.tap(form, R.id.button_continue);
            AppHost.settle(300);
            LoginSteps.tap(form, R.id.button_cancel);
            AppHost.settle(300);
        }
        // The same list is read on every poll, so the count rises as the server stores the
        // cancelled request's record.
        List<JsonObject> resets = LoginSteps.records("passwordResets");
        assertTrue(AppHost.runUntil(() -> resets.size() == 1, LoginSteps.WAIT));
        AppHost.settle(500);
        assertNull(dialog(main));

        // The second request is not cancelled: on success the dialog closes and the alert with the
        // e-mail instructions appears.
        LoginSteps.tap(LoginSteps.shown(main).getView(), R.id.buttonForgotPassword);
        AppHost.settle(200);
        View again = dialog(main);
        LoginSteps.type(again, R.id.edit_text_email, "anna@example.com");
        LoginSteps.tap(again, R.id.button_continue);
        assertTrue(AppHost.runUntil(() -> dialog(main) == null, LoginSteps.WAIT));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(LoginSteps.text(R.string.instructions_to_reset_your_password_have_been_emailed_to_you_please_check_your_email),
                shadowOf(alert).getMessage().toString());
        // There are two records in total, the cancelled request's and this one's, and the later
        // one at index 1 holds the typed address.
        assertEquals(2, resets.size());
        assertEquals("anna@example.com", resets.get(1).get("email").getAsString());
    }
}
