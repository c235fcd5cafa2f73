/*
 * Wraps a YouTube Data API client and an API key, and resolves a channel name to its channel id
 * and then to that channel's uploads playlist id. newHelper reads the client's root URL and the
 * key from string resources. The fetch task then uses getYouTube and getApiKey for its own
 * playlist requests.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.SearchResult;

import java.io.IOException;
import java.util.List;

public class YouTubeHelper {

    private final YouTube youTube;
    private final String apiKey;
    /**
     * Page size for playlist requests. A page with fewer items than this is treated as the last
     * one.
     */
    public static final long MAX_VIDEOS_PER_REQUEST = 50L;

    public static YouTubeHelper newHelper(Context context) {
        return new YouTubeHelper(newYoutube(context), context.getString(R.string.google_maps_key));
    }

    private YouTubeHelper(YouTube youTube, String apiKey) {
        this.youTube = youTube;
        this.apiKey = apiKey;
    }

    private static YouTube newYoutube(Context context) {
        // No request initializer is given, so requests carry no credentials beyond the key set on
        // each call.
        return new YouTube.Builder(new NetHttpTransport(), new AndroidJsonFactory(), null).setRootUrl(context.getString(R.string.host_youtube_root)).build();
    }

    YouTube getYouTube() {
        return youTube;
    }

    String getApiKey() {
        return apiKey;
    }

    public String getChannelIdByName(String channelName) throws IOException {
        List<SearchResult> result;

        // Searches channels by free text and keeps only the top match.
        result = youTube.search().list("id,snippet").setType("channel").setQ(channelName).setMaxResults(1L).setKey(apiKey).execute().getItems();
        // Fall back to treating the name as a channel id
        if (result == null || result.isEmpty()) {
            result = youTube.search().list("id,snippet").setType("channel").setChannelId(channelName).setMaxResults(1L).setKey(apiKey).execute().getItems();
        }
        if (result != null && result.size() > 0) {
            // Returns the channel id from the match's snippet. If both searches come back empty, a
            // RuntimeException is thrown instead.
            return result.get(0).getSnippet().getChannelId();
        } else {
            throw new RuntimeException("Couldn't found channelId for channelName=" + channelName);
        }
    }

    public String getUploadsPlaylistId(String channelId) throws IOException {
        // Asks for the channel's contentDetails and returns the id of its related uploads playlist
        // from the first result.
        List<Channel> result = youTube.channels().list("contentDetails").setId(channelId).setMaxResults(1L).setKey(apiKey).execute().getItems();
        if (result != null) {
            return result.get(0).getContentDetails().getRelatedPlaylists().getUploads();
        } else {
            throw new RuntimeException("Couldn't found uploadsPlaylistId for channelId=" + channelId);
        }
    }
}
