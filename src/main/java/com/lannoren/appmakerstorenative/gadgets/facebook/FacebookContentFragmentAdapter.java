/*
 * Renders FacebookItem posts as list rows. Each row has an optional image loaded by Glide, a title
 * that is plain text or an underlined, link-colored view opening urlTitle, a description with web
 * URLs linkified, and a formatted date that links to urlDate when one exists. Views are cached in
 * a ViewHolder and every bind resets visibility and listeners so recycled rows show no stale
 * state.
 */
package com.lannoren.appmakerstorenative.gadgets.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookContentFragmentAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private List<FacebookItem> data;
    /**
     * Taken from the title view's default link color when a row is first inflated, and applied by
     * setSpan so clickable titles look like links.
     */
    private int color;
    /**
     * Formats the day number, full month name and four-digit year in the default locale.
     */
    private SimpleDateFormat simpleDateFormatTrue = new SimpleDateFormat("d MMMM yyyy");
    /**
     * Matches any non-empty run of characters, so Linkify treats the whole date text as one match.
     */
    private Pattern patternDate = Pattern.compile("[\\W\\w\\s]+");
    private Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
        @Override
        public String transformUrl(Matcher matcher, String url) {
            // Empties the matched text, so the link Linkify builds is just the scheme argument,
            // which is the item's urlDate.
            url = url.replaceAll(patternDate + "", "");
            return url;
        }
    };


    public FacebookContentFragmentAdapter(Context c, List<FacebookItem> data) {
        this.context = c;
        this.data = data;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        Object object = data.get(position);
        return object;
    }

    /**
     * Rows have no stable ids, so the position doubles as the id.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.fragment_gadget_facebook_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.textViewTitle = (TextView) view.findViewById(R.id.textView_title);
            holder.textViewDescription = (TextView) view.findViewById(R.id.textView_description);
            holder.textViewDate = (TextView) view.findViewById(R.id.textView_date);
            color = holder.textViewTitle.getLinkTextColors().getDefaultColor();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final FacebookItem facebookItem = data.get(position);
        String urlImage = facebookItem.getUrlImage();
        if (urlImage != null) {
            holder.imageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(urlImage).into(holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        if (facebookItem.getUrlTitle() == null) {
            holder.textViewTitle.setText(facebookItem.getTitle());
            // Clears a listener a recycled row may still hold from a linked title.
            holder.textViewTitle.setOnClickListener(null);
        } else {
            SpannableString spannable = new SpannableString(facebookItem.getTitle());
            setSpan(spannable);
            holder.textViewTitle.setText(spannable);
            holder.textViewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookItem.getUrlTitle()));
                    context.startActivity(intent);
                }
            });
        }

        holder.textViewDescription.setText(facebookItem.getDescription());
        Linkify.addLinks(holder.textViewDescription, Linkify.WEB_URLS);
        // getDate is formatted without a null check, so every item is expected to carry a date.
        holder.textViewDate.setText(simpleDateFormatTrue.format(facebookItem.getDate()));
        if (facebookItem.getUrlDate() != null) {
            Linkify.addLinks(holder.textViewDate, patternDate, facebookItem.getUrlDate(), null, transformFilter);
        }

        return view;
    }

    private void setSpan(Spannable spannable) {
        // Both spans cover the whole title, from 0 to its length.
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    class ViewHolder {
        ImageView imageView;
        TextView textViewTitle;
        TextView textViewDescription;
        TextView textViewDate;
    }
}
