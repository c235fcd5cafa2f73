/*
 * Shows the point-of-interest rows as a searchable list without dividers, with the background
 * colour taken from the app settings when they are available. An options-menu action opens the
 * same gadget's points on a map, reusing this fragment's arguments. Tapping a row opens the detail
 * screen for that item in an activity without an action bar, passing the item, gadget and parent
 * ids.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

public class PoiMainFragment extends BaseGadgetListFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called to add the map action.
        setHasOptionsMenu(true);
    }

    @Override
    protected CursorAdapter getMainAdapter(Cursor cursor) {
        return new PoiMainFragmentAdapter(getActivity(), cursor);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    protected String getSearchFilterableColumn() {
        // Search input is matched against the name column of the point rows.
        return "name";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Clearing the divider removes the separator lines between list rows.
        getListView().setDivider(null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        AppContentSettings appContentSettings = AppContentSettings.getInstance();
        // The settings singleton may be absent and the base class may return no view, so the
        // colour is applied only when both exist.
        if ((appContentSettings != null) && (view != null)){
            view.setBackgroundColor(appContentSettings.getBackgroundColor());
        }
        return view;
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.contentUri("poi_item");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.poi_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result;
        switch (item.getItemId()){
            case R.id.open_on_map:
                GadgetParamBundle bundle = new GadgetParamBundle(getArguments());
                // The map screen receives this fragment's own arguments, so it shows the same
                // parent's points. No lat/lon is added, so it fits the camera to all markers.
                GadgetActivity.start(getActivity(), PoiMapFragment.class.getCanonicalName(), bundle.getBundle());
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void loadChildFragment(long itemId, boolean isNeedToCreateAsRoot, Cursor cursor) {
        GadgetParamBundle bundle = new GadgetParamBundle();
        bundle.setCurrentItemId(itemId);
        bundle.setGadgetId(getGadgetId());
        bundle.setParentId(getParentId());
        GadgetActivityNoActionBar.start(getActivity(), PoiDetailFragment.class.getCanonicalName(), bundle.getBundle());
    }

    @Override
    protected boolean isAutoSwitchOnChildFragmentIfOneItem() {
        // Returns false, so the base list class does not take the automatic child switch this hook
        // controls, even for a one-item list.
        return false;
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursor) {
        return PoiDetailFragment.class;
    }
}
