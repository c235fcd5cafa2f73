/*
 * A dialog that lets a user ask for access to the app by sending an email address and a captcha
 * answer. A captcha is fetched when the view is created and again on each refresh press; its image
 * is shown and the object is kept in mCurrentCaptcha, whose key is sent with the request. Continue
 * validates both fields, needs a loaded captcha, and then sends a RequestAccessToAppRequest with
 * Continue disabled until the reply arrives. Success closes the dialog and shows a confirmation;
 * failure or no network enables Continue again.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.BaseDialogFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.Captcha;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.RequestAccessModel;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.request.CaptchaRequest;
import com.lannoren.appmakerstorenative.data.network.request.RequestAccessToAppRequest;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.KeyboardUtil;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.rengwuxian.materialedittext.MaterialEditText;

public class LoginRequestRegistrationFragment extends BaseDialogFragment implements View.OnClickListener {

    private MaterialEditText editTextEmail, editTextCaptcha;
    private ImageView ivCaptcha;
    private Button buttonCancel, buttonContinue;
    private ImageButton btnUpdateCaptcha;
    /**
     * Last captcha received; null until the first fetch succeeds, which blocks sending in
     * validateAndSend, and replaced on each refresh so its key matches the image shown.
     */
    private Captcha mCurrentCaptcha;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_request_access, container, false);

        // getDialog() is usable here because the fragment is displayed through show() as a dialog.
        getDialog().setTitle(getString(R.string.request_registration));

        editTextEmail = (MaterialEditText) rootView.findViewById(R.id.edit_text_email);
        editTextCaptcha = (MaterialEditText) rootView.findViewById(R.id.edit_text_captcha);

        ivCaptcha = (ImageView) rootView.findViewById(R.id.ivCaptcha);

        buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
        buttonContinue = (Button) rootView.findViewById(R.id.button_continue);
        btnUpdateCaptcha = (ImageButton) rootView.findViewById(R.id.btnUpdateCaptcha);

        buttonCancel.setOnClickListener(this);
        buttonContinue.setOnClickListener(this);
        btnUpdateCaptcha.setOnClickListener(this);

        // Fetched at once so a captcha is ready by the time the form is filled.
        updateCaptchaImage();

        return rootView;
    }

    private void updateCaptchaImage() {
        // Failure and no network are ignored, so the previous image and captcha stay in place.
        getSpiceManager().execute(new CaptchaRequest(getActivity()), new AppSpiceManager.ErrorRequestListener<Captcha>() {

            @Override
            public void onNoNetwork() {

            }

            @Override
            public void onRequestFailure(int codeResponse, ErrorResponse errorResponse) {

            }

            @Override
            public void onRequestSuccess(Captcha captcha) {
                mCurrentCaptcha = captcha;
                // Loads the image from captchaUrl, with a system progress drawable as the
                // placeholder.
                Glider.showWithPlaceholder(getActivity(), captcha.captchaUrl, ivCaptcha, android.R.drawable.progress_indeterminate_horizontal);
            }
        });
    }

    private void requestRegistration() {
        // Only Continue is disabled; Cancel and captcha refresh stay usable while the request
        // runs.
        setButtonsEnabled(false);
        KeyboardUtil.hide(editTextCaptcha);
        String email = editTextEmail.getText().toString();
        String captcha = editTextCaptcha.getText().toString();
        // mCurrentCaptcha is non-null here because validateAndSend checks it first; a refresh
        // during the request does not change the key already sent.
        RequestAccessModel requestAccessModel = new RequestAccessModel(email, captcha, mCurrentCaptcha.captchaKey);
        getSpiceManager().execute(new RequestAccessToAppRequest(getActivity(), requestAccessModel),
                new AppSpiceManager.ErrorRequestListener<ErrorResponse>() {
                    @Override
                    public void onNoNetwork() {
                        setButtonsEnabled(true);
                    }

                    @Override
                    public void onRequestFailure(int codeResponse, ErrorResponse errorResponse) {
                        // A reply without an error body throws NullPointerException here, which is
                        // caught so that Continue is still enabled again.
                        try {
                            Toaster.showError(getActivity(), errorResponse.error.message);
                        } catch (NullPointerException ex) {

                        }
                        setButtonsEnabled(true);
                    }

                    @Override
                    public void onRequestSuccess(ErrorResponse errorResponse) {
                        // The body is typed as ErrorResponse but not read; any success closes the
                        // dialog.
                        dismiss();
                        Toaster.showLong(getActivity(), R.string.permissions_request_success);
                    }
                });
    }

    /**
     * Toggles only the Continue button.
     */
    private void setButtonsEnabled(boolean isEnabled) {
        if (isEnabled) {
            buttonContinue.setEnabled(true);
        } else {
            buttonContinue.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                getDialog().dismiss();
                break;
            case R.id.button_continue:
                validateAndSend();
                break;
            case R.id.btnUpdateCaptcha:
                updateCaptchaImage();
                break;
        }
    }

    /**
     * Validators are rebuilt on each press; the email field gets both an empty check and a format
     * check, and the captcha field gets an empty check.
     */
    private void validateAndSend() {
        final MaterialEditTextMassValidator validator = new MaterialEditTextMassValidator();
        MaterialEditTextMassValidator.EmptyValidator emptyValidator = new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));

        validator.add(editTextEmail, emptyValidator);
        validator.add(editTextCaptcha, emptyValidator);

        MaterialEditTextMassValidator.EmailValidator emailValidator = new MaterialEditTextMassValidator.EmailValidator(getString(R.string.formvalidations_not_email));
        validator.add(editTextEmail, emailValidator);

        // If no captcha has loaded yet, the press sends nothing and shows no message.
        if (validator.validate() && mCurrentCaptcha != null) {
            requestRegistration();
        }
    }
}
