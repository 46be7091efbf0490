/*
 * Asks the running app to switch to a channel by sending a broadcast with the channel id and area,
 * instead of returning an Intent to start.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.pokeball.PokeballType;

public class PokeballDTO_ShowChannel extends PokeballDTO {

    public PokeballDTO_ShowChannel() {
        Type = PokeballType.SHOW_CHANNEL;
    }

    public int ChannelId = 0;
    public int Area = 0;
    public boolean Reload = false;

    @Override
    public String toString() {
        String content = super.toString();
        content += ", ChannelId:" + ChannelId;
        content += ", Area:" + Area;
        content += ", Reload:" + Reload;
        return content;
    }

    @Override
    public Intent execute(Context context) {
    	Intent intent =new Intent("com.e7plife.show_channel");
    	// Setting the package limits delivery to receivers inside this app.
    	intent.setPackage(FlyApp.getInstance().getPackageName());
    	intent.putExtra("channelId", getChannelId());
    	intent.putExtra("area", getArea());
    	// Sent through the application instance; execute returns null, so a list containing this
    	// action gets no Intent from it.
    	FlyApp.getInstance().broadcast(intent);
        return null;
    }

    public int getArea() {
        return Area;
    }

    public int getChannelId() {
        return ChannelId;
    }

    public boolean getReload() {
        return Reload;
    }
}
