/*
 * Abstract base binding for the order write-off result screen, inflated from the
 * order_write_off_result_fragment layout through the data binding library. As final fields it
 * exposes the back button, the success and failed containers for both the top area and the
 * description, the main image, the coupon name, and the store, date and used text views. A
 * subclass hands every view of the layout to the protected constructor. Callers normally get an
 * instance through one of the static inflate methods.
 */
package com.teldebex.e7plife.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teldebex.e7plife.R;

public abstract class AbstractOrderWriteOffResultBinding extends ViewDataBinding {
    public final Button btnOrderWriteOffBackToDetail;
    public final ConstraintLayout conOrderWriteOffDescriptionFailed;
    public final ConstraintLayout conOrderWriteOffDescriptionSuccess;
    public final ConstraintLayout conOrderWriteOffTopAreaFailed;
    public final ConstraintLayout conOrderWriteOffTopAreaSuccess;
    public final ImageView ivOrderWriteOffResultMainImage;
    public final TextView tvOrderWriteOffResultCouponName;
    public final TextView txtOrderContentDate;
    public final TextView txtOrderContentStore;
    public final TextView txtOrderContentUsed;

    /**
     * Views arrive in a fixed positional order, and a subclass must match it when casting its
     * bindings array. Only ten are kept; the other containers, guidelines, images, the scroll view
     * and the title text views are accepted and dropped.
     */
    protected AbstractOrderWriteOffResultBinding(Object _bindingComponent, View _root,
            int _localFieldCount, Button btnOrderWriteOffBackToDetail,
            ConstraintLayout conOrderWriteOffDescription,
            ConstraintLayout conOrderWriteOffDescriptionFailed,
            ConstraintLayout conOrderWriteOffDescriptionSuccess,
            ConstraintLayout conOrderWriteOffOrderContent,
            ConstraintLayout conOrderWriteOffTopArea,
            ConstraintLayout conOrderWriteOffTopAreaFailed,
            ConstraintLayout conOrderWriteOffTopAreaSuccess,
            ConstraintLayout constraintLayout2, Guideline guideline11,
            Guideline guideline7, ImageView imgOrderWriteOffFailedImage,
            ImageView imgOrderWriteOffSuccessImage,
            ImageView ivOrderWriteOffResultMainImage,
            ScrollView scrollOrderWriteOff,
            TextView tvOrderWriteOffResultCouponName,
            TextView txtOrderContentDate, TextView txtOrderContentDateTitle,
            TextView txtOrderContentStore, TextView txtOrderContentStoreTitle,
            TextView txtOrderContentUsed, TextView txtOrderContentUsedTitle,
            TextView txtOrderWriteOffDebugMessage, TextView txtOrderWriteOffFailedTip) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOrderWriteOffBackToDetail = btnOrderWriteOffBackToDetail;
        this.conOrderWriteOffDescriptionFailed = conOrderWriteOffDescriptionFailed;
        this.conOrderWriteOffDescriptionSuccess = conOrderWriteOffDescriptionSuccess;
        this.conOrderWriteOffTopAreaFailed = conOrderWriteOffTopAreaFailed;
        this.conOrderWriteOffTopAreaSuccess = conOrderWriteOffTopAreaSuccess;
        this.ivOrderWriteOffResultMainImage = ivOrderWriteOffResultMainImage;
        this.tvOrderWriteOffResultCouponName = tvOrderWriteOffResultCouponName;
        this.txtOrderContentDate = txtOrderContentDate;
        this.txtOrderContentStore = txtOrderContentStore;
        this.txtOrderContentUsed = txtOrderContentUsed;
    }

    /**
     * Convenience overload that uses the default binding component from DataBindingUtil, so
     * callers need not pass one.
     */
    public static AbstractOrderWriteOffResultBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AbstractOrderWriteOffResultBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object component) {
        // The library inflates the layout resource and returns the binding it maps to that layout;
        // attachToRoot decides whether the inflated view is added to root.
        return ViewDataBinding.inflateInternal(inflater, R.layout.order_write_off_result_fragment, root, attachToRoot, component);
    }
}
