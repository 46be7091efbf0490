/*
 * Sends status bar setup to a helper chosen by platform version: Lollipop and later use
 * LollipopStatusBarHelper, KitKat uses KitKatStatusBarHelper, and older versions get no change.
 */
package com.cysario.fly.app.utility.statusbar;

import android.app.Activity;
import android.os.Build;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class StatusBarUtil {
    /**
     * Arguments pass through unchanged. Below KitKat the method returns without touching any view.
     */
    public static void applyImmersive(Activity activity,
                                      AppBarLayout appBarLayout,
                                      CollapsingToolbarLayout   collapsingToolbar,
                                      Toolbar toolbar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LollipopStatusBarHelper.setupTranslucent(activity, appBarLayout, collapsingToolbar, toolbar, color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            KitKatStatusBarHelper.setupTranslucent(activity, appBarLayout, collapsingToolbar, toolbar, color);
        }
    }
}
