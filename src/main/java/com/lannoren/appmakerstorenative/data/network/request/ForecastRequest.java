/*
 * Fetches a weather forecast for a latitude and longitude, in the language of the device's default
 * locale.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.lannoren.appmakerstorenative.gadgets.forecast.ForecastItem;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

public class ForecastRequest extends RetrofitSpiceRequest<ForecastItem, AppmakerstoreApi> {

    private String apiVersion;
    private String latitude;
    private String longitude;
    private String locale;

    /**
     * No app key is read here; the forecast call takes only the API version, the position and the
     * language.
     */
    public ForecastRequest(Context context, String latitude, String longitude) {
        super(ForecastItem.class, AppmakerstoreApi.class);
        this.apiVersion = context.getString(R.string.api_version);
        this.latitude = latitude;
        this.longitude = longitude;
        // Only the language part of the default locale is sent, for example "en" for en_US, and it
        // is read when the request is built.
        this.locale = Locale.getDefault().getLanguage();
    }

    @Override
    public ForecastItem loadDataFromNetwork() throws Exception {
        // The coordinates are passed as the strings given, with no parsing or checking.
        return getService().getForecastItem(apiVersion, latitude, longitude, locale);
    }

}
