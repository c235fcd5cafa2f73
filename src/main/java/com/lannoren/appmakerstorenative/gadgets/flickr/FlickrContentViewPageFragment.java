/*
 * Shows the tapped photo list in a ViewPager opened at the chosen position. The title view and
 * progress bar are handed to FlickrPagerAdapter, which updates them as pages load and change.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;

import java.util.ArrayList;

public class FlickrContentViewPageFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_flickr_content_view_page, container,
                false);
        TextView textViewTitle = (TextView) rootView.findViewById(R.id.textView_title);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Expects the arguments put by FlickrContentFragment's grid click: an int "position" and a
        // parcelable FlickrItem list under "flickr_data_items".
        Bundle args = getArguments();
        int position = args.getInt("position");
        ArrayList<FlickrItem> flickrDataItemList = args.getParcelableArrayList("flickr_data_items");

        FlickrPagerAdapter pagerAdapter = new FlickrPagerAdapter(getActivity(), flickrDataItemList,
                textViewTitle, progressBar);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        // The page margin is given in pixels.
        viewPager.setPageMargin(8);

        return rootView;
    }
}
