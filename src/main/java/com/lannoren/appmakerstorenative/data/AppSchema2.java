/*
 * Holds column-name constants for cursors built from joined tables, with one outer interface per
 * result and one nested interface per source table. Each name is the table prefix, an underscore
 * and the column, so columns such as id or title from different tables stay distinct in one row.
 * In each group only one table's id is the plain "_id", the column name that Android's
 * CursorAdapter requires. The other tables keep their prefix. Cursors look columns up by exact
 * string, so every string must match the queried column name as spelled.
 */
package com.lannoren.appmakerstorenative.data;

public interface AppSchema2 {

    /**
     * Gadget columns combined with sub-gadget links. Here the SubGadget side owns "_id".
     */
    interface SubGadgetsWithGadgets2 {

        interface Gadget {
            /**
             * The prefix "Gadget_" joined to the source column "_id", hence the double underscore.
             * The same pattern gives "Tags__id" and the other double-underscore ids.
             */
            String ID = "Gadget__id";
            String KEY = "Gadget_key";
            String EVENTS_COUNT = "Gadget_events_count";
            String TITLE = "Gadget_title";
            String IS_SUB = "Gadget_is_sub";
            String IS_FINISHED = "Gadget_is_finished";
            String BLOCKED = "Gadget_blocked";
            String POSITION = "Gadget_position";
            /**
             * Icons and photos come in several sizes. The constant names do not always mirror the
             * strings, so go by the string.
             */
            String ICON_ORIGINAL = "Gadget_icon_original";
            String ICON_LARGE = "Gadget_icon_large";
            String ICON_SMALL = "Gadget_icon_small";
            String PHOTO_LARGE = "Gadget_photo_large";
            String PHOTO_ORIGINAL = "Gadget_photo_original";
            String PHOTO_SMALL = "Gadget_photo_small";
            /**
             * These size columns use "photo1" in the string, while PHOTO_LARGE, PHOTO_ORIGINAL and
             * PHOTO_SMALL use "photo".
             */
            String PHOTO_ANDROID_320 = "Gadget_photo1_android_320";
            String PHOTO_ANDROID_480 = "Gadget_photo1_android_480";
            String PHOTO_ANDROID_800 = "Gadget_photo1_android_800";
            String PHOTO_ANDROID_1280 = "Gadget_photo1_android_1280";
            String PHOTO_ANDROID_1920 = "Gadget_photo1_android_1920";
            String PHOTO_ANDROID_2560 = "Gadget_photo1_android_2560";
            String INFO_TITLE = "Gadget_info_title";
            String INFO_DESCRIPTION = "Gadget_info_description";
            String INFO_DEFAULT_EMAIL = "Gadget_info_default_email";
            String INFO_IS_DEFAULT_EMAIL = "Gadget_info_is_default_email";
            /**
             * Flag column for SVG icons. GadgetListAdapterNewYork reads an unprefixed
             * "icon_is_dynamic_svg" column and treats 1 as true.
             */
            String ICON_IS_DYNAMIC_SVG = "Gadget_icon_is_dynamic_svg";
        }

        interface SubGadget {
            /**
             * The plain "_id" makes sub-gadget rows the rows that a CursorAdapter identifies by id
             * in this result.
             */
            String ID = "_id";
            String PARENT_ID = "sub_gadget_parent_id";
            String GADGET_ID = "sub_gadget_gadget_id";
            String PARENT_GADGET_ID = "sub_gadget_parent_gadget_id";
        }
    }

    /**
     * Information items combined with a child-count table and tags. InformationItem owns "_id".
     */
    interface InformationWithTags2 {

        interface InformationItem{
            String ID = "_id";
            String PARENT_ID = "information_item_parent_id";
            String ROOT_ID = "information_item_root_id";
            String POSITION = "information_item_position";
            String TYPE = "information_item_type";
            String TITLE = "information_item_title";
            String DESCRIPTION = "information_item_description";
            String ADDRESS = "information_item_address";
            String LATITUDE = "information_item_latitude";
            String LONGITUDE = "information_item_longitude";
            String UPDATED_AT = "information_item_updated_at";
            String PHOTO_ORIGINAL = "information_item_photo_original";
            String PHOTO_LARGE = "information_item_photo_large";
            String PHOTO_SMALL = "information_item_photo_small";
        }

        /**
         * Repeats every InformationItem field under the "children_count_" prefix, so both sets fit
         * in one row without name clashes.
         */
        interface ChildrenCount {
            String ID = "children_count__id";
            String PARENT_ID = "children_count_parent_id";
            String ROOT_ID = "children_count_root_id";
            String POSITION = "children_count_position";
            String TYPE = "children_count_type";
            String TITLE = "children_count_title";
            String DESCRIPTION = "children_count_description";
            String ADDRESS = "children_count_address";
            String LATITUDE = "children_count_latitude";
            String LONGITUDE = "children_count_longitude";
            String UPDATED_AT = "children_count_updated_at";
            String PHOTO_ORIGINAL = "children_count_photo_original";
            String PHOTO_LARGE = "children_count_photo_large";
            String PHOTO_SMALL = "children_count_photo_small";
        }

        /**
         * Tags keep their own prefixed id. TAG maps to the "Tags_title" column, not to a column
         * named tag.
         */
        interface Tags {
            String ID = "Tags__id";
            String PARENT_ID = "Tags_parent_id";
            String GADGET_ID = "Tags_gadget_id";
            String POSITION = "Tags_position";
            String TAG = "Tags_title";
        }
    }

    /**
     * Contacts and socials combined with about-us items. ContactsAndSocials owns "_id".
     */
    interface ContactsAndSocialsFromGadgetId2 {

        interface ContactsAndSocials{
            String ID = "_id";
            /**
             * Spelled "parentId" in camel case, unlike the "parent_id" used in most groups. The
             * exact spelling matters for lookups.
             */
            String PARENT_ID = "contacts_and_socials_parentId";
            String TYPE = "contacts_and_socials_type";
            String ITEM_TYPE = "contacts_and_socials_item_type";
            /**
             * LABEL maps to the "title" column and VALUE to "val", despite the constant names.
             */
            String LABEL= "contacts_and_socials_title";
            String VALUE = "contacts_and_socials_val";
        }

        /**
         * Same strings as LocationsFromGadgetId2.AboutUsItem. The two are separate constants, so a
         * change to one does not reach the other.
         */
        interface AboutUsItem {
            String ID = "about_us_item__id";
            String PARENT_ID = "about_us_item_parent_id";
            String ROOT_ID = "about_us_item_root_id";
            String POSITION = "about_us_item_position";
            String URL = "about_us_item_url";
            String DESCRIPTION = "about_us_item_description";
            String UPDATED_AT = "about_us_item_updated_at";
        }
    }

    interface LocationsFromGadgetId2 {

        /**
         * AboutUsLocations owns "_id" here and, like ContactsAndSocials, uses "parentId" for its
         * parent column.
         */
        interface AboutUsLocations{
            String ID = "_id";
            String PARENT_ID = "about_us_locations_parentId";
            String TITLE = "about_us_locations_title";
            String ADDRESS = "about_us_locations_address";
            String WEBSITE = "about_us_locations_website";
            String LATITUDE = "about_us_locations_latitude";
            String LONGITUDE = "about_us_locations_longitude";
        }

        interface AboutUsItem {
            String ID = "about_us_item__id";
            String PARENT_ID = "about_us_item_parent_id";
            String ROOT_ID = "about_us_item_root_id";
            String POSITION = "about_us_item_position";
            String URL = "about_us_item_url";
            String DESCRIPTION = "about_us_item_description";
            String UPDATED_AT = "about_us_item_updated_at";
        }
    }

    /**
     * Take-away items combined with their children, the parent's title and prices. TakeAwayItem
     * owns "_id".
     */
    interface TakeAwayPriceView2 {

        interface TakeAwayItem{
            String ID = "_id";
            String PARENT_ID = "take_away_item_parent_id";
            String ROOT_ID = "take_away_item_root_id";
            String POSITION = "take_away_item_position";
            String TYPE = "take_away_item_type";
            String TITLE = "take_away_item_title";
            String SUBTITLE = "take_away_item_subtitle";
            String DESCRIPTION = "take_away_item_description";
            /**
             * The LARGE, SMALL and ORIGINAL photo constants map to "photo1_large", "photo1_small"
             * and "photo1_original", with no "android" in the string.
             */
            String PHOTO_ANDROID_LARGE = "take_away_item_photo1_large";
            String PHOTO_ANDROID_SMALL = "take_away_item_photo1_small";
            String PHOTO_ANDROID_ORIGINAL = "take_away_item_photo1_original";
            String PHOTO_ANDROID_320 = "take_away_item_photo1_android_320";
            String PHOTO_ANDROID_480 = "take_away_item_photo1_android_480";
            String PHOTO_ANDROID_800 = "take_away_item_photo1_android_800";
            String PHOTO_ANDROID_1280 = "take_away_item_photo1_android_1280";
            String PHOTO_ANDROID_1920 = "take_away_item_photo1_android_1920";
            String PHOTO_ANDROID_2560 = "take_away_item_photo1_android_2560";
            String VENDOR = "take_away_item_vendor";
            String STATUS_ID = "take_away_item_status_id";
            String STATUS_NAME = "take_away_item_status_name";
            String UPDATED_AT = "take_away_item_updated_at";
            String PRICE = "take_away_item_price";
        }

        /**
         * Same fields as TakeAwayItem under the "take_away_item_children_" prefix, so item and
         * child values sit side by side in one row.
         */
        interface TakeAwayItemChildren {
            String ID = "take_away_item_children__id";
            String PARENT_ID = "take_away_item_children_parent_id";
            String ROOT_ID = "take_away_item_children_root_id";
            String POSITION = "take_away_item_children_position";
            String TYPE = "take_away_item_children_type";
            String TITLE = "take_away_item_children_title";
            String SUBTITLE = "take_away_item_children_subtitle";
            String DESCRIPTION = "take_away_item_children_description";
            String PHOTO_ANDROID_LARGE = "take_away_item_children_photo1_large";
            String PHOTO_ANDROID_SMALL = "take_away_item_children_photo1_small";
            String PHOTO_ANDROID_ORIGINAL = "take_away_item_children_photo1_original";
            String PHOTO_ANDROID_320 = "take_away_item_children_photo1_android_320";
            String PHOTO_ANDROID_480 = "take_away_item_children_photo1_android_480";
            String PHOTO_ANDROID_800 = "take_away_item_children_photo1_android_800";
            String PHOTO_ANDROID_1280 = "take_away_item_children_photo1_android_1280";
            String PHOTO_ANDROID_1920 = "take_away_item_children_photo1_android_1920";
            String PHOTO_ANDROID_2560 = "take_away_item_children_photo1_android_2560";
            String VENDOR = "take_away_item_children_vendor";
            String STATUS_ID = "take_away_item_children_status_id";
            String STATUS_NAME = "take_away_item_children_status_name";
            String UPDATED_AT = "take_away_item_children_updated_at";
            String PRICE = "take_away_item_children_price";
        }

        /**
         * Only the parent's title is carried in this result.
         */
        interface TakeAwayItemParent {
            String TITLE = "take_away_item_parent_title";
        }

        interface TakeAwayItemPrice{
            /**
             * Uses a prefixed id here, whereas TakeAwaySubProductView2.TakeAwayItemPrice uses the
             * plain "_id". The other price strings are identical in both.
             */
            String ID = "take_away_item_price__id";
            String PARENT_ID = "take_away_item_price_parent_id";
            String NAME = "take_away_item_price_name";
            String REMOTE_ID = "take_away_item_price_remote_id";
            String PRICE = "take_away_item_price_price";
        }
    }

    interface TakeAwaySubProductView2 {

        /**
         * Sub-products combined with prices. In this result the price table, not the sub-product,
         * owns "_id".
         */
        interface TakeAwayItemSubproduct {
            String ID = "take_away_item_subproduct__id";
            String PARENT_ID = "take_away_item_subproduct_parent_id";
            String NAME = "take_away_item_subproduct_name";
            String IS_LIMITED = "take_away_item_subproduct_is_limited";
        }

        interface TakeAwayItemPrice{
            String ID = "_id";
            String PARENT_ID = "take_away_item_price_parent_id";
            String NAME = "take_away_item_price_name";
            String REMOTE_ID = "take_away_item_price_remote_id";
            String PRICE = "take_away_item_price_price";
        }
    }
}
