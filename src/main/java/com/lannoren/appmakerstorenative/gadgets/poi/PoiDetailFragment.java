/*
 * Shows one point of interest in a collapsing-toolbar screen. onCreateView inflates the layout and
 * binds the views, then a cursor loader for the current item id fills mPoiItem, and initViews
 * populates the views from it. Each contact channel button is shown and wired only when its flag
 * on the item is active, and a click opens the matching URI through an ACTION_VIEW intent. The QR
 * code appears in a dialog either on click or as soon as the item loads when ARG_SHOW_QR_CODE is
 * set. The options menu offers up navigation and opening the item on the map.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.ImageAndroidSize;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.bumptech.glide.Glide;
import com.etiennelawlor.trestle.library.Span;
import com.etiennelawlor.trestle.library.Trestle;

import java.util.ArrayList;
import java.util.List;

public class PoiDetailFragment extends BaseGadgetFragment implements View.OnClickListener {

    /**
     * Argument key read in initViews; when true, the QR dialog opens as soon as the item loads.
     * The geofence notification service sets it for QR notifications.
     */
    public static final String ARG_SHOW_QR_CODE = "show_qr_code";

    /**
     * Null until the loader delivers a row; onClick checks for this, and the map menu action reads
     * its coordinates.
     */
    private DataStore.PoiGadgetItem mPoiItem;
    private Button mFacebookButton;
    private Button mSmsButton;
    private Button mYoutubeButton;
    private Button mContactsButton;
    private Button mCallButton;
    private Button mQrCodeButton;
    private ImageView mImageBackdrop;
    private CollapsingToolbarLayout mCollapsingToolBar;
    private CustomWebView mInfoTextView;
    private boolean mShowQrCode;
    private View mInfoLabelView;

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        // Queries the provider for the poi_item row whose id comes from getCurrentItemId, passing
        // null for projection, selection, selection arguments and sort order.
        return new CursorLoader(getActivity(),
                AppProvider.contentUri("poi_item", getCurrentItemId()),
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A fresh item is built on every load, so a reload replaces the old values instead of
        // merging into them.
        mPoiItem = new DataStore.PoiGadgetItem();
        if (data.moveToFirst()) {
            mPoiItem.fromValues(data);
            initViews(mPoiItem);
        } else {
            // An empty cursor leaves nothing to show, so the hosting activity is closed.
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_poi_detail_item, container, false);

        mCollapsingToolBar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        mImageBackdrop = (ImageView) rootView.findViewById(R.id.backdrop);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mInfoTextView = (CustomWebView) rootView.findViewById(R.id.info);
        mInfoLabelView = rootView.findViewById(R.id.info_label);
        mFacebookButton = (Button) rootView.findViewById(R.id.facebook);
        mSmsButton = (Button) rootView.findViewById(R.id.sms);
        mYoutubeButton = (Button) rootView.findViewById(R.id.youtube);
        mContactsButton = (Button) rootView.findViewById(R.id.contacts);
        mCallButton = (Button) rootView.findViewById(R.id.call);
        mQrCodeButton = (Button) rootView.findViewById(R.id.qrcode);
        // The toolbar from this layout becomes the activity's action bar, which
        // onCreateOptionsMenu later sets up for up navigation.
        getSupportActivity().setSupportActionBar(toolbar);

        return rootView;
    }

    /**
     * Fills the views from a loaded item and must run after onCreateView has bound the view
     * fields. It reads both the parameter and mPoiItem, which onLoadFinished sets to the same
     * object before calling it.
     */
    private void initViews(DataStore.PoiGadgetItem item) {
        mCollapsingToolBar.setTitle(item.getName());

        // The best-fit size for the backdrop view is appended to the Android column prefix to
        // choose which stored size of the logo to fetch, and Glide center-crops it into the view.
        Glide.with(this).load(item.getLogo().getSize(Image.COLUMN_PREFIX_ANDROID + ImageAndroidSize.getImageBestFitSize(mImageBackdrop))).centerCrop().into(mImageBackdrop);
        final Context c = getActivity();
        // With no description the info label is hidden and the web view is left unloaded.
        if (TextUtils.isEmpty(mPoiItem.getDescription())) {
            mInfoLabelView.setVisibility(View.GONE);
        } else {
            mInfoTextView.loadData(mPoiItem.getDescription());
        }

        // Every channel follows the same pattern: the listener and the two-line label are set only
        // when it is active, while visibility is set in both cases.
        if (mPoiItem.isFacebookIsActive()) {
            mFacebookButton.setOnClickListener(this);
            mFacebookButton.setText(formatWithLabel(c, R.string.poi_facebook, mPoiItem.getFacebookUrl()));
        }
        mFacebookButton.setVisibility(mPoiItem.isFacebookIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isSmsIsActive()) {
            mSmsButton.setOnClickListener(this);
            // The label shows the number as formatted by PhoneNumberUtils, but a click uses the
            // raw stored number.
            mSmsButton.setText(formatWithLabel(c, R.string.poi_sms, PhoneNumberUtils.formatNumber(mPoiItem.getSmsPhone())));
        }
        mSmsButton.setVisibility(mPoiItem.isSmsIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isYoutubeIsActive()) {
            mYoutubeButton.setOnClickListener(this);
            mYoutubeButton.setText(formatWithLabel(c, R.string.poi_youtube, mPoiItem.getYoutubeUrl()));
        }
        mYoutubeButton.setVisibility(mPoiItem.isYoutubeIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isContactIsActive()) {
            mContactsButton.setOnClickListener(this);
            mContactsButton.setText(formatWithLabel(c, R.string.poi_contacts, mPoiItem.getEmail()));
        }
        mContactsButton.setVisibility(mPoiItem.isContactIsActive() ? View.VISIBLE : View.GONE);

        if (mPoiItem.isCallIsActive()) {
            mCallButton.setOnClickListener(this);
            mCallButton.setText(formatWithLabel(c, R.string.poi_call, PhoneNumberUtils.formatNumber(mPoiItem.getCallPhone())));
        }
        mCallButton.setVisibility(mPoiItem.isCallIsActive() ? View.VISIBLE : View.GONE);

        // The QR button keeps its layout text; only its listener and visibility depend on the
        // flag.
        if (mPoiItem.isQrIsActive()) {
            mQrCodeButton.setOnClickListener(this);
        }
        mQrCodeButton.setVisibility(mPoiItem.isQrIsActive() ? View.VISIBLE : View.GONE);

        final Bundle args = getArguments();
        // A missing bundle or absent key counts as false, so the dialog opens on its own only when
        // a caller explicitly asks for it; this check runs again on every load.
        if (args != null && args.getBoolean(ARG_SHOW_QR_CODE, false)) {
            showQrCode(c, getFragmentManager(), item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.poi_menu, menu);
        // Up navigation is enabled on the action bar set in onCreateView; the assert states that
        // it exists at this point.
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        assert supportActionBar != null;
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked, so neither the map
        // action nor up navigation would be set up.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the activity instead of navigating to a parent screen.
                getActivity().finish();
                result = true;
                break;
            case R.id.open_on_map:
                // The map screen is started with this fragment's gadget arguments plus the item's
                // latitude and longitude, added by PoiMapFragment.
                GadgetParamBundle b = new GadgetParamBundle(getArguments());
                GadgetActivityNoActionBar.start(getActivity(), PoiMapFragment.class.getCanonicalName(),
                        PoiMapFragment.addLatLonParamsToBundle(b.getBundle(), mPoiItem.getLatitude(), mPoiItem.getLongitude()));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until an item has loaded; the listeners are only attached in
        // initViews.
        if(mPoiItem != null){
            final Context c = getActivity();
            switch (v.getId()){
                case R.id.facebook:
                    launchActivityView(c, mPoiItem.getFacebookUrl());
                    break;
                case R.id.sms:
                    // Phone numbers and the e-mail get a URI scheme prefixed when it is missing,
                    // so 5551234 becomes sms:5551234; Facebook and YouTube values are used as
                    // stored.
                    launchActivityView(c, checkAndAddProtocol(mPoiItem.getSmsPhone(), "sms"));
                    break;
                case R.id.youtube:
                    launchActivityView(c, mPoiItem.getYoutubeUrl());
                    break;
                case R.id.contacts:
                    launchActivityView(c, checkAndAddProtocol(mPoiItem.getEmail(), "mailto"));
                    break;
                case R.id.call:
                    launchActivityView(c, checkAndAddProtocol(mPoiItem.getCallPhone(), "tel"));
                    break;
                case R.id.qrcode:
                    showQrCode(c, getFragmentManager(), mPoiItem);
                    break;
            }
        }
    }

    /**
     * The dialog is added with commitAllowingStateLoss, so the commit does not throw if the
     * activity state has already been saved. The QR image size is chosen from the device size
     * reported by ImageAndroidSize.
     */
    private static void showQrCode(final Context c, FragmentManager manager, DataStore.PoiGadgetItem poiGadgetItem) {
        String size = Image.COLUMN_PREFIX_ANDROID + ImageAndroidSize.getImageAndroidSize(c);
        manager.beginTransaction()
                .add(QrcodeDialogFragment.newInstance(poiGadgetItem.getQrImage().getSize(size)), "QrcodeDialog")
                .commitAllowingStateLoss();
    }

    /**
     * Prefixes the scheme and a colon unless the string already starts with the scheme, so tel:123
     * stays as is while 123 becomes tel:123. The test is a plain, case-sensitive prefix match.
     */
    private static String checkAndAddProtocol(String source, String protoToAdd){
        if(!source.startsWith(protoToAdd))
            source = protoToAdd + ":" + source;
        return source;
    }

    /**
     * Any exception while parsing or starting the viewer, such as no app handling the URI, is
     * logged instead of propagating to the click handler.
     */
    private static void launchActivityView(Context c, String url){
        try {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("PoDetail", "Cant start view with url: " + url);
        }
    }

    /**
     * Builds a two-line button label: the label string on the first line at 70% size in secondary
     * gray, and the value below it at normal size, such as the call label above the formatted
     * number.
     */
    private static CharSequence formatWithLabel(Context c, @StringRes int labelRes, String main){
        List<Span> spans = new ArrayList<>(2);
        final String label = c.getString(labelRes);
        spans.add(new Span.Builder(label + "\n").relativeSize(0.7f).foregroundColor(R.color.secondary_gray).build());
        spans.add(new Span.Builder(main).build());
        return Trestle.getFormattedText(c, spans);
    }
}
