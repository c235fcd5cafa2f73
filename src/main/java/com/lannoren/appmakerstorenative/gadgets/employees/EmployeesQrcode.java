/*
 * Dialog that shows an employee's QR code. It takes the image URL from the "qr_code_original"
 * argument and loads it into the image view with Picasso, showing ic_no_image if the load fails.
 */
package com.lannoren.appmakerstorenative.gadgets.employees;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.R;
import com.squareup.picasso.Picasso;

public class EmployeesQrcode extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_employees_qrcode, container, false);
        // requestFeature has to run before the dialog's content is set, which is why it is called
        // here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        String urlImageQrcode = this.getArguments().getString(
                "qr_code_original");

        ImageView imageView = (ImageView)rootView.findViewById(R.id.imageViewEmployeesQrcode);

        Picasso.with(getActivity()).load(urlImageQrcode).error(
                R.drawable.ic_no_image).into(imageView);
        return rootView;
    }

}
