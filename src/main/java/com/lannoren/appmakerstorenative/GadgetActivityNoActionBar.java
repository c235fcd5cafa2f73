/*
 * Runs the same screen flow as GadgetActivity. Its static helpers start this subclass instead, and
 * getGadgetTheme picks the NoActionBar style that matches the light or dark setting.
 */
package com.lannoren.appmakerstorenative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lannoren.appmakerstorenative.utils.AppContentSettings;

/**
 * GadgetActivity with a NoActionBar theme, for fragments that set their own toolbar.
 */
public class GadgetActivityNoActionBar extends GadgetActivity {

    /**
     * Hides GadgetActivity.start. Calling start through GadgetActivity would launch the action-bar
     * variant, because static methods are bound by the class named in the call.
     */
    public static void start(Activity activity, String fragmentClassName, Bundle args) {
        checkFragmentClass(activity, fragmentClassName);
        activity.startActivity(getStartIntent(activity, fragmentClassName, args));
    }

    public static Intent getStartIntent(Context context, String fragmentClassName, Bundle args) {
        return getStartIntent(context, GadgetActivityNoActionBar.class, fragmentClassName, args);
    }

    @Override
    protected int getGadgetTheme(AppContentSettings settings) {
        return settings.isLight() ? R.style.AppTheme_NoActionBar : R.style.AppTheme_Dark_NoActionBar;
    }
}
