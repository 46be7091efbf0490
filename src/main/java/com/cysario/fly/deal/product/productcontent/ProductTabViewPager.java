/*
 * A plain ViewPager subclass with the code and layout-inflation constructors, used as the pager
 * type in the product tab screen.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ProductTabViewPager extends ViewPager {
    public ProductTabViewPager(Context context) {
        super(context);
    }
    public ProductTabViewPager(Context context, AttributeSet attrs){
        super(context,attrs);
    }
}
