package com.lannoren.appmakerstorenative.view.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.lannoren.appmakerstorenative.R;

/**
 * A {@link ActionBar.TabListener} that creates fragments from a Fragment subclass.
 * When the associated tab is selected, its Fragment will be added to the
 * container view identified by R.id.container.
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {

    private final Activity mActivity;
    private final String mTag;
    private final Class<? extends Fragment> mClass;
    private final Bundle mArgs;
    private Fragment mFragment;
    /**
     * True while an externally supplied fragment is not yet in the container, so its first
     * selection must use replace rather than attach.
     */
    private boolean mFragmentNeedsToBePlaced;

    /**
     * Constructor used each time a new tab is created.
     *
     * @param activity The host Activity, used to instantiate the fragment
     * @param tag      The identifier tag for the fragment
     * @param clz      The fragment's Class, used to instantiate the fragment
     */
    public TabListener(Activity activity, String tag, Class<T> clz, Bundle args) {
        mActivity = activity;
        mTag = tag;
        mClass = clz;
        mArgs = args;
        mFragmentNeedsToBePlaced = false;
    }

    /**
     * Constructor for an already created fragment.
     *
     * @param activity The host Activity, used to instantiate the fragment
     * @param tag      The identifier tag for the fragment
     * @param fragment The fragment we will be managing
     */
    public TabListener(Activity activity, String tag, Fragment fragment, Bundle args) {
        mActivity = activity;
        mTag = tag;
        mFragment = fragment;
        mClass = fragment.getClass();
        mArgs = args;
        mFragmentNeedsToBePlaced = true;
    }

    @SuppressWarnings("unused")
    public TabListener(Activity activity,
                       String tag,
                       Fragment fragment,
                       Bundle args,
                       TabEmptyDetector detector) {
        mActivity = activity;
        mTag = tag;
        mFragment = fragment;
        mClass = fragment.getClass();
        mArgs = args;
        mFragmentNeedsToBePlaced = true;
    }

    /* The following are each of the ActionBar.TabListener callbacks */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Check if the fragment is already initiated
        if (mActivity != null) {
            // Without a fragment, one is created lazily on first selection from mClass with mArgs.
            if (mFragment == null) {
                // If not, instantiate and add it to the activity
                mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
                // replace removes whatever currently occupies R.id.container.
                ft.replace(R.id.container, mFragment, mTag);
            } else if (mFragmentNeedsToBePlaced) {
                // A fragment given from outside has not been added yet
                ft.replace(R.id.container, mFragment, mTag);
                // Cleared so later selections attach the detached fragment instead of replacing it
                // again.
                mFragmentNeedsToBePlaced = false;
            } else {
                // If it exists, simply attach it in order to show it
                ft.attach(mFragment);
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Detaching keeps the fragment instance in the manager but tears down its view.
        // onTabSelected attaches it again.
        if (mFragment != null) {
            // Detach the fragment, because another one is being attached
            ft.detach(mFragment);
        }
    }

    /**
     * Reselecting the current tab does nothing.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
