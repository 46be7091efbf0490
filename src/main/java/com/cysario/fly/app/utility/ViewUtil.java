package com.cysario.fly.app.utility;

import android.view.View;

/**
 * ViewUtils' cached child lookup under the name the card cells call it by.
 */
public class ViewUtil extends ViewUtils {

    public static <T extends View> T findView(View parent, int id) {
        return findViewCached(parent, id);
    }
}
