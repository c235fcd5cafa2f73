/*
 * Configures the employee list screen for its base list fragment. It supplies the row adapter, the
 * content URI and the detail fragment opened for a row. It also turns on search, using a filter
 * provider that re-queries the content provider with the base selection plus a text match.
 */
package com.lannoren.appmakerstorenative.gadgets.employees;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.widget.FilterQueryProvider;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;

public class EmployeesMainFragment extends BaseGadgetListFragment {

    @Override
    protected CursorAdapter getMainAdapter(Cursor cursor) {
        return new EmployeesMainFragmentAdapter(getActivity(), cursor);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public FilterQueryProvider getFilterQueryProvider() {
        return new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence charSequence) {
                String where = getMainSelection();
                String[] whereArgs = getMainSelectionArgs();
                // A null query keeps the base selection. Otherwise the text is wrapped in
                // wildcards, for example "ann" becomes "%ann%", and matched against name or
                // employee_position. Only the first base selection argument is carried into the
                // new argument array.
                if (charSequence != null) {
                    where += " AND (name LIKE ? OR employee_position LIKE ?)";
                    String pattern = "%" + charSequence.toString() + "%";
                    whereArgs = new String[]{whereArgs[0], pattern, pattern};
                }

                // Filtered results are ordered by the position column.
                String orderBy = "position";


                return getActivity().getContentResolver().query(AppProvider.contentUri(
                        "employees_item"), null, where, whereArgs, orderBy);
            }
        };
    }


    @Override
    public Uri getContentUri() {
        return AppProvider.contentUri(
                "employees_item");
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursor) {
        // Every row opens the same detail fragment, whatever the cursor holds.
        return EmployeesContentFragment.class;
    }
}
