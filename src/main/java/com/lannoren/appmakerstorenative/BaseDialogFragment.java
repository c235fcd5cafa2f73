/*
 * Lets dialog fragments reach the host's AppSpiceManager, or get null when detached or hosted by
 * anything but a BaseAppActivity.
 */
package com.lannoren.appmakerstorenative;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;

public class BaseDialogFragment extends DialogFragment {

    public AppSpiceManager getSpiceManager() {
        Activity activity = getActivity();
        return activity instanceof BaseAppActivity ? ((BaseAppActivity) activity).getSpiceManager() : null;
    }
}
