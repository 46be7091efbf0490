/*
 * Shows a vertical list of use records passed in through the fragment arguments, with an optional
 * top bar, processing text, bottom bar and OK button when the isShow flag is set. newInstance
 * writes the records, the coupon and the flag into the argument bundle, and onCreate,
 * onCreateView, onActivityCreated and the click handlers read them back from it. Tapping a row's
 * check-code view copies that record into a FamiCodeDTO and opens FMCoffeeCheckCodeActivity. The
 * OK button sends an analytics event, starts HomeActivity and finishes the host activity. Each
 * step catches and logs its own exceptions, so a failure never reaches the caller.
 */
package com.cysario.fly.order.ordercontent.fmcoffee;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.UseRecordDTO;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class FMCoffeeUseRecordFragment extends ProgressFragment {
    /**
     * Read back from the arguments in onCreateView; onCheckCode uses its coupon type to set the
     * hilife extra.
     */
    CouponDataDTO couponData;
    /**
     * The same list is handed to the adapter, so a row position from the adapter is a valid index
     * into this list.
     */
    private ArrayList<UseRecordDTO> useRecords;
    /**
     * Writes straight into getArguments() without creating a bundle, so a bundle must already
     * exist after construction.
     */
    public static FMCoffeeUseRecordFragment newInstance(CouponDataDTO couponData, ArrayList<UseRecordDTO> useRecords, boolean isShow, int color) {
        FMCoffeeUseRecordFragment fragment = new FMCoffeeUseRecordFragment();
        fragment.setPageTheme(color);
        fragment.getArguments().putSerializable("data", useRecords);
        fragment.getArguments().putSerializable("coupondata", couponData);
        fragment.getArguments().putBoolean("isShow", isShow);
        return fragment;
    }
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_fmcoffee_usecoderecord_fragment, container, false);
        this.setRootView(view);
        try {
            // The keys must match those written in newInstance; if the flag is missing, isShow
            // falls back to false.
            useRecords = (ArrayList<UseRecordDTO>) getArguments().getSerializable("data");
            couponData = (CouponDataDTO) getArguments().getSerializable("coupondata");
            boolean isShow = getArguments().getBoolean("isShow",false);
            View vTop = findCachedView(R.id.rl_top);
            TextView txtProcess = (TextView)view.findViewById(R.id.tv_userecord_processing);
            RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.rv_fmcoffee_record);
            View vBottom = findCachedView(R.id.rl_bottom);
            View btnOk = findCachedView(R.id.btn_ok);

            // Only in isShow mode is the OK listener attached; otherwise the button is hidden and
            // has no listener.
            if(isShow)
            {
                vTop.setVisibility(View.VISIBLE);
                txtProcess.setVisibility(View.VISIBLE);
                vBottom.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.VISIBLE);
                btnOk.setOnClickListener(okClickListener);

            }
            else
            {
                vTop.setVisibility(View.GONE);
                txtProcess.setVisibility(View.GONE);
                vBottom.setVisibility(View.GONE);
                btnOk.setVisibility(View.GONE);
            }
            UseRecordAdapter adapter = new UseRecordAdapter();
            adapter.setItems(useRecords);
            adapter.setListener(recordClickListener);


            // Item changes do not alter the list's own size.
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            // Any failure here is only logged; the inflated view is still returned, possibly
            // without an adapter.
            LogUtils.logException(e);
        }
        return view;
    }
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        try {
            // The action bar is hidden only in isShow mode, the same flag that shows the top and
            // bottom views.
            if(getArguments().getBoolean("isShow",false)) {

                getActionBarCompat().hide();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try
            {
                // Kept in its own try so that a tracker failure cannot stop the navigation below.
                AnalyticsTracker.sendEventNoParams("\u5168\u5bb6\u5bc4\u676f\u514c\u63db\u660e\u7d30","\u9ede\u64ca\u8fd4\u56de\u9996\u9801");
            }catch (Exception e) {LogUtils.logException(e);}
            try
            {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
                // The host activity closes after HomeActivity starts; if the fragment is detached,
                // getActivity() returns null and the exception is logged.
                getActivity().finish();
            }catch (Exception e){LogUtils.logException(e);}
        }
    };

    UseRecordAdapter.OnRecordActionListener recordClickListener = new UseRecordAdapter.OnRecordActionListener() {
        @Override
        public void onCheckCode(int pos) {
            try
            {
                // pos is the row position from the adapter's tag; an index outside the list
                // throws, is logged, and no activity starts.
                UseRecordDTO useRecordDTO = useRecords.get(pos);
                FamiCodeDTO dto = new FamiCodeDTO();
                dto.setBarcode(useRecordDTO.getBarcode());
                dto.setCouponId(useRecordDTO.getCouponId());
                dto.setPincode(useRecordDTO.getPincode());

                try {
                    // The event category follows isShow and matches the page name sent in onCreate.
                    String eventAction = getArguments().getBoolean("isShow",false) ? "\u5168\u5bb6\u5bc4\u676f\u514c\u63db\u660e\u7d30" : "\u5496\u5561\u5bc4\u676f\u4f7f\u7528\u7d00\u9304" ;
                    AnalyticsTracker.sendEventNoParams(eventAction, "\u9ede\u64ca\u67e5\u770b\u689d\u78bc");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                Intent intent = new Intent(getActivity(), FMCoffeeCheckCodeActivity.class);
                // The extra is true only for the HiLifeCoffee coupon type; if couponData is null
                // this line throws and the activity is not started.
                intent.putExtra("hilife", couponData.getCouponType() == OrderEnums.CouponType.HiLifeCoffee);
                intent.putExtra("data", dto);
                startActivity(intent);

            } catch (Exception e) {
                LogUtils.logException(e);
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            // The page name depends on isShow, so the same fragment reports one of two screens.
            String page = getArguments().getBoolean("isShow",false) ? "\u5168\u5bb6\u5bc4\u676f\u514c\u63db\u660e\u7d30" : "\u5496\u5561\u5bc4\u676f\u4f7f\u7528\u7d00\u9304";
            AnalyticsTracker.sendAppView(page);
        }catch (Exception e){LogUtils.logException(e);}
    }
}
