/*
 * Holds one form field. The constructor takes the field's definition: id, title, help text, type,
 * position, flags and location options. Other fields hold state gathered while the form is shown:
 * the built layout, multi-select choices, the selected option, the chosen location, and a date,
 * text input or image path. Of the definition, only the show flag has a setter. The state starts
 * empty, with the selection at the chooser placeholder id. The nested FormEditorItemKeep maps a
 * kept value onto a row of the form_editor_keep_after_submit table through annotatedsql
 * annotations and turns it into ContentValues.
 */
package com.lannoren.appmakerstorenative.gadgets.form_editor;

import android.content.ContentValues;
import android.widget.LinearLayout;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.Table;
import com.lannoren.appmakerstorenative.data.entity.FormEditorLocation;

import java.util.HashMap;
import java.util.List;

/**
 * One field of a form gadget, with the view built for it and the value entered.
 */
public class FormEditorItem {

    private long id;
    private String title;
    private String titleHelp;
    private String type;
    private int position;
    private boolean mandatory;
    private boolean address;
    private boolean senderEmail;
    private boolean conditionalLogic;
    private boolean keepAfterSubmit;
    /**
     * The only definition value with a setter, so it can change after construction.
     */
    private boolean show;
    /**
     * Stored as given rather than copied; null is accepted.
     */
    private List<FormEditorLocation> formEditorLocationList;

    /**
     * Stays null until setLinearLayout is called.
     */
    private LinearLayout linearLayout;
    /**
     * Starts as an empty map, so getMultiselect returns null only after setMultiselect(null).
     */
    private HashMap<Long, Boolean> multiselect = new HashMap<>();
    /**
     * Starts at the chooser placeholder id from FormEditorMainFragment, so an untouched select
     * field reports that id rather than 0.
     */
    private long selected = FormEditorMainFragment.CHOOSER_ITEM_ID;
    /**
     * Stays null until setFormEditorLocation is called.
     */
    private FormEditorLocation formEditorLocation;
    private String date;
    private String input;
    private String imagePath;

    public FormEditorItem(long id, String title, String titleHelp, String type, int position,
                          boolean mandatory, boolean address, boolean senderEmail,
                          boolean conditionalLogic, boolean keepAfterSubmit, boolean show,
                          List<FormEditorLocation> formEditorLocationList) {
        this.id = id;
        this.title = title;
        this.titleHelp = titleHelp;
        this.type = type;
        this.position = position;
        this.mandatory = mandatory;
        this.address = address;
        this.senderEmail = senderEmail;
        this.conditionalLogic = conditionalLogic;
        this.keepAfterSubmit = keepAfterSubmit;
        this.show = show;
        this.formEditorLocationList = formEditorLocationList;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleHelp() {
        return titleHelp;
    }

    public String getType() {
        return type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isAddress() {
        return address;
    }

    public boolean isSenderEmail() {
        return senderEmail;
    }

    public boolean isConditionalLogic() {
        return conditionalLogic;
    }

    public boolean isKeepAfterSubmit() {
        return keepAfterSubmit;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public List<FormEditorLocation> getFormEditorLocationList() {
        return formEditorLocationList;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    /**
     * Returns the live map, so changes a caller makes to it change this item.
     */
    public HashMap<Long, Boolean> getMultiselect() {
        return multiselect;
    }

    /**
     * The item then shares the passed map with the caller; null is accepted.
     */
    public void setMultiselect(HashMap<Long, Boolean> multiselect) {
        this.multiselect = multiselect;
    }

    public long getSelected() {
        return selected;
    }

    public void setSelected(long selected) {
        this.selected = selected;
    }

    public FormEditorLocation getFormEditorLocation() {
        return formEditorLocation;
    }

    public void setFormEditorLocation(FormEditorLocation formEditorLocation) {
        this.formEditorLocation = formEditorLocation;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * A value kept for the next time the form is filled in (keep_after_submit fields).
     */
    @Table(FormEditorItemKeep.TABLE_NAME)
    public static class FormEditorItemKeep {

        public static final String TABLE_NAME = "form_editor_keep_after_submit";
        /**
         * Same string as the table name, so the provider path and the table share one name.
         */
        @URI
        public static final String CONTENT_URI = TABLE_NAME;

        @Column(type = Column.Type.INTEGER)
        public static final String GADGET_ID = "gadget_id";
        @Column(type = Column.Type.TEXT)
        public static final String TOKEN = "token";
        @Column(type = Column.Type.INTEGER)
        public static final String FIELD_ID = "field_id";
        @Column(type = Column.Type.TEXT)
        public static final String TYPE = "type";
        @Column(type = Column.Type.TEXT)
        public static final String VALUE = "value";

        private long gadgetId;
        private String token;
        private long fieldId;
        private String type;
        private String value;

        /**
         * Any of the strings may be null; ContentValues then stores a null for that column.
         */
        public FormEditorItemKeep(long gadgetId, String token, long fieldId, String type, String value) {
            this.gadgetId = gadgetId;
            this.token = token;
            this.fieldId = fieldId;
            this.type = type;
            this.value = value;
        }

        /**
         * Builds one table row: gadget_id and field_id as longs, and token, type and value as
         * strings.
         */
        public ContentValues toValues() {
            // Capacity 5 matches the five columns put below.
            ContentValues values = new ContentValues(5);
            values.put(GADGET_ID, gadgetId);
            values.put(TOKEN, token);
            values.put(FIELD_ID, fieldId);
            values.put(TYPE, type);
            values.put(VALUE, value);
            return values;
        }
    }
}
