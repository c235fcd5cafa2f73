/*
 * A share action provider whose chooser button uses a share icon matched to the app's light or
 * dark setting, and whose data model is given a history size of 0.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ActivityChooserView;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.View;

import com.lannoren.appmakerstorenative.R;

import java.lang.reflect.Method;

public class CustomShareProvider extends ShareActionProvider {

	private Context context;

	public CustomShareProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {
		ActivityChooserView chooserView = (ActivityChooserView) super
				.onCreateActionView();
		// The data model is reached by reflection, so a failure here is only logged and the icon
		// is still set.
		setHistoryMaxSize(chooserView.getDataModel(), 0);

		Drawable drawable;
		if (AppContentSettings.getInstance().isLight()) {
			drawable = context.getResources().getDrawable(
					R.drawable.ic_share_icon_black);
		} else {
			drawable = context.getResources().getDrawable(
					R.drawable.ic_share_icon_light);
		}
		chooserView.setExpandActivityOverflowButtonDrawable(drawable);

		return chooserView;
	}

	// ActivityChooserModel is package-private in appcompat since 23.0
	private static void setHistoryMaxSize(Object dataModel, int size) {
		try {
			Method method = dataModel.getClass().getMethod("setHistoryMaxSize", int.class);
			// getMethod finds the public method, but invoking it on a class that isn't public from
			// another package needs setAccessible.
			method.setAccessible(true);
			method.invoke(dataModel, size);
		} catch (Exception e) {
			Log.e("CustomShareProvider", "Can not set the share history size", e);
		}
	}

}
