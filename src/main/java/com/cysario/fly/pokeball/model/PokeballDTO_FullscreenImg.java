/*
 * Either hands an image URL plus follow-up actions to a background service or, when there is no
 * image, runs the follow-up actions at once.
 */
package com.cysario.fly.pokeball.model;

import android.content.Context;
import android.content.Intent;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.pokeball.PokeballType;
import com.cysario.fly.pokeball.PokeballUtility;
import com.cysario.fly.welcome.AdPrepareIntentService;

import java.util.List;

public class PokeballDTO_FullscreenImg extends PokeballDTO {
    public String ImgPath;
    public List<PokeballDTO> PokeballList;

    public PokeballDTO_FullscreenImg() {
        Type = PokeballType.SHOW_FULLSCREENIMG;
    }

    @Override
    public String toString() {
        String content = super.toString();
        content += ", ImgPath:" + ImgPath;
        return content;
    }

    @Override
    public Intent execute(Context context) {
        // With a null or empty path, the nested list runs now and its last Intent, if any, is
        // returned to the caller instead of being deferred.
        if (FlyTextUtils.isNullOrEmpty(getImgPath())) {
            return PokeballUtility.executeActionPacakageList(context, getPokeballList());
        }
        Intent prepareAdIntent = new Intent(context, AdPrepareIntentService.class);
        prepareAdIntent.putExtra("fly.ad.imgurl", getImgPath());
        // The nested list is sent as JSON; a null list becomes the string "null", since Gson
        // writes null that way.
        prepareAdIntent.putExtra("fly.ad.plist", PokeballUtility.getJsonStringByPokeballList(getPokeballList()));
        context.startService(prepareAdIntent);
        // Null because the service path launches nothing directly.
        return null;
    }

    public String getImgPath() {
        return ImgPath;
    }

    public List<PokeballDTO> getPokeballList() {
        return PokeballList;
    }

}
