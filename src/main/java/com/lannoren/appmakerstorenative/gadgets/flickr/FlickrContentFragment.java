/*
 * Shows a gadget's Flickr photos in a grid, refreshes them from the network into a local table,
 * and opens a swipeable full-size view when one is tapped. Two cursor loaders run for the same
 * gadget id. One reads the gadget's feed settings and, when the device is online, fetches either a
 * photoset through the Flickr API or a public feed as RSS; the fetched photos then replace the
 * gadget's stored rows. The other reads the stored photo rows and is the only place the grid
 * adapter is set, so the grid shows database rows rather than the network response itself.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.network.FlickerApi;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;

public class FlickrContentFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader ids that onCreateLoader and onLoadFinished both switch on, so each must stay
     * distinct.
     */
    public static final int LOADER_FLICKR = 1;
    public static final int LOADER_FLICKER_ITEMS = 2;

    private GridView gridView;
    /**
     * Parent gadget id taken from the arguments; it is the selection value of both loaders and the
     * key of the rows saveInDB replaces.
     */
    private long gadgetId;

    /**
     * Rows of the last item load, kept in a field so the grid click handler passes the list
     * current at click time to the pager.
     */
    private ArrayList<FlickrItem> flickrItemList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_flickr_content, container,
                false);
        gridView = (GridView) rootView.findViewById(R.id.gridViewFlickr);
        // gadgetId must be set before the loaders start, because onCreateLoader builds both
        // selections from it.
        gadgetId = GadgetParamBundle.getParentId(getArguments());
        getLoaderManager().initLoader(LOADER_FLICKR, Bundle.EMPTY, this);
        getLoaderManager().initLoader(LOADER_FLICKER_ITEMS, Bundle.EMPTY, this);

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_FLICKR:
                // Reads the gadget's own settings row, matched by _ID against the gadget id;
                // onLoadFinished reads data_type, photoset_id and url from it.
                loader = new CursorLoader(
                        getActivity(),
                        AppProvider.contentUri("flickr_item"),
                        null,
                        BaseColumns._ID + " = ?",
                        new String[]{String.valueOf(gadgetId)},
                        null
                );
                break;
            case LOADER_FLICKER_ITEMS:
                // Reads the stored photos of this gadget, matched on the gadget_id column.
                loader = new CursorLoader(
                        getActivity(),
                        AppProvider.contentUri(FlickrItem.TABLE_NAME),
                        null,
                        FlickrItem.GADGET_ID + " = ?",
                        new String[]{String.valueOf(gadgetId)},
                        null
                );
                break;
        }
        // An id matching neither case returns null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        switch (loader.getId()) {
            case LOADER_FLICKR:
                // Nothing is fetched when the settings row is missing or the device is offline.
                // The grid then shows whatever the item loader finds already stored.
                if (data.moveToFirst() && CheckInternetConnection.isConnect(getActivity())) {
                    String dataType = CursorUtils.getString(data, "data_type");
                    // data_type picks the source. "photoset" fetches by photoset_id with the API
                    // key. Any other value parses a feed id out of the url column.
                    if ("photoset".equals(dataType)) {
                        String idPhotoset = CursorUtils.getString(data, "photoset_id");

                        // No converter is set, so Retrofit's default converter parses the photoset
                        // response.
                        RestAdapter restAdapter = new RestAdapter.Builder()
                                .setEndpoint(getString(R.string.host_flickr))
                                .build();
                        FlickerApi flickerApi = restAdapter.create(FlickerApi.class);
                        flickerApi.getFlickerItemsByPhotoset(
                                getString(R.string.flickr_api_key),
                                idPhotoset,
                                new Callback<FlickrResponsePhotoset>() {
                                    @Override
                                    public void success(FlickrResponsePhotoset flickrResponse,
                                                        Response response) {
                                        String status = flickrResponse.getStatus();
                                        // A response whose status is not "ok" is dropped without a
                                        // message, and the stored rows stay untouched.
                                        if ("ok".equals(status)) {
                                            // The nickname comes from the photoset, so every item
                                            // in this batch shares it.
                                            String nickname = flickrResponse.getPhotoset().getNickname();
                                            FlickrItem.FlickrItemList flickrItems = new FlickrItem.FlickrItemList();
                                            for (FlickrResponsePhotoset.FlickerPhoto flickerPhoto : flickrResponse.getPhotoset().getFlickerPhotoArrayList()) {
                                                String urlPrefix = "https://farm" + flickerPhoto.getFarm() + ".staticflickr.com/"
                                                        + flickerPhoto.getServer() + "/" + flickerPhoto.getId()
                                                        + "_" + flickerPhoto.getSecret();
                                                String urlImage = urlPrefix + "_b.jpg";
                                                String urlSmallImage = urlPrefix + ".jpg";
                                                flickrItems.add(new FlickrItem(flickerPhoto.getTitle(),
                                                        urlImage,
                                                        urlSmallImage,
                                                        nickname));
                                            }
                                            // This runs when the response arrives, which can be
                                            // after the fragment has left its activity; saveInDB
                                            // checks for that.
                                            saveInDB(flickrItems);
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        showError(error);
                                    }
                                }
                        );
                    } else {
                        String url = data.getString(data.getColumnIndex("url"));
                        url = url.replaceAll("http://api.flickr.com", "")
                                .replaceAll("/services/feeds/photos_public.gne", "")
                                .substring(1);

                        // Scans the &-separated key=value pairs for the first one keyed id. If
                        // none matches, id stays null and null is passed to the RSS call. The
                        // do-while reads one token before testing, so the stripped url must hold
                        // at least one token.
                        StringTokenizer tokenizer = new StringTokenizer(url, "&");
                        String id = null;
                        do {
                            String first = tokenizer.nextToken();
                            StringTokenizer tokenizerId = new StringTokenizer(first, "=");
                            String myField = tokenizerId.nextToken();
                            if (myField.equals("id")) {
                                id = tokenizerId.nextToken();
                                break;
                            }
                        } while (tokenizer.hasMoreTokens());

                        // The RSS feed is XML, so this adapter uses SimpleXML conversion instead
                        // of the default converter.
                        RestAdapter restAdapter = new RestAdapter.Builder()
                                .setEndpoint(getString(R.string.host_flickr))
                                .setConverter(new SimpleXMLConverter())
                                .build();

                        FlickerApi flickerApi = restAdapter.create(FlickerApi.class);
                        // The feed id is requested with fixed language en-us and format rss_200.
                        flickerApi.getFlickerItemsByRSS(id,
                                "en-us", "rss_200",
                                new Callback<FlickrResponseRss>() {
                                    @Override
                                    public void success(FlickrResponseRss flickrResponseRss, Response response) {
                                        List<FlickrResponseRss.Item> itemList =
                                                flickrResponseRss.getChannel().getItemList();
                                        FlickrItem.FlickrItemList flickrItemList = new FlickrItem.FlickrItemList();
                                        String title = null;
                                        String urlImage = null;
                                        for (FlickrResponseRss.Item item : itemList) {
                                            String nickname = item.getNickname();
                                            // An item whose list is empty gets a null title, and
                                            // toArrayValues then leaves the title out of that row.
                                            try {
                                                title = item.getList().get(0);
                                            } catch (IndexOutOfBoundsException e) {
                                                title = null;
                                            }
                                            urlImage = item.getContent().getUrl();
                                            // RSS items give no small image URL, so that column
                                            // stays unset for these rows.
                                            flickrItemList.add(new FlickrItem(title, urlImage, nickname));
                                        }

                                        // There is no status check on this path, unlike the
                                        // photoset path, so every parsed item is saved.
                                        saveInDB(flickrItemList);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        showError(error);
                                    }
                                });
                    }
                }
                break;
            case LOADER_FLICKER_ITEMS:
                // An empty result leaves the grid and its click handler as they were.
                if (data.moveToFirst()) {
                    // Only the title and the large image URL are read back; the nickname and the
                    // small URL do not reach the grid or the pager.
                    flickrItemList = new ArrayList<>(data.getCount());
                    int columnIndexTitle = data.getColumnIndex(FlickrItem.TITLE);
                    int columnIndexUrlImage = data.getColumnIndex(FlickrItem.URL_IMAGE);
                    do {
                        flickrItemList.add(new FlickrItem(data.getString(columnIndexTitle), data.getString(columnIndexUrlImage)));
                    } while (data.moveToNext());

                    FlickrContentFragmentAdapter adapter = new FlickrContentFragmentAdapter(getActivity(), flickrItemList);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            // The list travels as Parcelables under flickr_data_items, together
                            // with the tapped position. FlickrContentViewPageFragment reads both
                            // keys.
                            bundle.putParcelableArrayList("flickr_data_items", flickrItemList);
                            Fragment fragment = Fragment.instantiate(getActivity(),
                                    FlickrContentViewPageFragment.class.getCanonicalName(),
                                    bundle);
                            // The pager replaces the container content and is added to the back
                            // stack as "flickr", so Back returns to the grid.
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.container, fragment)
                                    .addToBackStack("flickr")
                                    .commit();
                        }
                    });
                }
                break;
        }
    }


    /**
     * The grid adapter holds a copied list, not the cursor, so nothing has to be released when a
     * cursor is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * A network callback can arrive after the fragment has left its activity. Returning early
     * avoids calling getString and showing a toast without a context. The RetrofitError message is
     * appended only when it is present.
     */
    private void showError(RetrofitError error) {
        if (getActivity() == null) {
            return;
        }
        String errorMess = error.getMessage();
        if (errorMess != null) {
            Toaster.showError(getActivity(), getString(R.string.failed_to_download_data) + " " + errorMess);
        } else {
            Toaster.showError(getActivity(), getString(R.string.failed_to_download_data));
        }
    }


    /**
     * Replaces the gadget's photos rather than merging them: every row for the gadget is deleted,
     * then the new list is inserted in one bulk call. The delete uses the no-notify URI and the
     * insert uses the regular one. An empty list still deletes the old rows and inserts none.
     */
    private void saveInDB(FlickrItem.FlickrItemList flickrItemList) {
        if (getActivity() == null) {
            return;
        }
        ContentValues[] contentValues = flickrItemList.toArrayValues(gadgetId);
        getActivity().getContentResolver().delete(AppProvider.contentUriNoNotify(FlickrItem.TABLE_NAME),
                FlickrItem.GADGET_ID + " = ?",
                new String[]{String.valueOf(gadgetId)});
        getActivity().getContentResolver().bulkInsert(AppProvider.contentUri(FlickrItem.TABLE_NAME),
                contentValues);
    }
}
