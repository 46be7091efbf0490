/*
 * A FloatingActionButton whose largest icon size is read from the BiggerFloatingBtnView styleable
 * attribute and written into the base class's mMaxImageSize field.
 */
package com.cysario.fly.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.util.AttributeSet;

import com.cysario.fly.app.utility.ErrorLogger;
import com.teldebex.e7plife.R;

import java.lang.reflect.Field;

public class BiggerFloatingBtnView extends FloatingActionButton {
    public BiggerFloatingBtnView(Context context) {
        super(context);
    }

    public BiggerFloatingBtnView(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0 so the size is applied; the one-argument constructor skips
        // it.
        this(context, attrs, 0);
    }

    public BiggerFloatingBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyMaxImageSize(context, attrs);
    }


    void applyMaxImageSize(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.BiggerFloatingBtnView);
        // Reads index 0 of the styleable and uses 60 when it is absent. The float is later cut to
        // int, so 60.7 becomes 60.
        float exp = styledAttributes.getDimension(0, 60.0F);
        styledAttributes.recycle();
        // Overrides the private image size limit of FloatingActionButton via reflection
        try {
            Field field = FloatingActionButton.class.getDeclaredField("mMaxImageSize");
            field.setAccessible(true);
            field.set(this, (int) exp);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

}
