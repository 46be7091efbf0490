/*
 * Stores the external user id from the payload in the default shared preferences and launches
 * nothing.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.cysario.fly.pokeball.PokeballType;

public class PokeballDTO_ExternalUserId extends PokeballDTO {

    public String ExtId;

    public PokeballDTO_ExternalUserId() {
        Type = PokeballType.EXTERNAL_USERID;
    }

    @Override
    public String toString() {
        String content = super.toString();
        content += ", ExtId:" + ExtId;
        return content;
    }

    @Override
    public Intent execute(Context context) {
    	// apply writes asynchronously; a null ExtId removes the key rather than storing null.
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREFS_EXTID", ExtId).apply();
        return null;
    }

    public String getExtId() {
        return ExtId;
    }

}
