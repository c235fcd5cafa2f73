/*
 * Lists the twitter accounts configured for a gadget. Two loaders filter by the gadget id.
 * LOADER_USERS reads cached account rows (name, avatar, screen name) from twitter_users and shows
 * them. LOADER reads the configured screen names from the "title" column of twitter_item. With
 * exactly one name, the fragment swaps itself for that account's timeline. Otherwise it stores the
 * names for click handling and requests each timeline to learn the name and avatar. Once every
 * request has answered, a background thread replaces this gadget's cached rows.
 */
package com.lannoren.appmakerstorenative.gadgets.twitter;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.BaseAppActivity;
import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.TwitterRequest;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Toaster;

import java.util.ArrayList;

/**
 * Imported twitter users
 *
 */

public class TwitterMainFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * LOADER is 1 shifted left once, that is 2, so the two ids differ.
     */
    public static final int LOADER_USERS = 1;
    public static final int LOADER = LOADER_USERS << 1;

    /**
     * Filled only by the LOADER branch; a clicked list position is used directly as an index into
     * it.
     */
    private ArrayList<String> screenNameArrayList;
    private long gadgetId;

    /**
     * Counts answered requests, both successes and failures; the background thread compares it
     * with the cursor count before writing.
     */
    private volatile int countRequest; //count response OK or fail
    /**
     * A field reused as loop scratch; the request callbacks use their own final copies instead.
     */
    private String screenName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be read before the loaders start, because onCreateLoader puts it into the selection
        // arguments.
        gadgetId = GadgetParamBundle.getGadgetId(getArguments());

        getLoaderManager().initLoader(LOADER_USERS, Bundle.EMPTY, this);
        // Both loaders report to this fragment, and each branch of onLoadFinished handles its own
        // id.
        getLoaderManager().initLoader(LOADER, Bundle.EMPTY, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Bundle bundle = new Bundle();
        // Assumes screenNameArrayList has been filled by the LOADER branch at the same positions
        // as the shown rows.
        bundle.putString("screen_name", screenNameArrayList.get(position));
        GadgetActivity.start(getActivity(), TwitterContentFragment.class.getCanonicalName(), bundle);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        switch (id) {
            case LOADER_USERS:
                // Only this gadget's cached accounts, ordered by their stored position.
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri(TwitterItemResponse.TABLE_NAME), null, TwitterItemResponse.PARENT_ID + " = ?", new String[]{String.valueOf(gadgetId)}, TwitterItemResponse.POSITION);
                break;
            case LOADER:
                // The same gadget filter and position order, applied to the twitter_item table.
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri("twitter_item"), null, TwitterItemResponse.PARENT_ID + " = ?", new String[]{String.valueOf(gadgetId)}, TwitterItemResponse.POSITION);
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_USERS: {
                ArrayList<TwitterItemResponse.User> userArrayList = new ArrayList<>(cursor.getCount());
                // An empty cursor sets no adapter, so the list keeps whatever it had.
                if (cursor.moveToFirst()) {

                    int indexName = cursor.getColumnIndex(TwitterItemResponse.NAME),
                            indexUrlImage = cursor.getColumnIndex(TwitterItemResponse.PROFILE_IMAGE_URL),
                            indexScreenName = cursor.getColumnIndex(TwitterItemResponse.SCREEN_NAME);
                    do {
                        String name = cursor.getString(indexName);
                        // A null name marks a row saved after a failed or empty request, so only
                        // the screen name is available for it.
                        if (name != null) {
                            userArrayList.add(new TwitterItemResponse.User(name, cursor.getString(indexUrlImage)));
                        } else {
                            userArrayList.add(new TwitterItemResponse.User(cursor.getString(indexScreenName)));
                        }
                    } while (cursor.moveToNext());

                    TwitterMainFragmentAdapter twitterMainFragmentAdapter = new TwitterMainFragmentAdapter(getActivity(), userArrayList);
                    setListAdapter(twitterMainFragmentAdapter);
                }
                break;
            }
            case LOADER: {
                final int cursorCount = cursor.getCount();
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("title");

                    // A single configured account skips the list and its requests entirely.
                    if (cursorCount == 1) { // If there is only user, then immediately go to his timeline

                        screenName = cursor.getString(index);
                        final Bundle bundle = new Bundle();
                        bundle.putString("screen_name", screenName);

                        //start new fragment
                        (new Handler()).post(new Runnable() {
                            @Override
                            public void run() {
                                // This runs on a later pass of the main loop, because a fragment
                                // transaction may not be committed inside onLoadFinished. The null
                                // check covers the fragment being detached by then.
                                if (getFragmentManager() != null) {
                                    getFragmentManager().beginTransaction().replace(R.id.container, Fragment.instantiate(getActivity(), TwitterContentFragment.class.getCanonicalName(), bundle)).commit();
                                }
                            }
                        });
                        // Leaves before the list and the requests are set up.
                        return;
                    }

                    screenNameArrayList = new ArrayList<>(cursorCount); // Screen names for list item clicks

                    ArrayList<TwitterItemResponse.User> userArrayList = new ArrayList<>(cursorCount);

                    //For saving into db after query update
                    final ContentValues[] contentValuesArray = new ContentValues[cursorCount];
                    do {
                        screenName = cursor.getString(index);
                        screenNameArrayList.add(screenName);
                        userArrayList.add(new TwitterItemResponse.User(screenName));
                    } while (cursor.moveToNext());

                    // Reset before any request is issued, so the count covers only this round.
                    countRequest = 0; // To ensure that the request completed on screenNameArrayList.size() then we will do bulkinsert into db

                    for (int i = 0; i < screenNameArrayList.size(); i++) {

                        screenName = screenNameArrayList.get(i);
                        // Captured by the callbacks because the screenName field is overwritten on
                        // every pass of the loop.
                        final String requestScreenName = screenName;

                        // Fixes the slot each answer fills, so rows keep the twitter_item order
                        // whatever order the answers arrive in.
                        final int finalI = i;

                        TwitterRequest twitterRequest = new TwitterRequest(getActivity(), screenName);

                        ((BaseAppActivity) getActivity()).getSpiceManager().execute(twitterRequest, new BaseErrorRequestListener<TwitterItemResponse.TwitterItemResponseList>(getActivity()) {
                            @Override
                            public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                                Toaster.showError(getActivity(), requestScreenName + " no loading data");
                                // A failure still stores a row carrying only the screen name and
                                // position.
                                contentValuesArray[finalI] = setUserToDB(requestScreenName, null, null, finalI);
                                countRequest++;
                            }

                            @Override
                            public void onRequestSuccess(TwitterItemResponse.TwitterItemResponseList twitterItemResponsesList) {
                                // An empty timeline gives no user to read, so it is stored like a
                                // failure.
                                if (twitterItemResponsesList.isEmpty()) {
                                    contentValuesArray[finalI] = setUserToDB(requestScreenName, null, null, finalI);
                                } else {
                                    // Name and avatar come from the author of the first returned
                                    // tweet.
                                    TwitterItemResponse.User user = twitterItemResponsesList.get(0).getUser();
                                    contentValuesArray[finalI] = setUserToDB(requestScreenName, user.getName(), user.getProfileImageUrl(), finalI);
                                }
                                // Incremented only after the slot is filled, so reaching
                                // cursorCount means every slot holds a row.
                                countRequest++;
                            }
                        });
                    }

                    // Waits off the main thread until every request has answered. It then deletes
                    // this gadget's cached rows and writes the full array in one bulkInsert, so
                    // the table never mixes old and new rows for the gadget.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (countRequest != cursorCount) ; // wait until all requests have completed

                            //clear db
                            getActivity().getContentResolver().delete(AppProvider.contentUri(TwitterItemResponse.TABLE_NAME),
                                    TwitterItemResponse.PARENT_ID + " = ?",
                                    new String[]{String.valueOf(gadgetId)});

                            // Rows are inserted in array order, with positions 0 up to cursorCount
                            // minus 1.
                            getActivity().getContentResolver().bulkInsert(AppProvider.contentUri(TwitterItemResponse.TABLE_NAME), contentValuesArray);

                        }
                    }).start();
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Builds one cached account row. The name and avatar may be null; the position and the gadget
     * id let LOADER_USERS filter and order the rows later.
     */
    private ContentValues setUserToDB(String screenName, String name, String urlImageUser, int pos) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TwitterItemResponse.SCREEN_NAME, screenName);
        contentValues.put(TwitterItemResponse.NAME, name);
        contentValues.put(TwitterItemResponse.PROFILE_IMAGE_URL, urlImageUser);
        contentValues.put(TwitterItemResponse.POSITION, pos);
        contentValues.put(TwitterItemResponse.PARENT_ID, gadgetId);
        return contentValues;
    }
}
