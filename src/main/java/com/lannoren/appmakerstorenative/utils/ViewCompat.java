/*
 * Sets a view's background with setBackground from API 16 and with the older setBackgroundDrawable
 * below that.
 */
package com.lannoren.appmakerstorenative.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ViewCompat {

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
