/*
 * Binds each row of an events cursor to an item view. The view shows an optional photo, a title, a
 * formatted start time, an address and a marker that appears only for new events. newView inflates
 * the layout and caches its child views in a ViewHolder stored as the view's tag. bindView reads
 * that tag back and fills the cached views from the cursor's current row, for fresh and recycled
 * views alike.
 */
package com.lannoren.appmakerstorenative.gadgets.events;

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

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventsMainFragmentAdapter extends CursorAdapter {

    private static class ViewHolder {
        ImageView imageView;
        TextView textViewTitle;
        TextView textViewDate;
        TextView textViewAddress;
        TextView textViewNew;
    }

    /**
     * Unpadded day, full month name, four-digit year and 24-hour time. No locale or time zone is
     * passed, so the device defaults apply.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM yyyy HH:mm");

    public EventsMainFragmentAdapter(Context context, Cursor c) {
        // Flags 0 means the adapter neither requeries nor registers its own content observer.
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_gadget_events_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView) view.findViewById(R.id.imageViewEventsItem);
        viewHolder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitleEventsItem);
        viewHolder.textViewDate = (TextView) view.findViewById(R.id.textViewDateEventsItem);
        viewHolder.textViewAddress = (TextView) view.findViewById(R.id.textViewAddressEventsItem);
        viewHolder.textViewNew = (TextView) view.findViewById(R.id.textViewNewEventsItem);
        // bindView casts this tag back, so it can only bind views made by this method.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String url = CursorUtils.getString(cursor, "photo_large");
        // A null or empty photo_large hides the image. Visibility is set in both branches because
        // a recycled view keeps the state of the row it showed before.
        if (!TextUtils.isEmpty(url)) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            Glider.show(context, url, viewHolder.imageView);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }
        viewHolder.textViewTitle.setText(CursorUtils.getString(cursor, "title"));
        // start_at holds seconds and Date takes milliseconds. For example, 1500 becomes 1500000
        // ms; the multiplication is done in long, since getLong returns a long.
        viewHolder.textViewDate.setText(simpleDateFormat.format(new Date(CursorUtils.getLong(cursor, "start_at") * 1000)));
        viewHolder.textViewAddress.setText(CursorUtils.getString(cursor, "address"));
        // Only an is_new value of exactly 1 shows the marker; 0 or any other number hides it.
        viewHolder.textViewNew.setVisibility(CursorUtils.getInt(cursor, "is_new") == 1 ? View.VISIBLE : View.GONE);
    }
}
