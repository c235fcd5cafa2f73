/*
 * Abstract base for records saved through ItemSaveable. It declares the shared id, updated_at,
 * root_id, position and parent_id columns and turns its common fields into a ContentValues row.
 * Subclasses supply the children, content URI and parent column. The constructor rejects any
 * parent column other than parent_id.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.annotatedsql.annotation.sql.Column;
import com.annotatedsql.annotation.sql.PrimaryKey;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class Item implements ItemSaveable {

    @Column(type = Column.Type.INTEGER)
    @PrimaryKey
    public static final String ID = BaseColumns._ID;

    @Column(type = Column.Type.INTEGER)
    public static final String UPDATED_AT = "updated_at";

    @Column(type = Column.Type.INTEGER)
    public static final String ROOT_ID = "root_id";

    @Column(type = Column.Type.INTEGER)
    public static final String POSITION = "position";

    /**
     * Stored in the parent_id column by toValues, not under a column of its own name.
     */
    @Expose
    private long gadgetId;

    @Column(type = Column.Type.INTEGER)
    public static final String PARENT_ID = "parent_id";

    @SerializedName("sub_gadget_ids")
    private List<DataStore.SubGadget> subGadgetIds;

    private long id; // current object id

    @SerializedName("updated_at")
    private long updatedAt;

    private int position;

    private long rootId;

    /**
     * getParentIdColumn is the subclass's override, called while the object is still being built
     * and before the subclass's own field initialisers run. A null parent column passes, and a
     * subclass returning, say, "gadget_id" can never be instantiated.
     */
    public Item() {
        // parent column name must be parent_id
        if (getParentIdColumn() != null && !PARENT_ID.equals(getParentIdColumn())) {
            throw new IllegalArgumentException(getClass().getName() + " must have parent column name = " + PARENT_ID);
        }
    }

    /**
     * All five base columns are put every time, zeros included, with gadgetId under PARENT_ID;
     * subclasses can add their own columns to the map this returns.
     */
    @Override
    public ContentValues toValues(){
        ContentValues result = new ContentValues();
        result.put(ID, id);
        result.put(PARENT_ID, gadgetId);
        result.put(POSITION, position);
        result.put(UPDATED_AT, updatedAt);
        result.put(ROOT_ID, rootId);
        return result;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<DataStore.SubGadget> getSubGadgetIds() {
        return subGadgetIds;
    }

    public void setSubGadgetIds(List<DataStore.SubGadget> subGadgetIds) {
        this.subGadgetIds = subGadgetIds;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getGadgetId() {
        return gadgetId;
    }

    /**
     * Returns NO_PARENT, which is null.
     */
    @Override
    public String getGadgetIdColumn() {
        return NO_PARENT;
    }

    public void setGadgetId(long gadgetId) {
        this.gadgetId = gadgetId;
    }

    /**
     * There is no getter; rootId leaves the object only through ROOT_ID in toValues.
     */
    public void setRootId(long rootId) {
        this.rootId = rootId;
    }
}
