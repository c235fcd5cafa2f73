/*
 * Gson deserializer that reads a bare JSON string as a Tag. For a JSON object, getAsString throws
 * UnsupportedOperationException; the element is logged and a Tag with no value set is returned, so
 * one malformed tag does not abort the parse.
 */
package com.lannoren.appmakerstorenative.data.network;

import android.util.Log;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TagDeserializer implements JsonDeserializer<DataStore.Tag> {
    @Override
    public DataStore.Tag deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        DataStore.Tag tag = new DataStore.Tag();
        try {
            tag.setTag(json.getAsString());
        } catch (UnsupportedOperationException e) {
            Log.e("TagDeserializer", "JsonObject: " + json.toString());
        }
        return tag;
    }
}
