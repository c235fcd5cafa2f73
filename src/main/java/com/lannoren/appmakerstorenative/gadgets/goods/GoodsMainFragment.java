/*
 * Lists the goods items of a gadget and opens GoodsContentFragment for a tapped item. Most of the
 * list behaviour comes from BaseGadgetListFragment, and this subclass supplies the loader start,
 * the row adapter, the content URI, the search flag and the child fragment class.
 */
package com.lannoren.appmakerstorenative.gadgets.goods;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;
import com.lannoren.appmakerstorenative.utils.OneParamBundle;

public class GoodsMainFragment extends BaseGadgetListFragment {

    private static final String PARAM_GADGET_ID = "gadget_id";
    public static final int LOADER_GOODS = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts loader LOADER_GOODS with this gadget's id under the key "gadget_id". The fragment
        // itself receives the loader callbacks.
        getLoaderManager().initLoader(LOADER_GOODS, OneParamBundle.newInstance(PARAM_GADGET_ID, getGadgetId()), this);
    }

    @Override
    protected CursorAdapter getMainAdapter(final Cursor cursor) {
        // Builds the adapter for each cursor the base class passes in.
        return new GoodsMainFragmentAdapter(getActivity(), cursor);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.getContentUri("goods_item");
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
        // The same detail fragment is returned whatever row the cursor is on.
        return GoodsContentFragment.class;
    }
}
