/*
 * Shows the current gadget's configured videos, the rows with url_type "video", in a grid filled
 * by an inner CursorAdapter. The adapter's cursor comes from a CursorLoader started in
 * onCreateView. Binding stores each row's movie_key as the cell's tag. The click handler reads
 * that tag back to build the intent that plays the video, so binding and clicking depend on each
 * other through the tag. The layout is the one used for channel videos, with its footer hidden.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.Intents;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Glider;

/**
 * Grid of the gadget's configured videos; a tap plays one.
 */
public class YouTubeVideosFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private YouTubeVideoAdapter mVideoAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_gadget_youtube_channel_videos, container, false);
        GridView gridView = (GridView) rootLayout.findViewById(R.id.grid);
        // The shared layout's footer view is hidden in this grid.
        rootLayout.findViewById(R.id.footer).setVisibility(View.GONE);

        // The adapter is set on the grid before the loader starts, so onLoadFinished always finds
        // mVideoAdapter in place.
        mVideoAdapter = new YouTubeVideoAdapter(getActivity());
        gridView.setAdapter(mVideoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag set in bindView is the video key. Concatenating with "" turns a null tag
                // into the text "null".
                startActivity(Intents.youtubeIntent(view.getTag() + ""));
            }
        });
        // Loader id 0. A later call reconnects to the existing loader and delivers its current
        // cursor again.
        getLoaderManager().initLoader(0, Bundle.EMPTY, this);
        return rootLayout;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection returns every column, which covers _id, movie_key and title used by
        // the adapter.
        return new CursorLoader(getActivity(),
                AppProvider.getContentUri("gadget_item_you_tube"),
                null,
                "parent_id=? and url_type =?",
                new String[]{"" + GadgetParamBundle.getGadgetId(getArguments()), "video"},
                "position");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mVideoAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mVideoAdapter.swapCursor(null);
    }

    private class YouTubeVideoAdapter extends CursorAdapter {

        public YouTubeVideoAdapter(Context context) {
            // Starts with no cursor and flags 0, so the adapter does no automatic requery; new
            // data arrives only through swapCursor.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return LayoutInflater.from(context).inflate(R.layout.youtube_grid_item, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
            TextView title = (TextView) view.findViewById(android.R.id.text1);

            String videoKey = CursorUtils.getString(cursor, "movie_key");
            // The click handler in onCreateView reads this tag back.
            view.setTag(videoKey);
            title.setText(CursorUtils.getString(cursor, "title"));

            // The high-quality thumbnail address is built from the video key, and the youtube
            // drawable serves as placeholder.
            Glider.showWithPlaceholder(getActivity(), YouTubeUtils.makeHqThumbnailUrl(videoKey), icon, R.drawable.youtube);
        }
    }
}
