/*
 * Wraps select-field options in an ArrayAdapter. Each row shows an option's title, and each item
 * id is the option's own id rather than its position.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Options of a select field for the AutoCompleteTextView; the item id is the option id.
 */
public class FormEditorSpinnerAdapter extends ArrayAdapter<FormEditorSpinnerAdapter.SpinnerItem> {

    public FormEditorSpinnerAdapter(Context context, int resource, List<SpinnerItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public long getItemId(int position) {
        // For example, SpinnerItem(42, "Red") at position 0 reports id 42 to selection callbacks.
        return getItem(position).id;
    }

    public static class SpinnerItem {

        public long id;
        public String title;

        public SpinnerItem(long id, String title) {
            this.id = id;
            this.title = title;
        }

        @Override
        public String toString() {
            // ArrayAdapter draws and filters items by toString, so the title is both the shown
            // text and the match text.
            return title;
        }
    }
}
