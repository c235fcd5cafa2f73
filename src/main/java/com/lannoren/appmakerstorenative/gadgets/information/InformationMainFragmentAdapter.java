/*
 * Binds rows of an information list cursor to item views showing an image, title, tag summary and
 * child count. Column indices are looked up once in the constructor, and bindView then reads them
 * for each row through a ViewHolder created in newView. Each part of a row is hidden when its
 * value is empty or absent.
 */
package com.lannoren.appmakerstorenative.gadgets.information;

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
import com.lannoren.appmakerstorenative.utils.Glider;

public class InformationMainFragmentAdapter extends CursorAdapter {

    private final int mPhotoLargeIndex;
    private final int mTitleIndex;
    private final int mTagsIndex;
    private final int mCountIndex;

    /**
     * Column names are the exact aliases of the query's expressions, so the tags and count columns
     * are found by their SQL text. Any cursor bound later must have the same columns at the same
     * positions.
     */
    public InformationMainFragmentAdapter(Context context, Cursor c) {
        super(context, c, 0);
        mPhotoLargeIndex = c.getColumnIndex("information_item_photo_large");
        mTitleIndex = c.getColumnIndex("information_item_title");
        mTagsIndex = c.getColumnIndex("REPLACE(GROUP_CONCAT(DISTINCT Tags_title), ',', ', ')");
        mCountIndex = c.getColumnIndex("COUNT(DISTINCT children_count__id)");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The holder is stored on the view so bindView can avoid findViewById for each row.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_gadget_information_item, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.image);
        holder.textViewTitle = (TextView) view.findViewById(android.R.id.text1);
        holder.textViewDescription = (TextView) view.findViewById(android.R.id.text2);
        holder.textViewCount = (TextView) view.findViewById(R.id.count);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        String url = cursor.getString(mPhotoLargeIndex);
        // A null or empty URL hides the image, so recycled rows do not keep an image from another
        // item.
        if (!TextUtils.isEmpty(url)) {
            holder.imageView.setVisibility(View.VISIBLE);
            Glider.show(context, url, holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        holder.textViewTitle.setText(cursor.getString(mTitleIndex));

        // A null tag value, meaning no tags, hides the description line.
        final CharSequence tags = cursor.getString(mTagsIndex);
        if (tags == null) {
            holder.textViewDescription.setVisibility(View.GONE);
        } else {
            holder.textViewDescription.setVisibility(View.VISIBLE);
            holder.textViewDescription.setText(tags);
        }

        final int count = cursor.getInt(mCountIndex);
        // A count of zero or less hides the badge. For example, 3 shows "3".
        if (count <= 0) {
            holder.textViewCount.setVisibility(View.GONE);
        } else {
            holder.textViewCount.setVisibility(View.VISIBLE);
            holder.textViewCount.setText(Integer.toString(count));
        }
    }

    private class ViewHolder {
        ImageView imageView;
        TextView textViewTitle, textViewDescription, textViewCount;
    }
}
