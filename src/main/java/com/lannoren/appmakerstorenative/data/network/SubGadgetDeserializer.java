/*
 * Gson deserializer that reads a bare JSON number as a SubGadget's gadget id. For a JSON object,
 * getAsLong throws UnsupportedOperationException; the element is logged and a SubGadget with no id
 * set is returned, so the parse does not fail.
 */
package com.lannoren.appmakerstorenative.data.network;

import android.util.Log;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SubGadgetDeserializer implements JsonDeserializer<DataStore.SubGadget> {
    @Override
    public DataStore.SubGadget deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        DataStore.SubGadget subGadget = new DataStore.SubGadget();
        try {
            subGadget.setGadgetId(json.getAsLong());
        } catch (UnsupportedOperationException e) {
            Log.e("SubGadgetDeserializer", "JsonObject: " + json.toString());
        }
        return subGadget;
    }
}
