/*
 * Builds one ImageView page per FlickrItem, loads its large image URL with Glide, and keeps a
 * title view and progress bar outside the pager in step with it. The title shows the current
 * page's title. The first image load to finish reveals the title and hides the progress bar. A
 * long press offers to save the shown bitmap to the gallery under that title.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.CapturePhotoUtils;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.List;

public class FlickrPagerAdapter extends PagerAdapter {

    private Activity mActivity;
    private List<FlickrItem> flickrItemList;
    /**
     * Item of the current page, set in setPrimaryItem.
     */
    private FlickrItem flickrItem;
    private TextView textViewTitle;
    private ProgressBar progressBar;

    public FlickrPagerAdapter(Activity activity, List<FlickrItem> items, TextView textView, ProgressBar progressBar) {
        mActivity = activity;
        flickrItemList = items;
        textViewTitle = textView;
        this.progressBar = progressBar;

        // The title stays hidden and the progress bar visible until a page's image finishes
        // loading.
        textViewTitle.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setAdjustViewBounds(true);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);

        // Each page loads on its own. The reveal in onResourceReady fires for whichever page
        // finishes first, not only the current one.
        Glide.with(mActivity).load(flickrItemList.get(position).getUrlImage())
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                        super.onResourceReady(drawable, anim);
                        textViewTitle.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(mActivity.getString(R.string.save_image))
                        .setMessage(mActivity.getString(R.string.save_image_to_gallery))
                        .setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only a bitmap-backed drawable can be saved. If the load has not
                                // finished, or Glide produced another drawable type such as an
                                // animated GIF, confirming does nothing.
                                if (!(imageView.getDrawable() instanceof GlideBitmapDrawable)) {
                                    return;
                                }
                                GlideBitmapDrawable bitmapDrawable = (GlideBitmapDrawable) imageView.getDrawable();
                                Bitmap bitmap = bitmapDrawable.getBitmap();
                                // The saved image is named with the title text shown at that
                                // moment, which setPrimaryItem keeps on the current page. A null
                                // result shows no message.
                                String url = CapturePhotoUtils.insertImage(mActivity.getContentResolver(), bitmap,
                                        textViewTitle.getText().toString(), null);
                                if (url != null) {
                                    Toaster.showShort(mActivity, mActivity.getString(R.string.the_image_is_saved));
                                }
                            }
                        })
                        .show();
                return true;
            }
        });

        container.addView(imageView);

        // The view itself is the page key, which isViewFromObject compares by identity and
        // destroyItem removes.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return flickrItemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager calls this for the page in view, often repeatedly, so the shared title always
        // follows the current page.
        flickrItem = flickrItemList.get(position);
        textViewTitle.setText(flickrItem.getTitle());
    }
}
