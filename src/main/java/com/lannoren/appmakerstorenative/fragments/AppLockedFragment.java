/*
 * Shows a locked-app screen whose clickable view opens the store's pricing-plan page through an
 * ACTION_VIEW intent for that address.
 */
package com.lannoren.appmakerstorenative.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;

public class AppLockedFragment extends BaseAppFragment {

    /**
     * Takes no arguments and sets none, so the fragment holds no state beyond its inflated layout.
     */
    public static AppLockedFragment newInstance() {
        AppLockedFragment fragment = new AppLockedFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_locked, container, false);
        view.findViewById(R.id.app_locked).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is the host_store string resource with /pricing_plan appended
                // directly; no separator is added, so a resource ending in a slash would give two.
                String url = getString(R.string.host_store) + "/pricing_plan";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });
        return view;
    }
}
