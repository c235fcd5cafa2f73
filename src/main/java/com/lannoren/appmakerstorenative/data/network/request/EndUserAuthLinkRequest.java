/*
 * Links or unlinks an end user's social login on the server, depending on a flag fixed when the
 * request is built. Both calls name the provider from the social model.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class EndUserAuthLinkRequest extends RetrofitSpiceRequest<SocialModel, AppmakerstoreApi> {

    private String apiVersion;
    private String appUid;
    private Context context;
    private SocialModel socialModel;
    private boolean toLink;

    /**
     * The toLink flag picks the call: true links the account, false unlinks it.
     */
    public EndUserAuthLinkRequest(Context context, SocialModel socialModel, boolean toLink) {
        super(SocialModel.class, AppmakerstoreApi.class);
        apiVersion = context.getString(R.string.api_version);
        appUid = context.getString(R.string.api_key);
        this.context = context;
        this.socialModel = socialModel;
        this.toLink = toLink;
    }

    @Override
    public SocialModel loadDataFromNetwork() throws Exception {
        if (toLink) {
            // Linking sends the whole social model as the body together with its provider.
            return getService().linkEndUserAuthentication(apiVersion, appUid, socialModel.provider, socialModel);
        } else {
            // Unlinking sends only the provider, so the rest of the model is not used in this
            // case.
            return getService().unlinkEndUserAuthentication(apiVersion, appUid, socialModel.provider);
        }
    }
}
