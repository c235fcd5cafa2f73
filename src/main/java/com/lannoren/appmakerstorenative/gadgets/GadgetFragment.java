package com.lannoren.appmakerstorenative.gadgets;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.FilterQueryProvider;

import com.lannoren.appmakerstorenative.view.tabs.GadgetTab;

import java.util.List;

/**
 * Contract shared by both gadget base fragments. The host drives tabs, search and child navigation
 * through it.
 */
public interface GadgetFragment {

    /**
     * Constant that indicates that the particular gadget has no inner gadgets
     */
    static final Class<? extends Fragment> NO_CHILD = null;
    /**
     * Called when the gadget has options menu and there is a focus search view in it
     */
    public void onSearchStart(CharSequence newText);

    /**
     * Not all of the gadgets can be searched, override this method to return true to enable search view
     * in this gadget's options menu
     */
    boolean isSearchable();

    /**
     * Returns the fragment class to open for the given item, or NO_CHILD
     */
    public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition);

    /**
     * Has to be implemented if the fragment class is searchable
     */
    public Uri getContentUri();

    /**
     * To change creation of CursorLoader itself, override this method
     */
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args);

    /**
     * Has to return gadget id specifically - it can be used, for example, while creating tabs
     */
    public long getGadgetId();

    /**
     * Override this method if you want to manually create the tabs
     */
    public List<GadgetTab> onTabsCreate(AppCompatActivity activity);

    /**
     * Resets the tabs to default (or to the state which we received
     * when we created the tabs with onTabsCreate method)
     */
    public void onTabsReset(ActionBar actionBar);

    /**
     * Returning null lets BaseGadgetListFragment build its default provider, which adds a LIKE
     * match on title, or on getSearchFilterableColumn, to the main selection.
     */
    public FilterQueryProvider getFilterQueryProvider();
}
