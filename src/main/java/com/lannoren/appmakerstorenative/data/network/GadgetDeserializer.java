/*
 * Gson deserializer that turns one gadget JSON object into a DataStore.Gadget. deserialize reads
 * the plain fields and the icon, photo and info sub-objects. It flattens each key-value section
 * that is present into KeyValueSaveable trees through the mutually recursive processPrefixSavable
 * and processJsonElement. It then maps the conditional-logic object to editor entries and reads
 * the items array using the item class that GadgetLoader picks from the gadget key. The gadget id
 * must be set before the sections are flattened, because every KeyValueSaveable copies it.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ConditionalLogicFormEditor;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.data.entity.Info;
import com.lannoren.appmakerstorenative.data.entity.ItemSaveable;
import com.lannoren.appmakerstorenative.gadgets.GadgetLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class GadgetDeserializer implements JsonDeserializer<DataStore.Gadget> {

    /**
     * Builds one SubGadget per array element, in array order; for example [4, 9] gives SubGadgets
     * with ids 4 and 9, and an empty array gives an empty list.
     */
    private static ArrayList<DataStore.SubGadget> deserializeGadgetIds(JsonArray jsonSubGadgetIds)
            throws IllegalAccessException, InstantiationException {
        ArrayList<DataStore.SubGadget> subGadgetIds = new ArrayList<DataStore.SubGadget>(jsonSubGadgetIds.size());
        for (JsonElement id : jsonSubGadgetIds) {
            DataStore.SubGadget subGadget = new DataStore.SubGadget();
            subGadget.setGadgetId(id.getAsInt());
            subGadgetIds.add(subGadget);
        }
        return subGadgetIds;
    }
    @Override
    public DataStore.Gadget deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        DataStore.Gadget gadget = new DataStore.Gadget();
        // A NullPointerException from an absent field is caught here, and the gadget is returned
        // with only the fields assigned before the failing step.
        try {
            JsonArray jsonSubGadgetIds = jsonObject.getAsJsonArray("sub_gadget_ids");
            String gadgetKey = jsonObject.get("key").getAsString();
            // A null item type means the items array is never read and no items are set.
            Type itemType = GadgetLoader.getItemTypeByGadgetKey(gadgetKey);

            //gadget
            gadget.setBlocked(jsonObject.get("blocked").getAsBoolean());
            Image icon = context.deserialize(jsonObject.get("icon"), Image.class);
            gadget.setIcon(icon);
            Image photo = context.deserialize(jsonObject.get("photo"), Image.class);
            gadget.setPhoto(photo);
            // Must come before the key-value sections below, since processJsonElement reads
            // gadget.getId() for every entry it creates.
            gadget.setId(jsonObject.get("id").getAsLong());
            gadget.setKey(gadgetKey);
            gadget.setPosition(jsonObject.get("position").getAsInt());
            gadget.setSub(jsonObject.get("is_sub").getAsBoolean());
            gadget.setTitle(jsonObject.get("title").getAsString());
            gadget.setIconIsDynamicSvg(jsonObject.get("icon_is_dynamic_svg").getAsBoolean());
            gadget.setSubGadgetIds(deserializeGadgetIds(jsonSubGadgetIds));

            //info
            Info info = context.deserialize(jsonObject.get("info"), Info.class);
            gadget.setInfo(info);

            // Each listed keyword present as a member is read as a JSON object and flattened into
            // one top-level section; passing a null root marks it as top level, and absent
            // keywords are skipped.
            String[] prefixSavable = DataStore.Gadget.KEY_VALUE_SAVEABLE_KEYWORDS;
            for (String prefix : prefixSavable) {
                if (jsonObject.has(prefix)) {
                    JsonObject jsonKeyValue = jsonObject.getAsJsonObject(prefix);
                    processPrefixSavable(jsonKeyValue, gadget, null);
                }
            }
            // Each member becomes one editor whose id is the member name; {"a": {...}, "b": {...}}
            // yields editors a and b in member order.
            if (jsonObject.get("conditional-logic") != null) {
                JsonObject jsonObjectConditionalLogic = jsonObject.get("conditional-logic").getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entries = jsonObjectConditionalLogic.entrySet();//will return members of your object
                ArrayList<ConditionalLogicFormEditor> conditionalLogicFormEditorArrayList = new ArrayList<ConditionalLogicFormEditor>(entries.size());
                for (Map.Entry<String, JsonElement> entry: entries) {
                    ConditionalLogicFormEditor conditionalLogicFormEditor = context.deserialize(entry.getValue(), ConditionalLogicFormEditor.class);
                    conditionalLogicFormEditor.setId(entry.getKey());
                    conditionalLogicFormEditorArrayList.add(conditionalLogicFormEditor);
                }
                gadget.setConditionalLogicFormEditorArrayList(conditionalLogicFormEditorArrayList);
            }
            //items
            if (itemType != null) {
                JsonArray jsonItems = jsonObject.getAsJsonArray("items");
                ArrayList<ItemSaveable> itemsList = new ArrayList<>(jsonItems.size());
                for (JsonElement jsonElement : jsonItems) {
                    ItemSaveable item = context.deserialize(jsonElement, itemType);
                    itemsList.add(item);
                }
                gadget.setItems(itemsList);
            }

        } catch (NullPointerException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return gadget;
    }
    /**
     * Flattens every member of one JSON object into KeyValueSaveables. With a null rootSaveable
     * the list is added to the gadget as a section; otherwise it is appended to the root's
     * children, which is how nested objects attach to their parent entry.
     */
    private void processPrefixSavable(JsonObject jsonObject, DataStore.Gadget gadget, DataStore.KeyValueSaveable rootSaveable) {
        Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
        ArrayList<DataStore.KeyValueSaveable> keyValueSavable = new ArrayList<>(entrySet.size());
        for(Map.Entry<String, JsonElement> entry : entrySet) {
            JsonElement jsonKeyValueElement = entry.getValue();
            processJsonElement(gadget, keyValueSavable, entry.getKey(), jsonKeyValueElement);
        }
        if (rootSaveable != null) {
            rootSaveable.getAsChildrenArray().addAll(keyValueSavable);
        } else {
            gadget.addPrefixSavable(keyValueSavable);
        }
    }

    /**
     * Adds one entry for the value under key: primitives become a typed leaf, while arrays and
     * objects become ARRAY or OBJECT entries whose children are built recursively. JSON null
     * matches no branch, so nothing is added for it.
     */
    private void processJsonElement(DataStore.Gadget gadget, ArrayList<DataStore.KeyValueSaveable> keyValueSavable, String key, JsonElement jsonKeyValueElement) {
        final long gadgetId = gadget.getId();
        if (jsonKeyValueElement.isJsonPrimitive()) {
            DataStore.KeyValueSaveable itemSaveable = null;
            JsonPrimitive primitive = jsonKeyValueElement.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                DataStore.KeyValueSaveable.ValueType valueType = DataStore.KeyValueSaveable.ValueType.BOOLEAN;
                itemSaveable = new DataStore.KeyValueSaveable(gadgetId, key, primitive.getAsBoolean(), valueType);
            } else if (primitive.isNumber()) {
                // Numbers are tried as int first and fall back to float: 3 becomes INTEGER 3,
                // while 2.5 or 3000000000 fail Integer.parseInt and become FLOAT.
                try {
                    DataStore.KeyValueSaveable.ValueType valueType = DataStore.KeyValueSaveable.ValueType.INTEGER;
                    itemSaveable = new DataStore.KeyValueSaveable(gadgetId, key, Integer.parseInt(primitive.getAsString()), valueType);
                } catch (NumberFormatException e) {
                    DataStore.KeyValueSaveable.ValueType valueType = DataStore.KeyValueSaveable.ValueType.FLOAT;
                    itemSaveable = new DataStore.KeyValueSaveable(gadgetId, key, primitive.getAsFloat(), valueType);
                }
            } else if (primitive.isString()) {
                DataStore.KeyValueSaveable.ValueType valueType = DataStore.KeyValueSaveable.ValueType.STRING;
                itemSaveable = new DataStore.KeyValueSaveable(gadgetId, key, primitive.getAsString(), valueType);
            }
            keyValueSavable.add(itemSaveable);
        } else if (jsonKeyValueElement.isJsonArray()) {
            JsonArray array = jsonKeyValueElement.getAsJsonArray();
            final int size = array.size();
            ArrayList<DataStore.KeyValueSaveable> keyValueSavableArray = new ArrayList<>(size);
            // The loop fills the list handed to this constructor, and each element is processed
            // under the array's own key; "tags": [1, true] gives ARRAY tags with an INTEGER child
            // and a BOOLEAN child, both keyed tags.
            DataStore.KeyValueSaveable rootSaveable = new DataStore.KeyValueSaveable(gadgetId, key, keyValueSavableArray,
                    DataStore.KeyValueSaveable.ValueType.ARRAY);
            for (int i = 0; i < size; i++) {
                JsonElement element = array.get(i);
                processJsonElement(gadget, keyValueSavableArray, key, element);
            }
            keyValueSavable.add(rootSaveable);
        } else if (jsonKeyValueElement.isJsonObject()) {
            JsonObject object = jsonKeyValueElement.getAsJsonObject();
            ArrayList<DataStore.KeyValueSaveable> keyValueSavableArray =
                    new ArrayList<>(object.entrySet().size());
            DataStore.KeyValueSaveable rootSaveable = new DataStore.KeyValueSaveable(gadgetId, key,
                    keyValueSavableArray, DataStore.KeyValueSaveable.ValueType.OBJECT);
            // Added before its members are processed; processPrefixSavable then gets it as
            // rootSaveable and appends the members to its children.
            keyValueSavable.add(rootSaveable);
            processPrefixSavable(object, gadget, rootSaveable);
        }
    }
}
