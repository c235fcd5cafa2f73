/*
 * Binds each gadget row to an icon, a title and an events badge, styled for the light or dark
 * theme, which is read once at construction. Column indexes are also resolved once in the
 * constructor and reused for every row, so the cursor must keep the same columns. newView inflates
 * the item and stores its ViewHolder as the tag. bindView reads that holder back, fills in the
 * key, badge and title, and hands the icon to loadIcon. loadIcon builds a bundled fallback
 * resource name from the key and theme, then loads any remote icon with Glide, through an SVG
 * pipeline when the row flags it.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.svg.SvgDecoder;
import com.lannoren.appmakerstorenative.utils.svg.SvgDrawableTranscoder;
import com.lannoren.appmakerstorenative.utils.svg.SvgSoftwareLayerSetter;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

public class GadgetListAdapterNewYork extends GadgetListAdapterLondon{
    /**
     * At or below this many rows, newView gives each item an equal share of the screen width
     * instead of the layout's own width.
     */
    public static final int COUNT_FOR_WRAP_CONTENT = 3;

    public static final String DRAWABLE = "drawable";

    private int indexIcon;
    private int indexIconIsDynamicSvg;

    /**
     * The theme flag is captured once, so a later change to the setting only shows in a newly
     * built adapter.
     */
    protected boolean light;

    public GadgetListAdapterNewYork(Context context, Cursor c, int color) {
        super(context, c, color);
        indexIcon = c.getColumnIndex("icon_large");
        indexIconIsDynamicSvg = c.getColumnIndex("icon_is_dynamic_svg");
        light = AppContentSettings.getInstance().isLight();
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        final View rootView = inflater.inflate(R.layout.fragment_subgadgets_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // with only a few items, stretch them evenly across the screen width
        if (this.getCount() <= COUNT_FOR_WRAP_CONTENT){
            // Example: on a 1080 px wide screen with 3 rows, each item gets 1080 / 3 = 360 px.
            // With 4 rows this branch is skipped.
            rootView.setLayoutParams(new AbsListView.LayoutParams(screenWidth / this.getCount(), AbsListView.LayoutParams.MATCH_PARENT));
        }
        return rootView;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        String gadgetKey = cursor.getString(indexKey);
        viewHolder.setGadgetKey(gadgetKey);

        loadIcon(v, context, cursor);

        TextView eventsCount = viewHolder.getEventsCount();
        // The badge is hidden first because views are recycled. Without this, a row that showed a
        // badge would keep it when rebound to another gadget or to a zero count.
        eventsCount.setVisibility(View.GONE);
        // Only the gadget keyed "events" shows a badge, and only when its count is positive.
        if ("events".equals(gadgetKey)){
            int count = cursor.getInt(indexEventsCount);
            if (count > 0) {
                eventsCount.setVisibility(View.VISIBLE);
                eventsCount.setText(String.valueOf(count));
            }
        }

        TextView title = viewHolder.getTitle();
        title.setText(CursorUtils.getString(cursor, "title"));
        if (light){
            title.setTextColor(Color.BLACK);
            title.setShadowLayer(1, 1, 1, Color.WHITE);
            // The text color is the opposite of the badge drawable chosen in setBadgeBackground,
            // so the light theme gets white text on the black badge.
            eventsCount.setTextColor(Color.WHITE);
        } else {
            title.setTextColor(Color.WHITE);
            title.setShadowLayer(1, 1, 1, Color.BLACK);
            eventsCount.setTextColor(Color.BLACK);
        }
        setBadgeBackground(context, eventsCount, light);
    }

    protected void loadIcon(View v, Context context, Cursor cursor){
        String iconUrl = cursor.getString(indexIcon);
        String key = CursorUtils.getString(cursor, "key").toLowerCase();
        // Example: the key "Events" with the light theme looks up "ic_events_black". getIdentifier
        // returns 0 when no such drawable exists.
        final int id = context.getResources().getIdentifier("ic_" + key + (light ? "_black" : "_white"),
                DRAWABLE,
                context.getPackageName());

        ImageView imageView = ((ImageView) v.findViewById(android.R.id.icon));
        if (iconUrl == null){
            imageView.setImageResource(id);
        } else {
            // A value of 1 selects the SVG pipeline. Any other value uses Glide's default image
            // loading.
            if (cursor.getInt(indexIconIsDynamicSvg) == 1){
                GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide
                        .with(context)
                        .using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
                        .from(Uri.class)
                        .as(SVG.class)
                        .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                        .sourceEncoder(new StreamEncoder())
                        .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                        .decoder(new SvgDecoder())
                        .error(id)
                        .animate(android.R.anim.fade_in)
                        .listener(new SvgSoftwareLayerSetter<Uri>());

                // SOURCE caching stores the downloaded bytes. On a cache hit, the cache decoder
                // turns them back into an SVG before it is transcoded to a PictureDrawable.
                requestBuilder
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .load(Uri.parse(iconUrl))
                        .into(imageView);
            } else {
                // When a load fails, both branches show the same bundled fallback id.
                Glide.with(context)
                        .load(iconUrl)
                        .error(id)
                        .into(imageView);
            }
        }
    }

    /**
     * Picks the black badge for the light theme and the white one otherwise. The version checks
     * only choose between the newer and older overloads of getDrawable and setBackground.
     */
    private void setBadgeBackground(Context context, TextView view, Boolean light) {
        final int id = light ? R.drawable.background_events_count_new_york_black : R.drawable.background_events_count_new_york_white;
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= 21){
            drawable = context.getResources().getDrawable(id, null);
        } else {
            drawable = context.getResources().getDrawable(id);
        }
        if (Build.VERSION.SDK_INT >= 16){
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
