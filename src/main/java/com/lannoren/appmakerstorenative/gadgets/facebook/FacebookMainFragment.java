/*
 * Lists facebook_item rows for a Facebook gadget using the platform's one-line list layout, with
 * only each row's title shown. The fragment reports itself as searchable and maps every row to
 * FacebookContentFragment.
 */
package com.lannoren.appmakerstorenative.gadgets.facebook;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;

public class FacebookMainFragment extends BaseGadgetListFragment {

    @Override
    protected CursorAdapter getMainAdapter(Cursor data) {
        // columns and fields pair by index: the title column is written into the text1 view of
        // simple_list_item_1.
        String[] columns = {"title"};
        int[] fields = {android.R.id.text1};
        // Flags 0 keeps the adapter from requerying or registering its own content observer.
        return new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, data, columns, fields, 0);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.contentUri("facebook_item");
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursor) {
        return FacebookContentFragment.class;
    }
}
