/*
 * Runs the take-away checkout screen: it lists the cart, lets the user change quantities and
 * remove items, choose delivery and payment, fill extra order fields, and submit the order.
 * onViewCreated starts a settings loader and an app-status loader. When settings finish, the
 * fragment sets the currency, delivery spinner, custom fields and payment spinner, and only then
 * requests the cart, whose rows and totals depend on them. Continue validates the form, may show a
 * privacy dialog, sends the updated cart and then checks login and profile fields before swapping
 * in the finish fragment. The fragment's own arguments Bundle carries currency, payment and
 * address values to that finish fragment.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ShowUserActivity;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppStatusSettings;
import com.lannoren.appmakerstorenative.data.entity.EndUserField;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayCartItemsResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayRemoveItemFromCartRequest;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayShowCartItemsRequest;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayUpdateCartItemsRequest;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.TagLog;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.bumptech.glide.Glide;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class TakeAwayCartFragment extends BaseAppFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader ids and activity request codes are separate number spaces, so LOADER_SETTINGS and
     * REQUEST_CODE_GPS_SETTINGS can both be 1 without clashing.
     */
    private static final int LOADER_APP_STATUS = 2;
    private static final int REQUEST_CODE_GPS_SETTINGS =  1;
    private static final int LOADER_SETTINGS =  1;

    /**
     * Keys written into this fragment's arguments Bundle; that same Bundle is passed to the finish
     * fragment, so values put here reach the next screen.
     */
    static final String ARG_CURRENCY = "currency";
    static final String ARG_PAYMENT = "payment";
    public static final String ARG_SESSION_ID = "session_id";

    static final String GADGET_ID = "gadget_id";

    /**
     * The address keys are filled by the location listener after reverse geocoding; ARG_ADDRESS is
     * also set from the typed address in prepareCart.
     */
    public static final String ARG_ADDRESS = "address";
    public static final String ARG_ADDRESS_STREET = "address_street";
    public static final String ARG_ADDRESS_CITY = "address_city";
    public static final String ARG_ADDRESS_COUNTRY = "address_country";
    public static final String ARG_ADDRESS_LATITUDE = "address_lat";
    public static final String ARG_ADDRESS_LONGITUDE = "address_long";
    public static final String ARG_PROOF_OF_PAYMENT = "proof_of_payment";

    /**
     * Alias of the chosen delivery option; the address is mandatory only while it equals
     * "delivery". It stays "pick_up" when the delivery spinner is hidden.
     */
    private String mCurrentDelivery = "pick_up";
    /**
     * Integer delivery price added to the subtotal before tax; it stays 0 until a delivery option
     * is selected.
     */
    private int mCurrentDeliveryPrice = 0;

    private LocationManager mLocationManager;

    private TakeAwayCartItemsResponse mTakeAwayCartItemsResponse;

    private TextView mTaxView;
    private TextView mTotalView;
    private ViewGroup mContainer;
    private ViewGroup mButtonBar;
    private LayoutInflater mInflater;
    /**
     * Count of top-level product rows at the head of mContainer, which is also the index for the
     * next one; clearContainer removes exactly this many and a successful top-level delete lowers
     * it by one.
     */
    private int mInsertPosition;

    private View mLocationLabel;
    private View mLocationContainer;

    private MaterialEditText mAddressView;
    private Spinner mDeliveryType;
    /**
     * Indexed by spinner position, so onItemSelected can map a position back to alias and price.
     */
    private DeliveryType[] mDeliveryTypeValues;
    private TextView mDeliveryPrice;
    private MaterialEditText editTextBlockText;
    private Spinner mPaymentSolution;

    private TextView textViewDeliveryTypeTitle;
    private String mCurrency;

    /**
     * Map from an alias (the key read from settings) to the label shown in the spinner, built in
     * onCreate from two parallel string arrays.
     */
    private HashMap<String, String> mDeliveryNameToValue;
    private HashMap<String, String> mPaymentSolutionNameToValue;

    private long widgetId;
    private boolean privacyPolicy;
    private String privacyPolicyText;

    /**
     * Inflated custom order fields, each tagged with its Integer field id; null until settings
     * list at least one field.
     */
    private ArrayList<MaterialEditText> mCustomFieldsEdits;
    /**
     * Ids of the custom fields that must not be empty, checked by the validator through
     * contains().
     */
    private ArrayList<Integer> mObligatoryOrderCustomFieldIds;
    private LinearLayout linearLayoutCustomFields;
    private boolean mHasPaypalProof;
    /**
     * End-user fields from the app-status loader; while null, checkFieldsAndOpenFinishFragment
     * always shows the dialog instead of opening the finish screen.
     */
    private ArrayList<EndUserField> mObligatoryFields;
    private DataStore.KeyValueSaveable.Result mSettings;
    /**
     * Set only when the settings' order obligatory fields contain "delivery_type"; controls
     * whether the delivery spinner is shown and whether a delivery type is sent with the cart.
     */
    private boolean deliveryShow = false;

    /**
     * Builds the arguments this fragment expects; onCreateView reads all three keys back, and the
     * gadget id also keys the cart and settings requests.
     */
    public static Bundle newInstanceBundle(long widgetId, boolean privacyPolicy, String privacyPolicyText) {
        Bundle bundle = new Bundle(3);
        bundle.putLong(GADGET_ID, widgetId);
        bundle.putBoolean("privacy_policy", privacyPolicy);
        bundle.putString("privacy_policy_text", privacyPolicyText);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // The keys come from the *_values arrays and the labels from the *_names arrays; the
        // second array must be at least as long as the first, or the loop index runs past it.
        String[] deliveryNames = getResources().getStringArray(R.array.take_away_delivery_values);
        String[] deliveryValues = getResources().getStringArray(R.array.take_away_delivery_names);
        mDeliveryNameToValue = new HashMap<>(deliveryNames.length);
        for (int i=0; i< deliveryNames.length; ++i) {
            mDeliveryNameToValue.put(deliveryNames[i], deliveryValues[i]);
        }

        // The same local arrays are reused to build the payment alias-to-label map in the same
        // way.
        deliveryNames = getResources().getStringArray(R.array.take_away_payment_values);
        deliveryValues = getResources().getStringArray(R.array.take_away_payment_names);
        mPaymentSolutionNameToValue = new HashMap<>(deliveryNames.length);
        for (int i=0; i< deliveryNames.length; ++i) {
            mPaymentSolutionNameToValue.put(deliveryNames[i], deliveryValues[i]);
        }

        // Only the presence of the proof-of-payment key counts, not its value; when present, a
        // successful cart load goes straight to the login and profile check.
        mHasPaypalProof = getArguments() != null && getArguments().containsKey(TakeAwayCartFragment.ARG_PROOF_OF_PAYMENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The settings loader's result starts the cart request, so the cart is fetched only after
        // currency and delivery options are known.
        getLoaderManager().initLoader(LOADER_SETTINGS, Bundle.EMPTY, TakeAwayCartFragment.this);
        getLoaderManager().initLoader(LOADER_APP_STATUS, Bundle.EMPTY, this);

    }

    @Override
    public void onDestroyView() {
        // Cancels pending single location updates so the listener does not write into arguments or
        // the address field after the view is gone.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(locationListener);
        }
        super.onDestroyView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The Up arrow behaves like Back; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Requests the cart for the gadget id and shows progress meanwhile. On a non-empty reply it
     * keeps the response, rebuilds the product rows, recomputes the total and shows the button
     * bar; an empty or null reply hides the bar and keeps any previous response.
     */
    public void initAndStartRequest() {
        getSpiceManager().execute(new TakeAwayShowCartItemsRequest(getActivity(), getArguments().getLong(GADGET_ID)),
                new BaseErrorRequestListener<TakeAwayCartItemsResponse>(getActivity()) {
                    @Override
                    public void onRequestFailure(int requestCode, ErrorResponse errorResponse) {
                        // The reply can arrive after the view is destroyed, so the snackbar and
                        // progress update run only while a view exists.
                        if (getView() != null) {
                            Snackbar.make(getView(), errorResponse.error.message, Snackbar.LENGTH_LONG).show();
                            stopProgress(true);
                        }
                    }

                    @Override
                    public void onRequestSuccess(TakeAwayCartItemsResponse response) {
                        if (response != null && response.items != null && response.items.size() > 0) {
                            mTakeAwayCartItemsResponse = response;
                            // Earlier rows are removed first so a repeated load does not duplicate
                            // products.
                            clearContainer();

                            for (TakeAwayCartItemsResponse.Item item : response.items) {
                                initAndAddProduct(response.items, item, mContainer, false);
                            }
                            calcAndSetTotal();

                            stopProgress(false);
                            if (mHasPaypalProof) {
                                checkUserToken();
                            }
                        } else {
                            stopProgress(true);
                        }
                    }
                });

        // Runs right after queueing the request and hides the button bar until a reply arrives.
        startProgress();
    }

    /**
     * Sums price times quantity over items and their sub-products, adds the delivery price and
     * applies tax, then shows the tax line and the total and returns the total. Example: one item
     * 10 x 2 with a sub-product 1.5 x 2 gives subtotal 23; with delivery 5 the base is 28. At 10%
     * included, tax shown is 28 - 28/1.1 = 2.55 and total 28; not included, tax is 2.80 and total
     * 30.80.
     */
    private float calcAndSetTotal() {
        float subTotal = 0;
        TakeAwayCartItemsResponse response = mTakeAwayCartItemsResponse;
        List<TakeAwayCartItemsResponse.Item> items = response.items;
        float tax = response.taxPercent;

        boolean taxIsNotIncluded = !response.taxIsIncluded;
        for (TakeAwayCartItemsResponse.Item item : items) {
            subTotal += item.price * item.quantity;
            if (item.subProducts != null) {
                for (TakeAwayCartItemsResponse.Item subItem : item.subProducts) {
                    subTotal += subItem.price * subItem.quantity;
                }
            }
        }

        // The tax line is only made visible here; with a tax of 0 its visibility is left as the
        // layout sets it.
        if (tax > 0) {
            boolean taxIsIncluded = response.taxIsIncluded;
            mTaxView.setVisibility(View.VISIBLE);

            String taxTitle = response.taxTitle;

            float taxBase = subTotal + mCurrentDeliveryPrice;
            // Included tax is pulled out of the gross base; excluded tax is a plain percentage of
            // the base.
            float taxValue = taxIsIncluded ? (taxBase - taxBase / (1 + tax / 100)) : (tax / 100) * taxBase;

            String tmpStr = getString(R.string.take_away_tax, taxValue, mCurrency, tax);
            if (TextUtils.isEmpty(taxTitle)) {
                tmpStr = getString(R.string.take_away_tax_title, tmpStr);
            } else {
                tmpStr = getString(R.string.take_away_tax_title_with_text, taxTitle, tmpStr);
            }

            mTaxView.setText(tmpStr);
        }

        float total = subTotal + mCurrentDeliveryPrice;
        // Tax is added on top only when prices exclude it; for a tax of 0 this adds nothing.
        if (taxIsNotIncluded) {
            float taxVal = (tax / 100) * total;
            total += taxVal;
        }
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        String totalPrice = String.format("%.2f", total);
        String textCurrency = getString(R.string.take_away_total, totalPrice);
        SpannableString priceResult = new SpannableString(textCurrency + " " + mCurrency);
        // The large text style covers only the number: the span runs from the formatted text's
        // length minus the price length to its end, which matches the price only when
        // take_away_total places it last. The currency after the space stays in normal style.
        priceResult.setSpan(new TextAppearanceSpan(mTotalView.getContext(), R.style.TextAppearanceHuge),
                textCurrency.length() - totalPrice.length(),
                textCurrency.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTotalView.setText(priceResult);
        return total;
    }

    @Override
    public void startProgress() {
        super.startProgress();
        mButtonBar.setVisibility(View.GONE);
    }

    @Override
    public void stopProgress(boolean isEmpty) {
        super.stopProgress(isEmpty);
        mButtonBar.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh layout has no product rows yet, so the insert counter starts again at 0.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gadget_take_away_cart, container, false);
        mInsertPosition = 0;

        mTaxView = (TextView) rootView.findViewById(R.id.take_away_tax);
        mTotalView = (TextView) rootView.findViewById(R.id.take_away_total);
        mContainer = (ViewGroup) rootView.findViewById(R.id.container);
        mButtonBar = (ViewGroup) rootView.findViewById(R.id.button);
        mLocationLabel = rootView.findViewById(R.id.take_away_delivery_location_label);
        mLocationContainer = rootView.findViewById(R.id.take_away_delivery_location_container);
        mAddressView = (MaterialEditText) rootView.findViewById(R.id.take_away_delivery_location);
        mDeliveryType = (Spinner) rootView.findViewById(R.id.take_away_delivery_type);
        textViewDeliveryTypeTitle = (TextView) rootView.findViewById(R.id.take_away_delivery_type_title);
        mPaymentSolution = (Spinner) rootView.findViewById(R.id.take_away_payment_solution);
        mDeliveryPrice = (TextView) rootView.findViewById(R.id.take_away_delivery_price);
        editTextBlockText = (MaterialEditText) rootView.findViewById((R.id.edit_text_text_block));
        linearLayoutCustomFields = (LinearLayout) rootView.findViewById(R.id.linear_layout_custom_fields);

        // Arguments must be set; widgetId read here is used by onCreateLoader, which runs later
        // from onViewCreated.
        Bundle arguments = getArguments();
        widgetId = arguments.getLong(GADGET_ID);
        privacyPolicy = arguments.getBoolean("privacy_policy");
        privacyPolicyText = arguments.getString("privacy_policy_text");
        rootView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        rootView.findViewById(R.id.button_continue).setOnClickListener(new OnProcessOrderClick());
        rootView.findViewById(R.id.take_away_get_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolveCoordinates();
            }
        });

        return rootView;
    }

    /**
     * Decides whether the user counts as logged in. A token in DataStore is used directly;
     * otherwise the token column of the first login_user row is restored into DataStore when
     * non-empty, and an empty token or missing row leads to the login prompt. The method returns
     * early once the fragment is detached, because callbacks can arrive then.
     */
    private void checkUserToken() {

        if (getActivity() == null)
            return;

        String token = DataStore.LoginUser.getToken();
        Cursor userCursor = getActivity().getContentResolver().query(AppProvider.contentUri("login_user"), null, null, null, null);
        if (token == null) {
            if (userCursor.moveToFirst()) {
                String tokenDB = userCursor.getString(userCursor.getColumnIndex("token"));
                // An empty string and null both mean no stored token.
                if ( !"".equals(tokenDB) && tokenDB != null ) {
                    DataStore.LoginUser.setToken(tokenDB);
                    checkFieldsAndOpenFinishFragment(userCursor, false);
                }
                else
                    checkFieldsAndOpenFinishFragment(userCursor, true);
            } else {
                checkFieldsAndOpenFinishFragment(userCursor, true);
            }
            userCursor.close();
        }
        else {
            // With a token already in memory the cursor is still passed on so profile fields can
            // be checked against it.
            checkFieldsAndOpenFinishFragment(userCursor, false);
            if (userCursor != null) {
                userCursor.close();
            }
        }

    }

    /**
     * Despite its name, valid set to true means the user must act: a dialog asks to log in when
     * toLogin is set, or to complete the profile otherwise. Only when every obligatory field is
     * filled does it replace the container with the finish fragment. A null cursor, null
     * mObligatoryFields or toLogin also lead to the dialog.
     */
    private void checkFieldsAndOpenFinishFragment(Cursor userCursor, final boolean toLogin) {
        boolean valid = false;

        if (userCursor != null && mObligatoryFields != null && !toLogin) {
            try {
                // Only the first user row is checked; the catch below turns a
                // CursorIndexOutOfBoundsException, such as from reading a cursor with no row, into
                // the dialog.
                userCursor.moveToFirst();
                for (EndUserField field : mObligatoryFields) {
                    String key = field.key;
                    String columnName = key;
                    // Maps a field key to its login_user column: birthdate reads column birth,
                    // gender and avatar are skipped, any other key uses its own name as the
                    // column.
                    switch (key) {
                        case "birthdate":
                            columnName = "birth";
                            break;
                        case "gender":
                        case "avatar":
                            columnName = null;
                    }
                    if (columnName != null) {
                        String columnValue = CursorUtils.getString(userCursor, columnName);
                        // The first obligatory field with an empty value stops the loop and
                        // triggers the profile dialog.
                        if (field.isObligatory && TextUtils.isEmpty(columnValue)) {
                            valid = true;
                            break;
                        }
                    }
                }
            } catch (CursorIndexOutOfBoundsException ex) {
                TagLog.e(this, "No obligatory_fields from gadget");
                valid = true;
            }
        }
        else {
            valid = true;
        }

        if (valid) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The same dialog serves both cases; toLogin picks the login or the fill-additional
            // texts and the matching button.
            int myTitle = toLogin?R.string.take_away_login_title:R.string.take_away_fill_additional_title;
            int myMessage = toLogin?R.string.take_away_login_message:R.string.take_away_fill_additional_message;
            int myButton = toLogin?R.string.take_away_login_button:R.string.take_away_fill_additional_button;
            builder.setTitle(myTitle)
                    .setMessage(myMessage)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(myButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Login or edit profile is started with this fragment as the caller;
                            // onActivityResult reruns checkUserToken for request code 10.
                            if (toLogin)
                                ShowUserActivity.startWithLogin(TakeAwayCartFragment.this, null);
                            else
                                ShowUserActivity.startWithEditProfile(TakeAwayCartFragment.this, null);
                        }
                    })
                    .show();
        }
        else {
            Fragment fragment = TakeAwayFinishFragment.newInstance();
            // The finish fragment gets this fragment's own arguments, including the currency,
            // payment and address values put there earlier.
            fragment.setArguments(getArguments());
            getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * Builds the cart update sent on Continue: delivery type only when shown, address only for
     * "delivery" with text entered, the optional text block, quantities and custom field values.
     * It also records the payment alias and typed address into the arguments for the finish
     * screen.
     */
    private TakeAwayUpdateCartEntity prepareCart() {
        TakeAwayUpdateCartEntity cart = new TakeAwayUpdateCartEntity();

        String deliveryValue = null;
        if(deliveryShow) {
            deliveryValue = ((DeliveryType) mDeliveryType.getSelectedItem()).alias;
            cart.cart.deliveryType = deliveryValue;
        }

        // The payment alias is stored in the arguments whether or not the update request later
        // succeeds.
        String paymentValue = ((PaymentSolution) mPaymentSolution.getSelectedItem()).alias;
        getArguments().putString(ARG_PAYMENT, paymentValue);

        // deliveryValue is null when the delivery spinner is hidden, so no address is sent then.
        if ("delivery".equals(deliveryValue)) {
            String address = mAddressView.getText().toString();
            if (!TextUtils.isEmpty(address)) {
                cart.cart.deliveryLocation = new TakeAwayUpdateCartEntity.DeliveryLocation(address);
                getArguments().putString(ARG_ADDRESS, address);
            }
        }

        String blockText = editTextBlockText.getText().toString();

        if (!TextUtils.isEmpty(blockText)) {
            cart.cart.fromUser = blockText;
        }

        // Items with a size go into the sizes map and the rest into products, both keyed by item
        // id; sub-products of every item share one subProducts map. Maps are created only when
        // first needed, so missing categories stay null, and a repeated id keeps the later
        // quantity. Example: items 7 (sized, qty 2) and 9 (qty 1) give sizes {7=2} and products
        // {9=1}.
        List<TakeAwayCartItemsResponse.Item> items = mTakeAwayCartItemsResponse.items;
        for (TakeAwayCartItemsResponse.Item item : items) {
            if (item.size != null) {
                if (cart.cart.quantities.sizes == null) {
                    cart.cart.quantities.sizes = new LinkedHashMap<>(items.size());
                }
                cart.cart.quantities.sizes.put(Long.toString(item.itemId), item.quantity);
            } else {
                if (cart.cart.quantities.products == null) {
                    cart.cart.quantities.products = new LinkedHashMap<>(items.size());
                }
                cart.cart.quantities.products.put(Long.toString(item.itemId), item.quantity);
            }
            if (item.subProducts != null) {
                for (TakeAwayCartItemsResponse.Item itemSub : item.subProducts) {
                    if (cart.cart.quantities.subProducts == null) {
                        cart.cart.quantities.subProducts = new LinkedHashMap<>();
                    }
                    cart.cart.quantities.subProducts.put(Long.toString(itemSub.itemId), itemSub.quantity);
                }
            }
        }
        // Every custom field is sent under its id tag, even with empty text; required ones were
        // already checked by the validator.
        if (mCustomFieldsEdits!=null) {
            for (MaterialEditText editText : mCustomFieldsEdits) {
                Integer id = (Integer) editText.getTag();
                String str = editText.getText().toString();
                cart.cart.customFields.put(id, str);
            }
        }
        return cart;
    }

    /**
     * Inflates one cart row, binds name, price, size and quantity, and attaches the quantity
     * watcher and remove listener. It then inserts the row and recurses for sub-products. items is
     * the list that owns item, either the response's top-level list or a parent's subProducts, so
     * delete removes it from the right place.
     */
    private void initAndAddProduct(List<TakeAwayCartItemsResponse.Item> items, TakeAwayCartItemsResponse.Item item, ViewGroup container, boolean isSubProduct) {
        View rootView = mInflater.inflate(isSubProduct ? R.layout.fragment_gadget_take_away_cart_sub_product : R.layout.fragment_gadget_take_away_cart_product, container, false);
        TextView take_away_name = (TextView) rootView.findViewById(R.id.take_away_name);
        TextView take_away_price = (TextView) rootView.findViewById(R.id.take_away_price);
        TextView take_away_size = (TextView) rootView.findViewById(R.id.take_away_product_size);
        EditText take_away_quantity = (EditText) rootView.findViewById(R.id.take_away_quantity);

        // A zero quantity is shown and counted as 1, and the model is changed too, so the total
        // and the sent cart use 1.
        item.quantity = (item.quantity == 0) ? 1 : item.quantity;

        if (item.size != null) {
            take_away_size.setVisibility(View.VISIBLE);
            take_away_size.setText(getString(R.string.take_away_size, item.size.name));
        }

        take_away_price.setText(String.format("%.2f", item.price) + " " + mCurrency);

        // Top-level rows use the product's photo and name; sub-product rows have no image and take
        // the name from subProduct.
        if (!isSubProduct) {
            ImageView image = (ImageView) rootView.findViewById(R.id.image);
            Glide.with(getActivity())
                    .load(item.product.getPhoto().getLarge())
                    .into(image);

            take_away_name.setText(item.product.getName());
        } else {
            take_away_name.setText(item.subProduct.name);
        }

        take_away_quantity.setText(Integer.toString(item.quantity));
        take_away_quantity.addTextChangedListener(new OnQuantityChangedTextWatcher(item));

        rootView.findViewById(R.id.take_away_remove_position).setOnClickListener(new DeleteElementOnClickListener(items, item, rootView, container));

        // top-level products are stacked in order, sub-products go to the top of their container
        int insertPosition = 0;
        if (!isSubProduct) {
            // Only top-level rows raise the counter, since clearContainer and delete rely on it to
            // count rows at the head of mContainer.
            insertPosition = mInsertPosition++;
        }
        container.addView(rootView, insertPosition);

        if (item.subProducts != null) {
            for (TakeAwayCartItemsResponse.Item subItem : item.subProducts) {
                // Sub-product rows go into the parent row's own container; if the row layout has
                // none, they are inserted at index 0 of the container that was passed in.
                ViewGroup subContainer = (ViewGroup) rootView.findViewById(R.id.container);
                initAndAddProduct(item.subProducts, subItem, subContainer != null ? subContainer : container, true);
            }
        }
    }

    /**
     * Removes the head rows from the last index down; with 3 rows it removes index 2, 1 and 0,
     * leaving mInsertPosition at 0 and later views in mContainer untouched.
     */
    private void clearContainer() {
        while (mInsertPosition > 0) {
            mContainer.removeViewAt(--mInsertPosition);
        }
    }

    /**
     * Asks for one location fix to fill the address. With GPS enabled it requests GPS and, if
     * available, the network provider as well, so the listener may run twice and the later fix
     * overwrites the address. With GPS off it offers location settings, or on cancel falls back to
     * the network provider alone.
     */
    private void resolveCoordinates() {
        if (mLocationManager != null) {
            if(!mLocationManager
                    .isProviderEnabled( LocationManager.GPS_PROVIDER ))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle( getString(R.string.setting) )
                        .setMessage( getString(R.string.now_gps_off_enable_it) )
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (mLocationManager
                                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                    mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                                }
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Returning from settings reruns this method through
                                // onActivityResult, which checks the GPS state again.
                                startActivityForResult(intent, REQUEST_CODE_GPS_SETTINGS);
                            }
                        })
                .show();
            }
            else
            {
                mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
                if (mLocationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                }
            }
        }
    }

    /**
     * Reverse-geocodes a fix into one address and writes it to the arguments and the address
     * field. The full text joins street, house number, city, state and country with commas; for
     * Main St, 5, Springfield and no state it reads "Main St 5, Springfield, " plus the country.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            Geocoder geocoder = new Geocoder(getActivity());
            try {
                // Geocoder may throw, for example an IOException when its service is unavailable;
                // any exception, like an empty result, ends in the error toast.
                List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (!listAddresses.isEmpty()) {
                    Address address = listAddresses.get(0);
                    StringBuilder streetAddress = new StringBuilder();
                    StringBuilder street = null;
                    String country = address.getCountryName();
                    String city = address.getLocality();
                    String state = address.getAdminArea();
                    String addressStreet = address.getThoroughfare();
                    String houseNumber = address.getSubThoroughfare();

                    if (addressStreet != null) {
                        streetAddress.append(addressStreet);
                        street = new StringBuilder(addressStreet);
                        if (houseNumber != null) {
                            streetAddress.append(" ").append(houseNumber).append(", ");
                            street.append(" ").append(houseNumber);
                        }
                    }

                    if (city != null) {
                        streetAddress.append(city).append(", ");
                    }

                    if (state != null) {
                        streetAddress.append(state).append(", ");
                    }

                    if (country != null) {
                        streetAddress.append(country);
                    }

                    getArguments().putString(ARG_ADDRESS, streetAddress.toString());
                    // Without a thoroughfare the street key falls back to the full address text.
                    getArguments().putString(ARG_ADDRESS_STREET, street != null ? street.toString() : streetAddress.toString());
                    getArguments().putString(ARG_ADDRESS_CITY, city);
                    getArguments().putString(ARG_ADDRESS_COUNTRY, country);
                    // Coordinates stored are those of the geocoded address, not the raw fix.
                    getArguments().putString(ARG_ADDRESS_LATITUDE, String.valueOf(address.getLatitude()));
                    getArguments().putString(ARG_ADDRESS_LONGITUDE, String.valueOf(address.getLongitude()));
                    setNewAddress(streetAddress.toString());
                } else {
                    showError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        }

        void showError() {
            Toaster.showError(getActivity(), R.string.take_away_error_location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from location settings retries resolution regardless of result code, so the
        // GPS dialog reappears if GPS is still off.
        switch (requestCode) {
            case REQUEST_CODE_GPS_SETTINGS:
                resolveCoordinates();
                break;
            // Request code 10 reruns the login and profile check.
            case 10:
                checkUserToken();
                break;
        }
    }

    private void setNewAddress(String address) {
        mAddressView.setText(address);
    }

    /**
     * The settings loader is keyed by widgetId read in onCreateView; the app-status loader queries
     * the app_status table. Any other id yields a null loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_SETTINGS:
                loader = new DataStore.KeyValueSaveable.Loader(getActivity(), widgetId);
                break;
            case LOADER_APP_STATUS:
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("app_status"), null, null, null, null);
                break;
        }
        return loader;
    }

    /**
     * Rebuilds the custom order field views from the custom_order_fields array in settings, one
     * edit per entry with its title as hint and its id as tag, recording obligatory ids. A missing
     * key or entry raises a NullPointerException, which is caught and logged, leaving the fields
     * built so far.
     */
    private void initAndShowCustomFields() {
        LinearLayout layout = linearLayoutCustomFields;
        layout.removeAllViews();
        try {
            List<DataStore.KeyValueSaveable> childrenArray = mSettings.get("custom_order_fields").getAsChildrenArray();
            if (childrenArray!=null && childrenArray.size()>0) {
                // Both lists are replaced only when the array is non-empty; otherwise earlier
                // values stay as they were.
                mCustomFieldsEdits = new ArrayList<>(childrenArray.size());
                mObligatoryOrderCustomFieldIds = new ArrayList<>();
                for (DataStore.KeyValueSaveable saveable : childrenArray) {
                    //noinspection unchecked
                    HashMap<String, DataStore.KeyValueSaveable> object = saveable.getAsChildrenObject();
                    Integer id = object.get("id").getAsInteger();
                    String title = object.get("title").getAsString();
                    boolean isObligatory = object.get("is_obligatory").getAsBoolean();
                    MaterialEditText editText = (MaterialEditText) mInflater.inflate(R.layout.fragment_gadget_take_away_cart_custom_field, layout, false);
                    editText.setHint(title);
                    editText.setTag(id);
                    layout.addView(editText);
                    mCustomFieldsEdits.add(editText);
                    if (isObligatory) {
                        mObligatoryOrderCustomFieldIds.add(id);
                    }
                }
            }
        }
        catch (NullPointerException ex) {
            TagLog.e(this, "No custom_order_fields from gadget");
        }
    }

    /**
     * Settings: reads the currency code into mCurrency and the arguments, applies the order
     * obligatory fields, then builds the delivery spinner, custom fields and payment spinner. It
     * starts the cart request last because rows and totals use mCurrency and the delivery price.
     * App status: fills the shared AppStatusSettings instance from the first row and takes its
     * obligatory end-user fields.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_SETTINGS) {
            mSettings = new DataStore.KeyValueSaveable.Result(data);
            mCurrency = ((DataStore.KeyValueSaveable) mSettings.get("currency").getAsChildrenObject().get("code")).getAsString();

            getArguments().putString(ARG_CURRENCY, mCurrency);

            List<DataStore.KeyValueSaveable> obligatoryFields = ((DataStore.KeyValueSaveable) mSettings.get("obligatory_fields").getAsChildrenObject().get("order")).getAsChildrenArray();
            for (DataStore.KeyValueSaveable of : obligatoryFields) {
                // Only "text" and "delivery_type" have an effect here; other entries are ignored.
                if ("text".equals(of.getAsString())) {
                    editTextBlockText.setVisibility(View.VISIBLE);
                }
                else if ("delivery_type".equals(of.getAsString())) {
                    deliveryShow = true;
                }
            }

            if( deliveryShow) {
                // Each delivery option gives an alias (name), an integer price and a label looked
                // up by alias; the array follows the settings order, which is also the spinner
                // order.
                List<DataStore.KeyValueSaveable> deliveryArray = mSettings.get("delivery_options").getAsChildrenArray();
                mDeliveryTypeValues = new DeliveryType[deliveryArray.size()];
                for (int i=0; i<deliveryArray.size(); i++) {
                    DataStore.KeyValueSaveable saveable2 = deliveryArray.get(i);
                    HashMap<String, DataStore.KeyValueSaveable> objectEx = saveable2.getAsChildrenObject();
                    DeliveryType deliveryType = new DeliveryType();
                    deliveryType.alias = objectEx.get("name").getAsString();
                    deliveryType.price = objectEx.get("price").getAsInteger();
                    deliveryType.name = mDeliveryNameToValue.get(deliveryType.alias);
                    mDeliveryTypeValues[i] = deliveryType;
                }

                ArrayAdapter<DeliveryType> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mDeliveryTypeValues);
                mDeliveryType.setAdapter(adapter);
                // Shows the option's price and shows or hides the address block for "delivery" or
                // "pick_up"; other aliases leave visibility as it is. It then records alias and
                // price and recalculates the total. The spinner also reports its initial
                // selection, which applies the first option.
                mDeliveryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        String s = mDeliveryTypeValues[position].alias;
                        int price = mDeliveryTypeValues[position].price;
                        mDeliveryPrice.setText(getString(R.string.take_away_delivery_price, price, mCurrency));

                        switch (s) {
                            case "delivery":
                                mLocationLabel.setVisibility(View.VISIBLE);
                                mLocationContainer.setVisibility(View.VISIBLE);
                                break;
                            case "pick_up":
                                mLocationLabel.setVisibility(View.GONE);
                                mLocationContainer.setVisibility(View.GONE);
                                break;
                        }
                        mCurrentDelivery = s;
                        mCurrentDeliveryPrice = price;
                        // The cart request starts only after this listener is set, so the total is
                        // computed only once a response exists.
                        if (mTakeAwayCartItemsResponse != null) {
                            calcAndSetTotal();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
            else {
                // With no delivery choice the type is never sent, and mCurrentDelivery and its
                // price keep their defaults.
                mDeliveryType.setVisibility(View.GONE);
                textViewDeliveryTypeTitle.setVisibility(View.GONE);
            }

            initAndShowCustomFields();

            // Payment solutions are plain alias strings; the label comes from the alias map built
            // in onCreate.
            List<DataStore.KeyValueSaveable> paymentsArray = mSettings.get("payment_solutions").getAsChildrenArray();
            PaymentSolution[] paymentSolutions = new PaymentSolution[paymentsArray.size()];
            for (int i=0; i<paymentsArray.size(); i++) {
                DataStore.KeyValueSaveable keyValueObj = paymentsArray.get(i);
                PaymentSolution solution = new PaymentSolution();
                solution.alias = keyValueObj.getAsString();
                solution.name = mPaymentSolutionNameToValue.get(solution.alias);
                paymentSolutions[i] = solution;
            }
            ArrayAdapter<PaymentSolution> paymentAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, paymentSolutions);
            mPaymentSolution.setAdapter(paymentAdapter);
            initAndStartRequest();
        } else if (loader.getId() == LOADER_APP_STATUS) {
            // Without a first row the obligatory fields keep their previous value, which is null
            // at first.
            if (data.moveToFirst()) {
                AppStatusSettings appStatusSettings = AppStatusSettings.getInstance();
                appStatusSettings.fromCursor(data);
                mObligatoryFields = appStatusSettings.getEndUserObligatoryFields();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Builds the checks for Continue: the address when delivery is chosen, the text block when
     * visible, and each custom field whose id is in the obligatory list.
     */
    private MaterialEditTextMassValidator initValidatorWithSelectedOptions() {
        MaterialEditTextMassValidator validator = new MaterialEditTextMassValidator();
        if ("delivery".equals(mCurrentDelivery)) {
            validator.add(mAddressView, new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.take_away_error_address_is_mandatory)));
        }
        if (editTextBlockText.getVisibility() == View.VISIBLE) {
            validator.add(editTextBlockText, new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.take_away_error_text_block_is_mandatory)));
        }
        if (mCustomFieldsEdits!=null) {
            for (MaterialEditText editText : mCustomFieldsEdits) {
                Integer id = (Integer) editText.getTag();
                if (mObligatoryOrderCustomFieldIds.contains(id)) {
                    validator.add(editText, new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)));
                }
            }
        }
        return validator;
    }

    /**
     * prepareCart runs immediately, so payment and address are put into the arguments when
     * Continue is accepted. On success the login and profile check decides the next screen;
     * failures are left to the base listener.
     */
    private void placeOrder() {
        getSpiceManager().execute(new TakeAwayUpdateCartItemsRequest(getActivity(), widgetId, prepareCart()), new BaseErrorRequestListener<TakeAwayCartItemsResponse>(getActivity()) {
                @Override
                public void onRequestSuccess(TakeAwayCartItemsResponse response) {
                    checkUserToken();
                }
            });
    }

    /**
     * ArrayAdapter shows each entry through toString, so the spinner lists the label while alias
     * and price stay with it.
     */
    private static class DeliveryType {
        String alias;
        String name;
        int price;

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Same pattern as DeliveryType: the spinner shows the label and prepareCart reads the alias.
     */
    private static class PaymentSolution {
        String alias;
        String name;

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Removes one row on the server, then from the screen and from its owning list. It shows the
     * progress view inside the row while the request runs.
     */
    private class DeleteElementOnClickListener implements View.OnClickListener {
        private final ViewGroup container;
        private List<TakeAwayCartItemsResponse.Item> items;
        private TakeAwayCartItemsResponse.Item item;
        private final View product;
        private final View progress;

        public DeleteElementOnClickListener(List<TakeAwayCartItemsResponse.Item> items, TakeAwayCartItemsResponse.Item item, View product, ViewGroup container) {
            this.items = items;
            this.item = item;
            this.product = product;
            this.container = container;
            progress = product.findViewById(android.R.id.progress);
        }

        @Override
        public void onClick(View view) {
            showProgress();

            // The server call identifies the entry by item type and id; the row stays until
            // success.
            getSpiceManager().execute(new TakeAwayRemoveItemFromCartRequest(getActivity(), widgetId, item.itemType, item.itemId),
                    new BaseErrorRequestListener<Void>(getActivity()) {
                        @Override
                        public void onRequestFailure(int requestCode, ErrorResponse errorResponse) {
                            super.onRequestFailure(requestCode, errorResponse);
                            hideProgress();
                        }

                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            hideProgress();
                        }

                        @Override
                        public void onRequestSuccess(Void response) {
                            hideProgress();
                            container.removeView(product);
                            // Only top-level rows are counted in mInsertPosition, so only their
                            // removal lowers it.
                            if (items == mTakeAwayCartItemsResponse.items) {
                                mInsertPosition--;
                            }
                            // The item's quantity and sub-products are cleared before it leaves
                            // its list, and this listener drops its reference, since the row is
                            // gone.
                            item.quantity = 0;
                            item.subProduct = null;
                            item.subProducts = null;
                            items.remove(item);
                            item = null;
                            float total = calcAndSetTotal();

                            // A zero total hides the button bar even if priced-at-zero items
                            // remain, as does an empty top-level list.
                            if (total == 0 || mTakeAwayCartItemsResponse.items.isEmpty()) {
                                stopProgress(true);
                            }
                        }
                    });
        }

        private void hideProgress() {
            progress.setVisibility(View.GONE);
        }

        private void showProgress() {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On Continue, runs the validator; if the form passes, either places the order at once or
     * first asks the user to accept the privacy text in a non-cancelable dialog.
     */
    private class OnProcessOrderClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MaterialEditTextMassValidator validator =
                    initValidatorWithSelectedOptions();
            if (validator.validate()) {
                if (TakeAwayCartFragment.this.privacyPolicy) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(privacyPolicyText)
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(TakeAwayCartFragment.this.getString(R.string.take_away_accept_privacy_police), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    placeOrder();
                                }
                            });

                    adb.show();

                } else {
                    placeOrder();
                }
            }
        }
    }

    /**
     * Keeps an item's quantity in sync with its edit box and refreshes the total on every parsable
     * change.
     */
    private class OnQuantityChangedTextWatcher implements TextWatcher {
        private final TakeAwayCartItemsResponse.Item item;

        public OnQuantityChangedTextWatcher(TakeAwayCartItemsResponse.Item item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty or non-numeric text leaves the previous quantity; Integer.MIN_VALUE marks a
            // failed parse. Typing "3" sets quantity 3 and recalculates the total.
            if (!TextUtils.isEmpty(s)) {
                int quantity = Integer.MIN_VALUE;
                try {
                    quantity = Integer.parseInt(s.toString());
                } catch (NumberFormatException ex) { /* do nothing */ }
                if (quantity != Integer.MIN_VALUE) {
                    item.quantity = quantity;
                    calcAndSetTotal();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
