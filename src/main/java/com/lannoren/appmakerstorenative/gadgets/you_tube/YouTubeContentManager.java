/*
 * Reads and writes the cached YouTube data held by the app's content provider. Per-channel ids
 * live in the youtube_channel table, keyed by channel name in _id, and fetched video rows live in
 * youtube_channel_video. The getters return null when nothing is cached, and GetChannelVideosTask
 * uses that null to decide whether to call the API.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import java.util.ArrayList;

public class YouTubeContentManager {

    private final Context mContext;

    public YouTubeContentManager(Context context) {
        this.mContext = context;
    }

    public String getUploadsPlaylistIdByChannelName(String channelName) {
        return getStringColumnValueByChannelRow(channelName, "uploads_id");
    }

    public String getChannelIdByChannelName(String channelName) {
        return getStringColumnValueByChannelRow(channelName, "channel_id");
    }

    /**
     * Looks up the youtube_channel row whose _id is the channel name and returns the given column
     * from the first match. It returns null when there is no row or the query returns no cursor,
     * and the cursor is closed in every case.
     */
    private String getStringColumnValueByChannelRow(String channelName, String columnKey) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    AppProvider.getContentUri("youtube_channel"),
                    null,
                    "_id=?",
                    new String[]{channelName},
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                return CursorUtils.getString(cursor, columnKey);
            } else {
                return null;
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    public void saveChannelIdForChannelName(String channelName, String channelId) {
        saveColumnValueForChannelRow(channelName, "channel_id", channelId);
    }

    public void saveUploadsPlaylistIdForChannelName(String channelName, String uploadsPlaylistId) {
        saveColumnValueForChannelRow(channelName, "uploads_id", uploadsPlaylistId);
    }

    /**
     * Inserts a row holding only _id and the one column. How an existing row for the same channel
     * is treated is left to the provider's insert.
     */
    private void saveColumnValueForChannelRow(String channelName, String columnName, String value) {
        ContentValues values = new ContentValues();
        values.put("_id", channelName);
        values.put(columnName, value);
        getContentResolver().insert(AppProvider.getContentUri("youtube_channel"), values);
    }

    /**
     * Turns each playlist item into one youtube_channel_video row and writes the whole page in a
     * single bulkInsert; an empty page inserts nothing.
     */
    public void savePlaylistVideosForChannelName(String channelName, PlaylistItemListResponse searchListResponse) {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>(searchListResponse.getItems().size());
        for (PlaylistItem item : searchListResponse.getItems()) {
            ContentValues values = new ContentValues();
            values.put("channel_name", channelName);
            values.put("video_key", item.getContentDetails().getVideoId());
            values.put("video_title", item.getSnippet().getTitle());
            // Stored as the DateTime's millisecond value, so the grid's uploaded desc ordering
            // puts the newest video first.
            values.put("uploaded", item.getSnippet().getPublishedAt().getValue());
            rows.add(values);
        }
        getContentResolver().bulkInsert(AppProvider.getContentUri("youtube_channel_video"), rows.toArray(new ContentValues[rows.size()]));
    }

    private ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }
}
