/*
 * Converts pokeball lists to and from JSON and runs a list of them in order. Parsing and writing
 * go through the Gson instance from SystemUtility, so the subclass each element becomes depends on
 * the adapters that instance holds. The execute loop relies on each subclass either acting in
 * place or returning an Intent to launch.
 */
package com.cysario.fly.pokeball;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.pokeball.model.PokeballDTO;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 各種寶可夢的轉換封包工具
 * Vo -> Json (String) {@link PokeballUtility}
 */
public class PokeballUtility {


    /**
     * Executes every pokeball in list order and returns the Intent from the last one that produced
     * one. For example, in [MarkMessageRead, ShowDealDetail, ExternalUserId] the first and third
     * return null, so the deal-detail Intent is returned. A null list or context yields null
     * without running anything.
     */
    public static Intent executeActionPacakageList(Context context, List<PokeballDTO> list) {
        Intent tempIntent, intent = null;
        if (list != null && context != null) {
            for (PokeballDTO pack : list) {
                Log.e("TAG","Pokeball type = "+pack.getType());
                if ((tempIntent = pack.execute(context)) != null) {
                    intent = tempIntent;
                }
            }
        }
        return intent;
    }

    private static Gson getGson() {
        return SystemUtility.getGson();
    }

    /**
     * Returns an empty list for a null element. A non-array element makes getAsJsonArray throw
     * IllegalStateException, and so does any array item that is not an object.
     */
    public static ArrayList<PokeballDTO> getPokeballListByJson(JsonElement jPokeballList) {
        ArrayList<PokeballDTO> list = new ArrayList<PokeballDTO>();
        if (jPokeballList == null)
            return list;

        JsonArray jPokeballs = jPokeballList.getAsJsonArray();
        if (jPokeballs != null) {
            for (int i = 0; i < jPokeballs.size(); i++) {
                JsonObject jPokeball = jPokeballs.get(i).getAsJsonObject();
                list.add(getGson().fromJson(jPokeball, PokeballDTO.class));
            }
        }
        return list;
    }

    /**
     * The anonymous TypeToken subclass captures List<PokeballDTO>, so Gson parses each element as
     * a PokeballDTO rather than a raw map.
     */
    public static List<PokeballDTO> getPokeballListByString(String pokeballListStr) {
        TypeToken tt = new TypeToken<List<PokeballDTO>>() {
        };
        return getGson().fromJson(pokeballListStr, tt.getType());
    }

    /**
     * Wraps a single pokeball in a one-element list, so the JSON is always an array and reads back
     * through the list parsers.
     */
    public static String getJsonStringByPokeball(PokeballDTO pokeball) {
        List<PokeballDTO> list = new ArrayList<>();
        list.add(pokeball);
        return getJsonStringByPokeballList(list);
    }

    public static String getJsonStringByPokeballList(List<PokeballDTO> list) {
        return getGson().toJson(list);
    }
}
