/*
 * Spinner adapter whose rows are option titles preceded by one blank row. A parallel list maps
 * each position to its option id, so getItemId yields the chosen option's id.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lannoren.appmakerstorenative.data.entity.program.SelectOption;

import java.util.ArrayList;
import java.util.List;

public class ProgramSpinnerAdapter extends ArrayAdapter<String> {

    // id of the leading empty row ("nothing selected")
    public static final long NONE_ID = -1;

    private final List<Long> ids = new ArrayList<>();

    public ProgramSpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Notifications pause during the rebuild so observers see a single change. Example: options
     * (7,"A") and (9,"B") give rows "", "A", "B" with ids -1, 7, 9. A null list leaves only the
     * blank row.
     */
    public void setData(List<SelectOption> selectOptions) {
        setNotifyOnChange(false);
        clear();
        ids.clear();
        ids.add(NONE_ID);
        add("");
        if (selectOptions != null) {
            for (SelectOption selectOption : selectOptions) {
                ids.add(selectOption.id);
                add(selectOption.title);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Any out-of-range position, such as the spinner's invalid position -1, maps to NONE_ID.
        return position >= 0 && position < ids.size() ? ids.get(position) : NONE_ID;
    }
}
