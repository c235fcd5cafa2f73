/*
 * Base for RoboGuice async tasks bound to an Activity: it exposes the context as that Activity and
 * logs each failure's message after the default handling.
 */
package com.lannoren.appmakerstorenative.utils.task;

import android.app.Activity;

import com.lannoren.appmakerstorenative.utils.TagLog;

import roboguice.util.RoboAsyncTask;

public abstract class BaseTask<ResultT> extends RoboAsyncTask<ResultT> {

    protected BaseTask(Activity context) {
        super(context);
    }

    protected Activity getActivity() {
        return (Activity) getContext();
    }

    @Override
    protected void onThrowable(Throwable t) throws RuntimeException {
        super.onThrowable(t);
        TagLog.e(this, t.getMessage());
    }
}
