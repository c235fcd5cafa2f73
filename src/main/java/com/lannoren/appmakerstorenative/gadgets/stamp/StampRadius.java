/*
 * Holds one geo-stamp setting for a gadget: radius, coordinates kept as strings, an interval,
 * gadget and item ids, plus a settable title and last-update time, and it can be passed through
 * Android Parcels. Radius, coordinates, interval and ids are fixed at construction; only
 * titleGadget and lastUpdate change afterwards. writeToParcel and the Parcel constructor must keep
 * the same field order and types, since fields are read back by position.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.os.Parcel;
import android.os.Parcelable;

public class StampRadius implements Parcelable {
    private String titleGadget;
    private int radius;
    private String latitude;
    private String longitude;
    private int interval;
    private long gadgetId;
    private long id;
    private long lastUpdate;

    public StampRadius(int radius, String latitude, String longitude, int interval, long gadgetId, long id) {
        this.radius = radius;
        this.latitude = latitude;
        this.longitude = longitude;
        this.interval = interval;
        this.gadgetId = gadgetId;
        this.id = id;
        // lastUpdate starts at -1 until setLastUpdate is called, and titleGadget starts null.
        this.lastUpdate = -1;
    }

    public String getTitleGadget() {
        return titleGadget;
    }

    public void setTitleGadget(String titleGadget) {
        this.titleGadget = titleGadget;
    }

    public int getRadius() {
        return radius;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getInterval() {
        return interval;
    }

    public long getGadgetId() {
        return gadgetId;
    }

    public long getId() {
        return id;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public String toString() {
        return "StampRadius{" +
                "titleGadget='" + titleGadget + '\'' +
                ", radius=" + radius +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", interval=" + interval +
                ", gadgetId=" + gadgetId +
                ", id=" + id +
                ", lastUpdate=" + lastUpdate +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all eight fields in declaration order; a new field must be added at the same
        // position here and in the Parcel constructor.
        dest.writeString(this.titleGadget);
        dest.writeInt(this.radius);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeInt(this.interval);
        dest.writeLong(this.gadgetId);
        dest.writeLong(this.id);
        dest.writeLong(this.lastUpdate);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; the framework looks up this
     * static CREATOR field by name.
     */
    public static final Parcelable.Creator<StampRadius> CREATOR = new Parcelable.Creator<StampRadius>() {
        @Override
        public StampRadius createFromParcel(Parcel source) {
            return new StampRadius(source);
        }

        @Override
        public StampRadius[] newArray(int size) {
            return new StampRadius[size];
        }
    };

    protected StampRadius(Parcel in) {
        // Reads the fields back in the order writeToParcel wrote them, restoring titleGadget and
        // lastUpdate too, unlike the public constructor.
        this.titleGadget = in.readString();
        this.radius = in.readInt();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.interval = in.readInt();
        this.gadgetId = in.readLong();
        this.id = in.readLong();
        this.lastUpdate = in.readLong();
    }
}
