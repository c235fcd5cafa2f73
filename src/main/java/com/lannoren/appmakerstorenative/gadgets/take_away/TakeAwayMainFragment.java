/*
 * Shows one level of a take-away gadget's catalogue (categories and items) from the local content
 * provider, with an optional header for nested categories, a title search, a cart badge and a
 * prompt to resume a pending payment. Gadget settings are read synchronously in onCreate, and the
 * header loader starts in onViewCreated. When the header loader finishes, it starts the list
 * loader and the cart loader. List rows reach the base list only once both the cursor and the
 * settings exist. Menu search restarts the list loader, and each resume refreshes the badge
 * through a network request.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayCartItemsResponse;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayShowCartItemsRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.bumptech.glide.Glide;

/**
 * Take away main fragment.
 */
public class TakeAwayMainFragment extends BaseGadgetListFragment {

    /**
     * Loader id 0 is the item list; LOADER_MAIN actually loads cart rows for the current parent,
     * and LOADER_HEADER loads the parent row itself.
     */
    private static final int LOADER_MAIN = 2;
    private static final int LOADER_HEADER = 3;

    public static final String COLUMN_TAKE_AWAY_PRICE_PRICE = "take_away_item_price_price";

    public static final String HEADER_TITLE = "header_title";

    public static final String HEADER_DESCRIPTION = "header_description";

    public static final String HEADER_URL_IMAGE = "header_url_image";

    /**
     * The list cursor and its loader are kept so the hand-off to the base class can be retried
     * from checkIfLoadedAndLoad.
     */
    private Cursor mData;
    private Loader<Cursor> mLoader;
    private DataStore.KeyValueSaveable.Result mSettings;
    private TextView tvCount;
    private boolean privacyPolicy;
    private String privacyPolicyText;
    private View headerView = null;
    private String filterString;
    /**
     * Middle piece of the list's ORDER BY, placed between the type and position columns; it starts
     * as ascending and becomes descending when settings ask for items first.
     */
    private String sorted = " ASC, ";


    @Override
    protected CursorAdapter getMainAdapter(Cursor data) {
        return new TakeAwayFragmentAdapter(getActivity(), data, mSettings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaders are started by this class in a fixed order (header, then list and cart), not by
        // the base class default.
        setRunDefaultLoader(false);
        // This is a synchronous query on the calling thread for the settings row of this gadget;
        // if no row matches, mSettings stays null and the list is never handed to the base class.
        final Cursor cursorSettings = getActivity().getContentResolver().query(AppProvider.contentUri("key_value_saveable"), null,
                "gadget_id = ? ", new String[]{String.valueOf(getGadgetId())}, null);

        if (cursorSettings.moveToFirst()) {
            mSettings = new DataStore.KeyValueSaveable.Result(cursorSettings);
            // At this point the list loader has not started yet, so mData is normally null and
            // this call does nothing; the real hand-off happens in onLoadFinished.
            checkIfLoadedAndLoad();

            if ("items_first".equals(mSettings.get("sorting_type").getAsString())) {
                sorted = " DESC, ";
            }
            privacyPolicy = mSettings.get("privacy_policy").getAsBoolean();
            if (privacyPolicy) {
                privacyPolicyText = mSettings.get("privacy_policy_text").getAsString();
            }
        }
        cursorSettings.close();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the header loader starts here, because the header has to be attached before the
        // list adapter is set (see setHeader).
        getLoaderManager().initLoader(LOADER_HEADER, Bundle.EMPTY, this);
    }


    @Override
    protected boolean isAutoSwitchOnChildFragmentIfOneItem() {
        // Auto-opening a single child happens only at the gadget's top level, where the parent id
        // equals the gadget id.
        return getGadgetId() == getParentId();
    }

    @Override
    protected String getSelectionParentColumn() {
        return "take_away_item_parent_id";
    }


    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        final CursorLoader loader;
        switch (id) {
            case 0: {
                String where = "take_away_item_root_id = ?";
                String selection = where;
                String[] selectionArgs = {String.valueOf(getGadgetId())};

                // A non-empty filter searches titles case-insensitively across the whole gadget,
                // ignoring the current parent. For example, "piz" becomes the LIKE argument
                // "%piz%". An empty filter restores the normal per-parent listing.
                if (!TextUtils.isEmpty(filterString)) {
                    selection += " AND UPPER(take_away_item_title) LIKE UPPER(?)";
                    selectionArgs = new String[]{String.valueOf(getGadgetId()), "%" + filterString + "%"};
                } else {
                    selection += " AND " + getSelectionParentColumn() + " = ?";
                    selectionArgs = new String[]{String.valueOf(getGadgetId()), String.valueOf(getParentId())};
                }

                // With the default sorted value, the order clause reads "take_away_item_type ASC,
                // take_away_item_position ASC". With items first, it becomes "take_away_item_type
                // DESC, take_away_item_position ASC".
                loader = new CursorLoader(getActivity(), getContentUri(), TakeAwayFragmentAdapter.PROJECTION,
                        selection, selectionArgs,
                        "take_away_item_type" + sorted + "take_away_item_position ASC");
            }
            break;
            case LOADER_HEADER: {
                final String where = "_id = ?";
                final String[] selectionArgs = {String.valueOf(getParentId())};
                loader = new CursorLoader(getActivity(), getContentUri(), TakeAwayFragmentAdapter.PROJECTION,
                        where, selectionArgs, null);
            }
            break;
            // Cart rows are matched by product_id against the current parent id, and all columns
            // are projected.
            case LOADER_MAIN: {
                final String where = "product_id = ?";
                final String[] selectionArgs = {String.valueOf(getParentId())};
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("take_away_item_cart"), null,
                        where, selectionArgs, null);
            }
            break;
            default:
                loader = null;
        }
        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0: {
                mData = data;
                mLoader = loader;
                checkIfLoadedAndLoad();
            }
            break;
            case LOADER_MAIN: {
                // Only the first cart row is checked. A non-empty proof_of_payment means a payment
                // was left unfinished, so the user is offered to continue it; the row's "name"
                // column is passed on as the session id.
                if (data.moveToFirst()) {
                    String proof = data.getString(data.getColumnIndex("proof_of_payment"));
                    String sessionId = data.getString(data.getColumnIndex("name"));
                    if (!TextUtils.isEmpty(proof)) {
                        askUserContinuePaymentAndOpenFinish(proof, sessionId);
                    }
                }
            }
            break;
            case LOADER_HEADER: {
                // The header is added before the list and cart loaders start. initLoader reuses an
                // existing loader with the same id, so a redelivered header does not create
                // duplicate loaders.
                setHeader(data);

                getLoaderManager().initLoader(0, Bundle.EMPTY, this);
                getLoaderManager().initLoader(LOADER_MAIN, Bundle.EMPTY, this);
            }
        }
    }

    private void checkIfLoadedAndLoad() {
        // The adapter is built with mSettings, so the list cursor is held back until both the
        // settings and the data are present.
        if (mData != null && mSettings != null)
            super.onLoadFinished(mLoader, mData);
    }

    private void askUserContinuePaymentAndOpenFinish(final String proof, final String sessionId) {
        new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.take_away_payment_continue_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cart screen gets the same privacy policy flag and text as openCart,
                        // plus the pending proof and session id, so it can continue the earlier
                        // payment.
                        final Bundle b = TakeAwayCartFragment.newInstanceBundle(getGadgetId(), privacyPolicy, privacyPolicyText);
                        b.putString("proof_of_payment", proof);
                        b.putString("session_id", sessionId);
                        GadgetActivity.start(getActivity(), TakeAwayCartFragment.class.getCanonicalName(), b);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setMessage(R.string.take_away_payment_continue)
                .create().show();
    }


    public static final String ROOT_ID = "take_away_item_root_id";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.take_away_menu, menu);

        final MenuItem item = menu.findItem(R.id.take_away_cart);
        final RelativeLayout badgeLayout = (RelativeLayout) MenuItemCompat.getActionView(item);
        // The badge TextView is kept in a field so that updateBadge can later write the cart count
        // into it.
        tvCount = (TextView) badgeLayout.findViewById(R.id.tvCount);

        ImageButton btnCart = (ImageButton) badgeLayout.findViewById(R.id.ivBucket);
        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCart();
            }
        });


        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView itself; filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The isAdded check is needed because getLoaderManager needs the fragment to be
                // attached. Each keystroke restarts loader 0 with the new filter.
                if (s != null && isAdded()) {
                    filterString = s;
                    getLoaderManager().restartLoader(0, Bundle.EMPTY, TakeAwayMainFragment.this);
                }
                return true;
            }
        });
    }

    private void updateBadge() {
        if (getSpiceManager() != null) {
            // The request runs asynchronously. On failure, nothing happens and the badge keeps its
            // last state. On success, the badge is updated only while the fragment is still
            // attached.
            getSpiceManager().execute(new TakeAwayShowCartItemsRequest(getActivity(), getGadgetId()), new BaseErrorRequestListener<TakeAwayCartItemsResponse>(getActivity()) {

                @Override
                public void onRequestFailure(int status_code, ErrorResponse errorResponse) {
                }

                @Override
                public void onRequestSuccess(TakeAwayCartItemsResponse takeAwayCartItemsResponse) {
                    if (TakeAwayMainFragment.this.isAdded())
                        updateBadgeCounter(takeAwayCartItemsResponse, tvCount);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is refreshed on every resume, for example after returning from the cart
        // screen.
        updateBadge();
    }

    public void openCart() {
        if (getActivity() != null) {
            final Bundle b = TakeAwayCartFragment.newInstanceBundle(getGadgetId(), privacyPolicy, privacyPolicyText);
            GadgetActivity.start(getActivity(), TakeAwayCartFragment.class.getCanonicalName(), b);
        }
    }

    /**
     * Static so that other screens can reuse it with their own badge view. It hides the counter
     * first and shows it again only for a positive total.
     */
    public static void updateBadgeCounter(TakeAwayCartItemsResponse takeAwayCartItemsResponse, TextView tvCount) {
        // not visible counter by default
        if (tvCount != null) {
            tvCount.setVisibility(View.GONE);
        }

        // but visible if items > 0
        if (takeAwayCartItemsResponse != null && takeAwayCartItemsResponse.items != null &&
                takeAwayCartItemsResponse.items.size() > 0) {
            // The badge shows total units rather than the number of lines. For example, two cart
            // lines with quantities 2 and 3 display "5". A total of 0 leaves the badge hidden.
            int count = 0;
            for (TakeAwayCartItemsResponse.Item item : takeAwayCartItemsResponse.items) {
                count += item.quantity;
            }

            // visible
            if (tvCount != null && (count) > 0) {
                tvCount.setText(String.valueOf(count));
                tvCount.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isSearchable() {
        // Reports the fragment as not searchable, even though it adds its own SearchView in the
        // options menu.
        return false;
    }


    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
        final Class c;
        // With no cursor, the child defaults to the item screen. A row of type "item" opens an
        // item; any other type opens a nested TakeAwayMainFragment one level down.
        if (cursorAtCurrentPosition == null) {
            c = TakeAwayItemFragment.class;
        } else {
            final String type = CursorUtils.getString(cursorAtCurrentPosition, "take_away_item_type");
            c = "item".equals(type) ? TakeAwayItemFragment.class : TakeAwayMainFragment.class;
        }

        return c;
    }

    /**
     * Both the list loader and the header loader query this grouped view, so each returns at most
     * one row per item id.
     */
    @Override
    public Uri getContentUri() {
        // one row per item: its lowest remote-id price, or the item itself when it has no price
        return AppProvider.contentUriGroupBy("take_away_price_view", "_id HAVING take_away_item_price_remote_id = MIN(take_away_item_price_remote_id) OR take_away_item_price_price IS NULL");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // When a header is attached, it takes list position 0. Tapping the first real row then
        // reports position 1, which is shifted back to 0 to match the cursor.
        position = headerView != null ? position - 1 : position;
        super.onListItemClick(l, v, position, id);
    }


    private void setHeader(Cursor cursor) {
        try {

            if (cursor != null && cursor.moveToFirst()) {
                final String title = CursorUtils.getString(cursor, "take_away_item_title");
                final String description = CursorUtils.getString(cursor, "take_away_item_description");
                final String urlImage = CursorUtils.getString(cursor, "take_away_item_photo1_original");

                // The previous header is removed first, so a repeated header load does not stack a
                // second one on the list.
                if (headerView != null) {
                    getListView().removeHeaderView(headerView);

                }
                // A header is built only for nested levels. At the top level, headerView is reset
                // to null, so onListItemClick stops shifting positions.
                if (getParentId() != getGadgetId()) {
                    headerView = getActivity().getLayoutInflater().inflate(R.layout.fragment_gadget_take_away_list_header, null);
                    ((TextView) headerView.findViewById(R.id.text_view)).setText(title);

                    // The photo is loaded asynchronously as a bitmap through LogoTransformation,
                    // straight into the header's ImageView.
                    Glide.with(getActivity())
                            .load(urlImage)
                            .asBitmap()
                            .transform(new LogoTransformation(getActivity()))
                            .into((ImageView) headerView.findViewById(R.id.imageView));

                    CustomWebView webView = (CustomWebView) headerView.findViewById(R.id.text_view_description);
                    // An empty or null description hides the web view, so no blank area is left in
                    // the header.
                    if (!TextUtils.isEmpty(description)) {

                        webView.loadData(description);

                    } else {
                        webView.setVisibility(View.GONE);
                    }

                    // The adapter is cleared before addHeaderView, since the header must be added
                    // while the ListView has no adapter. Passing false makes the header
                    // unselectable.
                    setListAdapter(null);
                    getListView().addHeaderView(headerView, null, false);
                } else {
                    headerView = null;
                }
            }
        } catch (CursorIndexOutOfBoundsException ignored) {
        }
    }
}
