/*
 * Returns an Intent for the order content screen with the order Guid as the "orders_guid" extra;
 * an absent Guid sends an empty string.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.cysario.fly.pokeball.PokeballType;

public class PokeballDTO_ShowOrderDetail extends PokeballDTO {

    public PokeballDTO_ShowOrderDetail() {
        Type = PokeballType.SHOW_ORDER_DETAIL;
    }

    public String Guid = "";

    @Override
    public String toString() {
        String content = super.toString();
        content += ", Guid:" + Guid;
        return content;
    }

    @Override
    public Intent execute(Context context) {

        Intent intent = new Intent(context, OrderContentActivity.class);
        intent.putExtra("orders_guid", getGuid());
        return intent;
    }

    public String getGuid() {
        return Guid;
    }
}
