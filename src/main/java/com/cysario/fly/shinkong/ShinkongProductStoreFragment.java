/*
 * Lists the store counters where a product can be used, with one line per store, built from the
 * product passed in the fragment arguments. Each store's seller, shop, floor and brand counter
 * names are joined into a single string for a plain ListView. When there is no product or no store
 * list, a toast is shown and the list stays empty.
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
import java.util.List;

public class ShinkongProductStoreFragment extends BaseFragment
{
	public ShinkongProductStoreFragment newInstance(Bundle args)
	{
		ShinkongProductStoreFragment fragment = new ShinkongProductStoreFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shin_kong_product_store_fragment, container, false);

		((ShinkongActivity) getActivity()).setToolbarTitle("適用櫃位");

		ListView storeList = (ListView) view.findViewById(R.id.lv_products_store);
		List<String> stringList = new ArrayList<String>();
		ShinkongProduct product = (ShinkongProduct) getArguments().getSerializable("shinkong_data");

		if(product != null && product.getShinkongStore() != null) {
			for (ShinkongStoreDTO shinkongStore : product.getShinkongStore()) {

				String store = "";
				String area = shinkongStore.getSellerName();
				String section = shinkongStore.getShopName();
				String floor = shinkongStore.getFloor();
				String item = shinkongStore.getBrandCounterName();

				// Each part is added only when it is non-null, not empty and not the literal text
				// "null". Parts are joined with no separator, so seller "A", shop "B", an empty
				// floor and counter "C" give "AB- 專櫃：C".
				if (area != null && !area.equals("null") && !area.equals("")) {
					store += area;
				}
				if (section != null && !section.equals("null") && !section.equals("")) {
					store += section;
				}
				if (floor != null && !floor.equals("null") && !floor.equals("")) {
					store += floor;
				}
				if (item != null && !item.equals("null") && !item.equals("")) {
					store += "- 專櫃：" + item;
				}

				// A store whose four fields are all blank still adds an empty row.
				stringList.add(store);
			}

			ArrayAdapter<String> stringAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, stringList);
			storeList.setAdapter(stringAdapter);
		}else{
			FlyApp.showToast("查無相關專櫃");
		}

		return view;
	}
}
