/*
 * Abstract base for a gadget screen that shows data from one cursor loader. onCreate reads the
 * gadget id, parent id and current item id from the argument bundle through GadgetParamBundle,
 * then installs the action bar tabs. onViewCreated starts loader LOADER_DEFAULT with those same
 * arguments, and onCreateLoader hands creation to onCursorLoaderCreate. Subclasses must supply
 * onCursorLoaderCreate and onLoadFinished. Until they override them, the class gives default
 * answers to the GadgetFragment contract: not searchable, no child, no content URI, no filter
 * provider and no tabs of its own.
 */
package com.lannoren.appmakerstorenative.gadgets;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FilterQueryProvider;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.view.tabs.ActionBarUtils;
import com.lannoren.appmakerstorenative.view.tabs.GadgetTab;

import java.util.List;

public abstract class BaseGadgetFragment extends BaseAppFragment implements GadgetFragment, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id of the fragment's single cursor loader. onViewCreated registers it and onCreateLoader
     * receives it.
     */
    protected static final int LOADER_DEFAULT = 1;

    private long mGadgetId;
    private long mParentId;
    private long mCurrentItemId;

    private List<ActionBar.Tab> mPreviousTabs;

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The ids are read in onCreate so that they exist before the view is built and the loader
        // starts.
        mGadgetId = GadgetParamBundle.getGadgetId(getArguments());
        mParentId = GadgetParamBundle.getParentId(getArguments());
        mCurrentItemId = GadgetParamBundle.getCurrentItemId(getArguments());

        // Runs after the ids are set, because the tab helper receives this fragment and may ask it
        // for getGadgetId.
        createTabs();
    }

    protected void createTabs() {
        // The host activity must be an AppCompatActivity, or this cast throws ClassCastException.
        mPreviousTabs = ActionBarUtils.initGadgetTabs(((AppCompatActivity) getActivity()), this);
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
        return NO_CHILD;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment's arguments are passed as the loader args, so onCursorLoaderCreate sees the
        // same bundle. After recreation, initLoader reuses an existing loader with this id instead
        // of building a new one.
        getLoaderManager().initLoader(LOADER_DEFAULT, getArguments(), this);
    }

    public long getGadgetId() {
        return this.mGadgetId;
    }

    public long getParentId() {
        return this.mParentId;
    }

    @Override
    public List<GadgetTab> onTabsCreate(AppCompatActivity actionBar) {
        return null;
    }

    @Override
    public void onTabsReset(ActionBar actionBar) {
        ActionBarUtils.resetActionBar(actionBar);
    }


    @Override
    public FilterQueryProvider getFilterQueryProvider() {
        return null;
    }

    @Override
    public void onSearchStart(CharSequence newText) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Lets subclasses build the loader through the GadgetFragment hook instead of overriding
        // the callback.
        return onCursorLoaderCreate(getActivity(), id, args);
    }

    @Override
    public Uri getContentUri() {
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public long getCurrentItemId() {
        return mCurrentItemId;
    }


}
