/*
 * Inflates the product_grid_item_view layout into itself once, at construction. The one- and
 * two-argument constructors chain to the three-argument one, which does the inflation; the class
 * has no other behavior.
 */
package com.cysario.fly.deal.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teldebex.e7plife.R;

public class ProductGridView extends RelativeLayout {

    public ProductGridView(Context context) {
        this(context,null);
    }

    public ProductGridView(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    public ProductGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context){
        inflate(context,R.layout.product_grid_item_view,this);
    }
}
