package com.lannoren.appmakerstorenative.data.network;

import com.squareup.okhttp.OkHttpClient;

/**
 * Service for the payment requests: same API, converter and auth header as ApiSpiceService,
 * in its own service and with a client that never re-sends a request after a connection failure.
 */
public class ApiSpiceHttpsService extends ApiSpiceService {

    @Override
    protected OkHttpClient getOkHttpClient() {
        OkHttpClient okHttpClient = super.getOkHttpClient();
        okHttpClient.setRetryOnConnectionFailure(false);
        return okHttpClient;
    }
}
