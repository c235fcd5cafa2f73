/*
 * Lists the top-level gadgets from AppProvider's gadget table through a CursorLoader and forwards
 * taps to a host that implements OnGadgetFragmentInteractionListener. onCreateView reads the theme
 * and picks the list or the grid. The first onLoadFinished after that builds the matching theme
 * adapter; later loads only swap the cursor. A load with rows also adds PoiGeofencesRetainFragment
 * once, if fine location is granted. The grid's column count follows the row count.
 */
package com.lannoren.appmakerstorenative.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ShowUserActivity;
import com.lannoren.appmakerstorenative.adapters.GadgetListAdapterHongKong;
import com.lannoren.appmakerstorenative.adapters.GadgetListAdapterLondon;
import com.lannoren.appmakerstorenative.adapters.GadgetListAdapterMonteCarlo;
import com.lannoren.appmakerstorenative.adapters.GadgetListAdapterNewYork;
import com.lannoren.appmakerstorenative.adapters.GadgetListAdapterSydney;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.gadgets.poi.PoiGeofencesRetainFragment;
import com.lannoren.appmakerstorenative.gadgets.stamp.StampGeo;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.CursorUtils;

/**
 * The app's top-level gadgets, shown with the adapter of the app content's theme.
 */
public class GadgetListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Id of the only loader this fragment starts; onCreateLoader does not check it, since there is
     * no other.
     */
    private static final int LOADER_GADGETS = 1;
    private static final String SELECTION = "is_sub = 0 AND blocked = 0 AND is_finished = 1";

    private AbsListView mListView;
    private CursorAdapter mAdapter;
    private String mTheme;

    public static GadgetListFragment newInstance() {
        return new GadgetListFragment();
    }

    public GadgetListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gadget_list_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // the profile is there once an end user is logged in
        menu.findItem(R.id.menu_item_profile).setVisible(DataStore.LoginUser.getToken() != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_profile) {
            ShowUserActivity.startShowProfile(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gadget_list, container, false);
        // Read here and kept for createAdapter, so the adapter always matches the list or grid
        // chosen below, even if the setting changes later.
        mTheme = AppContentSettings.getInstance().getMobileTheme();
        if (AppContentSettings.THEME_NEW_YORK.equals(mTheme)) {
            root.findViewById(android.R.id.list).setVisibility(View.GONE);
            mListView = (AbsListView) root.findViewById(R.id.gadget_grid);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView = (AbsListView) root.findViewById(android.R.id.list);
        }
        mListView.setOnItemClickListener(this);
        // A recreated view needs its own adapter, so clearing it makes the next onLoadFinished
        // build one and attach it to the new list instead of swapping into the old one.
        mAdapter = null;
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a running loader after recreation and delivers its last cursor again,
        // so no new query is needed.
        getLoaderManager().initLoader(LOADER_GADGETS, Bundle.EMPTY, this);
        // initStampGeo runs only when the host implements the listener, and the host receives its
        // result.
        if (getActivity() instanceof OnGadgetFragmentInteractionListener) {
            ((OnGadgetFragmentInteractionListener) getActivity()).onLocationSettingsResolverSet(StampGeo.initStampGeo(getActivity()));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every theme adapter gets a cursor with the London adapter's PROJECTION, sorted by
        // position, so any column a theme adapter reads must be in that projection.
        return new CursorLoader(getActivity(), AppProvider.contentUri("gadget"), GadgetListAdapterLondon.PROJECTION,
                SELECTION, null, "position");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (mAdapter == null) {
            mAdapter = createAdapter(cursor);
            mListView.setAdapter(mAdapter);
        } else {
            // Unlike changeCursor, swapCursor leaves the old cursor open, because the loader owns
            // and closes its cursors.
            mAdapter.swapCursor(cursor);
        }
        // POI proximity notices: once the content is stored, a headless retained fragment registers the geofences
        if (cursor.getCount() > 0 && getFragmentManager().findFragmentByTag(PoiGeofencesRetainFragment.TAG) == null
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The tag check keeps this to one instance. commitAllowingStateLoss lets the add run
            // even after state was saved; if the add is lost, the next load finds no tag and adds
            // it again.
            getFragmentManager().beginTransaction().add(new PoiGeofencesRetainFragment(), PoiGeofencesRetainFragment.TAG).commitAllowingStateLoss();
        }
        // The clamp keeps between 1 and COUNT_FOR_WRAP_CONTENT columns: with 0 rows, max(1, 0)
        // gives 1 column; with 2 rows and a larger cap, 2 columns.
        if (mListView instanceof GridView) {
            ((GridView) mListView).setNumColumns(Math.max(1, Math.min(cursor.getCount(), GadgetListAdapterNewYork.COUNT_FOR_WRAP_CONTENT)));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // Drops the adapter's reference to the cursor that the loader is about to close.
            mAdapter.swapCursor(null);
        }
    }

    private CursorAdapter createAdapter(Cursor cursor) {
        // The label colour is the activity theme's textColorPrimaryInverse, or white when it is
        // unset; recycle returns the TypedArray for reuse and must follow the read.
        TypedArray a = getActivity().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimaryInverse});
        int color = a.getColor(0, Color.WHITE);
        a.recycle();
        switch (mTheme) {
            case AppContentSettings.THEME_NEW_YORK:
                return new GadgetListAdapterNewYork(getActivity(), cursor, color);
            case AppContentSettings.THEME_HONG_KONG:
                return new GadgetListAdapterHongKong(getActivity(), cursor, color);
            case AppContentSettings.THEME_MONTE_CARLO:
                return new GadgetListAdapterMonteCarlo(getActivity(), cursor, color);
            case AppContentSettings.THEME_SYDNEY:
                return new GadgetListAdapterSydney(getActivity(), cursor, color);
            // Any other theme value gets the London adapter.
            default:
                return new GadgetListAdapterLondon(getActivity(), cursor, color);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // CursorAdapter.getItem moves the cursor to that row and returns it, and id is the row's
        // _id.
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        if (getActivity() instanceof OnGadgetFragmentInteractionListener) {
            ((OnGadgetFragmentInteractionListener) getActivity()).onNewGadgetSelected(CursorUtils.getString(cursor, "key"), id);
        }
    }
}
