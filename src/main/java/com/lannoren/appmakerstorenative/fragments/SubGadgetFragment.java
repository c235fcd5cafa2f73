/*
 * Shows a horizontal strip of sub-gadgets for the gadget named in the fragment's arguments, and
 * removes itself when there is nothing to show. On start it registers a content observer and runs
 * the query; the observer reruns the query on each change until onStop unregisters it. The query
 * runs through an AsyncQueryHandler whose completion builds a cursor adapter for the list, and
 * item clicks are passed to the activity if it implements OnGadgetFragmentInteractionListener. For
 * an about_us parent gadget the parent id is first replaced by the id of the about-us item that
 * belongs to it.
 */
package com.lannoren.appmakerstorenative.fragments;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.TagLog;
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

public class SubGadgetFragment extends BaseAppFragment implements it.sephiroth.android.library.widget.AdapterView.OnItemClickListener {

    /**
     * Suffixes picked by the theme's light flag when building the fallback drawable name; a light
     * theme uses the black variant so the icon contrasts with the background.
     */
    public final static String WHITE = "_white";
    public final static String BLACK = "_black";
    public static final String IC_ = "ic_";
    /**
     * Token that ties the started query to its branch in onQueryComplete; the value only has to
     * match that switch.
     */
    private static final int LOADER_SUBGADGETS = 5;
    /**
     * Columns are looked up by name, so their order is free, but CursorAdapter needs the _id
     * column to be present.
     */
    private static final String[] PROJECTION = new String[]{
            "_id",
            "sub_gadget_gadget_id",
            "Gadget_icon_large",
            "Gadget_title",
            "Gadget_key",
            "Gadget_icon_is_dynamic_svg",
    };

    private HListView mHorizontalList;
    /**
     * Created once in onStart and reused across later stop/start cycles.
     */
    private SubGadgetQueryHandler mQueryHandler;
    /**
     * Created once and registered in each onStart, then unregistered in onStop, so changes while
     * stopped cause no requery.
     */
    private ContentObserver mObserver;

    public SubGadgetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_subgadgets, container, false);
        mHorizontalList = (HListView) root.findViewById(android.R.id.list);
        return root;
    }

    @Override
    public void onStop() {
        // Unregistering before super stops further onChange calls from starting queries while the
        // fragment is stopped.
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mObserver == null) {
            // A Handler on the main looper makes onChange, and so startGadgetQuery with its
            // fragment transactions, run on the UI thread.
            mObserver = new SubGadgetContentObserver(new Handler(getActivity().getMainLooper()));
        }
        if (mQueryHandler == null) {
            mQueryHandler = new SubGadgetQueryHandler(getActivity().getContentResolver());
        }

        // Passing true also reports changes to URIs below the joined view, and each such change
        // triggers a requery.
        getActivity().getContentResolver().registerContentObserver(getContentUri(), true, mObserver);
        startGadgetQuery();
    }

    /**
     * Resolves the parent ids from the arguments and starts the async sub-gadget query, or removes
     * this fragment if either id is not positive. The about_us lookups before it are synchronous
     * queries on the calling thread, which is the main thread from both onStart and the observer.
     */
    private void startGadgetQuery() {
        long parentId = GadgetParamBundle.getParentId(getArguments());
        long parenGadgetId = GadgetParamBundle.getGadgetId(getArguments());
        // Both ids must be above zero; for example parent 0 with gadget 12 takes the removal
        // branch.
        if (parenGadgetId > 0 & parentId > 0) {
            // Reads the key of the parent gadget so the about_us case can be told apart.
            Cursor mCursor = getActivity().getContentResolver().query(
                    AppProvider.contentUri("gadget"),
                    new String[]{
                            "key"
                    }, "_id = ?", new String[]{String.valueOf(parenGadgetId)}, null);
            // "About us" sub gadgets hang off the about-us item rather than the gadget itself
            if (mCursor.moveToFirst() && "about_us".equals(mCursor.getString(mCursor.getColumnIndex("key")))) {
                // Finds the about-us item whose parent_id is the gadget id; if one exists its _id
                // replaces parentId, otherwise the argument's value is kept.
                Cursor newCursor = getActivity().getContentResolver().query(
                        AppProvider.contentUri("about_us_item"),
                        new String[]{
                                "_id"
                        }, "parent_id = ?", new String[]{String.valueOf(parenGadgetId)}, null);
                if (newCursor.moveToFirst()) {
                    parentId = newCursor.getLong(newCursor.getColumnIndex("_id"));
                }
                newCursor.close();
            }
            mCursor.close();
            // Sub-gadgets must match both the parent id and the parent gadget id and are sorted by
            // Gadget_position; the cursor arrives in onQueryComplete under this token.
            mQueryHandler.startQuery(LOADER_SUBGADGETS, null, getContentUri(), PROJECTION,
                    "sub_gadget_parent_id = ? AND sub_gadget_parent_gadget_id = ?", new String[]{Long.toString(parentId), Long.toString(parenGadgetId)}, "Gadget_position");
        } else {
            // commitAllowingStateLoss lets the removal proceed even after the activity has saved
            // its state, at the cost of the removal being lost if that state is restored.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * The observer registration and the query share this URI, so any change to the joined
     * sub-gadget data drives a new query.
     */
    private Uri getContentUri() {
        return AppProvider.contentUri("subgadget_with_gadget");
    }


    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
        // The adapter is a CursorAdapter, whose getItem moves its cursor to this position and
        // returns it, so the columns below belong to the clicked row.
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
        long gadgetId = cursor.getLong(cursor.getColumnIndex("sub_gadget_gadget_id"));
        String gadgetKey = cursor.getString(cursor.getColumnIndex("Gadget_key"));
        Activity activity = getActivity();
        // Clicks are ignored when the activity does not implement the listener.
        if (activity instanceof OnGadgetFragmentInteractionListener) {
            OnGadgetFragmentInteractionListener listener = (OnGadgetFragmentInteractionListener) activity;
            listener.onNewGadgetSelected(gadgetKey, gadgetId);
        }

    }

    /**
     * Binds each row to an icon and a title; column indexes and the theme flag are read once in
     * the constructor rather than per row.
     */
    private class SubGadgetAdapter extends CursorAdapter {
        /**
         * Captured at construction, so it reflects only the cursor this adapter was built with.
         */
        private final int count;
        private final boolean light;
        private int indexIcon;
        private int indexTitle;
        private int indexKey;
        private int indexIconIsDynamicSvg;

        public SubGadgetAdapter(Context context, Cursor c) {
            super(context, c, 0);
            count = c.getCount();
            indexIcon = c.getColumnIndex("Gadget_icon_large");
            indexKey = c.getColumnIndex("Gadget_key");
            indexTitle = c.getColumnIndex("Gadget_title");
            indexIconIsDynamicSvg = c.getColumnIndex("Gadget_icon_is_dynamic_svg");
            light = AppContentSettings.getInstance().isLight();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View newView = inflater.inflate(R.layout.fragment_subgadgets_item, parent, false);
            // With fewer than three items each item wraps its width and fills the strip's height,
            // replacing the params from the item layout.
            if (count < 3) {
                newView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return newView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String imageId = cursor.getString(indexIcon);
            String key = cursor.getString(indexKey).toLowerCase();
            // Fallback drawable from the key, e.g. key News in a light theme gives ic_news_black;
            // getIdentifier returns 0 when no drawable has that name.
            int res = context.getResources().getIdentifier(IC_ + key + (light ? BLACK : WHITE), "drawable", context.getPackageName());
            ImageView icon = ((ImageView) view.findViewById(android.R.id.icon));
            // With no icon address the bundled drawable is shown directly.
            if (imageId == null) {
                icon.setImageResource(res);
            } else {
                // A flag of 1 marks an SVG icon, which needs a custom Glide pipeline that decodes
                // the stream to an SVG and transcodes it to a PictureDrawable; any other value
                // loads it as an ordinary image.
                if (cursor.getInt(indexIconIsDynamicSvg) == 1) {
                    // The stream encoder and file cache decoder let the raw SVG bytes be written
                    // to and read back from the disk cache, matching the SOURCE strategy used
                    // below; the fallback drawable appears on error.
                    GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(context)
                            .using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
                            .from(Uri.class)
                            .as(SVG.class)
                            .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                            .sourceEncoder(new StreamEncoder())
                            .cacheDecoder(new FileToStreamDecoder<>(new SvgDecoder()))
                            .decoder(new SvgDecoder())
                            .error(res)
                            .animate(android.R.anim.fade_in)
                            .listener(new SvgSoftwareLayerSetter<Uri>());
                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .load(Uri.parse(imageId))
                            .into(icon);
                } else {
                    Glide.with(context)
                            .load(imageId)
                            .error(res)
                            .into(icon);
                }
            }
            TextView textViewTitle = ((TextView) view.findViewById(android.R.id.text1));
            textViewTitle.setText(cursor.getString(indexTitle));
            // Text colour follows the theme with a one-pixel shadow in the opposite colour, black
            // text with a white shadow when light.
            if (light) {
                textViewTitle.setTextColor(Color.BLACK);
                textViewTitle.setShadowLayer(1, 1, 1, context.getResources().getColor(R.color.white));
            } else {
                textViewTitle.setTextColor(Color.WHITE);
                textViewTitle.setShadowLayer(1, 1, 1, context.getResources().getColor(R.color.black));
            }

        }
    }

    /**
     * Reruns the query whenever the observed URI changes, on the Handler passed in, which onStart
     * ties to the main looper.
     */
    private class SubGadgetContentObserver extends ContentObserver {
        public SubGadgetContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            startGadgetQuery();
        }
    }

    private class SubGadgetQueryHandler extends AsyncQueryHandler {
        public SubGadgetQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The query can finish after the fragment is detached; with no activity there is
            // nothing to bind or remove, so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            super.onQueryComplete(token, cookie, cursor);
            TagLog.d(this, "onLoadFinished");
            switch (token) {
                case LOADER_SUBGADGETS:
                    // A missing or empty result removes the fragment, provided it still has a
                    // fragment manager.
                    if (cursor == null || cursor.getCount() == 0) {
                        if (getFragmentManager() != null) {
                            getFragmentManager().beginTransaction().remove(SubGadgetFragment.this).commitAllowingStateLoss();
                        }
                    } else {
                        // A new adapter and click listener are set for each completed query,
                        // replacing those from the previous one.
                        if (cursor.moveToFirst()) {
                            SubGadgetAdapter adapter = new SubGadgetAdapter(getActivity(), cursor);
                            mHorizontalList.setAdapter(adapter);
                            mHorizontalList.setOnItemClickListener(SubGadgetFragment.this);
                        }
                    }
                    break;
            }
        }
    }
}
