/*
 * Callbacks a product content presenter answers: tab and page events, share actions, the
 * data-ready signal, plus Runnable2.
 */
package com.cysario.fly.deal.product.productcontent;

import com.cysario.fly.callback.Runnable2;

public interface ProductContentPresenter2 extends Runnable2 {
    void onTabClick(int position);

    void onPageScrolled(int position);

    void onTabSlide(int position);

    void onShareClick();

    void onShareTypeSelected(int id);

    void onShareOptionsClick();

    void onDataReady();
}
