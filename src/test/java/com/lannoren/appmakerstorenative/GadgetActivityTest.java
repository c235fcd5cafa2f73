/*
 * Drives the app under Robolectric against StandInServer, which @Before starts on its default port
 * and @After stops, so each test runs between its own start and stop and may edit the server data
 * before launching. openBlogPostBackAndSubGadgetUp opens the blog gadget from the list, checks its
 * sub-gadget strip and text colour, walks into a post and back, then taps the strip and follows
 * the started GadgetActivity up to its parent. gadgetWithoutScreenClassStaysOnTheList adds a
 * gadget with no screen to the data and checks that tapping it only shows a snackbar. The helpers
 * read the fragment in R.id.container and collect the texts of views by walking the view tree.
 */
package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.gadgets.blog.BlogContentFragment;
import com.lannoren.appmakerstorenative.gadgets.blog.BlogMainFragment;
import com.lannoren.appmakerstorenative.gadgets.employees.EmployeesMainFragment;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;
import server.StandInServer;

/** Open a gadget from the gadget list and move around inside it (sub-gadget strip, child screens, back and up). */
@RunWith(RobolectricTestRunner.class)
public class GadgetActivityTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void openBlogPostBackAndSubGadgetUp() throws Exception {
        Activity blog = AppHost.openGadget(AppHost.launchToGadgetList(), "blog");
        assertTrue(shown(blog) instanceof BlogMainFragment);
        // The strip fills after the gadget screen opens, so the test waits for exactly two labels
        // before comparing their order; Team coming first is what the later tap on child 0 relies
        // on.
        assertTrue(AppHost.runUntil(() -> strip(blog).size() == 2, 5000));
        assertEquals(Arrays.asList("Team", "Website"), strip(blog));
        // the app's background colour is dark: the gadget screen takes the dark theme, so its texts are light
        TextView title = (TextView) blog.findViewById(R.id.textViewTitleBlogMainFragmentItem);
        // Color.luminance runs from 0 for black to 1 for white, so a value above 0.5 means a light
        // text colour.
        assertTrue(Color.luminance(title.getCurrentTextColor()) > 0.5f);

        ListView posts = (ListView) blog.findViewById(android.R.id.list);
        // performItemClick needs a row view, so the adapter builds a fresh one for position 0 and
        // its item id is passed as a real tap would.
        posts.performItemClick(posts.getAdapter().getView(0, null, posts), 0, posts.getAdapter().getItemId(0));
        AppHost.settle(500);
        assertTrue(shown(blog) instanceof BlogContentFragment);
        // Back must return to BlogMainFragment inside the same activity, and the strip must still
        // hold both labels afterwards.
        blog.onBackPressed();
        AppHost.settle(300);
        assertTrue(shown(blog) instanceof BlogMainFragment);
        assertEquals(Arrays.asList("Team", "Website"), strip(blog));

        HListView strip = (HListView) blog.findViewById(R.id.subgadgets).findViewById(android.R.id.list);
        // Tapping the first strip entry, Team, starts a new GadgetActivity; Robolectric only
        // records the intent, so the test builds that activity from it by hand.
        strip.getChildAt(0).performClick();
        Intent next = shadowOf(blog).getNextStartedActivity();
        assertEquals(EmployeesMainFragment.class.getName(), next.getStringExtra(GadgetActivity.ARG_FRAGMENT_NAME));
        // The child's argument bundle must report that it was not opened from the root list.
        assertFalse(new GadgetParamBundle(next.getBundleExtra(GadgetActivity.ARG_FRAGMENT_ARGS)).isCallingFromRoot());
        GadgetActivity team = Robolectric.buildActivity(GadgetActivity.class, next).setup().get();
        AppHost.settle(500);
        assertTrue(shown(team) instanceof EmployeesMainFragment);
        // not opened from the list: Up goes to the manifest parent (Robolectric does not carry out navigateUpTo)
        assertEquals(MainActivity.class.getName(), team.getSupportParentActivityIntent().getComponent().getClassName());
        assertTrue(team.onSupportNavigateUp());

        // With the blog back at its main screen, one more Back finishes the activity.
        blog.onBackPressed();
        assertTrue(blog.isFinishing());
    }

    @Test
    public void gadgetWithoutScreenClassStaysOnTheList() throws Exception {
        // A gadget whose key has no screen class; position 0 puts it in row 0, which the check on
        // cursor column 1 (the key) confirms.
        JsonObject unknown = new JsonObject();
        unknown.addProperty("id", 190);
        unknown.addProperty("key", "coupons");
        unknown.addProperty("position", 0);
        unknown.addProperty("title", "Coupons");
        // Editing StandInServer.data() before the launch makes the server send this gadget along
        // with the rest of the content.
        StandInServer.data().getAsJsonObject("content").getAsJsonArray("gadgets").add(unknown);
        MainActivity main = AppHost.launchToGadgetList();

        AdapterView<?> list = AppHost.findList(main.getWindow().getDecorView());
        assertEquals("coupons", ((Cursor) list.getAdapter().getItem(0)).getString(1));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        AppHost.settle(300);
        // No activity is started and MainActivity stays open; the only outcome is the snackbar
        // text.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(texts(main.getWindow().getDecorView(), R.id.snackbar_text, new ArrayList<>())
                .contains("This gadget is not implemented yet"));
        assertFalse(main.isFinishing());
    }

    /**
     * The fragment hosted in R.id.container, or null if there is none; MainActivity and
     * GadgetActivity are both treated as FragmentActivity here.
     */
    private static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<String> strip(Activity activity) {
        return texts(activity.findViewById(R.id.subgadgets), android.R.id.text1, new ArrayList<>());
    }

    /**
     * Depth-first walk that appends the text of each TextView with the given id, in child order,
     * to out; a view that is not a ViewGroup ends the recursion because the loop condition fails
     * at once.
     */
    private static List<String> texts(View view, int id, List<String> out) {
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), id, out);
        }
        return out;
    }
}
