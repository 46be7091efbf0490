/*
 * Returns an Intent for the in-app web view screen with the payload's Url under the "url" extra;
 * the caller starts it.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.WebViewActivity;
import com.cysario.fly.pokeball.PokeballType;

public class PokeballDTO_FullscreenWebView extends PokeballDTO {

    public PokeballDTO_FullscreenWebView() {
        Type = PokeballType.FULL_SCREEN_WEBVIEW;
    }

    /**
     * No default, so a payload without Url yields a null extra.
     */
    public String Url;

    @Override
    public String toString() {
        String content = super.toString();
        content += ", Url:" + Url;
        return content;
    }

    @Override
    public Intent execute(Context context) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", Url);
        return intent;
    }

    public String getUrl() {
        return Url;
    }

}
