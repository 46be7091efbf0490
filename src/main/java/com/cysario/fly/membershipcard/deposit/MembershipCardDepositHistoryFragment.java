/*
 * Shows a card's deposit history as a list, or an empty-state text instead, inside a themed
 * fragment. newInstance stores the deposit DTO, the isApply flag and a request code in the
 * arguments. onViewCreated finds both views and gives the list a vertical LinearLayoutManager.
 * onActivityCreated then calls bindDeposit, which reads the arguments back and fills the list.
 * updateDeposit only rewrites the arguments, so the screen changes when bindDeposit runs again
 * after it.
 */
package com.cysario.fly.membershipcard.deposit;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.membershipcard.deposit.model.MembershipCardDepositDTO;
import com.teldebex.e7plife.R;

public class MembershipCardDepositHistoryFragment extends BaseVuFragment {

    private RecyclerView recyclerView;
    /**
     * Kept as a field because visibilityChecker asks it for the first and last visible positions;
     * it is null until onViewCreated, so the checker only works once the view exists.
     */
    private LinearLayoutManager layoutManager;
    // Reports whether an adapter position lies within the currently visible range of the list.
    private DepositHistoryAdapter.OnItemToggleListener visibilityChecker = new DepositHistoryAdapter.OnItemToggleListener() {

        @Override
        public boolean shouldCollapseOthers(int aPosition) {
            return aPosition >= layoutManager.findFirstVisibleItemPosition() && aPosition <= layoutManager.findLastVisibleItemPosition();
        }
    };
    private TextView emptyView;

    /**
     * Puts every input into the arguments bundle under "rquestCode", "rquestdddCode" and
     * "isApply"; bindDeposit and updateDeposit use the same key spellings.
     */
    public static MembershipCardDepositHistoryFragment newInstance(int requestCode, MembershipCardDepositDTO membershipCardDepositDTO, boolean isApply, int pageTheme) {
        MembershipCardDepositHistoryFragment fragment = new MembershipCardDepositHistoryFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putSerializable("rquestCode", membershipCardDepositDTO);
        fragment.getArguments().putInt("rquestdddCode", requestCode);
        fragment.getArguments().putBoolean("isApply", isApply);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return createThemedInflater(getActivity(), getPageTheme()).inflate(R.layout.membershipcard_deposit_history_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_membershipcard_detail_deposit_history);
        emptyView = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_empty);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so recyclerView and emptyView are already assigned when
        // bindDeposit touches them.
        bindDeposit();
    }

    public void updateDeposit(MembershipCardDepositDTO membershipCardDepositDTO, boolean isApply) {

        getArguments().putSerializable("rquestCode", membershipCardDepositDTO);
        getArguments().putBoolean("isApply", isApply);
    }

    /**
     * Rebuilds from the arguments on every call. With isApply true it needs a non-null DTO and
     * sets a fresh adapter holding the checker, the total and the items. With false it hides the
     * list and shows the empty text without reading the DTO.
     */
    public void bindDeposit() {
        MembershipCardDepositDTO aMembershipCardDepositDTO = (MembershipCardDepositDTO) getArguments().getSerializable("rquestCode");
        if (getArguments().getBoolean("isApply")) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            DepositHistoryAdapter adapter = new DepositHistoryAdapter(getActivity(), visibilityChecker, true);
            adapter.setTotalCount(aMembershipCardDepositDTO.getTotalDeposit());
            adapter.setItems(aMembershipCardDepositDTO.getDepositList());
            recyclerView.setAdapter(adapter);
            getArguments().getInt("rquestdddCode");
        } else {
            recyclerView.setVisibility(View.GONE);

            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
