package com.cysario.fly.app.utility.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * From API 21 the window draws the status bar itself: it is made transparent over the app bar,
 * and the collapsing toolbar paints it in the given colour as its scrim shows (the same result as
 * KitKatStatusBarHelper's overlay strip).
 */
@TargetApi(21)
class LollipopStatusBarHelper {

    static void setupTranslucent(Activity activity, AppBarLayout appBarLayout,
                                 CollapsingToolbarLayout collapsingToolbar,
                                 Toolbar toolbar, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);

        // The app bar takes the status bar's height as inset, so the toolbar stays below it.
        ((View) appBarLayout.getParent()).setFitsSystemWindows(true);
        appBarLayout.setFitsSystemWindows(true);
        collapsingToolbar.setFitsSystemWindows(true);
        collapsingToolbar.setStatusBarScrimColor(color);
        toolbar.setFitsSystemWindows(false);
        appBarLayout.requestApplyInsets();
    }
}
