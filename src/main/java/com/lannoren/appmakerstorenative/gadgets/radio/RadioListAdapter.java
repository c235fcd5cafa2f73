/*
 * Binds a cursor of radio rows (its "title" and "_id" columns) to list items that show a name and
 * a play or pause icon. newView inflates a row and stores a ViewHolder as its tag. bindView fills
 * that holder and records in mHolderCache which holder now shows which id. setPlayingStatus uses
 * that cache to flip icons on rows already on screen without a rebind, and mLastPlayingId lets
 * rows bound later pick up the right icon.
 */
package com.lannoren.appmakerstorenative.gadgets.radio;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;

import java.util.HashMap;

public class RadioListAdapter extends CursorAdapter {

    private final LayoutInflater mLayoutInflater;
    private final int mNameIndex;
    private final int mIdIndex;

    /**
     * -1 means no row has been marked yet; setStatusInternal skips negative ids, so the first
     * setPlayingStatus call has no previous row to reset.
     */
    private long mLastPlayingId = -1;
    /**
     * Maps a row id to the holder last bound to it. Entries are never removed, so a recycled
     * holder can stay listed under its old id as well as its new one.
     */
    private HashMap<Long, ViewHolder> mHolderCache;

    public RadioListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNameIndex = cursor.getColumnIndexOrThrow("title");
        mIdIndex = cursor.getColumnIndexOrThrow("_id");

        mHolderCache = new HashMap<>(cursor.getCount());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final View view = mLayoutInflater.inflate(R.layout.fragment_gadget_radio_list_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = getHolder(view);

        holder.radioName.setText(cursor.getString(mNameIndex));
        final long id = cursor.getLong(mIdIndex);
        // Only the row whose id equals mLastPlayingId gets the pause icon, and every other row is
        // reset to play. This matters because the holder may come from a recycled row that showed
        // pause.
        changeIcon(holder, id == mLastPlayingId);
        holder.boundId = id;
        mHolderCache.put(id, holder);
    }

    public void setPlayingStatus(long id, boolean status) {
        // The previous row is reset to play before switching. For example, going from id 3 to id 7
        // turns row 3 to play, then sets row 7 to pause or play according to status.
        setStatusInternal(mLastPlayingId, false);
        mLastPlayingId = id;
        setStatusInternal(id, status);
    }

    private void setStatusInternal(long id, boolean status) {
        if (id >= 0) {
            final ViewHolder holder = mHolderCache.get(id);
            // The boundId check skips a holder that has been recycled onto another row, so a stale
            // cache entry never changes the wrong row's icon.
            if (holder != null && holder.boundId == id) {
                changeIcon(holder, status);
            }
        }
    }

    private void changeIcon(ViewHolder holder, boolean status) {
        if (status) {
            holder.status.setImageDrawable(holder.status.getResources().getDrawable(R.drawable.ic_media_pause));
        } else {
            holder.status.setImageDrawable(holder.status.getResources().getDrawable(R.drawable.ic_media_play));
        }
    }

    private ViewHolder getHolder(View view) {
        return (ViewHolder) view.getTag();
    }

    private static class ViewHolder {
        private final TextView radioName;
        private final ImageView status;
        private long boundId = -1;

        private ViewHolder(View view) {
            radioName = (TextView) view.findViewById(android.R.id.text1);
            status = (ImageView) view.findViewById(R.id.status);
        }
    }
}
