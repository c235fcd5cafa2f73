/*
 * Shows one stamp-card gadget: it loads the card's settings and the user's uncleared stamps from
 * the app's content provider, then builds a grid of stamp images or, for more than ten or
 * unlimited stamps, a scrolling header-and-footer layout. Loading is chained: the token loader
 * picks a login token or a device-derived session id and starts a server refresh, the info loader
 * fills the card fields and starts the history loader, and the history result drives layout and
 * footer setup. For geo stamps a countdown runs until the next stamp is due, then the current
 * location is sent to the server.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.request.CreateAndClearStampByTokenRequest;
import com.lannoren.appmakerstorenative.data.network.request.StampItemsRequest;
import com.lannoren.appmakerstorenative.managers.LocationChecker;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.HeaderFooterGridView;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Calendar;

public class StampMainFragment extends BaseAppFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on; LOADER_STAMP_HISTORY is started
     * only after LOADER_STAMP_INFO delivers, so the stamp total and flags are set before the
     * layout is built.
     */
    public final static int LOADER_TOKEN = 1;
    public final static int LOADER_STAMP_INFO = 2;
    public final static int LOADER_STAMP_HISTORY = 3;

    private HeaderFooterGridView gridView;
    private ScrollView scrollView;
    private View header;
    private View footer;
    private CustomWebView textViewDescription;
    private TextView textViewCounter;
    private TextView textViewTimer;
    private NumberProgressBar progressBar;
    private Button btnAddStamp;
    private Button btnClearStamps;
    private TextView tvNotInRadius;
    private StampDataAdapter mStampDataAdapter;
    private LocationChecker mLocationChecker;
    
    private CountDownTimer countDownTimer;
    private LinearLayout stampLayout;

    private String title;
    private String description;
    private String photoUrl;
    private String lastPhotoUrl;
    private int totalStampsCount;
    /**
     * The token loader fills only one of token and sessionId, depending on the protection flag;
     * the other stays null, and both are passed as they are to every request and to the stamp
     * dialog.
     */
    private String token = null;
    private String sessionId = null;
    private long gadgetId;
    private long id;
    private int collectedStampsCount = 0;
    /**
     * Minimum time between stamps in milliseconds, from the stored minutes; e.g. 30 minutes gives
     * 30 * 60 * 1000 = 1,800,000.
     */
    private long intervalMillis;
    private String accuracyInterval;
    /**
     * Epoch milliseconds of the newest history row, or -1 until one is read; enableTimer may
     * rewrite it to local midnight for day accuracy.
     */
    private long updatedAt = -1;
    /**
     * Set true when the card row has both latitude and longitude; geo cards hide the manual add
     * button and use the countdown instead.
     */
    private boolean isGeoStamp = false;
    private boolean isUnlimited = false;
    private String issuedMessage;
    private String address;

    private RequestListener<Stamp> requestListener = new RequestListener<Stamp>() {
        @Override
        public void onRequestSuccess(final Stamp stamp) {
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_stamp_main, container, false);

        setHasOptionsMenu(true);

        gridView = (HeaderFooterGridView) rootView.findViewById(R.id.gridView);
        scrollView = (ScrollView) rootView.findViewById(R.id.stamp_scroll);
        stampLayout = (LinearLayout) rootView.findViewById(R.id.stamp_linear_layout);
        // gadgetId must be read before the loaders start, because every query filters on it.
        gadgetId = GadgetParamBundle.getGadgetId(getArguments());
        boolean isOpenNewStamp = GadgetParamBundle.getOpenStamp(getArguments());

        if (isOpenNewStamp) {
            Toaster.showShort(getActivity(), getActivity().getString(R.string.added_) + getActivity().getString(R.string._stamp));
        }

        // The token and info loaders run independently; the history loader is started from the
        // info result, not here.
        getLoaderManager().initLoader(LOADER_TOKEN, null, this);
        getLoaderManager().initLoader(LOADER_STAMP_INFO, null, this);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Schedules a delayed invalidateViews so the grid rebuilds its child views for the new
        // configuration.
        updateGridView();
    }

    /**
     * Builds a fresh header (title only) and footer on each call, rebinding every footer widget
     * field and click listener; callers must detach the old header and footer first, since these
     * fields are overwritten.
     */
    private void inflateViews() {
        header = View.inflate(getActivity(), android.R.layout.simple_list_item_1, null);
        TextView headerTitle = (TextView) header.findViewById(android.R.id.text1);
        headerTitle.setText(title);

        footer = View.inflate(getActivity(), R.layout.fragment_gadget_stamp_main_footer, null);
        tvNotInRadius = (TextView) footer.findViewById(R.id.tvNotInRadius);
        progressBar = (NumberProgressBar) footer.findViewById(R.id.progressBar);
        textViewCounter = (TextView) footer.findViewById(R.id.stamp_counter);
        textViewDescription = (CustomWebView) footer.findViewById(R.id.description);
        btnAddStamp = (Button) footer.findViewById(R.id.button);
        btnClearStamps = (Button) footer.findViewById(R.id.btnClearStamps);

        btnAddStamp.setOnClickListener(this);
        btnClearStamps.setOnClickListener(this);

        // When the description web view finishes loading, its content can change size, so the grid
        // is refreshed to pick up the footer's new content.
        textViewDescription.setInvalidateListener(new CustomWebView.InvalidateListener() {
            @Override
            public void onLoadFinished() {
                updateGridView();
            }
        });
    }

    /**
     * Posts the grid invalidation to run one second later on the grid's own handler, so each call
     * queues its own refresh.
     */
    private void updateGridView() {
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gridView != null) {
                    gridView.invalidateViews();
                }
            }
        }, 1000);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = null;

        switch (id) {
            case LOADER_TOKEN:
                // Reads only the protection column of app_status; its first row decides whether
                // requests use a login token.
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri("app_status"), new String[]{"protection"}, null, null, null);
                break;

            case LOADER_STAMP_INFO:
                // The card row whose parent_id is this gadget; only the first row is used.
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri("stamp_item"), null, "parent_id = ?", new String[]{String.valueOf(gadgetId)}, null);
                break;

            case LOADER_STAMP_HISTORY:
                // Only uncleared history rows, newest _id first, so the first row carries the
                // latest updated_at and the row count is the collected total.
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri("stamp_history_items"), null, "gadget_id = ? AND is_cleared = ?", new String[]{String.valueOf(gadgetId), String.valueOf(0)}, "_id DESC");
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {

            case LOADER_TOKEN:
                // An empty app_status cursor sends no request and leaves both token and sessionId
                // null.
                if (cursor.moveToFirst()) {
                    if (1 == cursor.getInt(cursor.getColumnIndex("protection"))) {
                        // A protection value of 1 selects the logged-in user's token; any other
                        // value falls back to an id derived from the device.
                        token = DataStore.LoginUser.getToken();

                    } else {
                        sessionId = AndroidIdDeviceParameter.generateAndroidId(getActivity());
                    }

                    StampItemsRequest stampItemsRequest = new StampItemsRequest(getActivity(), token, sessionId, gadgetId);
                    AppSpiceManager spiceManager = getSpiceManager();

                    // No request is sent if the base fragment has no spice manager available.
                    if (spiceManager != null) {
                        spiceManager.execute(stampItemsRequest, requestListener);
                    }
                }

                break;

            case LOADER_STAMP_INFO:
                // If no card row exists, the fields keep their previous values, but the history
                // loader is still started.
                if (cursor.moveToFirst()) {
                    title = cursor.getString(cursor.getColumnIndex("title"));
                    description = cursor.getString(cursor.getColumnIndex("description"));
                    photoUrl = Image.getDeviceSizeColumnUrlImage(cursor, getActivity(), "photo1_", "original");
                    lastPhotoUrl = Image.getDeviceSizeColumnUrlImage(cursor, getActivity(), "photo2_", "original");
                    totalStampsCount = cursor.getInt(cursor.getColumnIndex("quantity"));
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    intervalMillis = cursor.getLong(cursor.getColumnIndex("interval_minutes")) * 60 * 1000;
                    accuracyInterval = cursor.getString(cursor.getColumnIndex("time_interval_accuracy"));
                    issuedMessage = cursor.getString(cursor.getColumnIndex("issued_message"));
                    String latitude = CursorUtils.getString(cursor, "latitude");
                    String longitude = CursorUtils.getString(cursor, "longitude");
                    address = CursorUtils.getString(cursor, "address");
                    // is_unlimited is compared with the string "true"; any other value, such as
                    // "1", reads as a limited card.
                    isUnlimited = CursorUtils.getString(cursor, "is_unlimited").equals("true");

                    if (latitude != null && longitude != null) {
                        isGeoStamp = true;
                    }
                }

                // Starting history only after the info fields are set means setGridView sees the
                // card's quantity and flags; a repeat call with the same id reuses the existing
                // loader.
                getLoaderManager().initLoader(LOADER_STAMP_HISTORY, null, this);

                break;

            case LOADER_STAMP_HISTORY:

                if (cursor.moveToFirst()) {
                    collectedStampsCount = cursor.getCount();
                    // updated_at is stored in seconds and converted to milliseconds; e.g.
                    // 1,700,000,000 becomes 1,700,000,000,000.
                    updatedAt = cursor.getInt(cursor.getColumnIndex("updated_at")) * 1000L;
                } else {
                    // With no uncleared rows, the newest row including cleared ones still supplies
                    // updatedAt, so the countdown is based on the latest row even after all stamps
                    // were cleared.
                    collectedStampsCount = 0;

                    Cursor cursorUpdatedAt = getActivity().getContentResolver().query(
                            AppProvider.contentUri("stamp_history_items"),
                            null, "gadget_id = ?", new String[]{String.valueOf(gadgetId)}, "_id DESC");

                    if (cursorUpdatedAt.moveToFirst()) {
                        updatedAt = cursorUpdatedAt.getLong(cursorUpdatedAt.getColumnIndex("updated_at")) * 1000L;
                    }

                    cursorUpdatedAt.close();
                }

                setGridView();

                break;
        }
    }

    private void setGridView() {
        // More than ten stamps or an unlimited card switches to the scroll layout with no stamp
        // grid; ten or fewer fill a grid with one image per stamp.
        if (totalStampsCount > 10 || isUnlimited) {

            gridView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            // Clears header and footer from an earlier pass, since setGridView runs again whenever
            // the history loader re-delivers.
            if (stampLayout != null) {
                stampLayout.removeAllViews();
            }

            inflateViews();

            stampLayout.addView(header);
            stampLayout.addView(footer);

        } else {

            gridView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);

            // The old header and footer are detached before inflateViews replaces the fields;
            // otherwise they would stay in the grid and repeat.
            if (header != null) {
                gridView.removeHeaderView(header);
            }
            if (footer != null) {
                gridView.removeFooterView(footer);
            }

            inflateViews();

            gridView.addHeaderView(header, null, false);
            gridView.addFooterView(footer, null, false);

            ArrayList<String> arrayListUrl = new ArrayList<>(totalStampsCount);

            for (int i = 0; i < totalStampsCount; i++) {
                // Every slot uses photoUrl except the last, which uses lastPhotoUrl when present;
                // e.g. 5 stamps give four photoUrl entries and then lastPhotoUrl.
                if (i + 1 == totalStampsCount && lastPhotoUrl != null) {
                    arrayListUrl.add(lastPhotoUrl);
                } else {
                    arrayListUrl.add(photoUrl);
                }
            }

            mStampDataAdapter = new StampDataAdapter(getActivity(), arrayListUrl, collectedStampsCount);

            gridView.setAdapter(mStampDataAdapter);
        }

        // Runs after either branch, because inflateViews has just rebound all footer widgets.
        setupFooter();
    }

    private boolean allStampsAreCollected() {
        // True when the count has reached the quantity on a limited card; e.g. 10 of 10 gives
        // true, while an unlimited card never counts as complete.
        return collectedStampsCount >= totalStampsCount && !isUnlimited;
    }

    private void setupFooter() {

        // Radius state comes from StampGeoService by the card's id, not from a fresh location fix.
        boolean inRadius = StampGeoService.isGadgetInRadius(id);

        // The out-of-radius notice needs all three conditions: outside the radius, a non-empty
        // address and a geo card; the address is shown in bold.
        if (!inRadius && !TextUtils.isEmpty(address) && isGeoStamp) {
            tvNotInRadius.setText(Html.fromHtml(getString(R.string.not_in_radius) + " <b>" + address + "</b>"));
            tvNotInRadius.setVisibility(View.VISIBLE);
        }

        // The numeric counter appears only in the scroll-layout cases: a plain count for unlimited
        // cards, and collected out of total otherwise, e.g. 12 of 20.
        if (totalStampsCount <= 10 && !isUnlimited) {
            textViewCounter.setVisibility(View.GONE);
        } else {
            textViewCounter.setVisibility(View.VISIBLE);

            if (isUnlimited) {
                textViewCounter.setText(String.valueOf(collectedStampsCount));
            } else {
                textViewCounter.setText(getString(R.string.stamp_counter, collectedStampsCount, totalStampsCount));
            }
        }

        // Unlimited cards have no maximum, so the bar is hidden; otherwise it shows collected out
        // of total.
        if (isUnlimited) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setMax(totalStampsCount);
            progressBar.setProgress(collectedStampsCount);
        }

        if (description != null) {
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.loadData(description);
        }

        // Only non-geo cards that are not complete get a manual add button; geo cards rely on the
        // request sent when the timer ends.
        if (!isGeoStamp && !allStampsAreCollected()) {
            btnAddStamp.setVisibility(View.VISIBLE);
        }

        // Clearing is offered once an unlimited card has at least one stamp, or once a limited
        // card is complete.
        if ((isUnlimited && collectedStampsCount > 0) || allStampsAreCollected()) {
            btnClearStamps.setVisibility(View.VISIBLE);
        }

        // On a complete card, the issued message, when present, replaces the description loaded
        // above.
        if (allStampsAreCollected()) {
            btnAddStamp.setText(R.string.clear_stamps);

            if (issuedMessage != null && textViewDescription != null) {
                textViewDescription.loadData(issuedMessage);
            }
        }

        // The countdown runs only for geo cards that are still collecting.
        if (isGeoStamp && !allStampsAreCollected()) {
            enableTimer();
        }
    }

    /**
     * Computes when the next stamp is due as updatedAt plus intervalMillis and, if that time is
     * still ahead, starts a one-second countdown for the remaining time.
     */
    private void enableTimer() {

        Calendar calendar = Calendar.getInstance();

        // Day accuracy counts the interval from local midnight of the last stamp's day, and this
        // overwrites the updatedAt field itself.
        if ("days".equals(accuracyInterval)) {

            Calendar updatedAtCalend = Calendar.getInstance();
            updatedAtCalend.setTimeInMillis(updatedAt);
            updatedAtCalend.set(Calendar.HOUR_OF_DAY, 0);
            updatedAtCalend.set(Calendar.MINUTE, 0);
            updatedAtCalend.set(Calendar.SECOND, 0);

            updatedAt = updatedAtCalend.getTimeInMillis();
        }

        // Milliseconds are zeroed so the current time lines up with whole seconds, like updatedAt
        // read from the database.
        calendar.set(Calendar.MILLISECOND, 0);
        long currentTime = calendar.getTimeInMillis();

        // E.g. a last stamp at 10:00:00 with a 60-minute interval and the time now 10:45:00 gives
        // a 15-minute (900,000 ms) countdown; if the time has already passed, no timer starts
        // here.
        if (updatedAt + intervalMillis > currentTime) {

            textViewTimer = (TextView) footer.findViewById(R.id.timer);
            final LinearLayout linearLayoutTimer = (LinearLayout) footer.findViewById(R.id.linear_layout_timer);
            linearLayoutTimer.setVisibility(View.VISIBLE);

            // Cancelling first keeps only one timer alive when the footer is rebuilt while a
            // countdown is running.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            countDownTimer = new CountDownTimer(updatedAt + intervalMillis - currentTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    setTimer(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // linearLayoutTimer is captured when the timer starts, so the layout hidden
                    // here belongs to the footer from that moment.
                    linearLayoutTimer.setVisibility(View.GONE);
                    onTimerFinished();
                }
            }.start();
        }
    }

    /**
     * Sends the current coordinates to create a stamp once the wait ends; nothing is sent while
     * paused (no location checker) or when no location is known yet.
     */
    private void onTimerFinished() {
        if (mLocationChecker != null) {
            Location location = mLocationChecker.getCurrentLocation();

            if (location != null) {
                CreateAndClearStampByTokenRequest createAndClearStampByTokenRequest =
                        new CreateAndClearStampByTokenRequest(getActivity(), token, sessionId, gadgetId, id, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), false);

                getSpiceManager().execute(createAndClearStampByTokenRequest, new AppSpiceManager.ErrorRequestListener<Stamp.StampCreate>() {
                    @Override
                    public void onRequestSuccess(Stamp.StampCreate stampCreate) {
                        // initLoader with an existing id reuses that loader and, when it already
                        // has data, delivers it again, re-running the info, history and layout
                        // chain.
                        getLoaderManager().initLoader(LOADER_STAMP_INFO, null, StampMainFragment.this);
                    }

                    @Override
                    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                    }

                    @Override
                    public void onNoNetwork() {
                    }
                });
            }
        }
    }

    /**
     * Formats the remaining time as HH:MM:SS with zero padding; e.g. 3,725,000 ms is 3725 s,
     * giving 1 hour, then 125 s left, 2 minutes and 5 seconds, shown as 01:02:05. Hours above 99
     * print with more digits.
     */
    private void setTimer(long millisUntilFinished) {
        int seconds = (int) (millisUntilFinished / 1000);
        int hours = seconds / (60 * 60);
        seconds = seconds - hours * 60 * 60;
        int minutes = seconds / 60;
        seconds = seconds - minutes * 60;

        String hourS, minuteS, secondS;

        if (hours < 10) {
            hourS = "0" + hours;
        } else {
            hourS = String.valueOf(hours);
        }

        if (minutes < 10) {
            minuteS = "0" + minutes;
        } else {
            minuteS = String.valueOf(minutes);
        }

        if (seconds < 10) {
            secondS = "0" + seconds;
        } else {
            secondS = String.valueOf(seconds);
        }

        textViewTimer.setText(hourS + ":" + minuteS + ":" + secondS);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.stamp_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the history item, which swaps in the history screen and adds it to the
        // back stack; other items go to the superclass.
        boolean fragmentIsChanged = false;

        switch (item.getItemId()) {
            case R.id.stamp_history:
                getFragmentManager().beginTransaction().replace(R.id.container, StampHistoryFragment.newInstance(gadgetId)).addToBackStack(getString(R.string.stamp)).commit();
                fragmentIsChanged = true;
                break;
            default: {
                fragmentIsChanged = super.onOptionsItemSelected(item);
            }
        }

        return fragmentIsChanged;
    }

    @Override
    public void onClick(View v) {
        // Both footer buttons open the same dialog with the current token, session id and ids,
        // differing only in the clear flag.
        switch (v.getId()) {
            case R.id.button:
                showStampsDialog(false);
                break;

            case R.id.btnClearStamps:
                showStampsDialog(true);
                break;
        }
    }

    private void showStampsDialog(boolean isClear) {
        StampCreateDialogFragment stampCreateDialogFragment = StampCreateDialogFragment.newInstance(token, sessionId, gadgetId, id, isClear);
        stampCreateDialogFragment.show(getFragmentManager(), getString(R.string.stamp));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new location checker is created on each resume and discarded on pause, so
        // mLocationChecker is non-null only while the fragment is resumed.
        mLocationChecker = new LocationChecker(getActivity());
        mLocationChecker.connect(true, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mLocationChecker != null) {
            mLocationChecker.disconnect();
        }

        mLocationChecker = null;
    }
}
