/*
 * Drives the form_editor gadget under Robolectric against a StandInServer that is started before
 * and stopped after each test, and checks the records the server keeps under "formSubmissions".
 * openForm launches the app, opens the gadget and waits until its fields are built from server
 * data. The helpers field, input, type and choose find a field by its header text inside
 * R.id.linear_layout and act on it as a user would. fillAndSend checks that a field appears only
 * for one Topic and how the form looks after sending. mandatoryHiddenFieldAndCopy signs in first,
 * then checks the error for an empty required field, that a field hidden again is not sent, and
 * the copy option.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FormEditorTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
        // The token is cleared because the second test stores one through the provider, and this
        // static login state would otherwise reach the next test.
        DataStore.LoginUser.setToken(null);
    }

    @Test
    public void fillAndSend() throws Exception {
        Activity form = openForm();
        // field returns null for a header that is not on screen, so this proves Order number is
        // absent until Topic is set to Order.
        assertNull(field(form, "Order number"));
        choose(form, "Topic", "Order");
        type(form, "Order number", "A-17");
        type(form, "Name", "Eva");
        type(form, "E-mail", "eva@example.org");
        type(form, "Message", "Where is my order?");
        form.findViewById(R.id.button_send).performClick();

        // Sending is asynchronous, so runUntil polls for up to 10 s until the server holds exactly
        // one record.
        assertTrue(AppHost.runUntil(() -> submissions().size() == 1, 10000));
        JsonObject values = submissions().get(0).getAsJsonObject("values");
        assertEquals("Eva", values.get("1101").getAsString());
        // For Topic the form sends "11031" under "1103" rather than the label "Order".
        assertEquals("11031", values.get("1103").getAsString());
        assertEquals("A-17", values.get("1104").getAsString());
        assertTrue(AppHost.runUntil(() -> AppHost.screen(form).contains("Your request has been sent."), 5000));
        // the rebuilt form: Name is kept after submit, the rest is empty again
        assertEquals("Eva", input(form, "Name").getText().toString());
        assertEquals("", input(form, "Message").getText().toString());
        // Order number is gone again, so the conditional field follows the reset Topic.
        assertNull(field(form, "Order number"));
    }

    @Test
    public void mandatoryHiddenFieldAndCopy() throws Exception {
        // signIn asks the server for a token, and inserting it through the login_user URI of
        // AppProvider makes the app treat this user as signed in.
        String token = signIn("anna", "secret1");
        ContentValues user = new ContentValues();
        user.put("token", token);
        RuntimeEnvironment.getApplication().getContentResolver().insert(AppProvider.contentUri("login_user"), user);
        Activity form = openForm();

        type(form, "Name", "Anna");
        type(form, "E-mail", "anna@example.com");
        form.findViewById(R.id.button_send).performClick();
        // Without settling, the error text set by the click may not yet be visible. submissions()
        // still being 0 below shows the invalid form was never sent.
        AppHost.settle(1000);
        assertEquals("Please fill in this field", input(form, "Message").getError().toString());
        assertTrue(AppHost.screen(form).contains("Please fix the errors and try again."));
        assertEquals(0, submissions().size());

        // an order number typed before Topic became Complaint is hidden and not sent
        choose(form, "Topic", "Order");
        type(form, "Order number", "A-17");
        choose(form, "Topic", "Complaint");
        // Switching Topic to Complaint removes the field, and the A-17 typed into it must not be
        // sent. The check for no "1104" below proves this.
        assertNull(field(form, "Order number"));
        type(form, "Message", "Cold coffee");
        CheckBox copy = (CheckBox) form.findViewById(R.id.send_copy);
        // With a user signed in, the copy check box is expected to be visible at this point.
        assertEquals(View.VISIBLE, copy.getVisibility());
        copy.setChecked(true);
        form.findViewById(R.id.button_send).performClick();

        assertTrue(AppHost.runUntil(() -> submissions().size() == 1, 10000));
        JsonObject sent = submissions().get(0);
        assertEquals("11032", sent.getAsJsonObject("values").get("1103").getAsString());
        assertFalse(sent.getAsJsonObject("values").has("1104"));
        // The record carries the signed-in user's id and copy_to, which holds the address typed in
        // E-mail.
        assertEquals(1, sent.get("user_id").getAsInt());
        assertEquals("anna@example.com", sent.get("copy_to").getAsString());
    }

    /**
     * The wait is up to 10 s because the form's fields arrive from the server. Message is used as
     * the sign that building has finished, and the title is checked afterwards.
     */
    private static Activity openForm() throws Exception {
        Activity form = AppHost.openGadget(AppHost.launchToGadgetList(), "form_editor");
        assertTrue(AppHost.runUntil(() -> field(form, "Message") != null, 10000));
        assertEquals("Contact us", ((TextView) form.findViewById(R.id.text_view_title)).getText().toString());
        return form;
    }

    /**
     * The checked ReflectiveOperationException from StandInServer.records becomes an
     * AssertionError, so callers, including lambdas given to runUntil, need not handle it.
     */
    private static List<JsonObject> submissions() {
        try {
            return StandInServer.records("formSubmissions");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown field with that header, or null. */
    private static View field(Activity form, String title) {
        // Each child of the layout is taken to be one field. A child without R.id.header is
        // skipped, and if two headers match, the first one wins.
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.linear_layout);
        for (int i = 0; i < fields.getChildCount(); i++) {
            TextView header = (TextView) fields.getChildAt(i).findViewById(R.id.header);
            if (header != null && title.equals(header.getText().toString())) {
                return fields.getChildAt(i);
            }
        }
        return null;
    }

    private static EditText input(Activity form, String title) {
        // If no field has that header, this throws NullPointerException and fails the test.
        return (EditText) field(form, title).findViewById(R.id.edit_text_input);
    }

    private static void type(Activity form, String title, String text) {
        input(form, title).setText(text);
    }

    /** Picks an option in the drop-down of a select field as a tap would. */
    private static void choose(Activity form, String title, String option) {
        AutoCompleteTextView select = (AutoCompleteTextView) field(form, title).findViewById(R.id.spinner);
        // Opening the drop-down and letting the looper run makes the adapter's options ready to be
        // searched.
        select.showDropDown();
        AppHost.settle(100);
        for (int i = 0; i < select.getAdapter().getCount(); i++) {
            if (option.equals(select.getAdapter().getItem(i).toString())) {
                // setListSelection followed by performCompletion picks the item through the view's
                // own completion path, as a tap does. The settle then lets the form add or remove
                // conditional fields.
                select.setListSelection(i);
                select.performCompletion();
                AppHost.settle(100);
                return;
            }
        }
        // Reached only when no adapter item's text equals option.
        throw new AssertionError("no option " + option);
    }

    /**
     * POSTs {"auth_data":{"login":…,"password":…}} as UTF-8 JSON to the demo-app signin endpoint
     * on the server host. login and password are put into the JSON as given.
     */
    private static String signIn(String login, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.getHost()
                + "/native/api/v2/apps/demo-app/end_users/signin.json").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"auth_data\":{\"login\":\"" + login + "\",\"password\":\"" + password + "\"}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Reads the whole response as UTF-8 and returns its top-level "token" string.
        return new com.google.gson.JsonParser().parse(answer).getAsJsonObject().get("token").getAsString();
    }
}
