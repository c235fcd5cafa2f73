/*
 * Drives the app under Robolectric against a local StandInServer to check three Facebook paths:
 * tapping the Facebook button with nothing linked, tapping it when the identity is already linked
 * to another account, and connecting and disconnecting in the profile editor. setUp publishes the
 * FRANK pairs as facebook.user.* system properties before the server starts, and tearDown stops
 * the server and clears them. linkToBen and tapFacebook are shared preparation steps. The
 * assertions read both the app's views and the server's records through LoginSteps.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.StandInUser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ShowUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Log in with Facebook, sign up from Facebook, link and unlink Facebook. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * Each name/value pair becomes the system property facebook.user.<name> in setUp and is
     * removed in tearDown, so one table drives both; signUpFromFacebook expects these same values
     * in the form.
     */
    private static final String[][] FRANK = {{"first_name", "Frank"}, {"last_name", "Fisher"},
            {"email", "frank.fisher@example.com"}, {"gender", "male"}};

    @Before
    public void setUp() throws Exception {
        for (String[] field : FRANK) {
            // For example, the pair first_name/Frank sets facebook.user.first_name to Frank.
            System.setProperty("facebook.user." + field[0], field[1]);
        }
        // The properties are already in place when the server starts.
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        for (String[] field : FRANK) {
            // System properties are global to the JVM, so clearing them keeps the Facebook fields
            // from leaking into later test classes.
            System.clearProperty("facebook.user." + field[0]);
        }
    }

    /** Links the stand-in Facebook user to Ben at the stand-in, as Ben's other device would. */
    private static void linkToBen() throws Exception {
        // Signs in over HTTP as another client would, without the app, and reads the token field
        // from the JSON body, which is element 1 of call's result; if the field were missing, get
        // would return null and getAsString would throw.
        String token = new JsonParser().parse(LoginSteps.call("POST", "/end_users/signin.json",
                "{\"auth_data\":{\"login\":\"ben\",\"password\":\"hunter22\"}}", null)[1]).getAsJsonObject().get("token").getAsString();
        // The link request sends StandInUser's id as uid, so the Facebook identity the app later
        // uses is already owned by ben; element 0, the status, must be 200 before the app is
        // touched.
        assertEquals("200", LoginSteps.call("PUT", "/end_users/authentications/link/facebook.json",
                "{\"provider\":\"facebook\",\"uid\":\"" + StandInUser.get("id") + "\",\"token\":\"t\"}", token)[0]);
    }

    /**
     * Opens the app at the login screen and taps the Facebook button, then returns without waiting
     * for an outcome, so each test waits for its own result.
     */
    private static MainActivity tapFacebook() throws Exception {
        MainActivity main = LoginSteps.launchToLogin().get();
        // Fails the test if the Facebook container is not shown within LoginSteps.WAIT.
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.facebook_container).isShown(), LoginSteps.WAIT));
        LoginSteps.tap(LoginSteps.shown(main).getView(), R.id.facebook_button);
        return main;
    }

    /** No account is linked: sign-up opens filled from Facebook; Frank adds a password and is linked at the stand-in. */
    @Test
    public void signUpFromFacebook() throws Exception {
        MainActivity main = tapFacebook();
        // With nothing linked the app must switch to LoginSignUpFragment, and the wait also
        // requires a non-empty e-mail field, so the assertions below read a filled form.
        assertTrue(AppHost.runUntil(() -> LoginSteps.shown(main) instanceof LoginSignUpFragment
                && ((TextView) main.findViewById(R.id.edit_text_email)).length() > 0, LoginSteps.WAIT));
        View form = LoginSteps.shown(main).getView();
        assertEquals("Frank", ((TextView) form.findViewById(R.id.edit_text_first_name)).getText().toString());
        assertEquals("Fisher", ((TextView) form.findViewById(R.id.edit_text_last_name)).getText().toString());
        assertEquals("frank.fisher@example.com", ((TextView) form.findViewById(R.id.edit_text_email)).getText().toString());
        // The gender pair "male" must select the male radio button.
        assertEquals(R.id.radio_button_male, ((RadioGroup) form.findViewById(R.id.radio_group_gender)).getCheckedRadioButtonId());

        // the avatar block is asked for, so Frank's Facebook picture becomes the avatar
        assertTrue(AppHost.runUntil(() -> ((ImageView) form.findViewById(R.id.image_view_avatar_edit_text)).getDrawable() != null
                && ((ViewGroup) form.findViewById(R.id.linear_layout_custom_fields)).getChildCount() == 2, LoginSteps.WAIT));
        SignUpTest.fill(form, "frank.fisher@example.com", "fishing1", "Frank", "Fisher", "", "F-5005");
        ((CheckBox) form.findViewById(R.id.text_view_privacy_policy_check_box)).setChecked(true);
        LoginSteps.tap(form, R.id.button_submit);
        // Reaching the gadget list means the sign-up succeeded and the app is logged in.
        assertTrue(LoginSteps.waitForGadgetList(main));
        JsonObject frank = LoginSteps.serverUser("frank.fisher@example.com");
        // The server record's first authentication carries StandInUser's id as uid, female is
        // false for the male choice, and the avatar's original path contains /uploads/, so a
        // picture was stored.
        assertEquals(StandInUser.get("id"), frank.getAsJsonArray("authentications").get(0).getAsJsonObject().get("uid").getAsString());
        assertEquals(false, frank.get("female").getAsBoolean());
        assertTrue(frank.getAsJsonObject("avatar").get("original").getAsString().contains("/uploads/"));
    }

    /** The Facebook account belongs to Ben: the gadget list opens at once, logged in as Ben. */
    @Test
    public void logInWithLinkedFacebook() throws Exception {
        linkToBen();
        // Because the identity was linked beforehand, the tap leads straight to the gadget list
        // with no sign-up form, and the stored login_user e-mail shows whose account was opened.
        MainActivity main = tapFacebook();
        assertTrue(LoginSteps.waitForGadgetList(main));
        assertTrue(AppHost.runUntil(() -> "ben@example.com".equals(LoginSteps.loginUser("email")), LoginSteps.WAIT));
    }

    /** In Edit profile: a link to an account owned by Ben is refused; once free, it is linked and then unlinked. */
    @Test
    public void linkAndUnlinkInEditProfile() throws Exception {
        // The identity starts out owned by ben while the app logs in as anna, so the first connect
        // attempt below must be refused.
        linkToBen();
        MainActivity main = LoginSteps.launchToLogin().get();
        LoginSteps.logIn(main, "anna", "secret1", true);
        assertTrue(LoginSteps.waitForGadgetList(main));
        ShowUserActivity profile = LoginSteps.openProfile(main);
        LoginSteps.tap(LoginSteps.shown(profile).getView(), R.id.button_edit);
        String connect = LoginSteps.text(R.string.facebook_connect_account);
        String disconnect = LoginSteps.text(R.string.facebook_disconnect_account);
        // The editor counts as ready only when LoginEditProfile is shown and its Facebook button
        // is visible.
        assertTrue(AppHost.runUntil(() -> LoginSteps.shown(profile) instanceof LoginEditProfile
                && profile.findViewById(R.id.btnFacebook).isShown(), LoginSteps.WAIT));
        Button facebook = (Button) profile.findViewById(R.id.btnFacebook);
        assertEquals(connect, facebook.getText().toString());

        facebook.performClick();
        // A refused link re-enables the button, keeps the connect label and leaves anna's server
        // record with no authentications.
        assertTrue(AppHost.runUntil(facebook::isEnabled, LoginSteps.WAIT));
        assertEquals(connect, facebook.getText().toString());
        assertEquals(0, LoginSteps.serverUser("anna@example.com").getAsJsonArray("authentications").size());

        // Frees the identity by signing in as ben over HTTP and unlinking with that token; the
        // response is not checked, and the next click's success shows the unlink took effect.
        LoginSteps.call("DELETE", "/end_users/authentications/unlink/facebook.json", null,
                new JsonParser().parse(LoginSteps.call("POST", "/end_users/signin.json",
                        "{\"auth_data\":{\"login\":\"ben\",\"password\":\"hunter22\"}}", null)[1]).getAsJsonObject().get("token").getAsString());
        facebook.performClick();
        // This time the link succeeds: the label switches to the disconnect text, and anna's first
        // authentication carries StandInUser's id.
        assertTrue(AppHost.runUntil(() -> disconnect.equals(facebook.getText().toString()) && facebook.isEnabled(), LoginSteps.WAIT));
        assertEquals(StandInUser.get("id"), LoginSteps.serverUser("anna@example.com").getAsJsonArray("authentications")
                .get(0).getAsJsonObject().get("uid").getAsString());

        facebook.performClick();
        // A third click disconnects: the label returns to connect, the authentications list is
        // empty again, and the Facebook SDK holds no current access token.
        assertTrue(AppHost.runUntil(() -> connect.equals(facebook.getText().toString()) && facebook.isEnabled(), LoginSteps.WAIT));
        assertEquals(0, LoginSteps.serverUser("anna@example.com").getAsJsonArray("authentications").size());
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
