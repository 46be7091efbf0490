/*
 * Shows an order's refund log as a list, one row per refund record, with an optional debit note
 * under the last row. newInstance packs the records, order id and coupon-group flag into the
 * arguments. onCreateView builds RefundLogAdapter straight from those records. onActivityCreated,
 * which Android runs after onCreateView, reads the order id and flag and starts
 * RefundDetailPresenterImpl. The fragment's RefundDetailView method, setDebitNoteVisible, flips
 * the adapter's flag and redraws, so the adapter must exist before the presenter starts. Each
 * lifecycle step catches and logs its own exceptions, so one failure does not stop the screen from
 * showing.
 */
package com.cysario.fly.order.ordercontent;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.order.model.OrdersRefundLogDTO;
import com.cysario.fly.order.model.PayInfoDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class OrderRefundDetailFragment extends BaseVuFragment implements RefundDetailView {

    /**
     * Builds the fragment with its theme and stores the record list under "data", the order id
     * under "orderGuid" and the coupon-group flag under "isCouponGroup". The lifecycle methods
     * read back these same keys, so renaming one here means renaming it there too.
     */
    public static OrderRefundDetailFragment newInstance(ArrayList<OrdersRefundLogDTO> data, String orderGuid,
            boolean isCouponGroup, int theme) {
        OrderRefundDetailFragment fragment = new OrderRefundDetailFragment();

        // Set theme
        fragment.setPageTheme(theme);

        Bundle args = fragment.getArguments();
        args.putSerializable("data", data);
        args.putString("orderGuid", orderGuid);
        args.putBoolean("isCouponGroup", isCouponGroup);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Missing keys fall back to an empty order id and false rather than null.
            String orderGuid = getArguments().getString("orderGuid", "");
            isCouponGroup = getArguments().getBoolean("isCouponGroup", false);

            // Prepare the presenter
            presenter = new RefundDetailPresenterImpl(this, ServiceLocator.getOrderRefundService(), orderGuid);

            // Started here rather than in onCreate because setDebitNoteVisible needs the adapter,
            // which is created in onCreateView, and that has already run by now.
            presenter.start();

        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_refund_atm_select_bank_fragment, container, false);
        this.setRootView(rootView);
        try {

            // Find the UI
            bankList = (ListView) rootView.findViewById(R.id.lv_bank);
            bankList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.order_space_12));

            // From the bundle
            ArrayList<OrdersRefundLogDTO> data = (ArrayList<OrdersRefundLogDTO>) getArguments().getSerializable("data");
            adapter = new RefundLogAdapter(data);
            bankList.setAdapter(adapter);
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If onActivityCreated failed before the presenter was assigned, this throws and is
            // only logged, so the fragment still finishes tearing down.
            presenter.destroy();
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    //endregion

    //region Adapter

    private class RefundLogAdapter extends BaseAdapter {
        /**
         * Held as the same list passed in; the adapter only reads it.
         */
        private ArrayList<OrdersRefundLogDTO> records;
        /**
         * Set through setDebitNoteVisible; when true, only the last row shows the debit note.
         */
        private boolean showDebitNote = false;

        public RefundLogAdapter(ArrayList<OrdersRefundLogDTO> data) {
            this.records = data;
        }

        public void setShowDebitNote(boolean debitNote) {
            showDebitNote = debitNote;
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public OrdersRefundLogDTO getRecord(int position) {
            // Returns null for a null list or a position past the end, so callers must cope with a
            // missing record.
            return (records != null && position < records.size()) ? records.get(position) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored. Because of this,
            // rows added to infoTable below start from the layout's own contents instead of piling
            // up from an earlier binding.
            convertView = View.inflate(getActivity(), R.layout.order_content_refund_item, null);
            try {

                TextView tvTop = (TextView) ViewUtils.findViewCached(convertView,
                        R.id.tv_top);
                TextView tvDate = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_date);

                TextView tvQtyReq = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_quantity_request);
                TextView tvQtyActLabel = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_qty_actual_label);
                TextView tvQtyAct = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_quantity_actual);
                ImageView ivSplit = (ImageView) ViewUtils.findViewCached(convertView, R.id.iv_split_qty);

                TextView tvStatus = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_refund_status);

                TextView tvSpace = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_space);
                TableLayout infoTable = (TableLayout) ViewUtils.findViewCached(convertView, R.id.tl_info);
                TextView tvDebitNote = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_debit_note);
                TextView tvTrustNote = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_trust_note);

                // Show only on the first item
                tvTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

                // A null record makes the next line throw; the catch logs it and the partly filled
                // row is still returned.
                OrdersRefundLogDTO data = getRecord(position);

                // Every non-digit character is stripped first, so a time written with slashes,
                // spaces and colons reaches DateUtility.format as one run of digits, which it
                // re-formats with hyphens.
                tvDate.setText(DateUtility.format(data.getRequestTime().replaceAll("[^0-9]", ""), DateUtility.Delimiter.Hyphen));

                // Runs of CR and LF collapse to a single newline, so "A\r\n\r\nB" shows as two
                // lines, "A" and "B", with no blank line between.
                tvQtyReq.setText(data.getRequestSpec().replaceAll("[\r\n]+", "\n"));

                // With no returned spec, the label, split image and value are hidden as a group;
                // the other branch must show all three again, or a row could end up half visible.
                if (StringUtils.isNullOrEmpty(data.getReturnedSpec())) {
                    tvQtyActLabel.setVisibility(View.GONE);
                    ivSplit.setVisibility(View.GONE);
                    tvQtyAct.setVisibility(View.GONE);
                } else {
                    tvQtyActLabel.setVisibility(View.VISIBLE);
                    ivSplit.setVisibility(View.VISIBLE);
                    tvQtyAct.setVisibility(View.VISIBLE);

                    tvQtyAct.setText(data.getReturnedSpec().replaceAll("[\r\n]+", "\n"));
                }

                tvStatus.setText(data.getMessage());

                // Refund info
                List<PayInfoDTO> refundInfoList = data.getRefundInfoList();
                // A null or empty payment list hides both the spacer and the table; otherwise one
                // row per payment is appended through buildPayRow.
                if (refundInfoList != null && refundInfoList.size() > 0) {
                    tvSpace.setVisibility(View.VISIBLE);

                    infoTable.setVisibility(View.VISIBLE);
                    for (PayInfoDTO item : refundInfoList) {
                        infoTable.addView(buildPayRow(item.getPayType(), item.getPayAmount(), item.getGroupName()));
                    }

                } else {
                    tvSpace.setVisibility(View.GONE);

                    infoTable.setVisibility(View.GONE);
                }

                // Debit note
                if (showDebitNote && position == getCount() - 1) {
                    tvSpace.setVisibility(View.VISIBLE);
                    tvDebitNote.setVisibility(View.VISIBLE);
                    tvDebitNote.setText(Html.fromHtml(getString(R.string.order_refund_debit_note)));

                    if (isCouponGroup) {
                        tvTrustNote.setVisibility(View.VISIBLE);
                    }

                } else {
                    tvDebitNote.setVisibility(View.GONE);
                    tvTrustNote.setVisibility(View.GONE);
                }
            }
            catch (Exception e) {
                ErrorLogger.log(e);
            }
            return convertView;
        }

        /**
         * Picks one of three layouts. When refundType equals groupType, the row is a group header
         * with the name and a blank amount. When groupType is non-empty but different, it is an
         * indented item under that group, with the formatted amount. When groupType is empty, it
         * is a plain item with the amount. For example, type "A" in group "A" gives a header, and
         * type "B" in group "A" gives an indented line.
         */
        private View buildPayRow(String refundType, int amount, String groupType) {
            View row = View.inflate(getActivity(), R.layout.order_content_refund_detail_item, null);
            try {

                TextView tvPaymentName = (TextView) row.findViewById(R.id.tvName);
                TextView tvPaymentAmount = (TextView) row.findViewById(R.id.tvAmount);

                String moneyStr;
                // A null refundType, or a null groupType that differs from it, throws here or at
                // isEmpty below; the catch logs it and the row is returned with the layout's
                // defaults.
                if (refundType.equals(groupType)) {
                    tvPaymentName.setText(refundType);
                    tvPaymentAmount.setText("");
                } else if (!groupType.isEmpty()) {
                    tvPaymentName.setText(refundType);

                    moneyStr = getString(R.string.order_money_format, amount);
                    tvPaymentAmount.setText(moneyStr);
                    // setPadding takes raw pixels, so the 88-pixel left indent is not scaled by
                    // screen density.
                    tvPaymentName.setPadding(88, 0, 16, 0);
                } else {
                    tvPaymentName.setText(refundType);
                    moneyStr = getString(R.string.order_money_format, amount);
                    tvPaymentAmount.setText(moneyStr);
                }
            }
            catch (Exception e) {
                ErrorLogger.log(e);
            }
            return row;
        }
    }

    //endregion Adapter

    //region Backing Fields

    private RefundDetailPresenter presenter;
    /**
     * Package-private and assigned in onCreateView; setDebitNoteVisible reads it.
     */
    RefundLogAdapter adapter;
    ListView bankList;

    /**
     * Read by the adapter's getView; stays false until onActivityCreated reads the argument.
     */
    private boolean isCouponGroup = false;

    //endregion Backing Fields

    //region RefundDetailView Implementation

    @Override
    public void setDebitNoteVisible(boolean visible) {
        try {
            // notifyDataSetChanged makes the list rebind its rows, so the last one picks up the
            // new flag.
            adapter.setShowDebitNote(visible);
            adapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    //endregion RefundDetailView Implementation
}
