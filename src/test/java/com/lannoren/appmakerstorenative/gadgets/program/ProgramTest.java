/*
 * Drives the programme gadget end to end under Robolectric against a StandInServer that is started
 * before each test and stopped after it. Each test works the UI through AppHost helpers, waits for
 * asynchronous loads with runUntil or settle, and then checks both the screen and the server's
 * JSON. openWakeUp is the shared path: it opens the gadget, picks the only programme, starts it
 * and opens its first step, leaving that step's form ready to fill. wakeUp and step reach into
 * StandInServer.data() so a test can change the programme definition, and wakeUpResult reads the
 * participation record that the app's saves produced.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.AppHost;
import com.lannoren.appmakerstorenative.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    /**
     * Paired with stopServer, so each test gets its own server run on the default port.
     */
    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void startsAProgrammeFillsAndSavesItsFirstStep() throws Exception {
        Activity program = openWakeUp();
        // The first form element is a text input, and this text must come back as the first stored
        // value.
        input(program).setText("Like a log");
        ((Spinner) program.findViewById(R.id.spinner)).setSelection(1);
        program.findViewById(R.id.btnSaveStep).performClick();

        // Saving the first step starts the next one, so "Stretch | Started " appearing in the
        // reloaded list shows the save went through.
        assertTrue(AppHost.runUntil(() -> program.findViewById(R.id.lvSteps) != null
                && String.valueOf(AppHost.rows(program, R.id.lvSteps)).contains("Stretch | Started "), 10000));
        List<String> steps = AppHost.rows(program, R.id.lvSteps);
        // Rows read "title | status |"; a finished step shows two space-free tokens, a dash and
        // two more in place of the status, for example a start and an end time.
        assertTrue(steps.get(0), steps.get(0).matches("Wake-up \\| \\S+ \\S+ - \\S+ \\S+ \\|"));
        assertEquals("Breakfast | Not started |", steps.get(2));

        // Values follow the form's element order: a text field stores a plain string, and a select
        // stores an object that carries the chosen option's title.
        JsonArray values = wakeUpResult().getAsJsonArray("values");
        assertEquals("Like a log", values.get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("Cheerful", values.get(1).getAsJsonObject().getAsJsonObject("value").get("title").getAsString());
    }

    @Test
    public void aStepIsNotSentWithoutItsMandatoryInputAndServerErrorsNameTheField() throws Exception {
        Activity program = openWakeUp();
        // The mandatory text input is still empty here.
        program.findViewById(R.id.btnSaveStep).performClick();
        AppHost.settle(1000);
        // String.valueOf turns a missing error into the text "null", so the assertion fails with a
        // readable message instead of throwing.
        assertEquals(program.getString(R.string.formvalidations_empty), String.valueOf(input(program).getError()));
        assertEquals(0, wakeUpResult().getAsJsonArray("values").size());

        // the server has dropped the mood "Tired" meanwhile and answers 422 keyed by the field id
        input(program).setText("Badly");
        ((Spinner) program.findViewById(R.id.spinner)).setSelection(2);
        // The mood select is the second form element; its options are changed on the server after
        // the app has already loaded the form.
        JsonObject mood = wakeUp().getAsJsonArray("form_elements").get(1).getAsJsonObject();
        mood.getAsJsonArray("select_options").remove(1);
        program.findViewById(R.id.btnSaveStep).performClick();
        // The server's error is shown prefixed with the field's title, here "Mood:".
        assertTrue(AppHost.runUntil(() -> AppHost.screen(program).contains("Mood: is not an option"), 10000));
        // A rejected save leaves the step unfinished.
        assertTrue(wakeUpResult().get("finished_at").isJsonNull());
    }

    @Test
    public void aWrongCodeShowsAnErrorAndTheRightOneOpensItsProgramme() throws Exception {
        // Opens the gadget without going through openWakeUp, so no programme is started.
        Activity program = AppHost.openGadget(AppHost.launchToGadgetList(), "program");
        EditText code = (EditText) program.findViewById(R.id.etCode);
        code.setText("RUN41");
        program.findViewById(R.id.btnCode).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.screen(program).contains("No program has the code RUN41"), 10000));
        // After an unknown code the programme list stays visible.
        assertEquals(View.VISIBLE, program.findViewById(R.id.llList).getVisibility());

        code.setText("RUN42");
        program.findViewById(R.id.btnCode).performClick();
        // shown is needed because btnStart also exists hidden in the list view; it becomes visible
        // only when the programme's details open.
        assertTrue(AppHost.runUntil(() -> shown(program, R.id.btnStart), 10000));
        assertEquals("Marathon plan", ((TextView) program.findViewById(R.id.tvTitle)).getText().toString());
    }

    /**
     * A stored photo is kept when its step is saved again without a new one; the alert of a step that has not started
     * has no time to start from yet, so tapping it opens nothing.
     */
    @Test
    public void aStoredPhotoIsKeptAndAnAlertWaitsForItsStep() throws Exception {
        // A mandatory image element is added to Wake-up before the form is opened, so the form
        // includes it.
        wakeUp().getAsJsonArray("form_elements").add(new JsonParser().parse("{\"id\": 117113, \"title\": \"Your bed\","
                + " \"element_type\": \"image\", \"field_id\": \"bed\", \"field_name\": \"bed\", \"position\": 3, \"is_mandatory\": true}"));
        // The alert element goes to the third step, which stays not started in this test.
        step(2).getAsJsonArray("form_elements").add(new JsonParser().parse("{\"id\": 117133, \"title\": \"Remind me\","
                + " \"element_type\": \"alert\", \"field_id\": \"remind\", \"field_name\": \"remind\", \"position\": 3, \"is_mandatory\": false}"));
        Activity program = openWakeUp();
        String photo = StandInServer.getHost() + "/images/morning.png";
        // The photo is stored in the server's result after the form has loaded, then the step is
        // left and opened again so the app sees it.
        wakeUpResult().getAsJsonArray("values").add(new JsonParser().parse("{\"id\": 117113, \"type\": \"image\","
                + " \"title\": \"Your bed\", \"value\": \"" + photo + "\"}"));
        program.onBackPressed();
        AppHost.settle(1000);
        AdapterView<?> list = (AdapterView<?>) program.findViewById(R.id.lvSteps);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertTrue(AppHost.runUntil(() -> program.findViewById(R.id.btnSaveStep) != null, 5000));
        // Only the text and the mood are filled; no new photo is chosen.
        input(program).setText("Soundly");
        ((Spinner) program.findViewById(R.id.spinner)).setSelection(1);
        program.findViewById(R.id.btnSaveStep).performClick();
        assertTrue(AppHost.runUntil(() -> program.findViewById(R.id.lvSteps) != null
                && String.valueOf(AppHost.rows(program, R.id.lvSteps)).contains("Stretch | Started "), 10000));
        // The third stored value still holds the earlier photo URL, so the mandatory image counted
        // as filled.
        assertEquals(photo, wakeUpResult().getAsJsonArray("values").get(2).getAsJsonObject().get("value").getAsString());

        AdapterView<?> steps = (AdapterView<?>) program.findViewById(R.id.lvSteps);
        // Opens the third step, which has not started.
        steps.performItemClick(null, 2, steps.getAdapter().getItemId(2));
        assertTrue(AppHost.runUntil(() -> program.findViewById(R.id.llContainer) != null
                && program.findViewById(R.id.llContainer).findViewById(R.id.button) != null, 5000));
        // Taps the alert element's button.
        program.findViewById(R.id.llContainer).findViewById(R.id.button).performClick();
        AppHost.settle(500);
        // No calendar dialog is shown, because a step that has not started has no start time.
        assertNull(((android.support.v4.app.FragmentActivity) program).getSupportFragmentManager()
                .findFragmentByTag("CreateCalendarDialog"));
    }

    /** Opens the programme gadget, taps "Morning routine", starts it and opens its first step. */
    private static Activity openWakeUp() {
        Activity program;
        // openGadget throws a checked exception; it is wrapped so this helper needs no throws
        // clause.
        try {
            program = AppHost.openGadget(AppHost.launchToGadgetList(), "program");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AdapterView<?> programmes = (AdapterView<?>) program.findViewById(R.id.lvPrograms);
        // Waits up to 10 s for the programme list to load, then requires exactly one programme.
        assertTrue(AppHost.runUntil(() -> programmes.getAdapter().getCount() > 0, 10000));
        assertEquals(List.of("Morning routine |"), AppHost.rows(program, R.id.lvPrograms));
        programmes.performItemClick(null, 0, 0);
        assertTrue(AppHost.runUntil(() -> shown(program, R.id.btnStart), 10000));
        TextView start = (TextView) program.findViewById(R.id.btnStart);
        // The start label shows the user is not taking part in this programme yet.
        assertEquals(program.getString(R.string.program_start), start.getText().toString());
        start.performClick();

        // Starting loads the three steps, with the first one started at once.
        assertTrue(AppHost.runUntil(() -> program.findViewById(R.id.lvSteps) != null
                && AppHost.rows(program, R.id.lvSteps).size() == 3, 10000));
        List<String> steps = AppHost.rows(program, R.id.lvSteps);
        assertTrue(steps.get(0), steps.get(0).startsWith("Wake-up | Started "));
        assertEquals("Stretch | Not started |", steps.get(1));
        AdapterView<?> list = (AdapterView<?>) program.findViewById(R.id.lvSteps);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertTrue(AppHost.runUntil(() -> program.findViewById(R.id.btnSaveStep) != null, 5000));
        // A visible save button means the step's form can be edited.
        assertEquals(View.VISIBLE, program.findViewById(R.id.btnSaveStep).getVisibility());
        return program;
    }

    /** The list and the details share one layout, so the details' views exist hidden in the list. */
    private static boolean shown(Activity program, int id) {
        // isShown is false when the view or any of its ancestors is not visible, and a null view
        // also counts as not shown.
        View view = program.findViewById(id);
        return view != null && view.isShown();
    }

    private static EditText input(Activity program) {
        // The input is looked up inside the form container, so it is the field built from the
        // step's form elements.
        LinearLayout form = (LinearLayout) program.findViewById(R.id.llContainer);
        return (EditText) form.findViewById(R.id.edit_text_input);
    }

    private static JsonObject wakeUp() {
        return step(0);
    }

    private static JsonObject step(int index) {
        // Finds the gadget whose key is "program" and takes its first programme; tests change the
        // step that is returned to alter the programme.
        JsonObject content = StandInServer.data().getAsJsonObject("content");
        for (JsonElement g : content.getAsJsonArray("gadgets")) {
            if ("program".equals(g.getAsJsonObject().get("key").getAsString())) {
                JsonObject morning = g.getAsJsonObject().getAsJsonObject("server").getAsJsonArray("programs").get(0).getAsJsonObject();
                return morning.getAsJsonArray("steps").get(index).getAsJsonObject();
            }
        }
        // Fails the test if the server data has no programme gadget.
        throw new AssertionError("no program gadget");
    }

    /** The stand-in's record of the user's "Wake-up" step. */
    private static JsonObject wakeUpResult() throws Exception {
        List<JsonObject> participations = StandInServer.records("participations");
        // The single participation comes from the one programme started; its first form result
        // belongs to Wake-up.
        assertEquals(1, participations.size());
        return participations.get(0).getAsJsonArray("form_results").get(0).getAsJsonObject();
    }
}
