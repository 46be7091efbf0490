/*
 * Turns a JSON array into a list of PokeballDTO. For each element it picks the concrete class from
 * the element's "Type" string through PokeballType.getTypeClass, then lets Gson's context build
 * that class. A code with no mapped class gives a plain PokeballDTO whose fields stay at their
 * defaults. Any exception is logged and the elements read so far are returned, so the result is
 * never null but may be partial.
 */
package com.cysario.fly.pokeball.model;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pokeball.PokeballType;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PokeballListGsonDeserializer implements JsonDeserializer<List<PokeballDTO>> {

    @Override
    public List<PokeballDTO> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        ArrayList<PokeballDTO> items = new ArrayList<>();
        try{

            JsonArray array = json.getAsJsonArray();
            for (JsonElement e: array) {

                JsonObject object = e.getAsJsonObject();

                // A missing "Type" key makes get return null, so this throws and ends the whole
                // loop at that element.
                String typeCode = object.get("Type").getAsString();
                Class targetDtoClass = PokeballType.getTypeClass(typeCode);
                PokeballDTO dto = null;
                if (targetDtoClass == null) {
                    dto = new PokeballDTO();
                }
                else {
                    // Gson fills the chosen subclass, including fields that PokeballDTO itself
                    // lacks.
                    dto = context.deserialize(e, targetDtoClass);
                }

                items.add(dto);
            }
        }
        catch(Exception e ){
            LogUtils.logException(e);
        }
        return items;
    }

}
