/*
 * Shows a card-entry dialog that cannot be cancelled by back press or outside tap. It builds a
 * Stripe Card from four text fields and marks each field that fails its check. When the whole card
 * passes, it asks Stripe asynchronously for a token, using the publishable key stored in the
 * fragment arguments. The result goes to the target fragment through onActivityResult under
 * STRIPE_DIALOG_REQUEST_CODE: RESULT_OK with the token id under STRIPE_TOKEN_ARG, or
 * RESULT_CANCELED with null data on cancel. Callers should create it with newInstance and set a
 * target fragment before showing it, because sendResultToActivity calls getTargetFragment without
 * a null check.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannoren.appmakerstorenative.BaseDialogFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

public class StripeDialogFragment extends BaseDialogFragment
        implements View.OnClickListener {

    /**
     * The target fragment receives this code in onActivityResult for both outcomes, which lets it
     * tell this dialog's result apart from others.
     */
    public static final int STRIPE_DIALOG_REQUEST_CODE = 784583;
    public static final String STRIPE_TOKEN_ARG = "stripe_token_arg";
    public static final String STRIPE_PUBLISHABLE_KEY_ARG = "stripe_publishable_key_arg";
    private Button btnPurchase;
    private Button btnCancel;
    private MaterialEditText etExpMonth;
    private MaterialEditText etExpYear;
    private MaterialEditText etCardNumber;
    private MaterialEditText etCVC;

    /**
     * A null key is stored as given. It is only read when purchase is pressed, where it is handed
     * to the Stripe constructor.
     */
    public static StripeDialogFragment newInstance(@Nullable String stripePublishableKey) {
        Bundle args = new Bundle();
        args.putString(StripeDialogFragment.STRIPE_PUBLISHABLE_KEY_ARG, stripePublishableKey);
        StripeDialogFragment fragment = new StripeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stripe_dialog, container, false);
        btnPurchase = (Button) v.findViewById(R.id.btnPurchase);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        etExpMonth = (MaterialEditText) v.findViewById(R.id.etMonth);
        etExpYear = (MaterialEditText) v.findViewById(R.id.etYear);
        etCardNumber = (MaterialEditText) v.findViewById(R.id.etCardNumber);
        etCVC = (MaterialEditText) v.findViewById(R.id.etCVC);

        btnPurchase.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // With cancelling turned off, the dialog closes only through sendResultToActivity, so the
        // target fragment always hears either OK or CANCELED.
        getDialog().setTitle(getString(R.string.take_away_stripe_dialog_title));
        setCancelable(false);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPurchase:
                retrieveToken();
                break;
            case R.id.btnCancel:
                sendResultToActivity(null);
                break;
        }
    }

    /**
     * Retrieves the token of the created card from Stripe
     */
    private void retrieveToken() {
        Card card = createAndValidateCard();
        // createAndValidateCard has already flagged the individual fields. This whole-card check
        // only decides whether to contact Stripe, so an invalid card just shows its field errors.
        if(card.validateCard()) {
            String publishableKey = getArguments().getString(STRIPE_PUBLISHABLE_KEY_ARG);
            try {
                // If the constructor throws AuthenticationException, the catch below only logs it.
                // The purchase button stays enabled and no result is sent.
                final Stripe mStripe = new Stripe(publishableKey);
                // Disabled before the request so a second tap cannot start another token request
                // while one is pending. The cancel button stays usable.
                enableButtons(false);
                mStripe.createToken(card, new TokenCallback() {
                    @Override
                    public void onError(Exception error) {
                        // The callback can arrive after the fragment is detached, when getActivity
                        // and the views are no longer usable, so the outcome is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        Toaster.showError(getActivity(), error.getLocalizedMessage());
                        // Re-enabled so the user can correct the card details and try again.
                        enableButtons(true);
                    }

                    @Override
                    public void onSuccess(Token token) {
                        if (!isAdded()) {
                            return;
                        }
                        //pass the token back to the target fragment
                        sendResultToActivity(token);
                        enableButtons(true);
                    }
                });
            } catch (AuthenticationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables the purchase button
     * @param enable Enables the button when true, else disables it
     */
    private void enableButtons(boolean enable){
        if(enable){
            btnPurchase.setEnabled(true);
        }else{
            btnPurchase.setEnabled(false);
        }
    }

    /**
     * Sends the token back to the target fragment and closes the dialog
     * @param token Stripe token data
     */
    private void sendResultToActivity(@Nullable Token token){
        // A null token means the user cancelled. For success, only the token's id string is put in
        // the Intent.
        if(token != null){
            Intent data = new Intent();
            data.putExtra(STRIPE_TOKEN_ARG, token.getId());
            getTargetFragment().onActivityResult(STRIPE_DIALOG_REQUEST_CODE, Activity.RESULT_OK, data);
        }else{
            getTargetFragment().onActivityResult(STRIPE_DIALOG_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
        dismiss();
    }

    /**
     * Creates a card object and marks the invalid fields
     * @return Created card object
     */
    private Card createAndValidateCard(){
        // An empty month or year field leaves -1 here, so the Card can still be built and the
        // expiry checks below decide whether to mark that field.
        int expMonth = -1;
        int expYear = -1;
        String expMonthString = etExpMonth.getText().toString();
        String expYearString = etExpYear.getText().toString();
        if(!TextUtils.isEmpty(expMonthString)){
            expMonth = Integer.parseInt(expMonthString);
        }
        if(!TextUtils.isEmpty(expYearString)){
            expYear = Integer.parseInt(expYearString);
        }

        /**
         * Create the card
         */
        Card card = new Card(
                etCardNumber.getText().toString(),
                expMonth,
                expYear,
                etCVC.getText().toString());
        /**
         * Validate all fields
         */
        String errorMessage = getString(R.string.take_away_stripe_dialog_field_error);
        // The four checks are independent, so every invalid field gets its error at once instead
        // of stopping at the first failure.
        if(!card.validateNumber()){
            etCardNumber.setError(errorMessage);
        }
        if(!card.validateExpYear()){
            etExpYear.setError(errorMessage);
        }
        if(!card.validateExpMonth()){
            etExpMonth.setError(errorMessage);
        }
        if(!card.validateCVC()){
            etCVC.setError(errorMessage);
        }
        return card;
    }
}
