/*
 * Binds each cached account to a row showing its avatar and display name, falling back to the
 * screen name when no name is known. Accounts without an avatar URL skip image loading. Row views
 * are recycled through a ViewHolder kept in the view tag.
 */
package com.lannoren.appmakerstorenative.gadgets.twitter;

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

/**
 * Adapter for the list of imported twitter users
 *
 */

public class TwitterMainFragmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Users built by TwitterMainFragment from cached rows; the list is held as passed.
     */
    private ArrayList<TwitterItemResponse.User> data;
    private LayoutInflater layoutInflater;

    public TwitterMainFragmentAdapter(Context context, ArrayList<TwitterItemResponse.User> data) {
        this.context = context;
        this.data = data;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    class ViewHolder {
        ImageView imageView;
        TextView textViewUserName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fragment_gadget_twitter_main_item, parent, false);

            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewTwitterMainFragmentItem);
            holder.textViewUserName = (TextView) convertView.findViewById(R.id.textViewTwitterMainFragmentItem);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem returns the list element, so the cast always matches.
        final TwitterItemResponse.User user = (TwitterItemResponse.User) getItem(position);

        String urlImage = user.getProfileImageUrl();
        // Rows built from failed or empty requests have no avatar URL.
        if (urlImage != null) {
            //drop the "_normal" suffix to get a bigger picture
            urlImage = urlImage.replace("_normal", "");
            // replace removes every "_normal" in the URL, not only a trailing one.
            Glider.show(context, urlImage, holder.imageView);
        }

        String name = user.getName();

        // A null name means no details were cached, so the screen name is shown instead.
        if (name != null) {
            holder.textViewUserName.setText(name);
        } else {
            holder.textViewUserName.setText(user.getScreenName());
        }

        return convertView;
    }
}
