package com.lannoren.appmakerstorenative.gadgets.events;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.CursorUtils;

import java.util.ArrayList;

public class EventsCheckAndSaveStatus {

        /**
         * This returns the ids of items whose is_new is 0. Passing the list to saveOldStatusInDB
         * sets exactly those ids back to 0.
         */
        public static ArrayList<Long> getEventsStatusList(Context context){
            ArrayList<Long> eventsStatusArrayList = new ArrayList<>();

            Cursor cursor = context.getContentResolver().query(
                    AppProvider.contentUri("events_gadget_item"),
                    new String[]{"_id", "parent_id", "is_new"},
                    null, null, null);
            // collects the ids of events that are no longer new
            if (cursor.moveToFirst()) {
                do {
                    long isNew = CursorUtils.getLong(cursor, "is_new");
                    if(0 == isNew) {
                        long eventId = CursorUtils.getLong(cursor, "_id");
                        eventsStatusArrayList.add(eventId);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return eventsStatusArrayList;
        }

        public static void saveOldStatusInDB(ArrayList<Long> eventsStatusArrayList, Context context) {
            // A null list does nothing. An empty list applies an empty batch.
            if (eventsStatusArrayList != null){
                ArrayList<ContentProviderOperation> ops =
                        new ArrayList<>(eventsStatusArrayList.size());

                for (Long eventId : eventsStatusArrayList) {
                    ops.add(ContentProviderOperation.newUpdate(AppProvider.contentUri("events_gadget_item"))
                            .withValue("is_new", 0)
                            .withSelection("_id" + " = ?", new String[]{String.valueOf(eventId)})
                            .build());

                }

                try {
                    // Batch errors are swallowed, so the caller cannot tell whether any flag was
                    // written.
                    context.getContentResolver().applyBatch(AppProvider.AUTHORITY, ops);
                } catch (RemoteException | OperationApplicationException e) {
                    // ignored
                }

            }
        }

        public static void copyEventsCountToGadgetList(Context context){
            // The query keeps only rows with is_new = 1 and groups them by parent_id. Each result
            // row is therefore one gadget and its count of new events: three new items under
            // gadget 5 give (5, 3).
            Uri uri = AppProvider.contentUriGroupBy("events_gadget_item", "parent_id HAVING COUNT(is_new)");
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{"parent_id", "COUNT(is_new)"}, "is_new" + " = ?", new String[]{"1"}, null);

            if (cursor != null) {
                ArrayList<ContentProviderOperation> ops =
                        new ArrayList<>(cursor.getCount()+1);

                // reset the counter of all events gadgets before writing the new counts
                Uri uriGadget = AppProvider.contentUri("gadget");
                // This reset is added first in the batch, so later per-gadget updates override it.
                // Gadgets with no new events have no grouped row and stay at 0.
                ops.add(ContentProviderOperation.newUpdate(uriGadget)
                        .withValue("events_count", "0")
                        .withSelection("key = ? ", new String[]{"events"})
                        .build());

                // Index 1 is the COUNT column, the second entry in the projection.
                int columnIndexIsNew = 1;
                int columnIndexParentId = cursor.getColumnIndex("parent_id");

                while (cursor.moveToNext()) {

                    int count = cursor.getInt(columnIndexIsNew);
                    String gadgetId = cursor.getString(columnIndexParentId);

                    ops.add(ContentProviderOperation.newUpdate(uriGadget)
                            .withValue("events_count", count)
                            .withSelection("_id" + " = ? ", new String[]{gadgetId})
                            .build());

                }

                try {
                    context.getContentResolver().applyBatch(AppProvider.AUTHORITY, ops);
                } catch (RemoteException | OperationApplicationException e) {
                    // ignored
                }

            }

            cursor.close();
        }

}
