/*
 * Downloads the country list from the server, copies every country into the local content
 * provider, and returns the same list. The copy happens inside the network step, so the rows are
 * in the provider before any listener gets the result.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.ContentValues;
import android.content.Context;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.network.AppmakerstoreApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CountriesListRequest extends RetrofitSpiceRequest<DataStore.CountryResponse.CountryResponseList, AppmakerstoreApi> {

    private String apiVersion;
    private Context context;

    public CountriesListRequest(Context context) {
        super(DataStore.CountryResponse.CountryResponseList.class, AppmakerstoreApi.class);
        this.context = context;
        apiVersion = context.getString(R.string.api_version);
    }

    @Override
    public DataStore.CountryResponse.CountryResponseList loadDataFromNetwork() throws Exception {
        // Only the API version goes with this call; no app key is sent.
        final DataStore.CountryResponse.CountryResponseList countryResponseList = getService().getCountryItems(apiVersion);
        // The array is sized to the response, so an empty list gives a zero-length array and an
        // empty bulk insert.
        ContentValues[] valuesArray = new ContentValues[countryResponseList.size()];
        for (int i = 0; i < valuesArray.length; i++) {
            valuesArray[i] = countryResponseList.get(i).toValues();
        }
        // The normal content URI is used here, so observers of the country table are told about
        // the new rows.
        context.getContentResolver().bulkInsert(AppProvider.contentUri("countries_list"), valuesArray);
        return countryResponseList;
    }
}
