/*
 * Renders gadget rows from the Sydney item layout, keeping a ViewHolder in each view's tag for
 * bindView to reuse. Binding copies the gadget key and title from the cursor. The title is always
 * black with a white shadow, whatever the theme. The events counter is left to the inherited
 * setEventsCounter.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;

public class GadgetListAdapterSydney extends GadgetListAdapterLondon {

    public GadgetListAdapterSydney(Context context, Cursor c, int color) {
        super(context, c, color);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.list_view_item_sydney, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);
        return rootView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cast relies on newView having set the tag.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        TextView title = viewHolder.getTitle();
        String key = cursor.getString(indexKey);
        viewHolder.setGadgetKey(key);
        String text = cursor.getString(indexTitle);
        title.setText(text);
        title.setTextColor(Color.BLACK);
        title.setShadowLayer(1, 1, 1, Color.WHITE);

        setEventsCounter(cursor, viewHolder);
    }
}
