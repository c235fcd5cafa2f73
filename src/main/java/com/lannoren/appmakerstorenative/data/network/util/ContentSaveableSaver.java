/*
 * Turns a tree of ItemSaveable objects into one flat list of ContentProviderOperations meant to be
 * applied as a batch. For each content type it meets, it first adds a delete of that whole table
 * and then one insert per item. Children, sub gadgets and nested key values link to their parent
 * and owning gadget through back references, which are indices of earlier operations in the same
 * list. operationCounter mirrors the index of the last added operation, so these indices hold only
 * if the list starts empty and a single saver instance fills it.
 */
package com.lannoren.appmakerstorenative.data.network.util;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.provider.BaseColumns;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore.Gadget;
import com.lannoren.appmakerstorenative.data.DataStore.KeyValueSaveable;
import com.lannoren.appmakerstorenative.data.DataStore.KeyValueSaveable.ValueType;
import com.lannoren.appmakerstorenative.data.DataStore.SubGadget;
import com.lannoren.appmakerstorenative.data.entity.ItemSaveable;
import com.lannoren.appmakerstorenative.utils.NotFinishedGadget;
import com.lannoren.appmakerstorenative.utils.TagLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContentSaveableSaver {
	/**
	 * Starts at -1 so the first added operation gets index 0.
	 */
	private int operationCounter = -1;
	private HashSet<String> deleteOperationsCache;

	/**
	 * saver for one root item
	 *
	 * @param item
	 * @param operations
	 */
	public void saveItemToOperations(ItemSaveable item, final ArrayList<ContentProviderOperation> operations) {
		// A value of -1 for both references marks a root with no parent or gadget, and 0 leaves
		// parent_id untouched.
		saveItemToOperations(item, operations, -1, -1, 0);
	}

	/**
	 * saver for several root items
	 *
	 * @param items
	 * @param rootParentId
	 * @param operations
	 */
	public void saveItemsToOperations(List<? extends ItemSaveable> items, long rootParentId, final ArrayList<ContentProviderOperation> operations) {
		for (ItemSaveable item : items) {
			// Every root gets rootParentId, while their children get 0, so only the top level is
			// re-parented.
			saveItemToOperations(item, operations, -1, -1, rootParentId);
		}
	}

	/**
	 * saver for itemSavable & its children
	 *
	 * @param item
	 * @param operations
	 * @param forceParentRef   - for children add parent reference
	 * @param gadgetRef        - back reference to the owning gadget, -1 if none
	 * @param rootParentId     - parent id written for top level items only, ignored when 0
	 */
	private void saveItemToOperations(ItemSaveable item, final ArrayList<ContentProviderOperation> operations,
									  int forceParentRef, int gadgetRef, long rootParentId) {
		// The delete is placed before the first insert of its type, so it cannot remove the new
		// rows. With a fresh saver, a gadget root with one child yields: delete gadget table (0),
		// insert gadget (1), delete child table (2), insert child with parent and gadget
		// references to 1 (3).
		addDeleteOperationIfNeeded(operations, item.getContentUri());
		int bakRefAsParent = -1;
		int bakRefAsGadget = gadgetRef;
		// save current item
		boolean isGadget = item instanceof Gadget;
		ContentValues values = item.toValues();

		if (rootParentId > 0) {
			values.put("parent_id", rootParentId);
		}
		if (isGadget) {
			// Set to true unless the gadget key is listed as not finished.
			values.put("is_finished",  !NotFinishedGadget.isNotFinished(((Gadget)item).getKey()));
		}

		final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(AppProvider.getContentUri(item.getContentUri())).withValues(
				values);
		// A back reference fills the column with the id produced by the operation at that index,
		// so a child row receives its parent's newly inserted id.
		if (forceParentRef >= 0 && item.getParentIdColumn() != null) {
			builder.withValueBackReference(item.getParentIdColumn(), forceParentRef);
		}
		if (gadgetRef >= 0 && item.getGadgetIdColumn() != null) {
			builder.withValueBackReference(item.getGadgetIdColumn(), gadgetRef);
		}
		++operationCounter;
		operations.add(builder.build());
		TagLog.d(this,
				"saveItem called for " + item.getContentUri() + ", id = " + values.getAsString(BaseColumns._ID) + " with back ref = "
						+ forceParentRef + ", counter = " + operationCounter);

		// This is the index of this item's insert, used as the parent reference for everything
		// saved below it.
		bakRefAsParent = operationCounter;
		// iterate children
		if (item.getChildren() != ItemSaveable.NO_CHILDREN) {
			// A gadget becomes the owner of its descendants; any other item passes on the gadget
			// reference it received.
			bakRefAsGadget = isGadget ? operationCounter : gadgetRef;
			for (List<? extends ItemSaveable> childList : item.getChildren()) {
				if (childList != null) {
					for (ItemSaveable child : childList) {
						saveItemToOperations(child, operations, bakRefAsParent, bakRefAsGadget, 0);
					}
				}
			}
		}

		// handle sub gadget
		if (item.getSubGadgetIds() != null) {
			// Sub gadgets are saved after all children and use the same parent reference.
			for (SubGadget subGadget : item.getSubGadgetIds()) {
				if (subGadget != null) {
					saveItemToOperations(subGadget, operations, bakRefAsParent, bakRefAsGadget, 0);
				}
			}
		}

		// handle key values
		if (isGadget && ((Gadget) item).getKeyValueSavable() != null) {
			// Key values share one table that is cleared once per saver, and top-level entries get
			// no parent reference (-1).
			addDeleteOperationIfNeeded(operations, "key_value_saveable");
			List<ArrayList<KeyValueSaveable>> keyValueSaveable = ((Gadget) item).getKeyValueSavable();
			for (List<KeyValueSaveable> child : keyValueSaveable) {
				saveKeyValue(operations, child, -1);
			}
		}
	}

	/**
	 * Writes each non-null entry and recurses into ARRAY and OBJECT entries, so their children
	 * back-reference that entry through parent_id. A param below 0 means no parent.
	 */
	private void saveKeyValue(ArrayList<ContentProviderOperation> operations, List<KeyValueSaveable> child, final int param) {
		for (KeyValueSaveable keyValueSaveable : child) {
			if (keyValueSaveable != null) {
				final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(AppProvider
						.getContentUri("key_value_saveable")).withValues(keyValueSaveable.toContentValues());
				if (param >= 0) {
					builder.withValueBackReference("parent_id", param);
				}
				ContentProviderOperation op = builder.build();
				operations.add(op);
				// The counter is incremented after the add, which still gives the index of the
				// insert just added.
				int keyValbackRef = ++operationCounter;
				if (keyValueSaveable.getType() == ValueType.ARRAY) {
					List<KeyValueSaveable> keyValueSaveables = keyValueSaveable.getAsChildrenArray();
					saveKeyValue(operations, keyValueSaveables, keyValbackRef);
				} else if (keyValueSaveable.getType() == ValueType.OBJECT) {
					saveKeyValue(operations, keyValueSaveable.getAsChildrenArray(), keyValbackRef);
				}
			}
		}
	}

	/**
	 * A lazily created set ensures each content type is deleted at most once per saver. Allowing a
	 * yield lets the provider yield its transaction at this step.
	 */
	private void addDeleteOperationIfNeeded(ArrayList<ContentProviderOperation> operations, String contentType) {
		if (deleteOperationsCache == null) {
			deleteOperationsCache = new HashSet<>();
		}
		if (!deleteOperationsCache.contains(contentType)) {
			final ContentProviderOperation builder = ContentProviderOperation.newDelete(AppProvider.getContentUri(contentType))
					.withYieldAllowed(true).build();
			operations.add(builder);
			++operationCounter;
			deleteOperationsCache.add(contentType);
		}
	}

}
