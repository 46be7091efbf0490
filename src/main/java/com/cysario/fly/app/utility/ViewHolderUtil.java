package com.cysario.fly.app.utility;

import android.view.View;

/**
 * ViewUtils' cached child lookup under the name the list adapters call it by.
 */
public class ViewHolderUtil extends ViewUtils {

    public static <T extends View> T get(View parent, int id) {
        return findViewCached(parent, id);
    }
}
