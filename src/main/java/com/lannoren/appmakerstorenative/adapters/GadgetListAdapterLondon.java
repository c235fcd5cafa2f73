/*
 * Binds gadget rows (key, title, event count) from a cursor into list_view_item rows. Text colors
 * follow the app's light or dark setting, and the background is a translucent state color. Column
 * indices are cached once from the cursor given to the constructor. ViewHolder caches the row's
 * views and remembers its gadget key, which setEventsCounter checks before showing a badge.
 * Subclasses reuse the inflater, indices, setEventsCounter and ViewHolder.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.ViewCompat;

public class GadgetListAdapterLondon extends CursorAdapter {

	/**
	 * Columns a query should return; the constructor resolves "key", "title" and "events_count" by
	 * name.
	 */
	public static final String[] PROJECTION = new String[] { "_id", "key", "title",
		"icon_is_dynamic_svg", "icon_large", "events_count" };

	protected final LayoutInflater inflater;
	private int normalColor;
	private int pressedColor;

	/**
	 * Alpha from 0 to 255 applied to both background colors, so 70 gives about 27% opacity.
	 */
	public static final int ALPHA = 70;
	protected int indexKey;
	protected int indexTitle;
	protected int indexEventsCount;


	@SuppressWarnings("deprecation")
	public GadgetListAdapterLondon(Context context, Cursor c, int textColorPrimary) {
		// Flags 0 turn off automatic requery and content-observer registration.
		super(context, c, 0);

		// The cursor must be non-null here. A missing column gives -1, and the cached indices
		// assume any later cursor keeps the same column order.
		indexKey = c.getColumnIndex("key");
		indexTitle = c.getColumnIndex("title");
		indexEventsCount = c.getColumnIndex("events_count");
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.normalColor = textColorPrimary;
		pressedColor = AppContentSettings.getInstance().getSecondaryBackgroundColor();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent){
		final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.list_view_item, parent, false);

        final ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);

        return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		final TextView textView = holder.getTitle();
		String key = cursor.getString(indexKey);
        holder.setGadgetKey(key);

		final String title = cursor.getString(indexTitle);
		textView.setText(title);
        setEventsCounter(cursor, holder);

        boolean light = AppContentSettings.getInstance().isLight();
        if (light) {
            textView.setTextColor(Color.BLACK);
            textView.setShadowLayer(1, 1, 1, Color.WHITE);
        }else{
            textView.setTextColor(Color.WHITE);
            textView.setShadowLayer(1, 1, 1, Color.BLACK);

        }

		// A fresh drawable per bind, because a StateListDrawable tracks the state of the view it
		// is attached to.
		ViewCompat.setBackground(view, getStateListDrawable());

    }

    /**
     * Hides the badge first, so a recycled row never keeps a count from an earlier item. It is
     * shown only for the "events" gadget with a positive count: a count of 3 shows "3", and 0
     * leaves it gone. The colors are set in every case.
     */
    protected void setEventsCounter(Cursor cursor, ViewHolder holder){
        TextView eventsCountTextView = holder.getEventsCount();
        eventsCountTextView.setVisibility(View.GONE);
        if ("events".equals(holder.getGadgetKey())) {
            int eventsCount = cursor.getInt(this.indexEventsCount);

            if (eventsCount > 0) {
                eventsCountTextView.setVisibility(View.VISIBLE);
                eventsCountTextView.setText(String.valueOf(eventsCount));
            }
        }


        if (AppContentSettings.getInstance().isLight()) {
            eventsCountTextView.setTextColor(Color.BLACK);
            eventsCountTextView.setBackgroundColor(Color.WHITE);
        } else {
            eventsCountTextView.setTextColor(Color.WHITE);
            eventsCountTextView.setBackgroundColor(Color.BLACK);
        }
    }



    /**
     * Drops each color's own alpha and uses ALPHA; for example, opaque 0xFF336699 becomes alpha 70
     * with red 0x33, green 0x66 and blue 0x99.
     */
    private StateListDrawable getStateListDrawable(){

        ColorDrawable colorDrawable = new ColorDrawable(Color.argb(ALPHA, Color.red(normalColor), Color.green(normalColor), Color.blue(normalColor)));
        ColorDrawable colorDrawablePressed = new ColorDrawable(Color.argb(ALPHA, Color.red(pressedColor), Color.green(pressedColor), Color.blue(pressedColor)));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, colorDrawablePressed);
        stateListDrawable.addState(new int[]{}, colorDrawable);

        return stateListDrawable;
    }



    /**
     * Looks up a row's views once at inflation; the gadget key is rewritten on every bind, so it
     * always matches the row's current item.
     */
    public static class ViewHolder {
        private TextView title;
        private TextView eventsCount;
        private ImageView imageView;

        public ViewHolder(View view) {
            // Title and icon use platform ids, while the event badge uses an app id, so every
            // layout given to this holder needs all three.
            title = (TextView) view.findViewById(android.R.id.text1);
            eventsCount = (TextView) view.findViewById(R.id.text_view_title_events_count);
            imageView = (ImageView) view.findViewById(android.R.id.icon);
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getEventsCount() {
            return eventsCount;
        }

        private String gadgetKey;

        public String getGadgetKey() {
            return gadgetKey;
        }

        public void setGadgetKey(String gadgetKey) {
            this.gadgetKey = gadgetKey;
        }
    }
}
