/*
 * Shows each country by its getName in a spinner. For both the closed view and the drop-down rows,
 * it replaces the text that ArrayAdapter set from toString.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.data.DataStore;

import java.util.ArrayList;

/**
 * Spinner of countries showing their names; the item views are TextViews.
 */
public class LoginCountriesSpinnerAdapter extends ArrayAdapter<DataStore.CountryResponse> {

    public LoginCountriesSpinnerAdapter(Context context, ArrayList<DataStore.CountryResponse> countries) {
        super(context, android.R.layout.simple_spinner_item, countries);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Both spinner layouts have a TextView as their root, which this cast relies on; a layout with
     * any other root would throw ClassCastException.
     */
    private View setName(View view, int position) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }
}
