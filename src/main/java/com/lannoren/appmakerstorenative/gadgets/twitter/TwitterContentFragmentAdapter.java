/*
 * Binds each tweet of a TwitterItemResponse list to a row showing the author's name, avatar, tweet
 * text and date. The text gets links in three passes: Linkify's built-in web, email, phone and map
 * patterns; @mentions pointing to a profile; and #hashtags pointing to the hashtag page. For a
 * retweet, the original author and date are shown instead of the retweeter's. The date is
 * rewritten as day, month name and year, and the whole date text links to a status page built from
 * the shown author's screen name and this item's id. Row views are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.lannoren.appmakerstorenative.gadgets.twitter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.Glider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This adapter shows the tweets of a twitter screen name with their dates
 *
 */

public class TwitterContentFragmentAdapter extends BaseAdapter {
    public static final String HTTP_TWITTER_COM = "http://twitter.com/";
    /**
     * The hashtag filter drops the '#' and adds SRC_HASH, so "#news" yields this prefix, then
     * "news", then SRC_HASH.
     */
    public static final String HTTPS_TWITTER_COM_HASHTAG = "https://twitter.com/hashtag/";
    public static final String SRC_HASH = "?src=hash";
    /**
     * Sits between the screen name and the tweet id in the date link.
     */
    public static final String STATUS = "/status/";
    private Context context;
    private ArrayList<TwitterItemResponse> data;
    private LayoutInflater layoutInflater;

    private Pattern patternScreenName = Pattern.compile("@[a-zA-Z0-9]+");
    private Pattern patternHashTag = Pattern.compile("#[a-zA-Z0-9]+");
    /**
     * Matches runs of word characters and spaces, so a formatted date such as "5 March 2015" is
     * one run and becomes a single link.
     */
    private Pattern patternDate = Pattern.compile("[\\w\\s]+");

    /**
     * Reads the created_at text: short day name, short month name, day, time, zone, year. The
     * English locale lets those names parse whatever language the device uses.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
    /**
     * Uses the default locale, so the month name follows the device language.
     */
    private SimpleDateFormat simpleDateFormatTrue = new SimpleDateFormat("d MMMM yyyy");

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up on
     * the next redraw.
     */
    public TwitterContentFragmentAdapter(Context context, ArrayList<TwitterItemResponse> data) {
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
        TextView textViewUserName, textViewBody, textViewDate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fragment_gadget_twitter_content_item, parent, false);

            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewTwitterContentItem);
            holder.textViewUserName = (TextView) convertView.findViewById(R.id.textViewUserNameTwitterContentItem);

            holder.textViewBody = (TextView) convertView.findViewById(R.id.textViewBodyTwitterContentItem);

            holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDateTwitterContentItem);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TwitterItemResponse twitterItemResponse = data.get(position);

        holder.textViewBody.setText(twitterItemResponse.getText());

        // The mask call must come first. Linkify's mask form clears existing URL spans before
        // adding its own, while the pattern forms below only add spans, so reversing the order
        // would drop the mention and hashtag links.
        Linkify.addLinks(holder.textViewBody, Linkify.ALL);

        Linkify.addLinks(holder.textViewBody, patternScreenName, HTTP_TWITTER_COM);

        Linkify.addLinks(holder.textViewBody, patternHashTag, HTTPS_TWITTER_COM_HASHTAG, null,
                new Linkify.TransformFilter() {
                    @Override
                    public String transformUrl(Matcher match, String url) {
                        // Linkify passes the matched text here, so "#news" becomes "news" plus
                        // SRC_HASH before the hashtag prefix is added.
                        return url.replaceAll("#", "") + SRC_HASH;
                    }
                });

        TwitterItemResponse.User user;
        String createdAt;

        // For a retweet, both the shown author and the date come from the retweeted tweet, not
        // from the account that retweeted it.
        if (twitterItemResponse.getRetweetedStatus() != null) {
            user = twitterItemResponse.getRetweetedStatus().getUser();
            createdAt = twitterItemResponse.getRetweetedStatus().getCreatedAt();

        } else {
            user = twitterItemResponse.getUser();
            createdAt = twitterItemResponse.getCreatedAt();
        }

        holder.textViewUserName.setText(user.getName());

        // The avatar follows the same choice of user as the name.
        Glider.show(context, user.getProfileImageUrl(), holder.imageView);

        try {
            // Parses with the English created_at format, then prints day, full month and year.
            holder.textViewDate.setText(simpleDateFormatTrue.format(simpleDateFormat.parse(createdAt)));

            // The transform filter below replaces the matched date text with the tweet id, so the
            // link is this prefix, then the screen name, STATUS and the id.
            String url = HTTP_TWITTER_COM + user.getScreenName() + STATUS;

            Linkify.addLinks(holder.textViewDate, patternDate, url, null,
                    new Linkify.TransformFilter() {
                        @Override
                        public String transformUrl(Matcher match, String url) {
                            // The id is that of the item at this position, taken from the outer
                            // response even when the author comes from the retweeted tweet.
                            return String.valueOf(twitterItemResponse.getIdStr());
                        }
                    });
        } catch (ParseException e) {
            // If the date does not parse, the date view is not updated here and gets no link; the
            // row is still returned.
            e.printStackTrace();
        }

        return convertView;
    }
}
