/*
 * Resolves a gadget key to classes by naming convention. The key is turned into CamelCase by
 * capitalizing each underscore-separated word and dropping the underscores. Data types are looked
 * up as nested classes of DataStore named by that CamelCase plus a suffix. Fragments are
 * instantiated from a subpackage named by the raw key. Successful type lookups are cached in a
 * static map keyed by key and suffix, which is created lazily on first use.
 */
package com.lannoren.appmakerstorenative.gadgets;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.lannoren.appmakerstorenative.data.DataStore;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.commons.lang3.text.WordUtils;

public class GadgetLoader {

    private static final String PACKAGE_NAME = GadgetLoader.class.getPackage().getName();

    private static final String DATASTORE_CLASS_NAME = DataStore.class.getName();

    private static HashMap<CacheKey, Type> cache;

    private static Type getTypeByKey(String key, String className) {
        if (cache == null) {
            cache = new HashMap<CacheKey, Type>();
        }
        CacheKey cacheKeyObj = new CacheKey(key, className);
        Type clazz = null;
        if (cache.containsKey(cacheKeyObj)) {
            clazz = cache.get(cacheKeyObj);
        } else {
            try {
                // "$" builds the binary name of a nested class. Example: key "photo_gallery" with
                // suffix "GadgetItem" loads DataStore$PhotoGalleryGadgetItem.
                clazz = Class.forName(DATASTORE_CLASS_NAME + "$" +className(key) + className);
                // Only found classes are stored. A missing class is looked up again on every call
                // and yields null.
                cache.put(cacheKeyObj, clazz);
            } catch (Throwable e) {
                // no such class: null is returned
            }
        }
        return clazz;
    }

    private static String className(String key) {
        // capitalizeFully also lowercases the rest of each word, so "PHOTO_gallery" becomes
        // "Photo_Gallery" and then "PhotoGallery".
        return org.apache.commons.lang3.text.WordUtils.capitalizeFully(key, new char[] { '_' }).replace("_", "");
    }

    public static Fragment getFragmentByKey(Context context, String key, Bundle bundle) throws Fragment.InstantiationException {
        // Throws InstantiationException when the named class cannot be found or created.
        return Fragment.instantiate(context, getFragmentNameByKey(key), bundle);
    }

    public static String getFragmentNameByKey(String key) {
        // Example: key "photo_gallery" gives "<this
        // package>.photo_gallery.PhotoGalleryMainFragment".
        return PACKAGE_NAME + "." + key + "." + className(key) + "MainFragment";
    }

    public static Fragment getFragmentByKey(Context context, String key) throws Fragment.InstantiationException {
        return getFragmentByKey(context, key, Bundle.EMPTY);
    }

    public static Type getItemTypeByGadgetKey(String key) {
        return getTypeByKey(key, "GadgetItem");
    }

    public static Type getSubGadgetByGadgetKey(String key) {
        return getTypeByKey(key, "SubGadget");
    }

    /**
     * @return The class nested in the gadget item of the gadget with the given key,
     * named after prefixSaveableKey, or null if there is none
     * @throws IllegalArgumentException
     */
    public static Type getPrefixSaveableByGadgetKey(String key, String prefixSaveableKey) throws IllegalArgumentException {
        // capitalize changes only the first letter. Example: "price" gives the nested name
        // GadgetItem$Price under the key's DataStore class.
        Type clazz = getTypeByKey(key, "GadgetItem$" + WordUtils.capitalize(prefixSaveableKey));
        // Throws only when the resolved class is exactly DataStore.KeyValueSaveable. A class that
        // is not found returns null.
        if (clazz != null && DataStore.KeyValueSaveable.class.equals(clazz)) {
            throw new IllegalArgumentException("The key should specify instance of PrefixSaveable class inside the gadget item " + key);
        }
        return clazz;
    }

    public static Type getGadgetByGadgetKey(String key) {
        return getTypeByKey(key, "Gadget");
    }

    private static class CacheKey {

        /**
         * Both strings must be non-null, because equals and hashCode dereference them.
         */
        private CacheKey(String key, String clazz) {
            this.key = key;
            this.clazz = clazz;
        }

        String key;
        String clazz;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey cacheKey = (CacheKey) o;

            if (!clazz.equals(cacheKey.clazz)) return false;
            if (!key.equals(cacheKey.key)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = key.hashCode();
            // Both fields feed the hash, matching equals, so the same key with different suffixes
            // makes separate entries.
            result = 31 * result + clazz.hashCode();
            return result;
        }
    }
}
