/*
 * Loads the tweet list for a user name through the shared API service and returns it as a
 * TwitterItemResponseList. The Context is kept until the request runs so the resource string can
 * be read at execution time.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.gadgets.twitter.TwitterItemResponse;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TwitterRequest extends RetrofitSpiceRequest<TwitterItemResponse.TwitterItemResponseList, AppmakerstoreApi> {
    private Context context;
    private String userName;

    public TwitterRequest(Context context, String userName) {
        super(TwitterItemResponse.TwitterItemResponseList.class, AppmakerstoreApi.class);
        this.context = context;
        this.userName = userName;
    }

    @Override
    public TwitterItemResponse.TwitterItemResponseList loadDataFromNetwork() throws Exception {
        // The twitter_api_path resource string is read on each run and passed to the service ahead
        // of the user name.
        String consumerKey = context.getString(R.string.twitter_api_path);
        TwitterItemResponse.TwitterItemResponseList responseList = getService().getTwitterItemResponseList(consumerKey, userName);
        return responseList;
    }
}
