/*
 * Gson-mapped title, description and default-email settings, with toValues copying them into
 * ContentValues under column names the caller chooses.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class Info {
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIsDefaultEmail(){
        return isDefaultEmail;
    }

    public String getDefaultEmail(){
        return defaultEmail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDefaultEmail(String defaultEmail) {
        this.defaultEmail = defaultEmail;
    }

    public void setIsDefaultEmail(boolean isDefaultEmail) {
        this.isDefaultEmail = isDefaultEmail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;
    private String description;

    /**
     * Gson maps the snake_case keys is_default_email and default_email onto these fields; a
     * missing key leaves false and null.
     */
    @SerializedName("is_default_email")
    private boolean isDefaultEmail;

    @SerializedName("default_email")
    private String defaultEmail;

    /**
     * Strings are written only when both the column and the value are non-empty. The boolean has
     * no empty state, so it is written whenever its column name is given, false included.
     */
    public void toValues(ContentValues values, String columnTitle,
                         String columnDescription,
                         String columnIsDefaultEmail,
                         String columnDefaultEmail) {

        if (StringUtils.isNotEmpty(columnTitle) && StringUtils.isNotEmpty(title)) {
            values.put(columnTitle, title);
        }
        if (StringUtils.isNotEmpty(columnDescription) && StringUtils.isNotEmpty(description)) {
            values.put(columnDescription, description);
        }

        if (StringUtils.isNotEmpty(columnIsDefaultEmail)) {
            values.put(columnIsDefaultEmail, isDefaultEmail);
        }

        if (StringUtils.isNotEmpty(columnDefaultEmail) && StringUtils.isNotEmpty(defaultEmail)) {
            values.put(columnDefaultEmail, defaultEmail);
        }
    }

    long id;
}
