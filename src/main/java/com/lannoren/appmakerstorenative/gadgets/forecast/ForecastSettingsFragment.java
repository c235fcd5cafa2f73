/*
 * Lets the user choose a temperature scale and a forecast city, and hands each choice back to the
 * target fragment through its onActivityResult. Stored cities for the gadget come from a loader
 * over the forecast_item content and fill a spinner. New cities come from typed text, geocoded by
 * the autocomplete adapter's filter, or from a single device location fix that is reverse-geocoded
 * through a Retrofit interface. The apply button and the spinner read or write the shared
 * ForecastMainFragment.forecastItem. City results use code 12 with a forecast_city extra and an
 * unknown_city flag, which is true for newly geocoded places and false for stored ones.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.entity.GoogleMapApiResponse;
import com.lannoren.appmakerstorenative.data.network.GoogleMapApi;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.TagLog;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForecastSettingsFragment extends BaseAppFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id, checked in both onCreateLoader and onLoadFinished, so the two must agree.
     */
    public static final int LOADER = 1;
    /**
     * Request code for the system location settings screen; onActivityResult uses it to re-run
     * getCoordinates when the user comes back.
     */
    public static final int REQUEST_CODE_GPS_SETTINGS = 100;
    public static final String HTTP_MAPS_GOOGLEAPIS_COM = "http://maps.googleapis.com";
    /**
     * Geocoding component type names. Each address component is matched only on the first entry of
     * its types list.
     */
    public static final String ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";
    public static final String LOCALITY = "locality";
    public static final String COUNTRY = "country";
    public static final String ESTABLISHMENT = "establishment";
    /**
     * Status string that a reverse-geocoding reply must carry before its first result is used.
     */
    public static final String OK = "OK";
    public static final String EN = "en";
    private AutoCompleteTextView editTextFind;
    private Spinner spinner;
    private LocationManager locationManager;
    /**
     * Language code sent with every geocoding request, from both the autocomplete filter and the
     * location callback; set once in onCreateView.
     */
    private String language;
    /**
     * Running position counter for stored cities, reset to 0 on each load, so the rows get
     * positions 0, 1, 2 and so on in cursor order.
     */
    private int count;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_gadget_forecast_settings, container, false);
        final RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
        RadioButton radioButtonCelsius = (RadioButton) rootView.findViewById(R.id.radio_button_celsius);
        RadioButton radioButtonFahrenheit = (RadioButton) rootView.findViewById(R.id.radio_button_fahrenheit);
        Button buttonApply = (Button) rootView.findViewById(R.id.button_apply);
        Button buttonUseMyLocation = (Button) rootView.findViewById(R.id.button_use_my_location);
        spinner = (Spinner) rootView.findViewById(R.id.spinner);
        editTextFind = (AutoCompleteTextView) rootView.findViewById(R.id.edit_text_find);
        CheckInternetConnection.isConnect(getActivity());
        // An empty default locale language falls back to English, so the geocoding query never
        // ends in a bare language parameter.
        language = Locale.getDefault().getLanguage();
        if (language.equals("")) {
            language = EN;
        }
        // Pre-checks the radio button that matches the scale already stored on the shared item.
        if (ForecastMainFragment.forecastItem.isCelsius()) {
            radioButtonCelsius.setChecked(true);
        } else {
            radioButtonFahrenheit.setChecked(true);
        }
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        // Writes the chosen scale straight into the shared item, then tells the target fragment
        // through its temperature-scale result code. The intent stays empty because the value
        // travels through the shared object, not the extras.
        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_button_celsius:
                        ForecastMainFragment.forecastItem.setCelsius(true);
                        break;
                    case R.id.radio_button_fahrenheit:
                        ForecastMainFragment.forecastItem.setCelsius(false);
                        break;
                }
                getTargetFragment().onActivityResult(getTargetRequestCode(), ForecastMainFragment.RESULT_CODE_TEMPERATURE_SCALE, intent);
                // Leaving with back only after the target has been notified makes sure the result
                // is delivered while this fragment still has its activity.
                getActivity().onBackPressed();
            }
        });
        buttonUseMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location manager is fetched only when the connectivity check passes. Without
                // it, getCoordinates sees null and does nothing.
                if (CheckInternetConnection.isConnect(getActivity())) {
                    locationManager = (LocationManager) getActivity().getSystemService(android.content.Context.LOCATION_SERVICE);
                    getCoordinates();
                }
            }
        });
        // Suggestions come from the adapter's own filter, which geocodes the typed text. A tapped
        // row is then taken from the adapter's current data list at that position.
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
        editTextFind.setAdapter(adapter);
        editTextFind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the chosen place as an unknown city, hides the keyboard so it doesn't stay
                // over the previous screen, and then goes back.
                sendNewCity(adapter.getData().get(position));
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextFind.getWindowToken(), 0);
                getActivity().onBackPressed();
            }
        });
        // Starts the stored-city query. Its result fills the spinner in onLoadFinished.
        getLoaderManager().initLoader(LOADER, Bundle.EMPTY, this);
        return rootView;
    }

    /**
     * Asks for one location fix. It does nothing if the location manager was never fetched. It is
     * called from the location button and again after the settings screen returns, so a user who
     * left GPS off is asked again.
     */
    private void getCoordinates() {
        if (locationManager != null) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // GPS is off: offer the location settings, or fall back to the network provider
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.setting))
                        .setMessage(getString(R.string.now_gps_off_enable_it))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On cancel, falls back to a single network fix only if that
                                // provider is on. Otherwise no fix is requested and nothing more
                                // happens.
                                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The settings screen is started for result so that
                                // onActivityResult can re-check the providers on return.
                                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(gpsOptionsIntent, REQUEST_CODE_GPS_SETTINGS);
                            }
                        })
                        .show();
            } else {
                // Requests from both GPS and network at once. The listener only acts on whichever
                // fix arrives first, so the second one is ignored.
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GPS_SETTINGS:
                getCoordinates();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so that a pending single update can't fire after the fragment
        // is gone.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than LOADER returns null here.
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER: {
                // Restricts the query to rows whose parent_id matches the gadget id found in the
                // fragment arguments.
                long parentId = GadgetParamBundle.getParentId(getArguments());
                cursorLoader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("forecast_item"),
                        null,
                        "parent_id = ?",
                        new String[]{String.valueOf(parentId)},
                        null);
                break;
            }
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER:
                // An empty cursor skips everything, so the spinner keeps no adapter and no
                // listener.
                if (cursor.moveToFirst()) {
                    final ArrayList<ForecastItem.ForecastCity> forecastCities = new ArrayList<>(cursor.getCount());
                    // An unknown current city goes first, at index 0, which shifts every stored
                    // row one place down. For example, three rows with positions 0, 1 and 2 sit at
                    // indices 1, 2 and 3.
                    if (ForecastMainFragment.forecastItem.isUnknownCity()) {
                        forecastCities.add(ForecastMainFragment.forecastItem.getForecastCity());
                    }
                    int idxCity = cursor.getColumnIndex("city");
                    int idxTitle = cursor.getColumnIndex("title");
                    int idxLatitude = cursor.getColumnIndex("latitude");
                    int idxLongitude = cursor.getColumnIndex("longitude");
                    count = 0;
                    do {
                        forecastCities.add(new ForecastItem.ForecastCity(cursor.getString(idxCity),
                                cursor.getString(idxTitle),
                                cursor.getString(idxLatitude),
                                cursor.getString(idxLongitude),
                                count++));
                    } while (cursor.moveToNext());
                    final ForecastSpinnerAdapter adapter = new ForecastSpinnerAdapter(getActivity(), forecastCities);
                    spinner.setAdapter(adapter);
                    // A known city is pre-selected by its stored position. An unknown city leaves
                    // the default selection, index 0, which is that unknown city itself.
                    final int currentPosition = ForecastMainFragment.forecastItem.getForecastCity().getPosition();
                    if (!ForecastMainFragment.forecastItem.isUnknownCity()) {
                        spinner.setSelection(currentPosition);
                    }
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // position -1 marks an unknown city, which sits at index 0 of the list
                            if (currentPosition == -1) {
                                if (position != currentPosition + 1) {
                                    sendIntent(position);
                                }
                            } else {
                                if (position != currentPosition) {
                                    sendIntent(position);
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }

                        // Sends the chosen list entry as a stored city (unknown_city false) with
                        // result code 12, then goes back.
                        private void sendIntent(int position) {
                            Intent intent = new Intent();
                            intent.putExtra("forecast_city", forecastCities.get(position));
                            intent.putExtra("unknown_city", false);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), 12, intent);
                            getActivity().onBackPressed();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Keeps its own data list in place of ArrayAdapter's storage. getCount, getItem and getView
     * all read that list, and only publishResults replaces it.
     */
    private class AutoCompleteAdapter extends ArrayAdapter<ForecastItem.ForecastCity> {
        public static final int RESPONSE_STATUS_SUCCESSFUL = 200;
        public static final String LANGUAGE = "&language=";
        public static final String HTTP_MAPS_GOOGLEAPIS_COM_MAPS_API_GEOCODE_JSON_ADDRESS = "/maps/api/geocode/json?address=";
        private Context context;
        private int resource;
        private ArrayList<ForecastItem.ForecastCity> data = new ArrayList<>();

        public AutoCompleteAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            this.resource = resource;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public ForecastItem.ForecastCity getItem(int position) {
            // Reads from the filter results, not from the base adapter's items, so it stays
            // aligned with getCount.
            return data.get(position);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        ArrayList<ForecastItem.ForecastCity> found = getArrayListForecastCity(constraint.toString());
                        filterResults.values = found;
                        filterResults.count = found.size();
                    }
                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                    // Null values keep the previous suggestions. A zero count invalidates the list
                    // so that the dropdown closes instead of showing stale rows.
                    if (filterResults != null && filterResults.values != null) {
                        data = (ArrayList<ForecastItem.ForecastCity>) filterResults.values;
                    }
                    if (filterResults != null && filterResults.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                // Reuses the recycled view when there is one. The layout passed in the constructor
                // must have a TextView as its root.
                textView = (TextView) LayoutInflater.from(context).inflate(resource, parent, false);
            } else {
                textView = (TextView) convertView;
            }
            // Each row shows the city's toString text.
            ForecastItem.ForecastCity forecastCity = data.get(position);
            textView.setText(forecastCity.toString());
            return textView;
        }

        public ArrayList<ForecastItem.ForecastCity> getData() {
            return data;
        }

        // Geocodes the typed text into candidate cities
        private ArrayList<ForecastItem.ForecastCity> getArrayListForecastCity(String name) {
            ArrayList<ForecastItem.ForecastCity> forecastCities = new ArrayList<>();
            String baseUrl = context.getString(R.string.host_geocoding) + HTTP_MAPS_GOOGLEAPIS_COM_MAPS_API_GEOCODE_JSON_ADDRESS;
            String suffix = LANGUAGE + language;
            StringBuilder stringBuilder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(baseUrl + Uri.encode(name) + suffix);
            try {
                HttpResponse httpResponse = client.execute(httpGet);
                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == RESPONSE_STATUS_SUCCESSFUL) {
                    HttpEntity entity = httpResponse.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } else {
                    TagLog.e(this, context.getString(R.string.failed_to_download_data));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            GoogleMapApiResponse googleMapApiResponse = new Gson().fromJson(stringBuilder.toString(), GoogleMapApiResponse.class);
            if (googleMapApiResponse == null) {
                return forecastCities;
            }
            // Each geocoding result becomes one candidate city.
            for (GoogleMapApiResponse.Results results : googleMapApiResponse.getResults()) {
                String level1 = "";
                String locality = "";
                String country = "";
                String lat;
                String lng;
                String localityOrEstablishment = "";
                // Fills the fields from the components. When a type appears more than once, the
                // later component wins.
                for (GoogleMapApiResponse.Results.Address address : results.getAddressList()) {
                    String type = address.getTypes().get(0);
                    switch (type) {
                        case LOCALITY:
                            locality = address.getLongName();
                            break;
                        case ADMINISTRATIVE_AREA_LEVEL_1:
                            level1 = address.getLongName();
                            break;
                        case COUNTRY:
                            country = address.getLongName();
                            break;
                        case ESTABLISHMENT:
                            localityOrEstablishment = address.getLongName();
                            break;
                    }
                }
                // An establishment name takes the place of the locality, so places without a town
                // still get a title.
                if (!localityOrEstablishment.equals("")) {
                    locality = localityOrEstablishment;
                }
                lat = results.getGeometry().getLocation().getLat();
                lng = results.getGeometry().getLocation().getLng();
                // The city label is "region, country" and the title is the locality. For example,
                // locality Paris, region Île-de-France and country France give the title Paris and
                // the label "Île-de-France, France". Missing parts stay empty, as in ", France".
                // Position -1 marks the place as not stored.
                ForecastItem.ForecastCity forecastCity = new ForecastItem.ForecastCity(
                        level1 + ", " + country,
                        locality,
                        lat,
                        lng,
                        -1);
                forecastCities.add(forecastCity);
            }
            return forecastCities;
        }
    }

    /**
     * Spinner adapter over the list built in onLoadFinished. It shows only each city's title and
     * uses the list index as the item id.
     */
    private static class ForecastSpinnerAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ForecastItem.ForecastCity> list;
        private LayoutInflater layoutInflater;

        public ForecastSpinnerAdapter(Context context, ArrayList<ForecastItem.ForecastCity> list) {
            this.context = context;
            this.list = list;
            this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflates a simple one-line row once and caches its text view in a ViewHolder
                // tag, so recycled rows skip findViewById.
                convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                holder = new ViewHolder();
                holder.textView = ((TextView) convertView.findViewById(android.R.id.text1));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ForecastItem.ForecastCity forecastCity = (ForecastItem.ForecastCity) getItem(position);
            holder.textView.setText(forecastCity.getTitle());
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Both providers in getCoordinates share this one listener, so its fields decide which fix is
     * used.
     */
    private LocationListener locationListener = new LocationListener() {
        // -1 means no fix received yet; only the first fix is reverse-geocoded
        private double latitude = -1;
        private double longitude = -1;

        @Override
        public void onLocationChanged(Location location) {
            if (latitude == -1 || longitude == -1) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // The geocoding host comes from resources, and the coordinates are sent as
                // "lat,lng" with the chosen language.
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(getString(R.string.host_geocoding))
                        .build();
                GoogleMapApi googleMapApi = restAdapter.create(GoogleMapApi.class);
                googleMapApi.getNameByCoordinates(latitude + "," + longitude, language, new Callback<GoogleMapApiResponse>() {
                    @Override
                    public void success(GoogleMapApiResponse googleMapApiResponse, Response response) {
                        // Only an OK status is used, and then only the first result's components.
                        // Any other status leaves the coordinates set, so later fixes are still
                        // ignored.
                        if (OK.equals(googleMapApiResponse.getStatus())) {
                            String locality = "";
                            String level1 = "";
                            String country = "";
                            for (GoogleMapApiResponse.Results.Address address : googleMapApiResponse.getResults().get(0).getAddressList()) {
                                String type = address.getTypes().get(0);
                                switch (type) {
                                    case LOCALITY:
                                        locality = address.getLongName();
                                        break;
                                    case ADMINISTRATIVE_AREA_LEVEL_1:
                                        level1 = address.getLongName();
                                        break;
                                    case COUNTRY:
                                        country = address.getLongName();
                                        break;
                                }
                            }
                            // Sends the resolved place as an unknown city. The activity check
                            // covers a reply that arrives after the fragment has been detached.
                            sendNewCity(locality, level1, country, latitude, longitude);
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Resetting to -1 lets the next location fix try the lookup again.
                        latitude = -1;
                        longitude = -1;
                    }
                });
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Hands a newly geocoded place to the target with code 12 and unknown_city set to true.
     * Navigation is left to the caller.
     */
    private void sendNewCity(ForecastItem.ForecastCity forecastCity) {
        Intent intent = new Intent();
        intent.putExtra("forecast_city", forecastCity);
        intent.putExtra("unknown_city", true);
        getTargetFragment().onActivityResult(getTargetRequestCode(), 12, intent);
    }

    private void sendNewCity(String locality, String level1, String country, double lat, double lng) {
        // Builds the same "region, country" label and locality title as the autocomplete path,
        // with the coordinates turned into strings and position -1.
        sendNewCity(new ForecastItem.ForecastCity(level1 + ", " + country, locality, String.valueOf(lat), String.valueOf(lng), -1));
    }
}
