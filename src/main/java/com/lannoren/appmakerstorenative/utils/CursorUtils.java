/*
 * Reads typed values from a Cursor's current row by column name. When the column is missing, each
 * getter returns a fallback instead of failing. Helpers also close a cursor and dump its rows to
 * the log.
 */
package com.lannoren.appmakerstorenative.utils;

import android.database.Cursor;
import android.util.Log;

public class CursorUtils {

	public static final String LOG = "CursorUtils";

	public static String getString(Cursor c, String columnName) {
		int col = c.getColumnIndex(columnName);
		return col != -1 ? c.getString(col) : "";
	}

	/**
	 * A missing column returns -1, which is the same value as a stored -1; the string getter
	 * returns an empty string instead.
	 */
	public static long getLong(Cursor c, String columnName) {
		return c.getColumnIndex(columnName) != -1 ? c.getLong(c
				.getColumnIndex(columnName)) : -1;
	}

	public static int getInt(Cursor c, String columnName) {
		int col = c.getColumnIndex(columnName);
		return col != -1 ? c.getInt(c.getColumnIndex(columnName)) : -1;
	}

	/**
	 * True only when the column exists and holds the integer 1; a missing column or any other
	 * value, such as 2, gives false.
	 */
	public static boolean getBoolean(Cursor c, String columnName) {
		return c.getColumnIndex(columnName) != -1 ? c.getInt(c
				.getColumnIndex(columnName)) == 1 : false;
	}

	public static double getDouble(Cursor c, String columnName) {
		return c.getColumnIndex(columnName) != -1 ? c.getDouble(c
				.getColumnIndex(columnName)) : -1;
	}

	public static float getFloat(Cursor c, String columnName) {
		return c.getColumnIndex(columnName) != -1 ? c.getFloat(c
				.getColumnIndex(columnName)) : -1;
	}

	public static void closeQuietly(Cursor c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// This Exception can be ignored
			}
		}
	}

	/**
	 * Walks from the first row to the end, so the cursor's position is changed afterwards. Each
	 * header and cell is padded or cut to 30 characters, and each row is prefixed with its
	 * position.
	 */
	public static void printCursor(String tag, Cursor cursor) {
		Log.d(LOG, "" + tag);
		int maxSize = 30;

		if (cursor.moveToFirst()) {
			StringBuilder sb = new StringBuilder();
			sb.append("     ");
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				sb.append(String.format("%-" + maxSize + "." + maxSize
						+ "s\t\t", cursor.getColumnName(i)));
			}
			Log.v(LOG, sb.toString());
			do {

				sb = new StringBuilder();
				for (int i = 0, columnsQty = cursor.getColumnCount(); i < columnsQty; i++) {
					sb.append(String.format("%-" + maxSize + "." + maxSize
							+ "s\t\t", cursor.getString(i)));

				}

				Log.v(LOG,
						String.format("%3d: %s", cursor.getPosition(),
								sb.toString()));

			} while (cursor.moveToNext());
		}

	}
}
