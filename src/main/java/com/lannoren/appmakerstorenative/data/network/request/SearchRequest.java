/*
 * Runs a text search against the API and returns a SearchItemsList for the query string.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.SearchItem;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SearchRequest extends RetrofitSpiceRequest<SearchItem.SearchItemsList, AppmakerstoreApi> {

    private String apiVersion, appUid;
    /**
     * Passed through unchanged, with no trimming or empty check, so an empty or null query is
     * still sent.
     */
    private String query;
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private Context context;

    public SearchRequest(Context context, String query) {
        super(SearchItem.SearchItemsList.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.context = context;
        this.query = query;
    }

    @Override
    public SearchItem.SearchItemsList loadDataFromNetwork() throws Exception {
        return getService().getSearchItems(apiVersion, appUid, query);
    }

}
