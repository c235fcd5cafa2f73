/*
 * Custom Gson deserializer for FormValue, whose "value" member may be a list, an object or a
 * scalar. After default binding, it checks the JSON type of that member and fills one of
 * valueList, valueObject or valueString. For example, "value":"42" sets valueString to "42", and
 * "value":[{…}] sets valueList.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.entity.program.FormValue;
import com.lannoren.appmakerstorenative.data.entity.program.Value;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class FormValueDeserializer implements JsonDeserializer<FormValue> {
    @Override
    public FormValue deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        Gson gson = new Gson();
        FormValue value = gson.fromJson(jsonElement, type);

        // Requires a "value" key: get returns null when it is absent, and the type checks below
        // would then be called on null. A JSON null matches none of the branches.
        JsonElement valueElement = jsonElement.getAsJsonObject().get("value");

        if (valueElement.isJsonArray()) {
            Type listType = new TypeToken<List<Value>>(){}.getType();
            List<Value> valueList = gson.fromJson(valueElement.getAsJsonArray(), listType);
            value.valueList = valueList;
        } else if (valueElement.isJsonObject()) {
            value.valueObject = gson.fromJson(valueElement, Value.class);
        } else if (valueElement.isJsonPrimitive()) {
            // getAsString also turns numbers and booleans into text, so 3 becomes "3" and true
            // becomes "true".
            value.valueString = valueElement.getAsString();
        }

        return value;
    }
}
