/*
 * Lets the user get an image by taking a camera photo or picking one from the gallery, and turns
 * the result into a file path. selectImage shows a three-item dialog and launches the chosen
 * activity through the fragment if one was given, else through the activity. The host then passes
 * the request code and intent to onActivityResult, which returns the path. The camera path is kept
 * in a field between the two calls, so the same helper instance must handle both.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.lannoren.appmakerstorenative.R;

import java.io.File;

public class ChooseImageHelper {

	public final static String JPG = ".jpg";

	private static final int REQUEST_CAMERA = 111;
	private static final int REQUEST_GALLERY = 112;

	/**
	 * Set when the photo item is chosen, and returned as is for REQUEST_CAMERA.
	 */
	private String imageUri;

	private Activity activity;

	private Fragment fragment;

	public enum TakeImage {
		photo, gallery, cancel
	}



	public ChooseImageHelper(Fragment fragment) {
		this.fragment = fragment;
		// Captured at construction, so a fragment not yet attached leaves this null and
		// selectImage then shows nothing.
		this.activity = fragment.getActivity();
	}

	public ChooseImageHelper(Activity activity) {
		this.activity = activity;
	}

	public void selectImage() {
		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			builder.setTitle(activity.getResources().getString(R.string.select_file));
			builder.setItems(
					activity.getResources().getStringArray(
							R.array.take_image_helper),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Dialog items are matched by position to the enum ordinals, so the
							// take_image_helper array must list photo, gallery and cancel in that
							// order.
							if (id == TakeImage.photo.ordinal()) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								boolean isCDMount = Environment
										.getExternalStorageState().equals(
												Environment.MEDIA_MOUNTED);
								String pathToCache = "";
								// Writes to the external cache when storage is mounted, else to
								// the internal cache, and names the file by the current time in
								// milliseconds.
								if (isCDMount) {
									pathToCache = String.valueOf(activity
											.getExternalCacheDir());
								} else {
									pathToCache = String.valueOf(activity
											.getCacheDir());
								}
								
								// create new File object
								File file = new File(pathToCache
										+ File.separator
										+ System.currentTimeMillis() + JPG);
								// store the image location for onActivityResult
								imageUri = file.getAbsolutePath();
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								openStartActivityForResult(intent, REQUEST_CAMERA);

							} else if (id == TakeImage.gallery.ordinal()) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								openStartActivityForResult(intent, REQUEST_GALLERY);
							} else if (id == TakeImage.cancel.ordinal()) {
								dialog.dismiss();
							}

						}
					});
			builder.show();
		}
	}

	/**
	 * Starting through the fragment makes the result arrive in the fragment's onActivityResult
	 * rather than only in the activity's.
	 */
	private void openStartActivityForResult(Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else if (activity != null) {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	public String onActivityResult(int requestCode, Intent data) {
		if (activity != null) {
			Cursor cursor = null;

			try {
				final String[] path = { MediaStore.Images.Media.DATA };
				switch (requestCode) {
				case REQUEST_CAMERA:
					return imageUri;

				case REQUEST_GALLERY:

					if (null != data) {
						Uri selectedImage = data.getData();
						cursor = activity.getContentResolver().query(
								selectedImage, path, null, null, null);
						// When the provider gives no row for the DATA column, this falls back to
						// the path part of the picked URI.
						if (cursor == null || ! cursor.moveToFirst()) {
							return selectedImage.getPath();
						} else {
							int columnIndex = cursor
									.getColumnIndex(path[0]);
							return cursor.getString(columnIndex);
						}
					}
					break;
				default:
					return null;
				}

			} catch (Exception er) {
				er.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

}
