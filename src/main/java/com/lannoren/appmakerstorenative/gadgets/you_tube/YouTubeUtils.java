/*
 * Builds the img.youtube.com high-quality thumbnail URL for a video key, formatted with Locale.US.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import java.util.Locale;

public class YouTubeUtils {

    public static String makeHqThumbnailUrl(String videoKey) {
        return String.format(Locale.US, "http://img.youtube.com/vi/%s/hqdefault.jpg", videoKey);
    }

}
