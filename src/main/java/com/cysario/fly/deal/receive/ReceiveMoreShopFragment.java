/*
 * Lists the stores a deal applies to. The list arrives serialized in the arguments and is shown
 * through ReceiveMoreShopAdapter. A tap replaces the connect_detail container with
 * ReceiveShopDetailFragment for the chosen store, adding that step to the back stack. The action
 * bar shows an up arrow whose press goes back through the activity.
 */
package com.cysario.fly.deal.receive;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.deal.receive.model.ReceiveDTO.ReceiveStoreDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class ReceiveMoreShopFragment extends BaseFragment {

	/**
	 * Read in onCreate from the "ReceiveShopsList" argument; the click handler looks stores up in
	 * it by list position.
	 */
	ArrayList<ReceiveStoreDTO> shops;
	/**
	 * Kept from onAttach so the up arrow can call the activity's back handling.
	 */
	Activity activity;

	public static ReceiveMoreShopFragment newInstance(
			ArrayList<ReceiveStoreDTO> shops) {
		ReceiveMoreShopFragment fragment = new ReceiveMoreShopFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("ReceiveShopsList", shops);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onOptionsItemSelected would not receive the up-arrow press.
		setHasOptionsMenu(true);

		shops = (ArrayList<ReceiveStoreDTO>) getArguments().getSerializable(
				"ReceiveShopsList");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.receive_more_shop_fragment,
				container, false);
		setRootView(rootView);

		ListView moreShopList = (ListView) findView(R.id.liv_receive_more_shop_list);
		ReceiveMoreShopAdapter adapter = new ReceiveMoreShopAdapter(this);
		moreShopList.setAdapter(adapter);
		moreShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("item", "onclick");
				// addToBackStack lets Back return from the detail view to this list instead of
				// leaving the activity.
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(
								R.id.connect_detail,
								ReceiveShopDetailFragment.newInstance(shops
										.get(position))).addToBackStack("")
						.commit();

			}
		});

		setupActionBar();
		return rootView;
	}

	private void setupActionBar() {
		ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("適用店家");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up acts like the Back key; the method still returns the superclass result rather
			// than consuming the event here.
			activity.onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
