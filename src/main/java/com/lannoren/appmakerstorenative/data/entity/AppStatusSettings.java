/*
 * Holds the app's status and end-user settings, filled from JSON by Gson and cached in the
 * app_status table declared by annotatedsql annotations. toValues writes the fields as one row,
 * turning the obligatory field list into JSON text because it has no column type of its own.
 * fromCursor reads the first row of a cursor back into the same fields and records in isLoaded
 * whether a row was found. getInstance lazily creates one shared instance. With no setters, fields
 * change only through Gson parsing or fromCursor.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.Table;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

@Table(AppStatusSettings.TABLE_NAME)
public class AppStatusSettings {

    public static final String TABLE_NAME = "app_status";

    @URI
    public static final String CONTENT_URI = TABLE_NAME;

    @Column(type = Column.Type.INTEGER)
    public static final String ID = BaseColumns._ID;

    @Column(type = Column.Type.INTEGER)
    public static final String USER_ID = "user_id";

    @Column(type = Column.Type.TEXT)
    public static final String VIEWUID = "viewuid";

    @Column(type = Column.Type.TEXT)
    public static final String PRIVACY_POLICY_TEXT = "privacy_policy_text";

    @Column(type = Column.Type.TEXT)
    public static final String NAME = "name";

    @Column(type = Column.Type.INTEGER)
    public static final String UPDATE_AT = "updated_at";

    @Column(type = Column.Type.INTEGER)
    public static final String PROTECTION = "protection";

    @Column(type = Column.Type.INTEGER)
    public static final String CAN_REGISTER = "can_register";

    @Column(type = Column.Type.INTEGER)
    public static final String IS_CY_DOMAIN = "is_cy_domain";

    @Column(type = Column.Type.TEXT)
    public static final String PAYPAL_CLIENT_ID = "paypal_client_id";

    /**
     * Holds the end_user_fields list as JSON text; the column name differs from the JSON key it
     * comes from.
     */
    @Column(type = Column.Type.TEXT)
    public static final String OBLIGATORY_FIELDS = "end_user_obligatory_fields";

    @Column(type = Column.Type.INTEGER)
    public static final String SEARCH_IN_APP_AVAILABLE = "search_in_app_available";

    @Column(type = Column.Type.INTEGER)
    public static final String POWERED_BY_AMS = "powered_by_ams";


    /**
     * Boxed Boolean, so a JSON payload without can_register leaves it null, and toValues then
     * writes a null column value instead of false.
     */
    @SerializedName("can_register")
    private Boolean canRegister;

    @SerializedName("is_cy_domain")
    private boolean isCyDomain;

    @SerializedName("paypal_client_id")
    private String paypalClientId;

    /**
     * Filled only from JSON. Neither toValues nor fromCursor carries it, so after a database load
     * it keeps whatever value it already had.
     */
    @SerializedName("custom_end_user_fields")
    private EndUserCustomField.EndUserCustomFieldsList customFieldsList;

    @SerializedName("end_user_fields")
    private ArrayList<EndUserField> endUserObligatoryFields;

    private long id;

    private String name;

    @SerializedName("protection")
    private boolean protection;

    @SerializedName("search_in_app_available")
    private boolean isSearchInAppAvailable;

    @SerializedName("privacy_policy_text")
    private String privacyPolicyText;

    private String viewuid;

    @SerializedName("powered_by_ams")
    private boolean poweredByAms;

    /**
     * Not a column. fromCursor sets it from whether the cursor had a row, and it starts false.
     */
    private boolean isLoaded = false;

    @SerializedName("updated_at")
    private long updatedAt;

    @SerializedName("user_id")
    private long userId;


    /**
     * Shared instance returned by getInstance, created on its first call.
     */
    private static AppStatusSettings sInstance;

    public static AppStatusSettings getInstance() {
        if (sInstance == null) {
            sInstance = new AppStatusSettings();
        }
        return sInstance;
    }

    public long getId() {
        return id;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public String getViewuid() {
        return viewuid;
    }

    public long getUserId() {
        return userId;
    }

    public String getPrivacyPolicyText() {
        return privacyPolicyText;
    }

    public String getName() {
        return name;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isProtection() {
        return protection;
    }

    public Boolean getCanRegister() {
        return canRegister;
    }

    public boolean isCyDomain() {
        return isCyDomain;
    }

    public ArrayList<EndUserField> getEndUserObligatoryFields() {
        return endUserObligatoryFields;
    }

    public EndUserCustomField.EndUserCustomFieldsList getCustomFieldsList() {
        return customFieldsList;
    }

    public boolean isPoweredByAms() {
        return poweredByAms;
    }

    public boolean isSearchInAppAvailable() {
        return isSearchInAppAvailable;
    }

    public String getPaypalClientId() {
        return paypalClientId;
    }

    public ContentValues toValues() {
        ContentValues result = new ContentValues();
        result.put(ID, id);
        result.put(VIEWUID, viewuid);
        result.put(USER_ID, userId);
        result.put(PRIVACY_POLICY_TEXT, privacyPolicyText);
        result.put(NAME, name);
        result.put(UPDATE_AT, updatedAt);
        result.put(PROTECTION, protection);
        result.put(CAN_REGISTER, canRegister);
        result.put(IS_CY_DOMAIN, isCyDomain);
        result.put(PAYPAL_CLIENT_ID, paypalClientId);
        // Gson writes the list as JSON text. A null list becomes the text "null", which fromCursor
        // parses back to null.
        result.put(OBLIGATORY_FIELDS, new Gson().toJson(endUserObligatoryFields));
        result.put(SEARCH_IN_APP_AVAILABLE, isSearchInAppAvailable);
        result.put(POWERED_BY_AMS, poweredByAms);
        return result;
    }

    public boolean fromCursor(Cursor cursor) {
        // Only the first row is read. On an empty cursor only isLoaded changes, to false, and
        // every other field keeps its earlier value.
        isLoaded = cursor.moveToFirst();
        if (isLoaded) {
            id = CursorUtils.getInt(cursor, ID);
            viewuid = CursorUtils.getString(cursor, VIEWUID);
            userId = CursorUtils.getLong(cursor, USER_ID);
            privacyPolicyText = CursorUtils.getString(cursor, PRIVACY_POLICY_TEXT);
            name = CursorUtils.getString(cursor, NAME);
            updatedAt = CursorUtils.getLong(cursor, UPDATE_AT);
            protection = CursorUtils.getBoolean(cursor, PROTECTION);
            canRegister = CursorUtils.getBoolean(cursor, CAN_REGISTER);
            isCyDomain = CursorUtils.getBoolean(cursor, IS_CY_DOMAIN);
            paypalClientId = CursorUtils.getString(cursor, PAYPAL_CLIENT_ID);
            isSearchInAppAvailable = CursorUtils.getBoolean(cursor, SEARCH_IN_APP_AVAILABLE);
            poweredByAms = CursorUtils.getBoolean(cursor, POWERED_BY_AMS);
            // The anonymous TypeToken subclass keeps the generic element type that erasure drops.
            // Without it, Gson would build generic maps instead of EndUserField items.
            Type listType = new TypeToken<ArrayList<EndUserField>>() {
            }.getType();
            endUserObligatoryFields = new Gson().fromJson(CursorUtils.getString(cursor, OBLIGATORY_FIELDS), listType);
        }
        return isLoaded;
    }
}
