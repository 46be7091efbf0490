/*
 * Keeps the ProductTabLayout directly below a Toolbar inside a CoordinatorLayout, but never above
 * the bottom of the status bar.
 */
package com.cysario.fly.deal.product.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class ProductTabLayoutBehavior extends CoordinatorLayout.Behavior<ProductTabLayout> {

    int statusBarHeight;

    public ProductTabLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Looks up the platform status bar height by resource name; if the lookup finds
            // nothing, statusBarHeight stays 0 and only the toolbar bound applies.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ProductTabLayout child,
                                   View dependency) {
        return dependency instanceof Toolbar;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ProductTabLayout child,
                                          View dependency) {
        // With a toolbar bottom of 20px and a 60px status bar, the tabs sit at y=60 instead of
        // sliding under the status bar.
        int y = dependency.getBottom();
        child.setY(Math.max(y, statusBarHeight));
        return true;
    }
}
