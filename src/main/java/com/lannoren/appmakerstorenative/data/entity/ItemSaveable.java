/*
 * Contract for objects saved as a ContentValues row at a content URI. They may name parent and
 * gadget id columns and may carry lists of child objects to be saved with them.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;

import com.lannoren.appmakerstorenative.data.DataStore;

import java.util.ArrayList;
import java.util.List;

public interface ItemSaveable {
    /**
     * Both constants are null, so returning them means no children or no parent column.
     */
    List<List<? extends ItemSaveable>> NO_CHILDREN = null;
    String NO_PARENT = null;

    List<List<? extends ItemSaveable>> getChildren();
    List<DataStore.SubGadget> getSubGadgetIds();

    String getContentUri();
    String getParentIdColumn();
    String getGadgetIdColumn();

    ContentValues toValues();

    class OneChild {
        /**
         * Wraps one child list as the single entry of the outer list that getChildren returns.
         */
        public static List<List<? extends ItemSaveable>> create(List<? extends ItemSaveable> list) {
            List<List<? extends ItemSaveable>> result = new ArrayList<>(1);
            result.add(list);
            return result;
        }
    }
}
