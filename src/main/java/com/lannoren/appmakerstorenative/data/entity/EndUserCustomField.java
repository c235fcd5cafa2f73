/*
 * End-user custom fields are stored in custom_end_user_fields, with is_obligatory kept as the text
 * read from the JSON key of the same name. toValue maps one field to a row.
 * EndUserCustomFieldsList.bulkInsert writes the whole list in one call.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.content.Context;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.Table;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Table(EndUserCustomField.TABLE_NAME)
public class EndUserCustomField {

    //Columns
    public final static String TABLE_NAME = "custom_end_user_fields";
    @URI
    public final static String CONTENT_URI = TABLE_NAME;
    @Column(type = Column.Type.INTEGER)
    public final static String ID = "field_id";
    @Column(type = Column.Type.TEXT)
    public final static String TITLE = "title";
    @Column(type = Column.Type.TEXT)
    public final static String IS_OBLIGATORY = "is_obligatory";

    private long id;
    private String title;

    @SerializedName("is_obligatory")
    private String isObligatory;

    public String getIsObligatory() {
        return isObligatory;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ContentValues toValue() {
        ContentValues value = new ContentValues();
        value.put(ID, id);
        value.put(TITLE, title);
        // The value is put even when isObligatory is null.
        value.put(IS_OBLIGATORY, isObligatory);
        return value;
    }

    public static class EndUserCustomFieldsList extends ArrayList<EndUserCustomField> {
        /**
         * Two fields become a two-element array sent in one bulkInsert call; existing rows are
         * kept, so any clearing of the table has to happen before this call.
         */
        public void bulkInsert(Context context) {
            ContentValues values[] = new ContentValues[size()];
            int i = 0;
            for (EndUserCustomField endUserCustomField : this) {
                values[i++] = endUserCustomField.toValue();
            }
            context.getContentResolver().bulkInsert(AppProvider.contentUri(TABLE_NAME), values);
        }
    }

}
