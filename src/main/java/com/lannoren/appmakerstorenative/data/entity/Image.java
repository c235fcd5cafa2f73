/*
 * Holds the URLs of one picture in several widths and moves them between Gson-parsed JSON,
 * database rows, ContentValues and Parcels. Each of two picture slots (photo1_ and photo2_) has
 * six width columns such as photo1_android_320 and three relative columns: photo1_large,
 * photo1_small and photo1_original. The toValues methods write only non-empty values, and the
 * fromValues methods read one slot's columns back into the instance fields. getSize picks a width
 * from the fields with fallback to large, then original. The static helpers do the same pick
 * straight on a Cursor row by building column names from a slot prefix.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.annotatedsql.annotation.sql.Column;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.ImageAndroidSize;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class Image implements Parcelable {

    /**
     * Width columns of the first picture slot, declared TEXT through the annotation. Each name is
     * the slot prefix, then "android_", then a width, which is what the static cursor helpers
     * rebuild: "photo1_" + COLUMN_PREFIX_ANDROID + "320" gives "photo1_android_320".
     */
    public interface ImageColumnPhoto1 {
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_320 = "photo1_android_320";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_480 = "photo1_android_480";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_800 = "photo1_android_800";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_1280 = "photo1_android_1280";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_1920 = "photo1_android_1920";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_2560 = "photo1_android_2560";

        /**
         * Not annotated, so it is no column itself; it is the prefix a caller hands to the static
         * helpers to reach this slot's columns.
         */
        String PHOTO_ = "photo1_";
    }

    /**
     * The same six width columns for the second slot; toValuesAndroidSizeLastPhoto writes them and
     * fromValues2 reads them.
     */
    public interface ImageColumnPhoto2 {
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_320 = "photo2_android_320";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_480 = "photo2_android_480";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_800 = "photo2_android_800";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_1280 = "photo2_android_1280";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_1920 = "photo2_android_1920";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_2560 = "photo2_android_2560";

        String PHOTO_ = "photo2_";
    }

    /**
     * Relative-size columns of the first slot; "photo1_" + LARGE yields PHOTO_ANDROID_LARGE, the
     * fallback column the cursor helpers read. No position column is declared.
     */
    public interface ImageColumn1RelativePhoto {
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_LARGE = "photo1_large";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_SMALL = "photo1_small";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_ORIGINAL = "photo1_original";

        String PHOTO1 = "photo1_";
    }

    /**
     * Second-slot twins, used by fromValuesRelative2 and toValuesAndroidRelativeSize2.
     */
    public interface ImageColumn2RelativePhoto {
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_LARGE = "photo2_large";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_SMALL = "photo2_small";
        @Column(type = Column.Type.TEXT)
        String PHOTO_ANDROID_ORIGINAL = "photo2_original";

        String PHOTO2 = "photo2_";
    }


    /**
     * position travels through JSON and the Parcel, but the relative writers pass null as its
     * column, so none of the methods here stores it in a row.
     */
    private String position;
    private String large;
    private String original;
    private String small;

    /**
     * Gson maps each width field from the JSON key held in its constant, e.g. "android_320"; the
     * same constants are the case labels in getSize.
     */
    @SerializedName(ANDROID_320)
    private String android320;
    @SerializedName(ANDROID_480)
    private String android480;
    @SerializedName(ANDROID_800)
    private String android800;
    @SerializedName(ANDROID_1280)
    private String android1280;
    @SerializedName(ANDROID_1920)
    private String android1920;
    @SerializedName(ANDROID_2560)
    private String android2560;


    /**
     * Full keys accepted by getSize; the static helpers instead take only the width part that
     * follows "android_".
     */
    public static final String ANDROID_320 = "android_320";
    public static final String ANDROID_480 = "android_480";
    public static final String ANDROID_800 = "android_800";
    public static final String ANDROID_1280 = "android_1280";
    public static final String ANDROID_1920 = "android_1920";
    public static final String ANDROID_2560 = "android_2560";
    /**
     * Suffixes appended to a slot prefix to name its relative columns.
     */
    public static final String LARGE = "large";
    public static final String SMALL = "small";
    public static final String ORIGINAL = "original";
    public static final String COLUMN_PREFIX_ANDROID = "android_";

    public String getPosition() {
        return position;
    }

    public String getLarge() {
        return large;
    }

    public String getOriginal() {
        return original;
    }

    public String getSmall() {
        return small;
    }

    public String getAndroid320() {
        return android320;
    }

    public String getAndroid480() {
        return android480;
    }

    public String getAndroid800() {
        return android800;
    }

    public String getAndroid1280() {
        return android1280;
    }

    public String getAndroid1920() {
        return android1920;
    }

    public String getAndroid2560() {
        return android2560;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setAndroid320(String android320) {
        this.android320 = android320;
    }

    public void setAndroid480(String android480) {
        this.android480 = android480;
    }

    public void setAndroid800(String android800) {
        this.android800 = android800;
    }

    public void setAndroid1280(String android1280) {
        this.android1280 = android1280;
    }

    public void setAndroid1920(String android1920) {
        this.android1920 = android1920;
    }

    public void setAndroid2560(String android2560) {
        this.android2560 = android2560;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * A pair is put only when both the column name and the value are non-empty. A null column
     * therefore skips that field, and a null or "" value leaves any earlier entry for that column
     * in values as it was instead of clearing it.
     */
    public void toValues(ContentValues values,
                         String columnLarge,
                         String columnSmall,
                         String columnOriginal,
                         String columnPosition) {
        if (StringUtils.isNotEmpty(columnLarge) && StringUtils.isNotEmpty(large)) {
            values.put(columnLarge, large);
        }
        if (StringUtils.isNotEmpty(columnSmall) && StringUtils.isNotEmpty(small)) {
            values.put(columnSmall, small);
        }
        if (StringUtils.isNotEmpty(columnOriginal) && StringUtils.isNotEmpty(original)) {
            values.put(columnOriginal, original);
        }
        if (StringUtils.isNotEmpty(columnPosition) && StringUtils.isNotEmpty(position)) {
            values.put(columnPosition, position);
        }
    }

    /**
     * Width variant with the same rule: each of the six URLs is written only if its column name
     * and its value are both non-empty.
     */
    public void toValues(ContentValues values,
                         String columnAndroid320,
                         String columnAndroid480,
                         String columnAndroid800,
                         String columnAndroid1280,
                         String columnAndroid1920,
                         String columnAndroid2560
    ){

        if (StringUtils.isNotEmpty(columnAndroid320) && StringUtils.isNotEmpty(android320)) {
            values.put(columnAndroid320, android320);
        }

        if (StringUtils.isNotEmpty(columnAndroid480) && StringUtils.isNotEmpty(android480)) {
            values.put(columnAndroid480, android480);
        }

        if (StringUtils.isNotEmpty(columnAndroid800) && StringUtils.isNotEmpty(android800)) {
            values.put(columnAndroid800, android800);
        }

        if (StringUtils.isNotEmpty(columnAndroid1280) && StringUtils.isNotEmpty(android1280)) {
            values.put(columnAndroid1280, android1280);
        }

        if (StringUtils.isNotEmpty(columnAndroid1920) && StringUtils.isNotEmpty(android1920)) {
            values.put(columnAndroid1920, android1920);
        }

        if (StringUtils.isNotEmpty(columnAndroid2560) && StringUtils.isNotEmpty(android2560)) {
            values.put(columnAndroid2560, android2560);
        }

    }

    /**
     * Sends the six width URLs to the first slot's columns.
     */
    public void toValuesAndroidSizePhoto(ContentValues values){
        toValues(values,
                Image.ImageColumnPhoto1.PHOTO_ANDROID_320,
                Image.ImageColumnPhoto1.PHOTO_ANDROID_480,
                Image.ImageColumnPhoto1.PHOTO_ANDROID_800,
                Image.ImageColumnPhoto1.PHOTO_ANDROID_1280,
                Image.ImageColumnPhoto1.PHOTO_ANDROID_1920,
                Image.ImageColumnPhoto1.PHOTO_ANDROID_2560);
    }

    /**
     * Sends the six width URLs to the second slot's photo2_ columns.
     */
    public void toValuesAndroidSizeLastPhoto(ContentValues values){
        toValues(values,
                Image.ImageColumnPhoto2.PHOTO_ANDROID_320,
                Image.ImageColumnPhoto2.PHOTO_ANDROID_480,
                Image.ImageColumnPhoto2.PHOTO_ANDROID_800,
                Image.ImageColumnPhoto2.PHOTO_ANDROID_1280,
                Image.ImageColumnPhoto2.PHOTO_ANDROID_1920,
                Image.ImageColumnPhoto2.PHOTO_ANDROID_2560);
    }


    /**
     * Overwrites all six width fields from the first slot's columns, so a column read back as null
     * sets its field to null; large, small, original and position are left alone.
     */
    public void fromValues1(Cursor cursor){
        android320 = CursorUtils.getString(cursor, ImageColumnPhoto1.PHOTO_ANDROID_320);
        android480 = CursorUtils.getString(cursor, ImageColumnPhoto1.PHOTO_ANDROID_480);
        android800 = CursorUtils.getString(cursor, ImageColumnPhoto1.PHOTO_ANDROID_800);
        android1280 = CursorUtils.getString(cursor, ImageColumnPhoto1.PHOTO_ANDROID_1280);
        android1920 = CursorUtils.getString(cursor, ImageColumnPhoto1.PHOTO_ANDROID_1920);
        android2560 = CursorUtils.getString(cursor, ImageColumnPhoto1.PHOTO_ANDROID_2560);
    }

    public void fromValues2(Cursor cursor){
        android320 = CursorUtils.getString(cursor, ImageColumnPhoto2.PHOTO_ANDROID_320);
        android480 = CursorUtils.getString(cursor, ImageColumnPhoto2.PHOTO_ANDROID_480);
        android800 = CursorUtils.getString(cursor, ImageColumnPhoto2.PHOTO_ANDROID_800);
        android1280 = CursorUtils.getString(cursor, ImageColumnPhoto2.PHOTO_ANDROID_1280);
        android1920 = CursorUtils.getString(cursor, ImageColumnPhoto2.PHOTO_ANDROID_1920);
        android2560 = CursorUtils.getString(cursor, ImageColumnPhoto2.PHOTO_ANDROID_2560);
    }

    /**
     * Fills only large, small and original; the width fields and position keep their values, so
     * both groups need fromValues1 plus this call.
     */
    public void fromValuesRelative1(Cursor cursor){
        large = CursorUtils.getString(cursor, ImageColumn1RelativePhoto.PHOTO_ANDROID_LARGE);
        small = CursorUtils.getString(cursor, ImageColumn1RelativePhoto.PHOTO_ANDROID_SMALL);
        original = CursorUtils.getString(cursor, ImageColumn1RelativePhoto.PHOTO_ANDROID_ORIGINAL);
    }

    public void fromValuesRelative2(Cursor cursor){
        large = CursorUtils.getString(cursor, ImageColumn2RelativePhoto.PHOTO_ANDROID_LARGE);
        small = CursorUtils.getString(cursor, ImageColumn2RelativePhoto.PHOTO_ANDROID_SMALL);
        original = CursorUtils.getString(cursor, ImageColumn2RelativePhoto.PHOTO_ANDROID_ORIGINAL);
    }

    /**
     * The position column is passed as null, so position is never written here.
     */
    public void toValuesAndroidRelativeSize1(ContentValues values){
        toValues(values,
                 Image.ImageColumn1RelativePhoto.PHOTO_ANDROID_LARGE,
                 Image.ImageColumn1RelativePhoto.PHOTO_ANDROID_SMALL,
                 Image.ImageColumn1RelativePhoto.PHOTO_ANDROID_ORIGINAL, null);
    }

    public void toValuesAndroidRelativeSize2(ContentValues values){
        toValues(values,
                Image.ImageColumn2RelativePhoto.PHOTO_ANDROID_LARGE,
                Image.ImageColumn2RelativePhoto.PHOTO_ANDROID_SMALL,
                Image.ImageColumn2RelativePhoto.PHOTO_ANDROID_ORIGINAL, null);
    }


    /**
     * Maps a key such as ANDROID_800 to its field; an unknown key matches no case and leaves url
     * null. A null result falls back to large, then original, so with android800 null and large
     * set, getSize("android_800") returns large. Only null triggers the fallback, and an empty
     * string is returned as is. size must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public String getSize(String size){
        String url = null;
        switch (size) {
            case ANDROID_320:{
                url = getAndroid320();
                break;
            }
            case ANDROID_480:{
                url = getAndroid480();
                break;
            }
            case ANDROID_800:{
                url = getAndroid800();
                break;
            }
            case ANDROID_1280:{
                url = getAndroid1280();
                break;
            }
            case ANDROID_1920:{
                url = getAndroid1920();
                break;
            }
            case ANDROID_2560:{
                url = getAndroid2560();
                break;
            }
        }

        if (url == null){
            url =  getLarge();
        }
        if (url == null){
            url = getOriginal();
        }

        return url;
    }

    /**
     * Returns the original URL, which is null when none was set.
     */
    @Override
    public String toString() {
        return getOriginal();
    }

    /**
     * Reads the device's width column from the current cursor row and falls back to the slot's
     * large column only, never original. With prefix "photo1_" and a device size of "800", it
     * reads photo1_android_800, then photo1_large. A null cursor gives null.
     */
    public static String getDeviceSizeUrlImage(Cursor cursor, Context context, String columnPrefix) {
        String size;
        if (cursor != null) {
            String deviceSize = ImageAndroidSize.getImageAndroidSize(context);
            size = CursorUtils.getString(cursor, columnPrefix + COLUMN_PREFIX_ANDROID + deviceSize);
            if (size == null){
                size = CursorUtils.getString(cursor, columnPrefix + LARGE);
            }
            return size;
        }
        return null;
    }


    /**
     * Same lookup, but the caller chooses the fallback column as prefix + defualtSize, e.g.
     * "photo2_" + SMALL reads photo2_small.
     */
    public static String getDeviceSizeColumnUrlImage(Cursor cursor, Context context, String columnPrefix, String defualtSize){
        String size;
        if (cursor != null) {
            String deviceSize = ImageAndroidSize.getImageAndroidSize(context);
            size = CursorUtils.getString(cursor, columnPrefix + COLUMN_PREFIX_ANDROID + deviceSize);
            if (size == null){
                size = CursorUtils.getString(cursor, columnPrefix + defualtSize);
            }
            return size;
        }
        return null;
    }

    /**
     * Takes the width from the caller instead of the device. size is the bare suffix, such as
     * "1280" reading photo1_android_1280, not the "android_1280" form getSize takes. Fallback is
     * large, then original.
     */
    public static String getSizeColumnUrlImage(Cursor cursor, String columnPrefix, String size) {

        String defaultSize;
        if (cursor != null) {
            defaultSize = CursorUtils.getString(cursor, columnPrefix + COLUMN_PREFIX_ANDROID + size);
            if (defaultSize == null){
                defaultSize = CursorUtils.getString(cursor, columnPrefix + LARGE);
            }
            if (defaultSize == null){
                defaultSize = CursorUtils.getString(cursor, columnPrefix + ORIGINAL);
            }
            return defaultSize;
        }
        return null;
    }


    /**
     * Returns 0 because only a long and strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format. Image(Parcel) must read the same eleven values in the same
     * order, id first, and a new field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.position);
        dest.writeString(this.large);
        dest.writeString(this.original);
        dest.writeString(this.small);
        dest.writeString(this.android320);
        dest.writeString(this.android480);
        dest.writeString(this.android800);
        dest.writeString(this.android1280);
        dest.writeString(this.android1920);
        dest.writeString(this.android2560);
    }

    /**
     * No-arg constructor available to Gson and callers; every String starts null and id starts at
     * 0.
     */
    public Image() {
    }

    protected Image(Parcel in) {
        this.id = in.readLong();
        this.position = in.readString();
        this.large = in.readString();
        this.original = in.readString();
        this.small = in.readString();
        this.android320 = in.readString();
        this.android480 = in.readString();
        this.android800 = in.readString();
        this.android1280 = in.readString();
        this.android1920 = in.readString();
        this.android2560 = in.readString();
    }

    /**
     * Android finds this static CREATOR field to rebuild Image objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    /**
     * Carried through the Parcel only; the cursor and ContentValues methods never read or write
     * it.
     */
    long id;
}
