/*
 * Builds a Bundle that holds a single entry under the given key, for a string, long or string-list
 * value; each bundle is created with capacity 1.
 */
package com.lannoren.appmakerstorenative.utils;

import android.os.Bundle;

import java.util.ArrayList;

public class OneParamBundle  {

    public static Bundle newInstance(String param, String value) {
        Bundle bundle = new Bundle(1);

        bundle.putString(param, value);
        return bundle;
    }

    public static Bundle newInstance(String param, long value) {
        Bundle bundle = new Bundle(1);

        bundle.putLong(param, value);
        return bundle;
    }

    public static Bundle newInstance(String param, ArrayList<String> value) {
        Bundle bundle = new Bundle(1);

        bundle.putStringArrayList(param, value);
        return bundle;
    }


}
