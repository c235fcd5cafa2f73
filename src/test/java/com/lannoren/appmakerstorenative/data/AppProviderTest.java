/*
 * Checks the content provider against the database it ships with: setupContentProvider registers
 * AppProvider under its authority, each listed view is queried through the content resolver and
 * must answer with a cursor, and an insert into the gadget table followed by a query on its _id
 * shows that writes go through the same provider.
 */
package com.lannoren.appmakerstorenative.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {

    /** The shipped database (copied by DbHelper from assets) answers a query on each view that the screens use. */
    @Test
    public void shippedDatabaseAnswersEveryView() {
        Robolectric.setupContentProvider(AppProvider.class, AppProvider.AUTHORITY);
        String[] views = {"take_away_price_view", "take_away_subproduct_view", "about_us_location_by_gadget_id",
                "about_us_contacts_and_socials_by_gadget_id", "information_with_tags_view", "subgadget_with_gadget"};
        for (String view : views) {
            Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(AppProvider.contentUri(view), null, null, null, null);
            assertNotNull(view, cursor);
            // Each view must exist and hold no rows in the shipped database.
            assertEquals(view, 0, cursor.getCount());
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("_id", 7L);
        values.put("title", "Blog");
        values.put("key", "blog");
        RuntimeEnvironment.getApplication().getContentResolver().insert(AppProvider.contentUri("gadget"), values);
        // Selecting _id = 7 with only the title column returns one row, the inserted Blog.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(AppProvider.contentUri("gadget"), new String[]{"title"}, "_id = 7", null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Blog", cursor.getString(0));
        cursor.close();
    }
}
