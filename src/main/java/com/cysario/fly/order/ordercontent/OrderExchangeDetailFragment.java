/*
 * Shows an order's exchange records as a scrolling list whose long log texts start collapsed and
 * can be expanded. The static factory copies the given list into an ArrayList and stores it as a
 * serializable argument. onCreateView reads that argument back and attaches the inner adapter, a
 * footer layout and a transparent spacer header to the ListView. The adapter builds each row,
 * measures the log text and, when it is taller than 90dp, clamps it and shows a tap-to-expand
 * strip.
 */
package com.cysario.fly.order.ordercontent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.BeaconHelper;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.order.ordercontent.model.ExchangeDetailDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class OrderExchangeDetailFragment extends BaseFragment {
    public static OrderExchangeDetailFragment newInstance(List<ExchangeDetailDTO> exchance) {
    	// Copying into an ArrayList gives a Serializable type for the Bundle. A null list throws a
    	// NullPointerException here instead of reaching the toast branch in onCreateView.
    	ArrayList<ExchangeDetailDTO> arrList = new ArrayList<ExchangeDetailDTO>(exchance);
        
    	OrderExchangeDetailFragment fragment = new OrderExchangeDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("Order_Exchange_Data", arrList);
        
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_exchange_detail_fragment, container, false);

        // The result is null only when the arguments lack this key, and then the layout is
        // returned with no adapter and a toast is shown.
        ArrayList<ExchangeDetailDTO> exchangeDetail = (ArrayList<ExchangeDetailDTO>)getArguments().get("Order_Exchange_Data");

        ListView lsvReceiptDetail;
        if(exchangeDetail !=null) {
	        lsvReceiptDetail = (ListView) v.findViewById(R.id.ls_exchange_detail_list);
	        lsvReceiptDetail.setAdapter(new ExchangeDetailAdapter(exchangeDetail));
	        
	        // The footer is inflated against the ListView with attachToRoot false so that it gets
	        // list layout params, and it is then added as a footer view.
	        View footerView = inflater.inflate(R.layout.exchange_detail_footer, lsvReceiptDetail, false);
	        lsvReceiptDetail.addFooterView(footerView);
			
	        //新增間格header
			LinearLayout headerView = new LinearLayout(getActivity());
			// The 16dp top padding is converted to pixels for the current display, so the empty
			// header acts only as a gap above the first row.
			int paddingTop = (int)BeaconHelper.dpToPx(16.0F, getActivity());
			headerView.setPadding(0, paddingTop, 0, 0);
			headerView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.transparent));
			lsvReceiptDetail.addHeaderView(headerView);

        }else{
            FlyApp.showToast("無法取得換貨詳細資料");
        }
    	return v;
    }
    
    // Adapter  
    public class ExchangeDetailAdapter extends BaseAdapter{
    	/**
    	 * The collapsed height of the log text is in pixels. It is computed from 90dp in the
    	 * constructor through getActivity(), so the adapter must be created while the fragment is
    	 * attached.
    	 */
    	private float collapsedHeight;
    	
        private List<ExchangeDetailDTO> exchangeDetails;

        public ExchangeDetailAdapter(List<ExchangeDetailDTO> exchangeDetails) {
            this.exchangeDetails = exchangeDetails;
            collapsedHeight = BeaconHelper.dpToPx(90.0F, getActivity());
        }

        @Override
        public int getCount() {
            return exchangeDetails.size();
        }

        @Override
        public Object getItem(int position) {
            return exchangeDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, as the suppressed
            // ViewHolder lint notes. Each row therefore starts collapsed with its own click
            // listener and keeps no state from a recycled view.
            View view = View.inflate(getActivity(), R.layout.exchange_detail_content, null);
            TextView exchange_Status = (TextView) view.findViewById(R.id.txt_exchange_status);
            TextView text_Day_Content = (TextView) view.findViewById(R.id.text_exchange_day_content);
            final TextView text_Log_Content = (TextView) view.findViewById(R.id.text_exchange_log_content);
            final LinearLayout llvShowMore = (LinearLayout) view.findViewById(R.id.llv_exchange_show_more);
            
            exchange_Status.setText(exchangeDetails.get(position).getMessage());
            text_Day_Content.setText(exchangeDetails.get(position).getRequestTime());
            text_Log_Content.setText(exchangeDetails.get(position).getExchangeSpec());
            
            // Measuring with zero specs (UNSPECIFIED) gives the natural height of the texts before
            // any clamp is applied. That height is saved so the strip can restore it later.
            view.measure(0, 0);
            final int measuredHeight = text_Log_Content.getMeasuredHeight();
            // Tapping the strip hides the strip itself and sets the log text back to its full
            // measured height. The expansion cannot be undone for that row.
            llvShowMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ErrorLogger.logDebug(v.toString());
					v.setVisibility(View.GONE);
					text_Log_Content.setHeight(measuredHeight);
				}
			});
            
            // For example, with a measured height of 300px against a collapsed height of 270px,
            // the text is clamped to 270px and the strip stays visible. At 200px the strip is
            // hidden and the text keeps its natural size.
            if (measuredHeight > collapsedHeight) {
            	text_Log_Content.setHeight((int)collapsedHeight);
			}else{
				llvShowMore.setVisibility(View.GONE);
			}
            
            return view;
        }
    }
}
