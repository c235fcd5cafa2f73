/*
 * Lets a gadget child fragment ask its host to show another fragment class, with arguments and an
 * optional back-stack entry.
 */
package com.lannoren.appmakerstorenative.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface OnGadgetChildFragmentInteractionListener {

    void onGadgetChildSelected(Class<? extends Fragment> whereFragmentClass, Bundle param, boolean addToBackStack);
}
