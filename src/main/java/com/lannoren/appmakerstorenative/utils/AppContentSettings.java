/*
 * Holds the app's look as a lazily created process-wide singleton. setCursor reads the first row
 * of the app_content cursor and overwrites every field. Each parser falls back to a default for
 * empty or unknown input, so the colour, theme and alignments are always usable. Only the images
 * may be null. The light or dark choice and the secondary colour are worked out from the
 * background colour on each call.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.AppContent;
import com.lannoren.appmakerstorenative.data.entity.Image;

/**
 * Look of the app taken from the app_content row; defaults until the row is set.
 */
public class AppContentSettings {

    public static final String THEME_LONDON = "london";
    public static final String THEME_NEW_YORK = "new_york";
    public static final String THEME_HONG_KONG = "hong_kong";
    public static final String THEME_MONTE_CARLO = "monte_carlo";
    public static final String THEME_SYDNEY = "sydney";

    /**
     * Used before setCursor runs and whenever the stored colour is empty or cannot be parsed.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;
    /**
     * Fraction of the distance towards black or white that each colour channel moves.
     */
    private static final float SECONDARY_COLOR_FACTOR = 0.2f;

    /**
     * Column suffixes checked to decide whether an image exists at all. SMALL is not among them,
     * so an image with only a small version counts as absent.
     */
    private static final String[] IMAGE_SIZES = {Image.ANDROID_320, Image.ANDROID_480, Image.ANDROID_800,
            Image.ANDROID_1280, Image.ANDROID_1920, Image.ANDROID_2560, Image.LARGE, Image.ORIGINAL};

    private static AppContentSettings sInstance;

    private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    private String mobileTheme = THEME_LONDON;
    private int verticalAlign = AppContent.ALIGN_CENTER;
    private int horizontalAlign = AppContent.ALIGN_CENTER;
    private Image backgroundImage;
    private Image tabletBackgroundImage;

    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized AppContentSettings getInstance() {
        if (sInstance == null) {
            sInstance = new AppContentSettings();
        }
        return sInstance;
    }

    public void setCursor(Cursor c) {
        // A null or empty cursor keeps the earlier values, which are the defaults if nothing was
        // set before.
        if (c == null || !c.moveToFirst()) {
            return;
        }
        backgroundColor = parseColor(CursorUtils.getString(c, AppContent.BACKGROUND_COLOR));
        mobileTheme = normalizeTheme(CursorUtils.getString(c, AppContent.MOBILE_THEME));
        verticalAlign = resolveAlign(CursorUtils.getInt(c, AppContent.VERTICAL_ALIGN));
        horizontalAlign = resolveAlign(CursorUtils.getInt(c, AppContent.HORIZONTAL_ALIGN));
        backgroundImage = readImage(c, AppContent.BACKGROUND_IMAGE);
        tabletBackgroundImage = readImage(c, AppContent.TABLET_BACKGROUND_IMAGE);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Background colour shifted towards black on a light background, towards white on a dark one (pressed states, dividers).
     */
    public int getSecondaryBackgroundColor() {
        // Example: on a white background luminance is 1, so the colour counts as light and the
        // target is 0. Each channel becomes 255 + (0 - 255) * 0.2 = 204, giving rgb(204, 204,
        // 204).
        int target = isLight() ? 0 : 255;
        return Color.rgb(shift(Color.red(backgroundColor), target),
                shift(Color.green(backgroundColor), target),
                shift(Color.blue(backgroundColor), target));
    }

    /**
     * True when the background is light, so texts and icons are dark.
     */
    public boolean isLight() {
        // Weighted luminance on a 0 to 1 scale. Pure red gives 0.299, below 0.5, so it counts as
        // dark.
        double luminance = (0.299 * Color.red(backgroundColor)
                + 0.587 * Color.green(backgroundColor)
                + 0.114 * Color.blue(backgroundColor)) / 255;
        return luminance >= 0.5;
    }

    public int getCurrentTheme() {
        return isLight() ? R.style.AppTheme_Light : R.style.AppTheme_Dark;
    }

    /**
     * Gadget list theme: one of the THEME_ constants.
     */
    public String getMobileTheme() {
        return mobileTheme;
    }

    public Image getBackgroundImage(Context context) {
        // Large screens prefer the tablet image. Otherwise the phone image is used, falling back
        // to the tablet one, and the result is null if neither exists.
        if (tabletBackgroundImage != null && isTablet(context)) {
            return tabletBackgroundImage;
        }
        return backgroundImage != null ? backgroundImage : tabletBackgroundImage;
    }

    public int getVerticalAlign() {
        return verticalAlign;
    }

    public int getHorizontalAlign() {
        return horizontalAlign;
    }

    private static boolean isTablet(Context context) {
        // Both the large and the xlarge size classes count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static int shift(int component, int target) {
        // Moves a channel part of the way towards the target and rounds it. The result stays
        // between the channel and the target, so within 0 to 255.
        return Math.round(component + (target - component) * SECONDARY_COLOR_FACTOR);
    }

    private static int parseColor(String value) {
        if (TextUtils.isEmpty(value)) {
            return DEFAULT_BACKGROUND_COLOR;
        }
        String color = value.trim();
        // A value without "#", such as "ff0000", becomes "#ff0000" so that Color.parseColor
        // accepts it.
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return DEFAULT_BACKGROUND_COLOR;
        }
    }

    private static String normalizeTheme(String value) {
        if (TextUtils.isEmpty(value)) {
            return THEME_LONDON;
        }
        // Lower-cases the value and turns spaces and hyphens into underscores: "New York" becomes
        // "new_york", while "NewYork" becomes "newyork" and is mapped by the case below.
        String theme = value.trim().toLowerCase().replace(' ', '_').replace('-', '_');
        switch (theme) {
            case "newyork":
                return THEME_NEW_YORK;
            case "hongkong":
                return THEME_HONG_KONG;
            case "montecarlo":
                return THEME_MONTE_CARLO;
            case THEME_NEW_YORK:
            case THEME_HONG_KONG:
            case THEME_MONTE_CARLO:
            case THEME_SYDNEY:
            case THEME_LONDON:
                return theme;
            default:
                return THEME_LONDON;
        }
    }

    /**
     * Only scale and repeat are kept, and every other value becomes centre.
     */
    private static int resolveAlign(int value) {
        switch (value) {
            case AppContent.ALIGN_SCALE:
            case AppContent.ALIGN_REPEAT:
                return value;
            default:
                return AppContent.ALIGN_CENTER;
        }
    }

    private static Image readImage(Cursor c, String prefix) {
        Image image = new Image();
        boolean found = false;
        for (String size : IMAGE_SIZES) {
            // |= does not short-circuit, so read runs for every size; found is true if any size
            // column is non-empty.
            found |= read(c, prefix + size) != null;
        }
        if (!found) {
            return null;
        }
        image.setAndroid320(read(c, prefix + Image.ANDROID_320));
        image.setAndroid480(read(c, prefix + Image.ANDROID_480));
        image.setAndroid800(read(c, prefix + Image.ANDROID_800));
        image.setAndroid1280(read(c, prefix + Image.ANDROID_1280));
        image.setAndroid1920(read(c, prefix + Image.ANDROID_1920));
        image.setAndroid2560(read(c, prefix + Image.ANDROID_2560));
        image.setLarge(read(c, prefix + Image.LARGE));
        image.setSmall(read(c, prefix + Image.SMALL));
        image.setOriginal(read(c, prefix + Image.ORIGINAL));
        image.setPosition(read(c, prefix + "position"));
        return image;
    }

    private static String read(Cursor c, String column) {
        String value = CursorUtils.getString(c, column);
        // Empty text is stored as null, so callers only ever need to test for null.
        return TextUtils.isEmpty(value) ? null : value;
    }
}
