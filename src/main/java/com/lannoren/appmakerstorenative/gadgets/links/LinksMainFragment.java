/*
 * Configures the shared gadget list screen for link items. It supplies the provider URI of the
 * links_item table and turns search on. Each row's title column is bound into text1 of a simple
 * row layout, and the same content fragment class opens for whichever row is chosen.
 */
package com.lannoren.appmakerstorenative.gadgets.links;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;

public class LinksMainFragment extends BaseGadgetListFragment {

    @Override
    protected CursorAdapter getMainAdapter(Cursor cursor) {
        String[] from = {"title"};
        int[] to = {android.R.id.text1};
        // Flag 0 means the adapter neither auto-requeries nor registers a content observer on the
        // cursor.
        return new SimpleCursorAdapter(getActivity(), R.layout.list_view_item_link, cursor, from, to, 0);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.contentUri("links_item");
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
        return LinksContentFragment.class;
    }
}
