/*
 * Shows where a product applies: it reads the ShinkongProduct stored under the "shinkong_data"
 * argument, turns each ShinkongStoreDTO into one text row and binds the rows to a ListView through
 * a plain ArrayAdapter. When the product or its store list is null, a toast is shown and no
 * adapter is set.
 */
package com.cysario.fly.shinkong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.shinkong.model.ShinkongProduct;
import com.cysario.fly.shinkong.model.ShinkongStoreDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class ShinkongStoreFragment extends BaseFragment{
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View reView = inflater.inflate(R.layout.shin_kong_product_store_fragment, container, false);
        ((ShinkongActivity) getActivity()).setToolbarTitle("\u9069\u7528\u6ac3\u4f4d");
        final ListView lvStore = (ListView) reView.findViewById(R.id.lv_products_store);
        final ArrayList<String> storeArry = new ArrayList<String>();
        // getArguments() must be non-null here, so the fragment should be created with a Bundle
        // that holds the product, as newInstance does.
        final ShinkongProduct product = (ShinkongProduct) getArguments().getSerializable("shinkong_data");
        if(product!=null && product.getShinkongStore() != null){
            for(ShinkongStoreDTO store: product.getShinkongStore()){
            	final String name = store.getSellerName();
                final String shopName = store.getShopName();
                final String floor = store.getFloor();
                final String brandCounterName = store.getBrandCounterName();
                // Fields are appended with no separator, and each is skipped when null, empty or
                // the literal text "null"; e.g. seller "A", shop null, floor "3F" gives "A3F". If
                // all four are skipped, an empty row is still added.
                String storeValue = "";
                if(name!=null&&!name.equals("null")&&!name.equals("")){
                	storeValue += name;
                }
                if(shopName!=null&&!shopName.equals("null")&&!shopName.equals("")){
                	storeValue += shopName;
                }
                if(floor!=null&&!floor.equals("null")&&!floor.equals("")){
                	storeValue += floor;
                }
                if(brandCounterName!=null&&!brandCounterName.equals("null")&&!brandCounterName.equals("")){
                	storeValue += "- \u5c08\u6ac3\uff1a"+brandCounterName;
                }
                storeArry.add(storeValue);
            }
            lvStore.setAdapter(new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, storeArry));
        } else {
            FlyApp.showToast("\u67e5\u7121\u76f8\u95dc\u5c08\u6ac3");
        }
        
        
        return reView;
    }
    
    /**
     * Creates a new fragment with the given arguments.
     * @param bundle the fragment arguments
     * @return the new fragment
     */
    public ShinkongStoreFragment newInstance(final Bundle bundle){
        final ShinkongStoreFragment fm = new ShinkongStoreFragment();
        fm.setArguments(bundle);
        return fm;
    }
   
}
