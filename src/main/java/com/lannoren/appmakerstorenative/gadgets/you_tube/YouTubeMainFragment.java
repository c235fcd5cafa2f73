/*
 * Decides what the YouTube gadget screen shows by running three cursor loaders one after another.
 * The gadget loader's onLoadFinished starts the videos loader, and the videos loader's
 * onLoadFinished starts the channels loader. mHasVideos and mHasChannels are Boolean and stay null
 * until their loader has delivered, so the display choice runs only once both are known. Fragment
 * replacements and tab setup are posted to a Handler because fragment transactions may not be
 * committed from inside onLoadFinished. A single video is opened as an external intent for result,
 * and onActivityResult then backs out of this screen.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.lannoren.appmakerstorenative.Intents;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.view.tabs.TabListener;

/**
 * Main YouTube fragment - have 3 loaders.
 * 1. Loader get gadget info. If gadget has property title, we set a title.
 * 2 and 3 Loaders get data of what is available: video and/or channel.
 * <p/>
 * If gadget has one item to display- we start it, without main fragment.
 * If gadget has a videos list or a channel list, we set fragment by replace.
 * If gadget has  two types of content (video list and channel list) we use two tabs - one for for video list and second for channel list.
 */
public class YouTubeMainFragment extends BaseGadgetFragment {

    /**
     * Request code for the single-video intent; onActivityResult reacts only to this code.
     */
    public static final int REQUEST_CODE = 111;

    private final static int GADGET_LOADER_ID = 1;
    private final static int VIDEOS_LOADER_ID = 2;
    private final static int CHANNELS_LOADER_ID = 3;

    /**
     * null means the videos loader has not delivered yet; onLoadFinished checks for this.
     */
    private Boolean mHasVideos;
    private Boolean mHasChannels;
    /**
     * Holds the video key only when the gadget has exactly one video.
     */
    private String movieKey;
    private int countVideo;
    private int countChannel;
    /**
     * Arguments for YouTubeChannelVideosFragment, set only when exactly one channel is configured.
     */
    private Bundle bundleChannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the gadget loader starts here; the other two are chained from onLoadFinished.
        getLoaderManager().initLoader(GADGET_LOADER_ID, Bundle.EMPTY, this);
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle args) {
        CursorLoader cursorLoader = null;

        switch (id) {
            case GADGET_LOADER_ID:
                // Reads the gadget's own row, limited to one, for its title.
                cursorLoader = new CursorLoader(getActivity(),
                        AppProvider.getContentWithLimitUri("gadget", 1),
                        null,
                        "_id=?",
                        new String[]{"" + getGadgetId()},
                        null
                );
                break;

            case VIDEOS_LOADER_ID:
                // Items of this gadget whose url_type is video, together with their movie keys.
                cursorLoader = new CursorLoader(getActivity(),
                        AppProvider.getContentUri("gadget_item_you_tube"),
                        new String[]{"_id", "movie_key"},
                        "parent_id=? and url_type =?",
                        new String[]{"" + getGadgetId(), "video"},
                        null
                );
                break;

            case CHANNELS_LOADER_ID:
                // Items of this gadget whose url_type is channel, together with their channel
                // names.
                cursorLoader = new CursorLoader(getActivity(),
                        AppProvider.getContentUri("gadget_item_you_tube"),
                        new String[]{"_id", "channel"},
                        "parent_id=? and url_type =?",
                        new String[]{"" + getGadgetId(), "channel"},
                        null
                );
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case GADGET_LOADER_ID:
                if (cursor != null && cursor.moveToFirst()) {
                    String title = CursorUtils.getString(cursor, "title");
                    getActivity().setTitle(title);
                }
                // Starting the next loader here keeps the three queries in order.
                getLoaderManager().initLoader(VIDEOS_LOADER_ID, Bundle.EMPTY, this);
                break;
            case VIDEOS_LOADER_ID:
                // moveToFirst fails on an empty cursor, which leaves countVideo at 0 and
                // mHasVideos false.
                if (cursor.moveToFirst()) {
                    countVideo = cursor.getCount();
                    mHasVideos = countVideo > 0;
                    // With one video, its key is read now, while the cursor is on that row, for
                    // the direct intent below.
                    if (countVideo == 1) {
                        movieKey = CursorUtils.getString(cursor, "movie_key");
                    }
                } else {
                    mHasVideos = false;
                }
                getLoaderManager().initLoader(CHANNELS_LOADER_ID, Bundle.EMPTY, this);
                break;
            case CHANNELS_LOADER_ID:
                if (cursor.moveToFirst()) {
                    countChannel = cursor.getCount();
                    mHasChannels = countChannel > 0;
                    if (countChannel == 1) {
                        String channelName = CursorUtils.getString(cursor, "channel");
                        // The channel name becomes the arguments of the single-channel fragment.
                        bundleChannel = YouTubeChannelVideosFragment.createNewInstanceBundle(channelName);
                    }
                } else {
                    mHasChannels = false;
                }
                break;
        }

        // Both flags are set only after the channels loader has delivered, since it starts last.
        // For example, 3 videos and 0 channels give mHasVideos true and mHasChannels false, so
        // YouTubeVideosFragment replaces the container.
        if (mHasVideos != null && mHasChannels != null) {
            if (mHasVideos && mHasChannels) {
                // With both kinds of content, each kind gets its own tab.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        setupTabs();
                    }
                });
            } else if (mHasVideos) {
                if (countVideo == 1) {
                    // No list is shown for a single video. The video is opened directly, and the
                    // result comes back to onActivityResult.
                    startActivityForResult(Intents.youtubeIntent(movieKey+""), REQUEST_CODE);
                } else {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = Fragment.instantiate(getActivity(),
                                    YouTubeVideosFragment.class.getName(), getArguments());
                            getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                        }
                    });
                }
            } else if (mHasChannels) {
                // A single channel skips the channel list and shows that channel's videos at once.
                if (countChannel == 1) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = Fragment.instantiate(getActivity(),
                                    YouTubeChannelVideosFragment.class.getName(), bundleChannel);
                            getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                        }
                    });
                } else {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // With several channels, the channel list is shown with the gadget's
                            // arguments.
                            Fragment fragment = Fragment.instantiate(getActivity(),
                                    YouTubeChannelsFragment.class.getName(), getArguments());
                            getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds a videos tab and a channels tab to the support action bar. The channels tab opens the
     * single channel's videos when exactly one channel exists, and otherwise the channel list.
     */
    private void setupTabs() {
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        // The posted runnable may run after the fragment has left its activity. In that case
        // getActivity() is null and nothing is done.
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            android.support.v7.app.ActionBar.Tab tabVideos;
            android.support.v7.app.ActionBar.Tab tabChannels;
            if (actionBar != null) {
                tabVideos = actionBar
                        .newTab()
                        .setText(activity.getString(R.string.you_tube_videos_tab))
                        .setTabListener(new TabListener<YouTubeVideosFragment>(
                                activity, "videos", YouTubeVideosFragment.class, getArguments()));

                if (countChannel == 1) {
                    tabChannels = actionBar
                            .newTab()
                            .setText(activity.getString(R.string.you_tube_channels_tab))
                            .setTabListener(new TabListener<YouTubeChannelVideosFragment>(
                                    activity, "channels", YouTubeChannelVideosFragment.class, bundleChannel));
                } else {
                    tabChannels = actionBar
                            .newTab()
                            .setText(activity.getString(R.string.you_tube_channels_tab))
                            .setTabListener(new TabListener<YouTubeChannelsFragment>(
                                    activity, "channels", YouTubeChannelsFragment.class, getArguments()));

                }
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                actionBar.addTab(tabVideos);
                actionBar.addTab(tabChannels);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE:
                // Whatever the result code, returning from the single-video player backs out of
                // this gadget screen, which has no content of its own to show.
                getActivity().onBackPressed();
                break;

            default:
        }
    }
}
