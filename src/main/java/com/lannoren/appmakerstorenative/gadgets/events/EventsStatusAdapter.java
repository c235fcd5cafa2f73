/*
 * Binds a list of event guest statuses to rows that show an avatar, email, localized status,
 * optional message and a refuse button. Each row's status text comes from a string resource whose
 * name is built at bind time. Pressing the refuse button sends a refuse request through the
 * SpiceManager. On success the adapter calls back into the owning fragment, which must implement
 * EventsRefusedListener. On failure it shows the server's error message in a toast.
 */
package com.lannoren.appmakerstorenative.gadgets.events;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse;
import com.lannoren.appmakerstorenative.data.entity.EventsRefuseAttendResponse;
import com.lannoren.appmakerstorenative.data.network.request.EventsRefusedAttendRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.InputStream;

import okio.ByteString;

import retrofit.RetrofitError;

public class EventsStatusAdapter extends BaseAdapter {

    /**
     * Holds the row's child views, looked up once when the row is inflated and stored as the row's
     * tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {

        ImageView avatar;

        TextView email;

        TextView status;

        TextView message;

        Button buttonRefuse;
    }

    private Context context;

    private final LayoutInflater mInflater;

    /**
     * Rows are indexed into this list by adapter position, and getItemId uses each entry's own id
     * rather than its position.
     */
    private EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList mList;

    private SpiceManager spiceManager;

    /**
     * Sent with every refuse request, together with the id of the guest in that row.
     */
    private long gadgetId;

    /**
     * Resource type name passed to getIdentifier so that only string resources are searched.
     */
    public static final String STRING = "string";

    /**
     * Called after a successful refuse; the adapter never changes mList itself, so any refresh is
     * up to this listener.
     */
    private EventsRefusedListener refusedListener;

    /**
     * When true, only the entry flagged by isI can get a refuse button; when false, every row is a
     * candidate.
     */
    private boolean showAllUsers;

    public interface EventsRefusedListener {

        public void refusedAttend();
    }

    public EventsStatusAdapter(Context context, BaseGadgetFragment baseGadgetFragment,
                               SpiceManager spiceManager, boolean showAllUsers, long gadgetId,
                               EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList data) {
        this.showAllUsers = showAllUsers;
        // Throws ClassCastException at construction if the fragment does not implement
        // EventsRefusedListener.
        this.refusedListener = (EventsRefusedListener) baseGadgetFragment;
        this.spiceManager = spiceManager;
        this.gadgetId = gadgetId;
        this.mList = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_gadget_events_status_item, parent,
                    false);
            holder.email = (TextView) convertView.findViewById(R.id.events_email);
            holder.status = (TextView) convertView.findViewById(R.id.events_status);
            holder.message = (TextView) convertView.findViewById(R.id.events_message);
            holder.buttonRefuse = (Button) convertView.findViewById(R.id.events_button_refuse);
            holder.avatar = (ImageView) convertView.findViewById(R.id.events_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final EventsCheckGuestStatusResponse response = mList.get(position);

        holder.email.setText(response.getEmail());

        // The resource name is the text of R.string.events_ followed by the raw status value.
        // getIdentifier returns 0 when no such string exists, setText(0) then throws
        // NotFoundException, and the catch leaves the status view with whatever text it already
        // had.
        try {
            String statusName = context.getString(R.string.events_)
                    + response.getStatus();
            
            int statusID = context.getResources().getIdentifier(statusName, STRING,
                    context.getPackageName());
            holder.status.setText(statusID);

        } catch (Resources.NotFoundException notFoundException) {
            notFoundException.printStackTrace();
        }

        String message = response.getMessage();
        // A null or empty message hides the view so the row collapses instead of leaving a blank
        // line.
        if (!TextUtils.isEmpty(message)) {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(message);
        } else {
            holder.message.setVisibility(View.GONE);
        }

        // Rows that are not the flagged entry must hide the button explicitly, because a recycled
        // row may still show it from an earlier bind.
        if (showAllUsers) {
            if (response.isI()) {
                setButton(holder, response);
            } else {
                holder.buttonRefuse.setVisibility(View.GONE);
            }
        } else {
            setButton(holder, response);
        }

        String photoUrl = response.getPhoto().getOriginal();
        // With no photo URL the avatar is removed from the layout; otherwise loading is handed to
        // Glider.
        if (!TextUtils.isEmpty(photoUrl)) {
            holder.avatar.setVisibility(View.VISIBLE);
            Glider.show(context, photoUrl, holder.avatar);
        } else {
            holder.avatar.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A status exactly equal to "refused" hides the button. Any other status shows it and attaches
     * a new listener on every bind, so a recycled button always acts on the guest now in its row.
     */
    private void setButton(ViewHolder holder, final EventsCheckGuestStatusResponse response) {
        if ("refused".equals(response.getStatus())) {
            holder.buttonRefuse.setVisibility(View.GONE);
        } else {
            holder.buttonRefuse.setVisibility(View.VISIBLE);
            holder.buttonRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventsRefusedAttendRequest request = new EventsRefusedAttendRequest(
                            context, gadgetId, response.getId());
                    // With no SpiceManager the click does nothing and no request is sent.
                    if (spiceManager != null) {
                        spiceManager.execute(request,
                                new RequestListener<EventsRefuseAttendResponse>() {
                                    @Override
                                    public void onRequestFailure(SpiceException spiceException) {
                                        // Only failures caused by a RetrofitError are reported;
                                        // any other cause is dropped without user feedback.
                                        if (spiceException.getCause() instanceof RetrofitError) {
                                            try {
                                                RetrofitError error = (RetrofitError)
                                                        spiceException.getCause();
                                                // Reads as many body bytes as the stream reports
                                                // available, decodes them as UTF-8 and maps the JSON
                                                // to ErrorResponse. Any exception on this path is
                                                // printed and swallowed, including a missing
                                                // response, bad JSON, or a context that is not an
                                                // Activity.
                                                InputStream inputStream = error.getResponse()
                                                        .getBody().in();
                                                String jsonString = null;
                                                int lenght = inputStream.available();
                                                jsonString = ByteString.read(inputStream, lenght)
                                                        .utf8();
                                                Gson gson = new Gson();
                                                ErrorResponse error1 = gson.fromJson(jsonString,
                                                        ErrorResponse.class);
                                                Toaster.showError((Activity) context,
                                                        error1.error.message);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onRequestSuccess(EventsRefuseAttendResponse refuseAttendResponse) {
                                        // The refused state is not applied to this row here; the
                                        // listener is expected to reload the data.
                                        refusedListener.refusedAttend();
                                    }
                                });
                    }
                }
            });
        }
    }
}
