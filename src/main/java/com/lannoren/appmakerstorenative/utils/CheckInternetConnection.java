/*
 * Checks whether the active network is connected. When it is not, a short "please connect" message
 * is shown before false is returned.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lannoren.appmakerstorenative.R;

public class CheckInternetConnection {

    /**
     * @return true if a network is connected; otherwise tells the user to connect and returns false
     */
    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            return true;
        }
        // Activities show the message through Toaster; any other context, such as the application
        // context, uses a plain Toast.
        if (context instanceof Activity) {
            Toaster.showShort((Activity) context, R.string.please_connect_to_the_internet);
        } else {
            Toast.makeText(context, R.string.please_connect_to_the_internet, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
