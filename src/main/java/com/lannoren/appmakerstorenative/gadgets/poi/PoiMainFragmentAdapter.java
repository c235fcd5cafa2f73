/*
 * Binds point-of-interest rows from a cursor to list items that show an optional photo, a name and
 * an address. newView inflates a row and caches its three child views in a holder stored as the
 * view's tag. bindView runs for every row shown, recycled views included. It reads the holder back
 * and fills the views from the cursor's current position.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.Glider;

public class PoiMainFragmentAdapter extends CursorAdapter {
    private static class ViewHolder {
        ImageView imageView;
        TextView textViewName;
        TextView textViewAddress;
    }

    public PoiMainFragmentAdapter(Context context, Cursor c) {
        // Flag 0 means no auto-requery and no content observer, so new data arrives only through
        // swapCursor or changeCursor.
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_gadget_poi_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView) view.findViewById(R.id.imageViewPoiMainFragmentItem);
        viewHolder.textViewName = (TextView) view.findViewById(R.id.textViewNamePoiMainFragmentItem);
        viewHolder.textViewAddress = (TextView) view.findViewById(R.id.textViewAddressPoiMainFragmentItem);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The URL is built from columns prefixed photo1_ and picked for the device size.
        final String url = Image.getDeviceSizeUrlImage(cursor, context, "photo1_");
        // A null or empty URL hides the image so the text takes its space. The else branch is
        // needed because a recycled row may still show a previous item's image.
        if (!TextUtils.isEmpty(url)) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            Glider.show(context, url, viewHolder.imageView);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }
        viewHolder.textViewName.setText(CursorUtils.getString(cursor, "name"));
        viewHolder.textViewAddress.setText(CursorUtils.getString(cursor, "address"));
    }
}
