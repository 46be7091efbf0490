/*
 * Returns an Intent for the message center screen, passing the home screen's class name as a
 * string under "MessageCenterActivity.back". It carries no payload fields beyond Type.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.message.MessageCenterActivity;
import com.cysario.fly.pokeball.PokeballType;

public class PokeballDTO_ShowMessageCenter extends PokeballDTO {

    public PokeballDTO_ShowMessageCenter() {
        Type = PokeballType.SHOW_MESSAGE_CENTER;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public Intent execute(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.putExtra("MessageCenterActivity.back", HomeActivity.class.getName());
        return intent;
    }
}
