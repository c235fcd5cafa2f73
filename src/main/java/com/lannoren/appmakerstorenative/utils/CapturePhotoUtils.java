/*
 * Adds a MediaStore image row with title, description and dates, then writes the bitmap into that
 * row's stream as a JPEG at quality 90. If any step fails, the row is deleted so no empty entry is
 * left, and null is returned.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.OutputStream;

/**
 * Saves a bitmap into the gallery (MediaStore) as a JPEG.
 */
public class CapturePhotoUtils {

    private static final String TAG = "CapturePhotoUtils";

    /**
     * @return the content URI of the saved image as a string, or null if it could not be saved
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        long now = System.currentTimeMillis();
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        Uri url = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (url == null || source == null) {
                // A null bitmap is handled like a failed insert: the new row is deleted in the
                // catch block.
                throw new IllegalStateException("Failed to create a media entry");
            }
            OutputStream out = cr.openOutputStream(url);
            try {
                source.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // Closed in finally, so the stream is released even when compress throws.
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to insert image", e);
            if (url != null) {
                // Removes the row that was created but never filled.
                cr.delete(url, null, null);
                url = null;
            }
        }
        return url != null ? url.toString() : null;
    }
}
