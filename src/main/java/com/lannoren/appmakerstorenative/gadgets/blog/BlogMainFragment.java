/*
 * Supplies the blog list to the base gadget list fragment. It provides the adapter, the cursor
 * loader for the current gadget's entries (newest first) and the content URI. It turns search on
 * and names BlogContentFragment as the child fragment for every row.
 */
package com.lannoren.appmakerstorenative.gadgets.blog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;

/**
 * A fragment representing a list of Blog-Items.
 */
public class BlogMainFragment extends BaseGadgetListFragment {

    @Override
    protected CursorAdapter getMainAdapter(Cursor c) {
        return new BlogMainFragmentAdapter(getActivity(), c);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        CursorLoader loader;
        // Loader id 0 selects rows whose parent_id equals the gadget id, ordered by created_at
        // descending. Any other id yields a null loader.
        switch (id) {
            case 0:
                final long gadgetId = getGadgetId();
                loader = new CursorLoader(getActivity(),
                        getContentUri(), null,
                        "parent_id = ?",
                        new String[]{Long.toString(gadgetId)}, "created_at DESC");
                break;
            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.getContentUri("blog_item");
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
        // The same child fragment class is returned whatever the cursor position.
        return BlogContentFragment.class;
    }
}
