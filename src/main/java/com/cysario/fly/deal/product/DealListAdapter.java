/*
 * A ProductListAdapter fixed to AppTheme that re-reads the list display mode from Config when
 * asked.
 */
package com.cysario.fly.deal.product;

import android.content.Context;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.Config.ListDisplayMode;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.teldebex.e7plife.R;

import java.util.List;

/** The product list page's rows: ProductListAdapter that follows the list display mode. */
public class DealListAdapter extends ProductListAdapter {

    public DealListAdapter(Context context, ListDisplayMode displayMode, List<ProductDTO> products) {
        super(context, R.style.AppTheme, displayMode, products);
    }

    /**
     * Call this after the display mode setting changes, so every row is rebound in the new mode.
     */
    public void onDisplayModeChanged() {
        displayMode = Config.getListDisplayMode();
        notifyDataSetChanged();
    }

    public void release() {
        // Empties the list by handing the parent a new empty list, which drops the product
        // references.
        setProducts(new java.util.ArrayList<ProductDTO>());
    }
}
