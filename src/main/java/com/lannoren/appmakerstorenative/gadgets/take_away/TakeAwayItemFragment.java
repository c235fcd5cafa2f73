/*
 * Shows one take-away menu item with its prices and option groups, and posts the user's choices to
 * the cart. Loading runs as a chain on the loader manager. Settings load first and set the
 * currency, expand and privacy flags. Their result starts the sub-product and price loaders, and
 * the price result starts the item content loader, because the main view needs to know whether any
 * price variants exist. The add-to-cart button rebuilds the shared request entity from the current
 * spinner, radio and checkbox state, sends it, and updates the cart badge from the reply.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartEntity;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayCartItemsResponse;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayAddToCartRequest;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayShowCartItemsRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.bumptech.glide.Glide;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

/**
 * The item shown comes from getParentId(), and the cart and settings it uses come from
 * getGadgetId().
 */
public class TakeAwayItemFragment extends BaseGadgetFragment {

    public static final String TAG = TakeAwayItemFragment.class.getSimpleName();

    /**
     * Loader ids tell onCursorLoaderCreate and onLoadFinished which query a cursor belongs to, so
     * each must be distinct.
     */
    private static final int LOADER_PRICE = 1;

    private static final int LOADER_CONTENT = 2;

    private static final int LOADER_SUB_PRODUCTS = 4;

    private static final int LOADER_SETTINGS = 5;

    /**
     * Columns read by initSubProductsView; each row is one option of a group, so the group id,
     * name and is-limited columns repeat across that group's rows.
     */
    private static String[] PROJECTION_SUB_PRODUCTS_VIEW = new String[]{

            "take_away_item_subproduct_parent_id",
            "take_away_item_price_name",
            "take_away_item_subproduct__id",
            "take_away_item_price_remote_id",
            "take_away_item_price_price",
            "take_away_item_subproduct_is_limited",
            "take_away_item_subproduct_name"
    };

    /**
     * Settings key; its value is read in the settings branch of onLoadFinished and passed on to
     * the cart screen by openCart.
     */
    public static final String PRIVACY_POLICY = "privacy_policy";

    /**
     * Settings key for the policy text, read only when the privacy policy flag is true.
     */
    public static final String PRIVACY_POLICY_TEXT = "privacy_policy_text";

    private ViewGroup mSubProductsView;

    private TextView mTitleView;

    private TextView mSubtitleView;

    private LinearLayout mStatusLayout;

    private TextView mStatusView;

    private TextView mCategoryView;

    private LinearLayout mCategoryContainer;

    private LinearLayout mVendorLayout;

    private TextView mVendorViewValue;

    private TextView mPriceView;

    private Spinner mPriceSpinnerView;

    private SimpleCursorAdapter mPriceSpinnerAdapter;

    private CustomWebView mDescriptionView;

    private Button mAddToCartView;

    private TextView tvBadgeCount;

    private ImageView mImageView;

    private TextView textViewPriceLabel;

    /**
     * Set by the settings loader before the sub-product and price loaders start, so option labels
     * and the fixed price text can use it; the spinner binder reads it each time a row is bound.
     */
    private String mCurrency;

    /**
     * Created once in onCreate and refilled by prepareToRequestEntity before every add-to-cart
     * request.
     */
    private TakeAwayAddToCartEntity mRequestEntity;

    /**
     * True when the price loader returned no rows; initMainView reads it to hide the spinner, the
     * button and the price label.
     */
    private boolean priceNone = false;

    /**
     * When true, every option group is expanded as soon as it is built.
     */
    private boolean showSubProducts = false;

    /**
     * One entry per option group, in display order; it stays null until sub-product rows arrive,
     * and prepareToRequestEntity then adds no sub-product ids.
     */
    private ArrayList<SubProductsViews> subProductsViewsArrayList;

    private boolean privacyPolicy;

    private String privacyPolicyText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so the entity already exists when the add-to-cart button is clicked.
        mRequestEntity = new TakeAwayAddToCartEntity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the settings loader starts here; the others are started from its result so the
        // currency and flags are known before any price text is built.
        getLoaderManager().initLoader(LOADER_SETTINGS, Bundle.EMPTY, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is final because the request callbacks below anchor their snackbars to
        // it.
        final View headerView = inflater.inflate(R.layout.fragment_gadget_take_away_detail, container, false);

        mSubProductsView = (ViewGroup) headerView.findViewById(R.id.take_away_subproducts);
        mTitleView = (TextView) headerView.findViewById(android.R.id.text1);
        mStatusLayout = (LinearLayout) headerView.findViewById(R.id.take_away_status_layout);
        mStatusView = (TextView) headerView.findViewById(R.id.take_away_status_value);
        mCategoryView = (TextView) headerView.findViewById(R.id.take_away_category_value);
        mCategoryContainer = (LinearLayout) headerView.findViewById(R.id.take_away_category_container);
        mVendorLayout = (LinearLayout) headerView.findViewById(R.id.take_away_vendor_layout);
        mVendorViewValue = (TextView) headerView.findViewById(R.id.take_away_vendor_value);
        mPriceView = (TextView) headerView.findViewById(R.id.take_away_price);
        mPriceSpinnerView = (Spinner) headerView.findViewById(R.id.take_away_price_spinner);
        mDescriptionView = (CustomWebView) headerView.findViewById(android.R.id.text2);
        mImageView = (ImageView) headerView.findViewById(R.id.image);
        mAddToCartView = (Button) headerView.findViewById(R.id.take_away_add_cart);
        textViewPriceLabel = (TextView) headerView.findViewById(R.id.text_view_price_label);
        mSubtitleView = (TextView) headerView.findViewById(R.id.text_view_subtitle);
        mAddToCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there is no connection, the click sends nothing.
                if (CheckInternetConnection.isConnect(getActivity())) {
                    prepareToRequestEntity();

                    TakeAwayAddToCartRequest request = new TakeAwayAddToCartRequest(getActivity(), getGadgetId(), mRequestEntity);
                    // One retry after a 2500 ms delay, with a back-off multiplier of 1.0 so the
                    // delay does not grow.
                    request.setRetryPolicy(new DefaultRetryPolicy(1, 2500L, 1.0F));
                    AppSpiceManager spiceManager = getSpiceManager();
                    // If there is no spice manager, the request is dropped without feedback.
                    if (spiceManager != null) {
                        spiceManager.execute(request, new BaseErrorRequestListener<TakeAwayAddToCartResponse>(getActivity()) {
                            @Override
                            public void onRequestSuccess(TakeAwayAddToCartResponse response) {
                                // The badge view exists only after onCreateOptionsMenu has run, so
                                // it is checked for null; the count shown is the cart size
                                // reported by the server.
                                if (null != response && tvBadgeCount != null) {
                                    tvBadgeCount.setVisibility(View.VISIBLE);
                                    tvBadgeCount.setText(String.valueOf(response.itemsCount));
                                }

                                // The snackbar's action opens the cart screen, the same way the
                                // toolbar cart button does.
                                Snackbar.make(headerView, R.string.take_away_add_to_cart_success, Snackbar.LENGTH_LONG).setAction(R.string.take_away_view_cart, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openCart();
                                    }
                                }).show();
                            }

                            @Override
                            public void onRequestFailure(int code, ErrorResponse body) {
                                // Shows the server's error message.
                                Snackbar.make(headerView, body.error.message, Snackbar.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });
        return headerView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.take_away_menu, menu);

        // The cart menu item uses a custom action view that holds the count badge and the cart
        // button; clicks go to the button, not to the menu item.
        RelativeLayout badgeLayout = (RelativeLayout) MenuItemCompat.getActionView(menu.findItem(R.id.take_away_cart));
        tvBadgeCount = (TextView) badgeLayout.findViewById(R.id.tvCount);
        ImageButton btnCart = (ImageButton) badgeLayout.findViewById(R.id.ivBucket);
        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCart();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cart count on every resume, so the badge is current after returning from
        // the cart screen.
        updateBadge();
    }


    private void updateBadge() {
        if (getSpiceManager() != null) {
            getSpiceManager().execute(new TakeAwayShowCartItemsRequest(getActivity(), getGadgetId()),
                    new BaseErrorRequestListener<TakeAwayCartItemsResponse>(getActivity()) {
                        @Override
                        public void onRequestFailure(int code, ErrorResponse body) {
                            // silent fail
                        }

                        @Override
                        public void onRequestSuccess(TakeAwayCartItemsResponse result) {
                            // The reply can arrive after the fragment is detached, and the badge
                            // is updated only while it is still added.
                            if (isAdded()) {
                                TakeAwayMainFragment.updateBadgeCounter(result, tvBadgeCount);

                            }
                        }
                    });
        }
    }

    public void openCart() {
        if (getActivity() != null) {
            // privacyPolicyText is null when the policy flag is false or the settings have not
            // loaded yet.
            Bundle b = TakeAwayCartFragment.newInstanceBundle(getGadgetId(), privacyPolicy,privacyPolicyText);
            GadgetActivity.start(getActivity(), TakeAwayCartFragment.class.getCanonicalName(), b);
        }
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public Uri getContentUri() {
        // Source of the item row queried by the content loader.
        return AppProvider.contentUri("take_away_price_view");
    }

    /**
     * Maps each loader id to its query. The price, content and sub-product queries filter on the
     * item id from getParentId(); the settings loader is keyed by the gadget id instead. An
     * unknown id returns null.
     */
    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle bundle) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER_PRICE:
                String where = "parent_id = ?";
                String[] whereArgs = new String[]{Long.toString(getParentId())};
                // Price variants are the rows whose parent_id is this item.
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri("take_away_item_price"), null, where, whereArgs, null);
                break;
            case LOADER_CONTENT:
                String whereContent = "_id = ?";
                String[] whereArgsContent = new String[]{String.valueOf(getParentId())};
                // Selects the single item row by its own _id; the position ordering has no effect
                // on one row.
                cursorLoader = new CursorLoader(getActivity(), getContentUri(), null, whereContent, whereArgsContent, "take_away_item_position");
                break;
            case LOADER_SETTINGS:
                cursorLoader = new DataStore.KeyValueSaveable.Loader(getActivity(), getGadgetId());
                break;
            case LOADER_SUB_PRODUCTS:
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri("take_away_subproduct_view"), PROJECTION_SUB_PRODUCTS_VIEW, "take_away_item_subproduct_parent_id = ? ", new String[]{String.valueOf(getParentId())}, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_PRICE:
                // With price rows, the spinner is filled. With none, only the flag is set, and
                // initMainView then hides the purchase controls.
                if (data.getCount() > 0) {
                    initPriceView(data);
                } else {
                    priceNone = true;
                }
                // the main view needs priceNone, so it is loaded after the prices
                getLoaderManager().initLoader(LOADER_CONTENT, Bundle.EMPTY, this);
                break;
            case LOADER_CONTENT:
                initMainView(data);
                break;
            case LOADER_SUB_PRODUCTS:
                if (data.getCount() > 0) {
                    // With no option rows, nothing is built and subProductsViewsArrayList stays
                    // null.
                    initSubProductsView(data);
                }
                break;
            case LOADER_SETTINGS:

                DataStore.KeyValueSaveable.Result mSettings = new DataStore.KeyValueSaveable.Result(data);
                try {
                    // The currency is nested as an object whose code field holds the string.
                    mCurrency = mSettings.get("currency")
                            .getAsChildrenObject().get("code")
                            .getAsString();
                } catch (Exception e) {
                    // Any failure while reading the nested currency, such as a missing key, falls
                    // back to this default.
                    mCurrency = "USD";
                }
                // Unlike the currency, these flags have no fallback.
                showSubProducts = mSettings.get("show_subproducts").getAsBoolean();
                privacyPolicy = mSettings.get(PRIVACY_POLICY).getAsBoolean();
                if (privacyPolicy) privacyPolicyText = mSettings.get(PRIVACY_POLICY_TEXT).getAsString();
                // Started only now, so the currency and showSubProducts are set before the option
                // labels and price text are built.
                getLoaderManager().initLoader(LOADER_SUB_PRODUCTS, Bundle.EMPTY, this);
                getLoaderManager().initLoader(LOADER_PRICE, Bundle.EMPTY, this);
                break;
        }
    }

    /**
     * Uses only the first row. Subtitle, status and vendor are made visible only when they have
     * text; the code never hides them here. The category container is hidden when the category is
     * empty.
     */
    private void initMainView(Cursor data) {
        if (data.moveToFirst()) {

            String title = CursorUtils.getString(data, "take_away_item_title");

            String subtitle = CursorUtils.getString(data, "take_away_item_subtitle");

            if (!TextUtils.isEmpty(subtitle)) {
                mSubtitleView.setVisibility(View.VISIBLE);
                mSubtitleView.setText(subtitle);
            }

            String status = CursorUtils.getString(data, "take_away_item_status_name");
            if (status != null && !TextUtils.isEmpty(status)) {
                mStatusLayout.setVisibility(View.VISIBLE);
                mStatusView.setText(status);
            }

            String category = CursorUtils.getString(data, "take_away_item_parent_title");
            if (TextUtils.isEmpty(category)) {
                mCategoryContainer.setVisibility(View.GONE);
            } else {
                mCategoryView.setText(category);
            }

            String vendor = CursorUtils.getString(data, "take_away_item_vendor");
            if (!TextUtils.isEmpty(vendor)) {
                mVendorLayout.setVisibility(View.VISIBLE);
                mVendorViewValue.setText(vendor);
            }

            String description = CursorUtils.getString(data, "take_away_item_description");
            String photo = CursorUtils.getString(data, "take_away_item_photo1_original");

            mTitleView.setText(title);

            // Only null hides the description, so an empty string still shows an empty web view.
            if (description != null) {
                mDescriptionView.setVisibility(View.VISIBLE);
                mDescriptionView.loadData(description);
            } else {
                mDescriptionView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(photo)) {
                mImageView.setVisibility(View.VISIBLE);
                // The first photo is loaded as a bitmap and passed through LogoTransformation
                // before display.
                Glide.with(getActivity())
                        .load(photo)
                        .asBitmap()
                        .transform(new LogoTransformation(getActivity()))
                        .into(mImageView);
            } else {
                mImageView.setVisibility(View.GONE);
            }

            // A positive fixed price is shown as plain text. For example, 4.5 with currency EUR
            // becomes " 4.5 EUR" and hides the spinner. A price of zero or less defers to the
            // variants loaded earlier.
            float price = data.getFloat(data.getColumnIndex("take_away_item_price"));
            if (price > 0f) {
                mPriceView.setVisibility(View.VISIBLE);
                mPriceView.setText(" " + price + " " + mCurrency);
                mPriceSpinnerView.setVisibility(View.GONE);
            } else {
                mPriceView.setVisibility(View.GONE);
                if (!priceNone) {
                    mPriceSpinnerView.setVisibility(View.VISIBLE);
                } else {
                    mPriceSpinnerView.setVisibility(View.GONE);
                    mAddToCartView.setVisibility(View.GONE);
                    // INVISIBLE keeps the label's space in the layout, whereas the spinner and
                    // button are removed with GONE.
                    textViewPriceLabel.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * The adapter is built on the first load. Later loads only swap in the new cursor, so the
     * binder and the spinner wiring are kept.
     */
    private void initPriceView(Cursor data) {
        mPriceSpinnerView.setVisibility(View.VISIBLE);
        mPriceView.setVisibility(View.GONE);
        if (null == mPriceSpinnerAdapter) {
            // The price column is mapped twice. text2 shows the number, and the currency view's
            // value is replaced by the binder. Flags 0 means the adapter does no requery of its
            // own, since the loader owns the cursor.
            mPriceSpinnerAdapter = new SimpleCursorAdapter(
                    getActivity(),
                    R.layout.fragment_gadget_take_away_spinner_item,
                    data,
                    new String[]{"name", "price", "price"},
                    new int[]{android.R.id.text1, android.R.id.text2, R.id.take_away_currency},
                    0
            );
            mPriceSpinnerAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                    int id = view.getId();
                    boolean handled = false;
                    switch (id) {
                        case R.id.take_away_currency:
                            ((TextView) view).setText(mCurrency);
                            handled = true;
                            break;
                    }
                    return handled;
                }
            });
            mPriceSpinnerView.setAdapter(mPriceSpinnerAdapter);
        } else {
            mPriceSpinnerAdapter.swapCursor(data);
        }
    }

    /**
     * Copies the on-screen choices into the shared request item. The sub-product list is replaced
     * on each call, so earlier clicks do not add up. The ids collected are the view ids, which
     * initSubProductsView set to each option's remote id.
     */
    private void prepareToRequestEntity() {
        TakeAwayAddToCartEntity.Item item = mRequestEntity.item;
        item.subProductIds = new ArrayList<>();

        if (subProductsViewsArrayList != null) {
            for (SubProductsViews subProductsViews : subProductsViewsArrayList
                    ) {
                if (subProductsViews.getIsLimited() == 1) {
                    // A radio group with nothing selected returns -1, and that group then adds no
                    // id.
                    int id = subProductsViews.getRadioGroup().getCheckedRadioButtonId();
                    if (id != -1) {
                        item.subProductIds.add(id);
                    }
                } else {
                    for (CheckBox checkBox : subProductsViews.getCheckBoxArrayList()
                            ) {
                        if (checkBox.isChecked()) {
                            item.subProductIds.add(checkBox.getId());
                        }
                    }
                }
            }
        }
        // The spinner is visible only when price variants exist. Otherwise pricedSizeId is not
        // touched by this method.
        if (mPriceSpinnerView.getVisibility() == View.VISIBLE) {
            Cursor c = (Cursor) mPriceSpinnerView.getSelectedItem();
            // The selected spinner item is the price cursor moved to the chosen row, so remote_id
            // is read from that variant.
            item.pricedSizeId = c.getLong(c.getColumnIndex("remote_id"));
        }
        item.productId = getParentId();
    }


    /**
     * Groups option rows by sub-product id in a TreeMap, so groups appear in ascending id order,
     * and each row appends one option to its group. For example, rows (7 Small), (7 Large), (3
     * Cheese) give group 3 with Cheese, then group 7 with Small and Large. Each group is then
     * rendered as an expandable section.
     */
    private void initSubProductsView(Cursor cursor) {
        if (cursor.moveToFirst()) {
            subProductsViewsArrayList = new ArrayList<>();

            Map<Integer, SubProducts> subProductsHashMap = new TreeMap<>();
            do {
                int subProductId = CursorUtils.getInt(cursor, "take_away_item_subproduct__id");
                long subProductItemRemoteId = CursorUtils.getLong(cursor, "take_away_item_price_remote_id");
                String subProductItemPriceName = CursorUtils.getString(cursor, "take_away_item_price_name");
                String subProductItemPrice = CursorUtils.getString(cursor, "take_away_item_price_price");
                int subProductIsLimited = CursorUtils.getInt(cursor, "take_away_item_subproduct_is_limited");
                String subProductName = CursorUtils.getString(cursor, "take_away_item_subproduct_name");

                SubProducts subProducts = subProductsHashMap.get(subProductId);
                ArrayList<SubProducts.SubProductsItem> subProductsItemArrayList;

                if (subProducts != null) {
                    subProductsItemArrayList = subProducts.getSubProductsItemArrayList();
                } else {
                    subProductsItemArrayList = new ArrayList<>();
                }

                // A null or non-numeric price string makes parseFloat throw here.
                subProductsItemArrayList.add(new SubProducts.SubProductsItem(subProductItemRemoteId, subProductItemPriceName, Float.parseFloat(subProductItemPrice)));
                // Each row replaces the map entry with a new SubProducts that holds the same
                // growing list, so the group's name and is-limited flag come from its last row.
                subProductsHashMap.put(subProductId, new SubProducts(subProductIsLimited, subProductName, subProductsItemArrayList));
            } while (cursor.moveToNext());

            if (null != mSubProductsView) {
                // Clearing first keeps a reload from adding a second set of groups.
                mSubProductsView.removeAllViews();
            }

            int margin = getResources().getDimensionPixelOffset(R.dimen.default_margin);

            for (Map.Entry<Integer, SubProducts> entry : subProductsHashMap.entrySet()) {

                ArrayList<SubProducts.SubProductsItem> subProductsItemArrayList = entry.getValue().getSubProductsItemArrayList();

                ExpandableLayout expandableLayout = (ExpandableLayout) View.inflate(getActivity(), R.layout.fragment_gadget_take_away_detail_expanded_layout, null);
                expandableLayout.setPadding(0, margin, 0, 0);

                ((TextView) expandableLayout.getHeaderLayout().findViewById(R.id.header_text)).setText(entry.getValue().getNameGroupSubProducts());
                LinearLayout contentLayout = (LinearLayout) expandableLayout.getContentLayout().findViewById(R.id.content_layout);

                // A group with is-limited equal to 1 allows one choice, shown as radio buttons.
                // Any other value allows many choices, shown as checkboxes.
                if (entry.getValue().isLimited == 1) {
                    RadioGroup radioGroup = new RadioGroup(getActivity());
                    for (SubProducts.SubProductsItem item : subProductsItemArrayList
                            ) {
                        RadioButton rb = new RadioButton(getActivity());
                        rb.setText(item.getName() + " - " + item.getPrice() + " " + mCurrency);
                        // The remote id is cast to int and used as the view id.
                        // prepareToRequestEntity reads it back as the sub-product id to send.
                        rb.setId((int) item.getRemoteId());
                        radioGroup.addView(rb);
                    }
                    contentLayout.addView(radioGroup);
                    // The radio group is kept, not its buttons, because the selection is read from
                    // the group's checked id.
                    subProductsViewsArrayList.add(new SubProductsViews(1, radioGroup));
                } else {
                    ArrayList<CheckBox> checkBoxArrayList = new ArrayList<>();
                    for (SubProducts.SubProductsItem item : subProductsItemArrayList
                            ) {
                        CheckBox checkBox = new CheckBox(getActivity());
                        checkBox.setText(item.getName() + " - " + item.getPrice() + " " + mCurrency);
                        checkBox.setId((int) item.getRemoteId());
                        checkBoxArrayList.add(checkBox);
                        contentLayout.addView(checkBox);
                    }
                    subProductsViewsArrayList.add(new SubProductsViews(0, checkBoxArrayList));
                }
                if (showSubProducts) {
                    expandableLayout.show();
                }
                mSubProductsView.addView(expandableLayout);
            }
        }
    }

    /**
     * Links one option group to its on-screen controls. Only one of radioGroup or
     * checkBoxArrayList is set, depending on isLimited, and the other stays null.
     */
    protected class SubProductsViews {

        private int isLimited;

        private RadioGroup radioGroup;

        private ArrayList<CheckBox> checkBoxArrayList;

        private SubProductsViews(int isLimited, RadioGroup radioGroup) {
            this.isLimited = isLimited;
            this.radioGroup = radioGroup;
        }

        private SubProductsViews(int isLimited, ArrayList<CheckBox> checkBoxArrayList) {
            this.isLimited = isLimited;
            this.checkBoxArrayList = checkBoxArrayList;
        }

        public int getIsLimited() {
            return isLimited;
        }

        public RadioGroup getRadioGroup() {
            return radioGroup;
        }

        public ArrayList<CheckBox> getCheckBoxArrayList() {
            return checkBoxArrayList;
        }
    }

    /**
     * One option group built from the sub-product rows: its display name, its single- or
     * multi-choice flag, and its options in cursor order.
     */
    protected static class SubProducts {

        private int isLimited;

        private String nameGroupSubProducts;

        private ArrayList<SubProductsItem> subProductsItemArrayList;

        private SubProducts(int isLimited, String nameGroupSubProducts, ArrayList<SubProductsItem> subProductsItemArrayList) {
            this.isLimited = isLimited;
            this.nameGroupSubProducts = nameGroupSubProducts;
            this.subProductsItemArrayList = subProductsItemArrayList;
        }

        public int getIsLimited() {
            return isLimited;
        }

        public String getNameGroupSubProducts() {
            return nameGroupSubProducts;
        }

        public ArrayList<SubProductsItem> getSubProductsItemArrayList() {
            return subProductsItemArrayList;
        }

        public void setSubProductsItemArrayList(ArrayList<SubProductsItem> subProductsItemArrayList) {
            this.subProductsItemArrayList = subProductsItemArrayList;
        }

        /**
         * One option in a group: its remote id, which is used as the control's view id and sent to
         * the cart, plus the name and price shown in the label.
         */
        protected static class SubProductsItem {
            private long remoteId;

            private String name;

            private float price;

            private SubProductsItem(long remoteId, String name, float price) {
                this.remoteId = remoteId;
                this.name = name;
                this.price = price;
            }

            public long getRemoteId() {
                return remoteId;
            }


            public String getName() {
                return name;
            }

            public float getPrice() {
                return price;
            }

            /**
             * Joins name, remote id and price, separated by commas.
             */
            @Override
            public String toString() {
                return name + ", " + remoteId + ", " + price;
            }
        }
    }
}
