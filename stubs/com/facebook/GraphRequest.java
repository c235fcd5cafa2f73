// Stand-in for the Facebook SDK's GraphRequest: /me is answered from the stand-in user (StandInUser) when the
// access token is that user's, with the fields the request asks for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Builds the response at once on the calling thread and only posts the callback to the main
     * thread, whereas the Facebook SDK's executeAsync sends the request in the background and
     * returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final GraphResponse response = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) mCallback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse me() {
        if (mAccessToken == null) {
            return new GraphResponse(null, new FacebookRequestError(2500,
                    "An active access token must be used to query information about the current user."));
        }
        if (!mAccessToken.getToken().equals(StandInUser.get("token"))) {
            return new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        JSONObject me = new JSONObject();
        try {
            me.put("id", StandInUser.get("id"));
            String fields = mParameters.getString("fields");
            if (fields != null) {
                for (String field : fields.split(",")) {
                    String value = "token".equals(field.trim()) ? null : StandInUser.get(field.trim());
                    if (value != null) me.put(field.trim(), value);
                }
            } else {
                me.put("name", StandInUser.get("first_name") + " " + StandInUser.get("last_name"));
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.getMessage()));
        }
        return new GraphResponse(me, null);
    }
}
