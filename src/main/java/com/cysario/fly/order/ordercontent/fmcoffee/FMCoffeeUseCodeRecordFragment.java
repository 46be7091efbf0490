/*
 * Shows a list of coffee-cup redemption records in a RecyclerView and opens a barcode screen for
 * the record the user taps. newInstance packs the records, the order detail and an isShow flag
 * into the fragment arguments, and onCreate, onActivityCreated, onCreateView and the click
 * listeners read them back from there. The isShow flag switches between two modes. When true, the
 * action bar is hidden, the top and bottom panels and an OK button that returns to HomeActivity
 * are shown, and analytics use the exchange-detail screen name; when false, those panels stay
 * gone. The records and orderDetail fields are filled only in onCreateView, so the tap listener
 * depends on that having run.
 */
package com.cysario.fly.order.ordercontent.fmcoffee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.UseRecordDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class FMCoffeeUseCodeRecordFragment extends BaseVuFragment {
    private ArrayList<UseRecordDTO> records;
    OrderDetailDTO orderDetail;
    /**
     * Tapping OK logs an analytics event, then opens HomeActivity and finishes the hosting
     * activity so Back does not return to this list; the inner catch lets navigation go ahead even
     * when the analytics call throws.
     */
    private View.OnClickListener returnHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                try {
                    AnalyticsTracker.sendEventNoParams("全家寄杯兌換明細","點擊返回首頁");
                }catch (Exception ex){
                    ErrorLogger.logException(ex);
                }
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
                getActivity().finish();
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }

        }
    };

    /**
     * Arguments are stored under "data" (records), "detaildata" (order detail) and "isShow"
     * (gotoCheckCode), and every later read in this class uses these same keys, so renaming one
     * here means renaming it at each read.
     */
    public static FMCoffeeUseCodeRecordFragment newInstance(OrderDetailDTO orderDetail,ArrayList<UseRecordDTO> records, boolean gotoCheckCode, int theme) {
        FMCoffeeUseCodeRecordFragment fmCoffeeUseCodeRecordFragment = new FMCoffeeUseCodeRecordFragment();
        fmCoffeeUseCodeRecordFragment.setPageTheme(theme);
        fmCoffeeUseCodeRecordFragment.getArguments().putSerializable("data", records);
        fmCoffeeUseCodeRecordFragment.getArguments().putSerializable("detaildata", orderDetail);
        fmCoffeeUseCodeRecordFragment.getArguments().putBoolean("isShow", gotoCheckCode);
        return fmCoffeeUseCodeRecordFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            try {
                // A missing isShow reads as false, which picks the usage-record screen name
                // instead of the exchange-detail one.
                if(getArguments().getBoolean("isShow", false)){
                    AnalyticsTracker.sendAppView("全家寄杯兌換明細");
                }else{
                    AnalyticsTracker.sendAppView("咖啡寄杯使用紀錄");
                }
            }catch (Exception ex){
                ErrorLogger.logException(ex);
            }
        }catch (Exception ex){
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            try{
                // Only the isShow mode hides the action bar; the other mode leaves it as the host
                // set it.
                if(getArguments().getBoolean("isShow", false)) {
                    getActionBar().hide();
                }
            }catch (Exception ex){
                ErrorLogger.logException(ex);
            }
        }catch (Exception ex){
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_fmcoffee_usecoderecord_fragment, container, false);
        setRootView(rootView);
        try {
            // The fields are set here, not in onCreate, and recordClickListener reads them later;
            // records is the same list handed to the adapter, so a tapped position indexes it
            // directly.
            records = (ArrayList<UseRecordDTO>) getArguments().getSerializable("data");
            orderDetail = (OrderDetailDTO) getArguments().getSerializable("detaildata");
            boolean ViewShow = getArguments().getBoolean("isShow", false);
            View rl_top = findView(R.id.rl_top);
            TextView tv_userecord_processing = (TextView) rootView.findViewById(R.id.tv_userecord_processing);
            RecyclerView rv_fmcoffee_record = (RecyclerView) findView(R.id.rv_fmcoffee_record);
            View rl_bottom = findView(R.id.rl_bottom);
            View btn_ok = findView(R.id.btn_ok);
            // Only in isShow mode are the header, processing text, footer and OK button visible,
            // and only then is the OK button wired to return home.
            if (ViewShow) {
                rl_top.setVisibility(View.VISIBLE);
                tv_userecord_processing.setVisibility(View.VISIBLE);
                rl_bottom.setVisibility(View.VISIBLE);
                btn_ok.setVisibility(View.VISIBLE);
                btn_ok.setOnClickListener(returnHomeListener);
            } else {
                rl_top.setVisibility(View.GONE);
                tv_userecord_processing.setVisibility(View.GONE);
                rl_bottom.setVisibility(View.GONE);
                btn_ok.setVisibility(View.GONE);
            }

            // The adapter gets the list as read from the arguments and the shared click listener;
            // the RecyclerView is set up as a fixed-size vertical list.
            UseRecordAdapter recordAdapter = new UseRecordAdapter();
            recordAdapter.setRecords(records);
            recordAdapter.setRecordClickListener(recordClickListener);
            rv_fmcoffee_record.setHasFixedSize(true);
            rv_fmcoffee_record.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_fmcoffee_record.setLayoutManager(layoutManager);
            rv_fmcoffee_record.setAdapter(recordAdapter);
        }catch (Exception ex){
            ErrorLogger.logException(ex);
        }


        return rootView;
    }

    /**
     * Turns the tapped record into a FamiCodeDTO carrying only its barcode, coupon id and pincode,
     * and opens FMCoffeeCheckCodeActivity with it under "data".
     */
    UseRecordAdapter.RecordClickListener recordClickListener=new UseRecordAdapter.RecordClickListener() {
        @Override
        public void onRecordClick(int position) {
            try {
                UseRecordDTO dto=records.get(position);
                FamiCodeDTO dto2=new FamiCodeDTO();
                dto2.setBarcode(dto.getBarcode());
                dto2.setCouponId(dto.getCouponId());
                dto2.setPincode(dto.getPincode());
                try{
                    if(getArguments().getBoolean("isShow", false)){
                        AnalyticsTracker.sendEventNoParams("全家寄杯兌換明細","點擊查看條碼");
                    }else{
                        AnalyticsTracker.sendEventNoParams("咖啡寄杯使用紀錄","點擊查看條碼");
                    }

                }catch (Exception ex){
                    ErrorLogger.logException(ex);
                }
                Intent intent = new Intent(getActivity(), FMCoffeeCheckCodeActivity.class);
                // The "hilife" extra is true only when the order's coupon type is HiLifeCoffee;
                // any other type sends false.
                intent.putExtra("hilife", orderDetail.getCouponType() == OrderEnums.CouponType.HiLifeCoffee);
                intent.putExtra("data", dto2);
                startActivity(intent);

            }catch (Exception ex){
                ErrorLogger.logException(ex);
            }


        }
    };

}
