/*
 * Turns gadget selections into navigation. A top-level gadget choice builds a parameter bundle
 * from the gadget id and starts GadgetActivity with the fragment name mapped from the key. A child
 * selection swaps two fragment areas in the hosting activity within one transaction. The activity
 * given to the constructor supplies the fragment manager, fragment instantiation and error toasts.
 * A gadget whose fragment cannot be instantiated shows an error toast instead of crashing.
 */
package com.lannoren.appmakerstorenative;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.SubGadgetFragment;
import com.lannoren.appmakerstorenative.gadgets.GadgetLoader;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.LocationSettingsApiResolver;
import com.lannoren.appmakerstorenative.utils.Toaster;

public class GadgetTransactionImpl implements OnGadgetFragmentInteractionListener,
                                                OnGadgetChildFragmentInteractionListener {

    private AppCompatActivity mActivity;

    public GadgetTransactionImpl(AppCompatActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onNewGadgetSelected(String key, long id) {
        openGadget(mActivity, key, id, false);
    }

    @Override
    public void onLocationSettingsResolverSet(LocationSettingsApiResolver resolver) {

    }

    /**
     * Static, so callers without an instance can open a gadget. The same id is stored as both
     * gadget id and parent id. The root flag is true only when the caller is MainActivity, and
     * openStamp adds the stamp marker to the bundle.
     */
    public static void openGadget(Activity activity, String key, long id, boolean openStamp) {
        try {
            GadgetParamBundle bundle = new GadgetParamBundle();
            bundle.setGadgetId(id);
            bundle.setParentId(id);
            if (openStamp) {
                bundle.setOpenStamp();
            }
            bundle.setCallingFromRoot(activity instanceof MainActivity);
            String newFragment = GadgetLoader.getFragmentNameByKey(key);
            GadgetActivity.start(activity, newFragment, bundle.getBundle());
        } catch (Fragment.InstantiationException e) {
            // A key whose fragment cannot be created lands here, and the current screen stays as
            // it is.
            Toaster.showError(activity, "This gadget is not implemented yet");
            e.printStackTrace();
        }
    }

    /**
     * The chosen fragment replaces R.id.container and a SubGadgetFragment replaces
     * R.id.subgadgets, both receiving the same params bundle. The back-stack entry is named after
     * the fragment class and covers both replacements, so one back press restores both areas.
     */
    @Override
    public void onGadgetChildSelected(Class<? extends Fragment> fragmentClass, Bundle params, boolean addToBackStack) {
        try {
            String fragmentClassName = fragmentClass.getName();
            Fragment newFragment = Fragment.instantiate(mActivity, fragmentClassName, params);

            SubGadgetFragment subGadgetFragment = new SubGadgetFragment();
            subGadgetFragment.setArguments(params);

            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.replace(R.id.container, newFragment);
            ft.replace(R.id.subgadgets, subGadgetFragment);

            if (addToBackStack) {
                ft.addToBackStack(fragmentClassName);
            }
            ft.commit();
        } catch (Fragment.InstantiationException e) {
            Toaster.showError(mActivity, "This gadget is not implemented yet");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // commit() throws IllegalStateException after the activity has saved its state; the
            // navigation is then dropped and only logged.
            Log.e("GadgetTransactionImpl", "Fragment already lost state");
        }
    }
}
