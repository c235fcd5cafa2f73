/*
 * Shows one event, the events_gadget_item row whose _id is getParentId(), with the guest statuses
 * that EventsCheckStatusRequest returns below it. The cursor fills the photo, title, start date,
 * address and description, and clears the row's is_new flag once shown. loadStatus runs when the
 * view is created and again whenever the attend dialog or the status rows report a change, each
 * time replacing the status rows.
 */
package com.lannoren.appmakerstorenative.gadgets.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.request.EventsCheckStatusRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.view.CustomWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One event: its details, the attend button and my attendance status for it.
 */
public class EventsContentFragment extends BaseGadgetFragment implements EventsStatusAdapter.EventsRefusedListener,
        EventsAttendDialogFragment.AttendeeActionsListener {

    /**
     * Unpadded day, full month name in the default locale, year, and 24-hour time.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM yyyy HH:mm");

    private ImageView imageView;
    private TextView textViewTitle;
    private TextView textViewDate;
    private TextView textViewAddress;
    private CustomWebView webViewDescription;
    private LinearLayout linearLayoutStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_events_content, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.imageViewEventsContent);
        textViewTitle = (TextView) rootView.findViewById(R.id.textViewTitleEventsContent);
        textViewDate = (TextView) rootView.findViewById(R.id.textViewDateEventsContent);
        textViewAddress = (TextView) rootView.findViewById(R.id.textViewAddressEventsContent);
        webViewDescription = (CustomWebView) rootView.findViewById(R.id.htmlTextViewEventsContent);
        linearLayoutStatus = (LinearLayout) rootView.findViewById(R.id.linearLayoutStatusEventsContent);
        rootView.findViewById(R.id.buttonAttendEventsContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment as the AttendeeActionsListener, whose onAttendeeCreated
                // below reloads the statuses.
                EventsAttendDialogFragment.newInstance(getGadgetId(), getParentId(), EventsContentFragment.this)
                        .show(getFragmentManager(), EventsAttendDialogFragment.TAG);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status request starts as soon as the view exists, independent of the cursor loader.
        loadStatus();
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        // The id is not checked: every loader of this fragment queries the event row whose _id
        // equals getParentId().
        return new CursorLoader(getActivity(), AppProvider.contentUri("events_gadget_item"),
                null, "_id = ?", new String[]{String.valueOf(getParentId())}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Nothing is shown when detached or when no row matches the event id.
        if (!isAdded() || !cursor.moveToFirst()) {
            return;
        }
        String url = CursorUtils.getString(cursor, "photo_original");
        if (!TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.VISIBLE);
            // Glider loads the original photo URL; without one the image view is GONE, so it takes
            // no space.
            Glider.show(getActivity(), url, imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        textViewTitle.setText(CursorUtils.getString(cursor, "title"));
        // start_at is in seconds and Date expects milliseconds, so for example 90 becomes 90000.
        textViewDate.setText(simpleDateFormat.format(new Date(CursorUtils.getLong(cursor, "start_at") * 1000)));
        textViewAddress.setText(CursorUtils.getString(cursor, "address"));
        String description = CursorUtils.getString(cursor, "description");
        if (!TextUtils.isEmpty(description)) {
            webViewDescription.loadData(description);
        }

        // the event has been seen: it no longer counts for the badge of the gadget
        if (CursorUtils.getInt(cursor, "is_new") == 1) {
            ContentValues values = new ContentValues(1);
            values.put("is_new", 0);
            // After this write a reload of the cursor reads is_new 0 and skips the update, so
            // repeated deliveries do not write again.
            getActivity().getContentResolver().update(AppProvider.contentUri("events_gadget_item"), values,
                    "_id = ?", new String[]{String.valueOf(getParentId())});
        }
    }

    private void loadStatus() {
        // Each call sends a new request; results that arrive after detach are ignored by the
        // isAdded checks.
        getSpiceManager().execute(new EventsCheckStatusRequest(getActivity(), getGadgetId(), getParentId()),
                new AppSpiceManager.ErrorRequestListener<EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList>() {
                    @Override
                    public void onRequestFailure(int status, ErrorResponse errorResponse) {
                        if (isAdded()) {
                            Toaster.showError(getActivity(), errorResponse.toString());
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                    }

                    @Override
                    public void onRequestSuccess(EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList list) {
                        // A null list leaves the previous rows in place.
                        if (isAdded() && list != null) {
                            // The adapter is used only to create row views, added one by one into
                            // the LinearLayout after the old rows are removed, so a reload
                            // replaces the rows rather than appending to them.
                            EventsStatusAdapter adapter = new EventsStatusAdapter(getActivity(), EventsContentFragment.this,
                                    getSpiceManager(), false, getGadgetId(), list);
                            linearLayoutStatus.removeAllViews();
                            for (int i = 0; i < adapter.getCount(); i++) {
                                linearLayoutStatus.addView(adapter.getView(i, null, linearLayoutStatus));
                            }
                        }
                    }
                });
    }

    @Override
    public void onAttendeeCreated() {
        // Both listener callbacks reload the statuses, but only while attached, since the request
        // and its callbacks need getActivity.
        if (isAdded()) {
            loadStatus();
        }
    }

    @Override
    public void refusedAttend() {
        if (isAdded()) {
            loadStatus();
        }
    }
}
