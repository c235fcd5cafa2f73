/*
 * Lists the news items of one news gadget and refreshes them from the gadget's feed. onCreate
 * starts two loaders. The gadget loader reads the gadget's title and feed url and, when online,
 * fetches the feed through a Retrofit endpoint with an XML converter, picks a thumbnail for each
 * item, and replaces all stored items for the gadget. The content loader reads those stored items
 * and rebuilds the list under a title header. Tapping a row opens NewsContentFragment with that
 * row's fields as arguments.
 */
package com.lannoren.appmakerstorenative.gadgets.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.network.ProxyApi;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Toaster;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;

public class NewsListItemFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Both loaders build their queries from the gadgetId field rather than from their args, which
     * is why they are started with Bundle.EMPTY.
     */
    public static final int LOADER_GADGET = 1;
    public static final int LOADER_CONTENT = 2;
    /**
     * Upper bounds for choosing a thumbnail, compared against each thumbnail's declared width and
     * height.
     */
    public static final int MAX_HEIGHT = 1280;
    public static final int MAX_WIDTH = 1280;
    private long gadgetId;
    /**
     * Gadget title set by the gadget loader and used as the list header; it stays null until that
     * loader delivers.
     */
    private String title;
    /**
     * Current header view, kept so that it can be removed before a new one is added.
     */
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // Read before the loaders start, because onCreateLoader builds both queries from this
        // field.
        gadgetId = GadgetParamBundle.getParentId(arguments);

        getLoaderManager().initLoader(LOADER_GADGET, Bundle.EMPTY, this);
        getLoaderManager().initLoader(LOADER_CONTENT, Bundle.EMPTY, this);
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            
            switch (id) {
                case LOADER_GADGET:
                    return new CursorLoader(getActivity(),
                            AppProvider.contentUri("news_gadget_item"), null,
                            "_id = ?",
                            new String[]{String.valueOf(gadgetId)}, null);
                case LOADER_CONTENT:
                    return new CursorLoader(getActivity(),
                            AppProvider.contentUri("news_items"),
                            null,
                            "gadget_id = ?",
                            new String[]{String.valueOf(gadgetId)},
                            null);
            }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {
            case LOADER_GADGET:
                if (data.moveToFirst()) {
                    title = data.getString(data.getColumnIndex("title"));
                    final String url = data.getString(data.getColumnIndex("url"));
                        // When offline, no request is made and the stored items stay as they are.
                        if(CheckInternetConnection.isConnect(getActivity())) {

                            final RestAdapter restAdapter = new RestAdapter.Builder()
                                    .setEndpoint(getString(R.string.host_app_server))
                                    .setConverter(new SimpleXMLConverter())
                                    .build();

                            ProxyApi proxyApi = restAdapter.create(ProxyApi.class);

                            // The call is asynchronous, so the callback can run after the fragment
                            // has left its activity; both branches therefore check getActivity().
                            proxyApi.getNewsRequest(url, new Callback<NewsItemRequest>() {
                                @Override
                                public void success(NewsItemRequest newsItemRequest, Response response) {

                                    List<NewsItemRequest.NewsItem> values = newsItemRequest.getChannel().getItemList();

                                    ContentValues[] contentValues = new ContentValues[values.size()];

                                    for (int i = 0; i < values.size(); i++) {
                                        NewsItemRequest.NewsItem item = values.get(i);

                                        List<NewsItemRequest.Thumbnail> listThumbnail = item.getListThumbnail();

                                        // use the largest thumbnail that fits within the size limits
                                        if(listThumbnail != null) {
                                            int width = 0;
                                            int height = 0;

                                            // Keeps the thumbnail whose width and height are both
                                            // at least those of the best so far and within 1280.
                                            // For example, 640x480, 1920x1080 and 1024x768 end on
                                            // 1024x768, because 1920 exceeds the limit. A
                                            // thumbnail larger in only one dimension does not
                                            // replace the pick: after 800x600, a 600x900 is
                                            // skipped. A non-numeric size makes Integer.parseInt
                                            // throw NumberFormatException.
                                            for (NewsItemRequest.Thumbnail thumbnail : listThumbnail) {
                                                int currentWidth = Integer.parseInt(thumbnail.getWidth());
                                                int currentHeight = Integer.parseInt(thumbnail.getHeight());

                                                if (currentWidth <= MAX_WIDTH && currentHeight <= MAX_HEIGHT) {
                                                    if (currentWidth >= width && currentHeight >= height) {
                                                        item.setUrlImage(thumbnail.getUrl());
                                                        width = currentWidth;
                                                        height = currentHeight;
                                                    }
                                                }
                                            }
                                        }

                                        // Every feed item gets a row, whether or not an image was
                                        // chosen.
                                        contentValues[i] = item.toValues(gadgetId);
                                    }

                                    // Delete-then-insert replaces the gadget's items as a whole,
                                    // so items dropped from the feed disappear; an empty feed
                                    // leaves the gadget with no items.
                                    if (getActivity() != null) {
                                        getActivity().getContentResolver()
                                                .delete(AppProvider.contentUri("news_items"),
                                                        "gadget_id = ?",
                                                        new String[]{String.valueOf(gadgetId)}
                                                );

                                        getActivity().getContentResolver()
                                                .bulkInsert(AppProvider.contentUri("news_items"), contentValues);
                                    }

                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    if (getActivity() != null) {
                                        // On failure the existing rows are kept and only an error
                                        // is shown.
                                        Toaster.showError(getActivity(), getString(R.string.error_read_rss));
                                    }
                                }
                            });
                        }
                }
                break;
            case LOADER_CONTENT:

                Context context = getActivity();
                // The list is rebuilt only while the fragment has an activity and is visible;
                // otherwise this cursor is not shown.
                if(context != null & isVisible()){
                    if(getListAdapter() != null){
                        // The adapter is removed before the header is swapped, because older
                        // ListView versions accept addHeaderView only while no adapter is set.
                        setListAdapter(null);
                    }
                    
                    if(title != null){
                        if(textView != null){
                            // Removes the previous header so that repeated loads do not stack
                            // titles.
                            getListView().removeHeaderView(textView);
                        }
                        textView = new TextView(context);
                        textView.setText(title);
                        int padding = (int) getActivity().getResources().getDimension(R.dimen.default_margin_small);
                        textView.setPadding(padding,padding,padding,padding);
                        textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                        // Added as not selectable, so the title row does not act as a news item.
                        getListView().addHeaderView(textView, null, false);
                    }
                    
                    // With no stored items, no adapter is set and the list stays without one.
                    if(data.moveToFirst()){
                        NewsListItemAdapter adapter = new NewsListItemAdapter(context, data);
                        setListAdapter(adapter);
                    }
                    
                }
                
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Bundle args = new Bundle();
        // List positions include header rows, so the header count is subtracted; with the title
        // header, tapping position 1 reads cursor row 0. getItem on the cursor adapter moves the
        // cursor to that row and returns it.
        Cursor cursor = (Cursor) getListAdapter().getItem(position - l.getHeaderViewsCount());

        args.putString("title", cursor.getString(cursor.getColumnIndex("title")));
        args.putString("url_image", cursor.getString(cursor.getColumnIndex("url_image")));
        args.putString("content", cursor.getString(cursor.getColumnIndex("content")));
        args.putString("description", cursor.getString(cursor.getColumnIndex("description")));
        args.putString("link", cursor.getString(cursor.getColumnIndex("link")));

        // The argument keys match the ones NewsContentFragment reads.
        Fragment fragment = Fragment.instantiate(getActivity(), NewsContentFragment.class.getCanonicalName(), args);
        // Added to the back stack so that Back returns to this list.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("news").commit();
    }
}
