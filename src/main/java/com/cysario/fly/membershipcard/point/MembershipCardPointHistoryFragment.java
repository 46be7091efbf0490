/*
 * Tab fragment that lists a member's point transactions in a RecyclerView, or shows an empty-state
 * text when the member has not applied. All of its data lives in the arguments bundle: newInstance
 * writes it, setData replaces it, and refreshHistory reads it back to build a new
 * PointHistoryAdapter. refreshHistory runs once from onActivityCreated and again whenever the host
 * activity pushes fresh data.
 */
package com.cysario.fly.membershipcard.point;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.membershipcard.detail.model.TransHistoryDTO;
import com.cysario.fly.membershipcard.point.model.MembershipCardPointDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class MembershipCardPointHistoryFragment extends ProgressFragment {

    private RecyclerView historyList;
    private TextView emptyView;

    public static MembershipCardPointHistoryFragment newInstance(int gid, MembershipCardPointDTO data, boolean isapply , int currentTheme) {
        MembershipCardPointHistoryFragment fragment = new MembershipCardPointHistoryFragment();
        fragment.setPageTheme(currentTheme);
        // Data and flags go into the getArguments() bundle under "rquestCode", "rquestdddCode" and
        // "isApply"; setData rewrites two of the same keys.
        Bundle args = fragment.getArguments();
        args.putSerializable("rquestCode", data);
        args.putInt("rquestdddCode", gid);
        args.putBoolean("isApply", isapply);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.membershipcard_point_history_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        historyList = view.findViewById(R.id.rv_membershipcard_point_history);
        emptyView = view.findViewById(R.id.tv_membershipcard_point_history_empty);

        historyList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        // Fixed size lets the list skip re-measuring itself when the adapter is swapped on each
        // refresh.
        historyList.setHasFixedSize(true);
    }

    // After onViewCreated, whose views refreshHistory fills.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshHistory();
    }

    /**
     * Needs the views found in onViewCreated, so it must not run before the view exists. Each call
     * builds a fresh adapter instead of updating the old one.
     */
    public void refreshHistory() {

        MembershipCardPointDTO d = (MembershipCardPointDTO) getArguments().getSerializable("rquestCode");
        boolean isApply = getArguments().getBoolean("isApply");

        // The DTO is dereferenced only on this branch, so a null DTO is harmless when isApply is
        // false.
        if(isApply) {
            historyList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // This local shadows the RecyclerView field of the same name, which is why the field
            // is reached through this. below.
            List<TransHistoryDTO> historyList = d.getTransHistory();
            PointHistoryAdapter adapter = new PointHistoryAdapter();
            // Total and new flag are set before setAdapter, because the adapter's setters do not
            // notify and are only read when rows bind.
            adapter.setTotalPoint(d.getTotalPoint());
            adapter.setIsNew(d.isNew());
            adapter.setItems(historyList);
            this.historyList.setAdapter(adapter);
        }
        else{
            historyList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only rewrites the bundle; the screen changes after the next refreshHistory call. The group
     * id stored by newInstance is left as it was.
     */
    public void setData(MembershipCardPointDTO data, boolean isApply) {
        getArguments().putSerializable("rquestCode", data);
        getArguments().putBoolean("isApply", isApply);
    }
}
