/*
 * Holds one menu tab's title and URL, the element type of ProductDetailDTO's PiinlifeMenuTabs
 * list; the setters store values as given, including null.
 */
package com.cysario.fly.deal.product.productcontent.model;

import java.io.Serializable;

public class ProductDetailMenuTabDTO implements Serializable {
    private String Title;
    private String Url;

    public String getTitle() {
        return this.Title;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return this.Url;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(final String url) {
        this.Url = url;
    }
}
