/*
 * Adds a scroll-to-top floating button, or a FloatingButtonController's button set, to the endless
 * scroll behavior. It tracks the AppBarLayout offset through onOffsetChanged and the accumulated
 * vertical scroll through onScrolled. When scrolling goes idle, it uses those flags to show or
 * hide the button(s). scrollToTop expands the app bar, optionally sends an analytics event, and
 * jumps the list to position 0; the button's click handler calls it when that option is turned on.
 */
package com.cysario.fly.home.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class FloatingButtonScrollListener extends EndlessScrollListener
        implements AppBarLayout.OnOffsetChangedListener
{
    private FloatingActionButton fab = null;

    protected abstract String getTrackingName();

    boolean isScrolledDown;
    private boolean isAppBarExpanded = true;
    boolean isAppBarCollapsed;

    private int scrollDistance;
    private int scrollOffset;

    private int scrollState;
    private AppBarLayout appBarLayout;
    private FloatingButtonController controller = null;

    private boolean scrollToTopEnabled = false;

    public void setScrollToTopEnabled(boolean value)
    {
        scrollToTopEnabled = value;
    }

    public FloatingButtonScrollListener(FloatingButtonController controller, AppBarLayout appBarLayout, boolean isScrollToTopOnClickEnabled)
    {
        // Uses the controller's Top button as the fab. The controller field is assigned only after
        // this() returns, so it is still null while the other constructor runs.
        this(controller.getButton(FloatingButtonController.E7FloatingButtons.Top), appBarLayout, isScrollToTopOnClickEnabled);
        this.controller = controller;
    }

    public FloatingButtonScrollListener(FloatingActionButton fab, AppBarLayout appBarLayout, boolean isScrollToTopOnClickEnabled)
    {
        this.fab = fab;
        if(this.fab != null && isScrollToTopOnClickEnabled)
            this.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop(true);
                }
            });

        this.appBarLayout = appBarLayout;
        // Registering here means the AppBarLayout holds this listener from construction on.
        if(this.appBarLayout != null)
            this.appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        // Counts as collapsed when more than a quarter of the bar has scrolled off. For example,
        // height 200 and bottom 140 give 60 > 50, so it is collapsed.
        isAppBarCollapsed = (appBarLayout.getHeight() - appBarLayout.getBottom()) > (appBarLayout.getHeight() / 4);
        isAppBarExpanded = verticalOffset == 0;

        if(isAppBarExpanded)
        {
            // Acts only when the bar is fully expanded but the first item is not completely
            // visible; if enabled, it snaps the list to the top.
            if(getLayoutManager() != null && getLayoutManager().findFirstCompletelyVisibleItemPosition() != 0)
            {
                if(scrollToTopEnabled)
                    getLayoutManager().scrollToPosition(0);

                if(controller != null)
                    controller.showEnabledButtons();
                else if(fab != null)
                    fab.hide();
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Without a fab, scroll-state changes are ignored and scrollState is not recorded.
        if(fab == null)
            return;

        scrollState = newState;

        if (newState == RecyclerView.SCROLL_STATE_IDLE)
        {
            // At rest, the first branch applies when the fab is not visible and the list is past
            // its first item or the bar is collapsed; otherwise the second branch applies only
            // when the bar is not collapsed.
            if(fab.getVisibility() != View.VISIBLE && (isScrolledDown || isAppBarCollapsed))
            {
                if(controller != null)
                    controller.hideEnabledButtons();
                else
                    fab.show();
            }
            else if (!isAppBarCollapsed)
            {
                if(controller != null)
                    controller.showEnabledButtons();
                else
                    fab.hide();
            }

            if(getLastVisibleItem() == 0)
            {
                // At the top, scrollDistance equal to scrollOffset means the last movement before
                // stopping was upward, and the expanded flag is then set.
                if (!isAppBarExpanded && scrollDistance == scrollOffset && appBarLayout != null)
                {
                    isAppBarExpanded = true;
                }
            }
        }
        else if(newState == RecyclerView.SCROLL_STATE_DRAGGING)
        {
            fab.getVisibility();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Reads the first visible position recorded by the parent's onScrolled, which is why super
        // runs first.
        isScrolledDown = getLastVisibleItem() > 0;

        if(scrollDistance > 0)
        {
            // On an upward move the offset becomes the new smaller distance. For example, distance
            // 300 with dy -40 gives offset 260, and distance then also becomes 260. A downward
            // move keeps the old distance as the offset.
            scrollOffset = Math.min(scrollDistance, scrollDistance + dy);
        }

        scrollDistance += dy;
    }

    public void scrollToTop(boolean trackPointTo)
    {
        try {

            if(appBarLayout != null)
                appBarLayout.setExpanded(true);

            if (getLayoutManager() != null) {
                // A null tracking name skips analytics. The label is the first completely visible
                // position read before the jump.
                if (trackPointTo && getTrackingName() != null)
                    AnalyticsTracker.sendEventWithParam(getTrackingName(), "點擊TOP", "label", getLayoutManager() != null ? "" + getLayoutManager().findFirstCompletelyVisibleItemPosition() : "");

                getLayoutManager().scrollToPosition(0);
                LogUtils.logAndRecordMessage("getLinearLayoutManager().findFirstCompletelyVisibleItemPosition())=" + getLayoutManager().findFirstCompletelyVisibleItemPosition());
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
