/*
 * Shows an order's coupon-group use records in a vertical RecyclerView. newInstance stores the
 * records in the arguments. onCreateView copies each CouponGroupUseRecordDTO field by field into a
 * UseRecordDTO, the row type UseRecordAdapter takes, and hands the resulting list to the adapter.
 */
package com.cysario.fly.order.ordercontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.order.ordercontent.fmcoffee.UseRecordAdapter;
import com.cysario.fly.order.ordercontent.fmcoffee.model.UseRecordDTO;
import com.cysario.fly.order.ordercontent.model.CouponGroupUseRecordDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderUseRecordFragment extends BaseFragment {
    /**
     * Filled from the arguments in onCreateView and used only as the source for the adapter rows.
     */
    private ArrayList<CouponGroupUseRecordDTO> records;
    
    public static OrderUseRecordFragment newInstance(ArrayList<CouponGroupUseRecordDTO> data, int theme) {
        OrderUseRecordFragment fragment = new OrderUseRecordFragment();

        // Set theme
        fragment.setPageTheme(theme);
        fragment.getArguments().putSerializable("data", data);

        return fragment;
    }

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            AnalyticsTracker.sendAppView(this.getActionBarTitle());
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

            // A null list makes the loop below throw; the catch logs it, and the inflated layout
            // is returned with no adapter attached.
            records = (ArrayList<CouponGroupUseRecordDTO>) getArguments().getSerializable("data");

            // Find the UI
            RecyclerView recordList = (RecyclerView) findCachedView(R.id.rv_fmcoffee_record);

            // Prepare the adapter
            UseRecordAdapter adapter = new UseRecordAdapter();
            ArrayList<UseRecordDTO> rows = new ArrayList<UseRecordDTO>();
            // Ten fields are copied; a field added to both DTOs must also be copied here, or the
            // adapter will not see it.
            for (CouponGroupUseRecordDTO record : records) {
                UseRecordDTO row = new UseRecordDTO();
                row.setUsageVerifiedTime(record.getUsageVerifiedTime());
                row.setItemName(record.getItemName());
                row.setCouponId(record.getCouponId());
                row.setCouponUsedType(record.getCouponUsedType());
                row.setCouponUsedTypeDesc(record.getCouponUsedTypeDesc());
                row.setPincode(record.getPincode());
                row.setBarcode(record.getBarcode());
                row.setUsageStoreName(record.getUsageStoreName());
                row.setUsageStoreAddress(record.getUsageStoreAddress());
                row.setShowMgmLockedNo(record.isShowMgmLockedNo());
                rows.add(row);
            }
            adapter.setItems(rows);

            // Fixed size tells the RecyclerView that item changes never alter its own size, so it
            // can skip re-measuring.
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
