/*
 * Each test registers AppProvider under its authority and builds a plain Activity. It then stores
 * an app content row with extra JSON fields through DataStoreTest.loadAppContent and reads it back
 * with a one-row query. The cursor goes into the shared AppContentSettings singleton, whose theme
 * and background image the tests check.
 */
package com.lannoren.appmakerstorenative.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStoreTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The look MainActivity takes from the stored app content row (light or dark theme, background image size). */
@RunWith(RobolectricTestRunner.class)
public class AppContentSettingsTest {

    /**
     * The leading comma lets this fragment be appended to the other content fields. The phone
     * image has sizes 320 and 1280, the tablet image only 1280. A default phone screen is expected
     * to give bg-320, and the 1280dp xlarge screen tab-1280.
     */
    private static final String IMAGES = ",'background_image':{'android_320':'http://img/bg-320.png',"
            + "'android_1280':'http://img/bg-1280.png'},'tablet_background_image':{'android_1280':'http://img/tab-1280.png'}";

    private Activity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppProvider.class, AppProvider.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Stores the content as AppContentRequest does and reads the row as MainActivity.initViews does. */
    private AppContentSettings settingsFor(String fields) {
        DataStoreTest.loadAppContent(activity, fields, "");
        Cursor c = activity.getContentResolver().query(AppProvider.contentUriWithLimit("app_content", 1), null, null, null, null);
        // The row must be moved to before setCursor reads it.
        c.moveToFirst();
        AppContentSettings.getInstance().setCursor(c);
        c.close();
        return AppContentSettings.getInstance();
    }

    /** The image URL MainActivity loads as the background (picassoLoadBackground). */
    private String backgroundUrl() {
        // The size key is built as "android_" plus the screen's size, for example "android_320".
        return settingsFor(IMAGES).getBackgroundImage(activity).getSize("android_" + ImageAndroidSize.getImageAndroidSize(activity));
    }

    @Test
    public void backgroundColourPicksLightOrDarkThemeAndAMissingLayoutIsLondon() {
        // dark is the shared singleton that the next settingsFor call reloads, so its assertions
        // have to run before the light colour is stored.
        AppContentSettings dark = settingsFor(",'background_color':'#1d3557'");
        assertEquals(R.style.AppTheme_Dark, dark.getCurrentTheme());
        // No layout field is stored, and the missing layout comes back as London.
        assertEquals(AppContentSettings.THEME_LONDON, dark.getMobileTheme());
        assertEquals(R.style.AppTheme_Light, settingsFor(",'background_color':'#f1faee'").getCurrentTheme());
    }

    @Test
    public void phoneGetsThePhoneImageInItsScreenWidth() {
        assertEquals("http://img/bg-320.png", backgroundUrl());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void tabletGetsTheTabletImageInItsScreenWidth() {
        assertEquals("http://img/tab-1280.png", backgroundUrl());
    }
}
