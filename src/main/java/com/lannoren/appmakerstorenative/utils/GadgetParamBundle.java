/*
 * Wraps a Bundle of screen arguments under fixed keys. Instance setters write into the wrapped
 * bundle and getBundle hands it out, while static getters read the same keys from any bundle, such
 * as one received as arguments. Absent values come back as 0, null or false, except
 * calling-from-root, which defaults to true.
 */
package com.lannoren.appmakerstorenative.utils;

import android.os.Bundle;

public class GadgetParamBundle {

    private static final String PARAM_GADGET_ID = "gadget_id";
    private static final String PARAM_PARENT_ID = "param_id";
    private static final String PARAM_BUNDLE_TA = "bundle_ta";
    private static final String PARAM_OPEN_STAMP = "open_stamp";

    private static final String PARAM_CURRENT_ITEM_ID = "current_item_id";

    private static final String PARAM_CALLING_FROM_ROOT = "calling_from_root";

    private Bundle bundle;
    private boolean callingFromRoot = true;

    public GadgetParamBundle() {
        // Starts empty; 3 is only an initial capacity hint.
        this.bundle = new Bundle(3);
    }

    public GadgetParamBundle(Bundle bundle) {
        // Copies the given bundle's entries, so later setters don't write into the caller's
        // bundle.
        this.bundle = new Bundle(bundle);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setGadgetId(long gadgetId) {
        bundle.putLong(PARAM_GADGET_ID, gadgetId);
    }

    public void setParentId(long parentId) {
        bundle.putLong(PARAM_PARENT_ID, parentId);
    }

    public void setBundleTA(Bundle bundleTA) {
        bundle.putBundle(PARAM_BUNDLE_TA, bundleTA);
    }

    /**
     * Only ever sets the flag to true; no setter clears it.
     */
    public void setOpenStamp() {
        bundle.putBoolean(PARAM_OPEN_STAMP, true);
    }

    public long getGadgetId() {
        return getGadgetId(bundle);
    }

    public long getParentId() {
        return getParentId(bundle);
    }

    public Bundle getBundleTA() {
        return getBundeTA(bundle);
    }

    public boolean getOpenStamp() {
        return getOpenStamp(bundle);
    }

    /**
     * A null bundle and a missing key both yield 0.
     */
    public static long getGadgetId(Bundle bundle) {
        return bundle != null ? bundle.getLong(PARAM_GADGET_ID) : 0;
    }

    public static long getParentId(Bundle bundle) {
        return bundle != null ? bundle.getLong(PARAM_PARENT_ID) : 0;
    }

    public static Bundle getBundeTA(Bundle bundle) {
        return bundle != null ? bundle.getBundle(PARAM_BUNDLE_TA) : null;
    }

    public static boolean getOpenStamp(Bundle bundle) {
        return bundle != null && bundle.getBoolean(PARAM_OPEN_STAMP);
    }

    public static long getCurrentItemId(Bundle bundle) {
        return bundle != null ? bundle.getLong(PARAM_CURRENT_ITEM_ID) : 0;
    }

    public void setCurrentItemId(long currentItemId) {
        bundle.putLong(PARAM_CURRENT_ITEM_ID, currentItemId);
    }

    public void setCallingFromRoot(boolean callingFromRoot) {
        bundle.putBoolean(PARAM_CALLING_FROM_ROOT, callingFromRoot);
    }

    public boolean isCallingFromRoot() {
        // Returns true when no value was ever set, so only an explicit setCallingFromRoot(false)
        // makes it false.
        return bundle == null || bundle.getBoolean(PARAM_CALLING_FROM_ROOT, true);
    }
}
