package com.cysario.fly.order.ordercontent;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.order.ordercontent.model.CouponGroupUseRecordDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

/**
 * Lists the coupon-group use records passed in at creation, read-only.
 */
public class OrderUseRecordFragment extends BaseFragment {
    private ArrayList<CouponGroupUseRecordDTO> records;
    
    public static OrderUseRecordFragment newInstance(ArrayList<CouponGroupUseRecordDTO> data, int theme) {
        OrderUseRecordFragment fragment = new OrderUseRecordFragment();

        // Set theme
        fragment.setPageTheme(theme);
        // Read back under the same "data" key in onCreateView.
        fragment.getArguments().putSerializable("data", data);

        return fragment;
    }

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            AnalyticsTracker.trackScreen(this.getActionBarTitle());
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_content_record_fragment, container, false);
        this.setRootView(rootView);
        try {

            records = (ArrayList<CouponGroupUseRecordDTO>) getArguments().getSerializable("data");

            // Find the UI
            RecyclerView recordList = (RecyclerView) findView(R.id.rv_fmcoffee_record);

            // Prepare the adapter
            UseRecordAdapter adapter = new UseRecordAdapter();
            adapter.setRecords(records);

            // Items never change the list's own size, so RecyclerView can skip relayout of the
            // list itself when items change.
            recordList.setHasFixedSize(true);
            recordList.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recordList.setLayoutManager(layoutManager);
            recordList.setAdapter(adapter);
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return rootView;
    }

    //endregion Lifecycle
}
