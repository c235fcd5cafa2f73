/*
 * Custom fields are stored in the custom_fields table. toValue maps one field to a row keyed by
 * field_id. CustomFieldsList.bulkInsert sends the whole list in a single bulkInsert call without
 * clearing the table first.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.content.Context;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.Table;
import com.lannoren.appmakerstorenative.data.AppProvider;

import java.util.ArrayList;

@Table(CustomField.TABLE_NAME)
public class CustomField {

    //Columns
    public final static String TABLE_NAME = "custom_fields";
    @URI
    public final static String CONTENT_URI = TABLE_NAME;
    @Column(type = Column.Type.INTEGER)
    public final static String ID = "field_id";
    @Column(type = Column.Type.TEXT)
    public final static String TITLE = "title";
    @Column(type = Column.Type.TEXT)
    public final static String VALUE = "value";

    private long id;
    private String title;
    private String value;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public ContentValues toValue() {
        ContentValues value = new ContentValues();
        value.put(ID, id);
        value.put(TITLE, title);
        // A null value is left out of the row, so the column takes its default instead of getting
        // an explicit value.
        if (this.value != null)
            value.put(VALUE, this.value);
        return value;
    }

    public static class CustomFieldsList extends ArrayList<CustomField> {
        /**
         * Appends rows and never deletes existing ones; an empty list sends an empty array.
         */
        public void bulkInsert(Context context) {
            ContentValues values[] = new ContentValues[size()];
            int i = 0;
            for (CustomField customField : this) {
                // The index stays in step with size(), so every slot of the array is filled.
                values[i++] = customField.toValue();
            }
            context.getContentResolver().bulkInsert(AppProvider.contentUri(TABLE_NAME), values);
        }
    }

}
