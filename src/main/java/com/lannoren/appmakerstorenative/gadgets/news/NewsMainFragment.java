/*
 * Supplies BaseGadgetListFragment with its news-specific parts. These are a one-line adapter
 * showing each row's title, a loader for the current gadget's rows ordered by "position", the
 * "news_gadget_item" content URI, and NewsListItemFragment as the screen opened for any row.
 */
package com.lannoren.appmakerstorenative.gadgets.news;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;

public class NewsMainFragment extends BaseGadgetListFragment {

    @Override
    protected CursorAdapter getMainAdapter(Cursor data) {

        String[] columns = {"title"};
        int[] fields = {android.R.id.text1};

        return new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, data, columns, fields, 0);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        switch (id) {
            // Only loader id 0 is served; any other id gets null.
            case 0:
                long gadgetId = getGadgetId();
                // Selects the rows whose parent_id equals this gadget's id, sorted by their
                // position column.
                return new CursorLoader(getActivity(),
                        getContentUri(),
                        null,
                        "parent_id = ?",
                        new String[]{Long.toString(gadgetId)},
                        "position");
            default:
                return null;
        }
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.contentUri("news_gadget_item");
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursor) {
        return NewsListItemFragment.class;
    }

}
