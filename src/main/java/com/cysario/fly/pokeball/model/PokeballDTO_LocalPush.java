/*
 * Posts a local notification built from the payload's message and a nested list of pokeballs,
 * which travel as JSON in the notification's data Bundle.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.NotificationUtils;
import com.cysario.fly.pokeball.PokeballType;
import com.cysario.fly.pokeball.PokeballUtility;

import java.util.List;

public class PokeballDTO_LocalPush extends PokeballDTO {

    public String Message;
    public List<PokeballDTO> PokeballList;

    public PokeballDTO_LocalPush() {
        Type = PokeballType.LOCAL_PUSH;
    }

    @Override
    public String toString() {
        String content = super.toString();
        content += "Message:" + Message;
        content += ", PokeballList:" + PokeballList;
        return content;
    }

    @Override
    public Intent execute(Context context) {
        try {
            Bundle data = new Bundle();
            // A null or empty message leaves the "message" key out of the Bundle entirely.
            if (!FlyTextUtils.isNullOrEmpty(Message)) {
                data.putString("message", Message);
            }
             List<PokeballDTO> pokeballs = getPokeballList();
             if (pokeballs != null) {
                 // Stored under the PokeballList key from PokeballType; a null list leaves the key
                 // out.
                 data.putString(PokeballType.JSON_NAME, PokeballUtility.getJsonStringByPokeballList(pokeballs));
             }
             NotificationUtils.showNotification(context, data);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Always null: showing the notification is the whole action.
        return null;
    }

    public String getMessage() {
        return Message;
    }

    public List<PokeballDTO> getPokeballList() {
        return PokeballList;
    }

}
