/*
 * Carries a social sign-in's provider, uid and token, and can be written to and rebuilt from an
 * Android Parcel so it can travel in intents or bundles.
 */
package com.lannoren.appmakerstorenative.data.entity.login;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialModel implements Parcelable {
    public String provider;
    public String uid;
    public String token;

    public SocialModel(String provider, String uid, String token) {
        this.provider = provider;
        this.uid = uid;
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.provider);
        dest.writeString(this.uid);
        dest.writeString(this.token);
    }

    /**
     * Reads the three strings in the order writeToParcel writes them (provider, uid, token).
     * Changing either order without the other would swap the fields.
     */
    protected SocialModel(Parcel in) {
        this.provider = in.readString();
        this.uid = in.readString();
        this.token = in.readString();
    }

    /**
     * Parcelable requires this public static CREATOR; Android uses it to rebuild single instances
     * and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SocialModel> CREATOR = new Parcelable.Creator<SocialModel>() {
        @Override
        public SocialModel createFromParcel(Parcel source) {
            return new SocialModel(source);
        }

        @Override
        public SocialModel[] newArray(int size) {
            return new SocialModel[size];
        }
    };
}
