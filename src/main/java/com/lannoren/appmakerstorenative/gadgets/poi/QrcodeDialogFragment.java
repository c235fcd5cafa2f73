/*
 * Shows a single image, loaded from a URL given at creation, in a dialog without a title bar. A
 * fallback drawable appears if loading fails.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.R;
import com.bumptech.glide.Glide;

public class QrcodeDialogFragment extends DialogFragment {

    private static final String ARG_IMAGE_URL = "image_url";

    /**
     * The URL travels in the arguments bundle so it survives the fragment being recreated. Create
     * instances through this factory.
     */
    public static QrcodeDialogFragment newInstance(String imageUrl) {
        Bundle args = new Bundle(1);
        args.putString(ARG_IMAGE_URL, imageUrl);
        QrcodeDialogFragment fragment = new QrcodeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_employees_qrcode, container, false);
        // requestFeature must run before the dialog's content view is set, and onCreateView comes
        // early enough for that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageViewEmployeesQrcode);
        Glide.with(this).load(getArguments().getString(ARG_IMAGE_URL)).error(R.drawable.ic_no_image).into(imageView);
        return rootView;
    }
}
