/*
 * Base failure handler for requests run through AppSpiceManager. It shows a toast with the
 * server's error message, or a no-connection message. The Activity is held only weakly, so a
 * pending request does not keep a finished screen alive. Subclasses reach the screen through
 * getActivity(), which returns null once the Activity has been collected.
 */
package com.lannoren.appmakerstorenative.data.network;

import android.app.Activity;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.utils.Toaster;

import java.lang.ref.WeakReference;

public abstract class BaseErrorRequestListener<T> implements AppSpiceManager.ErrorRequestListener<T> {

    private WeakReference<Activity> mActivityRef;

    public BaseErrorRequestListener(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            // Dereferences errorResponse.error directly, so both must be non-null when this is
            // called.
            Toaster.showError(activity, errorResponse.error.message);
        }
    }

    @Override
    public void onNoNetwork() {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            Toaster.showError(activity, R.string.error_no_connection);
        }
    }

    protected Activity getActivity() {
        return mActivityRef.get();
    }
}
