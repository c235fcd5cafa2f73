/*
 * Glide transformation that resizes a bitmap to the requested width and derives the height from
 * its aspect ratio. outHeight is ignored, so the whole image stays visible. The bitmap is returned
 * untouched when the width is unknown or already matches.
 */
package com.lannoren.appmakerstorenative.glide_transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.Target;

/**
 * Scales the bitmap to the full width of the view, keeping its aspect ratio (the whole image stays visible).
 */
public class LogoTransformation extends BitmapTransformation {

    public LogoTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int originalWidth = toTransform.getWidth();
        int originalHeight = toTransform.getHeight();
        // A width of SIZE_ORIGINAL or zero or less gives no usable target, so the image is left as
        // is.
        if (outWidth == Target.SIZE_ORIGINAL || outWidth <= 0 || outWidth == originalWidth) {
            return toTransform;
        }

        double ratio = originalHeight / ((double) originalWidth);
        // Example: a 200x100 source has ratio 0.5, so a width of 400 gives a height of 200. The
        // max with 1 keeps a very wide image from getting a height of zero.
        int resizedHeight = Math.max(1, (int) Math.round(outWidth * ratio));

        return Bitmap.createScaledBitmap(toTransform, outWidth, resizedHeight, true);
    }

    @Override
    public String getId() {
        // Glide uses this id for caching. The transformation has no parameters, so the class name
        // alone identifies it.
        return getClass().getCanonicalName();
    }
}
