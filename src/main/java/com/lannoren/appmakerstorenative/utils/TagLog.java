/*
 * Logs at error, debug or info level, using the object's simple class name as the tag; a null
 * object means nothing is logged.
 */
package com.lannoren.appmakerstorenative.utils;

import android.util.Log;

public class TagLog {

    public static void e(Object currentObj, String msg){
        if(currentObj != null)
        {
            Log.e(currentObj.getClass().getSimpleName(), msg );
        }
    }

    public static void d(Object currentObj, String msg){
        if(currentObj != null)
        {
            Log.d(currentObj.getClass().getSimpleName(), msg );
        }
    }

    public static void i(Object currentObj, String msg){
        if(currentObj != null)
        {
            Log.i(currentObj.getClass().getSimpleName(), msg);
        }
    }
}
