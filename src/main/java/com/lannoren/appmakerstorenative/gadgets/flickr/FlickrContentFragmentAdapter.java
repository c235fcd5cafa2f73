/*
 * Shows a list of FlickrItem objects as rows made of an image and a title. The constructor keeps a
 * reference to the given list rather than a copy, so the count and rows follow later changes to
 * that list. getView inflates a row only when no recycled view is passed; otherwise it reuses the
 * ViewHolder kept in that view's tag.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.Glider;

import java.util.ArrayList;

public class FlickrContentFragmentAdapter extends BaseAdapter {

    private static class ViewHolder {
        ImageView imageView;
        TextView textViewTitle;
    }

    private Context context;
    /**
     * Read by getCount, getItem and getView; a null list makes getCount throw.
     */
    private ArrayList<FlickrItem> flickrItemList;

    public FlickrContentFragmentAdapter(Context context, ArrayList<FlickrItem> flickrItemList) {
        this.context = context;
        this.flickrItemList = flickrItemList;
    }

    @Override
    public int getCount() {
        return flickrItemList.size();
    }

    @Override
    public FlickrItem getItem(int position) {
        return flickrItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflating only on a null convertView avoids repeated inflation and findViewById calls
        // while scrolling.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_gadget_flickr_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageViewFlickrItem);
            viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitleFlickrItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FlickrItem flickrItem = getItem(position);
        // Runs on every bind, fresh or recycled, so a reused row is asked to load this item's
        // image instead of keeping the old one.
        Glider.show(context, flickrItem.getUrlImage(), viewHolder.imageView);
        viewHolder.textViewTitle.setText(flickrItem.getTitle());
        return convertView;
    }
}
