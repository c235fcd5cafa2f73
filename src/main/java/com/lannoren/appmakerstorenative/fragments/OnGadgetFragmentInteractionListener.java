/*
 * Callback for a host to open a gadget by key and id, and to be handed a location-settings
 * resolver.
 */
package com.lannoren.appmakerstorenative.fragments;

import com.lannoren.appmakerstorenative.utils.LocationSettingsApiResolver;

public interface OnGadgetFragmentInteractionListener {

    void onNewGadgetSelected(String key, long gadgetId);

    void onLocationSettingsResolverSet(LocationSettingsApiResolver locationSettingsApiResolver);
}
