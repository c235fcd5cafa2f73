/*
 * Pairs an action bar tab with an optional detector; the package-private fields are read directly
 * by ActionBarUtils when it adds tabs.
 */
package com.lannoren.appmakerstorenative.view.tabs;

import android.support.v7.app.ActionBar;

/**
 * GadgetTab wrapper with TabEmptyDetector
 */
public class GadgetTab {

    ActionBar.Tab mTab;
    TabEmptyDetector mDetector;

    public GadgetTab(ActionBar.Tab tab, TabEmptyDetector detector) {
        mTab = tab;
        mDetector = detector;
    }
}
