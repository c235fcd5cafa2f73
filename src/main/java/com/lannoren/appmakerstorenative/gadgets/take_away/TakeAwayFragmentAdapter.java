/*
 * Binds each row of a take-away item cursor to a list row, showing an optional image, the title
 * and an optional subtitle. Rows whose type is "item" also show a vendor and a price; all other
 * rows show a child count instead. The constructor resolves column indexes once, so every cursor
 * bound later must expose the same columns, as listed in PROJECTION. newView inflates a row and
 * stores its looked-up child views as the tag, and bindView reads that tag back on each bind.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.utils.Glider;

public class TakeAwayFragmentAdapter extends CursorAdapter {
    /**
     * Columns a query feeding this adapter must return; the count column is found by its literal
     * expression text, so the query must not rename it.
     */
    public static String[] PROJECTION = new String[]{
            "_id",
            "take_away_item_photo1_large",
            "take_away_item_photo1_small",
            "take_away_item_photo1_android_320",
            "take_away_item_photo1_android_480",
            "take_away_item_photo1_android_800",
            "take_away_item_photo1_android_1280",
            "take_away_item_photo1_android_1920",
            "take_away_item_photo1_android_2560",
            "take_away_item_photo1_original",
            "take_away_item_title",
            "take_away_item_description",
            "take_away_item_subtitle",
            "take_away_item_vendor",
            "take_away_item_price",
            "take_away_item_type",
            "take_away_item_status_name",
            "take_away_item_price_price",
            "take_away_item_price_remote_id",
            "COUNT(DISTINCT take_away_item_children__id)",
            "take_away_item_parent_title",
            "take_away_item_root_id",
    };

    /**
     * Cached once from the constructor's cursor; getColumnIndex gives -1 for any column the cursor
     * lacks.
     */
    private final int mTitleIndex;
    private final int mVendorIndex;
    private final int mPriceIndex;
    private final int mTypeIndex;
    private final int mPriceCollectiveIndex;
    private final int mCountIndex;
    private final int mSubtitleIndex;
    private String mCurrency;

    /**
     * The cursor must not be null, because its column indexes are read here before any binding.
     */
    public TakeAwayFragmentAdapter(Context context, Cursor c, DataStore.KeyValueSaveable.Result result) {
        super(context, c, 0);
        mTitleIndex = c.getColumnIndex("take_away_item_title");
        mVendorIndex = c.getColumnIndex("take_away_item_vendor");
        mPriceIndex = c.getColumnIndex("take_away_item_price");
        mTypeIndex = c.getColumnIndex("take_away_item_type");
        mPriceCollectiveIndex = c.getColumnIndex("take_away_item_price_price");
        mCountIndex = c.getColumnIndex("COUNT(DISTINCT take_away_item_children__id)");
        mSubtitleIndex = c.getColumnIndex("take_away_item_subtitle");
        // A null at any step of the currency, children and code chain lands in the catch, so the
        // price suffix falls back to USD.
        try {
            mCurrency = ((DataStore.KeyValueSaveable) result.get("currency").getAsChildrenObject().get("code"))
                    .getAsString();
        } catch (NullPointerException e) {
            mCurrency = "USD";
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false lets the list attach the row itself while the parent still supplies layout
        // parameters.
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_gadget_take_away_item, parent, false);
        ViewHolder vh = new ViewHolder(rootView);
        rootView.setTag(vh);

        return rootView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was stored by newView, so every recycled row already has its child views
        // looked up.
        ViewHolder vh = (ViewHolder) view.getTag();

        // An empty result hides the image with GONE, so rows without a photo take no space for it.
        String url = Image.getDeviceSizeUrlImage(cursor, context, "take_away_item_photo1_");
        if (!TextUtils.isEmpty(url)) {
            vh.imageView.setVisibility(View.VISIBLE);
            Glider.show(context, url, vh.imageView);
        } else {
            vh.imageView.setVisibility(View.GONE);
        }
        vh.textViewTitle.setText(cursor.getString(mTitleIndex));

        String subtitle = cursor.getString(mSubtitleIndex);
        // Null or empty subtitles collapse the view, and a recycled row showing one is made
        // visible again.
        if (TextUtils.isEmpty(subtitle)) {
            vh.textViewSubtitle.setVisibility(View.GONE);
        } else {
            vh.textViewSubtitle.setVisibility(View.VISIBLE);
            vh.textViewSubtitle.setText(subtitle);
        }

        String type = cursor.getString(mTypeIndex);
        if ("item".equals(type)) {
            // Clears a count left over when this view was last bound to a non-item row.
            vh.textViewCount.setText(null);
            String vendor = cursor.getString(mVendorIndex);
            if (TextUtils.isEmpty(vendor)) {
                // INVISIBLE keeps the vendor area's space, so item rows stay the same height with
                // or without a vendor.
                vh.vendorLayout.setVisibility(View.INVISIBLE);
            } else {
                vh.vendorLayout.setVisibility(View.VISIBLE);
                vh.textViewVendor.setText(vendor);
            }

            // Fall back to the price from the joined price table when the item has none
            float price = cursor.getFloat(mPriceIndex);
            // Non-positive item prices fall back to the joined price, e.g. item price 0 and joined
            // price 4.5 gives "4.5 USD".
            if (price <= 0) {
                price = cursor.getFloat(mPriceCollectiveIndex);
            }
            if (price > 0) {
                vh.textViewPrice.setText(price + " " + mCurrency);
            } else {
                // If both prices are non-positive, a linked price row still shows that value, e.g.
                // "0.0 USD"; with no price row the text is cleared.
                String priceRemoteId = cursor.getString(cursor.getColumnIndex("take_away_item_price_remote_id"));
                if (priceRemoteId != null) {
                    vh.textViewPrice.setText(price + " " + mCurrency);
                } else {
                    vh.textViewPrice.setText(null);
                }
            }
        } else {
            // Non-item rows hide vendor and price and show how many distinct children they have.
            vh.vendorLayout.setVisibility(View.INVISIBLE);
            vh.textViewPrice.setText(null);
            vh.textViewCount.setText(String.valueOf(cursor.getInt(mCountIndex)));
        }
    }

    /**
     * Holds one row's child views so that bindView never has to search the layout; the title uses
     * the platform text1 id.
     */
    private class ViewHolder {
        private ImageView imageView;
        private TextView textViewTitle;
        private TextView textViewSubtitle;
        private LinearLayout vendorLayout;
        private TextView textViewVendor;
        private TextView textViewCount;
        private TextView textViewPrice;

        public ViewHolder(View rootView) {
            imageView = (ImageView) rootView.findViewById(R.id.image);
            textViewTitle = (TextView) rootView.findViewById(android.R.id.text1);
            vendorLayout = (LinearLayout) rootView.findViewById(R.id.take_away_vendor_layout);
            textViewVendor = (TextView) rootView.findViewById(R.id.take_away_vendor_value);
            textViewCount = (TextView) rootView.findViewById(R.id.count);
            textViewPrice = (TextView) rootView.findViewById(R.id.take_away_price);
            textViewSubtitle = (TextView) rootView.findViewById(R.id.text_view_subtitle);
        }
    }
}
