/*
 * Shows a tab title and a gray separator line that the caller can hide, for example on the last
 * tab. Any of the three constructors inflates product_tab_item into this view and finds both
 * children.
 */
package com.cysario.fly.deal.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldebex.e7plife.R;

public class ProductTabItemView extends RelativeLayout {
    private TextView titleView;
    private View grayLineView;

    public ProductTabItemView(Context context) {
        super(context);
        initViews(context);
    }

    public ProductTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ProductTabItemView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.product_tab_item, this);
        titleView = (TextView) findViewById(R.id.tv_product_tab_item_title);
        grayLineView = findViewById(R.id.gray_line);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden line takes no space in the tab's layout.
     */
    public void setLineHidden(boolean isHidden) {
        grayLineView.setVisibility(isHidden ? GONE : VISIBLE);
    }

    public void setTabTitle(String title) {
        titleView.setText(title);
    }
}
