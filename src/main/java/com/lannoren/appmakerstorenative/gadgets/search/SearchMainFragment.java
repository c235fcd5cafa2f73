/*
 * Runs a remote search and shows the results grouped by gadget in an expandable list, then opens
 * the matching gadget screen when a result is tapped. A query comes either from an ACTION_SEARCH
 * intent on first creation or from submitting the SearchView. startSearch shows the progress bar
 * and executes a SearchRequest through the spice manager; its listener then shows either the
 * result list or the no-results text. onCreateView runs first and finds the views.
 * onViewStateRestored then builds the adapter that the request listener, the child-click listener
 * and onSaveInstanceState all use. Results are saved into the instance state and restored from it
 * instead of searching again.
 */
package com.lannoren.appmakerstorenative.gadgets.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.SearchItem;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.SearchRequest;
import com.lannoren.appmakerstorenative.gadgets.GadgetFragment;
import com.lannoren.appmakerstorenative.gadgets.GadgetLoader;
import com.lannoren.appmakerstorenative.gadgets.poi.PoiDetailFragment;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Toaster;

public class SearchMainFragment extends BaseAppFragment {

    private final static String SEARCH_RESULTS_KEY = "search_results_key";

    public final static String TAG = "SearchMainFragment";

    public final static String QUERY_KEY = "query_key";

    private SearchView searchView;

    private ExpandableListView listViewSearchResults;

    private ProgressBar progressBar;

    private TextView textViewNoResults;

    private SearchAdapter mSearchAdapter;

    /**
     * Each child row is one hit. Its group supplies the widget type and widget id used to open the
     * gadget.
     */
    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            SearchItem searchItem = mSearchAdapter.getGroup(groupPosition);
            SearchItem.DataItem dataItem = searchItem.datas.get(childPosition);

            // Map the search widget type to the gadget key
            String type = "";
            switch (searchItem.widgetType) {
                case "guestlist":
                    type = "events";
                    break;

                case "employers":
                    type = "employees";
                    break;

                case "about":
                    type = "about_us";
                    break;

                case "youtube":
                    type = "you_tube";
                    break;

                case "blog":
                case "photo":
                case "news":
                case "facebook":
                case "podcasts":
                case "links":
                case "qrcode":
                case "poi":
                case "stamp":
                case "gotoweb":
                case "take_away":
                case "goods":
                case "information":
                    type = searchItem.widgetType;
                    break;
            }
            // For example, a hit of type "item" in a "guestlist" group opens the "events" gadget
            // with isItem true, so openGadget may switch to that gadget's child fragment.
            // openStamp is always false from here.
            openGadget(type, searchItem.addWidgetId, dataItem.id, false, dataItem.type.equals("item"));
            // Returning false leaves the child click unconsumed by this listener.
            return false;
        }
    };

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            startSearch(query);
            // Returning false lets the SearchView also perform its default submit action.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone starts no request; only a submit does.
            return false;
        }
    };

    private BaseErrorRequestListener<SearchItem.SearchItemsList> mBaseErrorRequestListener;

    /**
     * The listener is built from the activity in onCreateView. Its callback uses the progress bar,
     * list and no-results views found there.
     */
    private BaseErrorRequestListener<SearchItem.SearchItemsList> createRequestListener() {
        return new BaseErrorRequestListener<SearchItem.SearchItemsList>(getActivity()) {
        @Override
        public void onRequestSuccess(SearchItem.SearchItemsList searchItems) {
            // A null result changes no view, so the progress bar stays visible.
            if (searchItems != null) {
                progressBar.setVisibility(View.GONE);
                if (searchItems.size() > 0) {
                    // The adapter gets new data only for a non-empty list. An empty result keeps
                    // the adapter's previous data and just hides the list.
                    mSearchAdapter.setData(searchItems);
                    listViewSearchResults.setVisibility(View.VISIBLE);
                    textViewNoResults.setVisibility(View.GONE);
                } else {
                    listViewSearchResults.setVisibility(View.GONE);
                    textViewNoResults.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    }

    private String getIntentQuery() {
        Intent intent = getActivity().getIntent();
        // Returns the SearchManager.QUERY extra only when the activity was started with
        // ACTION_SEARCH, and null otherwise.
        return Intent.ACTION_SEARCH.equals(intent.getAction()) ? intent.getStringExtra(SearchManager.QUERY) : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_search, container, false);
        mBaseErrorRequestListener = createRequestListener();
        searchView = (SearchView) contentView.findViewById(R.id.search_view);
        listViewSearchResults = (ExpandableListView) contentView.findViewById(R.id.list_view_search_results);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar_loading);
        textViewNoResults = (TextView) contentView.findViewById(R.id.text_view_no_results);
        searchView.setOnQueryTextListener(onQueryTextListener);
        searchView.setVisibility(View.VISIBLE);
        // Expanding the SearchView shows its text field instead of just the search icon.
        searchView.setIconified(false);
        return contentView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The adapter is recreated on every restore, so it exists before results are set, saved or
        // clicked.
        initListView();
        if (savedInstanceState == null) {
            String query = getIntentQuery();
            if (!TextUtils.isEmpty(query)) {
                // Passing true for submit fills the field and also fires onQueryTextSubmit.
                searchView.setQuery(query, true);
            }
            // startSearch makes no request for a null or empty query, so a plain launch shows just
            // the search field.
            startSearch(query);
        } else {
            // Restores the list saved by onSaveInstanceState without a network request.
            SearchItem.SearchItemsList searchItemsList = savedInstanceState.getParcelable(SEARCH_RESULTS_KEY);
            mSearchAdapter.setData(searchItemsList);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SEARCH_RESULTS_KEY, mSearchAdapter.getData());
    }

    private void initListView() {
        mSearchAdapter = new SearchAdapter();
        listViewSearchResults.setGroupIndicator(null);
        // Groups stay expanded; group clicks are consumed
        listViewSearchResults.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listViewSearchResults.setOnChildClickListener(onChildClickListener);
        listViewSearchResults.setAdapter(mSearchAdapter);
    }

    /**
     * Both the parent id and the current item id get the hit's id, while gadgetId is the widget
     * the hit belongs to.
     */
    public void openGadget(String key, long gadgetId, long parentId, boolean openStamp, boolean isItem) {
        try {
            GadgetParamBundle bundle = new GadgetParamBundle();
            bundle.setGadgetId(gadgetId);
            bundle.setParentId(parentId);
            bundle.setCurrentItemId(parentId);
            if (openStamp) {
                bundle.setOpenStamp();
            }

            String mFragmentName = GadgetLoader.getFragmentNameByKey(key);
            // The fragment is created only to be inspected. The screen itself opens in a new
            // activity built from the fragment name and the bundle.
            Fragment fragment = Fragment.instantiate(getActivity(), mFragmentName);
            if (isItem && fragment instanceof GadgetFragment) {
                // For an item hit, the gadget fragment's child class replaces the fragment name
                // whenever getChildFragment returns one.
                Class child = ((GadgetFragment) fragment).getChildFragment(null);
                if (child != null) {
                    mFragmentName = child.getName();
                }
            }
            // PoiDetailFragment opens in GadgetActivityNoActionBar, and every other fragment name
            // opens in GadgetActivity.
            if (mFragmentName.equals(PoiDetailFragment.class.getName())) {
                GadgetActivityNoActionBar.start(getActivity(), mFragmentName, bundle.getBundle());
            } else
                GadgetActivity.start(getActivity(), mFragmentName, bundle.getBundle());
        } catch (Fragment.InstantiationException e) {
            Toaster.showError(getActivity(), "This gadget is not implemented yet");
            e.printStackTrace();
        }
    }

    private void startSearch(String query) {
        if (!TextUtils.isEmpty(query)) {
            // Both the list and the no-results text are hidden while the request runs, and
            // onRequestSuccess shows one of them again.
            progressBar.setVisibility(View.VISIBLE);
            listViewSearchResults.setVisibility(View.GONE);
            textViewNoResults.setVisibility(View.GONE);
            getSpiceManager().execute(new SearchRequest(getActivity(), query), mBaseErrorRequestListener);
        }
    }
}
