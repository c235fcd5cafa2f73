/*
 * Checks at startup whether the user holds the subscription set in resources and, if not, shows a
 * non-cancelable dialog offering to subscribe or exit. The billing processor is created in
 * onCreate only when both the billing key and subscription id resources are non-empty; its
 * onBillingInitialized callback loads owned purchases and decides whether to show the dialog.
 * Subscribing replaces any old subscription ids listed in resources with the current one, and a
 * purchase of that id closes the dialog. onActivityResult passes results to the processor, and
 * onDestroy releases it.
 */
package com.lannoren.appmakerstorenative.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.lannoren.appmakerstorenative.R;

import java.util.Arrays;
import java.util.List;

public class SubscriptionFragment extends Fragment implements BillingProcessor.IBillingHandler {

    public static final String TAG = "SubscriptionFragment";

    /**
     * Stays null when either resource is empty, in which case no processor exists to report back
     * and no dialog is shown.
     */
    private BillingProcessor mBillingProcessor;
    private AlertDialog alertDialog;

    public SubscriptionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String key = getString(R.string.billing_key);
        String subscriptionId = getString(R.string.subscription_id);
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(subscriptionId)) {
            mBillingProcessor = new BillingProcessor(getActivity(), key, this);
        }
    }

    private void showDialog() {
        // Buttons get null listeners here and real ones after show(), because getButton returns
        // null before the dialog is shown, and listeners set on the buttons directly do not
        // dismiss the dialog.
        alertDialog = new AlertDialog.Builder(getActivity()).setCancelable(false).setPositiveButton(R.string.subscription_exit, null).setNegativeButton(R.string.subscription_subscribe, null)
                .setTitle(R.string.subscription_title).setMessage(R.string.subscription_message).create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subscriptionId = getString(R.string.subscription_id);
                List<String> oldSkus = Arrays.asList(getResources().getStringArray(R.array.old_subscription_ids));
                // Starts a subscription change from the listed old ids to the current one; the
                // dialog stays open until onProductPurchased sees the matching id.
                mBillingProcessor.updateSubscription(getActivity(), oldSkus, subscriptionId);
            }
        });
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit ends the hosting activity, which is the only other way out of the
                // non-cancelable dialog.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d(TAG, "onProductPurchased " + details.toString());
        String subscriptionId = getString(R.string.subscription_id);
        // Only the configured subscription id closes the dialog; other products leave it open.
        if (productId.equals(subscriptionId) && alertDialog != null) {
            alertDialog.dismiss();
        }

    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d(TAG, "onBillingError " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
        // Purchases are reloaded from Google before the isSubscribed check so it reflects the
        // account's current state.
        mBillingProcessor.loadOwnedPurchasesFromGoogle();
        String subscriptionId = getString(R.string.subscription_id);
        boolean isSubscribed = mBillingProcessor.isSubscribed(subscriptionId);
        Log.d(TAG, "onBillingInitialized " + isSubscribed);
        if (!isSubscribed) {
            showDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBillingProcessor != null) {
            // Passes results on to the processor, which handles those from its own purchase flows.
            mBillingProcessor.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        super.onDestroy();
    }
}
