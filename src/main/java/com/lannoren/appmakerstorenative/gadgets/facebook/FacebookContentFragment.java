/*
 * Shows one page's posts in a list fragment. A CursorLoader reads the gadget's facebook_item row,
 * which sets the header title and makes the footer button open the stored URL. The last path
 * segment of that URL is taken as the page name. When the device is online, an AsyncTask uses it
 * to fetch the page's user object and feed through a Graph client, turns each post into a
 * FacebookItem, and installs FacebookContentFragmentAdapter. The task is cancelled when the
 * fragment detaches.
 */
package com.lannoren.appmakerstorenative.gadgets.facebook;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.restfb.Connection;
import com.restfb.DefaultFacebookClient;
import com.restfb.FacebookClient;
import com.restfb.exception.FacebookOAuthException;
import com.restfb.types.Post;
import com.restfb.types.User;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class FacebookContentFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String HTTP_WWW_FACEBOOK_COM = "http://www.facebook.com/";
    public static final String HTTPS = "https";
    public static final String HTTPS_WWW_FACEBOOK_COM = HTTPS+"://www.facebook.com/";
    public static final int LOADER = 1;
    private TextView textViewUserName;
    private Button button;
    private FacebookAsyncTask facebookAsyncTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header and footer are added before any adapter is set; the adapter only arrives
        // later in onPostExecute.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.fragment_gadget_facebook_list_header_text_view,null);
        textViewUserName = (TextView) headerView.findViewById(R.id.header);
        getListView().addHeaderView(headerView);

        View buttonView = getActivity().getLayoutInflater().inflate(R.layout.fragment_gadget_list_footer_button,null);
        button = (Button) buttonView.findViewById(R.id.button);
        getListView().addFooterView(buttonView);

        // The fragment arguments go to the loader so onCreateLoader can read the gadget's parent
        // id.
        getLoaderManager().initLoader(LOADER, getArguments(), this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER:
                // The parent id is matched against _id, so at most one row is expected, and only
                // the first row is used.
                long gadgetId = GadgetParamBundle.getParentId(args);
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("facebook_item"),
                        null, "_id = ?", new String[] {String.valueOf(gadgetId)}, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER:
                // An empty cursor leaves the header blank and the button inert, and no fetch is
                // started.
                if (cursor.moveToFirst()) {
                    textViewUserName.setText(cursor.getString(cursor.getColumnIndex("title")));
                    final String url = cursor.getString(cursor.getColumnIndex("url"));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    });

                    // Keeps the last non-empty token: a URL ending in "/somepage" or "/somepage/"
                    // both give "somepage", because StringTokenizer skips empty tokens.
                    StringTokenizer stringTokenizer = new StringTokenizer(url, "/");
                    String userName = null;
                    while (stringTokenizer.hasMoreElements()) {
                        userName = stringTokenizer.nextToken();
                    }
                    // With no connection no task runs and the list stays empty, with no message
                    // shown.
                    if (CheckInternetConnection.isConnect(getActivity())) {
                        facebookAsyncTask = new FacebookAsyncTask();
                        facebookAsyncTask.execute(userName);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (facebookAsyncTask != null) {
            // cancel(true) interrupts the worker, and onPostExecute is not called after
            // cancellation, so no adapter is set on a detached fragment.
            facebookAsyncTask.cancel(true);
        }
    }

    private class FacebookAsyncTask extends AsyncTask<String, Void, List<FacebookItem>> {

        public static final String FEED = "/feed";
        public static final String PHOTOS = "/photos/";

        @Override
        protected List<FacebookItem> doInBackground(String... params) {
            // The method returns null if the task was cancelled before starting or the OAuth call
            // failed, and onPostExecute then skips the adapter.
            List<FacebookItem> list = null;
            try {
                if (!isCancelled()){
                    FacebookClient fc = new GraphHostFacebookClient(getActivity(),
                            getActivity().getString(R.string.facebook_access_token));
                    User user = fc.fetchObject(params[0], User.class);
                    Connection<Post> userFeed  = fc.fetchConnection(params[0] + FEED, Post.class);

                    String userName = user.getName();
                    list = new ArrayList<FacebookItem>(25);
                    for (Post post : userFeed.getData()) {
                        String urlImage = post.getPicture();
                        Date date = post.getUpdatedTime();
                        String urlDate = null;
                        List<Post.Action> list1 = post.getActions();
                        // The first action's link, when present, becomes the target of the date
                        // link in the row.
                        if (list1.size() > 0) {
                            Post.Action action = post.getActions().get(0);
                            urlDate = action.getLink();
                        }
                        String title = null;
                        String urlTitle = null;
                        String description = null;
                        // A post without a name is titled with the page's name. When it has a
                        // picture, its title links to the page name followed by "/photos/" and the
                        // post's object id. Otherwise the title is the post name, linked to the
                        // post link.
                        if (post.getName() == null) {
                            title = userName;
                            if (urlImage != null) {
                                urlTitle = HTTPS_WWW_FACEBOOK_COM + params[0] + PHOTOS + post.getObjectId();
                            }
                            description = post.getMessage();
                        } else {
                            title = post.getName();
                            urlTitle = post.getLink();
                            // defaultString turns null into "" so that a missing message or
                            // description does not add the text "null".
                            description = StringUtils.defaultString(post.getMessage()) + StringUtils.defaultString(post.getDescription());
                        }
                        list.add(new FacebookItem(urlImage, title, urlTitle, description, date, urlDate));
                    }
                }
            } catch (FacebookOAuthException e) {
                // publishProgress routes the failure to onProgressUpdate on the UI thread, where
                // the toast can be shown. Only FacebookOAuthException is handled here.
                publishProgress();
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<FacebookItem> list) {
            super.onPostExecute(list);
            // getActivity is null once the fragment has detached, and setting an adapter then
            // would fail.
            if (getActivity() != null && list != null) {
                FacebookContentFragmentAdapter adapter = new FacebookContentFragmentAdapter(getActivity(), list);
                setListAdapter(adapter);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            if (getActivity() != null) {
                Toaster.showShort(getActivity(), getString(R.string.incorrect_address_of_the_page));
            }
        }
    }
}
