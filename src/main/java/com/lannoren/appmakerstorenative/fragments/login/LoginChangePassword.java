/*
 * Shows a dialog where a signed-in user enters the current password, a new password and its
 * confirmation, and asks the server to change the password. On Change, the fields are validated
 * and the two new entries must match. Then a JSON body is built and handed, with the stored token,
 * to a background task that sends it as an HTTP PUT. The task's background step keeps the parsed
 * response body and returns the status code. Its completion step, on the UI thread, turns 200 into
 * a success toast and dismissal, 401 or 404 into the server's own error message, and 403 into a
 * local invalid-password message.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginChangePassword extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_change_password, container, false);
        getDialog().setTitle(getString(R.string.change_password));

        // The token is read once, when the view is created, and the change button's listener
        // captures it as a final local.
        final DataStore.LoginUser loginUserCurrent = new DataStore.LoginUser();
        final String token = loginUserCurrent.getToken();

        final MaterialEditText editTextCurrentPassword = (MaterialEditText) rootView.findViewById(R.id.edit_text_current_password);
        final MaterialEditText editTextNewPassword = (MaterialEditText) rootView.findViewById(R.id.edit_text_new_password);
        final MaterialEditText editTextConfirmNewPassword = (MaterialEditText) rootView.findViewById(R.id.edit_text_confirm_new_password);

        // The current password only needs to be non-empty, while the new password and its
        // confirmation must also have at least 6 characters. The same validator instances are
        // shared across fields.
        final MaterialEditTextMassValidator validator = new MaterialEditTextMassValidator();
        final MaterialEditTextMassValidator.EmptyValidator emptyValidator =
                new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty));
        final MaterialEditTextMassValidator.LengthValidator lengthValidator =
                new MaterialEditTextMassValidator.LengthValidator(getString(R.string.formvalidations_length_min, 6), 6);
        validator.add(editTextCurrentPassword, emptyValidator);
        validator.add(editTextNewPassword, emptyValidator);
        validator.add(editTextNewPassword, lengthValidator);
        validator.add(editTextConfirmNewPassword, emptyValidator);
        validator.add(editTextConfirmNewPassword, lengthValidator);

        rootView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        rootView.findViewById(R.id.button_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validator.validate()) {
                    // The match check runs only after validate() returns true, so an empty or
                    // short entry is reported before any mismatch.
                    if (editTextNewPassword.getText().toString().equals(editTextConfirmNewPassword.getText().toString())) {
                        // JSONObject.quote wraps each value in quotes and escapes it, so a
                        // password such as a"b is sent as "a\"b" and the body stays valid JSON of
                        // the form {"password": {"current": "...", "new": "..."}}.
                        String jsonChangePassword = "{\"password\" : {\"current\": " +
                                JSONObject.quote(editTextCurrentPassword.getText().toString()) +
                                ", \"new\": " +
                                JSONObject.quote(editTextNewPassword.getText().toString()) + "}}";

                        LoginChangePasswordAsyncTask loginUpdateAsyncTask = new LoginChangePasswordAsyncTask();
                        // The order of arguments is fixed: params[0] is read as the token and
                        // params[1] as the request body.
                        loginUpdateAsyncTask.execute(token, jsonChangePassword);
                    } else {
                        editTextNewPassword.setError(getString(R.string.passwords_do_not_match));
                        editTextConfirmNewPassword.setError(getString(R.string.passwords_do_not_match));
                    }
                }
            }
        });

        return rootView;
    }

    public class LoginChangePasswordAsyncTask extends AsyncTask<String, Void, Integer> {

        /**
         * These status codes are compared against the value returned by doInBackground to choose
         * the message shown in onPostExecute.
         */
        public static final int CODE_RESPONSE_SUCCESS = 200;
        public static final int CODE_RESPONSE_UNAUTHORIZED = 401;
        public static final int CODE_RESPONSE_NOT_FOUND = 404;
        public static final int CODE_RESPONSE_FORBIDDEN = 403;

        public static final String ERROR = "error";
        public static final String MESSAGE = "message";
        public static final String TOKEN = "token";

        /**
         * Set on the background thread and read in onPostExecute, which runs afterwards. It stays
         * null if the request failed.
         */
        private JSONObject jsonObject;
        private String answer;

        @Override
        protected Integer doInBackground(String... params) {
            String url;
            // -1 is returned when the request or the parsing throws. It matches none of the
            // handled codes, so onPostExecute shows nothing.
            int responseCode = -1;
            try {
                // The URL is built from string resources as host + "/native/api/v" + version +
                // "/apps/" + key + "/end_users/me/change_password.json".
                url = getActivity().getString(R.string.host_app_server) + "/native/api/v" +
                        getActivity().getString(R.string.api_version) +
                        "/apps/" +
                        getActivity().getString(R.string.api_key) +
                        "/end_users/me/change_password.json";

                final HttpPut httpPost = new HttpPut(url);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
                httpPost.setHeader("Authorization", "Token token=" + params[0]);
                httpPost.setEntity(new StringEntity(params[1], "UTF-8"));

                HttpClient httpClient = new DefaultHttpClient();

                HttpResponse response = httpClient.execute(httpPost);
                answer = EntityUtils.toString(response.getEntity());
                jsonObject = new JSONObject(answer);
                // The status is read only after the body has parsed as JSON. A body that is not
                // JSON throws first and leaves responseCode at -1.
                responseCode = response.getStatusLine().getStatusCode();

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return responseCode;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Stops if the fragment was detached while the request ran, because getActivity,
            // getString and getDialog below need an attached fragment.
            if (!isAdded()) {
                return;
            }
            try {
                if (CODE_RESPONSE_SUCCESS == result) {
                    Toaster.showShort(getActivity(), getString(R.string.the_password_is_changed));
                    getDialog().dismiss();
                } else if ((CODE_RESPONSE_UNAUTHORIZED == result) || (CODE_RESPONSE_NOT_FOUND == result)) {
                    // The error body is expected to have the shape {"error": {"message": "..."}}.
                    // A missing key throws a JSONException, which is caught below.
                    jsonObject = jsonObject.getJSONObject(ERROR);
                    Toaster.showError(getActivity(), jsonObject.getString(MESSAGE));
                } else if (CODE_RESPONSE_FORBIDDEN == result) {
                    // For 403 a local string is shown and the response body is not read.
                    Toaster.showError(getActivity(), getString(R.string.authentication_password_invalid));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
