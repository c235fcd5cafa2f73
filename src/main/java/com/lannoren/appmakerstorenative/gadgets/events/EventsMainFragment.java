/*
 * Supplies the hooks a base gadget list calls to show an events gadget. Rows come from the
 * events_gadget_item content URI and are drawn by EventsMainFragmentAdapter. The fragment reports
 * itself as searchable.
 */
package com.lannoren.appmakerstorenative.gadgets.events;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;

/**
 * A fragment representing the list of events of an events gadget.
 */
public class EventsMainFragment extends BaseGadgetListFragment {

    @Override
    protected CursorAdapter getMainAdapter(Cursor c) {
        return new EventsMainFragmentAdapter(getActivity(), c);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.contentUri("events_gadget_item");
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
        // The cursor is not read, so every row opens the same child fragment type.
        return EventsContentFragment.class;
    }
}
