/*
 * Returns an Intent for the product content screen with the deal's BId as the "bid" extra. BId has
 * no default and is null when the payload omits it.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.pokeball.PokeballType;

public class PokeballDTO_ShowDealDetail extends PokeballDTO {

    public PokeballDTO_ShowDealDetail() {
        Type = PokeballType.SHOW_DEAL_DETAIL;
    }

    public String BId;

    @Override
    public String toString() {
        String content = super.toString();
        content += ", BId:" + BId;
        return content;
    }

    @Override
    public Intent execute(Context context) {
        Intent intent = new Intent(context, ProductContentNewActivity.class);
        intent.putExtra("bid", getBId());
        return intent;
    }

    public String getBId() {
        return BId;
    }

}
