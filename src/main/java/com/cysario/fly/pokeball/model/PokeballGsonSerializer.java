/*
 * Gson serializer that writes a pokeball using the class registered for its Type. This way
 * subclass fields such as a deal's BId reach the JSON even when the declared type is PokeballDTO.
 */
package com.cysario.fly.pokeball.model;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pokeball.PokeballType;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PokeballGsonSerializer implements JsonSerializer<PokeballDTO> {

    @Override
    public JsonElement serialize(PokeballDTO pokeball, Type arg1, JsonSerializationContext context) {
        JsonElement result = null;
        try{
            Class classType = PokeballType.getTypeClass(pokeball.getType());
            // An unregistered type is written as the base class, that is, with only its Type
            // field.
            if(classType == null){
                classType = PokeballDTO.class;
            }
            result = context.serialize(pokeball,classType);
        }catch(Exception e){
            // On failure the exception is logged and null is returned for this element.
            LogUtils.logException(e);
        }
        return result;
    }
}
