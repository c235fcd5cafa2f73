/*
 * Holds an app's cover and display settings as parsed from JSON by Gson, and declares the matching
 * app_content table through annotatedsql annotations on its column-name constants. The constants
 * serve both as SQL column names and, in toValues, as keys for the ContentValues row built from
 * the fields. Nested images are flattened into prefixed columns, the two alignment strings become
 * small integer codes, and the banner list shrinks to a presence flag. The gadget list is not a
 * column; getChildren hands it back so it can be saved as separate child items, while the parent
 * and gadget id hooks report that this row has no parent.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.annotatedsql.annotation.provider.URI;
import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.PrimaryKey;
import com.annotatedsql.annotation.sql.Table;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Information about cover such as background color,
 * logo, background and logo tablet versions.
 */
@Table(AppContent.TABLE_NAME)
public class AppContent implements ItemSaveable {

    public static final String TABLE_NAME = "app_content";

    @URI
    public static final String CONTENT_URI = TABLE_NAME;

    /**
     * BaseColumns._ID is the primary key, so rows are keyed by the id field that toValues writes
     * first.
     */
    @Column(type = Column.Type.INTEGER)
    @PrimaryKey
    public static final String ID = BaseColumns._ID;

    @Column(type = Column.Type.INTEGER)
    public static final String USER_ID = "user_id";

    @Column(type = Column.Type.INTEGER)
    public static final String VIEWUID = "viewuid";

    @Column(type = Column.Type.TEXT)
    public static final String TIMEZONE = "timezone";

    @Column(type = Column.Type.TEXT)
    public static final String DATE_FORMAT = "date_format";

    @Column(type = Column.Type.TEXT)
    public static final String BACKGROUND_COLOR = "background_color";

    public static final String BACKGROUND_IMAGE = "background_image_";

    /**
     * Prefix for the tablet background columns, built the same way as the phone ones. Both share
     * the same set of suffixes, so the two toValues calls for each image stay parallel.
     */
    public static final String TABLET_BACKGROUND_IMAGE = "tablet_background_image_";

    @Column(type = Column.Type.TEXT)
    public static final String BACKGROUND_IMAGE_LARGE = BACKGROUND_IMAGE + "large";

    @Column(type = Column.Type.TEXT)
    public static final String BACKGROUND_IMAGE_ORIGINAL = BACKGROUND_IMAGE + "original";

    @Column(type = Column.Type.TEXT)
    public static final String BACKGROUND_IMAGE_POSITION = BACKGROUND_IMAGE + "position";

    @Column(type = Column.Type.TEXT)
    public static final String BACKGROUND_IMAGE_SMALL = BACKGROUND_IMAGE + "small";

    @Column(type = Column.Type.TEXT)
    public static final String BACKGROUND_IMAGE_320 = BACKGROUND_IMAGE + "android_320";

    @Column(type = Column.Type.TEXT)
    public static final String BACKGROUND_IMAGE_480 = BACKGROUND_IMAGE + "android_480";

    @Column(type = Column.Type.TEXT)
    public static final String BACKGROUND_IMAGE_800 = BACKGROUND_IMAGE + "android_800";

    @Column(type = Column.Type.TEXT)
    public static final String BACKGROUND_IMAGE_1280 = BACKGROUND_IMAGE + "android_1280";

    @Column(type = Column.Type.TEXT)
    public static final String BACKGROUND_IMAGE_1920 = BACKGROUND_IMAGE + "android_1920";

    @Column(type = Column.Type.TEXT)
    public static final String BACKGROUND_IMAGE_2560 = BACKGROUND_IMAGE + "android_2560";

    /**
     * Codes that resolveTileMode writes into VERTICAL_ALIGN and HORIZONTAL_ALIGN: "center" becomes
     * 1, "scale" becomes 2, and "tile" becomes 3.
     */
    public static final int ALIGN_CENTER = 1;

    public static final int ALIGN_SCALE = 2;

    public static final int ALIGN_REPEAT = 3;

    /**
     * Presence flag rather than banner data. toValues puts 1 only for a non-empty banner list and
     * otherwise leaves the key out, so the declared default of 0 is left to apply.
     */
    @Column(defVal = "0", type = Column.Type.INTEGER)
    public static final String BANNERS = "banners";

    @Column(type = Column.Type.TEXT)
    public static final String TABLET_BACKGROUND_IMAGE_LARGE = TABLET_BACKGROUND_IMAGE + "large";

    @Column(type = Column.Type.TEXT)
    public static final String TABLET_BACKGROUND_IMAGE_ORIGINAL = TABLET_BACKGROUND_IMAGE + "original";

    @Column(type = Column.Type.TEXT)
    public static final String TABLET_BACKGROUND_IMAGE_POSITION = TABLET_BACKGROUND_IMAGE + "position";

    @Column(type = Column.Type.TEXT)
    public static final String TABLET_BACKGROUND_IMAGE_SMALL = TABLET_BACKGROUND_IMAGE + "small";

    @Column(type = Column.Type.TEXT)
    public static final String TABLET_BACKGROUND_IMAGE_320 = TABLET_BACKGROUND_IMAGE + "android_320";

    @Column(type = Column.Type.TEXT)
    public static final String TABLET_BACKGROUND_IMAGE_480 = TABLET_BACKGROUND_IMAGE + "android_480";

    @Column(type = Column.Type.TEXT)
    public static final String TABLET_BACKGROUND_IMAGE_800 = TABLET_BACKGROUND_IMAGE + "android_800";

    @Column(type = Column.Type.TEXT)
    public static final String TABLET_BACKGROUND_IMAGE_1280 = TABLET_BACKGROUND_IMAGE + "android_1280";

    @Column(type = Column.Type.TEXT)
    public static final String TABLET_BACKGROUND_IMAGE_1920 = TABLET_BACKGROUND_IMAGE + "android_1920";

    @Column(type = Column.Type.TEXT)
    public static final String TABLET_BACKGROUND_IMAGE_2560 = TABLET_BACKGROUND_IMAGE + "android_2560";

    @Column(type = Column.Type.TEXT)
    public static final String NAME = "name";

    /**
     * Logo columns have no position variant, which is why toValues passes null in the position
     * slot for logos.
     */
    public static final String LOGO_IMAGE = "logo_image_";

    @Column(type = Column.Type.TEXT)
    public static final String LOGO_IMAGE_LARGE = LOGO_IMAGE + "large";

    @Column(type = Column.Type.TEXT)
    public static final String LOGO_IMAGE_ORIGINAL = LOGO_IMAGE + "original";

    @Column(type = Column.Type.TEXT)
    public static final String LOGO_IMAGE_SMALL = LOGO_IMAGE + "small";

    @Column(type = Column.Type.TEXT)
    public static final String LOGO_IMAGE_ANDROID_320 = LOGO_IMAGE + "android_320";

    @Column(type = Column.Type.TEXT)
    public static final String LOGO_IMAGE_ANDROID_480 = LOGO_IMAGE + "android_480";

    @Column(type = Column.Type.TEXT)
    public static final String LOGO_IMAGE_ANDROID_800 = LOGO_IMAGE + "android_800";

    @Column(type = Column.Type.TEXT)
    public static final String LOGO_IMAGE_ANDROID_1280 = LOGO_IMAGE + "android_1280";

    @Column(type = Column.Type.TEXT)
    public static final String LOGO_IMAGE_ANDROID_1920 = LOGO_IMAGE + "android_1920";

    @Column(type = Column.Type.TEXT)
    public static final String LOGO_IMAGE_ANDROID_2560 = LOGO_IMAGE + "android_2560";

    /**
     * Photo columns follow the logo layout, with size variants and no position column.
     */
    public static final String PHOTO_IMAGE = "photo_image_";

    @Column(type = Column.Type.TEXT)
    public static final String PHOTO_IMAGE_ANDROID_320 = PHOTO_IMAGE + "android_320";

    @Column(type = Column.Type.TEXT)
    public static final String PHOTO_IMAGE_ANDROID_480 = PHOTO_IMAGE + "android_480";

    @Column(type = Column.Type.TEXT)
    public static final String PHOTO_IMAGE_ANDROID_800 = PHOTO_IMAGE + "android_800";

    @Column(type = Column.Type.TEXT)
    public static final String PHOTO_IMAGE_ANDROID_1280 = PHOTO_IMAGE + "android_1280";

    @Column(type = Column.Type.TEXT)
    public static final String PHOTO_IMAGE_ANDROID_1920 = PHOTO_IMAGE + "android_1920";

    @Column(type = Column.Type.TEXT)
    public static final String PHOTO_IMAGE_ANDROID_2560 = PHOTO_IMAGE + "android_2560";

    @Column(type = Column.Type.TEXT)
    public static final String PHOTO_IMAGE_LARGE = PHOTO_IMAGE + "large";

    @Column(type = Column.Type.TEXT)
    public static final String PHOTO_IMAGE_ORIGINAL = PHOTO_IMAGE + "original";

    @Column(type = Column.Type.TEXT)
    public static final String PHOTO_IMAGE_SMALL = PHOTO_IMAGE + "small";

    @Column(type = Column.Type.INTEGER)
    public static final String UPDATED_AT = "updated_at";

    /**
     * The boolean field is stored here as an INTEGER column; ContentValues hands Android SQLite a
     * Boolean, which it binds as 1 or 0.
     */
    @Column(type = Column.Type.INTEGER)
    public static final String CORNERS_ROUNDED = "corners_rounded";

    @Column(type = Column.Type.REAL)
    public static final String ROUNDED_RADIUS = "rounded_radius";

    @Column(type = Column.Type.INTEGER)
    public static final String VERTICAL_ALIGN = "vertical_align";

    @Column(type = Column.Type.INTEGER)
    public static final String HORIZONTAL_ALIGN = "horizontal_align";

    @Column(type = Column.Type.TEXT)
    public static final String MOBILE_THEME = "mobile_theme";

    @SerializedName("background_color")
    private String backgroundColor;

    /**
     * Nested image object from the JSON. toValues copies its variants into the BACKGROUND_IMAGE_*
     * columns, and a null image writes none of them.
     */
    @SerializedName("background_image")
    private Image backgroundImage;

    @SerializedName("corners_rounded")
    private boolean cornersRounded;

    @SerializedName("date_format")
    private String dateFormat;

    private long id;
    private Image logo;
    private Image photo;
    private String name;

    @SerializedName("rounded_radius")
    private float roundedRadius;

    @SerializedName("tablet_background_image")
    private Image tabletBackgroundImage;

    @SerializedName("updated_at")
    private long updatedAt;

    @SerializedName("user_id")
    private long userId;

    private String viewuid;

    /**
     * Not a table column. These items are saved through getChildren rather than toValues.
     */
    private List<DataStore.Gadget> gadgets;

    private String timezone;

    /**
     * Raw alignment string from the JSON, such as "center", "scale" or "tile". It is stored only
     * after toValues maps it to an ALIGN_* code.
     */
    @SerializedName("vertical_align")
    private String verticalAlign;

    @SerializedName("horizontal_align")
    private String horizontalAlign;

    @SerializedName("mobile_theme")
    private String mobileTheme;

    /**
     * The key comes from the BANNERS constant, so the JSON key and the column name are both
     * "banners". Only whether the list has items reaches the database.
     */
    @SerializedName(BANNERS)
    private Banner.Banners banners;


    @Override
    public String getContentUri() {
        return CONTENT_URI;
    }

    /**
     * Builds one row keyed by the column constants. Gadgets are left out, since they are saved as
     * children.
     */
    @Override
    public ContentValues toValues() {
        ContentValues result = new ContentValues();
        result.put(ID, id);
        result.put(BACKGROUND_COLOR, backgroundColor);
        // Image columns are written only when the image exists. If it is null, those keys are
        // absent from the values rather than set to null.
        if (backgroundImage != null) {
            // Two calls per image: this one fills the generic large, small and original sizes plus
            // position, and the next fills the six Android width variants.
            backgroundImage.toValues(result, BACKGROUND_IMAGE_LARGE, BACKGROUND_IMAGE_SMALL, BACKGROUND_IMAGE_ORIGINAL, BACKGROUND_IMAGE_POSITION);
            backgroundImage.toValues(result, BACKGROUND_IMAGE_320, BACKGROUND_IMAGE_480, BACKGROUND_IMAGE_800, BACKGROUND_IMAGE_1280, BACKGROUND_IMAGE_1920, BACKGROUND_IMAGE_2560);
        }
        result.put(CORNERS_ROUNDED, cornersRounded);
        result.put(DATE_FORMAT, dateFormat);
        result.put(NAME, name);
        result.put(ROUNDED_RADIUS, roundedRadius);
        if (tabletBackgroundImage != null) {
            tabletBackgroundImage.toValues(result, TABLET_BACKGROUND_IMAGE_LARGE, TABLET_BACKGROUND_IMAGE_SMALL, TABLET_BACKGROUND_IMAGE_ORIGINAL, TABLET_BACKGROUND_IMAGE_POSITION);
            tabletBackgroundImage.toValues(result, TABLET_BACKGROUND_IMAGE_320, TABLET_BACKGROUND_IMAGE_480, TABLET_BACKGROUND_IMAGE_800, TABLET_BACKGROUND_IMAGE_1280, TABLET_BACKGROUND_IMAGE_1920, TABLET_BACKGROUND_IMAGE_2560);
        }
        if (logo != null) {
            // The null position column matters because logos have no position column, unlike the
            // two background images.
            logo.toValues(result, LOGO_IMAGE_LARGE, LOGO_IMAGE_SMALL, LOGO_IMAGE_ORIGINAL, null);
            logo.toValues(result, LOGO_IMAGE_ANDROID_320, LOGO_IMAGE_ANDROID_480, LOGO_IMAGE_ANDROID_800, LOGO_IMAGE_ANDROID_1280, LOGO_IMAGE_ANDROID_1920, LOGO_IMAGE_ANDROID_2560);
        }
        if (photo != null) {
            photo.toValues(result, PHOTO_IMAGE_LARGE, PHOTO_IMAGE_SMALL, PHOTO_IMAGE_ORIGINAL, null);
            photo.toValues(result, PHOTO_IMAGE_ANDROID_320, PHOTO_IMAGE_ANDROID_480, PHOTO_IMAGE_ANDROID_800, PHOTO_IMAGE_ANDROID_1280, PHOTO_IMAGE_ANDROID_1920, PHOTO_IMAGE_ANDROID_2560);
        }
        result.put(UPDATED_AT, updatedAt);
        result.put(USER_ID, userId);
        result.put(VIEWUID, viewuid);
        // Both axes go through the same mapping. For example, "scale" is stored as 2, and a null
        // or unknown string is stored as 1.
        result.put(VERTICAL_ALIGN, resolveTileMode(verticalAlign));
        result.put(HORIZONTAL_ALIGN, resolveTileMode(horizontalAlign));
        result.put(TIMEZONE, timezone);
        result.put(MOBILE_THEME, mobileTheme);
        // A null list and an empty list are treated the same; only a list with items sets the flag
        // to 1.
        if (banners != null && banners.size() > 0)
            result.put(BANNERS, 1);
        return result;
    }

    /**
     * Used for both the vertical and the horizontal string. The shared parameter name does not
     * limit it to one axis.
     */
    private int resolveTileMode(String verticalAlign) {
        int direction;
        // Null is replaced with "center" before the switch, because switching on a null String
        // throws NullPointerException.
        switch (verticalAlign == null ? "center" : verticalAlign) {
            // default sits just above "center" and falls through into it, so any unrecognised
            // value, such as "left", yields ALIGN_CENTER.
            default:
            case "center":
                direction = ALIGN_CENTER;
                break;
            case "scale":
                direction = ALIGN_SCALE;
                break;
            case "tile":
                direction = ALIGN_REPEAT;
                break;
        }
        return direction;
    }

    @Override
    public List<List<? extends ItemSaveable>> getChildren() {
        // The gadget list is the only child collection this entity reports for saving.
        return OneChild.create(gadgets);
    }

    @Override
    public String getParentIdColumn() {
        // This row is top level, so both the parent id and the gadget id hooks report NO_PARENT.
        return NO_PARENT;
    }

    @Override
    public String getGadgetIdColumn() {
        return NO_PARENT;
    }

    @Override
    public List<DataStore.SubGadget> getSubGadgetIds() {
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return null;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(Image backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public boolean getCornersRounded() {
        return cornersRounded;
    }

    public void setCornersRounded(boolean cornersRounded) {
        this.cornersRounded = cornersRounded;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Image getLogo() {
        return logo;
    }

    public void setLogo(Image logo) {
        this.logo = logo;
    }

    public Image getPhoto() {
        return photo;
    }

    public void setPhoto(Image photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getRoundedRadius() {
        return roundedRadius;
    }

    public void setRoundedRadius(float roundedRadius) {
        this.roundedRadius = roundedRadius;
    }

    public Image getTabletBackgroundImage() {
        return tabletBackgroundImage;
    }

    public void setTabletBackgroundImage(Image tabletBackgroundImage) {
        this.tabletBackgroundImage = tabletBackgroundImage;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getViewuid() {
        return viewuid;
    }

    public void setViewuid(String viewuid) {
        this.viewuid = viewuid;
    }

    public List<DataStore.Gadget> getGadgets() {
        return gadgets;
    }

    public void setGadgets(List<DataStore.Gadget> gadgets) {
        this.gadgets = gadgets;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getMobileTheme() {
        return mobileTheme;
    }

    public void setMobileTheme(String mobileTheme) {
        this.mobileTheme = mobileTheme;
    }

    public Banner.Banners getBanners() {
        return banners;
    }

    public void setBanners(Banner.Banners banners) {
        this.banners = banners;
    }
}
