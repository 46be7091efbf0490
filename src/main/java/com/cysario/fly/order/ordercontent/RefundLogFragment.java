/*
 * Shows an order's refund log entries, passed in as arguments, as a list, and adds a debit note
 * under the last entry when the order service's answer says to. onCreateView builds the list from
 * the serialized entries. onActivityCreated then creates a RefundPresenterImpl for the order guid
 * and starts its query. The answer comes back through showDebitNote, which sets a flag in the
 * adapter and redraws the list. onDestroy calls the presenter's onComplete so it drops its model
 * and view references.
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

import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.order.model.OrdersRefundLogDTO;
import com.cysario.fly.order.model.PayInfoDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class RefundLogFragment extends ProgressFragment implements RefundView {

    ListView bankListView;
    /**
     * Created in onCreateView and used later by showDebitNote; if it is still null there, the
     * exception is only logged.
     */
    RefundLogAdapter adapter;
    private RefundPresenter presenter;
    /**
     * Set from the arguments in onActivityCreated, which runs after onCreateView. getView reads it
     * each time a row is drawn, so it decides whether the trust note appears beside the debit
     * note.
     */
    private boolean isCouponGroup = false;
    /**
     * The keys written here must match the ones read back in onCreateView and onActivityCreated. A missing orderGuid is
     * read as "" and a missing isCouponGroup as false.
     */
    public static RefundLogFragment newInstance(ArrayList<OrdersRefundLogDTO> data, String orderGuid, boolean isCouponGroup, int pageTheme) {
        RefundLogFragment bpf = new RefundLogFragment();
        bpf.setPageTheme(pageTheme);
        bpf.getArguments().putSerializable("data", data);
        bpf.getArguments().putString("orderGuid", orderGuid);
        bpf.getArguments().putBoolean("isCouponGroup", isCouponGroup);
        return bpf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_refund_atm_select_bank_fragment, container, false);
        setRootView(rootView);
        try {
            bankListView = (ListView) rootView.findViewById(R.id.lv_bank);
            // getDimensionPixelSize turns the dimension resource into whole pixels for the gap
            // between rows.
            bankListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.order_space_12));
            // A missing "data" argument yields null, which the adapter treats as an empty list
            // because getCount returns 0.
            ArrayList<OrdersRefundLogDTO> refundLogs = (ArrayList<OrdersRefundLogDTO>) getArguments().getSerializable("data");
            adapter = new RefundLogAdapter(refundLogs);
            bankListView.setAdapter(adapter);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the model and drops the view reference, so a query result that arrives
            // later no longer reaches this fragment. If onActivityCreated failed, presenter is null and the
            // exception is only logged.
            presenter.onComplete();
        }catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            String orderGuid = getArguments().getString("orderGuid","");
            isCouponGroup = getArguments().getBoolean("isCouponGroup",false);
            // The presenter gets the order content model from ModelFactory along with the guid.
            // start() sends the request at once, so showDebitNote can arrive any time after this.
            this.presenter = new RefundPresenterImpl(this, ModelFactory.createOrderContentItemModel(),orderGuid);
            presenter.start();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showDebitNote(boolean isShow) {
        try {
            // Called on the main thread with the query result. The adapter only stores the flag,
            // and notifyDataSetChanged makes the list call getView again so the last row picks it
            // up.
            adapter.setShowDebitNote(isShow);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Each row shows the request time, requested and returned quantities, status message and pay
     * info, and the last row may also carry the notes.
     */
    private class RefundLogAdapter extends BaseAdapter {

        private ArrayList<OrdersRefundLogDTO> refundLogs;
        private boolean showDebitNote = false;

        public RefundLogAdapter(ArrayList<OrdersRefundLogDTO> refundLog) {
            this.refundLogs = refundLog;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows.
            return refundLogs == null ? 0 : refundLogs.size();
        }

        @Override
        public OrdersRefundLogDTO getItem(int position) {
            // Positions past the end give null. getView then fails on the item, the exception is
            // logged, and that row keeps its layout as inflated.
            if (refundLogs != null && position < refundLogs.size()) {
                return refundLogs.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setShowDebitNote(boolean isShow) {
            showDebitNote = isShow;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused: every call inflates a new row. The pay-info rows added to
            // tlInfo below therefore never pile up on rows added by an earlier call.
            View v = View.inflate(getActivity(), R.layout.order_content_refund_item, null);
            try {
                TextView textViewTop = (TextView) ViewUtils.findViewCached(v, R.id.tv_top);
                TextView textViewDate = (TextView) ViewUtils.findViewCached(v, R.id.tv_date);
                TextView tvQuantityRequest = (TextView) ViewUtils.findViewCached(v, R.id.tv_quantity_request);
                TextView tvActualLabel = (TextView) ViewUtils.findViewCached(v, R.id.tv_qty_actual_label);
                TextView tvQuantityActual = (TextView) ViewUtils.findViewCached(v, R.id.tv_quantity_actual);
                ImageView ivSplit = (ImageView) ViewUtils.findViewCached(v, R.id.iv_split_qty);
                TextView tvRefundStatus = (TextView) ViewUtils.findViewCached(v, R.id.tv_refund_status);
                TextView tvSpace = (TextView) ViewUtils.findViewCached(v, R.id.tv_space);
                TableLayout tlInfo = (TableLayout) ViewUtils.findViewCached(v, R.id.tl_info);
                TextView tvDebitNote = (TextView) ViewUtils.findViewCached(v, R.id.tv_debit_note);
                TextView tvTrustNote = (TextView) ViewUtils.findViewCached(v, R.id.tv_trust_note);
                // Only the first row shows the top header view.
                textViewTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

                OrdersRefundLogDTO item = getItem(position);
                // Every non-digit character of the request time is removed first, so separators
                // such as slashes, spaces or colons are dropped. formatDateString gets digits only
                // and formats them with the Hyphen delimiter.
                String date = DateUtility.formatDateString(item.getRequestTime().replaceAll("[^0-9]", ""),
                        DateUtility.Delimiter.Hyphen);
                textViewDate.setText(date);
                // Runs of CR and LF collapse into one newline, so blank lines vanish; e.g.
                // "A\r\n\r\nB" becomes "A\nB".
                tvQuantityRequest.setText(item.getRequestSpec().replaceAll("[\r\n]+", "\n"));
                // With no returned spec, the actual-quantity label, the split image and the value
                // are all hidden. Otherwise all three show, with the spec text cleaned the same
                // way.
                if (FlyTextUtils.isNullOrEmpty(item.getReturnedSpec())) {
                    tvActualLabel.setVisibility(View.GONE);
                    ivSplit.setVisibility(View.GONE);
                    tvQuantityActual.setVisibility(View.GONE);
                } else {
                    tvActualLabel.setVisibility(View.VISIBLE);
                    ivSplit.setVisibility(View.VISIBLE);
                    tvQuantityActual.setVisibility(View.VISIBLE);
                    tvQuantityActual.setText(item.getReturnedSpec().replaceAll("[\r\n]+", "\n"));
                }
                tvRefundStatus.setText(item.getMessage());
                List<PayInfoDTO> payInfoDTOList = item.getRefundInfoList();
                // 顯示退款資訊
                if (payInfoDTOList != null && payInfoDTOList.size() > 0) {
                    tvSpace.setVisibility(View.VISIBLE);
                    tlInfo.setVisibility(View.VISIBLE);
                    // One row per pay entry is appended in list order. createPayInfoRow decides
                    // whether each one is a group header, a grouped item or a plain line.
                    for (PayInfoDTO dto : payInfoDTOList) {
                        tlInfo.addView(createPayInfoRow(dto.getPayType(),
                                dto.getPayAmount(), dto.getGroupName()));
                    }
                } else {
                    tvSpace.setVisibility(View.GONE);
                    tlInfo.setVisibility(View.GONE);
                }
                // 顯示退款提示訊息
                if (showDebitNote && (position == (getCount() - 1))) {
                    // Only the last row gets the note, e.g. position 2 of 3 entries. tvSpace is
                    // shown here even when the row had no pay info, and the note text is HTML
                    // taken from resources.
                    tvSpace.setVisibility(View.VISIBLE);
                    tvDebitNote.setVisibility(View.VISIBLE);
                    tvDebitNote.setText(Html.fromHtml(getString(R.string.order_refund_debit_note)));
                    // The trust note is only made visible for a coupon group; otherwise it keeps
                    // the visibility it was inflated with.
                    if (isCouponGroup){
                        tvTrustNote.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvDebitNote.setVisibility(View.GONE);
                    tvTrustNote.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            return v;
        }

        /**
         * A row whose payType equals groupName is a group header with no amount. A row with a
         * non-empty, different groupName is a member of that group, shown with its amount and
         * indented. Any other row is shown plainly with its amount. A null payType or groupName
         * throws here; the exception is logged and the row is returned as inflated.
         */
        private View createPayInfoRow(String payType, int payAmount, String groupName) {
            View v = View.inflate(getActivity(), R.layout.order_content_refund_detail_item, null);
            try {
                TextView nameView = (TextView) v.findViewById(R.id.tvName);
                TextView amountView = (TextView) v.findViewById(R.id.tvAmount);
                if (payType.equals(groupName)) {
                    nameView.setText(payType);
                    amountView.setText("");
                } else if (!groupName.isEmpty()) {
                    nameView.setText(payType);
                    amountView.setText(getString(R.string.order_money_format, payAmount));
                    // indent rows that belong to a payment group
                    nameView.setPadding(88, 0, 16, 0);
                } else {
                    nameView.setText(payType);
                    amountView.setText(getString(R.string.order_money_format, payAmount));
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            return v;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Reports the screen view under the action bar title. A failure is only logged, so the
            // fragment still opens.
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
