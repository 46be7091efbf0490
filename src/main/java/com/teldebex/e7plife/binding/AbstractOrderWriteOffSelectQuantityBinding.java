/*
 * Abstract base binding for the order write-off quantity selection screen, inflated from
 * order_write_off_select_quantity_fragment. As final fields it exposes the scanner-opening button,
 * the add and reduce count images, the square main image, and the title, purchase-day,
 * available-time, coupon-code and selection text views. Subclasses pass every view of the layout
 * to the protected constructor, and callers get instances through the static inflate methods.
 */
package com.teldebex.e7plife.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cysario.fly.app.image.SquareImageView;
import com.teldebex.e7plife.R;

public abstract class AbstractOrderWriteOffSelectQuantityBinding extends ViewDataBinding {
    public final Button btnOrderWriteOpenScanner;
    public final ImageView imageOrderWriteAddCount;
    public final ImageView imageOrderWriteReduceCount;
    public final SquareImageView ivOrderdetailMain;
    public final TextView tvOrderWriteOffAvailableTimeValue;
    public final TextView tvOrderWriteOffBuyDay;
    public final TextView tvOrderWriteOffShowCouponCode;
    public final TextView tvOrderWriteOffTitle;
    public final TextView tvOrderWriteSelectCount;
    public final TextView tvOrderWriteSelectNumber;

    /**
     * Parameter order is positional and must match the casts in the subclass. The barrier,
     * guidelines, shadow image and label text views are taken but not stored, which leaves ten
     * fields.
     */
    protected AbstractOrderWriteOffSelectQuantityBinding(Object _bindingComponent, View _root,
            int _localFieldCount, Barrier barrier7,
            Button btnOrderWriteOpenScanner, Guideline guideline5,
            Guideline guideline6, Guideline guideline8,
            Guideline guideline9, ImageView imageOrderWriteAddCount,
            ImageView imageOrderWriteReduceCount, SquareImageView ivOrderdetailMain,
            ImageView shadowTopImage, TextView tvOrderWriteOffAvailableTime,
            TextView tvOrderWriteOffAvailableTimeValue,
            TextView tvOrderWriteOffBuyDay, TextView tvOrderWriteOffShowCouponCode,
            TextView tvOrderWriteOffTitle, TextView tvOrderWriteSelectCount,
            TextView tvOrderWriteSelectNowHave,
            TextView tvOrderWriteSelectNumber,
            TextView tvOrderWriteSelectPlease, TextView tvOrderWriteSelectUnit,
            TextView tvOrderWriteTip) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOrderWriteOpenScanner = btnOrderWriteOpenScanner;
        this.imageOrderWriteAddCount = imageOrderWriteAddCount;
        this.imageOrderWriteReduceCount = imageOrderWriteReduceCount;
        this.ivOrderdetailMain = ivOrderdetailMain;
        this.tvOrderWriteOffAvailableTimeValue = tvOrderWriteOffAvailableTimeValue;
        this.tvOrderWriteOffBuyDay = tvOrderWriteOffBuyDay;
        this.tvOrderWriteOffShowCouponCode = tvOrderWriteOffShowCouponCode;
        this.tvOrderWriteOffTitle = tvOrderWriteOffTitle;
        this.tvOrderWriteSelectCount = tvOrderWriteSelectCount;
        this.tvOrderWriteSelectNumber = tvOrderWriteSelectNumber;
    }

    /**
     * Delegates to the four-argument overload with the default component from DataBindingUtil.
     */
    public static AbstractOrderWriteOffSelectQuantityBinding inflate(
            LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AbstractOrderWriteOffSelectQuantityBinding inflate(
            LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            Object component) {
        // The library inflates the layout, attaches it to root only when attachToRoot is true, and
        // returns the binding it associates with that layout resource.
        return ViewDataBinding.inflateInternal(inflater, R.layout.order_write_off_select_quantity_fragment, root, attachToRoot, component);
    }
}
