/*
 * Fragment that lists a product's stores. newInstance puts the store list into the arguments
 * bundle and sets the page theme. onCreateView inflates the layout with a themed inflater and adds
 * one ProductStoreView per store to the store panel.
 */
package com.cysario.fly.deal.product.productcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.deal.product.view.ProductStoreView;
import com.cysario.fly.oldprojectcode.PponStore;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class ProductStoreFragment extends BaseFragment {
    public static ProductStoreFragment newInstance(ArrayList<PponStore> stores, int theme) {
        ProductStoreFragment fragment = new ProductStoreFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PponStores", stores);
        fragment.setArguments(bundle);
        fragment.setPageTheme(theme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = createThemedInflater(getActivity(), getPageTheme());
        View root = inflater.inflate(R.layout.product_store_fragment, container, false);
        Bundle bundle = getArguments();
        // Arguments must exist, as newInstance always sets them; without the store key the panel
        // is left as inflated, and an empty list leaves it empty.
        if (bundle.containsKey("PponStores")) {
            ArrayList<PponStore> stores = (ArrayList<PponStore>) bundle.getSerializable("PponStores");
            LinearLayout storePanel = (LinearLayout) root.findViewById(R.id.ll_deal_store);
            // Clears any children the layout already holds before one view per store is added.
            storePanel.removeAllViews();
            for (PponStore store : stores) {
                ProductStoreView storeView = new ProductStoreView(getActivity());
                storeView.setStore(store);
                storePanel.addView(storeView);
            }
        }
        return root;
    }
}
