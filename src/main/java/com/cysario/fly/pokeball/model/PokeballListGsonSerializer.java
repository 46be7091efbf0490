/*
 * Builds a JSON array from a list of PokeballDTO, writing each item as the class mapped to its
 * type code so that subclass fields are included. Items with an unmapped code are written as plain
 * PokeballDTO. The array is only returned once every item has succeeded; on any exception,
 * including a null list, the error is logged and null is returned rather than a partial array.
 */
package com.cysario.fly.pokeball.model;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pokeball.PokeballType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

public class PokeballListGsonSerializer implements JsonSerializer<List<PokeballDTO>> {
    @Override
    public JsonElement serialize(List<PokeballDTO> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement json = null;
        try {
            JsonArray array = new JsonArray();
            for (PokeballDTO dto : src) {
                Class type = PokeballType.getTypeClass(dto.getType());
                if (type == null) {
                    type = PokeballDTO.class;
                }
                JsonElement element = context.serialize(dto, type);
                array.add(element);
            }
            json = array;
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
        return json;
    }
}
