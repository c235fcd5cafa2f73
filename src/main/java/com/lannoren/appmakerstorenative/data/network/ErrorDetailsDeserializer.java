/*
 * Custom Gson deserializer for ErrorResponse.Details. It first binds the declared fields with a
 * plain Gson. It then walks every top-level key and reads each JSON array value as a list of
 * strings into errorsMap under that key. For {"email":["taken"],"name":["blank","short"]},
 * errorsMap becomes email→[taken] and name→[blank, short]. Keys whose values are not arrays add no
 * errorsMap entry.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErrorDetailsDeserializer implements JsonDeserializer<ErrorResponse.Details> {

    public ErrorResponse.Details deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {
        // A fresh Gson without this adapter is used, because context.deserialize for the same type
        // would route back into this method and recurse.
        final Gson gson = new Gson();
        ErrorResponse.Details details = gson.fromJson(json, typeOfT);

        JsonObject rootObject = json.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entries = rootObject.entrySet();
        for (Map.Entry<String, JsonElement> entry: entries) {
            String key = entry.getKey();
            JsonElement element = entry.getValue();
            if (element.isJsonArray()) {
                Type stringListType = new TypeToken<List<String>>(){}.getType();
                List<String> errorsList = gson.fromJson(element.getAsJsonArray(), stringListType);
                // errorsMap stays null when no key holds an array. It is created only on the first
                // array found.
                if (details.errorsMap == null) {
                    details.errorsMap = new HashMap<String, List<String>>();
                }
                details.errorsMap.put(key, errorsList);
            }
        }

        return details;
    }
}
