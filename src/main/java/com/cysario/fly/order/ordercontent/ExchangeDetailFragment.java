/*
 * Shows an order's exchange records as a list, one row per record with its status message, request
 * time and exchange specification. newInstance copies the records into an ArrayList under the
 * "Order_Exchange_Data" argument, and onCreateView reads them back and hands them to the inner
 * ExchangeDetailAdapter. It also adds a footer layout and a blank spacer header. Each row clips a
 * tall specification text to 90dp and shows a "show more" control that restores the full height
 * when tapped.
 */
package com.cysario.fly.order.ordercontent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.order.ordercontent.model.ExchangeDetailDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class ExchangeDetailFragment extends BaseFragment {
    public static ExchangeDetailFragment newInstance(List<ExchangeDetailDTO> exchangeDetails) {
        Bundle bundle;
        ExchangeDetailFragment exchangeDetailFragment;

        // Copied into an ArrayList because Bundle.putSerializable needs a Serializable value and
        // the caller's List type is not known to be one; the copy also keeps the arguments apart
        // from later changes to the caller's list.
        ArrayList<ExchangeDetailDTO> workingList = new ArrayList<>(exchangeDetails);

        exchangeDetailFragment = new ExchangeDetailFragment();
        bundle = new Bundle();
        bundle.putSerializable("Order_Exchange_Data", workingList);
        exchangeDetailFragment.setArguments(bundle);

        return exchangeDetailFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<ExchangeDetailDTO> mWorkingList = null;
        ListView lvExchangeDetailList;
        View rootView;


        rootView = inflater.inflate(R.layout.order_exchange_detail_fragment, container, false);

        // The cast reverses what newInstance stored. The list is null when the fragment was built
        // without that argument, which leads to the toast below and an empty layout.
        mWorkingList = (ArrayList<ExchangeDetailDTO>) getArguments().get("Order_Exchange_Data");
        if (mWorkingList != null) {
            lvExchangeDetailList = rootView.findViewById(R.id.ls_exchange_detail_list);
            lvExchangeDetailList.setAdapter(new ExchangeDetailAdapter(mWorkingList));

            View footerView = inflater.inflate(R.layout.exchange_detail_footer, lvExchangeDetailList, false);
            lvExchangeDetailList.addFooterView(footerView);

            // A plain LinearLayout with only 16dp of top padding and a transparent background,
            // added as a header so the first row sits below a gap.
            LinearLayout headerView = new LinearLayout(getActivity());

            headerView.setPadding(0, (int) SystemUtility.dipToPixels(16,getActivity()), 0, 0);
            headerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));

            lvExchangeDetailList.addHeaderView(headerView);
        }else {
            FlyApp.showToast("無法取得換貨詳細資料");
        }
        return rootView;
    }


    public class ExchangeDetailAdapter extends BaseAdapter{

        private List<ExchangeDetailDTO> exchangeDetails;
        /**
         * Height cap for the specification text in pixels, converted once from 90dp.
         */
        private float maxHeight;

        public ExchangeDetailAdapter(List<ExchangeDetailDTO> exchangeDetails){
            this.exchangeDetails = exchangeDetails;
            maxHeight = SystemUtility.dipToPixels(90, getActivity());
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
            // The position doubles as the id, because a record carries no id of its own here.
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, as the suppressed
            // ViewHolder lint notes, so each row has its own click listener and its own height
            // state.
            View exchangeDetailContent = View.inflate(getActivity(), R.layout.exchange_detail_content, null);
            TextView txtExchangeStatus = exchangeDetailContent.findViewById(R.id.txt_exchange_status);
            TextView text_exchange_day_content = exchangeDetailContent.findViewById(R.id.text_exchange_day_content);
            TextView text_exchange_log_content = exchangeDetailContent.findViewById(R.id.text_exchange_log_content);
            LinearLayout llvExchangeShowMore = exchangeDetailContent.findViewById(R.id.llv_exchange_show_more);

            txtExchangeStatus.setText(exchangeDetails.get(position).getMessage());
            text_exchange_day_content.setText(exchangeDetails.get(position).getRequestTime());
            text_exchange_log_content.setText(exchangeDetails.get(position).getExchangeSpec());
            // measure(0,0) passes MeasureSpec.UNSPECIFIED for both axes, so the text view reports
            // the height it wants with no limit; that natural height is read before any clamping
            // below.
            exchangeDetailContent.measure(0,0);
            final int height = text_exchange_log_content.getMeasuredHeight();

            // Tapping hides the control itself and restores the natural height captured above,
            // which is why height had to be read before the clamp.
            llvExchangeShowMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.logAndRecordError(view.toString());
                    view.setVisibility(View.GONE);
                    text_exchange_log_content.setHeight(height);
                }
            });

            // For example, if 90dp comes to 180 pixels and the text measures 300, it is cut to 180
            // with the control showing; a text of 120 pixels keeps its size and the control is
            // hidden.
            if (height > maxHeight){
                text_exchange_log_content.setHeight((int) maxHeight);
            }else {
                llvExchangeShowMore.setVisibility(View.GONE);
            }
            return exchangeDetailContent;
        }
    }
}
