/*
 * Binds employee cursor rows into list items. newView inflates the item layout once and stores its
 * child views in a ViewHolder tag. bindView runs for every row, including recycled views, and
 * fills in the photo, name, position and owner label from the current cursor row.
 */
package com.lannoren.appmakerstorenative.gadgets.employees;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.utils.Glider;

public class EmployeesMainFragmentAdapter extends CursorAdapter {

    /**
     * Holds each item's child views so recycled rows skip repeated findViewById calls.
     */
    private class ViewHolder {
        public ImageView imageView;
        public TextView textViewTitle;
        public TextView textViewEmployeePosition;
        public TextView textViewIsOwner;
    }

    public EmployeesMainFragmentAdapter(Context context, Cursor c) {
        // Flags of 0 register no content observer, so new data has to come through a new cursor
        // handed to the adapter.
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fragment_gadget_employees_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView) view.findViewById(R.id.imageViewEmployeesMainFragmentItem);
        viewHolder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitleEmployeesMainFragmentItem);
        viewHolder.textViewEmployeePosition = (TextView) view.findViewById(R.id.textViewEmployeesPositionEmployeesMainFragmentItem);
        viewHolder.textViewIsOwner = (TextView) view.findViewById(R.id.textViewIsOwnerEmployeesMainFragmentItem);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // retrieve url image
        String urlImage = Image.getDeviceSizeUrlImage(
                cursor, context, "photo1_");

        if (TextUtils.isEmpty(urlImage)) {
            urlImage = cursor.getString(cursor.getColumnIndex(
                    "photo_large"));
        }

        // show/hide view image
        if (!TextUtils.isEmpty(urlImage)) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            Glider.show(context, urlImage, viewHolder.imageView);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        viewHolder.textViewTitle.setText(cursor.getString(
                cursor.getColumnIndex("name")));
        viewHolder.textViewEmployeePosition.setText(cursor.getString(
                cursor.getColumnIndex("employee_position")));
        // An is_owner value of exactly 1 shows the owner label. Any other value clears the text so
        // a recycled view does not keep an earlier row's label.
        if (cursor.getInt(cursor.getColumnIndex(
                "is_owner")) == 1) {
            viewHolder.textViewIsOwner.setText(context.getString(R.string.owner));
        } else {
            viewHolder.textViewIsOwner.setText(null);
        }
    }
}
