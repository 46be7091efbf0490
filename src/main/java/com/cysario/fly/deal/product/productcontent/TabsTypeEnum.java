package com.cysario.fly.deal.product.productcontent;

/**
 * Content kinds for a product tab, as the inline notes name them.
 */
public enum TabsTypeEnum {
    WebView/*獨一成頁*/,
    WebViewWithTag/*有Tag的content*/,
    StoreList/*店家Tag*/
}
