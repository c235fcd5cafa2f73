/*
 * Holds a group's state and message, with its created_at and updated_at timestamps kept as raw
 * strings.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class GroupStatus {

    public String state;
    public String message;

    @SerializedName("updated_at")
    public String updated;

    @SerializedName("created_at")
    public String created;

}
