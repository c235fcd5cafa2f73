/*
 * Shows a list of link titles and opens the matching URL in another app when one is tapped. It
 * never switches to a child fragment, and the base class supplies the rest of the list logic.
 */
package com.lannoren.appmakerstorenative.gadgets.gotoweb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;

public class GotowebMainFragment extends BaseGadgetListFragment {

    @Override
    protected CursorAdapter getMainAdapter(Cursor cursor) {
        String[] from = {"title"};
        int[] to = {android.R.id.text1};
        // Binds only the "title" column to text1 of each row, and passes no flags.
        return new SimpleCursorAdapter(getActivity(), R.layout.list_view_item_link, cursor, from, to, 0);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list row id is used as the _id to look the row up again, which fetches its "url"
        // column.
        Cursor cursor = getActivity().getContentResolver().query(getContentUri(),
                null, "_id = ?", new String[]{Long.toString(id)}, null);
        // If the row is gone by the time of the click, nothing happens apart from closing the
        // cursor.
        if (cursor.moveToFirst()) {
            String url = cursor.getString(cursor.getColumnIndex("url"));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The exception is caught so that a URL no installed app can handle leaves the user on
            // the list.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app can open this link
            }
        }
        cursor.close();
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.getContentUri("gotoweb_item");
    }

    @Override
    protected boolean isAutoSwitchOnChildFragmentIfOneItem() {
        // Returning false keeps the list shown even when it holds a single link.
        return false;
    }
}
