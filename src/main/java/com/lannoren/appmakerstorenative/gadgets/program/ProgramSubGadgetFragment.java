/*
 * Shows the gadgets whose ids arrive in the fragment arguments as a horizontal list, and hands a
 * tapped gadget's key and id to the host activity. onCreate starts a cursor loader only when that
 * id array is non-empty; otherwise it removes the fragment at once. onCreateLoader turns the ids
 * into an IN selection on the gadget table, and onLoadFinished wraps the resulting cursor in
 * SubGadgetAdapter. The adapter loads each icon with Glide, as an SVG or a plain image depending
 * on a flag column. On failure it falls back to a bundled drawable chosen from the gadget key and
 * the light or dark theme.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.svg.SvgDecoder;
import com.lannoren.appmakerstorenative.utils.svg.SvgDrawableTranscoder;
import com.lannoren.appmakerstorenative.utils.svg.SvgSoftwareLayerSetter;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.InputStream;

public class ProgramSubGadgetFragment extends BaseAppFragment implements
		AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Prefix of the bundled icon names; bindView appends the lower-cased key and a "_black" or
	 * "_white" suffix.
	 */
	public static final String IC_ = "ic_";
	public static final String SUBGADGET_ARG = "subgadget_arg";
	/**
	 * Loader id; every callback checks it so that other loaders on the same manager are ignored.
	 */
	private static final int LOADER_SUBGADGETS = 5;

	private HListView mHorizontalList;

    /**
     * These are the columns that onItemClick and SubGadgetAdapter later look up by name.
     */
    private static final String[] PROJECTION = {
            "_id",
            "icon_large",
            "title",
            "key",
			"icon_is_dynamic_svg"
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// A missing or empty id array leaves nothing to show, so the fragment removes itself
		// instead of loading. commitAllowingStateLoss lets that removal go through even after
		// state has been saved.
		long [] ids = getArguments().getLongArray(SUBGADGET_ARG);
		if(ids!=null && ids.length > 0){
			getLoaderManager().initLoader(LOADER_SUBGADGETS,Bundle.EMPTY,this);
		}else{
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_subgadgets, container, false);

		// The list is found under the platform list id, and onLoadFinished later sets its adapter.
		mHorizontalList = (HListView) root.findViewById(android.R.id.list);

		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A CursorAdapter returns its cursor moved to that row, so the columns read next belong to
		// the tapped gadget.
		Cursor cur = (Cursor) parent.getAdapter().getItem(position);
		long gadgetId = cur.getLong(cur.getColumnIndex("_id"));
		String gadgetKey = cur.getString(cur.getColumnIndex("key"));
		Activity act = getActivity();
		// The tap is forwarded only when the host activity implements the listener; otherwise it
		// is ignored.
		if(act instanceof OnGadgetFragmentInteractionListener){
			OnGadgetFragmentInteractionListener listener = (OnGadgetFragmentInteractionListener) act;
			listener.onNewGadgetSelected(gadgetKey, gadgetId);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		if (id == LOADER_SUBGADGETS) {
			// This is the same argument onCreate checked, so the loader only starts when the array
			// holds at least one id.
			long [] gadgetIds = getArguments().getLongArray(SUBGADGET_ARG);

            // The long ids are written straight into the selection, with no selectionArgs. For ids
            // {3, 7, 9} the result is "_id IN (3, 7, 9) ". A separator is added only when another
            // id follows, so the last id is closed by the parenthesis.
            StringBuilder sbWhereArg = new StringBuilder();
            sbWhereArg.append("_id").append(" IN (");
            for (int i = 0; i < gadgetIds.length; i++){
                sbWhereArg.append(gadgetIds[i]);
                if(i + 1 < gadgetIds.length){
                    sbWhereArg.append(", ");
                }
            }
            sbWhereArg.append(") ");

            loader = new CursorLoader(getActivity(),
                    AppProvider.contentUri("gadget"),
                    PROJECTION,
                    sbWhereArg.toString(), //selection
                    null, //selectionArgs
                    null); //sort order
        }


		// The result is null for any loader id other than LOADER_SUBGADGETS.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// moveToFirst returns false on an empty cursor, and in that case the list is cleared
		// instead of being given an adapter.
		if (loader.getId() == LOADER_SUBGADGETS && data.moveToFirst()) {
			mHorizontalList.setAdapter(new SubGadgetAdapter(getContext(), data));
			mHorizontalList.setOnItemClickListener(this);
		} else if (loader.getId() == LOADER_SUBGADGETS) {
			mHorizontalList.setAdapter(null);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// mHorizontalList stays null until onCreateView has run, hence the check.
		if (loader.getId() == LOADER_SUBGADGETS && mHorizontalList != null) {
			mHorizontalList.setAdapter(null);
		}
	}

	private class SubGadgetAdapter extends CursorAdapter {
		private int indexTitle;
		private int indexIcon;
		private int indexKey;
		private int indexIconIsDynamicSvg;
		/**
		 * The row count is fixed when the adapter is built, and newView uses it to size every
		 * item.
		 */
		private final int count;

		/**
		 * The theme is read once per adapter and decides both the icon name suffix and the title
		 * colours.
		 */
		private final boolean light;

		public SubGadgetAdapter(Context context, Cursor c) {
			super(context, c, 0);

			count = c.getCount();

			indexIcon = c.getColumnIndex("icon_large");
			indexKey = c.getColumnIndex("key");
			indexTitle = c.getColumnIndex("title");
			indexIconIsDynamicSvg = c.getColumnIndex("icon_is_dynamic_svg");

			light = AppContentSettings.getInstance().isLight();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View v = inflater.inflate(R.layout.fragment_subgadgets_item, parent, false);

			// With fewer than three gadgets, each item wraps its content width and matches the
			// parent's height, replacing the params it was inflated with. From three gadgets up,
			// the layout's own params stay in place.
			if(count<3){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				v.setLayoutParams(params);
			}

		    return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final String icon = cursor.getString(indexIcon);
			// The key is lower-cased to build the drawable name; for example, key "News" in a
			// light theme looks up "ic_news_black".
			final String gadgetKey = cursor.getString(indexKey).toLowerCase();
			// getIdentifier returns 0 when no drawable has that name.
			int defaultIconId = context.getResources().getIdentifier(IC_ + gadgetKey + ( light ? "_black" : "_white" ), "drawable", context.getPackageName());

			// Fetch image asynchronously
			ImageView imageView = (ImageView) view.findViewById(android.R.id.icon);
			// Without an icon URL the bundled drawable is shown directly, and Glide is not
			// involved.
			if(icon == null){
				// Show default icon
				imageView.setImageResource(defaultIconId);
			}else if(cursor.getInt(indexIconIsDynamicSvg) == 1){
				// Show svg
				GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(context)
					.using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
					.from(Uri.class)
					.as(SVG.class)
					.transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
					.sourceEncoder(new StreamEncoder())
					.cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
					.decoder(new SvgDecoder())
					.error(defaultIconId)
					.animate(android.R.anim.fade_in)
					.listener(new SvgSoftwareLayerSetter<Uri>());
				// SOURCE caching keeps the downloaded SVG bytes on disk, and the cache decoder
				// configured above turns them back into an SVG.
				requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.load(Uri.parse(icon))
					.into(imageView);
			}else{
				// Show image
				Glide.with(context).load(icon)
					.error(defaultIconId)
					.into(imageView);
			}

			TextView textViewTitle = (TextView) view.findViewById(android.R.id.text1);
			textViewTitle.setText(cursor.getString(indexTitle));

			// The title colour contrasts with the theme, with a one-pixel shadow drawn from the
			// opposite colour resource.
			if(light){
				textViewTitle.setTextColor(Color.BLACK);
				textViewTitle.setShadowLayer(1, 1, 1, context.getResources().getColor(R.color.white));
			}else{
				textViewTitle.setTextColor(Color.WHITE);
				textViewTitle.setShadowLayer(1, 1, 1, context.getResources().getColor(R.color.black));
			}
		}
	}
}
