/*
 * Exposes one SQLite database to other components through a ContentProvider: a UriMatcher maps
 * each table or view path under one authority to an integer code, and query, insert, bulkInsert,
 * update and delete switch on that code to pick the table, adding an _id condition when the URI
 * ends in a numeric segment. Options travel inside the URI itself: the nested UriBuilder writes a
 * no-notify fragment and limit, groupBy, icMode and biMode query parameters, and the provider
 * reads them back through the same class. After each write, notifyUri signals the changed URI plus
 * any views built over that table, unless the fragment suppresses it. onCreate must run before any
 * other call, since the operations use the dbHelper and contentResolver it sets.
 */
package com.lannoren.appmakerstorenative.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Write operations accept only the directory and item codes of real tables, while the six view
 * codes are served by query alone. getType classifies every code by its low four bits, and each
 * data method repeats the same code-to-table mapping in its own switch, so adding a table means
 * adding a case to each switch as well as a matcher entry.
 */
public class AppProvider extends ContentProvider {

    /**
     * Log tag used when an icMode parameter cannot be parsed as an integer in
     * getInsertConflictMode.
     */
    public static final String TAG = AppProvider.class.getSimpleName();

    /**
     * Authority shared by every path registered in the static block and by BASE_URI; the two MIME
     * strings in getType repeat the same text, so a change here has to be copied there by hand.
     */
    public static final String AUTHORITY = "org.appslink.appDemoShop.provider.data";

    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Holds the same text as UriBuilder.FRAGMENT_NO_NOTIFY, but the code reads and writes only the
     * UriBuilder copy, so the two strings must stay equal for callers that still use this one.
     */
    @Deprecated
    public static final String FRAGMENT_NO_NOTIFY = "no-notify";

    /**
     * Same text as UriBuilder.QUERY_GROUP_BY, which is the copy the query path actually reads
     * through getGroupBy.
     */
    @Deprecated
    public static final String QUERY_GROUP_BY = "groupBy";

    /**
     * Same text as UriBuilder.QUERY_LIMIT, which is the copy the query path actually reads through
     * getLimit.
     */
    @Deprecated
    public static final String QUERY_LIMIT = "limit";

    /** Suffix of the directory mime type */
    public static final String SUBTYPE_DIR = ".dir";

    /** Suffix of the item mime type */
    public static final String SUBTYPE_ITEM = ".item";

    /**
     * Each table gets a pair of match codes: the directory code ends in hex digit 2 and the item
     * code in hex digit 1, and getType reads only that last digit through MATCH_TYPE_MASK. For
     * example 0x1002 & 0xf is 2 and selects the directory MIME type, while 0x1011 & 0xf is 1 and
     * selects the item type; the upper digits only keep codes distinct so the switch statements
     * can tell tables apart.
     */
    protected static final int MATCH_CONTACTSANDSOCIALS_CONTENT_URI = 0x1002;

    /**
     * Item codes match paths ending in a numeric segment; query, update and delete turn that last
     * segment into an _id filter, while insert and bulkInsert reject item codes and throw.
     */
    protected static final int MATCH_CONTACTSANDSOCIALS_CONTENT_URI_ITEM = 0x1011;

    protected static final int MATCH_TAG_CONTENT_URI = 0x1022;

    protected static final int MATCH_TAG_CONTENT_URI_ITEM = 0x1031;

    protected static final int MATCH_ABOUTUSGADGETITEM_CONTENT_URI = 0x1042;

    protected static final int MATCH_ABOUTUSGADGETITEM_CONTENT_URI_ITEM = 0x1051;

    protected static final int MATCH_LOCATIONS_CONTENT_URI = 0x1062;

    protected static final int MATCH_LOCATIONS_CONTENT_URI_ITEM = 0x1071;

    protected static final int MATCH_QRCODEGADGETITEM_CONTENT_URI = 0x1082;

    protected static final int MATCH_QRCODEGADGETITEM_CONTENT_URI_ITEM = 0x1091;

    protected static final int MATCH_YOUTUBEGADGETITEM_CONTENT_URI = 0x10a2;

    protected static final int MATCH_YOUTUBEGADGETITEM_CONTENT_URI_ITEM = 0x10b1;

    protected static final int MATCH_YOUTUBECHANNEL_CONTENT_URI = 0x10c2;

    protected static final int MATCH_YOUTUBECHANNEL_CONTENT_URI_ITEM = 0x10d1;

    protected static final int MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI = 0x10e2;

    protected static final int MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI_ITEM = 0x10f1;

    protected static final int MATCH_NEWSGADGETITEM_CONTENT_URI = 0x1102;

    protected static final int MATCH_NEWSGADGETITEM_CONTENT_URI_ITEM = 0x1111;

    protected static final int MATCH_RADIOGADGETITEM_CONTENT_URI = 0x1122;

    protected static final int MATCH_RADIOGADGETITEM_CONTENT_URI_ITEM = 0x1131;

    protected static final int MATCH_GOTOWEBGADGETITEM_CONTENT_URI = 0x1142;

    protected static final int MATCH_GOTOWEBGADGETITEM_CONTENT_URI_ITEM = 0x1151;

    protected static final int MATCH_EMPLOYEESGADGETITEM_CONTENT_URI = 0x1162;

    protected static final int MATCH_EMPLOYEESGADGETITEM_CONTENT_URI_ITEM = 0x1171;

    protected static final int MATCH_GOODSGADGETITEM_CONTENT_URI = 0x1182;

    protected static final int MATCH_GOODSGADGETITEM_CONTENT_URI_ITEM = 0x1191;

    protected static final int MATCH_BLOGGADGETITEM_CONTENT_URI = 0x11a2;

    protected static final int MATCH_BLOGGADGETITEM_CONTENT_URI_ITEM = 0x11b1;

    protected static final int MATCH_TWITTERGADGETITEM_CONTENT_URI = 0x11c2;

    protected static final int MATCH_TWITTERGADGETITEM_CONTENT_URI_ITEM = 0x11d1;

    protected static final int MATCH_INFORMATIONGADGETITEM_CONTENT_URI = 0x11e2;

    protected static final int MATCH_INFORMATIONGADGETITEM_CONTENT_URI_ITEM = 0x11f1;

    protected static final int MATCH_PHOTOGADGETITEM_CONTENT_URI = 0x1202;

    protected static final int MATCH_PHOTOGADGETITEM_CONTENT_URI_ITEM = 0x1211;

    protected static final int MATCH_FLICKRGADGETITEM_CONTENT_URI = 0x1222;

    protected static final int MATCH_FLICKRGADGETITEM_CONTENT_URI_ITEM = 0x1231;

    protected static final int MATCH_FACEBOOKGADGETITEM_CONTENT_URI = 0x1242;

    protected static final int MATCH_FACEBOOKGADGETITEM_CONTENT_URI_ITEM = 0x1251;

    protected static final int MATCH_SUBGADGET_CONTENT_URI = 0x1262;

    protected static final int MATCH_SUBGADGET_CONTENT_URI_ITEM = 0x1271;

    protected static final int MATCH_GADGET_CONTENT_URI = 0x1282;

    protected static final int MATCH_GADGET_CONTENT_URI_ITEM = 0x1291;

    protected static final int MATCH_KEYVALUESAVEABLE_CONTENT_URI = 0x12a2;

    protected static final int MATCH_KEYVALUESAVEABLE_CONTENT_URI_ITEM = 0x12b1;

    protected static final int MATCH_FORMEDITORGADGETITEM_CONTENT_URI = 0x12c2;

    protected static final int MATCH_FORMEDITORGADGETITEM_CONTENT_URI_ITEM = 0x12d1;

    protected static final int MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI = 0x12e2;

    protected static final int MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI_ITEM = 0x12f1;

    protected static final int MATCH_EVENTSGADGETITEM_CONTENT_URI = 0x1302;

    protected static final int MATCH_EVENTSGADGETITEM_CONTENT_URI_ITEM = 0x1311;

    protected static final int MATCH_LINKSGADGETITEM_CONTENT_URI = 0x1322;

    protected static final int MATCH_LINKSGADGETITEM_CONTENT_URI_ITEM = 0x1331;

    protected static final int MATCH_PODCASTSGADGETITEM_CONTENT_URI = 0x1342;

    protected static final int MATCH_PODCASTSGADGETITEM_CONTENT_URI_ITEM = 0x1351;

    protected static final int MATCH_BOOKINGGADGETITEM_CONTENT_URI = 0x1362;

    protected static final int MATCH_BOOKINGGADGETITEM_CONTENT_URI_ITEM = 0x1371;

    protected static final int MATCH_TAKEAWAYGADGETITEM_CONTENT_URI = 0x1382;

    protected static final int MATCH_TAKEAWAYGADGETITEM_CONTENT_URI_ITEM = 0x1391;

    protected static final int MATCH_TAKEAWAYPRICE_CONTENT_URI = 0x13a2;

    protected static final int MATCH_TAKEAWAYPRICE_CONTENT_URI_ITEM = 0x13b1;

    protected static final int MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI = 0x13c2;

    protected static final int MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI_ITEM = 0x13d1;

    protected static final int MATCH_TAKEAWAYCART_CONTENT_URI = 0x13e2;

    protected static final int MATCH_TAKEAWAYCART_CONTENT_URI_ITEM = 0x13f1;

    protected static final int MATCH_COUNTRYRESPONSE_CONTENT_URI = 0x1402;

    protected static final int MATCH_COUNTRYRESPONSE_CONTENT_URI_ITEM = 0x1411;

    protected static final int MATCH_LOGINUSER_CONTENT_URI = 0x1422;

    protected static final int MATCH_LOGINUSER_CONTENT_URI_ITEM = 0x1431;

    protected static final int MATCH_FORECASTGADGETITEM_CONTENT_URI = 0x1442;

    protected static final int MATCH_FORECASTGADGETITEM_CONTENT_URI_ITEM = 0x1451;

    protected static final int MATCH_STAMPGADGETITEM_CONTENT_URI = 0x1462;

    protected static final int MATCH_STAMPGADGETITEM_CONTENT_URI_ITEM = 0x1471;

    protected static final int MATCH_POIGADGETITEM_CONTENT_URI = 0x1482;

    protected static final int MATCH_POIGADGETITEM_CONTENT_URI_ITEM = 0x1491;

    protected static final int MATCH_POISTOREDGEOFENCE_CONTENT_URI = 0x14a2;

    protected static final int MATCH_POISTOREDGEOFENCE_CONTENT_URI_ITEM = 0x14b1;

    protected static final int MATCH_APPCONTENT_CONTENT_URI = 0x14c2;

    protected static final int MATCH_APPCONTENT_CONTENT_URI_ITEM = 0x14d1;

    protected static final int MATCH_APPSTATUSSETTINGS_CONTENT_URI = 0x14e2;

    protected static final int MATCH_APPSTATUSSETTINGS_CONTENT_URI_ITEM = 0x14f1;

    protected static final int MATCH_BANNER_CONTENT_URI = 0x1502;

    protected static final int MATCH_BANNER_CONTENT_URI_ITEM = 0x1511;

    protected static final int MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI = 0x1522;

    protected static final int MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI_ITEM = 0x1531;

    protected static final int MATCH_CUSTOMFIELD_CONTENT_URI = 0x1542;

    protected static final int MATCH_CUSTOMFIELD_CONTENT_URI_ITEM = 0x1551;

    protected static final int MATCH_ENDUSERCUSTOMFIELD_CONTENT_URI = 0x1562;

    protected static final int MATCH_ENDUSERCUSTOMFIELD_CONTENT_URI_ITEM = 0x1571;

    /**
     * This pair leaves CONTENT out of its name, yet it follows the same dir and item digit pattern
     * and sits in every switch like its neighbours.
     */
    protected static final int MATCH_FLICKRITEM_URI = 0x1582;

    protected static final int MATCH_FLICKRITEM_URI_ITEM = 0x1591;

    protected static final int MATCH_FORMEDITORITEMKEEP_CONTENT_URI = 0x15a2;

    protected static final int MATCH_FORMEDITORITEMKEEP_CONTENT_URI_ITEM = 0x15b1;

    protected static final int MATCH_NEWSITEM_CONTENT_URI = 0x15c2;

    protected static final int MATCH_NEWSITEM_CONTENT_URI_ITEM = 0x15d1;

    protected static final int MATCH_ISSUANCE_CONTENT_URI = 0x15e2;

    protected static final int MATCH_ISSUANCE_CONTENT_URI_ITEM = 0x15f1;

    protected static final int MATCH_TWITTERITEMRESPONSE_CONTENT_URI = 0x1602;

    protected static final int MATCH_TWITTERITEMRESPONSE_CONTENT_URI_ITEM = 0x1611;

    /**
     * Codes from here down have no item partner and are listed only in query's switch, so
     * inserting, updating or deleting through these URIs throws IllegalArgumentException; they
     * still end in digit 2 and so report the directory MIME type.
     */
    protected static final int MATCH_TAKEAWAYPRICEVIEW_CONTENT_URI = 0x1622;

    protected static final int MATCH_TAKEAWAYSUBPRODUCTVIEW_CONTENT_URI = 0x1632;

    protected static final int MATCH_LOCATIONSFROMGADGETID_CONTENT_URI = 0x1642;

    protected static final int MATCH_CONTACTSANDSOCIALSFROMGADGETID_CONTENT_URI = 0x1652;

    protected static final int MATCH_INFORMATIONWITHTAGS_CONTENT_URI = 0x1662;

    /**
     * notifyUri signals this view's URI whenever gadget or sub_gadget rows change, which is how
     * cursors opened on the view learn that their data moved.
     */
    protected static final int MATCH_SUBGADGETSWITHGADGETS_CONTENT_URI = 0x1672;

    // Match code types (low 4 bits of a match code)

    protected static final int MATCH_TYPE_MASK = 0xf;

    /**
     * Low digit of every item code; getType maps it to the single-row MIME type.
     */
    protected static final int MATCH_TYPE_ITEM = 0x1;

    /**
     * Low digit of every directory and view code; getType maps it to the row-set MIME type.
     */
    protected static final int MATCH_TYPE_DIR = 0x2;

    /**
     * A code ending in this digit takes its MIME type from customTypes, looked up by the full
     * code, instead of from the fixed strings.
     */
    protected static final int MATCH_TYPE_CUSTOM = 0x3;

    /**
     * Insert conflict algorithm. Handler for this should be specified by query/insert
     * {@link android.net.Uri Uri}.
     */
    public enum BulkInsertConflictMode {
        /** Pure insert items */
        INSERT,
        /** Replace existing items */
        REPLACE
    }

    /**
     * Static so that notifyUri, which is static and callable without a provider instance, resolves
     * URIs exactly as the instance methods do; it is filled once in the static block below.
     */
    protected static final UriMatcher matcher;

    /**
     * Keyed by the full match code, not just its low digit, and read only by getType for codes
     * whose low digit is MATCH_TYPE_CUSTOM.
     */
    protected static final SparseArray<String> customTypes;

    static {
        // NO_MATCH is -1, the value match returns for any unregistered path; getType masks it to
        // 15 and the data methods fall to their default branch, so unknown URIs throw
        // IllegalArgumentException.
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        customTypes = new SparseArray<String>();

        // Codes are written here as literals rather than through the MATCH_ constants, so each
        // literal must stay equal to the constant the switches test; otherwise the URI would match
        // but land in the default branch and throw.
        matcher.addURI(AUTHORITY, "contacts_and_socials", 0x1002);
        // UriMatcher's # wildcard matches one segment of digits only, so tags/7 matches the item
        // code while tags/abc or tags/-1 match nothing; the digit segment is what the data methods
        // later use as the _id value.
        matcher.addURI(AUTHORITY, "contacts_and_socials" + "/#" , 0x1011);
        matcher.addURI(AUTHORITY, "tags", 0x1022);
        matcher.addURI(AUTHORITY, "tags" + "/#" , 0x1031);
        matcher.addURI(AUTHORITY, "about_us_item", 0x1042);
        matcher.addURI(AUTHORITY, "about_us_item" + "/#" , 0x1051);
        matcher.addURI(AUTHORITY, "about_us_locations", 0x1062);
        matcher.addURI(AUTHORITY, "about_us_locations" + "/#" , 0x1071);
        matcher.addURI(AUTHORITY, "qr_code_item", 0x1082);
        matcher.addURI(AUTHORITY, "qr_code_item" + "/#" , 0x1091);
        matcher.addURI(AUTHORITY, "gadget_item_you_tube", 0x10a2);
        matcher.addURI(AUTHORITY, "gadget_item_you_tube" + "/#" , 0x10b1);
        matcher.addURI(AUTHORITY, "youtube_channel", 0x10c2);
        matcher.addURI(AUTHORITY, "youtube_channel" + "/#" , 0x10d1);
        matcher.addURI(AUTHORITY, "youtube_channel_video", 0x10e2);
        matcher.addURI(AUTHORITY, "youtube_channel_video" + "/#" , 0x10f1);
        matcher.addURI(AUTHORITY, "news_gadget_item", 0x1102);
        matcher.addURI(AUTHORITY, "news_gadget_item" + "/#" , 0x1111);
        matcher.addURI(AUTHORITY, "radio_item", 0x1122);
        matcher.addURI(AUTHORITY, "radio_item" + "/#" , 0x1131);
        matcher.addURI(AUTHORITY, "gotoweb_item", 0x1142);
        matcher.addURI(AUTHORITY, "gotoweb_item" + "/#" , 0x1151);
        matcher.addURI(AUTHORITY, "employees_item", 0x1162);
        matcher.addURI(AUTHORITY, "employees_item" + "/#" , 0x1171);
        matcher.addURI(AUTHORITY, "goods_item", 0x1182);
        matcher.addURI(AUTHORITY, "goods_item" + "/#" , 0x1191);
        matcher.addURI(AUTHORITY, "blog_item", 0x11a2);
        matcher.addURI(AUTHORITY, "blog_item" + "/#" , 0x11b1);
        matcher.addURI(AUTHORITY, "twitter_item", 0x11c2);
        matcher.addURI(AUTHORITY, "twitter_item" + "/#" , 0x11d1);
        matcher.addURI(AUTHORITY, "information_item", 0x11e2);
        matcher.addURI(AUTHORITY, "information_item" + "/#" , 0x11f1);
        matcher.addURI(AUTHORITY, "photo_item", 0x1202);
        matcher.addURI(AUTHORITY, "photo_item" + "/#" , 0x1211);
        matcher.addURI(AUTHORITY, "flickr_item", 0x1222);
        matcher.addURI(AUTHORITY, "flickr_item" + "/#" , 0x1231);
        matcher.addURI(AUTHORITY, "facebook_item", 0x1242);
        matcher.addURI(AUTHORITY, "facebook_item" + "/#" , 0x1251);
        matcher.addURI(AUTHORITY, "sub_gadget", 0x1262);
        matcher.addURI(AUTHORITY, "sub_gadget" + "/#" , 0x1271);
        matcher.addURI(AUTHORITY, "gadget", 0x1282);
        matcher.addURI(AUTHORITY, "gadget" + "/#" , 0x1291);
        matcher.addURI(AUTHORITY, "key_value_saveable", 0x12a2);
        matcher.addURI(AUTHORITY, "key_value_saveable" + "/#" , 0x12b1);
        matcher.addURI(AUTHORITY, "form_editor_item", 0x12c2);
        matcher.addURI(AUTHORITY, "form_editor_item" + "/#" , 0x12d1);
        matcher.addURI(AUTHORITY, "form_editor_select_options", 0x12e2);
        matcher.addURI(AUTHORITY, "form_editor_select_options" + "/#" , 0x12f1);
        matcher.addURI(AUTHORITY, "events_gadget_item", 0x1302);
        matcher.addURI(AUTHORITY, "events_gadget_item" + "/#" , 0x1311);
        matcher.addURI(AUTHORITY, "links_item", 0x1322);
        matcher.addURI(AUTHORITY, "links_item" + "/#" , 0x1331);
        matcher.addURI(AUTHORITY, "podcasts_item", 0x1342);
        matcher.addURI(AUTHORITY, "podcasts_item" + "/#" , 0x1351);
        matcher.addURI(AUTHORITY, "booking_item", 0x1362);
        matcher.addURI(AUTHORITY, "booking_item" + "/#" , 0x1371);
        matcher.addURI(AUTHORITY, "take_away_item", 0x1382);
        matcher.addURI(AUTHORITY, "take_away_item" + "/#" , 0x1391);
        matcher.addURI(AUTHORITY, "take_away_item_price", 0x13a2);
        matcher.addURI(AUTHORITY, "take_away_item_price" + "/#" , 0x13b1);
        matcher.addURI(AUTHORITY, "take_away_item_subproduct", 0x13c2);
        matcher.addURI(AUTHORITY, "take_away_item_subproduct" + "/#" , 0x13d1);
        matcher.addURI(AUTHORITY, "take_away_item_cart", 0x13e2);
        matcher.addURI(AUTHORITY, "take_away_item_cart" + "/#" , 0x13f1);
        matcher.addURI(AUTHORITY, "countries_list", 0x1402);
        matcher.addURI(AUTHORITY, "countries_list" + "/#" , 0x1411);
        matcher.addURI(AUTHORITY, "login_user", 0x1422);
        matcher.addURI(AUTHORITY, "login_user" + "/#" , 0x1431);
        matcher.addURI(AUTHORITY, "forecast_item", 0x1442);
        matcher.addURI(AUTHORITY, "forecast_item" + "/#" , 0x1451);
        matcher.addURI(AUTHORITY, "stamp_item", 0x1462);
        matcher.addURI(AUTHORITY, "stamp_item" + "/#" , 0x1471);
        matcher.addURI(AUTHORITY, "poi_item", 0x1482);
        matcher.addURI(AUTHORITY, "poi_item" + "/#" , 0x1491);
        matcher.addURI(AUTHORITY, "poi_stored_geofece", 0x14a2);
        matcher.addURI(AUTHORITY, "poi_stored_geofece" + "/#" , 0x14b1);
        matcher.addURI(AUTHORITY, "app_content", 0x14c2);
        matcher.addURI(AUTHORITY, "app_content" + "/#" , 0x14d1);
        matcher.addURI(AUTHORITY, "app_status", 0x14e2);
        matcher.addURI(AUTHORITY, "app_status" + "/#" , 0x14f1);
        matcher.addURI(AUTHORITY, "banner_images", 0x1502);
        matcher.addURI(AUTHORITY, "banner_images" + "/#" , 0x1511);
        matcher.addURI(AUTHORITY, "form_editor_conditional_logic", 0x1522);
        matcher.addURI(AUTHORITY, "form_editor_conditional_logic" + "/#" , 0x1531);
        matcher.addURI(AUTHORITY, "custom_fields", 0x1542);
        matcher.addURI(AUTHORITY, "custom_fields" + "/#" , 0x1551);
        matcher.addURI(AUTHORITY, "custom_end_user_fields", 0x1562);
        matcher.addURI(AUTHORITY, "custom_end_user_fields" + "/#" , 0x1571);
        matcher.addURI(AUTHORITY, "flickr_data_items", 0x1582);
        matcher.addURI(AUTHORITY, "flickr_data_items" + "/#" , 0x1591);
        matcher.addURI(AUTHORITY, "form_editor_keep_after_submit", 0x15a2);
        matcher.addURI(AUTHORITY, "form_editor_keep_after_submit" + "/#" , 0x15b1);
        matcher.addURI(AUTHORITY, "news_items", 0x15c2);
        matcher.addURI(AUTHORITY, "news_items" + "/#" , 0x15d1);
        matcher.addURI(AUTHORITY, "stamp_history_items", 0x15e2);
        matcher.addURI(AUTHORITY, "stamp_history_items" + "/#" , 0x15f1);
        matcher.addURI(AUTHORITY, "twitter_users", 0x1602);
        matcher.addURI(AUTHORITY, "twitter_users" + "/#" , 0x1611);
        // The view paths are registered without a /# form, so a view URI with a numeric suffix
        // matches nothing and is rejected.
        matcher.addURI(AUTHORITY, "take_away_price_view", 0x1622);
        matcher.addURI(AUTHORITY, "take_away_subproduct_view", 0x1632);
        matcher.addURI(AUTHORITY, "about_us_location_by_gadget_id", 0x1642);
        matcher.addURI(AUTHORITY, "about_us_contacts_and_socials_by_gadget_id", 0x1652);
        matcher.addURI(AUTHORITY, "information_with_tags_view", 0x1662);
        matcher.addURI(AUTHORITY, "subgadget_with_gadget", 0x1672);
    }

    /**
     * Captured once in onCreate and used by every write method when it calls notifyUri.
     */
    protected ContentResolver contentResolver;

    /**
     * Each operation asks this helper for the database on every call instead of keeping its own
     * reference; applyBatch depends on getWritableDatabase handing back the same open database so
     * the operations it runs join its transaction.
     */
    protected SQLiteOpenHelper dbHelper;

    /**
     * Used by bulkInsert when the URI carries no biMode parameter, so by default a bulk insert
     * replaces rows that clash on a unique or primary key instead of skipping them.
     */
    protected BulkInsertConflictMode defaultBulkInsertConflictMode = BulkInsertConflictMode.REPLACE;

    /**
     * Passed to insertWithOnConflict when the URI has no usable icMode parameter; SQLite's REPLACE
     * removes the clashing row before inserting the new one.
     */
    protected int defaultInsertConflictMode = SQLiteDatabase.CONFLICT_REPLACE;

    /**
     * Runs before any data call; it builds the database helper and keeps the resolver used for
     * change notifications.
     */
    @Override
    public boolean onCreate() {
        final Context context = getContext();
        dbHelper = new DbHelper(context);
        contentResolver = context.getContentResolver();

        // Always true; nothing above reports failure by return value.
        return true;
    }

    /**
     * Returns one of two fixed MIME strings chosen by the match code's last hex digit, or a
     * per-code string for custom codes.
     */
    @Override
    public String getType(Uri uri) {
        // Example: a tags/7 URI matches 0x1031, whose low digit 1 gives the item type; a path that
        // matches nothing yields -1, and -1 & 0xf is 15, which reaches default and throws.
        final int code = matcher.match(uri);
        String type;

        switch (code & MATCH_TYPE_MASK) {
        case MATCH_TYPE_ITEM:
            type = "vnd.android.cursor.item/vnd.org.appslink.appDemoShop.provider.data.item";
            break;
        case MATCH_TYPE_DIR:
            type = "vnd.android.cursor.dir/vnd.org.appslink.appDemoShop.provider.data.dir";
            break;
        case MATCH_TYPE_CUSTOM:
            // SparseArray.get returns null for a code with no entry, and that null is what getType
            // then returns.
            type = customTypes.get(code);
            break;
        default:
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        return type;
    }

    /**
     * Builds a read on one table or view, adds the _id filter for item URIs, and takes group-by
     * and limit from the URI's query parameters.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A fresh builder per call with only its table set and no projection map, so projection,
        // selection and sort order go to SQLite as the caller gave them.
        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();

        switch (matcher.match(uri)) {
        // Directory cases only name the table; the caller's selection and arguments pass through
        // unchanged, and a null selection returns every row.
        case MATCH_CONTACTSANDSOCIALS_CONTENT_URI:
            query.setTables("contacts_and_socials");
            break;
        // Item cases append a bound _id placeholder after the caller's own condition and append
        // the path's last segment after the caller's arguments, so placeholders and arguments stay
        // in the same order. Example: selection name = ?, args [x] and URI contacts_and_socials/7
        // give (name = ?) AND (_id = ?) with args [x, 7].
        case MATCH_CONTACTSANDSOCIALS_CONTENT_URI_ITEM:
            query.setTables("contacts_and_socials");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_TAG_CONTENT_URI:
            query.setTables("tags");
            break;
        case MATCH_TAG_CONTENT_URI_ITEM:
            query.setTables("tags");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_ABOUTUSGADGETITEM_CONTENT_URI:
            query.setTables("about_us_item");
            break;
        case MATCH_ABOUTUSGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("about_us_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_LOCATIONS_CONTENT_URI:
            query.setTables("about_us_locations");
            break;
        case MATCH_LOCATIONS_CONTENT_URI_ITEM:
            query.setTables("about_us_locations");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_QRCODEGADGETITEM_CONTENT_URI:
            query.setTables("qr_code_item");
            break;
        case MATCH_QRCODEGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("qr_code_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_YOUTUBEGADGETITEM_CONTENT_URI:
            query.setTables("gadget_item_you_tube");
            break;
        case MATCH_YOUTUBEGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("gadget_item_you_tube");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_YOUTUBECHANNEL_CONTENT_URI:
            query.setTables("youtube_channel");
            break;
        case MATCH_YOUTUBECHANNEL_CONTENT_URI_ITEM:
            query.setTables("youtube_channel");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI:
            query.setTables("youtube_channel_video");
            break;
        case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI_ITEM:
            query.setTables("youtube_channel_video");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_NEWSGADGETITEM_CONTENT_URI:
            query.setTables("news_gadget_item");
            break;
        case MATCH_NEWSGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("news_gadget_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_RADIOGADGETITEM_CONTENT_URI:
            query.setTables("radio_item");
            break;
        case MATCH_RADIOGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("radio_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_GOTOWEBGADGETITEM_CONTENT_URI:
            query.setTables("gotoweb_item");
            break;
        case MATCH_GOTOWEBGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("gotoweb_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI:
            query.setTables("employees_item");
            break;
        case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("employees_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_GOODSGADGETITEM_CONTENT_URI:
            query.setTables("goods_item");
            break;
        case MATCH_GOODSGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("goods_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_BLOGGADGETITEM_CONTENT_URI:
            query.setTables("blog_item");
            break;
        case MATCH_BLOGGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("blog_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_TWITTERGADGETITEM_CONTENT_URI:
            query.setTables("twitter_item");
            break;
        case MATCH_TWITTERGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("twitter_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_INFORMATIONGADGETITEM_CONTENT_URI:
            query.setTables("information_item");
            break;
        case MATCH_INFORMATIONGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("information_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_PHOTOGADGETITEM_CONTENT_URI:
            query.setTables("photo_item");
            break;
        case MATCH_PHOTOGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("photo_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_FLICKRGADGETITEM_CONTENT_URI:
            query.setTables("flickr_item");
            break;
        case MATCH_FLICKRGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("flickr_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_FACEBOOKGADGETITEM_CONTENT_URI:
            query.setTables("facebook_item");
            break;
        case MATCH_FACEBOOKGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("facebook_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_SUBGADGET_CONTENT_URI:
            query.setTables("sub_gadget");
            break;
        case MATCH_SUBGADGET_CONTENT_URI_ITEM:
            query.setTables("sub_gadget");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_GADGET_CONTENT_URI:
            query.setTables("gadget");
            break;
        case MATCH_GADGET_CONTENT_URI_ITEM:
            query.setTables("gadget");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_KEYVALUESAVEABLE_CONTENT_URI:
            query.setTables("key_value_saveable");
            break;
        case MATCH_KEYVALUESAVEABLE_CONTENT_URI_ITEM:
            query.setTables("key_value_saveable");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_FORMEDITORGADGETITEM_CONTENT_URI:
            query.setTables("form_editor_item");
            break;
        case MATCH_FORMEDITORGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("form_editor_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI:
            query.setTables("form_editor_select_options");
            break;
        case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI_ITEM:
            query.setTables("form_editor_select_options");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_EVENTSGADGETITEM_CONTENT_URI:
            query.setTables("events_gadget_item");
            break;
        case MATCH_EVENTSGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("events_gadget_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_LINKSGADGETITEM_CONTENT_URI:
            query.setTables("links_item");
            break;
        case MATCH_LINKSGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("links_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_PODCASTSGADGETITEM_CONTENT_URI:
            query.setTables("podcasts_item");
            break;
        case MATCH_PODCASTSGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("podcasts_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_BOOKINGGADGETITEM_CONTENT_URI:
            query.setTables("booking_item");
            break;
        case MATCH_BOOKINGGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("booking_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI:
            query.setTables("take_away_item");
            break;
        case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("take_away_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_TAKEAWAYPRICE_CONTENT_URI:
            query.setTables("take_away_item_price");
            break;
        case MATCH_TAKEAWAYPRICE_CONTENT_URI_ITEM:
            query.setTables("take_away_item_price");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI:
            query.setTables("take_away_item_subproduct");
            break;
        case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI_ITEM:
            query.setTables("take_away_item_subproduct");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_TAKEAWAYCART_CONTENT_URI:
            query.setTables("take_away_item_cart");
            break;
        case MATCH_TAKEAWAYCART_CONTENT_URI_ITEM:
            query.setTables("take_away_item_cart");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_COUNTRYRESPONSE_CONTENT_URI:
            query.setTables("countries_list");
            break;
        case MATCH_COUNTRYRESPONSE_CONTENT_URI_ITEM:
            query.setTables("countries_list");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_LOGINUSER_CONTENT_URI:
            query.setTables("login_user");
            break;
        case MATCH_LOGINUSER_CONTENT_URI_ITEM:
            query.setTables("login_user");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_FORECASTGADGETITEM_CONTENT_URI:
            query.setTables("forecast_item");
            break;
        case MATCH_FORECASTGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("forecast_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_STAMPGADGETITEM_CONTENT_URI:
            query.setTables("stamp_item");
            break;
        case MATCH_STAMPGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("stamp_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_POIGADGETITEM_CONTENT_URI:
            query.setTables("poi_item");
            break;
        case MATCH_POIGADGETITEM_CONTENT_URI_ITEM:
            query.setTables("poi_item");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_POISTOREDGEOFENCE_CONTENT_URI:
            query.setTables("poi_stored_geofece");
            break;
        case MATCH_POISTOREDGEOFENCE_CONTENT_URI_ITEM:
            query.setTables("poi_stored_geofece");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_APPCONTENT_CONTENT_URI:
            query.setTables("app_content");
            break;
        case MATCH_APPCONTENT_CONTENT_URI_ITEM:
            query.setTables("app_content");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_APPSTATUSSETTINGS_CONTENT_URI:
            query.setTables("app_status");
            break;
        case MATCH_APPSTATUSSETTINGS_CONTENT_URI_ITEM:
            query.setTables("app_status");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_BANNER_CONTENT_URI:
            query.setTables("banner_images");
            break;
        case MATCH_BANNER_CONTENT_URI_ITEM:
            query.setTables("banner_images");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI:
            query.setTables("form_editor_conditional_logic");
            break;
        case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI_ITEM:
            query.setTables("form_editor_conditional_logic");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_CUSTOMFIELD_CONTENT_URI:
            query.setTables("custom_fields");
            break;
        case MATCH_CUSTOMFIELD_CONTENT_URI_ITEM:
            query.setTables("custom_fields");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_ENDUSERCUSTOMFIELD_CONTENT_URI:
            query.setTables("custom_end_user_fields");
            break;
        case MATCH_ENDUSERCUSTOMFIELD_CONTENT_URI_ITEM:
            query.setTables("custom_end_user_fields");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_FLICKRITEM_URI:
            query.setTables("flickr_data_items");
            break;
        case MATCH_FLICKRITEM_URI_ITEM:
            query.setTables("flickr_data_items");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_FORMEDITORITEMKEEP_CONTENT_URI:
            query.setTables("form_editor_keep_after_submit");
            break;
        case MATCH_FORMEDITORITEMKEEP_CONTENT_URI_ITEM:
            query.setTables("form_editor_keep_after_submit");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_NEWSITEM_CONTENT_URI:
            query.setTables("news_items");
            break;
        case MATCH_NEWSITEM_CONTENT_URI_ITEM:
            query.setTables("news_items");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_ISSUANCE_CONTENT_URI:
            query.setTables("stamp_history_items");
            break;
        case MATCH_ISSUANCE_CONTENT_URI_ITEM:
            query.setTables("stamp_history_items");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        case MATCH_TWITTERITEMRESPONSE_CONTENT_URI:
            query.setTables("twitter_users");
            break;
        case MATCH_TWITTERITEMRESPONSE_CONTENT_URI_ITEM:
            query.setTables("twitter_users");
            selection = concatenateWhere(selection, "_id = ?");
            selectionArgs = appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
            break;
        // Views have no item form here; any row filter has to come from the caller's selection and
        // arguments.
        case MATCH_TAKEAWAYPRICEVIEW_CONTENT_URI:
            query.setTables("take_away_price_view");
            break;
        case MATCH_TAKEAWAYSUBPRODUCTVIEW_CONTENT_URI:
            query.setTables("take_away_subproduct_view");
            break;
        case MATCH_LOCATIONSFROMGADGETID_CONTENT_URI:
            query.setTables("about_us_location_by_gadget_id");
            break;
        case MATCH_CONTACTSANDSOCIALSFROMGADGETID_CONTENT_URI:
            query.setTables("about_us_contacts_and_socials_by_gadget_id");
            break;
        case MATCH_INFORMATIONWITHTAGS_CONTENT_URI:
            query.setTables("information_with_tags_view");
            break;
        case MATCH_SUBGADGETSWITHGADGETS_CONTENT_URI:
            query.setTables("subgadget_with_gadget");
            break;
        default:
            // Reached for unregistered paths, which also covers numeric suffixes on view paths
            // since those were never registered.
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // groupBy and limit come from URI query parameters and are null when absent, which leaves
        // those clauses out; having is never set. Example: a URI built with limit(10) makes
        // getLimit return 10, so SQLite gets LIMIT 10.
        final Cursor c = query.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs,
                UriBuilder.getGroupBy(uri), null, sortOrder, UriBuilder.getLimit(uri));

        // Registers the cursor for changes on the request URI, so a later notifyUri for the same
        // table reaches observers of this cursor; cursors on views are reached through notifyUri's
        // extra calls after writes to their source tables.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Runs a whole list of operations as one database transaction, so either every operation's
     * changes are kept or none are.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // super.applyBatch hands each operation to this provider's insert, update or delete, which
        // ask dbHelper for the writable database again and so run inside the transaction opened
        // here.
        final SQLiteDatabase sql = dbHelper.getWritableDatabase();
        ContentProviderResult[] res;

        sql.beginTransaction();
        try {
            res = super.applyBatch(operations);
            // Reached only if every operation returned normally; an exception skips this line, and
            // endTransaction then rolls the whole batch back before the exception reaches the
            // caller.
            sql.setTransactionSuccessful();
        } finally {
            // In finally so the transaction is closed on both paths; without it a failing batch
            // would leave the transaction open on this thread.
            sql.endTransaction();
        }
        return res;
    }

    /**
     * Inserts an array of value sets into one table inside a single transaction and returns how
     * many rows were written.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesAr) {
        String table;

        // Only directory codes are accepted; an item or view URI throws before any database work,
        // because each value set becomes a new row of the chosen table.
        switch (matcher.match(uri)) {
        case MATCH_CONTACTSANDSOCIALS_CONTENT_URI:
            table = "contacts_and_socials";
            break;
        case MATCH_TAG_CONTENT_URI:
            table = "tags";
            break;
        case MATCH_ABOUTUSGADGETITEM_CONTENT_URI:
            table = "about_us_item";
            break;
        case MATCH_LOCATIONS_CONTENT_URI:
            table = "about_us_locations";
            break;
        case MATCH_QRCODEGADGETITEM_CONTENT_URI:
            table = "qr_code_item";
            break;
        case MATCH_YOUTUBEGADGETITEM_CONTENT_URI:
            table = "gadget_item_you_tube";
            break;
        case MATCH_YOUTUBECHANNEL_CONTENT_URI:
            table = "youtube_channel";
            break;
        case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI:
            table = "youtube_channel_video";
            break;
        case MATCH_NEWSGADGETITEM_CONTENT_URI:
            table = "news_gadget_item";
            break;
        case MATCH_RADIOGADGETITEM_CONTENT_URI:
            table = "radio_item";
            break;
        case MATCH_GOTOWEBGADGETITEM_CONTENT_URI:
            table = "gotoweb_item";
            break;
        case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI:
            table = "employees_item";
            break;
        case MATCH_GOODSGADGETITEM_CONTENT_URI:
            table = "goods_item";
            break;
        case MATCH_BLOGGADGETITEM_CONTENT_URI:
            table = "blog_item";
            break;
        case MATCH_TWITTERGADGETITEM_CONTENT_URI:
            table = "twitter_item";
            break;
        case MATCH_INFORMATIONGADGETITEM_CONTENT_URI:
            table = "information_item";
            break;
        case MATCH_PHOTOGADGETITEM_CONTENT_URI:
            table = "photo_item";
            break;
        case MATCH_FLICKRGADGETITEM_CONTENT_URI:
            table = "flickr_item";
            break;
        case MATCH_FACEBOOKGADGETITEM_CONTENT_URI:
            table = "facebook_item";
            break;
        case MATCH_SUBGADGET_CONTENT_URI:
            table = "sub_gadget";
            break;
        case MATCH_GADGET_CONTENT_URI:
            table = "gadget";
            break;
        case MATCH_KEYVALUESAVEABLE_CONTENT_URI:
            table = "key_value_saveable";
            break;
        case MATCH_FORMEDITORGADGETITEM_CONTENT_URI:
            table = "form_editor_item";
            break;
        case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI:
            table = "form_editor_select_options";
            break;
        case MATCH_EVENTSGADGETITEM_CONTENT_URI:
            table = "events_gadget_item";
            break;
        case MATCH_LINKSGADGETITEM_CONTENT_URI:
            table = "links_item";
            break;
        case MATCH_PODCASTSGADGETITEM_CONTENT_URI:
            table = "podcasts_item";
            break;
        case MATCH_BOOKINGGADGETITEM_CONTENT_URI:
            table = "booking_item";
            break;
        case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI:
            table = "take_away_item";
            break;
        case MATCH_TAKEAWAYPRICE_CONTENT_URI:
            table = "take_away_item_price";
            break;
        case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI:
            table = "take_away_item_subproduct";
            break;
        case MATCH_TAKEAWAYCART_CONTENT_URI:
            table = "take_away_item_cart";
            break;
        case MATCH_COUNTRYRESPONSE_CONTENT_URI:
            table = "countries_list";
            break;
        case MATCH_LOGINUSER_CONTENT_URI:
            table = "login_user";
            break;
        case MATCH_FORECASTGADGETITEM_CONTENT_URI:
            table = "forecast_item";
            break;
        case MATCH_STAMPGADGETITEM_CONTENT_URI:
            table = "stamp_item";
            break;
        case MATCH_POIGADGETITEM_CONTENT_URI:
            table = "poi_item";
            break;
        case MATCH_POISTOREDGEOFENCE_CONTENT_URI:
            table = "poi_stored_geofece";
            break;
        case MATCH_APPCONTENT_CONTENT_URI:
            table = "app_content";
            break;
        case MATCH_APPSTATUSSETTINGS_CONTENT_URI:
            table = "app_status";
            break;
        case MATCH_BANNER_CONTENT_URI:
            table = "banner_images";
            break;
        case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI:
            table = "form_editor_conditional_logic";
            break;
        case MATCH_CUSTOMFIELD_CONTENT_URI:
            table = "custom_fields";
            break;
        case MATCH_ENDUSERCUSTOMFIELD_CONTENT_URI:
            table = "custom_end_user_fields";
            break;
        case MATCH_FLICKRITEM_URI:
            table = "flickr_data_items";
            break;
        case MATCH_FORMEDITORITEMKEEP_CONTENT_URI:
            table = "form_editor_keep_after_submit";
            break;
        case MATCH_NEWSITEM_CONTENT_URI:
            table = "news_items";
            break;
        case MATCH_ISSUANCE_CONTENT_URI:
            table = "stamp_history_items";
            break;
        case MATCH_TWITTERITEMRESPONSE_CONTENT_URI:
            table = "twitter_users";
            break;
        default:
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // Reads biMode from the URI; it must be exactly INSERT or REPLACE, the text bulkInsertMode
        // writes, and any other non-empty value makes valueOf throw IllegalArgumentException
        // before a row is written.
        final BulkInsertConflictMode conflict = UriBuilder.getBulkInsertConflictMode(uri,
                defaultBulkInsertConflictMode);
        final SQLiteDatabase sql = dbHelper.getWritableDatabase();
        int count = 0;

        // One transaction around the loop commits all rows together instead of once per row.
        sql.beginTransaction();
        try {
            // The helper prepares insert and replace statements for the table and reuses them for
            // every value set in the loop.
            final DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(sql, table);
            long id;

            for (ContentValues values : valuesAr) {
                // REPLACE overwrites a row that clashes on a unique or primary key; INSERT keeps
                // the existing row and yields -1 for the new one.
                if (conflict == BulkInsertConflictMode.REPLACE) {
                    id = ih.replace(values);
                } else {
                    id = ih.insert(values);
                }
                // Rows that failed report -1 and are not counted, so the result can be lower than
                // valuesAr.length; for example three value sets of which one clashes under INSERT
                // give 2.
                if (id != -1) {
                    count++;
                }
            }
            // Releases the helper's statements while the transaction is still open, before it is
            // marked successful.
            ih.close();

            sql.setTransactionSuccessful();
        } finally {
            sql.endTransaction();
        }

        // One notification covers the whole array and is sent after the transaction has ended,
        // even when nothing was inserted; an empty array therefore returns 0 but still notifies
        // unless the URI carries the no-notify fragment.
        if (!UriBuilder.isIgnoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }

        return count;
    }

    /**
     * Inserts one row with a conflict mode taken from the URI and returns the request URI extended
     * by the new row id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;

        // As in bulkInsert, only directory codes are accepted; item and view URIs throw
        // IllegalArgumentException.
        switch (matcher.match(uri)) {
        case MATCH_CONTACTSANDSOCIALS_CONTENT_URI:
            table = "contacts_and_socials";
            break;
        case MATCH_TAG_CONTENT_URI:
            table = "tags";
            break;
        case MATCH_ABOUTUSGADGETITEM_CONTENT_URI:
            table = "about_us_item";
            break;
        case MATCH_LOCATIONS_CONTENT_URI:
            table = "about_us_locations";
            break;
        case MATCH_QRCODEGADGETITEM_CONTENT_URI:
            table = "qr_code_item";
            break;
        case MATCH_YOUTUBEGADGETITEM_CONTENT_URI:
            table = "gadget_item_you_tube";
            break;
        case MATCH_YOUTUBECHANNEL_CONTENT_URI:
            table = "youtube_channel";
            break;
        case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI:
            table = "youtube_channel_video";
            break;
        case MATCH_NEWSGADGETITEM_CONTENT_URI:
            table = "news_gadget_item";
            break;
        case MATCH_RADIOGADGETITEM_CONTENT_URI:
            table = "radio_item";
            break;
        case MATCH_GOTOWEBGADGETITEM_CONTENT_URI:
            table = "gotoweb_item";
            break;
        case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI:
            table = "employees_item";
            break;
        case MATCH_GOODSGADGETITEM_CONTENT_URI:
            table = "goods_item";
            break;
        case MATCH_BLOGGADGETITEM_CONTENT_URI:
            table = "blog_item";
            break;
        case MATCH_TWITTERGADGETITEM_CONTENT_URI:
            table = "twitter_item";
            break;
        case MATCH_INFORMATIONGADGETITEM_CONTENT_URI:
            table = "information_item";
            break;
        case MATCH_PHOTOGADGETITEM_CONTENT_URI:
            table = "photo_item";
            break;
        case MATCH_FLICKRGADGETITEM_CONTENT_URI:
            table = "flickr_item";
            break;
        case MATCH_FACEBOOKGADGETITEM_CONTENT_URI:
            table = "facebook_item";
            break;
        case MATCH_SUBGADGET_CONTENT_URI:
            table = "sub_gadget";
            break;
        case MATCH_GADGET_CONTENT_URI:
            table = "gadget";
            break;
        case MATCH_KEYVALUESAVEABLE_CONTENT_URI:
            table = "key_value_saveable";
            break;
        case MATCH_FORMEDITORGADGETITEM_CONTENT_URI:
            table = "form_editor_item";
            break;
        case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI:
            table = "form_editor_select_options";
            break;
        case MATCH_EVENTSGADGETITEM_CONTENT_URI:
            table = "events_gadget_item";
            break;
        case MATCH_LINKSGADGETITEM_CONTENT_URI:
            table = "links_item";
            break;
        case MATCH_PODCASTSGADGETITEM_CONTENT_URI:
            table = "podcasts_item";
            break;
        case MATCH_BOOKINGGADGETITEM_CONTENT_URI:
            table = "booking_item";
            break;
        case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI:
            table = "take_away_item";
            break;
        case MATCH_TAKEAWAYPRICE_CONTENT_URI:
            table = "take_away_item_price";
            break;
        case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI:
            table = "take_away_item_subproduct";
            break;
        case MATCH_TAKEAWAYCART_CONTENT_URI:
            table = "take_away_item_cart";
            break;
        case MATCH_COUNTRYRESPONSE_CONTENT_URI:
            table = "countries_list";
            break;
        case MATCH_LOGINUSER_CONTENT_URI:
            table = "login_user";
            break;
        case MATCH_FORECASTGADGETITEM_CONTENT_URI:
            table = "forecast_item";
            break;
        case MATCH_STAMPGADGETITEM_CONTENT_URI:
            table = "stamp_item";
            break;
        case MATCH_POIGADGETITEM_CONTENT_URI:
            table = "poi_item";
            break;
        case MATCH_POISTOREDGEOFENCE_CONTENT_URI:
            table = "poi_stored_geofece";
            break;
        case MATCH_APPCONTENT_CONTENT_URI:
            table = "app_content";
            break;
        case MATCH_APPSTATUSSETTINGS_CONTENT_URI:
            table = "app_status";
            break;
        case MATCH_BANNER_CONTENT_URI:
            table = "banner_images";
            break;
        case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI:
            table = "form_editor_conditional_logic";
            break;
        case MATCH_CUSTOMFIELD_CONTENT_URI:
            table = "custom_fields";
            break;
        case MATCH_ENDUSERCUSTOMFIELD_CONTENT_URI:
            table = "custom_end_user_fields";
            break;
        case MATCH_FLICKRITEM_URI:
            table = "flickr_data_items";
            break;
        case MATCH_FORMEDITORITEMKEEP_CONTENT_URI:
            table = "form_editor_keep_after_submit";
            break;
        case MATCH_NEWSITEM_CONTENT_URI:
            table = "news_items";
            break;
        case MATCH_ISSUANCE_CONTENT_URI:
            table = "stamp_history_items";
            break;
        case MATCH_TWITTERITEMRESPONSE_CONTENT_URI:
            table = "twitter_users";
            break;
        default:
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // An icMode value that is not an integer is logged and ignored, so the provider's default
        // conflict mode applies instead.
        final int conflictMode = UriBuilder.getInsertConflictMode(uri, defaultInsertConflictMode);
        // insertWithOnConflict returns the new row id, or -1 when no row was inserted, for example
        // when CONFLICT_IGNORE skips a clashing row.
        final long id = dbHelper.getWritableDatabase().insertWithOnConflict(table, null, values, conflictMode);

        // The notification goes out whatever the id, including -1.
        if (!UriBuilder.isIgnoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }

        // Example: a tags URI with new id 42 gives tags/42, and a row that was not inserted gives
        // a URI ending in -1; withAppendedPath keeps the request's query parameters and fragment
        // on the result.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /**
     * Updates rows of one table, restricted to a single _id when the URI is an item URI, and
     * returns the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table;

        // Unlike query, item cases write the id into the selection text rather than binding it, so
        // selectionArgs pass through unchanged and bind only the caller's own placeholders; the #
        // wildcard in the matcher keeps that id a digit string.
        switch (matcher.match(uri)) {
        case MATCH_CONTACTSANDSOCIALS_CONTENT_URI:
            table = "contacts_and_socials";
            break;
        case MATCH_CONTACTSANDSOCIALS_CONTENT_URI_ITEM:
            table = "contacts_and_socials";
            // Example: selection title = ? with URI contacts_and_socials/5 becomes _id=5 AND
            // (title = ?), and args [x] still fill the single placeholder.
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TAG_CONTENT_URI:
            table = "tags";
            break;
        case MATCH_TAG_CONTENT_URI_ITEM:
            table = "tags";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_ABOUTUSGADGETITEM_CONTENT_URI:
            table = "about_us_item";
            break;
        case MATCH_ABOUTUSGADGETITEM_CONTENT_URI_ITEM:
            table = "about_us_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_LOCATIONS_CONTENT_URI:
            table = "about_us_locations";
            break;
        case MATCH_LOCATIONS_CONTENT_URI_ITEM:
            table = "about_us_locations";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_QRCODEGADGETITEM_CONTENT_URI:
            table = "qr_code_item";
            break;
        case MATCH_QRCODEGADGETITEM_CONTENT_URI_ITEM:
            table = "qr_code_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_YOUTUBEGADGETITEM_CONTENT_URI:
            table = "gadget_item_you_tube";
            break;
        case MATCH_YOUTUBEGADGETITEM_CONTENT_URI_ITEM:
            table = "gadget_item_you_tube";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_YOUTUBECHANNEL_CONTENT_URI:
            table = "youtube_channel";
            break;
        case MATCH_YOUTUBECHANNEL_CONTENT_URI_ITEM:
            table = "youtube_channel";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI:
            table = "youtube_channel_video";
            break;
        case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI_ITEM:
            table = "youtube_channel_video";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_NEWSGADGETITEM_CONTENT_URI:
            table = "news_gadget_item";
            break;
        case MATCH_NEWSGADGETITEM_CONTENT_URI_ITEM:
            table = "news_gadget_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_RADIOGADGETITEM_CONTENT_URI:
            table = "radio_item";
            break;
        case MATCH_RADIOGADGETITEM_CONTENT_URI_ITEM:
            table = "radio_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_GOTOWEBGADGETITEM_CONTENT_URI:
            table = "gotoweb_item";
            break;
        case MATCH_GOTOWEBGADGETITEM_CONTENT_URI_ITEM:
            table = "gotoweb_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI:
            table = "employees_item";
            break;
        case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI_ITEM:
            table = "employees_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_GOODSGADGETITEM_CONTENT_URI:
            table = "goods_item";
            break;
        case MATCH_GOODSGADGETITEM_CONTENT_URI_ITEM:
            table = "goods_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_BLOGGADGETITEM_CONTENT_URI:
            table = "blog_item";
            break;
        case MATCH_BLOGGADGETITEM_CONTENT_URI_ITEM:
            table = "blog_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TWITTERGADGETITEM_CONTENT_URI:
            table = "twitter_item";
            break;
        case MATCH_TWITTERGADGETITEM_CONTENT_URI_ITEM:
            table = "twitter_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_INFORMATIONGADGETITEM_CONTENT_URI:
            table = "information_item";
            break;
        case MATCH_INFORMATIONGADGETITEM_CONTENT_URI_ITEM:
            table = "information_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_PHOTOGADGETITEM_CONTENT_URI:
            table = "photo_item";
            break;
        case MATCH_PHOTOGADGETITEM_CONTENT_URI_ITEM:
            table = "photo_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FLICKRGADGETITEM_CONTENT_URI:
            table = "flickr_item";
            break;
        case MATCH_FLICKRGADGETITEM_CONTENT_URI_ITEM:
            table = "flickr_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FACEBOOKGADGETITEM_CONTENT_URI:
            table = "facebook_item";
            break;
        case MATCH_FACEBOOKGADGETITEM_CONTENT_URI_ITEM:
            table = "facebook_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_SUBGADGET_CONTENT_URI:
            table = "sub_gadget";
            break;
        case MATCH_SUBGADGET_CONTENT_URI_ITEM:
            table = "sub_gadget";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_GADGET_CONTENT_URI:
            table = "gadget";
            break;
        case MATCH_GADGET_CONTENT_URI_ITEM:
            table = "gadget";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_KEYVALUESAVEABLE_CONTENT_URI:
            table = "key_value_saveable";
            break;
        case MATCH_KEYVALUESAVEABLE_CONTENT_URI_ITEM:
            table = "key_value_saveable";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FORMEDITORGADGETITEM_CONTENT_URI:
            table = "form_editor_item";
            break;
        case MATCH_FORMEDITORGADGETITEM_CONTENT_URI_ITEM:
            table = "form_editor_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI:
            table = "form_editor_select_options";
            break;
        case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI_ITEM:
            table = "form_editor_select_options";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_EVENTSGADGETITEM_CONTENT_URI:
            table = "events_gadget_item";
            break;
        case MATCH_EVENTSGADGETITEM_CONTENT_URI_ITEM:
            table = "events_gadget_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_LINKSGADGETITEM_CONTENT_URI:
            table = "links_item";
            break;
        case MATCH_LINKSGADGETITEM_CONTENT_URI_ITEM:
            table = "links_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_PODCASTSGADGETITEM_CONTENT_URI:
            table = "podcasts_item";
            break;
        case MATCH_PODCASTSGADGETITEM_CONTENT_URI_ITEM:
            table = "podcasts_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_BOOKINGGADGETITEM_CONTENT_URI:
            table = "booking_item";
            break;
        case MATCH_BOOKINGGADGETITEM_CONTENT_URI_ITEM:
            table = "booking_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI:
            table = "take_away_item";
            break;
        case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI_ITEM:
            table = "take_away_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TAKEAWAYPRICE_CONTENT_URI:
            table = "take_away_item_price";
            break;
        case MATCH_TAKEAWAYPRICE_CONTENT_URI_ITEM:
            table = "take_away_item_price";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI:
            table = "take_away_item_subproduct";
            break;
        case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI_ITEM:
            table = "take_away_item_subproduct";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TAKEAWAYCART_CONTENT_URI:
            table = "take_away_item_cart";
            break;
        case MATCH_TAKEAWAYCART_CONTENT_URI_ITEM:
            table = "take_away_item_cart";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_COUNTRYRESPONSE_CONTENT_URI:
            table = "countries_list";
            break;
        case MATCH_COUNTRYRESPONSE_CONTENT_URI_ITEM:
            table = "countries_list";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_LOGINUSER_CONTENT_URI:
            table = "login_user";
            break;
        case MATCH_LOGINUSER_CONTENT_URI_ITEM:
            table = "login_user";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FORECASTGADGETITEM_CONTENT_URI:
            table = "forecast_item";
            break;
        case MATCH_FORECASTGADGETITEM_CONTENT_URI_ITEM:
            table = "forecast_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_STAMPGADGETITEM_CONTENT_URI:
            table = "stamp_item";
            break;
        case MATCH_STAMPGADGETITEM_CONTENT_URI_ITEM:
            table = "stamp_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_POIGADGETITEM_CONTENT_URI:
            table = "poi_item";
            break;
        case MATCH_POIGADGETITEM_CONTENT_URI_ITEM:
            table = "poi_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_POISTOREDGEOFENCE_CONTENT_URI:
            table = "poi_stored_geofece";
            break;
        case MATCH_POISTOREDGEOFENCE_CONTENT_URI_ITEM:
            table = "poi_stored_geofece";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_APPCONTENT_CONTENT_URI:
            table = "app_content";
            break;
        case MATCH_APPCONTENT_CONTENT_URI_ITEM:
            table = "app_content";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_APPSTATUSSETTINGS_CONTENT_URI:
            table = "app_status";
            break;
        case MATCH_APPSTATUSSETTINGS_CONTENT_URI_ITEM:
            table = "app_status";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_BANNER_CONTENT_URI:
            table = "banner_images";
            break;
        case MATCH_BANNER_CONTENT_URI_ITEM:
            table = "banner_images";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI:
            table = "form_editor_conditional_logic";
            break;
        case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI_ITEM:
            table = "form_editor_conditional_logic";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_CUSTOMFIELD_CONTENT_URI:
            table = "custom_fields";
            break;
        case MATCH_CUSTOMFIELD_CONTENT_URI_ITEM:
            table = "custom_fields";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_ENDUSERCUSTOMFIELD_CONTENT_URI:
            table = "custom_end_user_fields";
            break;
        case MATCH_ENDUSERCUSTOMFIELD_CONTENT_URI_ITEM:
            table = "custom_end_user_fields";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FLICKRITEM_URI:
            table = "flickr_data_items";
            break;
        case MATCH_FLICKRITEM_URI_ITEM:
            table = "flickr_data_items";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FORMEDITORITEMKEEP_CONTENT_URI:
            table = "form_editor_keep_after_submit";
            break;
        case MATCH_FORMEDITORITEMKEEP_CONTENT_URI_ITEM:
            table = "form_editor_keep_after_submit";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_NEWSITEM_CONTENT_URI:
            table = "news_items";
            break;
        case MATCH_NEWSITEM_CONTENT_URI_ITEM:
            table = "news_items";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_ISSUANCE_CONTENT_URI:
            table = "stamp_history_items";
            break;
        case MATCH_ISSUANCE_CONTENT_URI_ITEM:
            table = "stamp_history_items";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TWITTERITEMRESPONSE_CONTENT_URI:
            table = "twitter_users";
            break;
        case MATCH_TWITTERITEMRESPONSE_CONTENT_URI_ITEM:
            table = "twitter_users";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        default:
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // A null selection on a directory URI updates every row of the table.
        final int count = dbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);

        // Observers are notified even when count is 0.
        if (!UriBuilder.isIgnoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }
        return count;
    }

    /**
     * Deletes rows of one table, restricted to a single _id for item URIs, and returns the number
     * removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table;

        // Table choice and id handling mirror update case for case, with the id spliced into the
        // selection text by composeIdSelection.
        switch (matcher.match(uri)) {
        case MATCH_CONTACTSANDSOCIALS_CONTENT_URI:
            table = "contacts_and_socials";
            break;
        case MATCH_CONTACTSANDSOCIALS_CONTENT_URI_ITEM:
            table = "contacts_and_socials";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TAG_CONTENT_URI:
            table = "tags";
            break;
        case MATCH_TAG_CONTENT_URI_ITEM:
            table = "tags";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_ABOUTUSGADGETITEM_CONTENT_URI:
            table = "about_us_item";
            break;
        case MATCH_ABOUTUSGADGETITEM_CONTENT_URI_ITEM:
            table = "about_us_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_LOCATIONS_CONTENT_URI:
            table = "about_us_locations";
            break;
        case MATCH_LOCATIONS_CONTENT_URI_ITEM:
            table = "about_us_locations";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_QRCODEGADGETITEM_CONTENT_URI:
            table = "qr_code_item";
            break;
        case MATCH_QRCODEGADGETITEM_CONTENT_URI_ITEM:
            table = "qr_code_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_YOUTUBEGADGETITEM_CONTENT_URI:
            table = "gadget_item_you_tube";
            break;
        case MATCH_YOUTUBEGADGETITEM_CONTENT_URI_ITEM:
            table = "gadget_item_you_tube";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_YOUTUBECHANNEL_CONTENT_URI:
            table = "youtube_channel";
            break;
        case MATCH_YOUTUBECHANNEL_CONTENT_URI_ITEM:
            table = "youtube_channel";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI:
            table = "youtube_channel_video";
            break;
        case MATCH_YOUTUBECHANNELVIDEO_CONTENT_URI_ITEM:
            table = "youtube_channel_video";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_NEWSGADGETITEM_CONTENT_URI:
            table = "news_gadget_item";
            break;
        case MATCH_NEWSGADGETITEM_CONTENT_URI_ITEM:
            table = "news_gadget_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_RADIOGADGETITEM_CONTENT_URI:
            table = "radio_item";
            break;
        case MATCH_RADIOGADGETITEM_CONTENT_URI_ITEM:
            table = "radio_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_GOTOWEBGADGETITEM_CONTENT_URI:
            table = "gotoweb_item";
            break;
        case MATCH_GOTOWEBGADGETITEM_CONTENT_URI_ITEM:
            table = "gotoweb_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI:
            table = "employees_item";
            break;
        case MATCH_EMPLOYEESGADGETITEM_CONTENT_URI_ITEM:
            table = "employees_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_GOODSGADGETITEM_CONTENT_URI:
            table = "goods_item";
            break;
        case MATCH_GOODSGADGETITEM_CONTENT_URI_ITEM:
            table = "goods_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_BLOGGADGETITEM_CONTENT_URI:
            table = "blog_item";
            break;
        case MATCH_BLOGGADGETITEM_CONTENT_URI_ITEM:
            table = "blog_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TWITTERGADGETITEM_CONTENT_URI:
            table = "twitter_item";
            break;
        case MATCH_TWITTERGADGETITEM_CONTENT_URI_ITEM:
            table = "twitter_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_INFORMATIONGADGETITEM_CONTENT_URI:
            table = "information_item";
            break;
        case MATCH_INFORMATIONGADGETITEM_CONTENT_URI_ITEM:
            table = "information_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_PHOTOGADGETITEM_CONTENT_URI:
            table = "photo_item";
            break;
        case MATCH_PHOTOGADGETITEM_CONTENT_URI_ITEM:
            table = "photo_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FLICKRGADGETITEM_CONTENT_URI:
            table = "flickr_item";
            break;
        case MATCH_FLICKRGADGETITEM_CONTENT_URI_ITEM:
            table = "flickr_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FACEBOOKGADGETITEM_CONTENT_URI:
            table = "facebook_item";
            break;
        case MATCH_FACEBOOKGADGETITEM_CONTENT_URI_ITEM:
            table = "facebook_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_SUBGADGET_CONTENT_URI:
            table = "sub_gadget";
            break;
        case MATCH_SUBGADGET_CONTENT_URI_ITEM:
            table = "sub_gadget";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_GADGET_CONTENT_URI:
            table = "gadget";
            break;
        case MATCH_GADGET_CONTENT_URI_ITEM:
            table = "gadget";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_KEYVALUESAVEABLE_CONTENT_URI:
            table = "key_value_saveable";
            break;
        case MATCH_KEYVALUESAVEABLE_CONTENT_URI_ITEM:
            table = "key_value_saveable";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FORMEDITORGADGETITEM_CONTENT_URI:
            table = "form_editor_item";
            break;
        case MATCH_FORMEDITORGADGETITEM_CONTENT_URI_ITEM:
            table = "form_editor_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI:
            table = "form_editor_select_options";
            break;
        case MATCH_FORMEDITORSELECTOPTIONS_CONTENT_URI_ITEM:
            table = "form_editor_select_options";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_EVENTSGADGETITEM_CONTENT_URI:
            table = "events_gadget_item";
            break;
        case MATCH_EVENTSGADGETITEM_CONTENT_URI_ITEM:
            table = "events_gadget_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_LINKSGADGETITEM_CONTENT_URI:
            table = "links_item";
            break;
        case MATCH_LINKSGADGETITEM_CONTENT_URI_ITEM:
            table = "links_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_PODCASTSGADGETITEM_CONTENT_URI:
            table = "podcasts_item";
            break;
        case MATCH_PODCASTSGADGETITEM_CONTENT_URI_ITEM:
            table = "podcasts_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_BOOKINGGADGETITEM_CONTENT_URI:
            table = "booking_item";
            break;
        case MATCH_BOOKINGGADGETITEM_CONTENT_URI_ITEM:
            table = "booking_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI:
            table = "take_away_item";
            break;
        case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI_ITEM:
            table = "take_away_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TAKEAWAYPRICE_CONTENT_URI:
            table = "take_away_item_price";
            break;
        case MATCH_TAKEAWAYPRICE_CONTENT_URI_ITEM:
            table = "take_away_item_price";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI:
            table = "take_away_item_subproduct";
            break;
        case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI_ITEM:
            table = "take_away_item_subproduct";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TAKEAWAYCART_CONTENT_URI:
            table = "take_away_item_cart";
            break;
        case MATCH_TAKEAWAYCART_CONTENT_URI_ITEM:
            table = "take_away_item_cart";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_COUNTRYRESPONSE_CONTENT_URI:
            table = "countries_list";
            break;
        case MATCH_COUNTRYRESPONSE_CONTENT_URI_ITEM:
            table = "countries_list";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_LOGINUSER_CONTENT_URI:
            table = "login_user";
            break;
        case MATCH_LOGINUSER_CONTENT_URI_ITEM:
            table = "login_user";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FORECASTGADGETITEM_CONTENT_URI:
            table = "forecast_item";
            break;
        case MATCH_FORECASTGADGETITEM_CONTENT_URI_ITEM:
            table = "forecast_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_STAMPGADGETITEM_CONTENT_URI:
            table = "stamp_item";
            break;
        case MATCH_STAMPGADGETITEM_CONTENT_URI_ITEM:
            table = "stamp_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_POIGADGETITEM_CONTENT_URI:
            table = "poi_item";
            break;
        case MATCH_POIGADGETITEM_CONTENT_URI_ITEM:
            table = "poi_item";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_POISTOREDGEOFENCE_CONTENT_URI:
            table = "poi_stored_geofece";
            break;
        case MATCH_POISTOREDGEOFENCE_CONTENT_URI_ITEM:
            table = "poi_stored_geofece";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_APPCONTENT_CONTENT_URI:
            table = "app_content";
            break;
        case MATCH_APPCONTENT_CONTENT_URI_ITEM:
            table = "app_content";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_APPSTATUSSETTINGS_CONTENT_URI:
            table = "app_status";
            break;
        case MATCH_APPSTATUSSETTINGS_CONTENT_URI_ITEM:
            table = "app_status";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_BANNER_CONTENT_URI:
            table = "banner_images";
            break;
        case MATCH_BANNER_CONTENT_URI_ITEM:
            table = "banner_images";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI:
            table = "form_editor_conditional_logic";
            break;
        case MATCH_CONDITIONALLOGICFORMEDITOR_CONTENT_URI_ITEM:
            table = "form_editor_conditional_logic";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_CUSTOMFIELD_CONTENT_URI:
            table = "custom_fields";
            break;
        case MATCH_CUSTOMFIELD_CONTENT_URI_ITEM:
            table = "custom_fields";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_ENDUSERCUSTOMFIELD_CONTENT_URI:
            table = "custom_end_user_fields";
            break;
        case MATCH_ENDUSERCUSTOMFIELD_CONTENT_URI_ITEM:
            table = "custom_end_user_fields";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FLICKRITEM_URI:
            table = "flickr_data_items";
            break;
        case MATCH_FLICKRITEM_URI_ITEM:
            table = "flickr_data_items";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_FORMEDITORITEMKEEP_CONTENT_URI:
            table = "form_editor_keep_after_submit";
            break;
        case MATCH_FORMEDITORITEMKEEP_CONTENT_URI_ITEM:
            table = "form_editor_keep_after_submit";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_NEWSITEM_CONTENT_URI:
            table = "news_items";
            break;
        case MATCH_NEWSITEM_CONTENT_URI_ITEM:
            table = "news_items";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_ISSUANCE_CONTENT_URI:
            table = "stamp_history_items";
            break;
        case MATCH_ISSUANCE_CONTENT_URI_ITEM:
            table = "stamp_history_items";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        case MATCH_TWITTERITEMRESPONSE_CONTENT_URI:
            table = "twitter_users";
            break;
        case MATCH_TWITTERITEMRESPONSE_CONTENT_URI_ITEM:
            table = "twitter_users";
            selection = composeIdSelection(selection, uri.getLastPathSegment(), "_id");
            break;
        default:
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // With a directory URI and a null selection every row of the table is deleted, and the
        // count of removed rows is returned.
        final int count = dbHelper.getWritableDatabase().delete(table, selection, selectionArgs);

        // As in update, observers hear of the delete even when no row was removed.
        if (!UriBuilder.isIgnoreNotify(uri)) {
            notifyUri(contentResolver, uri);
        }

        return count;
    }

    /**
     * Static so code outside the provider can signal changes with the same fan-out; it runs the
     * shared matcher on the URI to find which views also read the changed table.
     */
    public static void notifyUri(ContentResolver cr, Uri uri) {
        // The changed URI itself is signalled first for every match code, registered or not.
        cr.notifyChange(uri, null);
        // Only tables that feed a view need a case here; a view added to the schema gets no change
        // signal unless its source tables are added to this switch.
        switch (matcher.match(uri)) {
            // Writes to take-away items, prices or sub-products can change both views built over
            // them, so both view URIs are signalled; they are built through contentUri and carry
            // no fragment or parameters.
            case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI: case MATCH_TAKEAWAYGADGETITEM_CONTENT_URI_ITEM:
            case MATCH_TAKEAWAYPRICE_CONTENT_URI: case MATCH_TAKEAWAYPRICE_CONTENT_URI_ITEM:
            case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI: case MATCH_TAKEAWAYSUBPRODUCT_CONTENT_URI_ITEM:
                cr.notifyChange(contentUri("take_away_price_view"), null);
                cr.notifyChange(contentUri("take_away_subproduct_view"), null);
                break;
            // Gadget and sub_gadget rows feed the subgadget_with_gadget view, so its URI is
            // signalled after writes to either table.
            case MATCH_SUBGADGET_CONTENT_URI: case MATCH_SUBGADGET_CONTENT_URI_ITEM:
            case MATCH_GADGET_CONTENT_URI: case MATCH_GADGET_CONTENT_URI_ITEM:
                cr.notifyChange(contentUri("subgadget_with_gadget"), null);
                break;
        }
    }

    /**
     * Check if change notification is suppressed for the uri of a
     * query/insert/update/delete operation.
     */
    @Deprecated
    protected static boolean ignoreNotify(Uri uri) {
        // Delegates to UriBuilder so both names test the same fragment.
        return UriBuilder.isIgnoreNotify(uri);
    }

    /**
     * Same result as contentUri(path).
     */
    @Deprecated
    public static Uri getContentUri(String path) {
        return getUriBuilder().append(path).build();
    }

    /**
     * Get content uri.
     * @param path The table path
     */
    public static Uri contentUri(String path) {
        // Example: path tags gives the tags directory URI, which the matcher maps to 0x1022.
        return getUriBuilder().append(path).build();
    }

    @Deprecated
    public static Uri getContentUri(String path, long id) {
        return getUriBuilder().append(path).append(id).build();
    }

    /**
     * Get item content uri.
     * @param path The table path
     * @param id The id of the item
     */
    public static Uri contentUri(String path, long id) {
        // The id becomes a decimal segment: tags with 7 gives tags/7, which matches item code
        // 0x1031.
        return getUriBuilder().append(path).append(id).build();
    }

    @Deprecated
    public static Uri getContentUri(String path, String id) {
        return getUriBuilder().append(path).append(id).build();
    }

    public static Uri contentUri(String path, String id) {
        // The id goes through append(String), so a null or empty id leaves the directory URI and
        // the result matches the directory code rather than an item code.
        return getUriBuilder().append(path).append(id).build();
    }

    @Deprecated
    public static Uri getNoNotifyContentUri(String path) {
        return getUriBuilder().append(path).noNotify().build();
    }

    public static Uri contentUriNoNotify(String path) {
        // Adds the no-notify fragment, so insert, bulkInsert, update and delete through this URI
        // change rows without signalling observers; query does not read the fragment.
        return getUriBuilder().append(path).noNotify().build();
    }

    @Deprecated
    public static Uri getNoNotifyContentUri(String path, long id) {
        return getUriBuilder().append(path).append(id).noNotify().build();
    }

    public static Uri contentUriNoNotify(String path, long id) {
        // Item URI with the no-notify fragment; an update or delete through it touches one row
        // silently.
        return getUriBuilder().append(path).append(id).noNotify().build();
    }

    public static Uri contentUriNoNotify(String path, String id) {
        // String-id form of the silent item URI; a null or empty id leaves a silent directory URI.
        return getUriBuilder().append(path).append(id).noNotify().build();
    }

    @Deprecated
    public static Uri getContentUriGroupBy(String path, String groupBy) {
        return getUriBuilder().append(path).groupBy(groupBy).build();
    }

    public static Uri contentUriGroupBy(String path, String groupBy) {
        // The group-by text travels as an encoded query parameter and reaches SQL unchanged
        // through query's call to getGroupBy.
        return getUriBuilder().append(path).groupBy(groupBy).build();
    }

    @Deprecated
    public static Uri getContentWithLimitUri(String path, int limit) {
        return getUriBuilder().append(path).limit(limit).build();
    }

    public static Uri contentUriWithLimit(String path, int limit) {
        // Only query reads the limit; the write methods ignore it.
        return getUriBuilder().append(path).limit(limit).build();
    }

    public static Uri contentUriInsertNoNotify(String path, int conflicResolution) {
        // icMode carries an int conflict constant as decimal text that insert parses back;
        // bulkInsert reads only biMode, so this parameter has no effect on bulk inserts.
        return getUriBuilder().append(path).noNotify().insertConflictMode(conflicResolution).build();
    }

    public static Uri contentUriInsert(String path, int conflicResolution) {
        // Same as contentUriInsertNoNotify but the insert still notifies observers.
        return getUriBuilder().append(path).insertConflictMode(conflicResolution).build();
    }

    public static Uri contentUriBulkInsertNoNotify(String path, BulkInsertConflictMode conflict) {
        // Combines no-notify with an explicit bulk mode, so bulkInsert neither falls back to the
        // default mode nor sends a notification.
        return getUriBuilder().append(path).noNotify().bulkInsertMode(conflict).build();
    }

    public static Uri contentUriBulkInsert(String path, BulkInsertConflictMode conflict) {
        // Sets only the bulk mode; bulkInsert still notifies after its transaction ends.
        return getUriBuilder().append(path).bulkInsertMode(conflict).build();
    }

    public static UriBuilder getUriBuilder() {
        // Each call starts a new builder from BASE_URI, so chained calls on one result never leak
        // into another.
        return new UriBuilder(BASE_URI);
    }

    /**
     * Create an id selection, combined with the original selection if there is one.
     * @param idColumn Column to determine the ID
     */
    public static String composeIdSelection(String originalSelection, String id, String idColumn) {
        // Example: original title = ? with id 5 and column _id gives _id=5 AND (title = ?); a null
        // or empty original gives just _id=5. The original is wrapped in parentheses so an OR
        // inside it cannot escape the id condition.
        final StringBuffer sb = new StringBuffer();

        sb.append(idColumn).append('=').append(id);

        if (!TextUtils.isEmpty(originalSelection)) {
            sb.append(" AND (").append(originalSelection).append(')');
        }
        return sb.toString();
    }

    /**
     * Concatenate two selection strings with " AND " token. Handle empty cases.
     * @return Non-null string if a or b - non-empty
     */
    public static String concatenateWhere(String a, String b) {
        // Cases: a empty returns b as given, even null; b empty returns a; both present gives (a)
        // AND (b), e.g. name = ? and _id = ? become (name = ?) AND (_id = ?). The parentheses stop
        // an OR in either part from weakening the other.
        if (!TextUtils.isEmpty(a)) {
            if (TextUtils.isEmpty(b)) {
                b = a;
            } else {
                b = "(" + a + ") AND (" + b + ")";
            }
        }
        return b;
    }

    /**
     * Append selection arguments. Handle empty cases.
     * @return non-null string array if originalValues or newValues are non-empty.
     */
    public static String[] appendSelectionArgs(String[] originalValues, String[] newValues) {
        final String[] result;

        // When one side is null or empty the other array is returned itself, not a copy, and two
        // null inputs return null; only when both have entries is a new array made.
        if (originalValues == null || originalValues.length == 0) {
            result = newValues;
        } else {
            if (newValues == null || newValues.length == 0) {
                result = originalValues;
            } else {
                // Original arguments go first so they bind to the caller's placeholders, which
                // concatenateWhere also places first; example: [x] and [7] give the new array [x,
                // 7].
                result = new String[originalValues.length + newValues.length];
                System.arraycopy(originalValues, 0, result, 0, originalValues.length);
                System.arraycopy(newValues, 0, result, originalValues.length, newValues.length);
            }
        }
        return result;
    }

    /**
     * Wraps one mutable Uri.Builder; each option method changes that builder and returns this, so
     * calls chain and build can be called more than once. The static readers decode the same
     * fragment and parameters the chain writes, which keeps writer and reader in one class.
     */
    public static class UriBuilder {
        /**
         * Written as the URI fragment by noNotify and compared by isIgnoreNotify; a URI with any
         * other fragment, or none, still notifies.
         */
        public static final String FRAGMENT_NO_NOTIFY = "no-notify";

        /** Parameter with row limit */
        public static final String QUERY_LIMIT = "limit";

        /** Parameter with the group-by clause */
        public static final String QUERY_GROUP_BY = "groupBy";

        /**
         * Query parameter for insert's conflict mode, carried as the decimal text of an int.
         */
        public static final String QUERY_INSERT_CONFLICT_MODE = "icMode";

        /**
         * Query parameter for bulkInsert's mode, carried as the enum constant's name.
         */
        public static final String QUERY_BULK_INSERT_CONFLICT_MODE = "biMode";

        /**
         * raw() hands out this same builder, so edits made through it show up in later build
         * calls.
         */
        private Uri.Builder uri;

        public UriBuilder(Uri uri) {
            // buildUpon starts from the URI's path, query and fragment, so options already on the
            // source URI stay and new ones are added to them.
            this.uri = uri.buildUpon();
        }

        public UriBuilder(String uri) {
            // Same as the Uri constructor but parses the string first.
            this.uri = Uri.parse(uri).buildUpon();
        }

        public UriBuilder append(String path) {
            // A null or empty path is skipped instead of producing an empty segment.
            if (!TextUtils.isEmpty(path)) {
                uri.appendPath(path);
            }
            return this;
        }

        public UriBuilder append(long id) {
            // Unlike append(String), every id is written; a negative id such as -1 produces a
            // segment with a minus sign, which the # wildcard does not match.
            uri.appendPath(String.valueOf(id));
            return this;
        }

        public UriBuilder noNotify() {
            // fragment replaces any fragment already present, so calling noNotify twice still
            // leaves a single no-notify marker.
            uri.fragment(FRAGMENT_NO_NOTIFY);
            return this;
        }

        public UriBuilder limit(int limit) {
            // appendQueryParameter adds rather than replaces, so calling limit twice puts two
            // limit parameters on the URI and getQueryParameter then returns the first one.
            uri.appendQueryParameter(QUERY_LIMIT, String.valueOf(limit));
            return this;
        }

        public UriBuilder insertConflictMode(int conflictMode) {
            // The int is stored as decimal text; getInsertConflictMode parses it back with
            // Integer.parseInt.
            uri.appendQueryParameter(QUERY_INSERT_CONFLICT_MODE, String.valueOf(conflictMode));
            return this;
        }

        public UriBuilder bulkInsertMode(BulkInsertConflictMode conflict) {
            // name() writes INSERT or REPLACE, the exact form that valueOf in
            // getBulkInsertConflictMode needs; a null conflict throws here.
            uri.appendQueryParameter(QUERY_BULK_INSERT_CONFLICT_MODE, conflict.name());
            return this;
        }

        public UriBuilder groupBy(String groupBy) {
            // appendQueryParameter encodes the value and getQueryParameter decodes it, so commas
            // and spaces in the clause survive the round trip.
            uri.appendQueryParameter(QUERY_GROUP_BY, groupBy);
            return this;
        }

        public Uri build() {
            // Builds from the current state without resetting it, so later calls on this builder
            // add to what was already there.
            return uri.build();
        }

        /**
         * Get raw Uri builder
         */
        public Uri.Builder raw() {
            // Lets callers add Uri.Builder options this class has no method for, on the same
            // builder that build reads.
            return uri;
        }

        /**
         * Check if uri has fragment to suppress notify
         */
        public static boolean isIgnoreNotify(Uri uri) {
            // Compares the fragment only, so query parameters do not affect notification; a URI
            // with no fragment gives null here and therefore notifies.
            return FRAGMENT_NO_NOTIFY.equals(uri.getFragment());
        }

        public static BulkInsertConflictMode getBulkInsertConflictMode(Uri uri, BulkInsertConflictMode defValue) {
            final String mode = uri.getQueryParameter(QUERY_BULK_INSERT_CONFLICT_MODE);

            // A missing or empty parameter yields defValue; any other text has to name an enum
            // constant exactly, case included.
            return TextUtils.isEmpty(mode) ? defValue : BulkInsertConflictMode.valueOf(mode);
        }

        public static int getInsertConflictMode(Uri uri, int defValue) {
            final String mode = uri.getQueryParameter(QUERY_INSERT_CONFLICT_MODE);

            // Example: icMode=abc is logged and the caller's default comes back; no parse
            // exception leaves this method.
            if (!TextUtils.isEmpty(mode)) {
                try {
                    defValue = Integer.parseInt(mode);
                } catch (NumberFormatException e) {
                    // The exception is logged only; defValue is returned unchanged.
                    Log.e(TAG, "getInsertConflict parse mode error", e);
                }
            }
            return defValue;
        }

        /**
         * Null when the URI has no limit parameter, which query passes on so SQLite gets no LIMIT
         * clause.
         */
        public static String getLimit(Uri uri) {
            return uri.getQueryParameter(QUERY_LIMIT);
        }

        /**
         * Null when absent, which query passes on so the statement gets no GROUP BY clause.
         */
        public static String getGroupBy(Uri uri) {
            return uri.getQueryParameter(QUERY_GROUP_BY);
        }

        /* Factory Methods */

        public static Uri contentUri(Uri uri, long id) {
            // Factory methods from here start from a given URI instead of BASE_URI, so options can
            // be added to a URI that already names a table; e.g. a tags URI with 7 gives the
            // tags/7 item URI.
            return new UriBuilder(uri).append(id).build();
        }

        public static Uri contentUri(Uri uri, String id) {
            return new UriBuilder(uri).append(id).build();
        }

        /**
         * Adds only the fragment; the source URI's path and parameters stay as they are.
         */
        public static Uri contentUriNoNotify(Uri uri) {
            return new UriBuilder(uri).noNotify().build();
        }

        public static Uri contentUriNoNotify(Uri uri, long id) {
            return new UriBuilder(uri).append(id).noNotify().build();
        }

        public static Uri contentUriNoNotify(Uri uri, String id) {
            return new UriBuilder(uri).append(id).noNotify().build();
        }

        public static Uri contentUriWithLimit(Uri uri, int limit) {
            // Only query reads the limit, so this is useful only for URIs passed to query.
            return new UriBuilder(uri).limit(limit).build();
        }

        public static Uri contentUriGroupBy(Uri uri, String groupBy) {
            // The clause reaches query through getGroupBy; write methods ignore it.
            return new UriBuilder(uri).groupBy(groupBy).build();
        }

        public static Uri contentUriInsertNoNotify(Uri uri, int conflicResolution) {
            // Silent insert with an explicit conflict mode; insert parses the mode back from
            // icMode.
            return new UriBuilder(uri).noNotify().insertConflictMode(conflicResolution).build();
        }

        public static Uri contentUriInsert(Uri uri, int conflicResolution) {
            return new UriBuilder(uri).insertConflictMode(conflicResolution).build();
        }

        public static Uri contentUriBulkInsertNoNotify(Uri uri, BulkInsertConflictMode conflict) {
            // Silent bulk insert with an explicit mode; bulkInsert reads it from biMode.
            return new UriBuilder(uri).noNotify().bulkInsertMode(conflict).build();
        }

        public static Uri contentUriBulkInsert(Uri uri, BulkInsertConflictMode conflict) {
            return new UriBuilder(uri).bulkInsertMode(conflict).build();
        }
    }

}
