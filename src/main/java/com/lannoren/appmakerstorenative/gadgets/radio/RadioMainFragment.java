/*
 * Lists the radio stations of one gadget and starts, pauses and tracks their streams through
 * MediaStreamingService. A CursorLoader fetches the rows whose parent_id is the gadget id, and
 * getMainAdapter records the stream url column indexes and builds a RadioListAdapter. A click on a
 * row sends a play or pause intent to the service. A RadioStatusReceiver, created in onCreate and
 * registered only between onResume and onPause, turns the service's play, pause, stop and error
 * callbacks into icon updates on the adapter. The click handler and the receiver share
 * mCurrentPlayingId to decide whether a click pauses or starts a stream.
 */
package com.lannoren.appmakerstorenative.gadgets.radio;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;
import com.lannoren.appmakerstorenative.utils.OneParamBundle;
import com.lannoren.appmakerstorenative.utils.Toaster;

public class RadioMainFragment extends BaseGadgetListFragment {

    private static final String PARAM_GADGET_ID = "gadget_id";
    private static final long NOTHING_PLAYING = -1;

    /**
     * Id of the station this fragment takes to be playing. It is set to NOTHING_PLAYING after a
     * pause click or a stop event.
     */
    private long mCurrentPlayingId;
    private RadioStatusReceiver mRadioReceiver;

    /**
     * These are set in getMainAdapter, so they are valid only once a load has built the adapter;
     * getCorrectUrl reads them.
     */
    private int mIndexOggUrl;
    private int mIndexUrl;

    @Override
    public void onPause() {
        super.onPause();
        mRadioReceiver.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        mRadioReceiver.register();
    }

    @Override
    protected CursorAdapter getMainAdapter(Cursor cursor) {
        mIndexOggUrl = cursor.getColumnIndexOrThrow("url_ogg");
        mIndexUrl = cursor.getColumnIndexOrThrow("url");
        return new RadioListAdapter(getActivity(), cursor);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loader id 0 is the only id onCursorLoaderCreate answers. The gadget id goes into the
        // bundle, but the query reads getGadgetId() directly.
        getLoaderManager().initLoader(0, OneParamBundle.newInstance(PARAM_GADGET_ID, getGadgetId()), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRadioReceiver = new RadioStatusReceiver(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        // Once rows exist, this asks the service for its current state, so the receiver's callback
        // can mark the playing row after each load.
        mRadioReceiver.getStatusAsync();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        final Activity context = getActivity();
        // A second click on the playing row pauses it. Any other row starts its own stream in
        // place of whatever was playing.
        if (id == mCurrentPlayingId) {
            context.startService(MediaStreamingService.getPausePlayingIntent(context));
            mCurrentPlayingId = NOTHING_PLAYING;
        } else {
            // The url is null if both columns are empty; it is trimmed when present and passed to
            // the service either way.
            String url = getCorrectUrl(l, position);
            if (url != null) {
                url = url.trim();
            }

            context.startService(MediaStreamingService.getStartServiceAndPlayIntent(context, url, id));
            mCurrentPlayingId = id;
        }
    }

    // Prefers the ogg stream, falls back to the plain url
    protected String getCorrectUrl(ListView l, int position) {
        String url = ((Cursor) l.getItemAtPosition(position)).getString(mIndexOggUrl);
        if (TextUtils.isEmpty(url)) {
            url = ((Cursor) l.getItemAtPosition(position)).getString(mIndexUrl);
        }
        return url;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    protected boolean isAutoSwitchOnChildFragmentIfOneItem() {
        return false;
    }

    @Override
    public android.support.v4.content.CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        android.support.v4.content.CursorLoader loader;
        switch (id) {
            case 0:
                loader = new android.support.v4.content.CursorLoader(getActivity(), getContentUri(),
                        null,
                        "parent_id = ?",
                        new String[]{Long.toString(getGadgetId())},
                        null
                );
                break;

            default:
                // Any other loader id gets no loader.
                loader = null;
        }
        return loader;
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.getContentUri("radio_item");
    }

    private class RadioStatusReceiver extends MediaStreamingService.MediaStreamingReceiver {
        public RadioStatusReceiver(Context context) {
            super(context);
        }

        @Override
        public void onPlay(long contentId) {
            // Records the id the service reports, so a later click on that row sends pause instead
            // of restarting it.
            mCurrentPlayingId = contentId;
            ((RadioListAdapter) getListAdapter()).setPlayingStatus(contentId, true);
        }

        /**
         * Only the icon changes here; mCurrentPlayingId keeps its value.
         */
        @Override
        public void onPause(long contentId) {
            ((RadioListAdapter) getListAdapter()).setPlayingStatus(contentId, false);
        }

        @Override
        public void onStop(long contentId) {
            mCurrentPlayingId = NOTHING_PLAYING;
            // Exceptions from the adapter update are caught and printed, so they do not propagate
            // out of the receiver's stop callback.
            try {
                ((RadioListAdapter) getListAdapter()).setPlayingStatus(contentId, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(long contentId) {
            Toaster.showError(getActivity(), "Sorry, your phone cannot play radio stream");
        }
    }

}
