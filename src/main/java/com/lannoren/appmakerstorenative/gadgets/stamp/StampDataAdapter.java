/*
 * Shows the card's stamp images in a grid. Each entry of data is an image source that Glider loads
 * into a plain ImageView built in code. The first collectedCount positions are drawn opaque and
 * the rest are dimmed. Views handed back through convertView are reused, so each bind sets both
 * the image and the alpha again.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.utils.Glider;

import java.util.ArrayList;

/**
 * Grid of the card's stamp slots: collected slots are shown fully, free slots faded.
 */
public class StampDataAdapter extends BaseAdapter {

    /**
     * Alpha for any slot at or beyond collectedCount.
     */
    private static final float ALPHA_FREE = 0.3f;

    private Context context;
    private ArrayList<String> data;
    /**
     * Number of leading slots drawn as collected. A value of zero or less dims every slot, and a
     * value at or above data.size() shows all of them opaque.
     */
    private int collectedCount;

    public StampDataAdapter(Context context, ArrayList<String> data, int collectedCount) {
        this.context = context;
        this.data = data;
        this.collectedCount = collectedCount;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Padding of 4 dp converted to pixels, so density 2.0 gives 8 px on each side.
            int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
            imageView.setPadding(padding, padding, padding, padding);
        }
        Glider.show(context, data.get(position), imageView);
        // The alpha is set on every bind because a recycled view still carries the alpha of its
        // last position. With collectedCount 3, positions 0 to 2 get alpha 1 and position 3 gets
        // 0.3.
        imageView.setAlpha(position < collectedCount ? 1f : ALPHA_FREE);
        return imageView;
    }
}
