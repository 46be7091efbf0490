/*
 * Callbacks a product content page receives to show the product, its title, related curation and
 * pages, and loading, and to set the tab, selection and sort order. onComplete comes through
 * Runnable2.
 */
package com.cysario.fly.deal.product.productcontent;

import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.callback.Runnable2;

public interface ProductContentView extends Runnable2 {

    void showProductDetail(ProductSimpleDetailDTO productSimpleDetailDTO);

    void showTitle(String title);

    void showRelatedCuration(RelatedCurationDTO relatedCurationDTO);

    void hideLoading();

    void setTabIndex(int index);

    void setRelatedCount(int count);

    void showRelatedPage(int pageSize);

    void setSortOrder(int storeSortOrder);

    void setSelectedIndex(int index);

    void showPage(int nextPage);
}
