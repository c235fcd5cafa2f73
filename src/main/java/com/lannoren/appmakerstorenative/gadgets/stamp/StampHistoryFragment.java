/*
 * Shows a gadget's stamp history as a list with a summary header. onCreate starts two loaders, one
 * for the gadget's key-value settings and one mapping stamp gadget ids to titles. Each loader sets
 * a readiness flag when it finishes and calls loadLoaderStampShowHistory. That method starts the
 * history loader only once both flags are set, so the history query can use showAllHistory and the
 * adapter can get nameGadgetMap. The history result is reduced to distinct history ids, and each
 * id is re-queried for its fields and coordinates. The results then feed the header and a
 * StampHistoryAdapter.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class StampHistoryFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument key under which newInstance stores the gadget id and onCreate reads it back.
     */
    private static final String GADGET_ID = "gadget_id";

    /**
     * Loader ids that route the shared callbacks in onCreateLoader and onLoadFinished.
     */
    public static final int LOADER_SETTING = 1;
    public static final int LOADER_GADGET_NAME = 2;
    public static final int LOADER_STAMP_SHOW_HISTORY = 3;

    private long gadgetId;

    /**
     * Readiness flags for the settings and gadget-name loaders, and the history loader waits for
     * both to be true.
     */
    private boolean setting, gadgetName;

    /**
     * Stays null until the settings loader reads a row, and the history loader reads it when it
     * builds its selection.
     */
    private Boolean showAllHistory;

    /**
     * Maps gadget id to title. It is filled by the gadget-name loader and stays null if that query
     * returns no rows.
     */
    private HashMap<Integer, String> nameGadgetMap;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    /**
     * Kept so that a later history load can remove the previous header before inflating a new one.
     */
    private View header = null;

    public StampHistoryFragment() {
    }

    public static StampHistoryFragment newInstance(long gadgetId) {
        StampHistoryFragment fragment = new StampHistoryFragment();
        Bundle args = new Bundle();
        args.putLong(GADGET_ID, gadgetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gadgetId = getArguments().getLong(GADGET_ID);
            // Both flags start false so that history loading waits for fresh settings and names.
            setting = gadgetName = false;
            setHasOptionsMenu(true);
            getLoaderManager().initLoader(LOADER_SETTING, Bundle.EMPTY, this);
            getLoaderManager().initLoader(LOADER_GADGET_NAME, Bundle.EMPTY, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_SETTING:
                // Settings rows belong only to this gadget.
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("key_value_saveable"), null, "gadget_id = ?", new String[]{String.valueOf(gadgetId)}, null);
                break;
            case LOADER_GADGET_NAME:
                // Selects every gadget whose key equals the stamp string resource, with only the
                // id and title columns.
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("gadget"), new String[]{"_id", "title", "key"}, "key = ?", new String[]{getString(R.string.stamp)}, null);
                break;
            case LOADER_STAMP_SHOW_HISTORY:
                String selection = null;
                String[] selectionArgs = null;
                // When the setting is false the items are limited to this gadget. Otherwise there
                // is no selection, and items from all gadgets are loaded.
                if (showAllHistory == false) {
                    selection = "gadget_id = ?";
                    selectionArgs = new String[]{String.valueOf(gadgetId)};
                }
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("stamp_history_items"), null, selection, selectionArgs, null);
                break;
        }
        return loader;
    }

    private void loadLoaderStampShowHistory() {
        // Both prerequisite loaders must have reported before the history loader starts. Repeated
        // calls hit initLoader, which keeps the existing loader for the same id.
        if (setting == true && gadgetName == true) {
            getLoaderManager().initLoader(LOADER_STAMP_SHOW_HISTORY, Bundle.EMPTY, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_SETTING:
                // The setting flag is set only when a settings row exists, so with no settings the
                // history never loads.
                if (cursor.moveToFirst()) {
                    DataStore.KeyValueSaveable.Result result = new DataStore.KeyValueSaveable.Result(cursor);
                    showAllHistory = result.get("use_all_gadgets_history").getAsBoolean();
                    setting = true;
                    loadLoaderStampShowHistory();
                }
                break;
            case LOADER_GADGET_NAME:
                if (cursor.moveToFirst()) {
                    nameGadgetMap = new HashMap<>(cursor.getCount());
                    int columnIndexId = cursor.getColumnIndex("_id");
                    int columnIndexTitle = cursor.getColumnIndex("title");
                    int id;
                    String title;
                    do {
                        title = cursor.getString(columnIndexTitle);
                        id = cursor.getInt(columnIndexId);
                        nameGadgetMap.put(id, title);
                    } while (cursor.moveToNext());
                }

                // The flag is set even when no gadget rows came back, so missing names do not hold
                // back the history.
                gadgetName = true;
                loadLoaderStampShowHistory();
                break;
            case LOADER_STAMP_SHOW_HISTORY:
                if (cursor.moveToFirst()) {
                    // The reversed comparator orders ids from highest to lowest and merges
                    // duplicates, so rows with ids 3, 5, 3, 7 give 7, 5, 3.
                    Set<Integer> stampSet = new TreeSet<>(new Comparator<Integer>() {
                        @Override
                        public int compare(Integer o1, Integer o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    int columnIndexStampHistoryId = cursor.getColumnIndex("stamp_history_id");
                    do {
                        int stampHistoryId = cursor.getInt(columnIndexStampHistoryId);
                        stampSet.add(stampHistoryId);
                    } while (cursor.moveToNext());

                    Cursor cursorHistory = null;
                    ArrayList<StampHistory> stampHistoryList = new ArrayList<>(stampSet.size());
                    for (Integer stampHistoryId : stampSet) {
                        // One extra query runs per distinct history id, returning all item rows of
                        // that history.
                        cursorHistory = getActivity().getContentResolver().query(AppProvider.contentUri("stamp_history_items"), null, "stamp_history_id = ?", new String[]{String.valueOf(stampHistoryId)}, null);
                        if (cursorHistory.moveToFirst()) {
                            int columnIndexStampGadgetId = cursorHistory.getColumnIndex("gadget_id");
                            int columnIndexStampIsCleared = cursorHistory.getColumnIndex("is_cleared");
                            int columnIndexStampHistoryCollectedAmount = cursorHistory.getColumnIndex("stamp_history_collected_amount");
                            int columnIndexStampHistoryLimitAmount = cursorHistory.getColumnIndex("stamp_history_limit_amount");
                            int columnIndexStampHistoryStartTime = cursorHistory.getColumnIndex("stamp_history_start_time");
                            int columnIndexStampHistoryUpdatedAt = cursorHistory.getColumnIndex("stamp_history_updated_at");
                            int columnIndexStampHistoryLatitude = cursorHistory.getColumnIndex("latitude");
                            int columnIndexStampHistoryLongitude = cursorHistory.getColumnIndex("longitude");

                            ArrayList<StampHistory.StampHistoryCoordinates> stampHistoryCoordinatesList = new ArrayList<>(cursorHistory.getCount());
                            do {
                                // Each item row contributes one latitude/longitude pair, kept as
                                // strings.
                                stampHistoryCoordinatesList.add(new StampHistory.StampHistoryCoordinates(cursorHistory.getString(columnIndexStampHistoryLatitude), cursorHistory.getString(columnIndexStampHistoryLongitude)));
                            } while (cursorHistory.moveToNext());

                            // Rewinds the cursor so the per-history fields come from the first row
                            // after the coordinate loop has moved past the end.
                            cursorHistory.moveToFirst();
                            stampHistoryList.add(new StampHistory(cursorHistory.getInt(columnIndexStampGadgetId), cursorHistory.getInt(columnIndexStampIsCleared), cursorHistory.getInt(columnIndexStampHistoryCollectedAmount), cursorHistory.getInt(columnIndexStampHistoryLimitAmount), cursorHistory.getInt(columnIndexStampHistoryStartTime), cursorHistory.getInt(columnIndexStampHistoryUpdatedAt), stampHistoryCoordinatesList));
                        }

                        if (cursorHistory != null) {
                            cursorHistory.close();
                        }
                    }

                    // info header
                    long startTime = stampHistoryList.get(stampHistoryList.size() - 1).getStampHistoryStartTime();
                    // The list runs from highest to lowest id, so startTime above comes from the
                    // last entry and updatedAT from the first.
                    long updatedAT = stampHistoryList.get(0).getStampHistoryUpdatedAt();

                    // total counts item rows of the loader cursor, not histories, while bonuses
                    // counts histories whose is_cleared is 1. For example, three histories of four
                    // rows each with two cleared show "12/2".
                    int total = cursor.getCount();
                    int bonuses = 0;

                    for (StampHistory history : stampHistoryList) {
                        if (1 == history.getIsCleared()) {
                            ++bonuses;
                        }
                    }

                    // Removes the header from an earlier load so that reloads do not stack
                    // headers.
                    if (header != null) {
                        getListView().removeHeaderView(header);
                    }
                    // The stored times are multiplied by 1000 before formatting, since Date
                    // expects milliseconds, and they are shown as day.month.year.
                    header = View.inflate(getActivity(), R.layout.fragment_gadget_stamp_history_list_header, null);
                    ((TextView) header.findViewById(R.id.textViewFrom)).setText("From: " + simpleDateFormat.format(new Date(1000L * startTime)));
                    ((TextView) header.findViewById(R.id.textViewTo)).setText("To: " + simpleDateFormat.format(new Date(1000L * updatedAT)));
                    ((TextView) header.findViewById(R.id.textViewTotalBonuses)).setText(total + "/" + bonuses);
                    getListView().addHeaderView(header);

                    // The adapter gets the name map and the show-all flag along with the histories
                    // built above.
                    StampHistoryAdapter adapter = new StampHistoryAdapter(getActivity(), nameGadgetMap, showAllHistory, stampHistoryList);
                    setListAdapter(adapter);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button pops this fragment off the back stack. The method returns true
                // for every item, including ones it does not handle.
                getFragmentManager().popBackStack();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the adapter on pause, and the list is filled again only when the history loader
        // delivers a result.
        setListAdapter(null);
    }
}
