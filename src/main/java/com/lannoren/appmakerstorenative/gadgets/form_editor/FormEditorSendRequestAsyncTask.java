/*
 * Sends a form's multipart body by HTTP POST and tells the user how it went. onPreExecute builds
 * the endpoint URL from string resources and the gadget id. doInBackground posts the first builder
 * passed to execute and keeps the reply body in json. onPostExecute shows a dialog titled with the
 * form title on status 200; otherwise it shows a toast with the server's error message or a
 * generic one. url and json are fields shared across these steps, so the task must run through
 * execute, which calls the steps in that order.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts the filled-in form as multipart body to the app server.
 */
public class FormEditorSendRequestAsyncTask extends AsyncTask<MultipartEntityBuilder, Void, HttpResponse> {

    /**
     * Only this exact status counts as success; any other code, including 201, takes the error
     * branch.
     */
    private static final int STATUS_CODE_RESPONSE_SUCCESS = 200;

    private Activity activity;
    private long gadgetId;
    private String title;
    private String token;
    private String url;
    /**
     * Written in doInBackground and read in onPostExecute; stays null if the request or the body
     * read fails.
     */
    private String json;

    public FormEditorSendRequestAsyncTask(Activity activity, long gadgetId, String title) {
        // With a null token, no Authorization header is sent.
        this(activity, gadgetId, title, null);
    }

    public FormEditorSendRequestAsyncTask(Activity activity, long gadgetId, String title, String token) {
        this.activity = activity;
        this.gadgetId = gadgetId;
        this.title = title;
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // For example, with gadget id 7 the URL is host_app_server, then /native/api/v, the
        // api_version resource, /apps/, the api_key resource and
        // /gadgets/7/form_editor/datas.json.
        url = activity.getString(R.string.host_app_server) + "/native/api/v" + activity.getString(R.string.api_version)
                + "/apps/" + activity.getString(R.string.api_key) + "/gadgets/" + gadgetId + "/form_editor/datas.json";
    }

    @Override
    protected HttpResponse doInBackground(MultipartEntityBuilder... params) {
        HttpPost postRequest = new HttpPost(url);
        if (token != null) {
            postRequest.setHeader("Authorization", "Token token=" + token);
        }
        // execute must be given at least one builder; only the first is used.
        postRequest.setEntity(params[0].build());

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = null;
        try {
            response = httpClient.execute(postRequest);
            // If execute throws, response stays null. If only the body read throws, response is
            // set but json stays null. Either way the result reaches onPostExecute.
            json = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        super.onPostExecute(response);
        // A finishing activity gets neither a dialog nor a toast.
        if (activity.isFinishing()) {
            return;
        }
        // A null response is treated as status 0, so it takes the error branch.
        int statusCode = response != null ? response.getStatusLine().getStatusCode() : 0;
        if (statusCode == STATUS_CODE_RESPONSE_SUCCESS) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(activity.getString(R.string.your_request_has_been_sent))
                    .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        } else {
            String message = null;
            try {
                // Gson returns null for null json, which leads to the generic message. Malformed
                // JSON throws a runtime exception, which is caught below.
                ErrorResponse error = new Gson().fromJson(json, ErrorResponse.class);
                if (error != null && error.error != null) {
                    message = error.error.message;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Covers a missing body, a missing error object, an empty message and a parse failure.
            if (TextUtils.isEmpty(message)) {
                message = activity.getString(R.string.error_request_error);
            }
            Toaster.showError(activity, message);
        }
    }
}
