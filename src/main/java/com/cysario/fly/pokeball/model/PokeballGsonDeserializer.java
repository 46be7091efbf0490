/*
 * Gson deserializer that turns a pokeball JSON object into the subclass named by its "Type" field,
 * so parsed lists hold subclasses with their own execute. Failures fall back to a bare PokeballDTO
 * instead of propagating.
 */
package com.cysario.fly.pokeball.model;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pokeball.PokeballType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PokeballGsonDeserializer implements JsonDeserializer<PokeballDTO> {

    @Override
    public PokeballDTO deserialize(JsonElement element, Type arg1, JsonDeserializationContext context) throws JsonParseException {
        PokeballDTO pokeballDis = null;
        try {
            JsonObject jsPokeballDis = element.getAsJsonObject();
            // A missing Type makes get return null and getAsString throw, and a non-object element
            // makes getAsJsonObject throw; both end in the catch below.
            String aliasName = jsPokeballDis.get("Type").getAsString();
            Class classType = PokeballType.getTypeClass(aliasName);
            if(classType == null){
                // For an unknown type, a bare PokeballDTO is returned whose execute only logs an
                // error, so it adds nothing when a list is run.
                pokeballDis = new PokeballDTO();
            }else{
                pokeballDis = context.deserialize(element, classType);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
            pokeballDis = new PokeballDTO();
        }
        return pokeballDis;
    }
}
