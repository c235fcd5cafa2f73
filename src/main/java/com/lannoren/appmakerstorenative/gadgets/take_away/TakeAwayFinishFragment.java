/*
 * Runs the last step of a take-away order. onCreate reads the payment method, currency, address,
 * gadget id and any earlier PayPal proof from the arguments, then checks credentials: PayPal needs
 * a client id and then starts PayPalService, and Stripe needs a stored public key. A missing
 * credential clears that method's flag and sets a no-config flag, which onCreateView shows as an
 * error and which stops onViewCreated from submitting the cart. After the cart is processed,
 * paymentsRequest chooses one of four paths: the Stripe dialog, confirming an existing PayPal
 * proof, fetching cart items to launch PayPal's PaymentActivity, or requesting an invoice. Stripe
 * and PayPal results come back through onActivityResult and are confirmed with the server, and
 * most paths end in stopProgress, which shows mTextView.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppStatusSettings;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayCartItemsResponse;
import com.lannoren.appmakerstorenative.data.network.ApiSpiceHttpsService;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayProcessCartRequest;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayProcessPaypalCartRequest;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayRequestInvoiceRequest;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayShowCartItemsRequest;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayStripePurchaseRequest;
import com.lannoren.appmakerstorenative.managers.CredentialsManager;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ShippingAddress;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TakeAwayFinishFragment extends BaseAppFragment {

    /**
     * Request code for PaymentActivity; onActivityResult treats any code other than the Stripe one
     * as a PayPal result.
     */
    private static final int REQUEST_PAY = 1;
    private static final int LOADER_GADGET = 1;

    public static TakeAwayFinishFragment newInstance() {
        return new TakeAwayFinishFragment();
    }

    /**
     * The mIsPaypal and mIsStripe flags are set from the "payment" argument and cleared again in
     * onCreate when credentials are missing. In that case the matching mNo...Config flag is set
     * instead, and onCreateView and onViewCreated read those flags.
     */
    private boolean mIsPaypal = false;
    private boolean mIsStripe = false;
    private boolean mNoPaypalConfig = false;
    private boolean mNoStripeConfig = false;
    /**
     * A non-empty proof means the PayPal payment already happened and only needs server
     * confirmation.
     */
    private String mPaypalProof;
    private String mPayment;
    private String mAddress;
    private String mCurrency;
    private long mWidgetId;
    private TextView mTextView;
    /**
     * Login token, read in onCreateView and sent with the cart and invoice requests.
     */
    private String token;
    /**
     * Created only by confirmStripePayment and kept in a field, so onDestroy can stop it when it
     * exists.
     */
    private AppSpiceManager appSpiceHttpsManager;
    private Bundle arguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        mPayment = arguments.getString("payment");
        mCurrency = arguments.getString("currency");
        mAddress = arguments.getString("address", null);
        mWidgetId = arguments.getLong("gadget_id");
        mPaypalProof = arguments.getString("proof_of_payment");
        // Matching uses exact strings, so any other value, including null, leaves both flags false
        // and leads to the invoice path.
        mIsPaypal = "paypal".equals(mPayment);
        mIsStripe = "stripe".equals(mPayment);
        // Both checks must run before the views are created, because onCreateView and
        // onViewCreated depend on the flags they may change.
        startPaypalService();
        checkStripe();
    }

    private void checkStripe(){
        if(mIsStripe){
            String stripePublicKey = CredentialsManager.getStripePublicKey(getActivity());
            // An empty or null key disables Stripe; with mNoStripeConfig set, onViewCreated never
            // submits the cart.
            if(TextUtils.isEmpty(stripePublicKey)){
                mIsStripe = false;
                mNoStripeConfig = true;
            }
        }
    }

    private void startPaypalService() {
        if (mIsPaypal) {
            String clientId = AppStatusSettings.getInstance().getPaypalClientId();
            if(!TextUtils.isEmpty(clientId)){
                // The configuration always uses the "live" environment.
                PayPalConfiguration mPaypalConfig = new PayPalConfiguration()
                        .environment("live")
                        .clientId(clientId);
                Intent intent = new Intent(getActivity(), PayPalService.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, mPaypalConfig);
                // The service is started only when a client id exists, and this is also the only
                // case where mIsPaypal stays true.
                getActivity().startService(intent);
            }else{
                mIsPaypal = false;
                mNoPaypalConfig = true;
            }
        }
    }

    private void stopPaypalService() {
        // mIsPaypal is true only when startPaypalService actually started the service, so stop is
        // never called for a service that was not started.
        if (mIsPaypal) {
            getActivity().stopService(new Intent(getActivity(), PayPalService.class));
        }
    }

    @Override
    public void onDestroy() {
        stopPaypalService();
        if (appSpiceHttpsManager != null) {
            appSpiceHttpsManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_take_away_finish, container, false);
        mTextView = (TextView) rootView.findViewById(R.id.take_away_payed);
        // Read here so it is set before onViewCreated sends the cart request.
        token = DataStore.LoginUser.getToken();

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // These checks run after inflation because stopProgress writes into mTextView.
        if(mNoPaypalConfig){
            stopProgress(true, R.string.take_away_error_paypal_not_configured);
        }

        if(mNoStripeConfig){
            stopProgress(true, R.string.take_away_error_stripe_not_configured);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With a missing configuration the cart is never submitted, and the error text set in
        // onCreateView stays on screen.
        if(!mNoPaypalConfig && !mNoStripeConfig){
            startProgress();
            getSpiceManager()
                    .execute(new TakeAwayProcessCartRequest(
                            getActivity(),
                            mWidgetId,
                            mPayment,
                            token,
                            arguments),
                            new BaseErrorRequestListener<Void>(getActivity()){
                                @Override
                                public void onRequestSuccess(Void aVoid) {
                                    // The cart must be processed on the server before any payment
                                    // step begins.
                                    paymentsRequest();
                                }

                                @Override
                                public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                                    super.onRequestFailure(statusCode, errorResponse);
                                    stopProgress(true);
                                }

                                @Override
                                public void onNoNetwork() {
                                    super.onNoNetwork();
                                    stopProgress(true);
                                }
                            });
        }
    }

    private void paymentsRequest(){
        // Order of precedence: Stripe, then an existing PayPal proof, then a new PayPal payment,
        // then an invoice. For example, payment "paypal" with a non-empty proof is only confirmed,
        // and PaymentActivity is not shown again.
        if(mIsStripe) {
            String apiKey = CredentialsManager.getStripePublicKey(getActivity());
            StripeDialogFragment stripeDialogFragment = StripeDialogFragment.newInstance(apiKey);
            // The target makes the dialog's result arrive in this fragment's onActivityResult with
            // STRIPE_DIALOG_REQUEST_CODE.
            stripeDialogFragment.setTargetFragment(this, StripeDialogFragment.STRIPE_DIALOG_REQUEST_CODE);
            stripeDialogFragment.show(getFragmentManager().beginTransaction(), StripeDialogFragment.class.getSimpleName());
        }else if (!TextUtils.isEmpty(mPaypalProof)) {
            confirmPaypalPayment(mPaypalProof);
        } else if (mIsPaypal) {
            startProgress();
            getSpiceManager()
                    .execute(new TakeAwayShowCartItemsRequest(getActivity(), mWidgetId), new BaseErrorRequestListener<TakeAwayCartItemsResponse>(getActivity()) {
                        @Override
                        public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                            super.onRequestFailure(statusCode, errorResponse);
                            stopProgress(true);
                        }

                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            stopProgress(true);
                        }

                        @Override
                        public void onRequestSuccess(TakeAwayCartItemsResponse takeAwayCartItemsResponse) {
                            createPaypalRequestAndProcess(takeAwayCartItemsResponse);
                        }
                    });
        } else {
            goToRequestInvoice();
        }
    }

    private void confirmStripePayment(String stripeToken) {
        final String sessionId = getArguments().getString("session_id");
        // A separate manager bound to ApiSpiceHttpsService is used for the Stripe purchase, unlike
        // the other requests, which use getSpiceManager().
        appSpiceHttpsManager = new AppSpiceManager(ApiSpiceHttpsService.class);
        appSpiceHttpsManager.start(getActivity());

        appSpiceHttpsManager.execute(
                new TakeAwayStripePurchaseRequest(
                        getActivity(),
                        mWidgetId,
                        stripeToken,
                        sessionId
                ),
                new BaseErrorRequestListener<Void>(getActivity()) {
                    @Override
                    public void onRequestSuccess(Void aVoid) {
                        // With no message id, a successful stopProgress clears the session token.
                        stopProgress(false);
                    }

                    @Override
                    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                        super.onRequestFailure(statusCode, errorResponse);
                        stopProgress(true);
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        stopProgress(true);
                    }
                }
        );
    }

    private void createPaypalRequestAndProcess(TakeAwayCartItemsResponse takeAwayCartItemsResponse) {
        // The server total is rounded to two decimals with half-up, for example 12.345 becomes
        // 12.35. This total, not the sum of the items, is the amount charged.
        BigDecimal bigDecimal = BigDecimal.valueOf(takeAwayCartItemsResponse.totalPrice).setScale(2, RoundingMode.HALF_UP);
        List<TakeAwayCartItemsResponse.Item> list = takeAwayCartItemsResponse.items;
        ArrayList<PayPalItem> payPalList = new ArrayList<>(list.size());
        StringBuilder name = new StringBuilder();
        int count = 0;
        for(TakeAwayCartItemsResponse.Item item: list) {
            // A sized item is priced by its size; otherwise the item's own price is used.
            float price;
            if (item.size != null) {
                //noinspection ResourceType
                price = item.size.price;
            } else {
                //noinspection ResourceType
                price = item.price;
            }
            String productName = item.product.getName();
            // Each product becomes a PayPal line item, with its item id used as the SKU.
            payPalList.add(new PayPalItem(productName, item.quantity, new BigDecimal(price), mCurrency, String.valueOf(item.itemId)));
            boolean hasSubitems = (item.subProducts != null) && item.subProducts.size() > 0;
            // The description reads "name: qty", with sub-products in parentheses. For example,
            // Pizza x2 with sub-product Cheese, followed by Cola x1, gives "Pizza: 2(Cheese:
            // 2),Cola: 1", because sub-products append the parent's quantity.
            name.append(productName).append(": ").append(item.quantity).append(hasSubitems?"(":"");
            if(hasSubitems){
                for(TakeAwayCartItemsResponse.Item subProduct: item.subProducts){
                    payPalList.add(new PayPalItem((productName+ " - " +subProduct.subProduct.name), subProduct.quantity, new BigDecimal(subProduct.price), mCurrency, String.valueOf(subProduct.itemId)));
                    name.append(subProduct.subProduct.name).append(": ").append(item.quantity);
                    // The last sub-product is found with equals against the list's final element,
                    // so only that one gets no trailing comma.
                    if(!item.subProducts.get(item.subProducts.size()-1).equals(subProduct)){
                        name.append(",");
                    }
                }
            }
            if(hasSubitems){
                name.append(")");
            }
            count++;
            // The count leaves the comma off after the last top-level item.
            if (count != list.size()) {
                name.append(",");
            }
        }
        // The text is not shortened; "..." is only appended, so a 31-character description becomes
        // 34 characters.
        if(name.length() > 30){
            name.append("...");
        }
        // PAYMENT_INTENT_SALE requests an immediate sale rather than an authorization.
        PayPalPayment payPalPayment = new PayPalPayment(bigDecimal, mCurrency, name.toString(), PayPalPayment.PAYMENT_INTENT_SALE);
        if (mAddress != null) {
            // The whole address goes into line1 only.
            payPalPayment.providedShippingAddress(new ShippingAddress().line1(mAddress));
        }
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payPalPayment);
        // PayPal's result returns through onActivityResult with REQUEST_PAY.
        startActivityForResult(intent, REQUEST_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Stripe code is checked first; every other request code is handled as PayPal.
        if (requestCode == StripeDialogFragment.STRIPE_DIALOG_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String stripeToken = data.getStringExtra(StripeDialogFragment.STRIPE_TOKEN_ARG);
                confirmStripePayment(stripeToken);
            } else if(resultCode == Activity.RESULT_CANCELED) {
                stopProgress(true);
            }
        }else {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        Log.i("paymentExample", confirm.toJSONObject().toString(4));
                        // The PayPal payment id becomes the proof, which is sent to the server and
                        // also saved locally.
                        String proof = confirm.getProofOfPayment().getPaymentId();
                        confirmPaypalPayment(proof);

                        String sessionToken = DataStore.LoginUser.getSessionToken(getActivity());
                        // The proof is saved in the local take_away_item_cart table with the
                        // gadget id and session token. finishOrder deletes those rows after the
                        // server confirms the payment.
                        new SaveProofAsyncHandler(getActivity().getContentResolver(), proof, mWidgetId, sessionToken).start();
                    } catch (JSONException e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("paymentExample", "The user canceled.");
                stopProgress(true, R.string.take_away_error_payment_canceled);
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
                stopProgress(true);
            } else {
                stopProgress(true);
            }
        }
    }

    /**
     * An id above 0 shows that string. With id 0, an error shows the generic payment error, while
     * success clears the session token and leaves the existing text. For example,
     * stopProgress(false) clears the session token.
     */
    public void stopProgress(boolean isError, int id) {
        super.stopProgress(isError);
        if (id > 0) {
            mTextView.setText(id);
        } else {
            if (isError) {
                mTextView.setText(R.string.take_away_error_payment_error);
            } else {
                DataStore.LoginUser.clearSessionToken(getActivity());
            }
        }
        mTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopProgress(boolean isError) {
        // An id of 0 means no specific message, which selects the default handling above.
        stopProgress(isError, 0);
    }

    private void confirmPaypalPayment(String proof) {
        // The session id from the arguments is sent together with the proof so the server can
        // match the payment.
        String sessionId = getArguments().getString("session_id");
        getSpiceManager()
                .execute(new TakeAwayProcessPaypalCartRequest(getActivity(), mWidgetId, proof, sessionId), new BaseErrorRequestListener<Void>(getActivity()) {
                    @Override
                    public void onRequestSuccess(Void aVoid) {
                        stopProgress(false);
                        // Local proof rows are removed only after the server has confirmed the
                        // payment.
                        finishOrder();
                    }

                    @Override
                    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                        super.onRequestFailure(statusCode, errorResponse);
                        stopProgress(true);
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        stopProgress(true);
                    }
                });
    }

    private void finishOrder() {
        new DeleteProofAfterConfirmAsyncHandler(getActivity().getContentResolver(), mWidgetId).start();
    }

    /**
     * Declared static so it holds no reference to the fragment. It deletes the cart rows whose
     * product_id equals the widget id on a background thread, and its completion is not handled.
     */
    private static class DeleteProofAfterConfirmAsyncHandler extends AsyncQueryHandler {

        private long widgetId;

        public DeleteProofAfterConfirmAsyncHandler(ContentResolver cr, long widgetId) {
            super(cr);
            this.widgetId = widgetId;
        }

        void start() {
            String selection = "product_id = ?";
            String[] selectionArgs = new String[]{String.valueOf(widgetId)};
            // Token 0 and a null cookie are passed because no completion callback reads them.
            startDelete(0, null, AppProvider.contentUri("take_away_item_cart"), selection, selectionArgs);
        }
    }

    /**
     * Inserts a single row holding the proof, the widget id as product_id, and the session token
     * in the name column.
     */
    private static class SaveProofAsyncHandler extends AsyncQueryHandler {
        private String proof;
        private long widgetId;
        private String sessionToken;

        public SaveProofAsyncHandler(ContentResolver cr, String proof, long widgetId, String sessionToken) {
            super(cr);
            this.proof = proof;
            this.widgetId = widgetId;
            this.sessionToken = sessionToken;
        }

        void start() {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("proof_of_payment", proof);
            contentValues.put("product_id", widgetId);
            contentValues.put("name", sessionToken);
            startInsert(0, null, AppProvider.contentUri("take_away_item_cart"), contentValues);
        }
    }

    /**
     * Invoice path, used when the payment is neither Stripe nor PayPal; the gadget id is read
     * straight from the arguments, the same value as mWidgetId.
     */
    private void goToRequestInvoice() {
        getSpiceManager()
                .execute(
                        new TakeAwayRequestInvoiceRequest(getActivity(), getArguments().getLong("gadget_id"), token),
                        new BaseErrorRequestListener<Void>(getActivity()) {
                            @Override
                            public void onNoNetwork() {
                                super.onNoNetwork();
                                stopProgress(true);
                            }

                            @Override
                            public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                                super.onRequestFailure(statusCode, errorResponse);
                                stopProgress(true);
                            }

                            @Override
                            public void onRequestSuccess(Void aVoid) {
                                // Success with no message id clears the session token in
                                // stopProgress.
                                stopProgress(false);
                            }
                        }
                );
    }
}
