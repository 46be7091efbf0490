/*
 * Contract for views that show a product of type T, report an int theme and expose their Android
 * View.
 */
package com.cysario.fly.deal.product.view;

import android.view.View;

import com.cysario.fly.deal.product.model.ProductDTO;

public interface ProductView<T extends ProductDTO> {

    void setProduct(T i_product);

    int getTheme();

    View getView();
}
