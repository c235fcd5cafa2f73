/*
 * Opens the asset-bundled "database.db" through SQLiteAssetHelper at schema version 19.
 */
package com.lannoren.appmakerstorenative.data;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DbHelper extends SQLiteAssetHelper {

    private static final int CURRENT_VERSION = 19;

    public DbHelper(Context context) {
        super(context, "database.db", null, CURRENT_VERSION);
        // Upgrading from any older version replaces the stored database with the asset copy.
        setForcedUpgrade(CURRENT_VERSION);
    }
}
