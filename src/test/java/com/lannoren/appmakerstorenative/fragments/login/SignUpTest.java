/*
 * Drives the sign-up form end to end under Robolectric against a local StandInServer, which each
 * test starts on the default port before it runs and stops after it. openSignUp taps the login
 * screen's sign-up button and waits until the form shows the expected number of custom-field
 * inputs and the privacy-policy row. fill then types the fixed fields and sets the custom inputs
 * by position. Each test submits the form and checks both the app's feedback (Snackbar, gadget
 * list, stored login token) and the users the server recorded. One test edits the server's seed
 * data, which must happen before launchToLogin so the first status request already sees it.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import server.StandInServer;

/** Sign up as a new end user. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Runs before every test, so each launch finds a fresh server on the default port.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Opens sign-up from the login screen and waits until the status's fields and custom fields are on the form. */
    static View openSignUp(MainActivity main, int customFields) {
        // LoginSteps.shown must report the login screen here, since the sign-up button is looked
        // up in its view.
        LoginSteps.tap(LoginSteps.shown(main).getView(), R.id.button_signup);
        // Two passes: the first waits with no pause, the second pauses 1000 ms and then demands
        // the same state again, so a late status answer that rebuilt the custom inputs is waited
        // out.
        for (int i = 0; i < 2; i++) {
            // the start's status request may still rewrite the custom fields, which rebuilds their inputs: let it settle
            AppHost.settle(i * 1000);
            // All three conditions must hold together within LoginSteps.WAIT: the sign-up fragment
            // is shown, it has exactly customFields inputs, and the policy row is visible;
            // otherwise the test fails.
            assertTrue(AppHost.runUntil(() -> LoginSteps.shown(main) instanceof LoginSignUpFragment
                    && ((ViewGroup) main.findViewById(R.id.linear_layout_custom_fields)).getChildCount() == customFields
                    && main.findViewById(R.id.text_view_privacy_policy_layout).getVisibility() == View.VISIBLE, LoginSteps.WAIT));
        }
        // The view is looked up again rather than kept from before the loop, so it belongs to the
        // form as it stands after the second settle.
        return LoginSteps.shown(main).getView();
    }

    /**
     * custom[i] goes to the i-th child of the custom-fields layout, so values follow the inputs'
     * order; a value past the last child hits a null child and fails.
     */
    static void fill(View form, String email, String password, String first, String last, String... custom) {
        LoginSteps.type(form, R.id.edit_text_email, email);
        LoginSteps.type(form, R.id.edit_text_password, password);
        LoginSteps.type(form, R.id.edit_text_first_name, first);
        LoginSteps.type(form, R.id.edit_text_last_name, last);
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.linear_layout_custom_fields);
        for (int i = 0; i < custom.length; i++) {
            ((TextView) fields.getChildAt(i)).setText(custom[i]);
        }
    }

    /** The whole form with an avatar picked from the gallery: the gadget list follows, the stand-in holds Carla. */
    @Test
    public void signUpWithEveryField() throws Exception {
        MainActivity main = LoginSteps.launchToLogin().get();
        View form = openSignUp(main, 2);
        // Two custom values, matching the two inputs openSignUp waited for.
        fill(form, "carla@example.com", "tulips77", "Carla", "Diaz", "Waffles", "C-3003");
        Spinner countries = (Spinner) form.findViewById(R.id.spinner_country);
        // Countries arrive asynchronously; scanning before the adapter has items would select
        // nothing.
        assertTrue(AppHost.runUntil(() -> countries.getCount() > 0, LoginSteps.WAIT));
        // Every entry is checked and the one named Belgium is selected; if none matches, the
        // default selection stays.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Belgium".equals(((DataStore.CountryResponse) countries.getItemAtPosition(i)).getName())) {
                countries.setSelection(i);
            }
        }
        ((android.widget.RadioButton) form.findViewById(R.id.radio_button_female)).setChecked(true);

        // A fresh 640x480 RGB image, written as a JPEG into the app's cache directory, is the file
        // handed back as the gallery pick.
        File photo = new File(main.getCacheDir(), "carla.jpg");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        LoginSteps.tap(form, R.id.button_edit_text_add_avatar);
        // Item 1 of the avatar chooser is the gallery choice, as the ACTION_PICK check on the next
        // started activity confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The file URI is returned as the picker's result; the avatar preview must then be
        // visible.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.image_view_avatar_edit_text).getVisibility());

        ((CheckBox) form.findViewById(R.id.text_view_privacy_policy_check_box)).setChecked(true);
        LoginSteps.tap(form, R.id.button_submit);
        LoginSteps.expectSnackbar(main, LoginSteps.text(R.string.registration_is_successful));
        // Reaching the gadget list and holding a login token show the app signed in straight after
        // registering.
        assertTrue(LoginSteps.waitForGadgetList(main));
        assertNotNull(LoginSteps.loginUser("token"));

        // The server's record must carry the selected country's id, the female flag, custom fields
        // keyed "1" and "2" in form order, and an avatar path under /uploads/, proving the image
        // was uploaded.
        JsonObject carla = LoginSteps.serverUser("carla@example.com");
        assertEquals(7, carla.get("country_id").getAsInt());
        assertEquals("Carla", carla.get("first_name").getAsString());
        assertTrue(carla.get("female").getAsBoolean());
        assertEquals(new JsonParser().parse("{\"1\":\"Waffles\",\"2\":\"C-3003\"}"), carla.get("custom_fields"));
        assertTrue(carla.getAsJsonObject("avatar").get("original").getAsString().contains("/uploads/"));
        // A 200 from signIn with the chosen password shows the account works, not just that a
        // record exists.
        assertEquals(200, LoginSteps.signIn("carla@example.com", "tulips77"));
    }

    /** Unaccepted policy: no request at all; a taken e-mail: 422 with the server's detail, the form stays. */
    @Test
    public void policyNotAcceptedAndEmailTaken() throws Exception {
        MainActivity main = LoginSteps.launchToLogin().get();
        View form = openSignUp(main, 2);
        fill(form, "anna@example.com", "tulips77", "Anna", "Again", "", "X-1");
        // The user count before any submit; it is compared at the end to prove that neither
        // attempt added a user.
        int users = LoginSteps.<List<?>>records("users").size();
        LoginSteps.tap(form, R.id.button_submit);
        // With the policy box unchecked the form is rejected on the device, with the app's own
        // message.
        LoginSteps.expectSnackbar(main, LoginSteps.text(R.string.privacy_policy_is_not_accepted));

        ((CheckBox) form.findViewById(R.id.text_view_privacy_policy_check_box)).setChecked(true);
        LoginSteps.tap(form, R.id.button_submit);
        // The expected message joins the app's e-mail label with the detail the server sent back.
        LoginSteps.expectSnackbar(main, LoginSteps.text(R.string.error_email_type) + " has already been taken");
        assertTrue(LoginSteps.shown(main) instanceof LoginSignUpFragment);
        // Submit stays enabled, so the user can correct the form and send again.
        assertTrue(form.findViewById(R.id.button_submit).isEnabled());
        assertEquals(users, LoginSteps.<List<?>>records("users").size());
    }

    /** Country is not asked and no country is known: the form is sent without one (LoginSignUpFragment:624 mend). */
    @Test
    public void signUpWithoutCountries() throws Exception {
        // Seed data changes made before launch: an empty country list, and end_user_fields asking
        // only for name, so country is not required.
        StandInServer.data().add("countries", new JsonArray());
        StandInServer.data().getAsJsonObject("status").add("end_user_fields",
                new JsonParser().parse("[{\"key\":\"name\",\"is_obligatory\":true}]"));
        MainActivity main = LoginSteps.launchToLogin().get();
        View form = openSignUp(main, 2);
        // Country is not among the asked fields, so its row is hidden, yet the form must still
        // submit.
        assertEquals(View.GONE, form.findViewById(R.id.linear_layout_country).getVisibility());
        fill(form, "dan@example.com", "tulips77", "Dan", "Hill", "", "D-4004");
        ((CheckBox) form.findViewById(R.id.text_view_privacy_policy_check_box)).setChecked(true);
        LoginSteps.tap(form, R.id.button_submit);
        assertTrue(LoginSteps.waitForGadgetList(main));
        // The stored last name shows the request reached the server and was accepted without a
        // country.
        assertEquals("Hill", LoginSteps.serverUser("dan@example.com").get("last_name").getAsString());
    }
}
