package com.cysario.fly.deal.product.productcontent.model;

import com.cysario.fly.deal.product.productcontent.TabsTypeEnum;
import com.cysario.fly.oldprojectcode.PponStore;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One tab of the deal page (description web page, store list, or rights with tags), built by the
 * presenter from the deal's detail and handed to ProductTabActivity in its intent.
 */
public class ProductTabDTO implements Serializable {

    private String title;
    private String url;
    private TabsTypeEnum tabType;
    private ArrayList<PponStore> storeList;
    private ArrayList<String> tagList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public TabsTypeEnum getTabType() {
        return tabType;
    }

    public void setTabType(TabsTypeEnum tabType) {
        this.tabType = tabType;
    }

    public ArrayList<PponStore> getStoreList() {
        return storeList;
    }

    public void setStoreList(ArrayList<PponStore> storeList) {
        this.storeList = storeList;
    }

    public ArrayList<String> getTagList() {
        return tagList;
    }

    public void setTagList(ArrayList<String> tagList) {
        this.tagList = tagList;
    }
}
