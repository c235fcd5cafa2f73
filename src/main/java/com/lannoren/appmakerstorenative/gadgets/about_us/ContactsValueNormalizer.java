/*
 * Maps each contact-field kind to the ContactsContract data row it is stored as, and normalizes
 * raw values by adding a URI prefix. The data row is described by a MIME type, a type constant and
 * a value column. A static map, filled once in the static initializer, backs both getInfo lookups.
 * normalize reaches that map through the string lookup, using the constant's own name.
 */
package com.lannoren.appmakerstorenative.gadgets.about_us;

import android.provider.ContactsContract;

import java.util.HashMap;

public enum ContactsValueNormalizer {
    email, phone, link, facebook,
    twitter, myspace, blogger, stock,
    linkedin, xing;

    /**
     * Describes one kind. It holds the ContactsContract MIME type, type constant and value column,
     * plus the URI scheme prefix to prepend, or null when values are kept as given.
     */
    public static class Info {
        String MIME_TYPE;
        int TYPE_CONST;
        String PREFIX;
        String VALUE_COLUMN;

        public Info(String MIME_TYPE, int TYPE_CONST, String PREFIX, String VALUE_COLUMN) {
            this.MIME_TYPE = MIME_TYPE;
            this.TYPE_CONST = TYPE_CONST;
            this.PREFIX = PREFIX;
            this.VALUE_COLUMN = VALUE_COLUMN;
        }
    }

    private static HashMap<ContactsValueNormalizer, Info> mMap = new HashMap<>();
    static {
        // Only email and phone carry a prefix. Every other kind is stored as a website profile URL
        // with no prefix.
        mMap.put(email,     new Info(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.TYPE_WORK, "mailto:", ContactsContract.CommonDataKinds.Email.DATA));

        mMap.put(phone,     new Info(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK, "tel:", ContactsContract.CommonDataKinds.Phone.NUMBER));

        mMap.put(link,      new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));

        mMap.put(facebook,  new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));

        mMap.put(twitter,   new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));

        mMap.put(myspace,   new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));

        mMap.put(blogger,   new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));

        mMap.put(stock,     new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));

        mMap.put(linkedin,  new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));

        mMap.put(xing,      new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));
    }

    public Info getInfo() {
        return mMap.get(this);
    }

    /**
     * valueOf throws IllegalArgumentException for a name that matches no constant, and
     * NullPointerException for a null name.
     */
    public static Info getInfo(String str) {
        return mMap.get(ContactsValueNormalizer.valueOf(str));
    }

    public String normalize(String value) {
        Info info = getInfo(name());
        String prefix = info.PREFIX;
        // For phone, "555 0100" becomes "tel:555 0100", and "tel:555 0100" comes back unchanged.
        // Kinds with a null prefix return the value exactly as passed.
        return info.PREFIX == null || value.startsWith(prefix) ? value : prefix + value;
    }
}
