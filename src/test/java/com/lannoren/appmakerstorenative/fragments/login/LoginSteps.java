package com.lannoren.appmakerstorenative.fragments.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ShowUserActivity;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.fragments.GadgetListFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** What the login tests do as the user: start a protected app, type, tap, look at the screen and the stand-in's records. */
final class LoginSteps {

    /**
     * Upper bound in milliseconds for every AppHost.runUntil wait in these tests; a condition not
     * met by then makes the step fail or return false.
     */
    static final int WAIT = 20000;

    /**
     * Only static steps; there are no instances.
     */
    private LoginSteps() {
    }

    /** Starts the app with protection on (a fresh process: no token in memory) and waits for the login screen. */
    static ActivityController<MainActivity> launchToLogin() throws Exception {
        // Protection is set before the start because the login screen is awaited right after, with
        // no second chance to switch it on.
        StandInServer.set("status.protection", "true");
        ActivityController<MainActivity> controller = relaunch(null);
        // On timeout the message carries the current screen dump, so a failure shows what was
        // shown instead.
        if (!AppHost.runUntil(() -> shown(controller.get()) instanceof LoginFragment, WAIT)) {
            throw new AssertionError("no login screen:\n" + AppHost.screen(controller.get()));
        }
        return controller;
    }

    /** Ends the old activity and process memory, then starts MainActivity again as a launcher does. */
    static ActivityController<MainActivity> relaunch(ActivityController<MainActivity> old) throws Exception {
        // A null old controller means a first start, with nothing to tear down.
        if (old != null) {
            old.pause().stop().destroy();
        }
        // The test JVM outlives the activity, so the static in-memory token would survive a
        // relaunch; clearing it is what makes this act like a new process.
        DataStore.LoginUser.setToken(null);
        return AppHost.launch();
    }

    /**
     * Null while the container holds no fragment; callers test with instanceof, which is false on
     * null.
     */
    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Sets the text directly, so no key events or input method are involved.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * An id not under root gives a NullPointerException here.
     */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Fills the login form and taps Log in. */
    static void logIn(MainActivity main, String login, String password, boolean remember) {
        // The login fragment must be the shown one and have a view, otherwise the lookups below
        // fail.
        View root = shown(main).getView();
        type(root, R.id.editTextLogin, login);
        type(root, R.id.editTextPassword, password);
        ((CheckBox) root.findViewById(R.id.checkBox)).setChecked(remember);
        tap(root, R.id.buttonLogin);
    }

    static boolean waitForGadgetList(FragmentActivity activity) {
        return AppHost.runUntil(() -> shown(activity) instanceof GadgetListFragment, WAIT);
    }

    /**
     * Waits until a Snackbar with that text is shown on the activity, then until it has left: the design library holds a
     * Snackbar that waits behind another one only weakly, so a garbage collection meanwhile drops the next message.
     */
    static void expectSnackbar(Activity activity, String text) {
        // Searches the whole window each time and matches the full text exactly, so a text with
        // extra words does not count.
        BooleanSupplier shown = () -> snackbars(activity.getWindow().getDecorView(), new ArrayList<>()).contains(text);
        if (!AppHost.runUntil(shown, WAIT)) {
            throw new AssertionError("no Snackbar \"" + text + "\":\n" + AppHost.screen(activity));
        }
        // The result is ignored: a Snackbar that never leaves costs up to WAIT but does not fail
        // the step.
        AppHost.runUntil(() -> !shown.getAsBoolean(), WAIT);
    }

    /**
     * Depth first; adds to the given list and returns it, so each call of the supplier starts from
     * a fresh list.
     */
    private static List<String> snackbars(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                snackbars(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** A column of the stored end user (login_user), or null. */
    static String loginUser(String column) {
        // Only the first row is read; no row gives null.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(AppProvider.contentUri("login_user"), new String[]{column}, null, null, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** Opens "Profile" from the gadget list's menu and returns the ShowUserActivity it starts, with the profile shown. */
    static ShowUserActivity openProfile(MainActivity main) {
        // The menu is rebuilt and given time to settle, so the click below sees the items for the
        // logged-in state.
        main.invalidateOptionsMenu();
        AppHost.settle(200);
        shadowOf(main).clickMenuItem(R.id.menu_item_profile);
        // Robolectric does not start the next activity by itself; its intent is taken here and the
        // activity built by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        ShowUserActivity profile = Robolectric.buildActivity(ShowUserActivity.class, next).setup().get();
        // The fragment alone is not enough: the e-mail field is empty until the profile data has
        // been filled in.
        if (!AppHost.runUntil(() -> shown(profile) instanceof LoginShowProfile
                && ((TextView) profile.findViewById(R.id.text_view_email)).length() > 0, WAIT)) {
            throw new AssertionError("no profile:\n" + AppHost.screen(profile));
        }
        return profile;
    }

    /** A list the stand-in server keeps (server.State), e.g. "users", "accessRequests", "passwordResets". */
    @SuppressWarnings("unchecked")
    static <T> T records(String name) throws Exception {
        // The private static field "state" and the list fields inside it are found by name at run
        // time; renaming them breaks this without a compile error.
        Field state = StandInServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object s = state.get(null);
        Field field = s.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // Unchecked: a wrong T only fails with ClassCastException where the caller uses the value.
        return (T) field.get(s);
    }

    static JsonObject serverUser(String email) throws Exception {
        // E-mail compared ignoring case; the first match wins, no match gives null.
        for (JsonObject u : LoginSteps.<List<JsonObject>>records("users")) {
            if (email.equalsIgnoreCase(u.get("email").getAsString())) {
                return u;
            }
        }
        return null;
    }

    /** A request to the stand-in server as another client would send it; returns the status and the body. */
    static String[] call(String method, String path, String json, String token) throws Exception {
        // path is appended right after the API key, so it must start with "/".
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.getHost() + "/native/api/v2/apps/"
                + text(R.string.api_key) + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        // With no token the request goes out without an Authorization header.
        if (token != null) {
            c.setRequestProperty("Authorization", "Token token=" + token);
        }
        // With no json there is no body and the request is not switched to output.
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        // From 400 on, getInputStream throws, so the error stream is read; it can be null, which
        // gives an empty body.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // The status comes back as text, e.g. "200", in slot 0 and the body in slot 1.
        return new String[]{String.valueOf(status), body};
    }

    /** Signs in at the stand-in with a password; returns the HTTP status. */
    static int signIn(String login, String password) throws Exception {
        // login and password are pasted into the JSON as they are, so they must hold no quote or
        // backslash. Returns 200 when the pair is accepted and 400 when it is refused, as the
        // tests expect.
        return Integer.parseInt(call("POST", "/end_users/signin.json",
                "{\"auth_data\":{\"login\":\"" + login + "\",\"password\":\"" + password + "\"}}", null)[0]);
    }
}
