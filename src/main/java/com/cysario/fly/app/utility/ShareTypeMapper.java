/*
 * Maps a clicked share control's resource id to a share-type name and records it in the request
 * parameters under "share_type".
 */
package com.cysario.fly.app.utility;

import com.teldebex.e7plife.R;

import java.util.HashMap;

public class ShareTypeMapper {

    /**
     * The given map itself is filled and returned. An unrecognised id returns null and leaves
     * params unchanged.
     */
    public static HashMap<String, String> addShareType(int shareId, HashMap<String, String> params) {

        String shareType = "";

        switch (shareId){
            case R.id.share_fb:
                shareType = "facebook";
                break;
            case R.id.share_line:
                shareType = "line";
                break;
            case R.id.share_mail:
                shareType = "email";
                break;
            case R.id.share_sms:
                shareType = "sms";
                break;
            case R.id.share_link:
                shareType = "link";
                break;
            case R.id.share_wechat:
                shareType = "wechat";
                break;
			default:
				return null;
        }

        params.put("share_type", shareType);

        return params;
    }

}
