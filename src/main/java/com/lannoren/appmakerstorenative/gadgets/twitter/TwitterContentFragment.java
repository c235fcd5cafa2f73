/*
 * Shows the timeline of one account as a list. The screen name comes from the fragment arguments
 * under "screen_name". It is shown in a header, and a footer button opens that account's page in
 * whatever app handles the URL. The tweets are fetched with a TwitterRequest run on the host
 * activity's spice manager. On success they go to TwitterContentFragmentAdapter; on failure an
 * error toast is shown and the screen is left. The host activity must be a BaseAppActivity, or the
 * cast before execute fails.
 */
package com.lannoren.appmakerstorenative.gadgets.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.TwitterRequest;
import com.lannoren.appmakerstorenative.utils.Toaster;

/**
 * Shows the tweets of a twitter user
 *
 */

public class TwitterContentFragment extends ListFragment {
    /**
     * The screen name is appended directly to this base, with no extra separator, to form the
     * profile URL.
     */
    public static final String HTTPS_TWITTER_COM = "https://twitter.com/";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final String screenName = getArguments().getString("screen_name");

        View header = View.inflate(getActivity(), R.layout.fragment_gadget_facebook_list_header_text_view, null);
        TextView textViewUserName = (TextView) header.findViewById(R.id.header);
        textViewUserName.setText(screenName);
        // Header and footer are attached before any adapter exists, because the adapter is set
        // only later, when the request answers.
        getListView().addHeaderView(header);

        View footer = View.inflate(getActivity(), R.layout.fragment_gadget_list_footer_button, null);
        Button button = (Button) footer.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an https URI lets the system choose a browser or another app
                // that handles the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HTTPS_TWITTER_COM + screenName));
                startActivity(intent);
            }
        });
        getListView().addFooterView(footer);

        TwitterRequest twitterRequest = new TwitterRequest(getActivity(), screenName);
        ((BaseAppActivity) getActivity()).getSpiceManager().execute(twitterRequest, new BaseErrorRequestListener<TwitterItemResponse.TwitterItemResponseList>(getActivity()) {
            @Override
            public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                // The error text names the account that failed to load.
                Toaster.showError(getActivity(), screenName + " no loading data");
                //return to previous screen
                getActivity().onBackPressed();
            }

            @Override
            public void onRequestSuccess(TwitterItemResponse.TwitterItemResponseList twitterItemResponsesList) {
                // Each success builds a new adapter over the returned list; the header and footer
                // added above stay in place.
                TwitterContentFragmentAdapter twitterContentFragmentAdapter = new TwitterContentFragmentAdapter(getActivity(), twitterItemResponsesList);
                setListAdapter(twitterContentFragmentAdapter);
            }
        });
    }
}
