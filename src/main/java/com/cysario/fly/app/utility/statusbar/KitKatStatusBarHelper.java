/*
 * Makes the status bar translucent on API 19 and lays a colored view of status-bar height over the
 * top of the window, fading it in as the collapsing toolbar collapses past its scrim trigger and
 * out as it expands. setupTranslucent grows the toolbar by the bar height once. On every call it
 * removes the previous overlay and offset listener, adds a new overlay, sets its starting alpha
 * from the app bar's current offset and registers a fresh listener. The toolbar's tag carries
 * state between calls: null before the first call, then Boolean.TRUE, then the active listener.
 */
package com.cysario.fly.app.utility.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

@TargetApi(19)
class KitKatStatusBarHelper {

    /**
     * FrameLayout params with top gravity pin the view to the top edge at full width. The
     * "statusBarView" tag is what removeStatusBarView searches for.
     */
    private static View createStatusBarView(Activity activity, int color, int statusBarHeight) {
        // 获取到父视图（ViewGroup）
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // 创建一个和状态栏一样高的矩形(View)
        View statusBarView = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        lp.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(lp);
        statusBarView.setBackgroundColor(color);
        statusBarView.setTag("statusBarView");
        // 添加一个和状态栏一样高的矩形(View)
        decorView.addView(statusBarView);
        return statusBarView;
    }

    /**
     * Looks the platform dimension up by name. When the id is not found the height stays 0, so the
     * overlay is zero-high and the toolbar is not enlarged.
     */
    private static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // 获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // 根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Drops the overlay from an earlier call so repeated setup leaves exactly one overlay in the
     * decor view.
     */
    private static void removeStatusBarView(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // noinspection ConstantConditions
        View statusBarView = decorView.findViewWithTag("statusBarView");
        if (statusBarView != null) {
            decorView.removeView(statusBarView);
        }
    }

    /**
     * Subtracts the margin only from views tagged "marginAdded", then clears the tag so a second
     * call cannot subtract it again. Example: topMargin 75 with a 75 px bar returns to 0.
     */
    private static void restoreMargin(View contentView, int statusBarHeight) {
        if (contentView == null) {
            return;
        }
        if ("marginAdded".equals(contentView.getTag())) {
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            lp.topMargin -= statusBarHeight;
            contentView.setLayoutParams(lp);
            contentView.setTag(null);
        }
    }


    /**
     * Expects appBarLayout inside a CoordinatorLayout, toolbar inside the CollapsingToolbarLayout,
     * and at least one child in collapsingToolbar; the casts and getChildAt(0) fail otherwise.
     */
    static void setupTranslucent(final Activity activity, final AppBarLayout appBarLayout,
                                 final CollapsingToolbarLayout collapsingToolbar,
                                 final Toolbar toolbar, int color) {

        Window window = activity.getWindow();


        // With a translucent status bar the content draws underneath it, which is why
        // fitsSystemWindows is turned off below and the toolbar is grown by the bar height
        // instead.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorView = (ViewGroup) window.findViewById(android.R.id.content);
        final View contentView = decorView.getChildAt(0);


        contentView.setFitsSystemWindows(false);
        ((View)appBarLayout.getParent()).setFitsSystemWindows(false);
        appBarLayout.setFitsSystemWindows(false);
        collapsingToolbar.setFitsSystemWindows(false);
        collapsingToolbar.getChildAt(0).setFitsSystemWindows(false);

        toolbar.setFitsSystemWindows(false);
        // A null tag marks the first call. Later calls find Boolean.TRUE or a listener there and
        // skip this block, so the toolbar grows only once. Example: a 56 px toolbar with a 24 px
        // bar becomes 80 px with 24 px more top padding, keeping its contents below the bar.
        if (toolbar.getTag() == null) {
            FrameLayout.LayoutParams toolbarLp = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            final int statusBarHeight = getStatusBarHeight(activity);
            toolbarLp.height = toolbarLp.height + statusBarHeight;
            toolbar.setLayoutParams(toolbarLp);

            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            toolbar.setTag(Boolean.TRUE);
        }

        // Clears what a previous call installed: the old overlay, and the old listener, which was
        // left in the toolbar's tag.
        final int statusBarHeight = getStatusBarHeight(activity);
        removeStatusBarView(activity);
        if (toolbar.getTag() instanceof AppBarLayout.OnOffsetChangedListener) {
            appBarLayout.removeOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) toolbar.getTag());
        }
        restoreMargin(contentView, statusBarHeight);

        final View statusBarView = createStatusBarView(activity, color, statusBarHeight);

        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        final AppBarLayout.Behavior behavior = (params.getBehavior() != null && params.getBehavior() instanceof AppBarLayout.Behavior)
                ? ((AppBarLayout.Behavior) params.getBehavior())
                : null;

        // Starting alpha uses the same test as the listener below. Example: height 600 and scrim
        // trigger 200 give a threshold of 400, so an offset of -450 makes the overlay opaque.
        // Without a Behavior it starts transparent.
        if (behavior != null && Math.abs(behavior.getTopAndBottomOffset()) >
                (appBarLayout.getHeight() - collapsingToolbar.getScrimVisibleHeightTrigger())) {
            statusBarView.setAlpha(1f);
        } else {
            statusBarView.setAlpha(0f);
        }
        AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The fade only starts from fully transparent or fully opaque. While it runs the
                // alpha is in between, so further offset callbacks return early instead of
                // restarting it. The duration matches the scrim's.
                if (Math.abs(verticalOffset) > (appBarLayout.getHeight() - collapsingToolbar.getScrimVisibleHeightTrigger())) {
                    if (statusBarView.getAlpha() != 0f) {
                        return;
                    }

                    statusBarView.animate().cancel();
                    statusBarView.animate().alpha(1f).setDuration(collapsingToolbar.getScrimAnimationDuration()).start();
                } else {
                    if (statusBarView.getAlpha() != 1f) {
                        return;
                    }

                    statusBarView.animate().cancel();
                    statusBarView.animate().alpha(0f).setDuration(collapsingToolbar.getScrimAnimationDuration()).start();
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        // Kept so the next call can unregister it. The non-null tag also stops the toolbar from
        // growing again.
        toolbar.setTag(offsetListener);
    }
}
