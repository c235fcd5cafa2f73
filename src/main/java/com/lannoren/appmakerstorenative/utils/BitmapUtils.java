/*
 * Decodes an image file into a bitmap of exactly the requested size. It first reads only the
 * bounds to choose a power-of-two sample size, then decodes and rotates the bitmap by its EXIF
 * orientation. Finally it crops the centre to the target aspect ratio and scales it. Each
 * intermediate bitmap is recycled once a new one replaces it.
 */
package com.lannoren.appmakerstorenative.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Decodes the image file, turns it upright by its EXIF orientation and crops its centre to width x height.
     *
     * @return the scaled bitmap or null if the file can't be decoded
     */
    public static Bitmap resizeAndCrop(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions, without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Picks the largest power of two that keeps both sides at or above the target. Example:
        // 4000x3000 to 500x500 goes 1, 2, 4, then stops because 3000 / 8 = 375 is under 500. The
        // file decodes at 1000x750.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }

        int rotation = getRotation(path);
        if (rotation != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotate, true);
            // createBitmap can return the source itself, so the source is recycled only when a new
            // bitmap was made.
            if (rotated != source) {
                source.recycle();
            }
            source = rotated;
        }

        // The larger factor makes the crop cover both dimensions. For 1000x750 to 500x500, scale
        // is max(0.5, 0.667) = 0.667, so the crop is 750x750 starting at left 125, top 0.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(source.getHeight(), Math.round(height / scale));
        int left = (source.getWidth() - cropWidth) / 2;
        int top = (source.getHeight() - cropHeight) / 2;
        Matrix matrix = new Matrix();
        // Separate x and y factors make the output exactly width by height, even after the crop
        // sizes were rounded.
        matrix.postScale((float) width / cropWidth, (float) height / cropHeight);
        Bitmap result = Bitmap.createBitmap(source, left, top, cropWidth, cropHeight, matrix, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    private static int getRotation(String path) {
        try {
            // A missing tag reads as normal orientation. Mirrored orientations fall to the default
            // case and are not rotated.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF data cannot be read is treated as needing no rotation.
            Log.d(TAG, "No exif data in " + path);
            return 0;
        }
    }
}
