package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;

/**
 * Glide shortcuts for loading images into views.
 */
public class Glider {

    public static void show(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * Local files (photos just taken or picked) are often rewritten under the same path,
     * so the cache key includes the file's modification time.
     */
    public static void show(Context context, File file, ImageView imageView) {
        Glide.with(context)
                .load(file)
                .signature(new StringSignature(file.getAbsolutePath() + file.lastModified()))
                .into(imageView);
    }

    public static void showWithPlaceholder(Context context, String url, ImageView imageView, @DrawableRes int placeholderRes) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholderRes)
                .into(imageView);
    }
}
