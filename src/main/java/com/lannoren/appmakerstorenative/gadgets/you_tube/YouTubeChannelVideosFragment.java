/*
 * Shows one channel's uploaded videos in a grid and pages through the YouTube Data API as the user
 * scrolls. A network task resolves the channel name to its uploads playlist, fetches one page of
 * up to MAX_VIDEOS_PER_REQUEST items and saves them through the content provider. A CursorLoader
 * over the saved rows then feeds the grid adapter, newest upload first. Each fetch stores the page
 * token it gets back in mNextPageToken, so the next fetch, started by the scroll listener, asks
 * for the following page. The footer is shown while a further page is being fetched and hidden
 * when rows arrive or no pages remain.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.app.Activity;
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
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.OneParamBundle;
import com.lannoren.appmakerstorenative.utils.task.NetworkTask;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

public class YouTubeChannelVideosFragment extends Fragment {

    private static final String PARAM_CHANNEL_NAME = "channel_name";
    private String mChannelName;
    private GridView mGridView;
    private View mFooter;
    private YouTubeChannelVideoAdapter mVideoAdapter;
    /**
     * Token for the next result page. It stays null until the first fetch returns, and a null
     * token makes the fetch ask for the first page.
     */
    private String mNextPageToken;
    private EndlessScrollListener scrollListener;

    /**
     * Builds the arguments that onCreate expects: the channel name stored under
     * PARAM_CHANNEL_NAME. Pass the result as the fragment's arguments.
     */
    public static Bundle createNewInstanceBundle(String channelName) {
        return OneParamBundle.newInstance(PARAM_CHANNEL_NAME, channelName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was created without arguments. The resulting
        // NullPointerException is turned into an IllegalStateException that points to
        // createNewInstanceBundle.
        try {
            mChannelName = getArguments().getString(PARAM_CHANNEL_NAME);
        } catch (NullPointerException e) {
            throw new IllegalStateException("Bundle with params should be passed to fragment, using createNewInstanceBundle", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_gadget_youtube_channel_videos, container, false);
        mGridView = (GridView) rootLayout.findViewById(R.id.grid);
        mFooter = rootLayout.findViewById(R.id.footer);

        setupVideoAdapter(mGridView);
        setupOnScrollListener(mGridView);

        return rootLayout;
    }

    private void setupVideoAdapter(GridView gridView) {
        mVideoAdapter = new YouTubeChannelVideoAdapter(getActivity());
        gridView.setAdapter(mVideoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the video key set in bindView, so a click opens that cell's video.
                startActivity(Intents.youtubeIntent(view.getTag() + ""));
            }
        });
        // restartLoader discards any existing loader with id 0 and creates a new one, so each new
        // view runs its own query.
        getLoaderManager().restartLoader(0, Bundle.EMPTY, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                // Selects the saved videos of this channel only, newest first by the uploaded
                // timestamp. Rows written by GetChannelVideosTask reach the grid through this
                // query, not through the task's result.
                return new CursorLoader(getActivity(),
                        AppProvider.getContentUri("youtube_channel_video"),
                        null,
                        "channel_name=?",
                        new String[]{mChannelName},
                        "uploaded desc");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
                mVideoAdapter.changeCursor(data);
                // New rows mean a requested page has landed, so the loading footer is hidden.
                mFooter.setVisibility(View.GONE);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> cursorLoader) {
                // Drops the cursor so the adapter no longer reads one the loader is releasing.
                mVideoAdapter.changeCursor(null);
            }
        });
    }

    private void setupOnScrollListener(GridView gridView) {
        scrollListener = new EndlessScrollListener(gridView, new EndlessScrollListener.RefreshListener() {
            @Override
            public void onRefresh(int totalItemsCount) {
                // Nothing is fetched while the grid is empty, because the first page is requested
                // from onViewCreated instead.
                if (totalItemsCount > 0) {
                    mFooter.setVisibility(View.VISIBLE);
                    updateVideos();
                }
            }
        }) {
            @Override
            public void noMorePages() {
                // Besides the listener's own handling, hides the loading footer once no further
                // page is expected.
                super.noMorePages();
                mFooter.setVisibility(View.GONE);
            }
        };
        gridView.setOnScrollListener(scrollListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a freshly created fragment mNextPageToken is null, so this fetches the first page.
        updateVideos();
    }

    private void updateVideos() {
        // Each call starts a new task that carries the token as it stands now. For example, after
        // the first page returns token T, the next call asks for the page after T.
        new GetChannelVideosTask(getActivity(), mChannelName, mNextPageToken).execute();
    }

    /**
     * Binds each row of the youtube_channel_video query to a grid cell. It starts with no cursor;
     * the loader in setupVideoAdapter supplies one.
     */
    private class YouTubeChannelVideoAdapter extends CursorAdapter {

        private final LayoutInflater mInflater;

        public YouTubeChannelVideoAdapter(Context context) {
            super(context, null, true);
            // Casts the context to Activity, so only an Activity may be passed in.
            this.mInflater = ((Activity) context).getLayoutInflater();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return mInflater.inflate(R.layout.youtube_grid_item, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
            TextView title = (TextView) view.findViewById(android.R.id.text1);

            String titleStr = CursorUtils.getString(cursor, "video_title");
            String videoKey = CursorUtils.getString(cursor, "video_key");
            String thumbnailUrl = YouTubeUtils.makeHqThumbnailUrl(videoKey);

            // The video key is stored on the cell so the click listener can read it without
            // touching the cursor.
            view.setTag(videoKey);
            title.setText(titleStr);

            // The YouTube drawable is passed as the placeholder for the thumbnail.
            Glider.showWithPlaceholder(getActivity(), thumbnailUrl, icon, R.drawable.youtube);
        }
    }

    /**
     * Fetches one page of the channel's uploads for the channel name and page token captured at
     * creation, stores the page, and tells the scroll listener whether more pages may follow.
     */
    private class GetChannelVideosTask extends NetworkTask<PlaylistItemListResponse> {
        private final String channelName;
        private final String nextPageToken;

        protected GetChannelVideosTask(Activity context, String channelName, String nextPageToken) {
            super(context);
            this.channelName = channelName;
            this.nextPageToken = nextPageToken;
        }

        @Override
        public PlaylistItemListResponse call() throws Exception {
            YouTubeContentManager contentManager = new YouTubeContentManager(getActivity());
            YouTubeHelper youTubeHelper = YouTubeHelper.newHelper(getActivity());
            // Ids are looked up in the local cache first. Only the first fetch for a channel calls
            // the search and channels endpoints; later pages go straight to playlistItems.
            String uploadsPlaylistId = contentManager.getUploadsPlaylistIdByChannelName(channelName);
            if (uploadsPlaylistId == null) {
                String channelId = contentManager.getChannelIdByChannelName(channelName);
                if (channelId == null) {
                    // The id is not cached, so it is resolved through the API and cached before
                    // its uploads playlist is looked up.
                    channelId = youTubeHelper.getChannelIdByName(channelName);
                    contentManager.saveChannelIdForChannelName(channelName, channelId);
                }
                uploadsPlaylistId = youTubeHelper.getUploadsPlaylistId(channelId);
                contentManager.saveUploadsPlaylistIdForChannelName(channelName, uploadsPlaylistId);
            }
            // Requests up to MAX_VIDEOS_PER_REQUEST (50) items of the uploads playlist,
            // authenticated by API key, starting at the captured page token.
            YouTube.PlaylistItems.List playlistItemsList = youTubeHelper.getYouTube()
                    .playlistItems()
                    .list("id,contentDetails,snippet")
                    .setPlaylistId(uploadsPlaylistId)
                    .setMaxResults(YouTubeHelper.MAX_VIDEOS_PER_REQUEST)
                    .setKey(youTubeHelper.getApiKey())
                    .setPageToken(nextPageToken == null ? null : nextPageToken);
            PlaylistItemListResponse searchListResponse = playlistItemsList.execute();
            // Written on the fragment so the next updateVideos call continues from here. The
            // task's own nextPageToken stays the one it started with.
            mNextPageToken = searchListResponse.getNextPageToken();

            // The saved rows are what the grid shows, by way of the loader.
            contentManager.savePlaylistVideosForChannelName(channelName, searchListResponse);

            return searchListResponse;
        }

        @Override
        protected void onSuccess(PlaylistItemListResponse playlistItemListResponse) throws Exception {
            super.onSuccess(playlistItemListResponse);
            // A short page means the playlist is exhausted. For example, 37 items is fewer than
            // 50, so noMorePages runs and also hides the footer, while a full page of 50 lets the
            // listener ask for more.
            if(playlistItemListResponse.getItems().size() < YouTubeHelper.MAX_VIDEOS_PER_REQUEST){
                scrollListener.noMorePages();
            }else{
                scrollListener.notifyMorePages();
            }
        }
    }
}
