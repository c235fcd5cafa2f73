/*
 * Binds news rows from a cursor into list items that show a title, up to four lines of tag-free
 * description, a reformatted publication date and an image. newView inflates each item once and
 * caches its children in a ViewHolder tag. bindView refills them for every row and resets or
 * overwrites each field, so recycled views keep nothing from earlier rows. The image is the first
 * jpg, gif or png address found in the description, falling back to the "url_image" column; the
 * image view is hidden when neither exists.
 */
package com.lannoren.appmakerstorenative.gadgets.news;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.Glider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsListItemAdapter extends CursorAdapter {

    private Pattern imageUrlPattern;
    /**
     * Input format for the stored publication date; the English locale makes day and month names
     * parse regardless of the device language.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
    /**
     * Output format with the full month name in the device's locale.
     */
    private SimpleDateFormat simpleDateFormatTrue = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());

    public NewsListItemAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated against the parent for layout parameters but not attached; the adapter attaches
        // it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_gadget_news_secondary_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.textViewTitle = (TextView)view.findViewById(R.id.textViewTitleNewsSecondFragmentItem);
        viewHolder.textViewDate = (TextView)view.findViewById(R.id.textViewDateNewsSecondFragmentItem);
        viewHolder.imageView = (ImageView)view.findViewById(R.id.imageViewNewsSecondFragmentItem);
        viewHolder.textViewDescription = (TextView) view.findViewById(R.id.text_view_description);
        view.setTag(viewHolder);
        return view;
    }
    
    private class ViewHolder{
        TextView textViewTitle;
        TextView textViewDate;
        TextView textViewDescription;
        ImageView imageView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        viewHolder.textViewTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
        viewHolder.textViewDescription.setMaxLines(4);

        String descriptionString = CursorUtils.getString(cursor, "description");

        if(!TextUtils.isEmpty(descriptionString)) {
            // A lazy regex strips tags first, then Html.fromHtml turns any remaining entities into
            // plain characters.
            viewHolder.textViewDescription.setText(Html.fromHtml(descriptionString.replaceAll("<.*?>", "")));
        } else {
            viewHolder.textViewDescription.setText(null);
        }

        // recycled views must not keep the date of a previous item
        viewHolder.textViewDate.setText(null);
        String pubDate = cursor.getString(cursor.getColumnIndex("pub_date"));
        if(pubDate != null){
            try {
                // A date in any other format throws ParseException; the stack trace is printed and
                // the date field stays empty from the reset above.
                Date dateNew = simpleDateFormat.parse(pubDate);
                String date = simpleDateFormatTrue.format(dateNew);
                viewHolder.textViewDate.setText(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String imageUrl = null;

        String desc = cursor.getString(cursor.getColumnIndex("description"));

        // prefer the first image linked in the description
        if (desc != null) {
            Matcher matcher = getImageUrlPattern().matcher(desc);
            if (matcher.find()) {
                imageUrl = matcher.group();
            }
        }

        if (imageUrl == null) {
            imageUrl = cursor.getString(cursor.getColumnIndex("url_image"));
        }

        if (imageUrl != null) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            Glider.show(context, imageUrl, viewHolder.imageView);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Compiled on first use and then reused for the adapter's lifetime.
     */
    private Pattern getImageUrlPattern() {
        if (imageUrlPattern == null) {
            imageUrlPattern = Pattern.compile("(http(s?):/)(/[^/]+)+\\.(?:jpg|gif|png)");
        }

        return imageUrlPattern;
    }
    

}
