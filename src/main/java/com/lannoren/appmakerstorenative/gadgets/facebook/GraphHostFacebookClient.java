/*
 * Points a restfb client at a Graph API host taken from a string resource, so that graph, video
 * and read-only requests all use that host.
 */
package com.lannoren.appmakerstorenative.gadgets.facebook;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.restfb.DefaultFacebookClient;

/**
 * restfb client that reads the Graph API host from the host_facebook_graph setting.
 */
public class GraphHostFacebookClient extends DefaultFacebookClient {

    private final String graphUrl;

    public GraphHostFacebookClient(Context context, String accessToken) {
        super(accessToken);
        graphUrl = context.getString(R.string.host_facebook_graph);
    }

    @Override
    protected String getFacebookGraphEndpointUrl() {
        return graphUrl;
    }

    @Override
    protected String getFacebookReadOnlyEndpointUrl() {
        // The read-only endpoint is the same resource value with "/method" appended.
        return graphUrl + "/method";
    }

    @Override
    protected String getFacebookGraphVideoEndpointUrl() {
        return graphUrl;
    }
}
