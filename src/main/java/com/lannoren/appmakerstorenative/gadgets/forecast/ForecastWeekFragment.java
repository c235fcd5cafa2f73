/*
 * Shows a week-long forecast for one city as a list: a header with the title and city, then one
 * row per day. The data lives in the static ForecastMainFragment.forecastItem, which other
 * fragments also read. When that field is null, a cursor loader reads the stored city for this
 * gadget's parent id and starts a network ForecastRequest through the activity's spice manager. On
 * success the result is saved in the static field, and setDay rebuilds the header and adapter. The
 * settings fragment reports back through onActivityResult: code 11 redraws the rows and code 12
 * fetches a new city.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.ForecastRequest;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.Toaster;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ForecastWeekFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Request code given to the settings fragment through setTargetFragment; onActivityResult
     * ignores results that carry any other code.
     */
    public static final int REQUEST_CODE_FORECAST_WEEK_FRAGMENT = 100;

    /**
     * Id of the only cursor loader; onCreateLoader returns null for any other id.
     */
    public static final int LOADER_ITEMS = 1;

    /**
     * Header inflated by setDay and kept here so updateDay can remove it before setDay adds a new
     * one; without that, each refetch would stack another header.
     */
    private View header;
    /**
     * A new dialog is made on each updateDay call; it is dismissed on failure or in setDay.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so onResume can reattach it after onPause has detached it from the list.
     */
    private ForecastWeekAdapter adapter;
    /**
     * Set just before a refetch caused by result code 12; setDay then resets it instead of
     * dismissing the dialog.
     */
    private boolean onActivityResult = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setPadding takes pixel values, so the inset is 16 px whatever the screen density.
        getListView().setPadding(16, 16, 16, 16);

        setHasOptionsMenu(true);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        // A forecast already held in the shared static field is shown at once; otherwise the
        // loader reads the stored city and the fetch starts from onLoadFinished.
        if (ForecastMainFragment.forecastItem != null) {
            setDay();
        } else {
            getLoaderManager().initLoader(LOADER_ITEMS, Bundle.EMPTY, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forecast_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both forecast actions return true even when nothing is loaded and the tap does nothing.
        boolean visibleFragment = true;

        switch (item.getItemId()) {
            case R.id.forecast_settings:
                if (ForecastMainFragment.forecastItem != null) {
                    // The settings fragment gets this fragment's arguments, and the target is set
                    // so it can send its result back to onActivityResult.
                    Fragment fragment = Fragment.instantiate(getActivity(), ForecastSettingsFragment.class.getCanonicalName(), getArguments());
                    fragment.setTargetFragment(this, REQUEST_CODE_FORECAST_WEEK_FRAGMENT);
                    // Added to the back stack under "week", so Back pops the settings fragment and
                    // returns here.
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("week").commit();
                }
                break;
            case R.id.forecast_refresh:
                if (ForecastMainFragment.forecastItem != null) {
                    ForecastItem.ForecastCity forecastCity = ForecastMainFragment.forecastItem.getForecastCity();
                    // Refresh fetches again for the current city, keeping its stored unknown-city
                    // flag.
                    updateDay(forecastCity.getTitle(), forecastCity.getCity(), forecastCity.getLatitude(), forecastCity.getLongitude(), forecastCity.getPosition(), ForecastMainFragment.forecastItem.isUnknownCity());
                }
                break;
            default:
                visibleFragment = super.onOptionsItemSelected(item);
                break;
        }

        return visibleFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ForecastWeekFragment.REQUEST_CODE_FORECAST_WEEK_FRAGMENT) {
            switch (resultCode) {
                // Code 11 only redraws the rows from the same list; getView converts every
                // temperature again through ForecastMainFragment.getTemperature on each bind.
                case 11:
                    adapter.notifyDataSetChanged();
                    break;
                // Code 12 reads the new city from the "forecast_city" serializable extra and
                // "unknown_city" (false by default); data must not be null on this path.
                case 12:
                    onActivityResult = true;
                    ForecastItem.ForecastCity forecastCity = (ForecastItem.ForecastCity) data.getSerializableExtra("forecast_city");
                    updateDay(forecastCity.getTitle(), forecastCity.getCity(), forecastCity.getLatitude(), forecastCity.getLongitude(), forecastCity.getPosition(), data.getBooleanExtra("unknown_city", false));
                    break;
            }
        }
    }

    /**
     * Only latitude and longitude go into the request; title, city, position and unknownCity are
     * attached to the result when it arrives. The dialog can be cancelled but not dismissed by
     * touching outside it.
     */
    private void updateDay(final String title, final String city, final String latitude, final String longitude, final int position, final boolean unknownCity) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // ProgressDialog builds its own content when first shown, so the custom layout is set
        // after show() to replace it.
        progressDialog.setContentView(R.layout.progressdialog);

        ForecastRequest forecastRequest = new ForecastRequest(getActivity(), latitude, longitude);

        AppSpiceManager appSpiceManager = ((BaseAppActivity) getActivity()).getSpiceManager();
        appSpiceManager.execute(forecastRequest, new BaseErrorRequestListener<ForecastItem>(getActivity()) {
            @Override
            public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                // Reads errorResponse.error.message directly, so a failure must carry a non-null
                // error.
                Toaster.showError(getActivity(), errorResponse.error.message);
                progressDialog.dismiss();
            }

            @Override
            public void onRequestSuccess(ForecastItem forecastItemRequest) {
                // keep the previously chosen temperature unit, if there was a previous item
                boolean temp = ForecastMainFragment.forecastItem != null
                        ? ForecastMainFragment.forecastItem.isCelsius()
                        : forecastItemRequest.isCelsius();

                // The static field is updated even if this fragment has been detached, so the next
                // instance shows it straight away from onActivityCreated.
                ForecastMainFragment.forecastItem = forecastItemRequest;
                ForecastMainFragment.forecastItem.setCelsius(temp);
                ForecastMainFragment.forecastItem.setForecastCity(new ForecastItem.ForecastCity(city, title, latitude, longitude, position));
                ForecastMainFragment.forecastItem.setUnknownCity(unknownCity);
                // getListView needs an attached fragment with a view, so a detached fragment stops
                // here.
                if (!isAdded()) {
                    return;
                }

                // Any IllegalStateException is logged so that the rebuild below still runs.
                try {
                    getListView().removeHeaderView(header);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // The adapter is cleared before setDay adds the header, because older ListView
                // versions throw when a header is added after an adapter is set.
                setListAdapter(null);
                setDay();
            }
        });
    }

    /**
     * Needs ForecastMainFragment.forecastItem to be non-null; both callers check this or have just
     * set it.
     */
    private void setDay() {
        header = View.inflate(getActivity(), R.layout.fragment_gadget_forecast_week_header, null);

        TextView textViewTitle = (TextView) header.findViewById(R.id.text_view_title);
        TextView textViewCity = (TextView) header.findViewById(R.id.text_view_city);

        textViewTitle.setText(ForecastMainFragment.forecastItem.getForecastCity().getTitle());
        textViewCity.setText(ForecastMainFragment.forecastItem.getForecastCity().getCity());

        getListView().addHeaderView(header);

        adapter = new ForecastWeekAdapter(getActivity(), ForecastMainFragment.forecastItem.getWeek());
        setListAdapter(adapter);

        // A refetch from result code 12 leaves its dialog showing here; every other path dismisses
        // the dialog if one exists.
        if (onActivityResult) {
            onActivityResult = false;
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is detached while paused; onResume puts back the same instance if setDay has
        // made one.
        setListAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            setListAdapter(adapter);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        switch (id) {
            case LOADER_ITEMS:
                // Selects the rows of the "forecast_item" content URI whose parent_id equals the
                // gadget's parent id from the fragment arguments.
                cursorLoader = new CursorLoader(getActivity(), AppProvider.contentUri("forecast_item"), null, "parent_id = ?", new String[]{String.valueOf(GadgetParamBundle.getParentId(getArguments()))}, null);
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ITEMS:
                // Only the first row is used, with position 0 and unknownCity false; an empty
                // cursor starts no fetch and leaves the list empty.
                if (cursor.moveToFirst()) {
                    // Skips the fetch if another path has already filled the shared forecast since
                    // the loader started.
                    if (ForecastMainFragment.forecastItem == null) {
                        updateDay(cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("city")), cursor.getString(cursor.getColumnIndex("latitude")), cursor.getString(cursor.getColumnIndex("longitude")), 0, false);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Binds one list row per ForecastItem.Day; each row also holds nested views for the day's
     * detail entries and tides.
     */
    public static class ForecastWeekAdapter extends BaseAdapter {
        /**
         * Suffix added to the pressure value, with a leading space.
         */
        public static final String H_PA = " hPa";

        private List<ForecastItem.Day> list;
        private Context context;
        private LayoutInflater layoutInflater;

        public ForecastWeekAdapter(Context context, List<ForecastItem.Day> list) {
            this.context = context;
            this.list = list;
            layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The id is just the position, so ids change if the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;

            // New rows cache their child lookups in a ViewHolder tag; recycled rows reuse it.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.fragment_gadget_forecast_week_item, parent, false);

                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ForecastItem.Day day = (ForecastItem.Day) getItem(position);

            holder.textViewDate.setText(day.getDayName() + ", " + day.getDate());
            // The sun image is the same drawable for every day.
            holder.imageViewSun.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_forecast_1));

            int res;
            // The moon drawable is found by name, so a phase value of 5 looks up ic_forecast_5;
            // getIdentifier returns 0 when no drawable has that name.
            res = context.getResources().getIdentifier("ic_forecast_" + day.getMoonPhase(), "drawable", context.getPackageName());

            if (res > 0) {
                holder.imageViewMoon.setImageDrawable(ContextCompat.getDrawable(context, res));
            } else {
                // The image is cleared so a recycled row does not keep the previous day's moon.
                holder.imageViewMoon.setImageDrawable(null);
            }

            holder.textViewSunrise.setText(context.getString(R.string.sunrise) + day.getSunrise().getSun().getRise());
            holder.textViewSunset.setText(context.getString(R.string.sunset) + day.getSunrise().getSun().getSet());

            // A null moon time shows a single space in place of both the label and the time.
            if (day.getSunrise().getMoon().getRise() == null) {
                holder.textViewMoonrise.setText(" ");
            } else {
                holder.textViewMoonrise.setText(context.getString(R.string.moonrise) + day.getSunrise().getMoon().getRise());
            }

            if (day.getSunrise().getMoon().getSet() == null) {
                holder.textViewMoonset.setText(" ");
            } else {
                holder.textViewMoonset.setText(context.getString(R.string.moonset) + day.getSunrise().getMoon().getSet());
            }

            // Recycled rows still hold the detail views from their previous day, so they are
            // removed before new ones are added.
            holder.linearLayoutList.removeAllViews();

            LinearLayout linearLayoutList;
            TextView textViewTime, textViewTemperature, textViewPressure, textViewWind;
            ImageView imageView;
            for (ForecastItem.Day.Details details : day.getDetails()) {
                linearLayoutList = (LinearLayout) View.inflate(context, R.layout.fragment_gadget_forecast_list_item_weather, null);

                textViewTime = (TextView) linearLayoutList.findViewById(R.id.text_view_time);
                imageView = (ImageView) linearLayoutList.findViewById(R.id.image_view);
                textViewTemperature = (TextView) linearLayoutList.findViewById(R.id.text_view_temperature);
                textViewPressure = (TextView) linearLayoutList.findViewById(R.id.text_view_pressure);
                textViewWind = (TextView) linearLayoutList.findViewById(R.id.text_view_wind);

                textViewTime.setText(details.getTime());

                res = context.getResources().getIdentifier("ic_forecast_" + details.getSymbol().getNumber(), "drawable", context.getPackageName());
                // A missing symbol drawable leaves the freshly inflated image at its layout
                // default rather than clearing it.
                if (res != 0) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, res));
                }
                // The temperature string is parsed as a double, converted, then rounded: if
                // getTemperature returns 12.6 the text is 13°, and Math.round(-2.5) gives -2. A
                // non-numeric string throws NumberFormatException.
                textViewTemperature.setText(String.valueOf(Math.round(ForecastMainFragment.getTemperature(Double.valueOf(details.getTemperature())))) + "\u00B0");
                textViewPressure.setText(details.getPressure() + H_PA);
                textViewWind.setText(details.getWind().getDirection() + " " + details.getWind().getSpeedMps() + context.getString(R.string.forecast_m_s));

                holder.linearLayoutList.addView(linearLayoutList);
            }

            List<ForecastItem.Day.Tide> tides = day.getTides();

            setTides(holder.linearLayoutTides, tides, context);

            return view;
        }

        /**
         * Static and shared through its parameters rather than adapter state. A null or empty list
         * hides the container; otherwise it is rebuilt with a title and one row per tide.
         */
        public static void setTides(LinearLayout linearLayoutTides, List<ForecastItem.Day.Tide> tides, Context context) {
            // Each tide datetime is parsed in the full date-and-time form and only HH:mm is shown,
            // so a value at 06:45 displays as 06:45.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            SimpleDateFormat currentSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

            if (tides != null && tides.size() > 0) {
                linearLayoutTides.setVisibility(View.VISIBLE);

                // Clears rows left from a recycled view before the title and tides are added
                // again.
                linearLayoutTides.removeAllViews();

                TextView textViewTitle = new TextView(context);
                textViewTitle.setText(context.getString(R.string.forecast_tides));
                // This setTextAppearance overload takes a Context and is the form that runs on
                // older API levels.
                textViewTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                linearLayoutTides.addView(textViewTitle);

                ImageView imageView;
                LinearLayout linearLayoutTide;
                TextView textViewTime, textViewTitleTide, textViewHeightTide;
                Date date;
                for (ForecastItem.Day.Tide tide : tides) {
                    linearLayoutTide = (LinearLayout) View.inflate(context, R.layout.fragment_gadget_forecast_list_item_tide, null);

                    textViewTime = (TextView) linearLayoutTide.findViewById(R.id.text_view_time);
                    try {
                        date = simpleDateFormat.parse(tide.getDatetime());
                        textViewTime.setText(currentSimpleDateFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    int res;
                    res = context.getResources().getIdentifier("ic_forecast_" + tide.getType(), "drawable", context.getPackageName());

                    // As with the details, a missing tide drawable leaves the image at its layout
                    // default.
                    if (res != 0) {
                        imageView = (ImageView) linearLayoutTide.findViewById(R.id.image_view);
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, res));
                    }

                    textViewTitleTide = (TextView) linearLayoutTide.findViewById(R.id.text_view_title);
                    textViewTitleTide.setText(tide.getTitle());

                    textViewHeightTide = (TextView) linearLayoutTide.findViewById(R.id.text_view_height);
                    textViewHeightTide.setText(tide.getHeight() + " " + context.getString(R.string.forecast_tides_meters));

                    linearLayoutTides.addView(linearLayoutTide);
                }
            } else {
                linearLayoutTides.setVisibility(View.GONE);
            }
        }

        /**
         * Holds the lookups done once per inflated row, so getView does not repeat findViewById
         * when a row is recycled.
         */
        class ViewHolder {
            TextView textViewDate;
            ImageView imageViewSun;
            ImageView imageViewMoon;
            TextView textViewSunrise;
            TextView textViewSunset;
            TextView textViewMoonrise;
            TextView textViewMoonset;
            LinearLayout linearLayoutList;
            LinearLayout linearLayoutTides;

            public ViewHolder(View view) {
                textViewDate = (TextView) view.findViewById(R.id.text_view_date);
                imageViewSun = (ImageView) view.findViewById(R.id.image_view_sun);
                imageViewMoon = (ImageView) view.findViewById(R.id.image_view_moon);
                textViewSunrise = (TextView) view.findViewById(R.id.text_view_sunrise);
                textViewSunset = (TextView) view.findViewById(R.id.text_view_sunset);
                textViewMoonrise = (TextView) view.findViewById(R.id.text_view_moonrise);
                textViewMoonset = (TextView) view.findViewById(R.id.text_view_moonset);
                // The id is spelled liner_layout_list here.
                linearLayoutList = (LinearLayout) view.findViewById(R.id.liner_layout_list);
                linearLayoutTides = (LinearLayout) view.findViewById(R.id.linearLayout_forecast_tides);
            }
        }
    }
}
