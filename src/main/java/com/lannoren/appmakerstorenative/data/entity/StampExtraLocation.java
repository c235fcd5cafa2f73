/*
 * Plain Gson holder for a location: coordinates as strings, an integer radius, an address and a
 * title.
 */
package com.lannoren.appmakerstorenative.data.entity;

public class StampExtraLocation {
    public String latitude;
    public String longitude;
    public int radius;
    public String address;
    public String title;
}
