/*
 * Adds a short toast to the logging failure handling: an IOException shows the request to connect
 * to the internet, and any other throwable shows a generic error text.
 */
package com.lannoren.appmakerstorenative.utils.task;

import android.app.Activity;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.Toaster;

import java.io.IOException;

/**
 * AsyncTask with catching network exceptions
 */
public abstract class NetworkTask<ResultT> extends BaseTask<ResultT> {

    protected NetworkTask(Activity context) {
        super(context);
    }

    @Override
    protected void onThrowable(Throwable t) throws RuntimeException {
        // Runs first, so every failure is logged before the toast appears.
        super.onThrowable(t);
        if(t instanceof IOException) {
            Toaster.showShort(getActivity(), R.string.please_connect_to_the_internet);
        } else {
            Toaster.showShort(getActivity(), "Unexpected error");
        }
    }
}
