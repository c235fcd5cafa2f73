/*
 * Holds a location option with a title, an address and coordinates stored as strings. toString
 * returns the title.
 */
package com.lannoren.appmakerstorenative.data.entity;

public class FormEditorLocation {

    public String title;
    public String address;
    public String longitude;
    public String latitude;
    public int id;

    /**
     * Leaves address, latitude and longitude null.
     */
    public FormEditorLocation(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Leaves id at 0.
     */
    public FormEditorLocation(String title, String address, String latitude, String longitude) {
        this.title = title;
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }

    @Override
    public String toString() {
        return title;
    }
}
