/*
 * Helpers that return a support ActionBar to plain title mode or fill it with tabs supplied by a
 * gadget fragment. A tab with a detector is added only after a content query shows it has content;
 * other tabs are always added.
 */
package com.lannoren.appmakerstorenative.view.tabs;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.gadgets.GadgetFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * ActionBar utils class
 */
public class ActionBarUtils {

    public static void resetActionBar(ActionBar ab, CharSequence title) {
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The title falls back to the app name when none is given.
        ab.removeAllTabs();
        if (title == null) {
            ab.setTitle(R.string.app_name);
        } else {
            ab.setTitle(title);
        }
    }

    public static void resetActionBar(ActionBar ab) {
        resetActionBar(ab, null);
    }

    public static List<ActionBar.Tab> initGadgetTabs(AppCompatActivity activity, GadgetFragment fragment) {
        // Stays null when the activity has no action bar.
        List<ActionBar.Tab> oldTabs = null;
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            final int tabCount = actionBar.getTabCount();
            // Snapshot of the tabs present before any are added; this is what the caller gets
            // back.
            oldTabs = new ArrayList<>(tabCount);
            for (int i = 0; i < tabCount; ++i) {
                oldTabs.add(actionBar.getTabAt(i));
            }

            // When tabs mode is already on, no new tabs are added and the current tabs are just
            // returned.
            if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
                List<GadgetTab> gadgetTabs = fragment.onTabsCreate(activity);
                addTabsFromList(activity, gadgetTabs, actionBar);
            }
        }
        return oldTabs;
    }

    public static void addTabsFromList(Context context, List<GadgetTab> tabs, ActionBar ab) {
        if (tabs != null) {
            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            for (GadgetTab tab : tabs) {
                if (tab.mDetector == null) {
                    ab.addTab(tab.mTab);
                } else {
                    // The default projection counts rows, so column 0 holds the row count.
                    String[] projection = tab.mDetector.mProjection == null ?
                            new String[]{"COUNT(_id)"} : tab.mDetector.mProjection;

                    Cursor c = context.getContentResolver().query(
                            tab.mDetector.mDetectUri,
                            projection,
                            tab.mDetector.mSelection,
                            tab.mDetector.mArgs,
                            null);
                    if (c.moveToFirst()) {
                        int count = c.getInt(0);
                        Boolean isTabEmpty = tab.mDetector.isTabEmpty(c);
                        // A null answer shows the tab only when the count is positive; true hides
                        // it and false shows it whatever the count. A cursor with no rows also
                        // leaves the tab out.
                        if ((count > 0 && isTabEmpty == null) ||
                                (isTabEmpty != null && !isTabEmpty)) {
                            ab.addTab(tab.mTab);
                        }
                    }
                    c.close();
                }
            }
        }
    }
}
