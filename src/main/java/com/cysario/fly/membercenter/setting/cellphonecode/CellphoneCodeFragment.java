/*
 * Shows a list of cellphone codes supplied by a host callback, switching between the list and an
 * empty-message view, and sends row taps and the add menu item back to that callback. The host
 * should call setListener and setAdapterType before the view is built, because onCreateView reads
 * both once to fetch the codes and build the adapter. Each time the view is created, the fragment
 * also reports a default choice to the host. Later data changes come in through
 * refreshCellphoneCodes, which uses the views created in onCreateView.
 */
package com.cysario.fly.membercenter.setting.cellphonecode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.membercenter.setting.AdapterType;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class CellphoneCodeFragment extends BaseFragment implements CellphoneCodeAdapter.OnCodeActionListener{
	private TextView emptyView;
	private ListView listView;
	private CellphoneCodeCallback listener;
	private CellphoneCodeAdapter adapter;
	/**
	 * Defaults to Choose. The adapter reads it only when it is built, but onActionClick reads it
	 * on every tap, so a later change affects tap handling and not the adapter.
	 */
	private AdapterType adapterType = AdapterType.Choose;
	
	/**
	 * Implemented by the host. Every call from this fragment is skipped while no listener is set.
	 */
	public interface CellphoneCodeCallback {
		public List<MemberCenterSettingDTO.CellphoneCodeDTO> getCellphoneCodes();
		public void onChooseCode(int position, MemberCenterSettingDTO.CellphoneCodeDTO dto);
		public void onInfoCode(int position, MemberCenterSettingDTO.CellphoneCodeDTO dto);
		public void onDeleteCode(int position);
		public void onAddCode();
	}
	
	public static CellphoneCodeFragment newInstance() {
		return new CellphoneCodeFragment();
	}
	
	/**
	 * Returns this so setup can be chained, as in
	 * newInstance().setListener(host).setAdapterType(AdapterType.Management).
	 */
	public CellphoneCodeFragment setListener(CellphoneCodeCallback listener) {
		this.listener = listener;
		return this;
	}
	
	public void refreshCellphoneCodes(List<MemberCenterSettingDTO.CellphoneCodeDTO> cellphoneCodes) {
	    ErrorLogger.log("TriplexCodeFragment refreshCellphoneCodes cellphoneCodes:" + cellphoneCodes);
	    
	    // A null list and an empty list both show the message, and the adapter still receives that
	    // null or empty list.
	    if(cellphoneCodes == null || cellphoneCodes.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        
        adapter.setItems(cellphoneCodes);
        adapter.notifyDataSetChanged();
	}
	
	public CellphoneCodeFragment setAdapterType(AdapterType adapterType) {
		this.adapterType = adapterType;
		
		return this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		
		List<MemberCenterSettingDTO.CellphoneCodeDTO> cellphoneCodes = null;
		
		if(listener != null) {
			cellphoneCodes = listener.getCellphoneCodes();
		}
		
		View viewRoot = inflater.inflate(R.layout.member_center_setting_multiple_choose_listview, container, false);
		
		listView = (ListView) viewRoot.findViewById(R.id.lv_member_center_multiple_choose);
		adapter = new CellphoneCodeAdapter(getActivity(), adapterType, this, cellphoneCodes);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		
		emptyView = (TextView) viewRoot.findViewById(R.id.txt_member_center_multiple_choose_msg);
		emptyView.setText("您沒有任何手機條碼資訊");
		
		// Only the empty case is handled here; with codes present, the layout's own visibility
		// settings apply.
		if(cellphoneCodes == null || cellphoneCodes.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		
		// Runs on every view creation, so recreating the view reports the default choice to the
		// host again.
		selectDefaultCode(cellphoneCodes);
		
		return viewRoot;
	}
	
	// Shows the first code, or asks to add one when there is none
	private void selectDefaultCode(List<MemberCenterSettingDTO.CellphoneCodeDTO> cellphoneCodes) {
		if(listener != null) {
			if(cellphoneCodes != null && cellphoneCodes.size() > 0 && cellphoneCodes.get(0) != null) {
				listener.onInfoCode(0, cellphoneCodes.get(0));
			} else {
				listener.onAddCode();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
	    // Detaches the adapter's callback before the references are dropped, so rows can no longer
	    // call back into this fragment once its view is gone.
	    adapter.clearListener();
		emptyView = null;
		listView = null;
		adapter = null;
		
		super.onDestroyView();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.member_center_setting_action, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		switch (itemId) {
		case R.id.action_Increase:
			if(listener != null) {
				listener.onAddCode();
			}
			
			// The item counts as handled even when no listener is set.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActionClick(int position, MemberCenterSettingDTO.CellphoneCodeDTO dto) {
	    ErrorLogger.log("TriplexCodeFragment onBtnActionClick dto:" + dto);
	    
		if(listener != null) {
			// In Management mode a tap deletes by position, and in Choose mode it passes both
			// position and code. Any other mode does nothing.
			switch (adapterType) {
			case Management:
				listener.onDeleteCode(position);
				break;
			case Choose:
				listener.onChooseCode(position, dto);
				break;
			}
		}
	}

	@Override
	public void onInfoClick(int position, MemberCenterSettingDTO.CellphoneCodeDTO dto) {
	    ErrorLogger.log("TriplexCodeFragment onInfoClick dto:" + dto);
	    
		if(listener != null) {
			listener.onInfoCode(position, dto);
		}
	}
}
