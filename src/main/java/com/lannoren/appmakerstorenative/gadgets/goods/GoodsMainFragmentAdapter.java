/*
 * Binds each row of a goods cursor to an item view with an optional photo and a title. newView
 * inflates the layout and caches its two child views in a ViewHolder set as the view's tag.
 * bindView reads that tag back on every bind, including recycled views.
 */
package com.lannoren.appmakerstorenative.gadgets.goods;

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
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.Glider;

public class GoodsMainFragmentAdapter extends CursorAdapter {

    private static class ViewHolder {
        ImageView imageView;
        TextView textViewTitle;
    }

    public GoodsMainFragmentAdapter(Context context, Cursor c) {
        // Flags 0 means the adapter neither requeries nor registers its own content observer.
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_gadget_goods_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView) view.findViewById(R.id.imageViewGoodsMainFragmentItem);
        viewHolder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitleGoodsMainFragmentItem);
        // bindView casts this tag back, so it can only bind views created here.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String urlImage = CursorUtils.getString(cursor, "photo_large");
        // A null or empty photo_large hides the image. Visibility is set in both branches because
        // a recycled view keeps the state of the row it showed before.
        if (!TextUtils.isEmpty(urlImage)) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            Glider.show(context, urlImage, viewHolder.imageView);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }
        // A null title leaves the TextView empty.
        viewHolder.textViewTitle.setText(CursorUtils.getString(cursor, "title"));
    }
}
