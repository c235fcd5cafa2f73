/*
 * Shows short messages. Most methods show a Snackbar on the given view or on the activity's window
 * decor view, long or short, from a string or a string resource; one shows a Toast at a chosen
 * gravity instead.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoren.appmakerstorenative.R;

public class Toaster {

    public static void showLong(View view, String message) { Snackbar.make(view,message, Snackbar.LENGTH_LONG).show();}
    public static void showLong(View view, int messageRes) { Snackbar.make(view,messageRes, Snackbar.LENGTH_LONG).show();}
    /**
     * The Activity overloads anchor the Snackbar on the window decor view, so the caller doesn't
     * need to supply a view.
     */
    public static void showLong(Activity activity, String message) { Snackbar.make(activity.getWindow().getDecorView(),message, Snackbar.LENGTH_LONG).show();}
    public static void showLong(Activity activity, int messageRes) { Snackbar.make(activity.getWindow().getDecorView(), messageRes, Snackbar.LENGTH_LONG).show();}


    public static void showShort(Activity activity, String message) { Snackbar.make(activity.getWindow().getDecorView(),message, Snackbar.LENGTH_SHORT).show();}
    public static void showShort(Activity activity, int messageRes) { Snackbar.make(activity.getWindow().getDecorView(), messageRes, Snackbar.LENGTH_SHORT).show();}

    public static void showError(Activity activity, String messageRes) { Snackbar.make(activity.getWindow().getDecorView(), messageRes, Snackbar.LENGTH_LONG).show(); }

    /**
     * Looks up the Snackbar's text view by R.id.snackbar_text and raises its line limit to 6 so
     * longer errors aren't cut short. If that view isn't found, the default limit stays.
     */
    public static void showMultilineError(Activity activity, String messageRes) {
        Snackbar snackbar = Snackbar
                .make(activity.getWindow().getDecorView(),messageRes, Snackbar.LENGTH_LONG);
        TextView snackTextView = (TextView)snackbar.getView().findViewById(R.id.snackbar_text);
        if(snackTextView != null)
            snackTextView.setMaxLines(6);
        snackbar.show();
    }

    public static void showError(Activity activity, int messageRes) { Snackbar.make(activity.getWindow().getDecorView(), messageRes, Snackbar.LENGTH_LONG).show(); }

    public static void showLongAndGravity(Context context, String message, int gravity) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // The gravity is applied with zero x and y offsets.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
