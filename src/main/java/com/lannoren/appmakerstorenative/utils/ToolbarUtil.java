/*
 * Loads an image with Glide as a bitmap and, once it arrives, makes it the background of the given
 * view with a gradient drawable layered over it. The caller returns at once; the background
 * changes only inside the Glide callback.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;

import com.lannoren.appmakerstorenative.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ToolbarUtil {

    public static void loadImageToToolbar(final Context c, final View toolbar, final String imageUri) {
        Glide.with(c)
                .load(imageUri)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Runs when Glide delivers the bitmap, and replaces the view's background
                        // each time it does.
                        ViewCompat.setBackground(toolbar, prepareGradientDrawable(resource));
                    }

                    @SuppressWarnings("deprecation")
                    private Drawable prepareGradientDrawable(final Bitmap resource) {
                        // Stays null when no bitmap is given, so the view's background is then set
                        // to null.
                        LayerDrawable ld = null;

                        if (resource != null) {
                            BitmapDrawable bd = new BitmapDrawable(c.getResources(), resource);
                            bd.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);

                            GradientDrawable drawable = (GradientDrawable) c.getResources().getDrawable(R.drawable.actionbar_gradient);
                            // Layers are drawn in array order, so the gradient is painted over the
                            // bitmap.
                            ld = new LayerDrawable(new Drawable[]{bd, drawable});
                        }

                        return ld;
                    }
                });
    }
}
