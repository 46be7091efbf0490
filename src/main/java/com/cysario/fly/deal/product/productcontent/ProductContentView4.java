/*
 * View side driven by the content presenter: shows tabs, product detail, the share dialog and
 * share options, selects a tab and performs a share by layout id.
 */
package com.cysario.fly.deal.product.productcontent;

import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductTabDTO;
import com.cysario.fly.callback.ResultListener;

import java.util.List;

public interface ProductContentView4 extends ResultListener {
    void showShareDialog(ProductSimpleDetailDTO detailDTO);

    void showTabs(List<ProductTabDTO> data);

    void showProductDetail(ProductSimpleDetailDTO data);

    void shareTo(int layoutId);

    void showShareOptions();

    void selectTab(int position);
}
