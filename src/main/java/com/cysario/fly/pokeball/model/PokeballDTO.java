/*
 * Base of every pokeball action. It holds the Type string that picks the subclass during parsing,
 * and its execute is the fallback that subclasses override.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.app.utility.LogUtils;

import java.io.Serializable;

public class PokeballDTO implements Serializable {

    private static final long serialVersionUID = 8734466596430382249L;

    /**
     * Each subclass constructor overwrites this with its own constant; the name must stay Type
     * because it doubles as the JSON key.
     */
    protected String Type = "PokeballBase";

    public Intent execute(Context context) {
        LogUtils.logAndRecordError("You must define your Pokeball Type[" + getType() + "]'s execute.");
        return null;
    }

    public String getType() {
        return this.Type;
    }

    @Override
    public String toString() {
        String content = "";
        content += "\nType:" + Type;
        return content;
    }
}
