/*
 * Binds StampHistory records to list rows. Each row shows the date range, the collected/limit
 * count, optionally the gadget's name, and one icon per possible stamp in a FlowLayout. Rows are
 * recycled through a ViewHolder kept in the view's tag. Icons for collected stamps that have both
 * coordinates open a map dialog when tapped.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.wefika.flowlayout.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class StampHistoryAdapter extends BaseAdapter {

    /**
     * Cached in the row's tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        private TextView textViewDate;
        private TextView textViewAmount;
        private FlowLayout linearLayoutRating;
        private TextView textViewTitle;
    }

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<StampHistory> data;
    /**
     * Keyed by gadget id cast to int; read only when showAllHistory is true.
     */
    private HashMap<Integer, String> nameGadgetMap;
    private boolean showAllHistory;
    /**
     * A single params object, 60 by 60 pixels with 4-pixel margins on each side, is shared by
     * every icon this adapter creates.
     */
    private final FlowLayout.LayoutParams layoutParams;

    public StampHistoryAdapter(Context context, HashMap<Integer, String> nameGadgetMap,
                               boolean showAllHistory, ArrayList<StampHistory> data) {
        this.context = context;
        this.nameGadgetMap = nameGadgetMap;
        this.showAllHistory = showAllHistory;
        this.data = data;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutParams = new FlowLayout.LayoutParams(60, 60);
        layoutParams.setMargins(4, 4, 4, 4);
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
        // The position doubles as the id, so an item's id changes if the data list is reordered.
        return position;
    }

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder holder;

        if (itemView == null) {
            itemView = layoutInflater.inflate(R.layout.fragment_gadget_stamp_history_list_item, parent, false);
            holder = new ViewHolder();

            holder.textViewDate = (TextView) itemView.findViewById(R.id.textViewDate);
            holder.textViewAmount = (TextView) itemView.findViewById(R.id.textViewAmount);
            holder.textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            holder.linearLayoutRating = (FlowLayout) itemView.findViewById(R.id.linear_layout_rating);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        final StampHistory stampHistory = data.get(position);

        // Times are epoch seconds, so they are multiplied by 1000L; the long literal keeps the
        // product from overflowing int.
        holder.textViewDate.setText(simpleDateFormat.format(new Date(stampHistory.getStampHistoryStartTime() * 1000L)) +
                " - " + simpleDateFormat.format(new Date(stampHistory.getStampHistoryUpdatedAt() * 1000L)));
        holder.textViewAmount.setText(stampHistory.getCollectedAmount() + "/" + stampHistory.getLimitAmount());

        // With showAllHistory false the title keeps the visibility set in the layout; a gadget id
        // missing from the map leaves the title empty.
        if (showAllHistory) {
            holder.textViewTitle.setVisibility(View.VISIBLE);
            int gadgetId = (int) stampHistory.getGadgetId();
            String nameGadget = nameGadgetMap.get(gadgetId);
            holder.textViewTitle.setText(nameGadget);

        }

        // A recycled row still holds the previous record's icons, so they are cleared before new
        // ones are added.
        holder.linearLayoutRating.removeAllViews();

        ArrayList<StampHistory.StampHistoryCoordinates> listCoordinates = stampHistory.getStampHistoryCoordinatesList();
        int listLength = listCoordinates.size();
        try {
            // One icon per possible stamp. Icons below collectedAmount are full, and those that
            // also have both coordinates get the map icon; the rest are free. Example: limit 5,
            // collected 3 and two coordinate pairs give two map icons, one plain full icon and two
            // free icons.
            for (int i = 0; i < stampHistory.getLimitAmount(); i++) {
                int imageResource;
                String latitude = null, longitude = null;
                if (i < stampHistory.getCollectedAmount()) {
                    if (i < listLength) {
                        latitude = listCoordinates.get(i).getLatitude();
                        longitude = listCoordinates.get(i).getLongitude();
                        imageResource = latitude != null & longitude != null ?
                                R.drawable.stamp_history_item_full_with_coordinates :
                                R.drawable.stamp_history_item_full;
                    } else {
                        imageResource = R.drawable.stamp_history_item_full;
                    }
                } else {
                    imageResource = R.drawable.stamp_history_item_free;
                }
                setImage(holder.linearLayoutRating, imageResource, latitude, longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemView;
    }

    private void setImage(FlowLayout linearLayoutRating, int idResource, final String latitude, final String longitude) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(idResource);
        // Only icons given both coordinates get a click listener; opening the dialog casts context
        // to Activity, so the adapter must be built with one.
        if (latitude != null & longitude != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StampHistoryMapDialogFragment stampHistoryMapDialogFragment =
                            StampHistoryMapDialogFragment.newInstance(latitude, longitude);
                    stampHistoryMapDialogFragment.show(((Activity) context).getFragmentManager(),
                            context.getString(R.string.stamp));
                }
            });
        }
        linearLayoutRating.addView(imageView);
    }
}
