package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.internal.widget.ActivityChooserView;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;

import com.lannoren.appmakerstorenative.R;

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
		chooserView.getDataModel().setHistoryMaxSize(0);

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

}
