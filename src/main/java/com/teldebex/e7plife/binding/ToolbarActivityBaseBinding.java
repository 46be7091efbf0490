/*
 * Base type for the toolbar activity layout. It keeps the content FrameLayout and the Toolbar as
 * public fields; BaseToolbarActivityBinding fills them from slots 3 and 2.
 */
package com.teldebex.e7plife.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarActivityBaseBinding extends ViewDataBinding {

    public final FrameLayout container;
    public final Toolbar toolbar;


    protected ToolbarActivityBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout container
        , Toolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.toolbar = toolbar;
    }

}
