/*
 * Defines the app's SQLite schema as SQL strings and runs them. onCreate executes every CREATE
 * statement in a fixed order: the tables first, then the one unique index, then six views that
 * join those tables. onDrop removes the same tables and views with IF EXISTS guards. The class
 * keeps no state, and each method acts only on the SQLiteDatabase it is given. Dropping and then
 * creating gives an empty database, because no statement copies rows across. Table names appear
 * twice, once inside the CREATE strings and again as literals in onDrop, so a rename or a new
 * table has to be made in both places, and the views have to keep matching the columns they
 * select.
 */
package com.lannoren.appmakerstorenative.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * Has only static members, so callers use it without an instance; the CREATE strings are public
 * and other code can also read or execute them directly.
 */
public class AppSchema {

    /**
     * Neither method here reads this number. Editing a CREATE string changes only databases built
     * by a later onCreate, because nothing in this class alters a table that already exists.
     */
    public static final int DB_VERSION = 19;
    /**
     * A bare file name with no directory part; neither onCreate nor onDrop uses it.
     */
    public static final String DB_NAME = "database.db";

    // tables

    public static final String SQL_CREATE_CONTACTS_AND_SOCIALS = "create table contacts_and_socials(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " val TEXT," +
            " type INTEGER," +
            " title TEXT," +
            " parentId INTEGER," +
            " item_type TEXT)";
    /**
     * AUTOINCREMENT on _id means SQLite never reuses an id, even after the row with the largest id
     * is deleted; tables without it pick the current largest rowid plus one.
     * information_with_tags_view links a tag to an information_item by matching this parent_id to
     * that item's _id.
     */
    public static final String SQL_CREATE_TAGS = "create table tags(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " position INTEGER," +
            " parent_id INTEGER," +
            " gadget_id INTEGER," +
            " title TEXT)";

    /**
     * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, which makes it an alias of the rowid: an
     * explicit value is stored as given and must be unique, and an omitted one is assigned
     * automatically. The trailing parent_id, root_id, position and updated_at columns recur in
     * most item tables below. Both about-us views join to this table on _id, and because it is
     * unique each location or contact row matches at most one row here.
     */
    public static final String SQL_CREATE_ABOUT_US_ITEM = "create table about_us_item(" +
            " description TEXT," +
            " url TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * Every column except _id is declared INTEGER, which in SQLite sets INTEGER affinity, not a
     * strict type. Text such as "42" is stored as the integer 42, 52.5 stays a REAL, and text that
     * is not a number is kept as TEXT. The link column is parentId, in camel case unlike the
     * parent_id used in most tables, and about_us_location_by_gadget_id joins on that exact name.
     */
    public static final String SQL_CREATE_ABOUT_US_LOCATIONS = "create table about_us_locations(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " address INTEGER," +
            " website INTEGER," +
            " title INTEGER," +
            " latitude INTEGER," +
            " longitude INTEGER," +
            " parentId INTEGER)";
    /**
     * Every QR variant shares one row shape with a free-text type column. No CHECK ties type to
     * which of link, email, text, phone or the sms_* columns is filled, so the columns a row does
     * not use stay NULL.
     */
    public static final String SQL_CREATE_QR_CODE_ITEM = "create table qr_code_item(" +
            " url TEXT," +
            " type TEXT," +
            " description TEXT," +
            " image_large TEXT," +
            " image_small TEXT," +
            " image_original TEXT," +
            " link TEXT," +
            " email TEXT," +
            " title TEXT," +
            " text TEXT," +
            " phone TEXT," +
            " sms_text TEXT," +
            " sms_phone TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * Uses the common trailing columns. No key or view in this schema connects it to
     * youtube_channel or youtube_channel_video.
     */
    public static final String SQL_CREATE_GADGET_ITEM_YOU_TUBE = "create table gadget_item_you_tube(" +
            " movie_key TEXT," +
            " url_type TEXT," +
            " channel TEXT," +
            " url TEXT," +
            " title TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * _id is TEXT PRIMARY KEY, so it is not a rowid alias. SQLite enforces its uniqueness through
     * a separate index, and a second insert with the same _id fails with a constraint error.
     * SQLite still accepts NULL in a non-integer primary key, and NULL values never count as
     * duplicates of each other.
     */
    public static final String SQL_CREATE_YOUTUBE_CHANNEL = "create table youtube_channel(" +
            " _id TEXT PRIMARY KEY," +
            " channel_id TEXT," +
            " uploads_id TEXT)";
    /**
     * This is the only table whose columns are NOT NULL, and none of them has a default, so an
     * insert that leaves out channel_name, video_key, video_title or uploaded fails. The unique
     * index created after the tables also stops one channel_name from holding the same video_key
     * twice. A second copy raises a constraint error unless the insert uses a conflict mode such
     * as REPLACE or IGNORE.
     */
    public static final String SQL_CREATE_YOUTUBE_CHANNEL_VIDEO = "create table youtube_channel_video(" +
            " _id INTEGER PRIMARY KEY," +
            " channel_name TEXT NOT NULL," +
            " video_key TEXT NOT NULL," +
            " video_title TEXT NOT NULL," +
            " uploaded INTEGER NOT NULL)";
    /**
     * Has the same seven columns as gotoweb_item, links_item, podcasts_item and facebook_item: url
     * and title, plus the common trailing columns.
     */
    public static final String SQL_CREATE_NEWS_GADGET_ITEM = "create table news_gadget_item(" +
            " url TEXT," +
            " title TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * url_ogg sits beside url, so one row can carry two stream addresses; either can be NULL
     * because no column here is constrained.
     */
    public static final String SQL_CREATE_RADIO_ITEM = "create table radio_item(" +
            " url TEXT," +
            " url_ogg TEXT," +
            " title TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    public static final String SQL_CREATE_GOTOWEB_ITEM = "create table gotoweb_item(" +
            " url TEXT," +
            " title TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * The column order here is the order of SELECT * results, so adding a column in the middle
     * shifts the index of every later column for code that reads a cursor by position. is_owner is
     * a plain INTEGER with no default or check. The photo_*, qr_code_* and six photo1_android_*
     * columns are separate TEXT values that the database never derives from one another.
     */
    public static final String SQL_CREATE_EMPLOYEES_ITEM = "create table employees_item(" +
            " name TEXT," +
            " description TEXT," +
            " employee_position TEXT," +
            " is_owner INTEGER," +
            " photo_small TEXT," +
            " photo_large TEXT," +
            " photo_original TEXT," +
            " qr_code_small TEXT," +
            " qr_code_large TEXT," +
            " qr_code_original TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER," +
            " photo1_android_320 TEXT," +
            " photo1_android_480 TEXT," +
            " photo1_android_800 TEXT," +
            " photo1_android_1280 TEXT," +
            " photo1_android_1920 TEXT," +
            " photo1_android_2560 TEXT)";
    /**
     * Photos are stored only as photo_small, photo_large and photo_original; unlike employees_item
     * and blog_item, this table has no photo1_android_* columns.
     */
    public static final String SQL_CREATE_GOODS_ITEM = "create table goods_item(" +
            " description TEXT," +
            " photo_small TEXT," +
            " photo_large TEXT," +
            " title TEXT," +
            " photo_original TEXT," +
            " link TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * created_at and updated_at are INTEGER with no default, so the database fills neither one.
     * comments_allowed also has no default and reads back as NULL when an insert leaves it out.
     */
    public static final String SQL_CREATE_BLOG_ITEM = "create table blog_item(" +
            " body TEXT," +
            " photo_small TEXT," +
            " photo_large TEXT," +
            " title TEXT," +
            " photo_original TEXT," +
            " created_at INTEGER," +
            " comments_allowed INTEGER," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER," +
            " photo1_android_320 TEXT," +
            " photo1_android_480 TEXT," +
            " photo1_android_800 TEXT," +
            " photo1_android_1280 TEXT," +
            " photo1_android_1920 TEXT," +
            " photo1_android_2560 TEXT)";
    /**
     * Holds only a title and the common trailing columns. twitter_users has its own parent_id, but
     * no declared foreign key connects the two tables.
     */
    public static final String SQL_CREATE_TWITTER_ITEM = "create table twitter_item(" +
            " title TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * latitude and longitude are INTEGER here, REAL in poi_item, and TEXT in forecast_item and
     * stamp_item. Under INTEGER affinity a value like 48.85 is still stored as REAL, because it
     * cannot become an integer without loss. Rows nest through parent_id:
     * information_with_tags_view finds a row's children by matching their parent_id to its _id.
     */
    public static final String SQL_CREATE_INFORMATION_ITEM = "create table information_item(" +
            " description TEXT," +
            " type TEXT," +
            " title TEXT," +
            " photo_small TEXT," +
            " photo_large TEXT," +
            " photo_original TEXT," +
            " address TEXT," +
            " latitude INTEGER," +
            " longitude INTEGER," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * Same columns as goods_item except link.
     */
    public static final String SQL_CREATE_PHOTO_ITEM = "create table photo_item(" +
            " description TEXT," +
            " photo_small TEXT," +
            " photo_large TEXT," +
            " title TEXT," +
            " photo_original TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * photoset_id has INTEGER affinity and data_type is free TEXT. flickr_data_items has a
     * gadget_id column but no declared link to this table's _id.
     */
    public static final String SQL_CREATE_FLICKR_ITEM = "create table flickr_item(" +
            " title TEXT," +
            " url TEXT," +
            " data_type TEXT," +
            " photoset_id INTEGER," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    public static final String SQL_CREATE_FACEBOOK_ITEM = "create table facebook_item(" +
            " url TEXT," +
            " title TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * Holds gadget_id, parent_gadget_id and parent_id with no declared foreign keys, so a row can
     * name a gadget that does not exist. subgadget_with_gadget uses an inner join and leaves such
     * rows out.
     */
    public static final String SQL_CREATE_SUB_GADGET = "create table sub_gadget(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " gadget_id INTEGER," +
            " parent_gadget_id INTEGER," +
            " parent_id INTEGER)";
    /**
     * _id is a rowid alias, so the view's join on Gadget._id = sub_gadget.gadget_id is a direct
     * rowid lookup and each sub_gadget row matches at most one gadget. events_count gets 0 only
     * when an insert leaves the column out; an explicit NULL stays NULL. key is also an SQL
     * keyword, but SQLite accepts it unquoted as a column name.
     */
    public static final String SQL_CREATE_GADGET = "create table gadget(" +
            " _id INTEGER PRIMARY KEY," +
            " blocked INTEGER," +
            " icon_small TEXT," +
            " icon_large TEXT," +
            " icon_original TEXT," +
            " photo_small TEXT," +
            " photo_large TEXT," +
            " photo_original TEXT," +
            " is_sub INTEGER," +
            " key INTEGER," +
            " position INTEGER," +
            " title TEXT," +
            " icon_is_dynamic_svg INTEGER," +
            " events_count INTEGER DEFAULT (0)," +
            " info_title TEXT," +
            " info_description TEXT," +
            " info_is_default_email INTEGER," +
            " info_default_email TEXT," +
            " is_finished INTEGER," +
            " photo1_android_320 TEXT," +
            " photo1_android_480 TEXT," +
            " photo1_android_800 TEXT," +
            " photo1_android_1280 TEXT," +
            " photo1_android_1920 TEXT," +
            " photo1_android_2560 TEXT)";
    /**
     * A value can go into value_text, value_int or value_real beside an integer type column. The
     * schema does not tie type to any one value column or stop several from being filled.
     * AUTOINCREMENT keeps ids rising even after deletes.
     */
    public static final String SQL_CREATE_KEY_VALUE_SAVEABLE = "create table key_value_saveable(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " gadget_id INTEGER," +
            " key TEXT," +
            " value_text TEXT," +
            " value_int INTEGER," +
            " value_real REAL," +
            " parent_id INTEGER," +
            " type INTEGER)";
    /**
     * Flag-like columns have mixed types: cond_is_all, cond_is_show, is_conditional, is_address
     * and is_mandatory are INTEGER, while keep_after_submit and is_sender_email are TEXT. field_id
     * is TEXT here but INTEGER in form_editor_keep_after_submit.
     */
    public static final String SQL_CREATE_FORM_EDITOR_ITEM = "create table form_editor_item(" +
            " cond_is_all INTEGER," +
            " cond_is_show INTEGER," +
            " is_conditional INTEGER," +
            " keep_after_submit TEXT," +
            " title TEXT," +
            " element_type TEXT," +
            " is_address INTEGER," +
            " is_sender_email TEXT," +
            " is_mandatory INTEGER," +
            " title_help TEXT," +
            " field_id TEXT," +
            " field_name TEXT," +
            " location_options TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * _id is either supplied by the caller or taken as the next rowid. The link column is parentId
     * in camel case, as in contacts_and_socials, not parent_id.
     */
    public static final String SQL_CREATE_FORM_EDITOR_SELECT_OPTIONS = "create table form_editor_select_options(" +
            " _id INTEGER PRIMARY KEY," +
            " title TEXT," +
            " parentId INTEGER)";
    /**
     * is_new defaults to 1 and auto_approve to 0 when an insert leaves them out, so a new event
     * reads as new and not auto-approved unless the insert sets them. group_statuses is a single
     * TEXT column, so any list stored in it has to be encoded by the caller.
     */
    public static final String SQL_CREATE_EVENTS_GADGET_ITEM = "create table events_gadget_item(" +
            " attends_count INTEGER," +
            " participants_count INTEGER," +
            " photo_small TEXT," +
            " title TEXT," +
            " photo_original TEXT," +
            " photo_large TEXT," +
            " start_at INTEGER," +
            " description TEXT," +
            " address TEXT," +
            " is_new INTEGER DEFAULT (1)," +
            " auto_approve INTEGER DEFAULT (0)," +
            " group_statuses TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    public static final String SQL_CREATE_LINKS_ITEM = "create table links_item(" +
            " url TEXT," +
            " title TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    public static final String SQL_CREATE_PODCASTS_ITEM = "create table podcasts_item(" +
            " url TEXT," +
            " title TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * start_at, end_at and created_at are INTEGER, while client_born and order_num are TEXT. Text
     * sorts by character, so ordering by order_num puts '10' before '9'.
     */
    public static final String SQL_CREATE_BOOKING_ITEM = "create table booking_item(" +
            " client_born TEXT," +
            " client_email TEXT," +
            " client_name TEXT," +
            " client_phone TEXT," +
            " client_text TEXT," +
            " iphone_user_id INTEGER," +
            " is_urgent INTEGER," +
            " name TEXT," +
            " order_num TEXT," +
            " status TEXT," +
            " start_at INTEGER," +
            " end_at INTEGER," +
            " created_at INTEGER," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * take_away_price_view left-joins each row here to its price rows, its parent row and its
     * child rows, so view rows multiply. An item with 2 prices and 3 children gives 2 × 3 = 6
     * rows, while an item with no prices and no children still gives 1 row with NULL price and
     * child columns. The view's _id is this table's _id and repeats across those rows. price is
     * REAL, so summing amounts can show float rounding, as in 0.1 + 0.2 = 0.30000000000000004.
     */
    public static final String SQL_CREATE_TAKE_AWAY_ITEM = "create table take_away_item(" +
            " description TEXT," +
            " subtitle TEXT," +
            " type TEXT," +
            " title TEXT," +
            " vendor TEXT," +
            " price REAL," +
            " status_id INTEGER," +
            " status_name TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER," +
            " photo1_large TEXT," +
            " photo1_small TEXT," +
            " photo1_original TEXT," +
            " photo1_android_320 TEXT," +
            " photo1_android_480 TEXT," +
            " photo1_android_800 TEXT," +
            " photo1_android_1280 TEXT," +
            " photo1_android_1920 TEXT," +
            " photo1_android_2560 TEXT)";
    /**
     * remote_id sits beside a local AUTOINCREMENT _id; the two ids are independent and remote_id
     * has no uniqueness constraint. take_away_price_view matches parent_id to take_away_item._id,
     * while take_away_subproduct_view matches the same parent_id column to
     * take_away_item_subproduct._id.
     */
    public static final String SQL_CREATE_TAKE_AWAY_ITEM_PRICE = "create table take_away_item_price(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " remote_id INTEGER," +
            " parent_id INTEGER," +
            " name TEXT," +
            " price REAL)";
    /**
     * is_limited is an INTEGER with no default. take_away_subproduct_view compares this table's
     * _id with take_away_item_price.parent_id.
     */
    public static final String SQL_CREATE_TAKE_AWAY_ITEM_SUBPRODUCT = "create table take_away_item_subproduct(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " parent_id INTEGER," +
            " name TEXT," +
            " is_limited INTEGER)";
    /**
     * product_id and sub_product_id have no declared foreign keys, so deleting a take_away_item
     * leaves cart rows that still carry its id.
     */
    public static final String SQL_CREATE_TAKE_AWAY_ITEM_CART = "create table take_away_item_cart(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " product_id INTEGER," +
            " sub_product_id INTEGER," +
            " name TEXT," +
            " proof_of_payment TEXT)";
    /**
     * phone_code is TEXT, so a code written with a leading plus sign or zero is kept exactly as
     * written.
     */
    public static final String SQL_CREATE_COUNTRIES_LIST = "create table countries_list(" +
            " _id INTEGER PRIMARY KEY," +
            " name TEXT," +
            " phone_code TEXT)";
    /**
     * token and session_token are plain TEXT columns. _id is a rowid alias, so inserting a second
     * user with the same _id fails. birth and female are INTEGER, and country_id is TEXT while
     * countries_list uses an INTEGER _id.
     */
    public static final String SQL_CREATE_LOGIN_USER = "create table login_user(" +
            " token TEXT," +
            " session_token TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " login TEXT," +
            " email TEXT," +
            " name TEXT," +
            " last_name TEXT," +
            " avatar_original TEXT," +
            " avatar_medium TEXT," +
            " address TEXT," +
            " zip TEXT," +
            " city TEXT," +
            " phone TEXT," +
            " birth INTEGER," +
            " female INTEGER," +
            " contact_email TEXT," +
            " country_id TEXT," +
            " country TEXT," +
            " authentications TEXT)";
    /**
     * latitude and longitude are TEXT here, so they compare as strings: '10.5' sorts before '9.1'.
     */
    public static final String SQL_CREATE_FORECAST_ITEM = "create table forecast_item(" +
            " city TEXT," +
            " latitude TEXT," +
            " longitude TEXT," +
            " title TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER)";
    /**
     * Each of the two photos has large, small and original columns plus six android-sized columns.
     * quantity and interval_minutes are INTEGER but is_unlimited is TEXT. locations is one TEXT
     * column, so any list of places is packed into a single string by the caller.
     */
    public static final String SQL_CREATE_STAMP_ITEM = "create table stamp_item(" +
            " title TEXT," +
            " quantity INTEGER," +
            " description TEXT," +
            " code TEXT," +
            " radius INTEGER," +
            " latitude TEXT," +
            " longitude TEXT," +
            " address TEXT," +
            " issued_message TEXT," +
            " interval_minutes INTEGER," +
            " time_interval_accuracy TEXT," +
            " is_unlimited TEXT," +
            " locations TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER," +
            " photo1_large TEXT," +
            " photo1_small TEXT," +
            " photo1_original TEXT," +
            " photo2_large TEXT," +
            " photo2_small TEXT," +
            " photo2_original TEXT," +
            " photo1_android_320 TEXT," +
            " photo1_android_480 TEXT," +
            " photo1_android_800 TEXT," +
            " photo1_android_1280 TEXT," +
            " photo1_android_1920 TEXT," +
            " photo1_android_2560 TEXT," +
            " photo2_android_320 TEXT," +
            " photo2_android_480 TEXT," +
            " photo2_android_800 TEXT," +
            " photo2_android_1280 TEXT," +
            " photo2_android_1920 TEXT," +
            " photo2_android_2560 TEXT)";
    /**
     * The six *_is_active flags have no defaults, so a flag left out of an insert reads as NULL,
     * not 0. longitude, latitude and radius are REAL, unlike the TEXT coordinates in forecast_item
     * and stamp_item.
     */
    public static final String SQL_CREATE_POI_ITEM = "create table poi_item(" +
            " push_page TEXT," +
            " call_is_active INTEGER," +
            " youtube_is_active INTEGER," +
            " qr_is_active INTEGER," +
            " contact_is_active INTEGER," +
            " sms_is_active INTEGER," +
            " facebook_is_active INTEGER," +
            " youtube_url TEXT," +
            " facebook_url TEXT," +
            " call_phone TEXT," +
            " sms_phone TEXT," +
            " country TEXT," +
            " city TEXT," +
            " email TEXT," +
            " address TEXT," +
            " description TEXT," +
            " name TEXT," +
            " notification TEXT," +
            " longitude REAL," +
            " latitude REAL," +
            " radius REAL," +
            " _id INTEGER PRIMARY KEY," +
            " parent_id INTEGER," +
            " root_id INTEGER," +
            " position INTEGER," +
            " updated_at INTEGER," +
            " photo1_android_320 TEXT," +
            " photo1_android_480 TEXT," +
            " photo1_android_800 TEXT," +
            " photo1_android_1280 TEXT," +
            " photo1_android_1920 TEXT," +
            " photo1_android_2560 TEXT," +
            " photo2_android_320 TEXT," +
            " photo2_android_480 TEXT," +
            " photo2_android_800 TEXT," +
            " photo2_android_1280 TEXT," +
            " photo2_android_1920 TEXT," +
            " photo2_android_2560 TEXT," +
            " photo1_large TEXT," +
            " photo1_small TEXT," +
            " photo1_original TEXT," +
            " photo2_large TEXT," +
            " photo2_small TEXT," +
            " photo2_original TEXT)";
    /**
     * A single TEXT column with no key or unique constraint, so the same id can be stored more
     * than once, and DELETE ... WHERE id = ? removes every copy.
     */
    public static final String SQL_CREATE_POI_STORED_GEOFECE = "create table poi_stored_geofece(" +
            " id TEXT)";
    /**
     * _id is a rowid alias, and banners defaults to 0 when an insert leaves it out. The
     * background, tablet background, logo and photo images each have large, small, original and
     * six *_android_* columns, stored separately and never derived from one another.
     */
    public static final String SQL_CREATE_APP_CONTENT = "create table app_content(" +
            " background_color TEXT," +
            " background_image_large TEXT," +
            " background_image_small TEXT," +
            " background_image_original TEXT," +
            " background_image_position TEXT," +
            " background_image_android_320 TEXT," +
            " background_image_android_480 TEXT," +
            " background_image_android_800 TEXT," +
            " background_image_android_1280 TEXT," +
            " background_image_android_1920 TEXT," +
            " background_image_android_2560 TEXT," +
            " corners_rounded INTEGER," +
            " date_format TEXT," +
            " _id INTEGER PRIMARY KEY," +
            " name TEXT," +
            " rounded_radius REAL," +
            " tablet_background_image_large TEXT," +
            " tablet_background_image_small TEXT," +
            " tablet_background_image_original TEXT," +
            " tablet_background_image_position TEXT," +
            " tablet_background_image_android_320 TEXT," +
            " tablet_background_image_android_480 TEXT," +
            " tablet_background_image_android_800 TEXT," +
            " tablet_background_image_android_1280 TEXT," +
            " tablet_background_image_android_1920 TEXT," +
            " tablet_background_image_android_2560 TEXT," +
            " updated_at INTEGER," +
            " user_id INTEGER," +
            " viewuid INTEGER," +
            " mobile_theme TEXT," +
            " timezone TEXT," +
            " banners INTEGER DEFAULT (0)," +
            " logo_image_large TEXT," +
            " logo_image_small TEXT," +
            " logo_image_original TEXT," +
            " logo_image_android_320 TEXT," +
            " logo_image_android_480 TEXT," +
            " logo_image_android_800 TEXT," +
            " logo_image_android_1280 TEXT," +
            " logo_image_android_1920 TEXT," +
            " logo_image_android_2560 TEXT," +
            " photo_image_large TEXT," +
            " photo_image_small TEXT," +
            " photo_image_original TEXT," +
            " photo_image_android_320 TEXT," +
            " photo_image_android_480 TEXT," +
            " photo_image_android_800 TEXT," +
            " photo_image_android_1280 TEXT," +
            " photo_image_android_1920 TEXT," +
            " photo_image_android_2560 TEXT," +
            " vertical_align INTEGER," +
            " horizontal_align INTEGER)";
    /**
     * _id here is INTEGER without PRIMARY KEY, so it is an ordinary column: duplicates and NULL
     * are allowed, and the hidden rowid is separate from it. viewuid is TEXT here but INTEGER in
     * app_content.
     */
    public static final String SQL_CREATE_APP_STATUS = "create table app_status(" +
            " _id INTEGER," +
            " viewuid TEXT," +
            " user_id INTEGER," +
            " privacy_policy_text TEXT," +
            " name TEXT," +
            " updated_at INTEGER," +
            " protection INTEGER," +
            " can_register INTEGER," +
            " is_cy_domain INTEGER," +
            " paypal_client_id TEXT," +
            " end_user_obligatory_fields TEXT," +
            " search_in_app_available INTEGER," +
            " powered_by_ams INTEGER)";
    /**
     * Ids come from AUTOINCREMENT only. No column ties a banner row to app_content, whose banners
     * column is an INTEGER defaulting to 0.
     */
    public static final String SQL_CREATE_BANNER_IMAGES = "create table banner_images(" +
            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " url TEXT," +
            " image_thumb TEXT," +
            " image_small TEXT," +
            " image_regular TEXT," +
            " mobile_image_thumb TEXT," +
            " mobile_image_small TEXT," +
            " mobile_image_regular TEXT)";
    /**
     * Has no primary key, so rows are identified only by the hidden rowid and identical rows can
     * repeat. parent_id is TEXT here, while rules_field and rules_input are INTEGER.
     */
    public static final String SQL_CREATE_FORM_EDITOR_CONDITIONAL_LOGIC = "create table form_editor_conditional_logic(" +
            " parent_id TEXT," +
            " field_id TEXT," +
            " action_type TEXT," +
            " logic_type TEXT," +
            " rules_field INTEGER," +
            " rules_operator TEXT," +
            " rules_input INTEGER)";
    /**
     * field_id is not unique, so two rows with the same field_id can exist together and a lookup
     * by it can return both.
     */
    public static final String SQL_CREATE_CUSTOM_FIELDS = "create table custom_fields(" +
            " field_id INTEGER," +
            " title TEXT," +
            " value TEXT)";
    /**
     * is_obligatory is TEXT, not INTEGER like the flags in most other tables, and field_id again
     * has no uniqueness.
     */
    public static final String SQL_CREATE_CUSTOM_END_USER_FIELDS = "create table custom_end_user_fields(" +
            " field_id INTEGER," +
            " title TEXT," +
            " is_obligatory TEXT)";
    /**
     * Has no primary key, and rows are grouped only by gadget_id. No foreign key cascades, so
     * clearing one gadget's images needs a DELETE filtered on gadget_id.
     */
    public static final String SQL_CREATE_FLICKR_DATA_ITEMS = "create table flickr_data_items(" +
            " gadget_id INTEGER," +
            " nickname TEXT," +
            " title TEXT," +
            " url_image TEXT," +
            " url_small_image TEXT)";
    /**
     * field_id is INTEGER here but TEXT in form_editor_item. When two such columns are compared,
     * SQLite applies numeric affinity to the text side, so '5' and 5 still match in a join.
     */
    public static final String SQL_CREATE_FORM_EDITOR_KEEP_AFTER_SUBMIT = "create table form_editor_keep_after_submit(" +
            " gadget_id INTEGER," +
            " token TEXT," +
            " field_id INTEGER," +
            " type TEXT," +
            " value TEXT)";
    /**
     * pub_date is TEXT, so ordering by it follows the characters of whatever date format is
     * stored, not the time. _id is a rowid alias.
     */
    public static final String SQL_CREATE_NEWS_ITEMS = "create table news_items(" +
            " _id INTEGER PRIMARY KEY," +
            " gadget_id INTEGER," +
            " title TEXT," +
            " link TEXT," +
            " url_image TEXT," +
            " description TEXT," +
            " pub_date TEXT," +
            " author TEXT," +
            " content TEXT)";
    /**
     * The time columns updated_at, created_at and stamp_history_* are INTEGER. latitude and
     * longitude are TEXT, and gadget_id is TEXT here though tags, key_value_saveable and
     * flickr_data_items use INTEGER.
     */
    public static final String SQL_CREATE_STAMP_HISTORY_ITEMS = "create table stamp_history_items(" +
            " _id INTEGER PRIMARY KEY," +
            " token TEXT," +
            " session_id TEXT," +
            " gadget_id TEXT," +
            " is_cleared INTEGER," +
            " latitude TEXT," +
            " longitude TEXT," +
            " updated_at INTEGER," +
            " created_at INTEGER," +
            " stamp_history_id INTEGER," +
            " stamp_history_collected_amount INTEGER," +
            " stamp_history_limit_amount INTEGER," +
            " stamp_history_start_time INTEGER," +
            " stamp_history_finish_time INTEGER," +
            " stamp_history_updated_at INTEGER," +
            " stamp_history_created_at INTEGER)";
    /**
     * Has no primary key, and nothing stops two rows from sharing the same parent_id and position.
     */
    public static final String SQL_CREATE_TWITTER_USERS = "create table twitter_users(" +
            " name TEXT," +
            " screen_name TEXT," +
            " profile_image_url TEXT," +
            " parent_id INTEGER," +
            " position INTEGER)";

    // indexes
    public static final String SQL_CREATE_YOUTUBE_CHANNEL_VIDEO_CHANNEL_VIDEO = "create unique index idx_youtube_channel_video_channel_video" +
            " on youtube_channel_video(" +
            " channel_name," +
            " video_key)";


    // views

    public static final String SQL_CREATE_TAKE_AWAY_PRICE_VIEW = "CREATE VIEW take_away_price_view AS SELECT " +
            " take_away_item.description as take_away_item_description," +
            " take_away_item.subtitle as take_away_item_subtitle," +
            " take_away_item.type as take_away_item_type," +
            " take_away_item.title as take_away_item_title," +
            " take_away_item.vendor as take_away_item_vendor," +
            " take_away_item.price as take_away_item_price," +
            " take_away_item.status_id as take_away_item_status_id," +
            " take_away_item.status_name as take_away_item_status_name," +
            " take_away_item._id as _id," +
            " take_away_item.parent_id as take_away_item_parent_id," +
            " take_away_item.root_id as take_away_item_root_id," +
            " take_away_item.position as take_away_item_position," +
            " take_away_item.updated_at as take_away_item_updated_at," +
            " take_away_item.photo1_large as take_away_item_photo1_large," +
            " take_away_item.photo1_small as take_away_item_photo1_small," +
            " take_away_item.photo1_original as take_away_item_photo1_original," +
            " take_away_item.photo1_android_320 as take_away_item_photo1_android_320," +
            " take_away_item.photo1_android_480 as take_away_item_photo1_android_480," +
            " take_away_item.photo1_android_800 as take_away_item_photo1_android_800," +
            " take_away_item.photo1_android_1280 as take_away_item_photo1_android_1280," +
            " take_away_item.photo1_android_1920 as take_away_item_photo1_android_1920," +
            " take_away_item.photo1_android_2560 as take_away_item_photo1_android_2560," +
            " take_away_item_price._id as take_away_item_price__id," +
            " take_away_item_price.remote_id as take_away_item_price_remote_id," +
            " take_away_item_price.parent_id as take_away_item_price_parent_id," +
            " take_away_item_price.name as take_away_item_price_name," +
            " take_away_item_price.price as take_away_item_price_price," +
            " take_away_item_parent.title as take_away_item_parent_title," +
            " take_away_item_children.description as take_away_item_children_description," +
            " take_away_item_children.subtitle as take_away_item_children_subtitle," +
            " take_away_item_children.type as take_away_item_children_type," +
            " take_away_item_children.title as take_away_item_children_title," +
            " take_away_item_children.vendor as take_away_item_children_vendor," +
            " take_away_item_children.price as take_away_item_children_price," +
            " take_away_item_children.status_id as take_away_item_children_status_id," +
            " take_away_item_children.status_name as take_away_item_children_status_name," +
            " take_away_item_children._id as take_away_item_children__id," +
            " take_away_item_children.parent_id as take_away_item_children_parent_id," +
            " take_away_item_children.root_id as take_away_item_children_root_id," +
            " take_away_item_children.position as take_away_item_children_position," +
            " take_away_item_children.updated_at as take_away_item_children_updated_at," +
            " take_away_item_children.photo1_large as take_away_item_children_photo1_large," +
            " take_away_item_children.photo1_small as take_away_item_children_photo1_small," +
            " take_away_item_children.photo1_original as take_away_item_children_photo1_original," +
            " take_away_item_children.photo1_android_320 as take_away_item_children_photo1_android_320," +
            " take_away_item_children.photo1_android_480 as take_away_item_children_photo1_android_480," +
            " take_away_item_children.photo1_android_800 as take_away_item_children_photo1_android_800," +
            " take_away_item_children.photo1_android_1280 as take_away_item_children_photo1_android_1280," +
            " take_away_item_children.photo1_android_1920 as take_away_item_children_photo1_android_1920," +
            " take_away_item_children.photo1_android_2560 as take_away_item_children_photo1_android_2560 FROM take_away_item AS take_away_item" +
            " LEFT OUTER JOIN take_away_item_price AS take_away_item_price" +
            " ON take_away_item_price.parent_id = take_away_item._id" +
            " LEFT OUTER JOIN take_away_item AS take_away_item_parent" +
            " ON take_away_item_parent._id = take_away_item.parent_id" +
            " LEFT OUTER JOIN take_away_item AS take_away_item_children" +
            " ON take_away_item_children.parent_id = take_away_item._id";
    /**
     * Starts from take_away_item_price and left-joins the subproduct whose _id equals the price
     * row's parent_id. That _id is unique, so each price row gives exactly one view row: filled
     * when a subproduct matches, or with every take_away_item_subproduct_* column NULL when none
     * does. The view's _id is the price row's _id, so it stays unique.
     */
    public static final String SQL_CREATE_TAKE_AWAY_SUBPRODUCT_VIEW = "CREATE VIEW take_away_subproduct_view AS SELECT " +
            " take_away_item_price._id as _id," +
            " take_away_item_price.remote_id as take_away_item_price_remote_id," +
            " take_away_item_price.parent_id as take_away_item_price_parent_id," +
            " take_away_item_price.name as take_away_item_price_name," +
            " take_away_item_price.price as take_away_item_price_price," +
            " take_away_item_subproduct._id as take_away_item_subproduct__id," +
            " take_away_item_subproduct.parent_id as take_away_item_subproduct_parent_id," +
            " take_away_item_subproduct.name as take_away_item_subproduct_name," +
            " take_away_item_subproduct.is_limited as take_away_item_subproduct_is_limited FROM take_away_item_price AS take_away_item_price" +
            " LEFT OUTER JOIN take_away_item_subproduct AS take_away_item_subproduct" +
            " ON take_away_item_subproduct._id = take_away_item_price.parent_id";
    /**
     * Inner join: a location whose parentId matches no about_us_item._id is left out of the view,
     * not returned with NULLs. Each location matches at most one about_us_item, so the _id taken
     * from about_us_locations stays unique. Every other output column is prefixed with its table
     * name, such as about_us_item_url, and callers have to read those names.
     */
    public static final String SQL_CREATE_ABOUT_US_LOCATION_BY_GADGET_ID = "CREATE VIEW about_us_location_by_gadget_id AS SELECT " +
            " about_us_locations._id as _id," +
            " about_us_locations.address as about_us_locations_address," +
            " about_us_locations.website as about_us_locations_website," +
            " about_us_locations.title as about_us_locations_title," +
            " about_us_locations.latitude as about_us_locations_latitude," +
            " about_us_locations.longitude as about_us_locations_longitude," +
            " about_us_locations.parentId as about_us_locations_parentId," +
            " about_us_item.description as about_us_item_description," +
            " about_us_item.url as about_us_item_url," +
            " about_us_item._id as about_us_item__id," +
            " about_us_item.parent_id as about_us_item_parent_id," +
            " about_us_item.root_id as about_us_item_root_id," +
            " about_us_item.position as about_us_item_position," +
            " about_us_item.updated_at as about_us_item_updated_at FROM about_us_locations AS about_us_locations" +
            " JOIN about_us_item AS about_us_item" +
            " ON about_us_item._id = about_us_locations.parentId";
    /**
     * Same inner-join shape as the locations view, joined through contacts_and_socials.parentId,
     * so contact rows with no matching about_us_item are dropped. This SELECT names parentId
     * directly, so a rename in the table string has to be repeated here.
     */
    public static final String SQL_CREATE_ABOUT_US_CONTACTS_AND_SOCIALS_BY_GADGET_ID = "CREATE VIEW about_us_contacts_and_socials_by_gadget_id AS SELECT " +
            " contacts_and_socials._id as _id," +
            " contacts_and_socials.val as contacts_and_socials_val," +
            " contacts_and_socials.type as contacts_and_socials_type," +
            " contacts_and_socials.title as contacts_and_socials_title," +
            " contacts_and_socials.parentId as contacts_and_socials_parentId," +
            " contacts_and_socials.item_type as contacts_and_socials_item_type," +
            " about_us_item.description as about_us_item_description," +
            " about_us_item.url as about_us_item_url," +
            " about_us_item._id as about_us_item__id," +
            " about_us_item.parent_id as about_us_item_parent_id," +
            " about_us_item.root_id as about_us_item_root_id," +
            " about_us_item.position as about_us_item_position," +
            " about_us_item.updated_at as about_us_item_updated_at FROM contacts_and_socials AS contacts_and_socials" +
            " JOIN about_us_item AS about_us_item" +
            " ON about_us_item._id = contacts_and_socials.parentId";
    /**
     * Left-joins each information_item to tags whose parent_id equals its _id, and, under the
     * alias children_count, to other information_item rows whose parent_id equals its _id. Rows
     * multiply: 2 tags and 3 children give 6 rows, 2 tags and no children give 2, and neither
     * gives 1 row with every Tags_* and children_count_* column NULL. _id repeats across those
     * rows, so it is not unique in this view.
     */
    public static final String SQL_CREATE_INFORMATION_WITH_TAGS_VIEW = "CREATE VIEW information_with_tags_view AS SELECT " +
            " information_item.description as information_item_description," +
            " information_item.type as information_item_type," +
            " information_item.title as information_item_title," +
            " information_item.photo_small as information_item_photo_small," +
            " information_item.photo_large as information_item_photo_large," +
            " information_item.photo_original as information_item_photo_original," +
            " information_item.address as information_item_address," +
            " information_item.latitude as information_item_latitude," +
            " information_item.longitude as information_item_longitude," +
            " information_item._id as _id," +
            " information_item.parent_id as information_item_parent_id," +
            " information_item.root_id as information_item_root_id," +
            " information_item.position as information_item_position," +
            " information_item.updated_at as information_item_updated_at," +
            " Tags._id as Tags__id," +
            " Tags.position as Tags_position," +
            " Tags.parent_id as Tags_parent_id," +
            " Tags.gadget_id as Tags_gadget_id," +
            " Tags.title as Tags_title," +
            " children_count.description as children_count_description," +
            " children_count.type as children_count_type," +
            " children_count.title as children_count_title," +
            " children_count.photo_small as children_count_photo_small," +
            " children_count.photo_large as children_count_photo_large," +
            " children_count.photo_original as children_count_photo_original," +
            " children_count.address as children_count_address," +
            " children_count.latitude as children_count_latitude," +
            " children_count.longitude as children_count_longitude," +
            " children_count._id as children_count__id," +
            " children_count.parent_id as children_count_parent_id," +
            " children_count.root_id as children_count_root_id," +
            " children_count.position as children_count_position," +
            " children_count.updated_at as children_count_updated_at FROM information_item AS information_item" +
            " LEFT OUTER JOIN tags AS Tags" +
            " ON Tags.parent_id = information_item._id" +
            " LEFT OUTER JOIN information_item AS children_count" +
            " ON children_count.parent_id = information_item._id";
    /**
     * Inner join on Gadget._id = sub_gadget.gadget_id: a sub_gadget row naming no existing gadget
     * is left out. Because gadget._id is unique, each sub_gadget row appears at most once and the
     * view's _id stays unique. The Gadget alias only sets output prefixes such as Gadget_title.
     */
    public static final String SQL_CREATE_SUBGADGET_WITH_GADGET = "CREATE VIEW subgadget_with_gadget AS SELECT " +
            " sub_gadget._id as _id," +
            " sub_gadget.gadget_id as sub_gadget_gadget_id," +
            " sub_gadget.parent_gadget_id as sub_gadget_parent_gadget_id," +
            " sub_gadget.parent_id as sub_gadget_parent_id," +
            " Gadget._id as Gadget__id," +
            " Gadget.blocked as Gadget_blocked," +
            " Gadget.icon_small as Gadget_icon_small," +
            " Gadget.icon_large as Gadget_icon_large," +
            " Gadget.icon_original as Gadget_icon_original," +
            " Gadget.photo_small as Gadget_photo_small," +
            " Gadget.photo_large as Gadget_photo_large," +
            " Gadget.photo_original as Gadget_photo_original," +
            " Gadget.is_sub as Gadget_is_sub," +
            " Gadget.key as Gadget_key," +
            " Gadget.position as Gadget_position," +
            " Gadget.title as Gadget_title," +
            " Gadget.icon_is_dynamic_svg as Gadget_icon_is_dynamic_svg," +
            " Gadget.events_count as Gadget_events_count," +
            " Gadget.info_title as Gadget_info_title," +
            " Gadget.info_description as Gadget_info_description," +
            " Gadget.info_is_default_email as Gadget_info_is_default_email," +
            " Gadget.info_default_email as Gadget_info_default_email," +
            " Gadget.is_finished as Gadget_is_finished," +
            " Gadget.photo1_android_320 as Gadget_photo1_android_320," +
            " Gadget.photo1_android_480 as Gadget_photo1_android_480," +
            " Gadget.photo1_android_800 as Gadget_photo1_android_800," +
            " Gadget.photo1_android_1280 as Gadget_photo1_android_1280," +
            " Gadget.photo1_android_1920 as Gadget_photo1_android_1920," +
            " Gadget.photo1_android_2560 as Gadget_photo1_android_2560 FROM sub_gadget AS sub_gadget" +
            " JOIN gadget AS Gadget" +
            " ON Gadget._id = sub_gadget.gadget_id";

    /**
     * Runs each CREATE in turn with execSQL, which throws an SQLException when a statement fails.
     * No statement says IF NOT EXISTS, so on a database that already has one of these tables the
     * method stops at that table. Statements that ran before the failure stay applied unless the
     * caller wrapped the call in a transaction. Tables come first so that the index and views
     * which follow find the tables they name.
     */
    public static void onCreate(SQLiteDatabase db) {
        // tables
        db.execSQL(SQL_CREATE_CONTACTS_AND_SOCIALS);
        // No CREATE TABLE string declares a foreign key, so the order among the table statements
        // does not matter.
        db.execSQL(SQL_CREATE_TAGS);
        db.execSQL(SQL_CREATE_ABOUT_US_ITEM);
        db.execSQL(SQL_CREATE_ABOUT_US_LOCATIONS);
        db.execSQL(SQL_CREATE_QR_CODE_ITEM);
        db.execSQL(SQL_CREATE_GADGET_ITEM_YOU_TUBE);
        db.execSQL(SQL_CREATE_YOUTUBE_CHANNEL);
        // youtube_channel_video has to exist before the unique index statement after the tables,
        // which targets its channel_name and video_key columns.
        db.execSQL(SQL_CREATE_YOUTUBE_CHANNEL_VIDEO);
        db.execSQL(SQL_CREATE_NEWS_GADGET_ITEM);
        db.execSQL(SQL_CREATE_RADIO_ITEM);
        db.execSQL(SQL_CREATE_GOTOWEB_ITEM);
        db.execSQL(SQL_CREATE_EMPLOYEES_ITEM);
        db.execSQL(SQL_CREATE_GOODS_ITEM);
        db.execSQL(SQL_CREATE_BLOG_ITEM);
        db.execSQL(SQL_CREATE_TWITTER_ITEM);
        db.execSQL(SQL_CREATE_INFORMATION_ITEM);
        db.execSQL(SQL_CREATE_PHOTO_ITEM);
        db.execSQL(SQL_CREATE_FLICKR_ITEM);
        db.execSQL(SQL_CREATE_FACEBOOK_ITEM);
        // sub_gadget comes before gadget, which works because the two are connected only by the
        // subgadget_with_gadget view, created after both.
        db.execSQL(SQL_CREATE_SUB_GADGET);
        db.execSQL(SQL_CREATE_GADGET);
        db.execSQL(SQL_CREATE_KEY_VALUE_SAVEABLE);
        db.execSQL(SQL_CREATE_FORM_EDITOR_ITEM);
        db.execSQL(SQL_CREATE_FORM_EDITOR_SELECT_OPTIONS);
        db.execSQL(SQL_CREATE_EVENTS_GADGET_ITEM);
        db.execSQL(SQL_CREATE_LINKS_ITEM);
        db.execSQL(SQL_CREATE_PODCASTS_ITEM);
        db.execSQL(SQL_CREATE_BOOKING_ITEM);
        db.execSQL(SQL_CREATE_TAKE_AWAY_ITEM);
        db.execSQL(SQL_CREATE_TAKE_AWAY_ITEM_PRICE);
        db.execSQL(SQL_CREATE_TAKE_AWAY_ITEM_SUBPRODUCT);
        db.execSQL(SQL_CREATE_TAKE_AWAY_ITEM_CART);
        db.execSQL(SQL_CREATE_COUNTRIES_LIST);
        db.execSQL(SQL_CREATE_LOGIN_USER);
        db.execSQL(SQL_CREATE_FORECAST_ITEM);
        db.execSQL(SQL_CREATE_STAMP_ITEM);
        db.execSQL(SQL_CREATE_POI_ITEM);
        db.execSQL(SQL_CREATE_POI_STORED_GEOFECE);
        db.execSQL(SQL_CREATE_APP_CONTENT);
        db.execSQL(SQL_CREATE_APP_STATUS);
        db.execSQL(SQL_CREATE_BANNER_IMAGES);
        db.execSQL(SQL_CREATE_FORM_EDITOR_CONDITIONAL_LOGIC);
        db.execSQL(SQL_CREATE_CUSTOM_FIELDS);
        db.execSQL(SQL_CREATE_CUSTOM_END_USER_FIELDS);
        db.execSQL(SQL_CREATE_FLICKR_DATA_ITEMS);
        db.execSQL(SQL_CREATE_FORM_EDITOR_KEEP_AFTER_SUBMIT);
        db.execSQL(SQL_CREATE_NEWS_ITEMS);
        db.execSQL(SQL_CREATE_STAMP_HISTORY_ITEMS);
        // Last table; the index and views after this point each name tables created above.
        db.execSQL(SQL_CREATE_TWITTER_USERS);

        // indexes
        db.execSQL(SQL_CREATE_YOUTUBE_CHANNEL_VIDEO_CHANNEL_VIDEO);

        // views
        db.execSQL(SQL_CREATE_TAKE_AWAY_PRICE_VIEW);
        // No view selects from another view, so the view statements only need to come after the
        // tables, not in any order among themselves.
        db.execSQL(SQL_CREATE_TAKE_AWAY_SUBPRODUCT_VIEW);
        db.execSQL(SQL_CREATE_ABOUT_US_LOCATION_BY_GADGET_ID);
        db.execSQL(SQL_CREATE_ABOUT_US_CONTACTS_AND_SOCIALS_BY_GADGET_ID);
        db.execSQL(SQL_CREATE_INFORMATION_WITH_TAGS_VIEW);
        // When this returns, every table, the index and all six views exist, and all of them are
        // empty.
        db.execSQL(SQL_CREATE_SUBGADGET_WITH_GADGET);
    }

    /**
     * Removes every table and view that onCreate makes, in the same order. Each statement uses IF
     * EXISTS, so on a database lacking some objects those drops do nothing and the rest still run.
     * All rows are lost, and calling onCreate afterwards rebuilds the schema from the current
     * strings. The names here are literals, not taken from the CREATE constants.
     */
    public static void onDrop(SQLiteDatabase db) {
        // Tables are dropped before the views that read them; SQLite allows dropping a table that
        // a view still refers to, and the views are removed further down.
        db.execSQL("drop table if exists contacts_and_socials");
        db.execSQL("drop table if exists tags");
        db.execSQL("drop table if exists about_us_item");
        db.execSQL("drop table if exists about_us_locations");
        db.execSQL("drop table if exists qr_code_item");
        db.execSQL("drop table if exists gadget_item_you_tube");
        db.execSQL("drop table if exists youtube_channel");
        // Dropping youtube_channel_video also removes idx_youtube_channel_video_channel_video,
        // since SQLite drops a table's indexes with it, so no separate DROP INDEX is needed.
        db.execSQL("drop table if exists youtube_channel_video");
        db.execSQL("drop table if exists news_gadget_item");
        db.execSQL("drop table if exists radio_item");
        db.execSQL("drop table if exists gotoweb_item");
        db.execSQL("drop table if exists employees_item");
        db.execSQL("drop table if exists goods_item");
        db.execSQL("drop table if exists blog_item");
        db.execSQL("drop table if exists twitter_item");
        db.execSQL("drop table if exists information_item");
        db.execSQL("drop table if exists photo_item");
        db.execSQL("drop table if exists flickr_item");
        db.execSQL("drop table if exists facebook_item");
        db.execSQL("drop table if exists sub_gadget");
        db.execSQL("drop table if exists gadget");
        db.execSQL("drop table if exists key_value_saveable");
        db.execSQL("drop table if exists form_editor_item");
        db.execSQL("drop table if exists form_editor_select_options");
        db.execSQL("drop table if exists events_gadget_item");
        db.execSQL("drop table if exists links_item");
        db.execSQL("drop table if exists podcasts_item");
        db.execSQL("drop table if exists booking_item");
        // Both take-away views read take_away_item, and they stay defined until the drop view
        // lines below.
        db.execSQL("drop table if exists take_away_item");
        db.execSQL("drop table if exists take_away_item_price");
        db.execSQL("drop table if exists take_away_item_subproduct");
        db.execSQL("drop table if exists take_away_item_cart");
        db.execSQL("drop table if exists countries_list");
        db.execSQL("drop table if exists login_user");
        db.execSQL("drop table if exists forecast_item");
        db.execSQL("drop table if exists stamp_item");
        db.execSQL("drop table if exists poi_item");
        db.execSQL("drop table if exists poi_stored_geofece");
        db.execSQL("drop table if exists app_content");
        db.execSQL("drop table if exists app_status");
        db.execSQL("drop table if exists banner_images");
        db.execSQL("drop table if exists form_editor_conditional_logic");
        db.execSQL("drop table if exists custom_fields");
        db.execSQL("drop table if exists custom_end_user_fields");
        db.execSQL("drop table if exists flickr_data_items");
        db.execSQL("drop table if exists form_editor_keep_after_submit");
        db.execSQL("drop table if exists news_items");
        db.execSQL("drop table if exists stamp_history_items");
        // Last table drop. A table added to onCreate needs its own line in this list, or a later
        // onCreate stops at that table's create table statement.
        db.execSQL("drop table if exists twitter_users");

        // Views go last; drop view if exists succeeds even when the view is already gone.
        db.execSQL("drop view if exists take_away_price_view");
        db.execSQL("drop view if exists take_away_subproduct_view");
        db.execSQL("drop view if exists about_us_location_by_gadget_id");
        db.execSQL("drop view if exists about_us_contacts_and_socials_by_gadget_id");
        db.execSQL("drop view if exists information_with_tags_view");
        // Last view, matching the last view onCreate builds.
        db.execSQL("drop view if exists subgadget_with_gadget");
    }

}
