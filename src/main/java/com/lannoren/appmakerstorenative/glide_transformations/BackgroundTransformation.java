/*
 * Glide transformation that scales a bitmap, keeping its aspect ratio, so it covers the requested
 * size in both dimensions without cropping.
 */
package com.lannoren.appmakerstorenative.glide_transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Resizes the bitmap without its type conversion (don't fill background in padding).
 */
public class BackgroundTransformation extends BitmapTransformation {

    public BackgroundTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int originalHeight = toTransform.getHeight();
        int originalWidth = toTransform.getWidth();

        // Fit the height first, then the width if the image came out too narrow; e.g. 100x200 (w x
        // h) into 100x100 first gives width 50, so it becomes 100x200.
        double ratio = originalHeight / ((double) originalWidth);
        double resizedHeight = outHeight;
        double resizedWidth = resizedHeight / ratio;

        if (resizedWidth < outWidth) {
            resizedWidth = outWidth;
            resizedHeight = resizedWidth * ratio;
        }

        // Sizes are truncated to int, and false turns off filtering.
        return Bitmap.createScaledBitmap(toTransform, (int)resizedWidth, (int)resizedHeight, false);
    }

    @Override
    public String getId() {
        return getClass().getCanonicalName();
    }
}
