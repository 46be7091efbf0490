/*
 * Base type for the dialog_ship_history binding. It exposes the recycler view and the constraint
 * layout as public fields. The four guidelines are accepted by the constructor but never stored.
 * The static inflate methods inflate the layout through ViewDataBinding.inflateInternal and cast
 * the result, so the object returned is whatever binding the mapper builds for that layout.
 */
package com.teldebex.e7plife.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.teldebex.e7plife.R;

public abstract class DialogShipHistoryBaseBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;
    public final ConstraintLayout constraintLayout;
    
    
    protected DialogShipHistoryBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Guideline guideline1
        , Guideline guideline2
        , Guideline guideline3
        , Guideline guideline4
        , RecyclerView recyclerView
        , ConstraintLayout constraintLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.constraintLayout = constraintLayout;
    }
    /**
     * Uses DataBindingUtil's default component. The cast in the other overload works because the
     * mapper returns DialogShipHistoryBinding, a subclass of this type.
     */
    public static DialogShipHistoryBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    
    @Deprecated
    public static DialogShipHistoryBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (DialogShipHistoryBaseBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_ship_history, root, attachToRoot, component);
    }
}
