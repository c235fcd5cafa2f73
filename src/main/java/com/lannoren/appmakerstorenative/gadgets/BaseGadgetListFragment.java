/*
 * List gadget screen that loads the rows under one parent from a content URI and shows them
 * through an adapter built by a subclass. It can filter the rows from an action bar search view
 * and opens a child fragment when a row is picked. onCreate reads the ids, builds the default
 * "column = ?" selection bound to the parent id, and prepares a filter provider. onViewCreated
 * starts LOADER_DEFAULT unless that was turned off. onLoadFinished either jumps straight to the
 * child of a lone row or installs the adapter. Search text passes through onSearchStart into the
 * adapter's filter query, and child navigation is handed to the host activity.
 */
package com.lannoren.appmakerstorenative.gadgets;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.BaseAppActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.TagLog;
import com.lannoren.appmakerstorenative.view.tabs.ActionBarUtils;
import com.lannoren.appmakerstorenative.view.tabs.GadgetTab;

import java.util.Arrays;
import java.util.List;

public abstract class BaseGadgetListFragment extends ListFragment implements GadgetFragment, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Id of the default loader. onLoadFinished handles results only for this id.
     */
    protected static final int LOADER_DEFAULT = 0;

    private long mGadgetId;
    private long mParentId;

    /**
     * Must be set before onViewCreated to have any effect. When false, a subclass has to start its
     * own loader.
     */
    private boolean mRunDefaultLoader = true;

    /**
     * Built in onCreate and shared by the loader and the default filter provider. Values set
     * before onCreate are overwritten there.
     */
    private String mMainSelection;
    private String[] mMainSelectionArgs;

    private CursorAdapter mMainAdapter;
    private FilterQueryProvider mFilterQueryProvider;
    /**
     * The cursor from the last search. It is kept only so it can be closed when the next search
     * replaces it.
     */
    private Cursor mFilteredCursor;

    public BaseGadgetListFragment() {

    }

    public boolean isRunDefaultLoader() {
        return mRunDefaultLoader;
    }

    public void setRunDefaultLoader(boolean runDefaultLoader) {
        this.mRunDefaultLoader = runDefaultLoader;
    }

    public long getGadgetId() {
        return this.mGadgetId;
    }

    public long getParentId() {
        return this.mParentId;
    }

    protected String getMainSelection() {
        return this.mMainSelection;
    }

    protected void setMainSelection(String selection) {
        this.mMainSelection = selection;
    }

    protected String[] getMainSelectionArgs() {
        return this.mMainSelectionArgs;
    }

    protected void setMainSelectionArgs(String[] args) {
        this.mMainSelectionArgs = args;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item is added only for searchable gadgets with an attached activity.
        if (isSearchable() && getActivity() != null) {
            // we need support actionbar here
            final ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (ab != null) {
                // The action bar's themed context makes the search view match the bar's styling.
                final SearchView searchView = new SearchView(ab.getThemedContext());
                menu.add(R.string.base_fragment_search_view)
                        .setActionView(searchView)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                searchView.setQueryHint(getString(R.string.base_fragment_search_view));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit to the search view's default handling.
                        // Filtering already happens on every text change.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each keystroke reruns the filter query right away through onSearchStart.
                        onSearchStart(newText);
                        return true;
                    }

                });
            }
        }
    }

    @Nullable
    protected AppSpiceManager getSpiceManager() {
        // Throws IllegalStateException when the fragment is detached or the host is not a
        // BaseAppActivity. Otherwise it returns whatever the activity's getSpiceManager gives.
        Activity a = getActivity();
        if (a == null || !(a instanceof BaseAppActivity)) {
            throw new IllegalStateException("If you call getSpiceManager(), parent activity should extend BaseAppActivity");
        }
        return ((BaseAppActivity)a).getSpiceManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mRunDefaultLoader) {
            // Bundle.EMPTY is passed because the default onCursorLoaderCreate builds its query
            // from fields, not from args.
            getLoaderManager().initLoader(LOADER_DEFAULT, Bundle.EMPTY, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If this throws NullPointerException, the fragment carries on without an options
            // menu.
            setHasOptionsMenu(true);
        } catch (NullPointerException e) {
            // we just can't have the menu here
        }

        mGadgetId = GadgetParamBundle.getGadgetId(getArguments());
        mParentId = GadgetParamBundle.getParentId(getArguments());

        // The id is boxed only so it can be turned into the string selection argument.
        Long parentId = getParentId();
        // This is construction like "parent_id = ?"
        mMainSelection = (getSelectionParentColumn() == null ? "parent_id" : getSelectionParentColumn()) + " = ?";
        // Example: with parent id 42 and no column override, the selection is "parent_id = ?" and
        // the args are {"42"}.
        mMainSelectionArgs = new String[] { parentId.toString() };

        // A provider from a subclass takes priority. The default is built only when
        // getFilterQueryProvider returns null.
        mFilterQueryProvider = getFilterQueryProvider();
        if (mFilterQueryProvider == null) {
            mFilterQueryProvider = new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence constraint) {
                    String selection = getMainSelection();
                    String[] selectionArgs = getMainSelectionArgs();

                    if (constraint != null) {
                        String filterColumnName = getSearchFilterableColumn();
                        // Example: constraint "ab" with default columns gives "parent_id = ? AND
                        // title LIKE ?" with args {"42", "%ab%"}, which matches any title
                        // containing ab.
                        selection += " AND "
                                + (filterColumnName == null ? "title" : filterColumnName)
                                + " LIKE ?";
                        // the search text is passed as a bound argument
                        String[] mainArgs = selectionArgs == null ? new String[0] : selectionArgs;
                        // The array grows by one slot so the main args keep their order ahead of
                        // the LIKE placeholder.
                        selectionArgs = Arrays.copyOf(mainArgs, mainArgs.length + 1);
                        selectionArgs[mainArgs.length] = "%" + constraint.toString() + "%";
                    } else {
                        // A null constraint falls back to the plain parent selection, with the
                        // main args left unchanged.
                        selection = mMainSelection;
                    }
                    // No sort order is passed here, unlike the loader's "position", so filtered
                    // rows come in the provider's default order. An activity must be attached when
                    // this runs.
                    Cursor data = getActivity().getContentResolver().query(getContentUri(), null, selection, selectionArgs, null);
                    return data;
                }
            };
        }
        // The host must be an AppCompatActivity. This runs after the ids are set, so the tabs can
        // use getGadgetId.
        ActionBarUtils.initGadgetTabs(((AppCompatActivity) getActivity()), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public FilterQueryProvider getFilterQueryProvider() {
        return null;
    }

    /**
     * Null means the default filter uses the "title" column.
     */
    protected String getSearchFilterableColumn() {
        return null;
    }
    /**
     * Null means the main selection uses the "parent_id" column.
     */
    protected String getSelectionParentColumn() {
        return null;
    }

    @Override
    public List<GadgetTab> onTabsCreate(AppCompatActivity actionBar) {
        return null;
    }

    /**
     * Set it to false to avoid auto loading of child fragments if there is only one row.
     * Enabled by default.
     */
    protected boolean isAutoSwitchOnChildFragmentIfOneItem() {
        // Subclasses return false to keep a single-row result shown as a list.
        return true;
    }

    @Override
    public void onTabsReset(ActionBar actionBar) {
        ActionBarUtils.resetActionBar(actionBar);
    }


    @Override
    public void onSearchStart(CharSequence newText) {
        // Nothing is filtered until a load has installed an adapter.
        if (mMainAdapter != null) {
            // the loader owns its cursor: swap the filtered one in and close only the one filtered before
            Cursor filtered = mMainAdapter.runQueryOnBackgroundThread(newText);
            mMainAdapter.swapCursor(filtered);
            // The old filtered cursor is closed only after the new one is swapped in, so the
            // adapter never holds a closed cursor.
            if (mFilteredCursor != null) {
                mFilteredCursor.close();
            }
            mFilteredCursor = filtered;
            mMainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        // The query uses whatever selection and args the fields hold when the loader is created,
        // and sorts by the "position" column.
        return new CursorLoader(
                getActivity(),
                getContentUri(),
                null,
                getMainSelection(),
                getMainSelectionArgs(),
                "position");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return onCursorLoaderCreate(getActivity(), id, args);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        // For a CursorAdapter, getItem returns the cursor moved to that row, and id is the row id
        // the adapter reports.
        loadChildFragment(id, true, (Cursor) getListAdapter().getItem(position));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // Results arriving after the fragment is detached are ignored.
        if (!BaseGadgetListFragment.this.isAdded()) {
            return;
        }
        if (loader.getId() == LOADER_DEFAULT) {

            // Auto-switch happens only for exactly one row. Zero rows or several rows fall through
            // to showing the list.
            if (isAutoSwitchOnChildFragmentIfOneItem() && data.getCount() == 1) {
                final int columnIndex = data.getColumnIndex(BaseColumns._ID);
                // columnIndex is -1 when the cursor has no _id column. That case, like a failed
                // moveToFirst, only logs an error.
                if (columnIndex >= 0 && data.moveToFirst()) {
                    // switch to the single item's child fragment on the next loop iteration
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached by the time the posted task
                            // runs.
                            if (getFragmentManager() == null) {
                                return;
                            }
                            long id = data.getLong(columnIndex);
                            // replace this list fragment on the back stack by the child fragment
                            getFragmentManager().popBackStack();
                            // Example: with one back stack entry, the pop leaves zero, so the
                            // child is opened without being added to the back stack. With two
                            // entries, one remains and the child is added.
                            loadChildFragment(id, getFragmentManager().getBackStackEntryCount() > 0, data);
                        }
                    });
                } else {
                    TagLog.e(this, "No id found when switching to child fragment");
                }
            } else {
                // A new adapter is requested on every default load and replaces the previous one.
                // Attaching the provider makes runQueryOnBackgroundThread use the filter query.
                mMainAdapter = getMainAdapter(data);
                if (mMainAdapter != null) {
                    mMainAdapter.setFilterQueryProvider(mFilterQueryProvider);
                }

                setListAdapter(mMainAdapter);
            }
        }
    }

    /**
     * Subclasses build the adapter that displays the loaded cursor. Returning null leaves the list
     * without an adapter.
     */
    protected abstract CursorAdapter getMainAdapter(Cursor data);

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
        return NO_CHILD;
    }

    /**
     * Does nothing when getChildFragment returns null (NO_CHILD is the default), when the id is
     * negative, or when the host is not a child interaction listener. The bundle carries this
     * gadget's id and uses the picked row's id as the child's parent id.
     */
    protected void loadChildFragment(long id, boolean addToBackStack, Cursor cursorAtCurrentPos) {
        Activity a = getActivity();

        Class<? extends Fragment> clazz = getChildFragment(cursorAtCurrentPos);
        if (clazz != null && id >= 0) {

            GadgetParamBundle gpb = new GadgetParamBundle();
            gpb.setGadgetId(getGadgetId());
            gpb.setParentId(id);

            // This check also fails when the fragment has no activity.
            if (a instanceof OnGadgetChildFragmentInteractionListener) {
                OnGadgetChildFragmentInteractionListener gadgetInteractionListener = (OnGadgetChildFragmentInteractionListener)a;
                gadgetInteractionListener.onGadgetChildSelected(clazz, gpb.getBundle(), addToBackStack);
            }
        }
    }
}
