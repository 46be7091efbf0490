/*
 * Feeds a ListView with wallet payment records, one row per record showing store name, trade date,
 * amount and status name. setRecords replaces the list and sorts it by start time in the order
 * held in timeOrder. getCount, getItem and getView all read the same list: the full records list
 * when statusFilter is All, otherwise filteredRecords. This keeps row positions consistent across
 * the three calls. Rows reuse their views through a RecordViewHolder kept in the view tag, and
 * rows with a successful trade status are drawn in successColor.
 */
package com.cysario.fly.e7lifepay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.e7lifepay.model.TradeStatusEnum;
import com.cysario.fly.e7lifepay.model.WalletPaymentResponseDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CysaRioPayPaymentRecordAdapter extends BaseAdapter {


    /**
     * Selects the comparator in sortRecords. Both orders compare getStartTime values.
     */
    public enum RecordTimeEnum {
        NewToOld,   //新→舊
        OldToNew    //舊→新
    }

    /**
     * Anything other than All switches every lookup from records to filteredRecords.
     */
    public enum RecordStatusEnum {
        All,
        Success,
        Fail,
        Other
    }

    private Context context;
    private List<WalletPaymentResponseDTO> records = new ArrayList<>();
    /**
     * Used in place of records whenever statusFilter is not All.
     */
    private List<WalletPaymentResponseDTO> filteredRecords = new ArrayList<>();
    private RecordTimeEnum timeOrder = RecordTimeEnum.NewToOld;
    private RecordStatusEnum statusFilter = RecordStatusEnum.All;
    private int successColor;
    private int normalColor;

    /**
     * Stored as the row view's tag, so findViewById runs only when a row is first inflated.
     */
    private class RecordViewHolder {
        TextView storeNameView;
        TextView dateView;
        TextView moneyView;
        TextView valueView;
        TextView statusView;

        public RecordViewHolder(TextView storeName, TextView date, TextView money, TextView value, TextView status) {
            this.storeNameView = storeName;
            this.dateView = date;
            this.moneyView = money;
            this.valueView = value;

            this.statusView = status;
        }

        /**
         * Both branches set all three views, so a recycled row never keeps the colour of the
         * record it showed before. Any status other than TradeStatusEnum.Success's value gets
         * normalColor.
         */
        public void applyStatusColor(int status) {
            if (status == TradeStatusEnum.Success.getValue()) {
                moneyView.setTextColor(successColor);
                valueView.setTextColor(successColor);

                statusView.setTextColor(successColor);
            } else {
                moneyView.setTextColor(normalColor);
                valueView.setTextColor(normalColor);

                statusView.setTextColor(normalColor);
            }
        }
    }

    /**
     * The list is kept as given and not sorted here; ordering is applied only in setRecords. The
     * two colours are resolved once so that getView does no resource lookups.
     */
    public CysaRioPayPaymentRecordAdapter(Context context, List<WalletPaymentResponseDTO> records) {
        this.context = context;
        this.records = records;

        successColor = context.getResources().getColor(R.color.e7lifepay_connect_text_green);
        normalColor = context.getResources().getColor(R.color.gray999);
    }

    /**
     * Sorts the records list itself in place, which also reorders the list object the caller
     * passed in.
     */
    private void sortRecords() {
        switch (timeOrder) {
            case OldToNew: {
                Collections.sort(records, new Comparator<WalletPaymentResponseDTO>() {
                    @Override
                    public int compare(WalletPaymentResponseDTO o1, WalletPaymentResponseDTO o2) {
                        return o1.getStartTime().compareTo(o2.getStartTime());
                    }
                });
                break;
            }
            case NewToOld:
            default: {
                // Swapping the arguments reverses the order, so the latest start time comes first.
                // For example, start times 10:00, 12:00 and 11:00 end up as 12:00, 11:00, 10:00.
                Collections.sort(records, new Comparator<WalletPaymentResponseDTO>() {
                    @Override
                    public int compare(WalletPaymentResponseDTO o1, WalletPaymentResponseDTO o2) {
                        return o2.getStartTime().compareTo(o1.getStartTime());
                    }
                });
                break;
            }
        }
    }

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of throwing. The list is
     * sorted before notifyDataSetChanged so the redraw already sees the new order.
     */
    public void setRecords(List<WalletPaymentResponseDTO> records) {
        this.records = records;
        if (records == null) {
            this.records = new ArrayList<>();
        }

        sortRecords();

        notifyDataSetChanged();
    }

    /**
     * Must pick the same list as getItem and getView, or positions could fall outside the list the
     * row is read from.
     */
    @Override
    public int getCount() {
        List<WalletPaymentResponseDTO> records = this.records;
        if (statusFilter != RecordStatusEnum.All) {
            records = filteredRecords;
        }

        return records.size();
    }

    @Override
    public Object getItem(int position) {
        List<WalletPaymentResponseDTO> records = this.records;
        if (statusFilter != RecordStatusEnum.All) {
            records = filteredRecords;
        }

        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever sorting or filtering moves a record.
        return position;
    }

    /**
     * convertView is reused when the ListView offers it, and its holder is taken back from the tag
     * set at inflation.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View record = convertView;
        RecordViewHolder recordViewHolder = null;
        if (convertView == null) {
            record = View.inflate(this.context, R.layout.cysario_pay_payment_record_item, null);
            recordViewHolder = new RecordViewHolder(
                    (TextView) record.findViewById(R.id.tv_store_name),
                    (TextView) record.findViewById(R.id.tv_date),
                    (TextView) record.findViewById(R.id.tv_money),
                    (TextView) record.findViewById(R.id.tv_value),
                    (TextView) record.findViewById(R.id.tv_status)
            );
            record.setTag(recordViewHolder);
        } else {
            recordViewHolder = (RecordViewHolder) record.getTag();
        }

        List<WalletPaymentResponseDTO> records = this.records;
        if (statusFilter != RecordStatusEnum.All) {
            records = filteredRecords;
        }


        WalletPaymentResponseDTO transRecord = records.get(position);

        // A null entry leaves the row's views showing whatever they held before.
        if (transRecord != null) {

            //店家名稱
            recordViewHolder.storeNameView.setText(transRecord.getStoreName());
            //交易時間
            recordViewHolder.dateView.setText(DateUtility.formatDateString(transRecord.getMerchantTradeDate(), DateUtility.Delimiter.HyphenAndColonSecond));
            //消費金額
            recordViewHolder.moneyView.setText(FlyTextUtils.formatNumber(transRecord.getTradeAmount()));
            //狀態
            recordViewHolder.statusView.setText(transRecord.getTradeStatusName());
            recordViewHolder.applyStatusColor(transRecord.getTradeStatus());
        }

        return record;
    }
}
