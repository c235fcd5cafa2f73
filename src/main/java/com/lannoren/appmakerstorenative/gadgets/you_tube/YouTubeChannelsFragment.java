/*
 * Lists the channel names set up for the current gadget. A CursorLoader queries the content
 * provider, and a SimpleCursorAdapter puts the "channel" column into a single text row. A tap
 * reads the channel from the tapped row and replaces R.id.container with
 * YouTubeChannelVideosFragment for that channel. The transaction goes on the back stack, so Back
 * returns to this list.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

/**
 * List of the gadget's configured channels; a tap opens the channel's uploads.
 */
public class YouTubeChannelsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Starts with no cursor; the loader callbacks swap cursors in and out of it.
     */
    private SimpleCursorAdapter mChannelsAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mChannelsAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{"channel"}, new int[]{android.R.id.text1}, 0);
        setListAdapter(mChannelsAdapter);
        // Loader id 0. initLoader reconnects to an existing loader after a configuration change
        // instead of querying again.
        getLoaderManager().initLoader(0, Bundle.EMPTY, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // For a cursor adapter, getItem returns the shared cursor already moved to the tapped row.
        Cursor cursor = (Cursor) mChannelsAdapter.getItem(position);
        Fragment fragment = Fragment.instantiate(getActivity(), YouTubeChannelVideosFragment.class.getName(),
                YouTubeChannelVideosFragment.createNewInstanceBundle(CursorUtils.getString(cursor, "channel")));
        // Without addToBackStack, Back would leave the screen instead of returning to this list.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects this gadget's rows whose url_type is "channel", sorted by position. "_id" is
        // projected because CursorAdapter needs that column.
        return new CursorLoader(getActivity(),
                AppProvider.getContentUri("gadget_item_you_tube"),
                new String[]{"_id", "channel"},
                "parent_id=? and url_type =?",
                new String[]{"" + GadgetParamBundle.getGadgetId(getArguments()), "channel"},
                "position");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mChannelsAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the old cursor.
        mChannelsAdapter.swapCursor(null);
    }
}
