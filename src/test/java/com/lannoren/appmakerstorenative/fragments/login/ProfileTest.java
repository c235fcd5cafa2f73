/*
 * Checks that the logged-in profile shows the server's values and that edits reach the server,
 * under Robolectric with a StandInServer. setUp logs in with remember me and opens the profile
 * into the shared profile field. shown reads a label only while it is visible, and edit switches
 * to the editing form and waits until all of its data has loaded. offlineAndTakenEmail also
 * switches the shadow ConnectivityManager's active network off and back on.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ShowUserActivity;
import com.lannoren.appmakerstorenative.data.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Show and edit the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * setUp assigns a fresh value for each test: the ShowUserActivity opened from the gadget
     * list's menu.
     */
    private ShowUserActivity profile;

    @Before
    public void setUp() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        MainActivity main = LoginSteps.launchToLogin().get();
        LoginSteps.logIn(main, "anna", "secret1", true);
        assertTrue(LoginSteps.waitForGadgetList(main));
        profile = LoginSteps.openProfile(main);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private String shown(int id) {
        View view = profile.findViewById(id);
        // Returns null instead of the text when the view is hidden, so an assertEquals on a hidden
        // field fails rather than passing on text that is not displayed.
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    /** Taps Edit and waits until the form holds Anna's stored profile and custom fields. */
    private View edit() {
        LoginSteps.tap(LoginSteps.shown(profile).getView(), R.id.button_edit);
        // The editor is ready only when all five conditions hold: LoginEditProfile is shown, the
        // custom-fields layout has two children, the country list is loaded, the e-mail is filled
        // and the Facebook button is visible.
        assertTrue(AppHost.runUntil(() -> LoginSteps.shown(profile) instanceof LoginEditProfile
                && ((ViewGroup) profile.findViewById(R.id.linear_layout_custom_fields)).getChildCount() == 2
                && ((Spinner) profile.findViewById(R.id.spinner_country)).getCount() > 0
                && ((TextView) profile.findViewById(R.id.edit_text_email)).length() > 0
                && profile.findViewById(R.id.btnFacebook).isShown(), LoginSteps.WAIT));
        AppHost.settle(500); // me.json has answered (the Facebook button shows): its rewrite of login_user refills the form
        return LoginSteps.shown(profile).getView();
    }

    /** The profile shows the status's fields and the custom value; an edited city is sent, stored and shown. */
    @Test
    public void showAndEditProfile() throws Exception {
        assertEquals("Anna", shown(R.id.text_view_first_name));
        assertEquals("Berg", shown(R.id.text_view_last_name));
        assertEquals("Norway", shown(R.id.text_view_country));
        assertEquals("Bergen", shown(R.id.text_view_city));
        // Gender is compared with the resource string for female, not with a literal.
        assertEquals(LoginSteps.text(R.string.female), shown(R.id.text_view_gender));
        assertEquals("1990-04-12", shown(R.id.text_view_birthdate));
        // The custom field's label and value are waited for in the screen dump, where they appear
        // as quoted strings.
        assertTrue(AppHost.runUntil(() -> AppHost.screen(profile).contains("\"Membership no.:\"")
                && AppHost.screen(profile).contains("\"A-1001\""), LoginSteps.WAIT));

        View form = edit();
        Spinner countries = (Spinner) form.findViewById(R.id.spinner_country);
        // The spinner holds DataStore.CountryResponse items, and child 1 of the custom-fields
        // layout holds the prefilled value.
        assertEquals("Norway", ((DataStore.CountryResponse) countries.getSelectedItem()).getName());
        assertEquals("A-1001", ((TextView) ((ViewGroup) form.findViewById(R.id.linear_layout_custom_fields)).getChildAt(1)).getText().toString());
        LoginSteps.type(form, R.id.edit_text_city, "Linz");
        LoginSteps.type(form, R.id.edit_text_phone, "+43 660 7654321");
        // After submitting, the Snackbar confirms the update and the view returns to
        // LoginShowProfile with the new city.
        LoginSteps.tap(form, R.id.button_submit);
        LoginSteps.expectSnackbar(profile, LoginSteps.text(R.string.profile_updated));
        assertTrue(AppHost.runUntil(() -> LoginSteps.shown(profile) instanceof LoginShowProfile
                && "Linz".equals(shown(R.id.text_view_city)), LoginSteps.WAIT));
        assertEquals("Linz", LoginSteps.serverUser("anna@example.com").get("city").getAsString());
        assertEquals("+43 660 7654321", LoginSteps.serverUser("anna@example.com").get("phone").getAsString());
        // The unchanged custom value is still stored on the server under key "2" of custom_fields.
        assertEquals("A-1001", LoginSteps.serverUser("anna@example.com").getAsJsonObject("custom_fields").get("2").getAsString());
    }

    /** Offline nothing is sent and no dialog is left; online, Ben's e-mail is refused with 422 and nothing changes. */
    @Test
    public void offlineAndTakenEmail() throws Exception {
        View form = edit();
        LoginSteps.type(form, R.id.edit_text_email, "ben@example.com");
        ConnectivityManager cm = (ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored later; setting it to null makes the
        // app see no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginSteps.tap(form, R.id.button_submit);
        AppHost.settle(1000);
        // After settling, no ProgressDialog may still be showing, and the server e-mail is
        // unchanged, which shows nothing was sent.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertEquals("anna@example.com", LoginSteps.serverUser("anna@example.com").get("email").getAsString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the same form is submitted again.
        LoginSteps.tap(form, R.id.button_submit);
        // The Snackbar text is the e-mail label joined to the server's message.
        LoginSteps.expectSnackbar(profile, LoginSteps.text(R.string.error_email_type) + " has already been taken");
        assertTrue(LoginSteps.shown(profile) instanceof LoginEditProfile);
        // The editor stays open, and neither the stored login_user e-mail nor the server's city
        // has changed.
        assertEquals("anna@example.com", LoginSteps.loginUser("email"));
        assertEquals("Bergen", LoginSteps.serverUser("anna@example.com").get("city").getAsString());
    }
}
