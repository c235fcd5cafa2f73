/*
 * Maps a screen width or view width in pixels to one of six size buckets, returned as a decimal
 * string.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class ImageAndroidSize
{
	public static final int SIZE_2560 = 2560;
	public static final int SIZE_1920 = 1920;
	public static final int SIZE_1280 = 1280;
	public static final int SIZE_800 = 800;
	public static final int SIZE_480 = 480;
	public static final int SIZE_320 = 320;

	public static String getImageAndroidSize(Context ctx)
	{
		// The context must be an Activity; any other Context fails the cast.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);

		String imageSize = getBestFitByWidth(dm.widthPixels);

		return imageSize;
	}

	public static String  getImageBestFitSize(View view)
	{

		int viewWidth = view.getWidth();
		if(viewWidth == 0)
		{
			// Before layout getWidth is 0, so the measured width is tried next.
			viewWidth =  view.getMeasuredWidth();
		}


		//hidden views have no width, fall back to a default size
		if (viewWidth == 0)
		{
			return String.valueOf(SIZE_480);
		}



		return getBestFitByWidth(viewWidth);
	}

	/**
	 * Returns the smallest bucket not below the width, capped at 2560: 1080 gives "1280", exactly
	 * 800 gives "800", 3000 gives "2560", and 0 or less gives "320".
	 */
	private static String getBestFitByWidth(int widthPixels)
	{

		if (widthPixels > SIZE_1920)
		{
			return String.valueOf(SIZE_2560);
		}
		else if (widthPixels > SIZE_1280)
		{
			return String.valueOf(SIZE_1920);
		}
		else if (widthPixels > SIZE_800)
		{
			return String.valueOf(SIZE_1280);
		}
		else if (widthPixels > SIZE_480)
		{
			return String.valueOf(SIZE_800);
		}
		else if (widthPixels> SIZE_320)
		{
			return String.valueOf(SIZE_480);
		}
		else
		{	
			return String.valueOf(SIZE_320);
		}
	}
}
