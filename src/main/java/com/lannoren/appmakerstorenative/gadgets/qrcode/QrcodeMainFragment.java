/*
 * Configures a searchable list of qr_code_item rows. It supplies the content URI to query, wraps
 * the result in QrcodeMainFragmentAdapter, and names QrcodeContentFragment as the screen a row
 * opens.
 */
package com.lannoren.appmakerstorenative.gadgets.qrcode;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;

public class QrcodeMainFragment extends BaseGadgetListFragment {


  @Override
  protected CursorAdapter getMainAdapter(Cursor data) {
    return new QrcodeMainFragmentAdapter(getActivity(), data);
  }

  @Override
  public boolean isSearchable() {
    return true;
  }

  @Override
  public Uri getContentUri() {
    return AppProvider.getContentUri("qr_code_item");
  }

  @Override
  public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
    return QrcodeContentFragment.class;
  }

}
