/*
 * Shows a dialog that asks for an email address and requests a password-reset email for it. On
 * Continue, the address must be non-empty and pass an email-format check. It is then wrapped as
 * {"end_user": {"email": ...}} and posted without any token by a background task, which returns
 * the HTTP status code and keeps the raw response text. When the task finishes on the UI thread,
 * 200 closes this dialog and opens an alert telling the user to check their mail, and 404 shows
 * the server's error message. Any other result shows nothing.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannoren.appmakerstorenative.BaseDialogFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.MaterialEditTextMassValidator;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginForgotFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login_forgot, container, false);

        getDialog().setTitle(getString(R.string.password_reset));

        final MaterialEditText editTextEmail = (MaterialEditText) rootView.findViewById(R.id.edit_text_email);

        Button buttonCancel = (Button)rootView.findViewById(R.id.button_cancel);
        Button buttonContinue = (Button)rootView.findViewById(R.id.button_continue);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The validator is rebuilt on every click, so rules do not pile up across repeated
                // presses.
                MaterialEditTextMassValidator emailValidator = new MaterialEditTextMassValidator();
                emailValidator.add(editTextEmail,
                        new MaterialEditTextMassValidator.EmptyValidator(getString(R.string.formvalidations_empty)));
                emailValidator.add(editTextEmail,
                        new MaterialEditTextMassValidator.EmailValidator(getString(R.string.formvalidations_not_email)));
                if (emailValidator.validate()) {
                    // JSONObject.quote escapes the entered text, so characters such as quotes or
                    // backslashes cannot break the JSON body.
                    String jsonForgotEmail = "{\"end_user\" : {\"email\": " + JSONObject.quote(editTextEmail.getText().toString()) + "}}";

                    LoginForgotAsyncTask loginConnectionAsyncTask = new LoginForgotAsyncTask();
                    // The body is the only argument and is read as params[0].
                    loginConnectionAsyncTask.execute(jsonForgotEmail);
                }
            }
        });

        return rootView;
    }

    public class LoginForgotAsyncTask extends AsyncTask<String, Void, Integer> {

        public static final int CODE_RESPONSE_SUCCESS = 200;
        public static final int CODE_RESPONSE_NOT_FOUND = 404;

        public static final String ERROR = "error";
        public static final String MESSAGE = "message";

        private String answer;

        @Override
        protected Integer doInBackground(String... params) {
            String url;
            // Stays -1 if the request throws, and -1 is not handled in onPostExecute.
            int responseCode = -1;
            try {
                // Fragment.getString goes through the fragment's resources, so this background
                // step needs the fragment to still be attached while the URL is built.
                url = getString(R.string.host_app_server) + "/native/api/v" +
                        getString(R.string.api_version) +
                        "/apps/" +
                        getString(R.string.api_key) +
                        "/end_users/forgot_password.json";

                final HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new StringEntity(params[0], "UTF-8"));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpClient httpClient = new DefaultHttpClient();

                HttpResponse response = httpClient.execute(httpPost);
                // Only the raw text is kept here. It is parsed as JSON only on the 404 path, so a
                // non-JSON body on success has no effect.
                answer = EntityUtils.toString(response.getEntity());
                responseCode = response.getStatusLine().getStatusCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseCode;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Returns early if the fragment is no longer attached, since the dialog and activity
            // used below would not be available.
            if (!isAdded()) {
                return;
            }
            try {
                if (CODE_RESPONSE_SUCCESS == result) {
                    // This input dialog is closed before the confirmation alert is built on the
                    // same activity.
                    getDialog().dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.password_reset))
                            .setMessage(getString(R.string.instructions_to_reset_your_password_have_been_emailed_to_you_please_check_your_email))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.show();
                } else if (CODE_RESPONSE_NOT_FOUND == result) {
                    // The error body is expected to have the shape {"error": {"message": "..."}}.
                    // If the text is not JSON or a key is missing, the JSONException is caught
                    // below and no message is shown.
                    JSONObject jsonObject = new JSONObject(answer);
                    jsonObject = jsonObject.getJSONObject(ERROR);
                    Toaster.showError(getActivity(), jsonObject.getString(MESSAGE));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
