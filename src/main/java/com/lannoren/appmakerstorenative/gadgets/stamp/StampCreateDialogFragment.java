/*
 * Dialog that asks for a code and sends it, with the token, session, gadget id, id and clear flag
 * it was built with, through a RoboSpice request. Create it through newInstance, because
 * onCreateView reads every parameter from the arguments bundle. While the request runs, a
 * non-cancelable progress dialog blocks the screen. Both callbacks stop the request's own
 * SpiceManager, hide the progress dialog and report the outcome in a toast. A successful request
 * also closes the dialog.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.ApiSpiceService;
import com.lannoren.appmakerstorenative.data.network.request.CreateAndClearStampByTokenRequest;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.StringTokenizer;

public class StampCreateDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Keys for the arguments bundle. newInstance and onCreateView must use the same set.
     */
    private static final String TOKEN = "token";
    private static final String SESSION_ID = "sessionId";
    private static final String GADGET_ID = "gadgetId";
    private static final String ID = "id";
    private static final String CLEAR = "clear";

    /**
     * Compared with the first word of the failure cause's message to detect a rejected code.
     */
    public static final String ERROR_CODE = "422";

    private EditText editText;

    private String token;
    private String sessionId;
    private long gadgetId;
    private long id;
    private boolean clear;

    private ProgressDialog progressDialog;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * parameters travel in the arguments instead.
     */
    public StampCreateDialogFragment() {
    }

    public static StampCreateDialogFragment newInstance(String token, String sessionId, long gadgetId, long id, boolean clear) {
        StampCreateDialogFragment stampCreateDialogFragment = new StampCreateDialogFragment();
        Bundle args = new Bundle();
        args.putString(TOKEN, token);
        args.putString(SESSION_ID, sessionId);
        args.putLong(GADGET_ID, gadgetId);
        args.putLong(ID, id);
        args.putBoolean(CLEAR, clear);
        stampCreateDialogFragment.setArguments(args);
        return stampCreateDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gadget_stamp_create_dialog, container, false);

        // Read on every view creation, so values survive re-creation as long as they are in the
        // arguments bundle.
        token = getArguments().getString(TOKEN);
        sessionId = getArguments().getString(SESSION_ID);
        gadgetId = getArguments().getLong(GADGET_ID);
        id = getArguments().getLong(ID);
        clear = getArguments().getBoolean(CLEAR);

        getDialog().setTitle(getString(R.string.send) + " " + getString(R.string.code).toLowerCase());

        editText = (EditText) view.findViewById(R.id.editText);
        Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
        Button buttonSend = (Button) view.findViewById(R.id.button_send);

        buttonCancel.setOnClickListener(this);
        buttonSend.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                getDialog().dismiss();
                break;
            case R.id.button_send:
                String code = editText.getText().toString();
                // An empty code shows an error toast and sends nothing.
                if (!TextUtils.isEmpty(code)) {
                    progressBarShow();
                    CreateAndClearStampByTokenRequest createAndClearStampByTokenRequest = new CreateAndClearStampByTokenRequest(getActivity(), token, sessionId, gadgetId, id, code, clear);
                    // A fresh SpiceManager for each send, started with the activity. Each callback
                    // calls shouldStop on this same instance.
                    final SpiceManager spiceManager = new SpiceManager(ApiSpiceService.class);
                    spiceManager.start(getActivity());
                    spiceManager.execute(createAndClearStampByTokenRequest, new RequestListener<Stamp.StampCreate>() {

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            spiceManager.shouldStop();
                            progressBarDismiss();
                            // getCause() or its message can be null, and StringTokenizer then
                            // throws NullPointerException, which the catch below handles.
                            try {
                                // the first token of the cause message is the HTTP status code
                                if (ERROR_CODE.equals(new StringTokenizer(spiceException.getCause().getMessage()).nextToken())) {
                                    Toaster.showError(getActivity(), getString(R.string.code_is_not_correct));
                                } else {
                                    Toaster.showError(getActivity(), spiceException.getMessage());
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                // With no cause message, the raw error is shown only when a
                                // connection exists; offline, the failure is silent.
                                if (CheckInternetConnection.isConnect(getActivity())) {
                                    Toaster.showError(getActivity(), spiceException.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onRequestSuccess(Stamp.StampCreate stampCreate) {
                            spiceManager.shouldStop();
                            progressBarDismiss();
                            // The response's issuance field decides which success message appears.
                            if (stampCreate.getIssuance() != null) {
                                Toaster.showShort(getActivity(), getString(R.string.stamp_was_added_successfully));
                            } else {
                                Toaster.showShort(getActivity(), getString(R.string.stamps_were_cleared));
                            }
                            // Closes the code dialog only after success. On failure it stays open
                            // so the user can retry.
                            getDialog().dismiss();
                        }
                    });
                } else {
                    Toaster.showError(getActivity(), getString(R.string.code_or_coordinates_are_not_present));
                }
                break;
        }
    }

    /**
     * The user cannot dismiss the spinner, so only progressBarDismiss removes it.
     */
    private void progressBarShow() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Called after show() so the custom layout replaces the one the dialog installs when first
        // shown.
        progressDialog.setContentView(R.layout.progressdialog);
    }

    private void progressBarDismiss() {
        // getActivity() is null once the fragment is detached, and progressDialog is null if no
        // send ever happened.
        if (getActivity() != null && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
