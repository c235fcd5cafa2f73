/*
 * Runs Retrofit requests for the AppmakerstoreApi interface on three worker threads against the
 * server URL held in the host_app_server string resource. Responses are parsed by Gson with custom
 * deserializers for form values, error details, gadgets, tags and sub-gadgets. Calls go through an
 * OkHttp client with 90-second connect and read timeouts. Before each request, an interceptor
 * looks up the current login token and, when one exists, sends it in the Authorization header.
 */
package com.lannoren.appmakerstorenative.data.network;

import android.database.Cursor;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.program.FormValue;
import com.google.gson.GsonBuilder;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

public class ApiSpiceService extends RetrofitGsonSpiceService {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering the interface after super.onCreate() lets requests built for
        // AppmakerstoreApi run through this service.
        addRetrofitInterface(AppmakerstoreApi.class);
    }

    @Override
    public int getThreadCount() {
        return 3;
    }

    @Override
    protected Converter createConverter() {
        GsonBuilder builder = new GsonBuilder();
        // Each registered adapter replaces Gson's default reflection-based parsing for that type
        // wherever it appears in a response.
        builder.registerTypeAdapter(FormValue.class, new FormValueDeserializer());
        builder.registerTypeAdapter(ErrorResponse.Details.class, new ErrorDetailsDeserializer());

        builder.registerTypeAdapter(DataStore.Gadget.class, new GadgetDeserializer());
        builder.registerTypeAdapter(DataStore.Tag.class, new TagDeserializer());
        builder.registerTypeAdapter(DataStore.SubGadget.class, new SubGadgetDeserializer());

        return new GsonConverter(builder.create());
    }

    protected OkHttpClient getOkHttpClient(){
        OkHttpClient okHttpClient = new OkHttpClient();
        // Both timeouts are 90 seconds, so a stalled request fails only after a minute and a half.
        okHttpClient.setReadTimeout(90, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(90, TimeUnit.SECONDS);
        return okHttpClient;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        OkHttpClient okHttpClient = getOkHttpClient();

        RestAdapter.Builder adapterBuilder = super.createRestAdapterBuilder();
        adapterBuilder.setClient(new OkClient(okHttpClient));
        adapterBuilder.setLogLevel(RestAdapter.LogLevel.NONE);
        // The interceptor runs once per request and calls getToken each time, so a token stored or
        // cleared after login takes effect on the next request without rebuilding the adapter.
        adapterBuilder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                String token = getToken();
                // When no token is found, the request is sent without an Authorization header.
                if (token != null) {
                    String tokenHeaderValue = "Token token=" + token;
                    request.addHeader("Authorization", tokenHeaderValue);
                }
            }
        });

        return adapterBuilder;
    }

    @Override
    protected String getServerUrl() {
        return getString(R.string.host_app_server);
    }

    /**
     * Reads the token column from the first row of the login_user content URI and closes the
     * cursor. If the query returns no cursor, no row or a null value, it falls back to the token
     * held by DataStore.LoginUser, which may also be null.
     */
    private String getToken(){
        Cursor cursorLogin = getApplicationContext().getContentResolver().query(
                AppProvider.contentUri("login_user"),
                new String[]{"token"},
                null, null, null);
        String token = null;
        if (cursorLogin != null && cursorLogin.moveToFirst()) {
            token = cursorLogin.getString(cursorLogin.getColumnIndex("token"));
        }

        if (cursorLogin != null)
            cursorLogin.close();
        if (token == null)
            token = DataStore.LoginUser.getToken();
        return token;
    }
}
