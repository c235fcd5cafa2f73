/*
 * Binds blog-entry cursor rows to list items showing an optional image, the title and a formatted
 * creation time. newView inflates the item layout and stores its three views in a ViewHolder set
 * as the view's tag. bindView takes them back from the tag for each row, so lookups happen once
 * per recycled view.
 */
package com.lannoren.appmakerstorenative.gadgets.blog;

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

import java.text.SimpleDateFormat;
import java.util.Date;

public class BlogMainFragmentAdapter extends CursorAdapter {
    private static class ViewHolder {
        ImageView imageView;
        TextView textViewTitle;
        TextView textViewDate;
    }

    /**
     * Day without padding, full month name, four-digit year and 24-hour time, in the default
     * locale and time zone.
     */
    private SimpleDateFormat simpleDateFormatTrue = new SimpleDateFormat("d MMMM yyyy HH:mm");

    public BlogMainFragmentAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_gadget_blog_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView) view.findViewById(R.id.imageViewBlogMainFragmentItem);
        viewHolder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitleBlogMainFragmentItem);
        viewHolder.textViewDate = (TextView) view.findViewById(R.id.textViewDateBlogMainFragmentItem);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        final String url = Image.getDeviceSizeUrlImage(cursor, context, "photo1_");
        if (!TextUtils.isEmpty(url)) {
            // Visibility is set in both branches because recycled views may carry the previous
            // row's state. GONE collapses the space when a row has no image.
            viewHolder.imageView.setVisibility(View.VISIBLE);
            Glider.show(context, url, viewHolder.imageView);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }
        viewHolder.textViewTitle.setText(CursorUtils.getString(cursor, "title"));
        Long time = CursorUtils.getLong(cursor, "created_at");
        // created_at holds seconds and Date takes milliseconds, so 1,500 seconds becomes 1,500,000
        // ms.
        Date date = new Date(time * 1000);
        viewHolder.textViewDate.setText(simpleDateFormatTrue.format(date));
    }
}
