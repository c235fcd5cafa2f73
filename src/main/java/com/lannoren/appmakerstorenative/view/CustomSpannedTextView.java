/*
 * Renders HTML in a TextView with clickable links and images fetched by Glide. Text enters through
 * loadSpannedText, which records pixel widths from img style attributes and then sets the parsed
 * HTML on the UI thread; parsing calls getDrawable for each image. The first request for a source
 * starts a load and yields nothing, and when the image arrives it is cached and the stored text is
 * parsed again so the image appears scaled to the view. A size change also triggers a re-parse.
 */
package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Custom spanned text view which loads html with images asynchronously with Html.ImageGetter
 *
 */
public class CustomSpannedTextView extends TextView implements Html.ImageGetter {

    private static final String LOG_TAG = "CustomSpannedTextView";

    /**
     * Source URL to loaded image; a null value marks a load that has started but not finished.
     */
    private Map<String, GlideDrawable> mImagesMap = new HashMap<>();
    private String mOriginalText;
    /**
     * Source URL to the pixel width taken from its style; built once and never rebuilt.
     */
    private Map<String, Integer> mSizesMap;
    private InvalidateListener mInvalidateListener;

    public CustomSpannedTextView(Context context) {
        super(context);
        init();
    }

    public CustomSpannedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private synchronized void extractUrls(String html) {
        // Only the first non-empty HTML is parsed; later texts keep the widths recorded from it.
        if (mSizesMap == null &&
                !TextUtils.isEmpty(html)) {

            mSizesMap = new HashMap<>();

            Elements elms = Jsoup.parse(html).select("img");
            for (Element el : elms) {
                String styleAttrValue = el.attr("style");

                if (!TextUtils.isEmpty(styleAttrValue)) {
                    String key = el.attr("src");

                    String widthField = "width:";
                    int index = styleAttrValue.indexOf(widthField);
                    // When "width:" is absent, index is -1 and this search starts from 0, so both
                    // indices are checked below.
                    int lastIndex = styleAttrValue.indexOf("px", index);

                    if (index < 0 || lastIndex < 0) {
                        continue;
                    }

                    // For "width:300px;height:200px" this takes "300"; a space, as in "width:
                    // 300px", makes parseInt fail and the image is skipped.
                    String widthStr = styleAttrValue.substring(
                            index + widthField.length(),
                            lastIndex);
                    try {
                        int width = Integer.parseInt(widthStr);
                        Log.d(LOG_TAG, key + ": " + width);
                        mSizesMap.put(key, width);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-parsing once the view has a width lets images be sized against it rather than the
        // screen.
        if (w > 0) {
            reloadSpannedText();
        }
    }

    @Override
    public Drawable getDrawable(final String source) {
        // initialize image stub in map
        if (!mImagesMap.containsKey(source)) {
            // The null placeholder keeps repeated parses from starting a second load for the same
            // source.
            mImagesMap.put(source, null);

            final WeakReference<Context> contextRef = new WeakReference<>(getContext());
            Glide.with(contextRef.get()).load(source).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if (contextRef.get() != null) {
                        mImagesMap.put(source, resource);
                        // Re-parsing the stored text makes the parser ask for this image again,
                        // now served from the map.
                        reloadSpannedText();
                    }
                }
            });
        }

        Drawable res = mImagesMap.get(source);

        if (res != null) {
            int w = res.getIntrinsicWidth();
            int h = res.getIntrinsicHeight();

            if (w > 0) {
                if (getWidth() > 0) {
                    // Example: a 600x400 image with style width 300 becomes 300x200; if the view
                    // is only 250 wide, the next step makes it 250x166.
                    if (mSizesMap != null && mSizesMap.containsKey(source) && mSizesMap.get(source) != null) {
                        int sourceWidth = mSizesMap.get(source);
                        h = (int) (h * sourceWidth / ((float) w));
                        w = sourceWidth;
                    }

                    if (w > getWidth()) {
                        h = (int) (h * getWidth() / ((float) w));
                        w = getWidth();
                    }
                } else {
                    // Before layout the screen width is used instead, so a 600x400 image on a
                    // 1080-pixel screen becomes 1080x720.
                    int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                    h = (int) (h * screenWidth / ((float) w));
                    w = screenWidth;
                }
            }

            res.setBounds(0, 0, w, h);

            if (mInvalidateListener != null) {
                mInvalidateListener.onViewUpdate();
            }
        }
        return res;
    }

    public void loadSpannedText(final String text) {
        extractUrls(text);
        // Widths are recorded on the calling thread, while setting the text is posted to the
        // view's queue.
        post(new Runnable() {
            @Override
            public void run() {
                // Empty text is ignored, leaving the shown text and mOriginalText as they were.
                if (!TextUtils.isEmpty(text)) {
                    mOriginalText = text;
                    CustomSpannedTextView.this.setText(Html.fromHtml(mOriginalText, CustomSpannedTextView.this, null));
                    if (mInvalidateListener != null) {
                        mInvalidateListener.onViewUpdate();
                    }
                }
            }
        });
    }

    private void reloadSpannedText() {
        loadSpannedText(mOriginalText);
    }

    public void setInvalidateListener(InvalidateListener mInvalidateListener) {
        this.mInvalidateListener = mInvalidateListener;
    }

    public interface InvalidateListener {
        void onViewUpdate();
    }

}
