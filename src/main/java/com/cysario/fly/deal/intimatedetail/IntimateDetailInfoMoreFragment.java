/*
 * Shows the host activity's stores in a list and forwards each tap to the host, together with the
 * tapped position and a detail tag. Like the detail fragment, it binds only in onActivityCreated,
 * needs an IntimateDetailActivity host and sets the host title last.
 */
package com.cysario.fly.deal.intimatedetail;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysario.fly.deal.intimatedetail.model.IntimateStoreDTO;
import com.teldebex.e7plife.R;

public class IntimateDetailInfoMoreFragment extends Fragment {
	
	FragmentActivity activity;
	/**
	 * Created during class initialization through getInstance, which from then on returns this
	 * same object.
	 */
	private static IntimateDetailInfoMoreFragment instance = getInstance();
	/**
	 * Package-visible, like stores. Both are assigned before the adapter is built from this
	 * fragment.
	 */
	LayoutInflater inflater;
	IntimateStoreDTO[] stores;
	private String title;

	public static IntimateDetailInfoMoreFragment getInstance() {
		if (instance == null) {
			instance = new IntimateDetailInfoMoreFragment();
		}		
		return instance;
	}

	public IntimateDetailInfoMoreFragment() {
		this.title = "適用店家";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.intimate_info_more_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		stores = ((IntimateDetailActivity) activity).intimateDTO.getDetails();

		inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		ListView body = (ListView) getView().findViewById(R.id.list);
		// The adapter receives the fragment itself, created after stores and inflater are set, so
		// those fields are already filled when it is constructed.
		body.setAdapter(new StoreListAdapter(this));
		
		body.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The clicked row position is passed unchanged to the host's showFragment under the
			// "Fragment_Detail" tag.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((IntimateDetailActivity)activity).showFragment(
						"Fragment_Detail", position);
			}
		});

		setActivityTitle(title);
	}
	
	private void setActivityTitle(String title) {
		((IntimateDetailActivity)activity).showTitle(title);
	}
}
