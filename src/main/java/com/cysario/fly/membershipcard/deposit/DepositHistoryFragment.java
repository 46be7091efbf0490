/*
 * Shows a deposit history list in a RecyclerView, or an empty-state text when the isApply flag is
 * false. Its inputs live in the arguments bundle under "rquestCode" (the deposit DTO), "isApply"
 * and "rquestdddCode". newInstance and setDepositData write them, and refreshList reads them.
 * Views are bound in onViewCreated and the list is first built in onActivityCreated, so
 * refreshList may only run after the view exists. To update, call setDepositData and then
 * refreshList.
 */
package com.cysario.fly.membershipcard.deposit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.membershipcard.deposit.model.MembershipCardDepositDTO;
import com.teldebex.e7plife.R;

public class DepositHistoryFragment extends ProgressFragment {

	private TextView emptyView;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	
	/**
	 * Passed to every adapter built by refreshList. It answers true only when the position lies
	 * inside the range the layout manager currently shows. It depends on layoutManager, which is
	 * set in onViewCreated.
	 */
	private DepositHistoryAdapter.OnItemToggleListener visibilityChecker = new DepositHistoryAdapter.OnItemToggleListener() {

		@Override
		public boolean shouldCollapseOthers(int position) {
			// Both bounds are inclusive. When nothing is laid out, both finders return
			// RecyclerView.NO_POSITION (-1), so no real position falls in the range.
			return position >= layoutManager.findFirstVisibleItemPosition() &&
				   position <= layoutManager.findLastVisibleItemPosition();
		}
	};
	
	/**
	 * The arguments bundle is written straight after construction, so it must already exist at
	 * that point.
	 */
	public static DepositHistoryFragment newInstance(int rquestCode, MembershipCardDepositDTO data, boolean isApply, int theme) {
		DepositHistoryFragment fragment = new DepositHistoryFragment();
		fragment.setPageTheme(theme);
		fragment.getArguments().putSerializable("rquestCode", data);
		fragment.getArguments().putInt("rquestdddCode", rquestCode);
		fragment.getArguments().putBoolean("isApply", isApply);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflates with the page theme stored by newInstance, not with the container's theme.
		LayoutInflater themedInflater = createThemedInflater(getContext(), getPageTheme());
		
		return themedInflater.inflate(R.layout.membershipcard_deposit_history_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		recyclerView = (RecyclerView) view.findViewById(R.id.rv_membershipcard_detail_deposit_history);
		emptyView = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_empty);
		layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshList();
	}
	
	/**
	 * Only rewrites the arguments. The visible list stays the same until refreshList runs again.
	 * The new values also stay in the arguments for a later refreshList.
	 */
	public void setDepositData(MembershipCardDepositDTO data, boolean isApply) {
		getArguments().putSerializable("rquestCode", data);
		getArguments().putBoolean("isApply", isApply);
	}
	
	public void refreshList() {
		// data is dereferenced only when isApply is true, so it must not be null in that case.
		MembershipCardDepositDTO data = (MembershipCardDepositDTO) getArguments().getSerializable("rquestCode");
		boolean isApply =  getArguments().getBoolean("isApply");
		if (isApply) {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			// A fresh adapter is built on each refresh and replaces the previous one, so no rows
			// from earlier data carry over.
			DepositHistoryAdapter adapter = new DepositHistoryAdapter(getContext(), visibilityChecker, true);
			adapter.setTotalCount(data.getTotalDeposit());
			adapter.setItems(data.getDepositList());
			recyclerView.setAdapter(adapter);
			
			int position = getArguments().getInt("rquestdddCode");
		} else {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
}
