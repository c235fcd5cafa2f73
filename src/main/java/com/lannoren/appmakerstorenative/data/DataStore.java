/*
 * Maps the gadget JSON, read by Gson through field names and @SerializedName, to rows of a local
 * database. Each nested class names its table and columns in annotated constants, and toValues
 * turns one object into the ContentValues of its own row. getChildren hands back the nested lists
 * of child objects that belong in other tables, while getParentIdColumn and getGadgetIdColumn name
 * the columns that link a row to its owner and to its gadget. Some classes also read rows back:
 * KeyValueSaveable rebuilds a settings tree, PoiGadgetItem fills itself from a cursor, and
 * LoginUser keeps its tokens in static fields shared by the whole process.
 */
package com.lannoren.appmakerstorenative.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Autoincrement;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.PrimaryKey;
import com.annotatedsql.annotation.sql.Table;
import com.lannoren.appmakerstorenative.data.entity.ConditionalLogicFormEditor;
import com.lannoren.appmakerstorenative.data.entity.CustomField;
import com.lannoren.appmakerstorenative.data.entity.FormEditorLocation;
import com.lannoren.appmakerstorenative.data.entity.GroupStatus;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.data.entity.Info;
import com.lannoren.appmakerstorenative.data.entity.Item;
import com.lannoren.appmakerstorenative.data.entity.ItemSaveable;
import com.lannoren.appmakerstorenative.data.entity.StampExtraLocation;
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The app's data model: one nested class per table, filled from the server JSON
 * (AppSchema and AppProvider were generated from these annotations).
 */
public class DataStore {

    /**
     * One instance shared by all classes here, which Gson allows because it is thread-safe. It
     * turns list fields into JSON text for TEXT columns and parses form locations back.
     */
    private static final Gson GSON = new Gson();

    @SafeVarargs
    private static List<List<? extends ItemSaveable>> children(List<? extends ItemSaveable>... lists) {
        return Arrays.asList(lists);
    }

    /**
     * Returns null when the cursor lacks the column, so a partial projection reads as unset
     * instead of throwing on index -1.
     */
    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index != -1 ? c.getString(index) : null;
    }

    /**
     * A missing column reads as 0. For coordinates this cannot be told apart from a real value of
     * 0.
     */
    private static double getDouble(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index != -1 ? c.getDouble(index) : 0;
    }

    /** A gadget item whose rows hang off the gadget (or parent item) through parent_id. */
    public abstract static class BaseItem extends Item {
        /**
         * No child tables unless a subclass overrides this.
         */
        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            return NO_CHILDREN;
        }

        /**
         * PARENT_ID here is the constant inherited from the Item supertype, since BaseItem
         * declares none of its own.
         */
        @Override
        public String getParentIdColumn() {
            return PARENT_ID;
        }
    }

    /** A gadget item holding only a url and a title. */
    public abstract static class UrlItem extends BaseItem {
        @Column(type = Column.Type.TEXT) public static final String URL = "url";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";

        /**
         * Filled by Gson from the JSON members url and title; subclasses have no access, as both
         * fields are private.
         */
        private String url;
        private String title;

        @Override
        public ContentValues toValues() {
            // super.toValues() supplies the Item columns first; this adds url and title, and
            // subclasses such as RadioGadgetItem and FlickrGadgetItem add their own on top.
            ContentValues values = super.toValues();
            values.put(URL, url);
            values.put(TITLE, title);
            return values;
        }
    }

    @Table(ContactsAndSocials.TABLE_NAME)
    public static class ContactsAndSocials implements ItemSaveable {
        public static final String TABLE_NAME = "contacts_and_socials";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Autoincrement @PrimaryKey @Column(type = Column.Type.INTEGER) public static final String ID = BaseColumns._ID;
        @Column(type = Column.Type.TEXT) public static final String VAL = "val";
        @Column(type = Column.Type.INTEGER) public static final String TYPE = "type";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";
        /**
         * Spelled parentId, not parent_id as in Tag or SubGadget, so queries on this table must
         * use this constant.
         */
        @Column(type = Column.Type.INTEGER) public static final String PARENT_ID = "parentId";
        @Column(type = Column.Type.TEXT) public static final String ITEM_TYPE = "item_type";

        /**
         * Both lists share this one table, and the TYPE column tells them apart.
         */
        public static final int TYPE_CONTACT = 0;
        public static final int TYPE_SOCIAL = 1;

        private String title;
        private String value;
        /**
         * The JSON member type holds the kind of entry, such as email or phone, and goes to
         * item_type; the TYPE column holds kind instead.
         */
        @SerializedName("type")
        private String itemType;
        // contact or social, set by the owner
        private transient int kind = TYPE_CONTACT;

        /**
         * Used by Gson when reading the JSON.
         */
        public ContactsAndSocials() {
        }

        /**
         * Builds an entry that does not come from JSON, such as the e-mail and phone rows of an
         * employee; kind stays TYPE_CONTACT.
         */
        public ContactsAndSocials(String label, String value, String itemType) {
            this.title = label;
            this.value = value;
            this.itemType = itemType;
        }

        public String getLabel() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public String getItemType() {
            return itemType;
        }

        @Override
        public ContentValues toValues() {
            // Puts neither _id nor parentId: _id is autoincremented, and the link column is named
            // through getParentIdColumn.
            ContentValues values = new ContentValues();
            values.put(TITLE, title);
            values.put(VAL, value);
            values.put(ITEM_TYPE, itemType);
            values.put(TYPE, kind);
            return values;
        }

        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            return NO_CHILDREN;
        }

        /**
         * These rows carry no sub-gadgets.
         */
        @Override
        public List<SubGadget> getSubGadgetIds() {
            return null;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }

        @Override
        public String getParentIdColumn() {
            return PARENT_ID;
        }

        /**
         * Returns NO_PARENT, so these rows name no gadget id column and hang only off their parent
         * item.
         */
        @Override
        public String getGadgetIdColumn() {
            return NO_PARENT;
        }
    }

    @Table(Tag.TABLE_NAME)
    public static class Tag implements ItemSaveable {
        public static final String TABLE_NAME = "tags";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Autoincrement @PrimaryKey @Column(type = Column.Type.INTEGER) public static final String ID = BaseColumns._ID;
        @Column(type = Column.Type.INTEGER) public static final String POSITION = "position";
        /**
         * Has both a parent and a gadget column, unlike ContactsAndSocials, which has only the
         * parent link.
         */
        @Column(type = Column.Type.INTEGER) public static final String PARENT_ID = "parent_id";
        @Column(type = Column.Type.INTEGER) public static final String GADGET_ID = "gadget_id";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";

        /**
         * The JSON member tag, written to the TITLE column.
         */
        private String tag;
        /**
         * Index in the owner's tag list, set by InformationGadgetItem.getChildren before saving,
         * so that the stored POSITION keeps the JSON order.
         */
        private int position;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public ContentValues toValues() {
            // Only title and position are written; the id and link columns are left out of these
            // values.
            ContentValues values = new ContentValues();
            values.put(TITLE, tag);
            values.put(POSITION, position);
            return values;
        }

        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            return NO_CHILDREN;
        }

        @Override
        public List<SubGadget> getSubGadgetIds() {
            return null;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }

        @Override
        public String getParentIdColumn() {
            return PARENT_ID;
        }

        @Override
        public String getGadgetIdColumn() {
            return GADGET_ID;
        }
    }

    @Table(AboutUsGadgetItem.TABLE_NAME)
    public static class AboutUsGadgetItem extends BaseItem {
        public static final String TABLE_NAME = "about_us_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String DESCRIPTION = "description";
        @Column(type = Column.Type.TEXT) public static final String URL = "url";

        private String description;
        private String url;
        /**
         * Three child lists, saved as rows of about_us_locations and contacts_and_socials.
         */
        private List<Locations> locations;
        private List<ContactsAndSocials> contacts;
        private List<ContactsAndSocials> socials;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(DESCRIPTION, description);
            values.put(URL, url);
            return values;
        }

        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            // Marks every social before handing the lists out, so that toValues writes TYPE_SOCIAL
            // for them, while contacts keep the default TYPE_CONTACT. The objects are changed in
            // place.
            if (socials != null) {
                for (ContactsAndSocials social : socials) {
                    social.kind = ContactsAndSocials.TYPE_SOCIAL;
                }
            }
            // The order is locations, contacts, socials; any of the three may be null when the
            // JSON lacks it.
            return children(locations, contacts, socials);
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(Locations.TABLE_NAME)
    public static class Locations implements ItemSaveable {
        public static final String TABLE_NAME = "about_us_locations";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Autoincrement @PrimaryKey @Column(type = Column.Type.INTEGER) public static final String ID = BaseColumns._ID;
        @Column(type = Column.Type.INTEGER) public static final String ADDRESS = "address";
        @Column(type = Column.Type.INTEGER) public static final String WEBSITE = "website";
        @Column(type = Column.Type.INTEGER) public static final String TITLE = "title";
        @Column(type = Column.Type.INTEGER) public static final String LATITUDE = "latitude";
        @Column(type = Column.Type.INTEGER) public static final String LONGITUDE = "longitude";
        @Column(type = Column.Type.INTEGER) public static final String PARENT_ID = "parentId";

        private String address;
        private String website;
        private String title;
        private String latitude;
        private String longitude;

        @Override
        public ContentValues toValues() {
            // A fresh ContentValues and not super.toValues(), because Locations is not an Item and
            // has no item columns.
            ContentValues values = new ContentValues();
            values.put(ADDRESS, address);
            values.put(WEBSITE, website);
            values.put(TITLE, title);
            values.put(LATITUDE, latitude);
            values.put(LONGITUDE, longitude);
            return values;
        }

        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            return NO_CHILDREN;
        }

        @Override
        public List<SubGadget> getSubGadgetIds() {
            return null;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }

        @Override
        public String getParentIdColumn() {
            return PARENT_ID;
        }

        @Override
        public String getGadgetIdColumn() {
            return NO_PARENT;
        }
    }

    @Table(QrcodeGadgetItem.TABLE_NAME)
    public static class QrcodeGadgetItem extends BaseItem {
        public static final String TABLE_NAME = "qr_code_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String URL = "url";
        @Column(type = Column.Type.TEXT) public static final String TYPE = "type";
        @Column(type = Column.Type.TEXT) public static final String DESCRIPTION = "description";
        @Column(type = Column.Type.TEXT) public static final String IMAGE_LARGE = "image_large";
        @Column(type = Column.Type.TEXT) public static final String IMAGE_SMALL = "image_small";
        @Column(type = Column.Type.TEXT) public static final String IMAGE_ORIGINAL = "image_original";
        @Column(type = Column.Type.TEXT) public static final String LINK = "link";
        @Column(type = Column.Type.TEXT) public static final String EMAIL = "email";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";
        @Column(type = Column.Type.TEXT) public static final String TEXT = "text";
        @Column(type = Column.Type.TEXT) public static final String PHONE = "phone";
        @Column(type = Column.Type.TEXT) public static final String SMS_TEXT = "sms_text";
        @Column(type = Column.Type.TEXT) public static final String SMS_PHONE = "sms_phone";

        private String url;
        private String type;
        private String description;
        /**
         * One image in the JSON, spread over three columns by Image.toValues.
         */
        private Image image;
        private String link;
        private String email;
        private String title;
        private String text;
        private String phone;
        @SerializedName("sms_text")
        private String smsText;
        @SerializedName("sms_phone")
        private String smsPhone;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(URL, url);
            values.put(TYPE, type);
            values.put(DESCRIPTION, description);
            // Without an image, the three image columns are left out of the values altogether.
            if (image != null) {
                image.toValues(values, IMAGE_LARGE, IMAGE_SMALL, IMAGE_ORIGINAL, null);
            }
            values.put(LINK, link);
            values.put(EMAIL, email);
            values.put(TITLE, title);
            values.put(TEXT, text);
            values.put(PHONE, phone);
            values.put(SMS_TEXT, smsText);
            values.put(SMS_PHONE, smsPhone);
            return values;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(YouTubeGadgetItem.TABLE_NAME)
    public static class YouTubeGadgetItem extends BaseItem {
        public static final String TABLE_NAME = "gadget_item_you_tube";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String MOVIE_KEY = "movie_key";
        @Column(type = Column.Type.TEXT) public static final String URL_TYPE = "url_type";
        @Column(type = Column.Type.TEXT) public static final String CHANNEL = "channel";
        @Column(type = Column.Type.TEXT) public static final String URL = "url";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";

        @SerializedName("movie_key")
        private String movieKey;
        @SerializedName("url_type")
        private String urlType;
        private String channel;
        private String url;
        private String title;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            // Every field is written even when null, so missing members become NULL in the row.
            values.put(MOVIE_KEY, movieKey);
            values.put(URL_TYPE, urlType);
            values.put(CHANNEL, channel);
            values.put(URL, url);
            values.put(TITLE, title);
            return values;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(NewsGadgetItem.TABLE_NAME)
    public static class NewsGadgetItem extends UrlItem {
        public static final String TABLE_NAME = "news_gadget_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(RadioGadgetItem.TABLE_NAME)
    public static class RadioGadgetItem extends UrlItem {
        public static final String TABLE_NAME = "radio_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String URL_OGG = "url_ogg";

        /**
         * Read from the JSON member url_ogg and stored beside the plain url.
         */
        @SerializedName("url_ogg")
        private String urlOgg;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(URL_OGG, urlOgg);
            return values;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(GotowebGadgetItem.TABLE_NAME)
    public static class GotowebGadgetItem extends UrlItem {
        public static final String TABLE_NAME = "gotoweb_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(EmployeesGadgetItem.TABLE_NAME)
    public static class EmployeesGadgetItem extends BaseItem implements Image.ImageColumnPhoto1 {
        public static final String TABLE_NAME = "employees_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String NAME = "name";
        @Column(type = Column.Type.TEXT) public static final String DESCRIPTION = "description";
        @Column(type = Column.Type.TEXT) public static final String EMPLOYEE_POSITION = "employee_position";
        @Column(type = Column.Type.INTEGER) public static final String IS_OWNER = "is_owner";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_SMALL = "photo_small";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_LARGE = "photo_large";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_ORIGINAL = "photo_original";
        @Column(type = Column.Type.TEXT) public static final String QR_CODE_SMALL = "qr_code_small";
        @Column(type = Column.Type.TEXT) public static final String QR_CODE_LARGE = "qr_code_large";
        @Column(type = Column.Type.TEXT) public static final String QR_CODE_ORIGINAL = "qr_code_original";

        private String name;
        private String description;
        // not "position": Item already maps that name
        @SerializedName("employee_position")
        private String employeePosition;
        @SerializedName("is_owner")
        private boolean isOwner;
        /**
         * Written to the three photo columns and also through toValuesAndroidSizePhoto.
         */
        private Image photo;
        @SerializedName("qr_code")
        private Image qrCode;
        /**
         * Not columns of this table: getChildren turns email and phone into contact rows.
         */
        private String email;
        private String phone;
        private List<ContactsAndSocials> contacts;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(NAME, name);
            values.put(DESCRIPTION, description);
            values.put(EMPLOYEE_POSITION, employeePosition);
            // ContentValues stores a boolean as 1 or 0 in the INTEGER column.
            values.put(IS_OWNER, isOwner);
            if (photo != null) {
                photo.toValues(values, PHOTO_LARGE, PHOTO_SMALL, PHOTO_ORIGINAL, null);
                photo.toValuesAndroidSizePhoto(values);
            }
            if (qrCode != null) {
                qrCode.toValues(values, QR_CODE_LARGE, QR_CODE_SMALL, QR_CODE_ORIGINAL, null);
            }
            return values;
        }

        /** The screen takes the first row as the e-mail and the second, if of type phone, as the phone. */
        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            ArrayList<ContactsAndSocials> list = new ArrayList<>();
            // Added even when email is null or empty, so the e-mail entry always sits first.
            list.add(new ContactsAndSocials("email", email, "email"));
            // Added only when it is not empty. With phone empty and contacts [a, b], the list is
            // email, a, b, so the second row is a plain contact and not a phone.
            if (!TextUtils.isEmpty(phone)) {
                list.add(new ContactsAndSocials("phone", phone, "phone"));
            }
            if (contacts != null) {
                list.addAll(contacts);
            }
            // One child list only, handed to OneChild.create instead of children().
            return OneChild.create(list);
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(GoodsGadgetItem.TABLE_NAME)
    public static class GoodsGadgetItem extends BaseItem {
        public static final String TABLE_NAME = "goods_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String DESCRIPTION = "description";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_SMALL = "photo_small";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_LARGE = "photo_large";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_ORIGINAL = "photo_original";
        @Column(type = Column.Type.TEXT) public static final String LINK = "link";

        private String description;
        private Image photo;
        private String title;
        private String link;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(DESCRIPTION, description);
            // An item without a photo writes no photo columns.
            if (photo != null) {
                photo.toValues(values, PHOTO_LARGE, PHOTO_SMALL, PHOTO_ORIGINAL, null);
            }
            values.put(TITLE, title);
            values.put(LINK, link);
            return values;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(BlogGadgetItem.TABLE_NAME)
    public static class BlogGadgetItem extends BaseItem implements Image.ImageColumnPhoto1 {
        public static final String TABLE_NAME = "blog_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String BODY = "body";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_SMALL = "photo_small";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_LARGE = "photo_large";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_ORIGINAL = "photo_original";
        @Column(type = Column.Type.INTEGER) public static final String CREATED_AT = "created_at";
        @Column(type = Column.Type.INTEGER) public static final String COMMENTS_ALLOWED = "comments_allowed";

        private String body;
        private Image photo;
        private String title;
        // unix seconds
        @SerializedName("created_at")
        private long createdAt;
        @SerializedName("comments_allowed")
        private boolean commentsAllowed;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(BODY, body);
            if (photo != null) {
                // The three photo columns plus the size columns from toValuesAndroidSizePhoto, the
                // same pattern as EmployeesGadgetItem.
                photo.toValues(values, PHOTO_LARGE, PHOTO_SMALL, PHOTO_ORIGINAL, null);
                photo.toValuesAndroidSizePhoto(values);
            }
            values.put(TITLE, title);
            values.put(CREATED_AT, createdAt);
            // Stored as 1 or 0 in the INTEGER column.
            values.put(COMMENTS_ALLOWED, commentsAllowed);
            return values;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(TwitterGadgetItem.TABLE_NAME)
    public static class TwitterGadgetItem extends BaseItem {
        public static final String TABLE_NAME = "twitter_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";

        // the screen name
        private String title;

        @Override
        public ContentValues toValues() {
            // Only the screen name is stored beside the Item columns.
            ContentValues values = super.toValues();
            values.put(TITLE, title);
            return values;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(InformationGadgetItem.TABLE_NAME)
    public static class InformationGadgetItem extends BaseItem {
        public static final String TABLE_NAME = "information_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String DESCRIPTION = "description";
        @Column(type = Column.Type.TEXT) public static final String TYPE = "type";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_SMALL = "photo_small";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_LARGE = "photo_large";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_ORIGINAL = "photo_original";
        @Column(type = Column.Type.TEXT) public static final String ADDRESS = "address";
        @Column(type = Column.Type.INTEGER) public static final String LATITUDE = "latitude";
        @Column(type = Column.Type.INTEGER) public static final String LONGITUDE = "longitude";

        private String description;
        private String type;
        private String title;
        private Image photo;
        private String address;
        private String latitude;
        private String longitude;
        /**
         * Tags go to the tags table. Items are nested InformationGadgetItems, saved as rows of
         * this same table, linked through the parent column.
         */
        private List<Tag> tags;
        private List<InformationGadgetItem> items;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(DESCRIPTION, description);
            values.put(TYPE, type);
            values.put(TITLE, title);
            if (photo != null) {
                photo.toValues(values, PHOTO_LARGE, PHOTO_SMALL, PHOTO_ORIGINAL, null);
            }
            values.put(ADDRESS, address);
            values.put(LATITUDE, latitude);
            values.put(LONGITUDE, longitude);
            return values;
        }

        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            // Numbers the tags in list order just before returning them; tags [x, y] get positions
            // 0 and 1. Calling this again renumbers them the same way.
            if (tags != null) {
                for (int i = 0; i < tags.size(); i++) {
                    tags.get(i).setPosition(i);
                }
            }
            // Tags first, then nested items; either may be null.
            return children(tags, items);
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(PhotoGadgetItem.TABLE_NAME)
    public static class PhotoGadgetItem extends BaseItem {
        public static final String TABLE_NAME = "photo_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String DESCRIPTION = "description";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_SMALL = "photo_small";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_LARGE = "photo_large";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_ORIGINAL = "photo_original";

        private String description;
        private Image photo;
        private String title;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(DESCRIPTION, description);
            // A missing photo leaves out all three photo columns.
            if (photo != null) {
                photo.toValues(values, PHOTO_LARGE, PHOTO_SMALL, PHOTO_ORIGINAL, null);
            }
            values.put(TITLE, title);
            return values;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(FlickrGadgetItem.TABLE_NAME)
    public static class FlickrGadgetItem extends UrlItem {
        public static final String TABLE_NAME = "flickr_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String DATA_TYPE = "data_type";
        @Column(type = Column.Type.INTEGER) public static final String PHOTOSET_ID = "photoset_id";

        // "photoset" or a feed
        @SerializedName("data_type")
        private String dataType;
        @SerializedName("photoset_id")
        private String photosetId;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(DATA_TYPE, dataType);
            values.put(PHOTOSET_ID, photosetId);
            return values;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(FacebookGadgetItem.TABLE_NAME)
    public static class FacebookGadgetItem extends UrlItem {
        public static final String TABLE_NAME = "facebook_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(SubGadget.TABLE_NAME)
    public static class SubGadget implements ItemSaveable {
        public static final String TABLE_NAME = "sub_gadget";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Autoincrement @PrimaryKey @Column(type = Column.Type.INTEGER) public static final String ID = BaseColumns._ID;
        @Column(type = Column.Type.INTEGER) public static final String GADGET_ID = "gadget_id";
        @Column(type = Column.Type.INTEGER) public static final String PARENT_GADGET_ID = "parent_gadget_id";
        @Column(type = Column.Type.INTEGER) public static final String PARENT_ID = "parent_id";

        /**
         * The id of the linked gadget; setGadgetId lets code build these without JSON.
         */
        private long gadgetId;

        public long getGadgetId() {
            return gadgetId;
        }

        public void setGadgetId(long gadgetId) {
            this.gadgetId = gadgetId;
        }

        @Override
        public ContentValues toValues() {
            // Only gadget_id is set here. The owning gadget's id goes into parent_gadget_id, the
            // column getGadgetIdColumn names.
            ContentValues values = new ContentValues();
            values.put(GADGET_ID, gadgetId);
            return values;
        }

        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            return NO_CHILDREN;
        }

        @Override
        public List<SubGadget> getSubGadgetIds() {
            return null;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }

        @Override
        public String getParentIdColumn() {
            return PARENT_ID;
        }

        @Override
        public String getGadgetIdColumn() {
            return PARENT_GADGET_ID;
        }
    }

    @Table(Gadget.TABLE_NAME)
    public static class Gadget implements ItemSaveable, Image.ImageColumnPhoto1 {
        public static final String TABLE_NAME = "gadget";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @PrimaryKey @Column(type = Column.Type.INTEGER) public static final String ID = BaseColumns._ID;
        @Column(type = Column.Type.INTEGER) public static final String BLOCKED = "blocked";
        @Column(type = Column.Type.TEXT) public static final String ICON_SMALL = "icon_small";
        @Column(type = Column.Type.TEXT) public static final String ICON_LARGE = "icon_large";
        @Column(type = Column.Type.TEXT) public static final String ICON_ORIGINAL = "icon_original";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_SMALL = "photo_small";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_LARGE = "photo_large";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_ORIGINAL = "photo_original";
        @Column(type = Column.Type.INTEGER) public static final String IS_SUB = "is_sub";
        @Column(type = Column.Type.INTEGER) public static final String KEY = "key";
        @Column(type = Column.Type.INTEGER) public static final String POSITION = "position";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";
        @Column(type = Column.Type.INTEGER) public static final String ICON_IS_DYNAMIC_SVG = "icon_is_dynamic_svg";
        /**
         * Not written by toValues, so it starts at 0 from the column default.
         */
        @Column(type = Column.Type.INTEGER, defVal = "0") public static final String EVENTS_COUNT = "events_count";
        @Column(type = Column.Type.TEXT) public static final String INFO_TITLE = "info_title";
        @Column(type = Column.Type.TEXT) public static final String INFO_DESCRIPTION = "info_description";
        @Column(type = Column.Type.INTEGER) public static final String INFO_IS_DEFAULT_EMAIL = "info_is_default_email";
        @Column(type = Column.Type.TEXT) public static final String INFO_DEFAULT_EMAIL = "info_default_email";
        /**
         * Not written by toValues.
         */
        @Column(type = Column.Type.INTEGER) public static final String IS_FINISHED = "is_finished";

        /** Members of the gadget JSON whose objects are stored as key/values (key_value_saveable). */
        public static final String[] KEY_VALUE_SAVEABLE_KEYWORDS = {"settings"};

        private long id;
        private boolean blocked;
        /**
         * Stored in the three icon columns; photo also fills the size columns through
         * toValuesAndroidSizePhoto.
         */
        private Image icon;
        private Image photo;
        private String key;
        private int position;
        private boolean sub;
        private String title;
        private boolean iconIsDynamicSvg;
        /**
         * Split by Info.toValues over the four info_ columns.
         */
        private Info info;
        /**
         * Returned as is by getSubGadgetIds, so it may be null.
         */
        private List<SubGadget> subGadgetIds;
        /**
         * Items of any table; getChildren passes them on as one list.
         */
        private List<ItemSaveable> items;
        /**
         * Filled through addPrefixSavable, one list per settings object. It is never reassigned,
         * so it is never null.
         */
        private List<ArrayList<KeyValueSaveable>> keyValueSavable = new ArrayList<>();
        /**
         * Starts empty, but the setter can replace it with any list, null included.
         */
        private ArrayList<ConditionalLogicFormEditor> conditionalLogicFormEditorArrayList = new ArrayList<>();

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setBlocked(boolean blocked) {
            this.blocked = blocked;
        }

        public void setIcon(Image icon) {
            this.icon = icon;
        }

        public void setPhoto(Image photo) {
            this.photo = photo;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setSub(boolean sub) {
            this.sub = sub;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIconIsDynamicSvg(boolean iconIsDynamicSvg) {
            this.iconIsDynamicSvg = iconIsDynamicSvg;
        }

        public void setInfo(Info info) {
            this.info = info;
        }

        public void setSubGadgetIds(List<SubGadget> subGadgetIds) {
            this.subGadgetIds = subGadgetIds;
        }

        public List<ItemSaveable> getItems() {
            return items;
        }

        public void setItems(List<ItemSaveable> items) {
            this.items = items;
        }

        public List<ArrayList<KeyValueSaveable>> getKeyValueSavable() {
            return keyValueSavable;
        }

        public void addPrefixSavable(ArrayList<KeyValueSaveable> keyValues) {
            // Appends one more list without checking; adding the same settings twice keeps both
            // copies.
            keyValueSavable.add(keyValues);
        }

        public ArrayList<ConditionalLogicFormEditor> getConditionalLogicFormEditorArrayList() {
            return conditionalLogicFormEditorArrayList;
        }

        public void setConditionalLogicFormEditorArrayList(ArrayList<ConditionalLogicFormEditor> list) {
            this.conditionalLogicFormEditorArrayList = list;
        }

        @Override
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            // The gadget's own id, so the row's _id equals it.
            values.put(ID, id);
            values.put(BLOCKED, blocked);
            if (icon != null) {
                icon.toValues(values, ICON_LARGE, ICON_SMALL, ICON_ORIGINAL, null);
            }
            if (photo != null) {
                photo.toValues(values, PHOTO_LARGE, PHOTO_SMALL, PHOTO_ORIGINAL, null);
                photo.toValuesAndroidSizePhoto(values);
            }
            // The boolean flags are stored as 1 or 0.
            values.put(IS_SUB, sub);
            values.put(KEY, key);
            values.put(POSITION, position);
            values.put(TITLE, title);
            values.put(ICON_IS_DYNAMIC_SVG, iconIsDynamicSvg);
            if (info != null) {
                // Without info, the four info_ columns are left out of the values.
                info.toValues(values, INFO_TITLE, INFO_DESCRIPTION, INFO_IS_DEFAULT_EMAIL, INFO_DEFAULT_EMAIL);
            }
            return values;
        }

        /** Never null: the saver links the sub-gadgets to the gadget only when there are children. */
        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            return OneChild.create(items);
        }

        @Override
        public List<SubGadget> getSubGadgetIds() {
            return subGadgetIds;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }

        @Override
        public String getParentIdColumn() {
            // A gadget is a root row: it has neither a parent column nor a gadget id column.
            return NO_PARENT;
        }

        @Override
        public String getGadgetIdColumn() {
            return NO_PARENT;
        }
    }

    /** One setting of a gadget; arrays and objects keep their entries as children (rows linked by parent_id). */
    @Table(KeyValueSaveable.TABLE_NAME)
    public static class KeyValueSaveable {
        public static final String TABLE_NAME = "key_value_saveable";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Autoincrement @PrimaryKey @Column(type = Column.Type.INTEGER) public static final String ID = BaseColumns._ID;
        /**
         * Each row carries its gadget id, so Loader can select every setting of one gadget at
         * once.
         */
        @Column(type = Column.Type.INTEGER) public static final String GADGET_ID = "gadget_id";
        @Column(type = Column.Type.TEXT) public static final String KEY = "key";
        @Column(type = Column.Type.TEXT) public static final String VALUE_TEXT = "value_text";
        /**
         * Each value type uses one of three value columns: STRING uses value_text, INTEGER and
         * BOOLEAN use value_int, FLOAT uses value_real, and ARRAY and OBJECT use none.
         */
        @Column(type = Column.Type.INTEGER) public static final String VALUE_INT = "value_int";
        @Column(type = Column.Type.REAL) public static final String VALUE_REAL = "value_real";
        @Column(type = Column.Type.INTEGER) public static final String PARENT_ID = "parent_id";
        @Column(type = Column.Type.INTEGER) public static final String TYPE = "type";

        public enum ValueType {
            /**
             * These codes are what TYPE stores, so changing one makes old rows read back as
             * another type.
             */
            BOOLEAN(0), INTEGER(1), FLOAT(2), STRING(3), ARRAY(4), OBJECT(5);

            private final int code;

            ValueType(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }

            public static ValueType fromCode(int code) {
                // Linear search over the six constants.
                for (ValueType type : values()) {
                    if (type.code == code) {
                        return type;
                    }
                }
                // An unknown code falls back to STRING; a code of 9 gives STRING, so fromCursor
                // then reads value_text.
                return STRING;
            }
        }

        /**
         * All final: a node cannot change its value, but its children can still grow through the
         * list it keeps.
         */
        private final long gadgetId;
        private final String key;
        private final Object value;
        private final ValueType type;
        private final ArrayList<KeyValueSaveable> children;

        /**
         * @param value a Boolean, Integer, Float or String, or for ARRAY and OBJECT the list of children,
         *              which is kept (not copied) so that it can still be filled
         */
        @SuppressWarnings("unchecked")
        public KeyValueSaveable(long gadgetId, String key, Object value, ValueType type) {
            this.gadgetId = gadgetId;
            this.key = key;
            this.type = type;
            // Any ArrayList becomes the children list and the value is dropped. The cast is
            // unchecked, so element types are not checked here. Anything else becomes the value,
            // with a fresh empty children list.
            if (value instanceof ArrayList) {
                this.children = (ArrayList<KeyValueSaveable>) value;
                this.value = null;
            } else {
                this.children = new ArrayList<>();
                this.value = value;
            }
        }

        private static KeyValueSaveable fromCursor(Cursor cursor) {
            // Builds one node from one row without its children; Result links those afterwards.
            // The columns TYPE, GADGET_ID and KEY must be in the projection.
            ValueType type = ValueType.fromCode(cursor.getInt(cursor.getColumnIndex(TYPE)));
            Object value = null;
            switch (type) {
                case STRING:
                    value = cursor.getString(cursor.getColumnIndex(VALUE_TEXT));
                    break;
                case INTEGER:
                    value = cursor.getInt(cursor.getColumnIndex(VALUE_INT));
                    break;
                case BOOLEAN:
                    // value_int 0 gives false; any other number gives true.
                    value = cursor.getInt(cursor.getColumnIndex(VALUE_INT)) != 0;
                    break;
                case FLOAT:
                    // ARRAY and OBJECT read no value column and leave value null.
                    value = cursor.getFloat(cursor.getColumnIndex(VALUE_REAL));
                    break;
            }
            // With value null, the constructor gives this node a fresh empty children list.
            return new KeyValueSaveable(cursor.getLong(cursor.getColumnIndex(GADGET_ID)),
                    cursor.getString(cursor.getColumnIndex(KEY)), value, type);
        }

        public long getGadgetId() {
            return gadgetId;
        }

        public String getKey() {
            return key;
        }

        public ValueType getType() {
            return type;
        }

        public String getAsString() {
            // Null only when no value is set. Numbers and booleans become their text, so 2.5f
            // gives "2.5" and true gives "true".
            return value != null ? String.valueOf(value) : null;
        }

        public boolean getAsBoolean() {
            // Booleans are returned as they are, numbers are true when their int part is not 0,
            // and text is true only for "true" in any case or exactly "1". So 0.4f gives false,
            // "TRUE" gives true, and "yes" gives false.
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
        }

        public int getAsInteger() {
            // Numbers are truncated toward zero, so 3.9f gives 3.
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            if (value instanceof Boolean) {
                return (Boolean) value ? 1 : 0;
            }
            if (value != null) {
                try {
                    // Text is parsed as a double and truncated, so " 3.9 " gives 3. A value beyond
                    // the int range clamps to Integer.MAX_VALUE or MIN_VALUE, following the Java
                    // cast rule.
                    return (int) Double.parseDouble(value.toString().trim());
                } catch (NumberFormatException e) {
                    // not a number
                }
            }
            // Text that is not a number, or a null value, gives 0.
            return 0;
        }

        /** The children of an ARRAY or OBJECT: the very list given to the constructor. */
        public ArrayList<KeyValueSaveable> getAsChildrenArray() {
            return children;
        }

        public HashMap<String, KeyValueSaveable> getAsChildrenObject() {
            // Keys follow the child order, because a LinkedHashMap stands behind the HashMap type.
            // A later child with the same key replaces the earlier one.
            HashMap<String, KeyValueSaveable> result = new LinkedHashMap<>();
            for (KeyValueSaveable child : children) {
                result.put(child.key, child);
            }
            return result;
        }

        /** Without _id and parent_id: the saver adds parent_id as a back reference for children. */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(GADGET_ID, gadgetId);
            values.put(KEY, key);
            values.put(TYPE, type.getCode());
            // BOOLEAN goes through getAsInteger, so true is stored as 1. ARRAY and OBJECT put no
            // value column.
            switch (type) {
                case STRING:
                    values.put(VALUE_TEXT, getAsString());
                    break;
                case INTEGER:
                case BOOLEAN:
                    values.put(VALUE_INT, getAsInteger());
                    break;
                case FLOAT:
                    // A FLOAT whose value is not a Number, such as text, writes no value_real.
                    if (value instanceof Number) {
                        values.put(VALUE_REAL, ((Number) value).doubleValue());
                    }
                    break;
            }
            return values;
        }

        /** The settings of one gadget rebuilt from its key_value_saveable rows. The cursor is left open. */
        public static class Result {
            /**
             * The top-level settings, keyed by name.
             */
            private final HashMap<String, KeyValueSaveable> roots = new HashMap<>();

            public Result(Cursor cursor) {
                // Two passes. First every row becomes a node keyed by _id; then each node is hung
                // under its parent. The TreeMap walks ids in ascending order, so children join
                // their parent in _id order whatever order the cursor had.
                TreeMap<Long, KeyValueSaveable> nodes = new TreeMap<>();
                HashMap<Long, Long> parents = new HashMap<>();
                int idIndex = cursor.getColumnIndex(ID);
                int parentIndex = cursor.getColumnIndex(PARENT_ID);
                // Rewinds first, so a cursor that has already been read is walked from its first
                // row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIndex);
                    nodes.put(id, fromCursor(cursor));
                    // A NULL parent_id is recorded as 0, which marks a root.
                    parents.put(id, cursor.isNull(parentIndex) ? 0L : cursor.getLong(parentIndex));
                }
                for (Map.Entry<Long, KeyValueSaveable> entry : nodes.entrySet()) {
                    long parentId = parents.get(entry.getKey());
                    KeyValueSaveable node = entry.getValue();
                    if (parentId == 0) {
                        // When two roots share a key, the one with the lower _id wins, because the
                        // TreeMap yields it first.
                        if (!roots.containsKey(node.key)) {
                            roots.put(node.key, node);
                        }
                    } else if (nodes.containsKey(parentId)) {
                        nodes.get(parentId).children.add(node);
                    }
                }
            }

            /** @return the setting, or an empty one (null string, false, 0, no children) when it is missing */
            public KeyValueSaveable get(String key) {
                KeyValueSaveable result = roots.get(key);
                // The placeholder is made anew on each call and not stored; its gadget id is 0.
                return result != null ? result : new KeyValueSaveable(0, key, null, ValueType.STRING);
            }
        }

        /**
         * Loads every setting row of one gadget, ordered by _id; this is the cursor Result is
         * built from.
         */
        public static class Loader extends android.support.v4.content.CursorLoader {
            public Loader(Context context, long gadgetId) {
                super(context, AppProvider.contentUri(CONTENT_URI), null, GADGET_ID + " = ?",
                        new String[]{String.valueOf(gadgetId)}, ID + " ASC");
            }
        }
    }

    @Table(FormEditorGadgetItem.TABLE_NAME)
    public static class FormEditorGadgetItem extends BaseItem {
        public static final String TABLE_NAME = "form_editor_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.INTEGER) public static final String COND_IS_ALL = "cond_is_all";
        @Column(type = Column.Type.INTEGER) public static final String COND_IS_SHOW = "cond_is_show";
        @Column(type = Column.Type.INTEGER) public static final String IS_CONDITIONAL = "is_conditional";
        @Column(type = Column.Type.TEXT) public static final String KEEP_AFTER_SUBMIT = "keep_after_submit";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";
        @Column(type = Column.Type.TEXT) public static final String ELEMENT_TYPE = "element_type";
        @Column(type = Column.Type.INTEGER) public static final String IS_ADDRESS = "is_address";
        @Column(type = Column.Type.TEXT) public static final String IS_SENDER_EMAIL = "is_sender_email";
        @Column(type = Column.Type.INTEGER) public static final String IS_MANDATORY = "is_mandatory";
        @Column(type = Column.Type.TEXT) public static final String TITLE_HELP = "title_help";
        @Column(type = Column.Type.TEXT) public static final String FIELD_ID = "field_id";
        @Column(type = Column.Type.TEXT) public static final String FIELD_NAME = "field_name";
        @Column(type = Column.Type.TEXT) public static final String LOCATION_OPTIONS = "location_options";

        @SerializedName("cond_is_all")
        private boolean condIsAll;
        @SerializedName("cond_is_show")
        private boolean condIsShow;
        @SerializedName("is_conditional")
        private boolean isConditional;
        @SerializedName("keep_after_submit")
        private boolean keepAfterSubmit;
        private String title;
        @SerializedName("element_type")
        private String elementType;
        @SerializedName("is_address")
        private boolean isAddress;
        @SerializedName("is_sender_email")
        private boolean isSenderEmail;
        @SerializedName("is_mandatory")
        private boolean isMandatory;
        @SerializedName("title_help")
        private String titleHelp;
        @SerializedName("field_id")
        private String fieldId;
        @SerializedName("field_name")
        private String fieldName;
        /**
         * Stored as JSON text in location_options; getLocationsListFromJson reads it back.
         */
        @SerializedName("location_options")
        private List<FormEditorLocation> locationOptions;
        /**
         * Not a column: the select options go to their own table through getChildren.
         */
        @SerializedName("select_options")
        private List<FormEditorSelectOptions> selectOptions;

        public static List<FormEditorLocation> getLocationsListFromJson(String json) {
            List<FormEditorLocation> result = null;
            // Null or empty text gives an empty list, and so does text that Gson parses to null,
            // such as "null". Callers never get null, but malformed JSON throws Gson's
            // JsonSyntaxException.
            if (!TextUtils.isEmpty(json)) {
                result = GSON.fromJson(json, new TypeToken<List<FormEditorLocation>>() {
                }.getType());
            }
            return result != null ? result : new ArrayList<FormEditorLocation>();
        }

        /** Flags go in as 1/0: the form reads them with getInt() == 1, the TEXT columns too. */
        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(COND_IS_ALL, condIsAll);
            values.put(COND_IS_SHOW, condIsShow);
            values.put(IS_CONDITIONAL, isConditional);
            values.put(KEEP_AFTER_SUBMIT, keepAfterSubmit);
            values.put(TITLE, title);
            values.put(ELEMENT_TYPE, elementType);
            values.put(IS_ADDRESS, isAddress);
            values.put(IS_SENDER_EMAIL, isSenderEmail);
            values.put(IS_MANDATORY, isMandatory);
            values.put(TITLE_HELP, titleHelp);
            values.put(FIELD_ID, fieldId);
            values.put(FIELD_NAME, fieldName);
            // Left out of the values when null.
            if (locationOptions != null) {
                values.put(LOCATION_OPTIONS, GSON.toJson(locationOptions));
            }
            return values;
        }

        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            // The select options are the only child list.
            return OneChild.create(selectOptions);
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(FormEditorSelectOptions.TABLE_NAME)
    public static class FormEditorSelectOptions implements ItemSaveable {
        public static final String TABLE_NAME = "form_editor_select_options";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @PrimaryKey @Column(type = Column.Type.INTEGER) public static final String ID = BaseColumns._ID;
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";
        @Column(type = Column.Type.INTEGER) public static final String PARENT_ID = "parentId";

        private long id;
        private String title;

        @Override
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(TITLE, title);
            return values;
        }

        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            return NO_CHILDREN;
        }

        @Override
        public List<SubGadget> getSubGadgetIds() {
            return null;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }

        @Override
        public String getParentIdColumn() {
            return PARENT_ID;
        }

        @Override
        public String getGadgetIdColumn() {
            return NO_PARENT;
        }
    }

    @Table(EventsGadgetItem.TABLE_NAME)
    public static class EventsGadgetItem extends BaseItem {
        public static final String TABLE_NAME = "events_gadget_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.INTEGER) public static final String ATTENDS_COUNT = "attends_count";
        @Column(type = Column.Type.INTEGER) public static final String PARTICIPANTS_COUNT = "participants_count";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_SMALL = "photo_small";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_ORIGINAL = "photo_original";
        @Column(type = Column.Type.TEXT) public static final String PHOTO_LARGE = "photo_large";
        @Column(type = Column.Type.INTEGER) public static final String START_AT = "start_at";
        @Column(type = Column.Type.TEXT) public static final String DESCRIPTION = "description";
        @Column(type = Column.Type.TEXT) public static final String ADDRESS = "address";
        /**
         * Filled by its default of 1 when a new row is inserted, because toValues never puts it.
         */
        @Column(type = Column.Type.INTEGER, defVal = "1") public static final String IS_NEW = "is_new";
        @Column(type = Column.Type.INTEGER, defVal = "0") public static final String AUTO_APPROVE = "auto_approve";
        @Column(type = Column.Type.TEXT) public static final String GROUP_STATUSES = "group_statuses";

        @SerializedName("attends_count")
        private int attendsCount;
        @SerializedName("participants_count")
        private int participantsCount;
        private Image photo;
        private String title;
        @SerializedName("start_at")
        private long startAt;
        private String description;
        private String address;
        @SerializedName("auto_approve")
        private boolean autoApprove;
        /**
         * Stored as JSON text in group_statuses, and left out of the values when null.
         */
        @SerializedName("group_statuses")
        private List<GroupStatus> groupStatuses;

        /** is_new is left out: its default and EventsCheckAndSaveStatus keep track of new events. */
        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(ATTENDS_COUNT, attendsCount);
            values.put(PARTICIPANTS_COUNT, participantsCount);
            if (photo != null) {
                photo.toValues(values, PHOTO_LARGE, PHOTO_SMALL, PHOTO_ORIGINAL, null);
            }
            values.put(TITLE, title);
            // Copied as the JSON gives it.
            values.put(START_AT, startAt);
            values.put(DESCRIPTION, description);
            values.put(ADDRESS, address);
            values.put(AUTO_APPROVE, autoApprove);
            if (groupStatuses != null) {
                values.put(GROUP_STATUSES, GSON.toJson(groupStatuses));
            }
            return values;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(LinksGadgetItem.TABLE_NAME)
    public static class LinksGadgetItem extends UrlItem {
        public static final String TABLE_NAME = "links_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(PodcastsGadgetItem.TABLE_NAME)
    public static class PodcastsGadgetItem extends UrlItem {
        public static final String TABLE_NAME = "podcasts_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(BookingGadgetItem.TABLE_NAME)
    public static class BookingGadgetItem extends BaseItem {
        public static final String TABLE_NAME = "booking_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String CLIENT_BORN = "client_born";
        @Column(type = Column.Type.TEXT) public static final String CLIENT_EMAIL = "client_email";
        @Column(type = Column.Type.TEXT) public static final String CLIENT_NAME = "client_name";
        @Column(type = Column.Type.TEXT) public static final String CLIENT_PHONE = "client_phone";
        @Column(type = Column.Type.TEXT) public static final String CLIENT_TEXT = "client_text";
        @Column(type = Column.Type.INTEGER) public static final String IPHONE_USER_ID = "iphone_user_id";
        @Column(type = Column.Type.INTEGER) public static final String IS_URGENT = "is_urgent";
        @Column(type = Column.Type.TEXT) public static final String NAME = "name";
        @Column(type = Column.Type.TEXT) public static final String ORDER_NUM = "order_num";
        @Column(type = Column.Type.TEXT) public static final String STATUS = "status";
        @Column(type = Column.Type.INTEGER) public static final String START_AT = "start_at";
        @Column(type = Column.Type.INTEGER) public static final String END_AT = "end_at";
        @Column(type = Column.Type.INTEGER) public static final String CREATED_AT = "created_at";

        @SerializedName("client_born")
        private String clientBorn;
        @SerializedName("client_email")
        private String clientEmail;
        @SerializedName("client_name")
        private String clientName;
        @SerializedName("client_phone")
        private String clientPhone;
        @SerializedName("client_text")
        private String clientText;
        @SerializedName("iphone_user_id")
        private long iphoneUserId;
        @SerializedName("is_urgent")
        private boolean isUrgent;
        private String name;
        @SerializedName("order_num")
        private String orderNum;
        private String status;
        // unix seconds
        @SerializedName("start_at")
        private long startAt;
        @SerializedName("end_at")
        private long endAt;
        @SerializedName("created_at")
        private long createdAt;

        @Override
        public ContentValues toValues() {
            // Writes every column the class declares on each save, nulls included.
            ContentValues values = super.toValues();
            values.put(CLIENT_BORN, clientBorn);
            values.put(CLIENT_EMAIL, clientEmail);
            values.put(CLIENT_NAME, clientName);
            values.put(CLIENT_PHONE, clientPhone);
            values.put(CLIENT_TEXT, clientText);
            values.put(IPHONE_USER_ID, iphoneUserId);
            // Stored as 1 or 0.
            values.put(IS_URGENT, isUrgent);
            values.put(NAME, name);
            values.put(ORDER_NUM, orderNum);
            values.put(STATUS, status);
            values.put(START_AT, startAt);
            values.put(END_AT, endAt);
            values.put(CREATED_AT, createdAt);
            return values;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(TakeAwayGadgetItem.TABLE_NAME)
    public static class TakeAwayGadgetItem extends BaseItem implements Image.ImageColumn1RelativePhoto, Image.ImageColumnPhoto1 {
        public static final String TABLE_NAME = "take_away_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String DESCRIPTION = "description";
        @Column(type = Column.Type.TEXT) public static final String SUBTITLE = "subtitle";
        @Column(type = Column.Type.TEXT) public static final String TYPE = "type";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";
        @Column(type = Column.Type.TEXT) public static final String VENDOR = "vendor";
        @Column(type = Column.Type.REAL) public static final String PRICE = "price";
        @Column(type = Column.Type.INTEGER) public static final String STATUS_ID = "status_id";
        @Column(type = Column.Type.TEXT) public static final String STATUS_NAME = "status_name";

        public static final String TYPE_ITEM = "item";

        private String description;
        private String subtitle;
        // "item" for a product, else a category
        private String type;
        private String title;
        // products in a cart carry a name
        private String name;
        private String vendor;
        private float price;
        /**
         * Boxed, so a missing status_id stays null and is written as NULL.
         */
        @SerializedName("status_id")
        private Long statusId;
        @SerializedName("status_name")
        private String statusName;
        private Image photo;
        /**
         * The products or sub-categories of a category, saved as rows of this same table.
         */
        private List<TakeAwayGadgetItem> items;
        /**
         * Sizes go to take_away_item_price. The subproducts go to take_away_item_subproduct, and
         * their options use the price table too.
         */
        private List<TakeAwayPrice> sizes;
        private List<TakeAwaySubproduct> subproducts;

        public List<TakeAwayGadgetItem> getItems() {
            return items;
        }

        public String getName() {
            // Cart items carry a name, catalogue items a title. With name null and title "Tea",
            // the result is "Tea"; it is null when both are.
            return name != null ? name : title;
        }

        public Image getPhoto() {
            return photo;
        }

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(DESCRIPTION, description);
            values.put(SUBTITLE, subtitle);
            values.put(TYPE, type);
            // TITLE stores getName, so a cart item's name lands in the title column.
            values.put(TITLE, getName());
            values.put(VENDOR, vendor);
            values.put(PRICE, price);
            values.put(STATUS_ID, statusId);
            values.put(STATUS_NAME, statusName);
            if (photo != null) {
                // Writes only the relative-size and photo-size columns; unlike other items, no
                // large, small or original columns.
                photo.toValuesAndroidRelativeSize1(values);
                photo.toValuesAndroidSizePhoto(values);
            }
            return values;
        }

        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            // The order is items, sizes, subproducts; any of them may be null.
            return children(items, sizes, subproducts);
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }

        @Override
        public String toString() {
            // May be null when both name and title are null.
            return getName();
        }

        /**
         * Gson target for a JSON object whose items member holds the list.
         */
        public static class TakeAwayGadgetItemWrapper {
            public List<TakeAwayGadgetItem> items;
        }
    }

    /** A size of a product, or an option of a sub-product group. */
    @Table(TakeAwayPrice.TABLE_NAME)
    public static class TakeAwayPrice implements ItemSaveable {
        public static final String TABLE_NAME = "take_away_item_price";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Autoincrement @PrimaryKey @Column(type = Column.Type.INTEGER) public static final String ID = BaseColumns._ID;
        @Column(type = Column.Type.INTEGER) public static final String REMOTE_ID = "remote_id";
        @Column(type = Column.Type.INTEGER) public static final String PARENT_ID = "parent_id";
        @Column(type = Column.Type.TEXT) public static final String NAME = "name";
        @Column(type = Column.Type.REAL) public static final String PRICE = "price";

        /**
         * The JSON id goes to remote_id while _id is the local autoincrement, so the same remote
         * id can appear in several rows, once under each owner.
         */
        @SerializedName("id")
        private long remoteId;
        /**
         * Public, so other code reads and sets them directly.
         */
        public String name;
        public float price;

        @Override
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put(REMOTE_ID, remoteId);
            values.put(NAME, name);
            values.put(PRICE, price);
            return values;
        }

        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            return NO_CHILDREN;
        }

        @Override
        public List<SubGadget> getSubGadgetIds() {
            return null;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }

        @Override
        public String getParentIdColumn() {
            return PARENT_ID;
        }

        @Override
        public String getGadgetIdColumn() {
            return NO_PARENT;
        }
    }

    /** A group of options of a product; is_limited means one option only. */
    @Table(TakeAwaySubproduct.TABLE_NAME)
    public static class TakeAwaySubproduct implements ItemSaveable {
        public static final String TABLE_NAME = "take_away_item_subproduct";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Autoincrement @PrimaryKey @Column(type = Column.Type.INTEGER) public static final String ID = BaseColumns._ID;
        @Column(type = Column.Type.INTEGER) public static final String PARENT_ID = "parent_id";
        @Column(type = Column.Type.TEXT) public static final String NAME = "name";
        @Column(type = Column.Type.INTEGER) public static final String IS_LIMITED = "is_limited";

        private String name;
        @SerializedName("is_limited")
        private boolean isLimited;
        /**
         * The options, saved through getChildren as TakeAwayPrice rows.
         */
        private List<TakeAwayPrice> items;

        @Override
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put(NAME, name);
            // Stored as 1 or 0.
            values.put(IS_LIMITED, isLimited);
            return values;
        }

        @Override
        public List<List<? extends ItemSaveable>> getChildren() {
            return OneChild.create(items);
        }

        @Override
        public List<SubGadget> getSubGadgetIds() {
            return null;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }

        @Override
        public String getParentIdColumn() {
            return PARENT_ID;
        }

        @Override
        public String getGadgetIdColumn() {
            return NO_PARENT;
        }
    }

    @Table(CountryResponse.TABLE_NAME)
    public static class CountryResponse {
        public static final String TABLE_NAME = "countries_list";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @PrimaryKey @Column(type = Column.Type.INTEGER) public static final String ID = BaseColumns._ID;
        @Column(type = Column.Type.TEXT) public static final String NAME = "name";
        @Column(type = Column.Type.TEXT) public static final String PHONE_CODE = "phone_code";

        private int id;
        private String name;
        @SerializedName("phone_code")
        private String phoneCode;

        public CountryResponse() {
        }

        public CountryResponse(int id, String name, String phoneCode) {
            this.id = id;
            this.name = name;
            this.phoneCode = phoneCode;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhoneCode() {
            return phoneCode;
        }

        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(NAME, name);
            values.put(PHONE_CODE, phoneCode);
            return values;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * A named subclass keeps the element type at runtime, so Gson can read a JSON array of
         * countries into it without a TypeToken.
         */
        public static class CountryResponseList extends ArrayList<CountryResponse> {
        }
    }

    /**
     * The end user (one row). The login token lives in memory here; it is stored in the row only
     * by LoginFragment when "remember me" is checked.
     */
    @Table(LoginUser.TABLE_NAME)
    public static class LoginUser {
        public static final String TABLE_NAME = "login_user";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String TOKEN = "token";
        @Column(type = Column.Type.TEXT) public static final String SESSION_TOKEN = "session_token";
        @PrimaryKey @Column(type = Column.Type.INTEGER) public static final String ID = BaseColumns._ID;
        @Column(type = Column.Type.TEXT) public static final String LOGIN = "login";
        @Column(type = Column.Type.TEXT) public static final String EMAIL = "email";
        @Column(type = Column.Type.TEXT) public static final String NAME = "name";
        @Column(type = Column.Type.TEXT) public static final String LAST_NAME = "last_name";
        @Column(type = Column.Type.TEXT) public static final String AVATAR_ORIGINAL = "avatar_original";
        @Column(type = Column.Type.TEXT) public static final String AVATAR_MEDIUM = "avatar_medium";
        @Column(type = Column.Type.TEXT) public static final String ADDRESS = "address";
        @Column(type = Column.Type.TEXT) public static final String ZIP = "zip";
        @Column(type = Column.Type.TEXT) public static final String CITY = "city";
        @Column(type = Column.Type.TEXT) public static final String PHONE = "phone";
        /**
         * Epoch milliseconds, parsed from birthdate in toValues.
         */
        @Column(type = Column.Type.INTEGER) public static final String BIRTH = "birth";
        @Column(type = Column.Type.INTEGER) public static final String FEMALE = "female";
        @Column(type = Column.Type.TEXT) public static final String CONTACT_EMAIL = "contact_email";
        /**
         * A TEXT column: toValues writes the numeric country id as its text.
         */
        @Column(type = Column.Type.TEXT) public static final String COUNTRY_ID = "country_id";
        @Column(type = Column.Type.TEXT) public static final String COUNTRY = "country";
        /**
         * The social logins as JSON text.
         */
        @Column(type = Column.Type.TEXT) public static final String AUTHENTICATIONS = "authentications";

        /** Format of the birthdate in the API; also used to show the stored birth (millis). */
        public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        /**
         * Static, so every LoginUser and every caller in the process sees the same values.
         */
        private static String sToken;
        /**
         * Cached copy of session_token; null until getSessionToken first runs or after
         * clearSessionToken.
         */
        private static String sSessionToken;

        private long id;
        private String login;
        private String email;
        /**
         * The JSON member first_name goes to the name column.
         */
        @SerializedName("first_name")
        private String name;
        @SerializedName("last_name")
        private String lastName;
        /**
         * Nested JSON object with the original and medium urls.
         */
        private Avatar avatar;
        private String address;
        private String zip;
        private String city;
        private String phone;
        // yyyy-MM-dd
        private String birthdate;
        /**
         * Boxed, so a member absent from the JSON stays null and is not written.
         */
        private Boolean female;
        @SerializedName("contact_email")
        private String contactEmail;
        @SerializedName("country_id")
        private Integer countryId;
        private String country;
        private List<SocialModel> authentications;
        /**
         * Read from custom_fields but not written by toValues.
         */
        @SerializedName("custom_fields")
        private CustomField.CustomFieldsList customFields;

        private static class Avatar {
            private String original;
            private String medium;
        }

        public LoginUser() {
        }

        public LoginUser(String login, String email, String name, String lastName, String phone, int countryId, String country) {
            this.login = login;
            this.email = email;
            this.name = name;
            this.lastName = lastName;
            this.phone = phone;
            // countryId is autoboxed, so this constructor always sets a country id; 0 is written
            // as "0".
            this.countryId = countryId;
            this.country = country;
        }

        public static String getToken() {
            // Only the static field is read or written; no database row is touched.
            return sToken;
        }

        public static void setToken(String token) {
            sToken = token;
        }

        /** The cart session of this device: made once, kept in login_user.session_token until cleared. */
        public static synchronized String getSessionToken(Context context) {
            // synchronized on the class, so two threads cannot both make a new token.
            if (sSessionToken == null) {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = AppProvider.contentUri(CONTENT_URI);
                String rowId = null;
                // Only the first row is read.
                Cursor cursor = resolver.query(uri, new String[]{ID, SESSION_TOKEN}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // _id is read as text so that it can be passed as a selection argument.
                        rowId = cursor.getString(0);
                        sSessionToken = cursor.getString(1);
                    }
                    cursor.close();
                }
                // With no row, or a row whose token is NULL, a random UUID is made and written. It
                // updates the existing row, or inserts a new row that holds only the token.
                if (sSessionToken == null) {
                    sSessionToken = UUID.randomUUID().toString();
                    ContentValues values = new ContentValues();
                    values.put(SESSION_TOKEN, sSessionToken);
                    if (rowId != null) {
                        resolver.update(uri, values, ID + " = ?", new String[]{rowId});
                    } else {
                        resolver.insert(uri, values);
                    }
                }
            }
            return sSessionToken;
        }

        public static synchronized void clearSessionToken(Context context) {
            // Memory is cleared first, then the column is set to NULL in every row. The next
            // getSessionToken finds the row with a NULL token and writes a new UUID into it.
            sSessionToken = null;
            ContentValues values = new ContentValues();
            values.putNull(SESSION_TOKEN);
            context.getContentResolver().update(AppProvider.contentUri(CONTENT_URI), values, null, null);
        }

        public void setContactEmail(String contactEmail) {
            this.contactEmail = contactEmail;
        }

        public void setFemale(boolean female) {
            this.female = female;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }

        public CustomField.CustomFieldsList getCustomFieldsList() {
            return customFields;
        }

        public List<SocialModel> getSocialModelsList() {
            return authentications;
        }

        /** Only the fields that are set: the row also holds the tokens, which must survive an update. */
        public ContentValues toValues() {
            ContentValues values = new ContentValues();
            // 0 means unknown and is left out, so an insert gets its row id from the database and
            // an update keeps the old one.
            if (id != 0) {
                values.put(ID, id);
            }
            putIfSet(values, LOGIN, login);
            putIfSet(values, EMAIL, email);
            putIfSet(values, NAME, name);
            putIfSet(values, LAST_NAME, lastName);
            if (avatar != null) {
                putIfSet(values, AVATAR_ORIGINAL, avatar.original);
                putIfSet(values, AVATAR_MEDIUM, avatar.medium);
            }
            putIfSet(values, ADDRESS, address);
            putIfSet(values, ZIP, zip);
            putIfSet(values, CITY, city);
            putIfSet(values, PHONE, phone);
            // Parsed with a new SimpleDateFormat on each call, giving midnight of that day in the
            // device's default time zone as epoch millis. The parse is lenient, so an out-of-range
            // day rolls into the next month instead of failing.
            if (!TextUtils.isEmpty(birthdate)) {
                try {
                    values.put(BIRTH, new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthdate).getTime());
                } catch (ParseException e) {
                    // birth stays as it is
                }
            }
            if (female != null) {
                values.put(FEMALE, female);
            }
            putIfSet(values, CONTACT_EMAIL, contactEmail);
            if (countryId != null) {
                // Written as text, so 7 becomes "7".
                values.put(COUNTRY_ID, String.valueOf(countryId));
            }
            putIfSet(values, COUNTRY, country);
            if (authentications != null) {
                // The social logins as JSON text, and left out when null.
                values.put(AUTHENTICATIONS, GSON.toJson(authentications));
            }
            return values;
        }

        private static void putIfSet(ContentValues values, String column, String value) {
            // A null is never written, so an update leaves that column as it was, while an empty
            // string does overwrite it.
            if (value != null) {
                values.put(column, value);
            }
        }
    }

    @Table(ForecastGadgetItem.TABLE_NAME)
    public static class ForecastGadgetItem extends BaseItem {
        public static final String TABLE_NAME = "forecast_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String CITY = "city";
        @Column(type = Column.Type.TEXT) public static final String LATITUDE = "latitude";
        @Column(type = Column.Type.TEXT) public static final String LONGITUDE = "longitude";
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";

        private String city;
        private String latitude;
        private String longitude;
        private String title;

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            // Latitude and longitude stay text, as the JSON gives them.
            values.put(CITY, city);
            values.put(LATITUDE, latitude);
            values.put(LONGITUDE, longitude);
            values.put(TITLE, title);
            return values;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(StampGadgetItem.TABLE_NAME)
    public static class StampGadgetItem extends BaseItem implements Image.ImageColumn1RelativePhoto,
            Image.ImageColumn2RelativePhoto, Image.ImageColumnPhoto1, Image.ImageColumnPhoto2 {
        public static final String TABLE_NAME = "stamp_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String TITLE = "title";
        @Column(type = Column.Type.INTEGER) public static final String QUANTITY = "quantity";
        @Column(type = Column.Type.TEXT) public static final String DESCRIPTION = "description";
        @Column(type = Column.Type.TEXT) public static final String CODE = "code";
        @Column(type = Column.Type.INTEGER) public static final String RADIUS = "radius";
        @Column(type = Column.Type.TEXT) public static final String LATITUDE = "latitude";
        @Column(type = Column.Type.TEXT) public static final String LONGITUDE = "longitude";
        @Column(type = Column.Type.TEXT) public static final String ADDRESS = "address";
        @Column(type = Column.Type.TEXT) public static final String ISSUED_MESSAGE = "issued_message";
        @Column(type = Column.Type.INTEGER) public static final String INTERVAL_MINUTES = "interval_minutes";
        @Column(type = Column.Type.TEXT) public static final String TIME_INTERVAL_ACCURACY = "time_interval_accuracy";
        @Column(type = Column.Type.TEXT) public static final String IS_UNLIMITED = "is_unlimited";
        @Column(type = Column.Type.TEXT) public static final String LOCATIONS = "locations";

        private String title;
        private int quantity;
        private String description;
        private String code;
        private int radius;
        private String latitude;
        private String longitude;
        private String address;
        @SerializedName("issued_message")
        private String issuedMessage;
        @SerializedName("interval_minutes")
        private int intervalMinutes;
        @SerializedName("time_interval_accuracy")
        private String timeIntervalAccuracy;
        @SerializedName("is_unlimited")
        private boolean isUnlimited;
        /**
         * Stored as JSON text in the locations column, and left out when null.
         */
        private List<StampExtraLocation> locations;
        private Image photo;
        @SerializedName("last_photo")
        private Image lastPhoto;

        /** is_unlimited is read as the text "true"; latitude/longitude stay NULL when there is no place. */
        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(TITLE, title);
            values.put(QUANTITY, quantity);
            values.put(DESCRIPTION, description);
            values.put(CODE, code);
            values.put(RADIUS, radius);
            // Both must be set; with only one given, neither is written.
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                values.put(LATITUDE, latitude);
                values.put(LONGITUDE, longitude);
            }
            values.put(ADDRESS, address);
            values.put(ISSUED_MESSAGE, issuedMessage);
            values.put(INTERVAL_MINUTES, intervalMinutes);
            values.put(TIME_INTERVAL_ACCURACY, timeIntervalAccuracy);
            values.put(IS_UNLIMITED, String.valueOf(isUnlimited));
            if (locations != null) {
                values.put(LOCATIONS, GSON.toJson(locations));
            }
            // photo fills the first relative-size set and the photo columns; lastPhoto fills the
            // second set and the last-photo columns.
            if (photo != null) {
                photo.toValuesAndroidRelativeSize1(values);
                photo.toValuesAndroidSizePhoto(values);
            }
            if (lastPhoto != null) {
                lastPhoto.toValuesAndroidRelativeSize2(values);
                lastPhoto.toValuesAndroidSizeLastPhoto(values);
            }
            return values;
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }
    }

    @Table(PoiGadgetItem.TABLE_NAME)
    public static class PoiGadgetItem extends BaseItem implements Image.ImageColumnPhoto1, Image.ImageColumnPhoto2,
            Image.ImageColumn1RelativePhoto, Image.ImageColumn2RelativePhoto {
        public static final String TABLE_NAME = "poi_item";
        @URI public static final String CONTENT_URI = TABLE_NAME;
        @Column(type = Column.Type.TEXT) public static final String PUSH_PAGE = "push_page";
        @Column(type = Column.Type.INTEGER) public static final String CALL_IS_ACTIVE = "call_is_active";
        @Column(type = Column.Type.INTEGER) public static final String YOUTUBE_IS_ACTIVE = "youtube_is_active";
        @Column(type = Column.Type.INTEGER) public static final String QR_IS_ACTIVE = "qr_is_active";
        @Column(type = Column.Type.INTEGER) public static final String CONTACT_IS_ACTIVE = "contact_is_active";
        @Column(type = Column.Type.INTEGER) public static final String SMS_IS_ACTIVE = "sms_is_active";
        @Column(type = Column.Type.INTEGER) public static final String FACEBOOK_IS_ACTIVE = "facebook_is_active";
        @Column(type = Column.Type.TEXT) public static final String YOUTUBE_URL = "youtube_url";
        @Column(type = Column.Type.TEXT) public static final String FACEBOOK_URL = "facebook_url";
        @Column(type = Column.Type.TEXT) public static final String CALL_PHONE = "call_phone";
        @Column(type = Column.Type.TEXT) public static final String SMS_PHONE = "sms_phone";
        @Column(type = Column.Type.TEXT) public static final String COUNTRY = "country";
        @Column(type = Column.Type.TEXT) public static final String CITY = "city";
        @Column(type = Column.Type.TEXT) public static final String EMAIL = "email";
        @Column(type = Column.Type.TEXT) public static final String ADDRESS = "address";
        @Column(type = Column.Type.TEXT) public static final String DESCRIPTION = "description";
        @Column(type = Column.Type.TEXT) public static final String NAME = "name";
        @Column(type = Column.Type.TEXT) public static final String NOTIFICATION = "notification";
        @Column(type = Column.Type.REAL) public static final String LONGITUDE = "longitude";
        @Column(type = Column.Type.REAL) public static final String LATITUDE = "latitude";
        @Column(type = Column.Type.REAL) public static final String RADIUS = "radius";

        /** The page a proximity notification opens (push_page). */
        public enum Pages {
            INFO, CALL_PHONE, SMS_PHONE, YOUTUBE_URL, FACEBOOK_URL, EMAIL, QR_IMAGE;

            /**
             * Matches the constant name in any case. Null or unknown text gives INFO, so
             * "sms_phone" gives SMS_PHONE and "map" gives INFO.
             */
            public static Pages getPageByText(String text) {
                for (Pages page : values()) {
                    if (page.name().equalsIgnoreCase(text)) {
                        return page;
                    }
                }
                return INFO;
            }
        }

        @SerializedName("push_page")
        private String pushPage;
        @SerializedName("call_is_active")
        private boolean callIsActive;
        @SerializedName("youtube_is_active")
        private boolean youtubeIsActive;
        @SerializedName("qr_is_active")
        private boolean qrIsActive;
        @SerializedName("contact_is_active")
        private boolean contactIsActive;
        @SerializedName("sms_is_active")
        private boolean smsIsActive;
        @SerializedName("facebook_is_active")
        private boolean facebookIsActive;
        @SerializedName("youtube_url")
        private String youtubeUrl;
        @SerializedName("facebook_url")
        private String facebookUrl;
        @SerializedName("call_phone")
        private String callPhone;
        @SerializedName("sms_phone")
        private String smsPhone;
        private String country;
        private String city;
        private String email;
        private String address;
        private String description;
        private String name;
        private String notification;
        private double longitude;
        private double latitude;
        private double radius;
        /**
         * logo uses the first image column set and qrImage the second; fromValues and toValues
         * must keep this pairing.
         */
        private Image logo;
        @SerializedName("qr_image")
        private Image qrImage;

        /** Reads the columns the cursor has (the map loads only a few); returns this. */
        public PoiGadgetItem fromValues(Cursor c) {
            // _id must be in the projection; every other column is optional.
            setId(c.getLong(c.getColumnIndex(ID)));
            if (c.getColumnIndex(PARENT_ID) != -1) {
                // The parent id is taken as the gadget id.
                setGadgetId(c.getLong(c.getColumnIndex(PARENT_ID)));
            }
            pushPage = getString(c, PUSH_PAGE);
            callIsActive = CursorUtils.getBoolean(c, CALL_IS_ACTIVE);
            youtubeIsActive = CursorUtils.getBoolean(c, YOUTUBE_IS_ACTIVE);
            qrIsActive = CursorUtils.getBoolean(c, QR_IS_ACTIVE);
            contactIsActive = CursorUtils.getBoolean(c, CONTACT_IS_ACTIVE);
            smsIsActive = CursorUtils.getBoolean(c, SMS_IS_ACTIVE);
            facebookIsActive = CursorUtils.getBoolean(c, FACEBOOK_IS_ACTIVE);
            youtubeUrl = getString(c, YOUTUBE_URL);
            facebookUrl = getString(c, FACEBOOK_URL);
            callPhone = getString(c, CALL_PHONE);
            smsPhone = getString(c, SMS_PHONE);
            country = getString(c, COUNTRY);
            city = getString(c, CITY);
            email = getString(c, EMAIL);
            address = getString(c, ADDRESS);
            description = getString(c, DESCRIPTION);
            name = getString(c, NAME);
            notification = getString(c, NOTIFICATION);
            // Missing columns give 0, so a point whose coordinates were not loaded reads as 0, 0.
            longitude = getDouble(c, LONGITUDE);
            latitude = getDouble(c, LATITUDE);
            radius = getDouble(c, RADIUS);
            // New Image objects on each call, filled from whatever image columns the cursor has.
            logo = new Image();
            logo.fromValues1(c);
            logo.fromValuesRelative1(c);
            qrImage = new Image();
            qrImage.fromValues2(c);
            qrImage.fromValuesRelative2(c);
            return this;
        }

        @Override
        public ContentValues toValues() {
            ContentValues values = super.toValues();
            values.put(PUSH_PAGE, pushPage);
            values.put(CALL_IS_ACTIVE, callIsActive);
            values.put(YOUTUBE_IS_ACTIVE, youtubeIsActive);
            values.put(QR_IS_ACTIVE, qrIsActive);
            values.put(CONTACT_IS_ACTIVE, contactIsActive);
            values.put(SMS_IS_ACTIVE, smsIsActive);
            values.put(FACEBOOK_IS_ACTIVE, facebookIsActive);
            values.put(YOUTUBE_URL, youtubeUrl);
            values.put(FACEBOOK_URL, facebookUrl);
            values.put(CALL_PHONE, callPhone);
            values.put(SMS_PHONE, smsPhone);
            values.put(COUNTRY, country);
            values.put(CITY, city);
            values.put(EMAIL, email);
            values.put(ADDRESS, address);
            values.put(DESCRIPTION, description);
            values.put(NAME, name);
            values.put(NOTIFICATION, notification);
            values.put(LONGITUDE, longitude);
            values.put(LATITUDE, latitude);
            // Coordinates and radius are stored as REAL.
            values.put(RADIUS, radius);
            // Null only for an item read from JSON without a logo; after fromValues both images
            // are set.
            if (logo != null) {
                logo.toValuesAndroidSizePhoto(values);
                logo.toValuesAndroidRelativeSize1(values);
            }
            if (qrImage != null) {
                qrImage.toValuesAndroidSizeLastPhoto(values);
                qrImage.toValuesAndroidRelativeSize2(values);
            }
            return values;
        }

        /** The link the push page stands for (tel:, sms:, mailto: or the url), or null. */
        public String getPushPageUri() {
            // With push_page "call_phone" and call_phone "123", the result is "tel:123". INFO and
            // QR_IMAGE have no link and fall to null, and so does unknown text, since it maps to
            // INFO.
            switch (Pages.getPageByText(pushPage)) {
                case CALL_PHONE:
                    return "tel:" + callPhone;
                case SMS_PHONE:
                    return "sms:" + smsPhone;
                case EMAIL:
                    return "mailto:" + email;
                case YOUTUBE_URL:
                    return youtubeUrl;
                case FACEBOOK_URL:
                    return facebookUrl;
                default:
                    return null;
            }
        }

        @Override
        public String getContentUri() {
            return CONTENT_URI;
        }

        public String getPushPage() {
            return pushPage;
        }

        public boolean isCallIsActive() {
            return callIsActive;
        }

        public boolean isYoutubeIsActive() {
            return youtubeIsActive;
        }

        public boolean isQrIsActive() {
            return qrIsActive;
        }

        public boolean isContactIsActive() {
            return contactIsActive;
        }

        public boolean isSmsIsActive() {
            return smsIsActive;
        }

        public boolean isFacebookIsActive() {
            return facebookIsActive;
        }

        public String getYoutubeUrl() {
            return youtubeUrl;
        }

        public String getFacebookUrl() {
            return facebookUrl;
        }

        public String getCallPhone() {
            return callPhone;
        }

        public String getSmsPhone() {
            return smsPhone;
        }

        public String getEmail() {
            return email;
        }

        public String getAddress() {
            return address;
        }

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public String getNotification() {
            return notification;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public Image getLogo() {
            return logo;
        }

        public Image getQrImage() {
            return qrImage;
        }

        @Override
        public String toString() {
            return "PoiGadgetItem{id=" + getId() + ", name=" + name + ", pushPage=" + pushPage + "}";
        }
    }
}
