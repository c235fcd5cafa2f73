/*
 * Holds a field key and whether it is obligatory, read from the JSON key is_obligatory.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class EndUserField {

    public String key;

    @SerializedName("is_obligatory")
    public boolean isObligatory;

}
