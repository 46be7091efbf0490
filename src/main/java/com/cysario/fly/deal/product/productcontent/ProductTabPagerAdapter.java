/*
 * Pager adapter that builds one fragment per tab, choosing the fragment kind from the tab type and
 * passing every fragment the same theme. The page count is the tab list size.
 */
package com.cysario.fly.deal.product.productcontent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cysario.fly.deal.product.productcontent.model.ProductTabDTO;
import com.cysario.fly.oldprojectcode.PponStore;

import java.util.ArrayList;
import java.util.List;

public class ProductTabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private List<ProductTabDTO> tabs;
    private int theme;

    public ProductTabPagerAdapter(FragmentManager fm, List<ProductTabDTO> tabs, int theme) {
        super(fm);
        this.tabs = tabs;
        this.theme = theme;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new Fragment();
        // WebView tabs load the tab URL, StoreList tabs list its stores, and WebViewWithTag tabs
        // pass the URL with the tag list; any other type keeps the blank Fragment created above.
        switch (tabs.get(position).getTabType()) {
            case WebView:
                fragment = ProductWebFragment.newInstance(tabs.get(position).getUrl(), theme);
                break;
            case StoreList:
                fragment = ProductStoreFragment.newInstance(tabs.get(position).getStoreList(), theme);
                break;
            case WebViewWithTag:
                ArrayList<String> tagList = tabs.get(position).getTagList();
                fragment = ProductRightsFragment.newInstance(tabs.get(position).getUrl(), tagList, theme);
                break;
        }
        return fragment;
    }
}
