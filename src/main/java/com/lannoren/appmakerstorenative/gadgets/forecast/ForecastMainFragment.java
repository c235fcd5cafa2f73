/*
 * Shows today's weather for one gadget and lets the user switch to a week tab, open settings or
 * refresh. The items loader runs first: a stored row supplies the place and coordinates, and with
 * no row and a connection the device location is fixed and reverse-geocoded into a place name.
 * Either path ends in updateDay, which runs ForecastRequest and stores the result in the static
 * forecastItem. setDay then renders that item. When the items loader finishes, the settings loader
 * starts and sets the Celsius flag. Results from the settings screen come back through
 * onActivityResult as a new city or a new scale.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.GoogleMapApiResponse;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.GoogleMapApi;
import com.lannoren.appmakerstorenative.data.network.request.ForecastRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.view.tabs.GadgetTab;
import com.lannoren.appmakerstorenative.view.tabs.TabListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForecastMainFragment extends BaseGadgetFragment {
    /**
     * Static, so it outlives this fragment instance; null means nothing has been fetched yet.
     * onCreateView renders it directly instead of querying, and getTemperature reads its scale
     * flag, so it must be non-null before any temperature is formatted.
     */
    public static ForecastItem forecastItem;

    /**
     * Unicode degree sign appended after rounded temperatures, e.g. "21" becomes "21°".
     */
    public static final char DEGREES = '\u00B0';

    /**
     * Passed to the settings fragment through setTargetFragment; onActivityResult matches it, then
     * tells the city result from the scale result by the two codes below.
     */
    public static final int REQUEST_CODE_FORECAST_MAIN_FRAGMENT = 10;

    public static final int RESULT_CODE_TEMPERATURE_SCALE = 11;
    public static final int RESULT_CODE_CITY = 12;

    /**
     * Keys for the extras the settings screen puts in its result intent; onActivityResult reads
     * FORECAST_CITY as a Serializable ForecastCity and UNKNOWN_CITY as a boolean.
     */
    public static final String FORECAST_CITY = "forecast_city";
    public static final String CELSIUS = "celsius";
    public static final String UNKNOWN_CITY = "unknown_city";
    /**
     * Drawable names are built by appending a symbol number or moon phase to this prefix; if the
     * symbol number were 3, "ic_forecast_3" is looked up in the "drawable" resource type.
     */
    public static final String IC_FORECAST_ = "ic_forecast_";
    public static final String DRAWABLE = "drawable";

    /**
     * Loader ids handled by onCursorLoaderCreate and onLoadFinished; LOADER_ITEMS always runs
     * first and starts LOADER_SETTING when it finishes.
     */
    public static final int LOADER_SETTING = 1;
    public static final int LOADER_ITEMS = 2;

    private LinearLayout linearLayoutTimeLine;
    private LinearLayout linearLayoutName;
    private LinearLayout linearLayoutTimeTides;

    private ProgressDialog progressDialog;

    private TextView textViewTitle;
    private TextView textViewCity;
    private TextView textViewDate;
    private TextView textViewTemperature;
    private TextView textViewWindName;
    private TextView textViewWind;
    private TextView textViewPressure;
    private TextView textViewPrecipitation;
    private ImageView imageViewTemperature;
    private ImageView imageViewMoon;

    private LocationManager locationManager;

    /**
     * Read from the fragment arguments and used as the selection argument of both loader queries.
     */
    private long parentId;

    /**
     * Holds Celsius until the settings row says otherwise; it is applied only to the first fetched
     * item, because later fetches keep the previous item's flag.
     */
    private boolean celsius = true;

    /**
     * Set just before updateDay for a city chosen in settings, so the next setDay clears the flag
     * instead of dismissing the progress dialog.
     */
    private boolean onActivityResult =  false;


    /**
     * Builds two action bar tabs that share this fragment's arguments: "today" is bound to this
     * instance, "week" to the ForecastWeekFragment class.
     */
    @Override
    public List<GadgetTab> onTabsCreate(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        List<GadgetTab> gadgetTabs = new ArrayList<>(2);

        String today = getString(R.string.forecast_today);
        String week = getString(R.string.forecast_week);
        ActionBar.Tab tabToday = actionBar.newTab()
                .setText(today)
                .setTabListener(new TabListener<>(activity, today, this, getArguments()));
        ActionBar.Tab tabWeek = actionBar.newTab()
                .setText(week)
                .setTabListener(new TabListener<>(activity, week, ForecastWeekFragment.class, getArguments()));

        gadgetTabs.add(new GadgetTab(tabToday, null));
        gadgetTabs.add(new GadgetTab(tabWeek, null));

        return gadgetTabs;
    }

    /**
     * Binds all views, then either starts the items loader or renders the cached static forecast
     * right away.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_forecast_main, container, false);

        textViewTitle = (TextView) rootView.findViewById(R.id.text_view_title);
        textViewCity = (TextView) rootView.findViewById(R.id.text_view_city);
        textViewDate = (TextView) rootView.findViewById(R.id.text_view_date);
        textViewTemperature = (TextView) rootView.findViewById(R.id.text_view_temperature);
        imageViewTemperature = (ImageView) rootView.findViewById(R.id.image_view_temperature);
        linearLayoutName = (LinearLayout) rootView.findViewById(R.id.linear_layout_name);
        textViewWindName = (TextView) rootView.findViewById(R.id.text_view_wind_name);
        textViewWind = (TextView) rootView.findViewById(R.id.text_view_wind);
        textViewPressure = (TextView) rootView.findViewById(R.id.text_view_pressure);
        textViewPrecipitation = (TextView) rootView.findViewById(R.id.text_view_precipitation);
        imageViewMoon = (ImageView) rootView.findViewById(R.id.image_view_moon);
        linearLayoutTimeLine = (LinearLayout) rootView.findViewById(R.id.linear_layout_time);
        linearLayoutTimeTides = (LinearLayout) rootView.findViewById(R.id.linearLayout_forecast_tides);


        setHasOptionsMenu(true);
        // Must be set before initLoader, since onCursorLoaderCreate builds its selection arguments
        // from parentId.
        parentId = GadgetParamBundle.getParentId(getArguments());
        if (forecastItem == null) {
            getLoaderManager().initLoader(LOADER_ITEMS, Bundle.EMPTY, this);
        } else {
            setDay();
        }

        // The action bar may be null, for example under a theme without one, so it is shown only
        // when present.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionBar != null){
            actionBar.show();
        }

        return rootView;
    }

    /**
     * Maps each loader id to a content-provider query filtered by parentId; any other id returns
     * null.
     */
    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle bundle) {
        CursorLoader cursorLoader = null;
        Uri uri;

        switch (id) {
            case LOADER_SETTING:
                // Settings rows are keyed by gadget_id, while forecast items use parent_id; both
                // take the same parentId.
                uri = AppProvider.contentUri("key_value_saveable");
                cursorLoader = new CursorLoader(getActivity(), uri, null, "gadget_id = ?",
                        new String[] {String.valueOf(parentId)}, null);
                break;
            case LOADER_ITEMS:
                uri = AppProvider.contentUri("forecast_item");
                cursorLoader = new CursorLoader(getActivity(), uri, null, "parent_id = ?",
                        new String[] {String.valueOf(parentId)}, null);
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_SETTING:
                // Only the first settings row is read: the text "celsius" selects Celsius, any
                // other value selects Fahrenheit, and an empty cursor leaves the current flag
                // unchanged.
                if (cursor.moveToFirst()) {
                    String scale = cursor.getString(cursor.getColumnIndex("value_text"));
                    celsius =  CELSIUS.equals(scale);
                }
                break;
            case LOADER_ITEMS:
                // A stored item exists: its first row supplies title, city and coordinates, with
                // position 0 and unknownCity false, because it is a saved place rather than a
                // geocoded one.
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        if (forecastItem == null) {
                            updateDay(cursor.getString(cursor.getColumnIndex("title")),
                                    cursor.getString(cursor.getColumnIndex("city")),
                                    cursor.getString(cursor.getColumnIndex("latitude")),
                                    cursor.getString(cursor.getColumnIndex("longitude")),
                                    0,
                                    false);
                        } else {
                            // A forecast already fetched, for example by another instance, is
                            // rendered as is without a new request.
                            setDay();
                        }
                    }
                } else {
                    // With no stored item, a location lookup starts only when online; offline
                    // nothing is requested and the view keeps its layout defaults.
                    if (CheckInternetConnection.isConnect(getActivity())) {
                        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        getCoordinates();
                    }
                }
                // Runs after either branch, so the scale setting is read only once the items query
                // has finished.
                getLoaderManager().initLoader(LOADER_SETTING, Bundle.EMPTY, this);
                break;
        }
    }

    /**
     * If GPS is off, a dialog offers two choices: Cancel falls back to a single network fix when
     * that provider is on, and OK opens system location settings with request code 100, whose
     * result calls this method again. If GPS is on, single fixes are requested from GPS and, if
     * enabled, the network provider. The listener handles only the first fix that arrives.
     */
    private void getCoordinates() {
        if (locationManager != null) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(getString(R.string.setting)).setMessage(getString(R.string.now_gps_off_enable_it))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 100);
                            }
                        }).show();
            } else {
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                }
            }
        }
    }

    /**
     * latitude and longitude start at -1 as "no fix yet" markers; the first fix overwrites both,
     * so every later fix from the other provider is ignored.
     */
    private LocationListener locationListener = new LocationListener() {
        private double latitude = -1;
        private double longitude = -1;

        @Override
        public void onLocationChanged(Location location) {
            // The geocoder is asked for names in the device language, with "en" used when the
            // locale reports an empty language.
            String language = Locale.getDefault().getLanguage();
            if (language.equals("")) {
                language = "en";
            }
            if (latitude == -1 || longitude == -1) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Retrofit runs getNameByCoordinates asynchronously against the geocoding host
                // from resources and reports back through the callback below.
                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setEndpoint(getString(R.string.host_geocoding))
                        .build();

                GoogleMapApi api = restAdapter.create(GoogleMapApi.class);
                api.getNameByCoordinates(
                        latitude + "," + longitude,
                        language,
                        new Callback<GoogleMapApiResponse>() {

                            @Override
                            public void success(GoogleMapApiResponse apiResponse, Response response) {
                                // Only an "OK" status is handled. Address parts are read from the
                                // first result, and each part is sorted by its first type; a later
                                // part of the same type overwrites an earlier one. The title is
                                // "region, country", e.g. "Ontario, Canada", and becomes ", " when
                                // neither is found. Position -1 and unknownCity true mark a place
                                // found from the device location.
                                if ("OK".equals(apiResponse.getStatus())) {
                                    List<GoogleMapApiResponse.Results.Address> addressList = apiResponse.getResults().get(0).getAddressList();
                                    String country = "";
                                    String region = "";
                                    String city = "";
                                    for (GoogleMapApiResponse.Results.Address address : addressList) {
                                        switch (address.getTypes().get(0)) {
                                            case "country":
                                                country = address.getLongName();
                                                break;
                                            case "locality":
                                                city = address.getLongName();
                                                break;
                                            case "administrative_area_level_1":
                                                region = address.getLongName();
                                                break;
                                        }
                                    }
                                    updateDay(region + ", " + country, city, String.valueOf(latitude), String.valueOf(longitude), -1, true);
                                }

                            }

                            // A failed geocoding call does nothing, so no forecast request
                            // follows.
                            @Override
                            public void failure(RetrofitError error) {
                            }
                        });
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    /**
     * Shows a cancelable progress dialog, then runs the forecast request through the spice
     * manager, but only while online and when the manager exists. On success the new item replaces
     * the static one; on failure the error message is shown and the dialog closed.
     */
    private void updateDay(final String title, final String city, final String latitude,
                           final String longitude, final int position, final boolean unknownCity) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progressdialog);

        ForecastRequest forecastRequest = new ForecastRequest(getActivity(), latitude, longitude);
        if (CheckInternetConnection.isConnect(getActivity())) {
            AppSpiceManager spiceManager = getSpiceManager();
            if (spiceManager != null) {
                spiceManager.execute(forecastRequest, new BaseErrorRequestListener<ForecastItem>(getActivity()) {
                    @Override
                    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                        Toaster.showError(getActivity(), errorResponse.error.message);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onRequestSuccess(ForecastItem forecastItemRequest) {
                        // The first fetch takes the field's Celsius flag. A later fetch copies the
                        // previous item's flag onto the new item, so a refresh or city change
                        // keeps the scale in use.
                        if (forecastItem == null) {
                            forecastItem = forecastItemRequest;
                            forecastItem.setCelsius(celsius);
                        } else {
                            boolean temp = forecastItem.isCelsius();
                            forecastItem = forecastItemRequest;
                            forecastItem.setCelsius(temp);
                        }
                        // The place is attached to the item so the refresh menu and the settings
                        // screen can repeat or change it later.
                        forecastItem.setForecastCity(
                                new ForecastItem.ForecastCity(city, title, latitude,  longitude, position));
                        forecastItem.setUnknownCity(unknownCity);
                        setDay();
                    }
                });
            }
        }
    }

    /**
     * Renders the first day of forecastItem, using its first detail entry for the headline values
     * and every detail entry for the time line.
     */
    private void setDay(){
        ForecastItem.Day day = forecastItem.getToday().get(0);
        textViewTitle.setText(forecastItem.getForecastCity().getTitle());
        textViewCity.setText(forecastItem.getForecastCity().getCity());
        textViewDate.setText(day.getDayName() + ", " + day.getDate());
        ForecastItem.Day.Details mainDetail = day.getDetails().get(0);
        // Temperature strings are parsed, converted by getTemperature and rounded; 20.4 in
        // Fahrenheit mode gives 68.72, shown as "69°".
        textViewTemperature.setText(String.valueOf(Math.round(getTemperature(Double.valueOf(mainDetail.getTemperature()))))+DEGREES);
        // getIdentifier returns 0 when no drawable has that name, in which case the previous image
        // stays in place.
        int res =  getResources().getIdentifier(IC_FORECAST_+mainDetail.getSymbol().getNumber(), DRAWABLE, getActivity().getPackageName());
        if(res != 0){
            imageViewTemperature.setImageDrawable(ContextCompat.getDrawable(getActivity(), res));
        }
        linearLayoutName.setVisibility(View.VISIBLE);
        textViewWindName.setText(mainDetail.getWind().getSpeedName()+":");
        textViewWind.setText(mainDetail.getWind().getSpeedMps() + " " + mainDetail.getWind().getDirection() + " " +getString(R.string.forecast_m_s));
        // Pressure is rounded to a whole number and then divided by 10.0: "1013.2" becomes 1013,
        // shown as "101.3" with the kPa label.
        textViewPressure.setText(String.valueOf(Math.round(Double.valueOf(mainDetail.getPressure())) / 10.0) + " " + getString(R.string.forecast_k_pa));
        textViewPrecipitation.setText(mainDetail.getPrecipitation());
        res =  getResources().getIdentifier(IC_FORECAST_+day.getMoonPhase(), DRAWABLE, getActivity().getPackageName());
        if(res != 0){
            imageViewMoon.setImageDrawable(ContextCompat.getDrawable(getActivity(), res));
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Each time-line item gets a quarter of the display width minus 16 pixels; a
        // 1080-pixel-wide display gives (1080 - 16) / 4 = 266.
        int wight = (size.x - 16) / 4;

        // Cleared first so that repeated renders, after a refresh or scale change, do not stack
        // duplicate items.
        linearLayoutTimeLine.removeAllViews();
        for (ForecastItem.Day.Details detail : day.getDetails()) {
            LinearLayout linearLayoutTimeLineItem = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_forecast_time_line, null);
            linearLayoutTimeLineItem.setLayoutParams(new ViewGroup.LayoutParams(wight, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView textViewTime = (TextView) linearLayoutTimeLineItem.findViewById(R.id.text_view_time_line);
            ImageView imageViewTimeLine = (ImageView) linearLayoutTimeLineItem.findViewById(R.id.image_view_time_line);
            TextView textViewTimeLine = (TextView) linearLayoutTimeLineItem.findViewById(R.id.text_view_temperature_time_line);
            textViewTime.setText(detail.getTime());
            res =  getResources().getIdentifier(IC_FORECAST_+detail.getSymbol().getNumber(), DRAWABLE, getActivity().getPackageName());
            if(res != 0){
                imageViewTimeLine.setImageDrawable(ContextCompat.getDrawable(getActivity(), res));
            }
            textViewTimeLine.setText(String.valueOf(Math.round(getTemperature(Double.valueOf(detail.getTemperature()))))+DEGREES);
            linearLayoutTimeLine.addView(linearLayoutTimeLineItem);
        }
        // Tide rows are built by the week adapter's static helper into the tides layout.
        ForecastWeekFragment.ForecastWeekAdapter.setTides(linearLayoutTimeTides, day.getTides(), getActivity());

        // After a settings city change the flag is cleared here and the progress dialog is not
        // dismissed by this call.
        if(onActivityResult){
            onActivityResult = false;
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Converts Celsius to Fahrenheit when the static item's flag is off, e.g. 25 becomes 25 * 9 /
     * 5 + 32 = 77; it throws if forecastItem is null.
     */
    public static Double getTemperature(Double temperature){
        if(!forecastItem.isCelsius()){
            temperature = (temperature * 9.0/5.0+32.0);
        }
        return temperature;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forecast_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Settings and refresh do nothing until a forecast exists. Settings replaces the container
     * with ForecastSettingsFragment, targets this fragment for the result and adds the "today"
     * back-stack entry. Refresh re-requests the stored place with its saved position and
     * unknown-city flag.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.forecast_settings:
                if (forecastItem != null) {
                    Fragment fragmentSettings = Fragment.instantiate(getActivity(),
                            ForecastSettingsFragment.class.getCanonicalName(), getArguments());
                    fragmentSettings.setTargetFragment(this, REQUEST_CODE_FORECAST_MAIN_FRAGMENT);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, fragmentSettings)
                            .addToBackStack("today")
                            .commit();
                }
                break;
            case R.id.forecast_refresh:
                if (forecastItem != null) {
                    ForecastItem.ForecastCity forecastCity = forecastItem.getForecastCity();
                    updateDay(forecastCity.getTitle(), forecastCity.getCity(), forecastCity.getLatitude(),
                            forecastCity.getLongitude(), forecastCity.getPosition(), forecastItem.isUnknownCity());
                }
                break;
            default:
                result =  super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Request code 100 comes back from the system location settings and retries the location
     * lookup, whatever the user chose there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            getCoordinates();
        }
        if (requestCode == REQUEST_CODE_FORECAST_MAIN_FRAGMENT) {
            switch (resultCode) {
                case RESULT_CODE_CITY:
                    // A city result restarts the fetch for the chosen place; the unknown-city
                    // extra defaults to false when absent.
                    ForecastItem.ForecastCity forecastCity = (ForecastItem.ForecastCity) data.getSerializableExtra(FORECAST_CITY);
                    onActivityResult = true;
                    updateDay(forecastCity.getTitle(),
                            forecastCity.getCity(),
                            forecastCity.getLatitude(),
                            forecastCity.getLongitude(),
                            forecastCity.getPosition(),
                            data.getBooleanExtra(UNKNOWN_CITY, false));
                    break;
                case RESULT_CODE_TEMPERATURE_SCALE:
                    // A scale result copies the static item's current flag into the field and
                    // re-renders without a network request.
                    celsius = forecastItem.isCelsius();
                    setDay();
                    break;
            }
        }
    }
}
