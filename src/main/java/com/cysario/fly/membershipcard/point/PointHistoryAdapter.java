/*
 * RecyclerView adapter for point history: a header with the point total, then one row per
 * TransHistoryDTO, plus an empty footer holder type. It plugs into BaseListAdapter by implementing
 * its create and bind callbacks for items and the header. Row binding builds the name from the
 * store name and item, and picks the signed amount, edit tag and reason line from the transaction
 * type. The total and a new flag come through setters before the adapter is attached; the new flag
 * marks only the first data row.
 */
package com.cysario.fly.membershipcard.point;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.membershipcard.detail.model.TransHistoryDTO;
import com.cysario.fly.membershipcard.detail.model.TransitionTypeEnum;
import com.teldebex.e7plife.R;

import java.util.Calendar;

public class PointHistoryAdapter extends BaseListAdapter<TransHistoryDTO, PointHistoryAdapter.PointHistoryItemViewHolder, PointHistoryAdapter.PointHistoryHeaderViewHolder, PointHistoryAdapter.EmptyFooterViewHolder> {

    /**
     * Read in onBindItem to show the new tag on the first row only.
     */
    private boolean isNew = false;
    /**
     * Shown as-is in the header; defaults to 0 until setTotalPoint is called.
     */
    private int totalPoint = 0;

    public PointHistoryAdapter(){
        // With the header on, the first data row sits at position 1, which onBindItem relies on
        // for the new tag.
        setHasHeader(true);
    }

    @Override
    protected PointHistoryItemViewHolder onCreateItem(ViewGroup parent, int viewType) {
        LogUtils.logDebug("onCreateViewHolder type=[%d]", viewType);
        Context context = parent.getContext();
        View itemView = View.inflate(context, R.layout.membershipcard_point_history_item, null);
        PointHistoryItemViewHolder holder = new PointHistoryItemViewHolder(itemView);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
        // Row width is the screen width minus the order_space_16 dimension, for example 1080 px
        // minus 32 px gives 1048 px; height wraps the content.
        int newWidth = (context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.order_space_16));
        params.width = newWidth;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        holder.rootLayout.setLayoutParams(params);

        return  holder;
    }


    @Override
    protected PointHistoryHeaderViewHolder onCreateHeader(ViewGroup parent, int viewType) {
        LogUtils.logDebug("onCreateHeaderViewHolder type=[%d]", viewType);
        Context context = parent.getContext();
        View itemView = View.inflate(context, R.layout.membershipcard_point_history_item_header, null);
        PointHistoryHeaderViewHolder holder = new PointHistoryHeaderViewHolder(itemView);

        // The header spans the full screen width and wraps its height.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, RecyclerView.LayoutParams.WRAP_CONTENT);
        holder.rootLayout.setLayoutParams(params);

        return holder;
    }

    @Override
    protected void onBindItem(PointHistoryItemViewHolder holder, int position) {
        try {
            LogUtils.logDebug("onBindViewHolder position=[%d]", position);

            TransHistoryDTO data = this.getItem(position);
            holder.unitView.setText(R.string.unit_point);

            // The name is set here and then refined below; every branch also sets visibility,
            // because holders are reused between rows.
            holder.nameView.setText(data.getTransItem());
            // Store name and item combine as follows: both empty hides the name, item only shows
            // the item, store only shows the store, and both fill the two_line format with store
            // first, then item.
            if(FlyTextUtils.isNullOrEmpty(data.getTransStoreName())) {
                if(FlyTextUtils.isNullOrEmpty(data.getTransItem())) {
                    holder.nameView.setVisibility(View.GONE);
                }
                else {
                    holder.nameView.setText(data.getTransItem());
                    holder.nameView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if(FlyTextUtils.isNullOrEmpty(data.getTransItem())) {
                    holder.nameView.setText(data.getTransStoreName());
                }
                else {
                    holder.nameView.setText(holder.nameView.getResources().getString(R.string.two_line, data.getTransStoreName(), data.getTransItem()));
                }
                holder.nameView.setVisibility(View.VISIBLE);
            }

            String dateStr = DateUtility.formatDateString(data.getTransDate(), DateUtility.Delimiter.SlashAndColon);
            holder.timeView.setText(dateStr);

            // A null result would make the switch throw, which the catch below logs, leaving the
            // row partly bound. A type that matches no case leaves value, edit tag and reason as
            // the reused holder had them.
            TransitionTypeEnum type = TransitionTypeEnum.getEnumByValue(data.getType());
            switch (type) {
                case Exchange:
                    // Exchanges always use the minus format with the absolute amount, so an amount
                    // of 30 or -30 is passed as 30.
                    holder.valueView.setText(holder.valueView.getResources().getString(R.string.number_minus, Math.abs(data.getTransAmount())));
                    holder.editTagView.setVisibility(View.GONE);
                    if (FlyTextUtils.isNullOrEmpty(data.getTransDesc())) {
                        holder.reasonView.setVisibility(View.GONE);
                    } else {
                        holder.reasonView.setVisibility(View.VISIBLE);
                        holder.reasonView.setText(data.getTransDesc());
                    }
                    break;

                case Purchase:
                    holder.valueView.setText(holder.valueView.getResources().getString(R.string.number_plus, Math.abs(data.getTransAmount())));
                    holder.editTagView.setVisibility(View.GONE);
                    // The spend line is hidden only for a negative price; a price of 0 still shows
                    // it.
                    if (data.getTransPrice() < 0) {
                        holder.reasonView.setVisibility(View.GONE);
                    } else {
                        holder.reasonView.setVisibility(View.VISIBLE);
                        holder.reasonView.setText(holder.reasonView.getResources().getString(R.string.spend_amount, data.getTransPrice()));
                    }
                    break;

                case Edit:
                    // For edits the sign of the amount chooses the format: -5 goes to number_minus
                    // with 5, while 0 and positives go to number_plus.
                    if(data.getTransAmount()<0) {
                        holder.valueView.setText(holder.valueView.getResources().getString(R.string.number_minus, Math.abs(data.getTransAmount())));
                    }
                    else {
                        holder.valueView.setText(holder.valueView.getResources().getString(R.string.number_plus, Math.abs(data.getTransAmount())));
                    }
                    holder.editTagView.setVisibility(View.VISIBLE);
                    if(FlyTextUtils.isNullOrEmpty(data.getTransDesc())) {
                        holder.reasonView.setVisibility(View.GONE);
                    }
                    else {
                        holder.reasonView.setVisibility(View.VISIBLE);
                        holder.reasonView.setText(data.getTransDesc());
                    }
                    break;
            }
            // Marks only the first data row: position 1 when the header occupies position 0,
            // otherwise position 0.
            if(isNew && position == (hasHeader() ? 1 : 0)){
                holder.newTagView.setVisibility(View.VISIBLE);
            }
            else{
                holder.newTagView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The footer shows nothing, so there is nothing to bind.
     */
    @Override
    protected void onBindFooter(EmptyFooterViewHolder holder, int position) {

    }

    @Override
    protected void onBindHeader(PointHistoryHeaderViewHolder holder, int position) {
        try {
            LogUtils.logDebug("onBindHeaderViewHolder position=[%d]", position);
            holder.totalValueView.setText(String.valueOf(totalPoint));
            // The hint is formatted with the current calendar year plus one, so year Y passes Y+1
            // to the membershipcard_point_hint string.
            holder.totalHintView.setText(holder.totalHintView.getResources().getString(R.string.membershipcard_point_hint, Calendar.getInstance().get(Calendar.YEAR)+1));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Caches the row's views once, when the holder is created, so binding does not search the
     * layout again.
     */
    public static class PointHistoryItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private TextView valueView;
        private TextView unitView;
        private TextView nameView;
        private TextView timeView;
        private TextView reasonView;
        private TextView newTagView;
        private TextView editTagView;

        public PointHistoryItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_membershipcard_point_history_item_root);
            valueView = itemView.findViewById(R.id.tv_membershipcard_point_history_item_value);
            unitView = itemView.findViewById(R.id.tv_membershipcard_point_history_item_unit);
            nameView = itemView.findViewById(R.id.tv_membershipcard_point_history_item_name);
            timeView = itemView.findViewById(R.id.tv_membershipcard_point_history_item_time);
            reasonView = itemView.findViewById(R.id.tv_membershipcard_point_history_item_reason);
            newTagView = itemView.findViewById(R.id.tv_membershipcard_point_history_new_tag);
            editTagView = itemView.findViewById(R.id.tv_membershipcard_point_history_item_edit_tag);
        }
    }

    /**
     * Caches the header root, total and hint views, found once when the holder is created.
     */
    public static class PointHistoryHeaderViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private TextView totalValueView;
        private TextView totalHintView;

        public PointHistoryHeaderViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_membershipcard_deposit_history_header_root);
            totalValueView = itemView.findViewById(R.id.tv_membershipcard_point_history_total_value);
            totalHintView = itemView.findViewById(R.id.tv_membershipcard_point_history_total_hint);
        }
    }

    /**
     * Carries no views of its own, and onBindFooter does nothing with it.
     */
    public static class EmptyFooterViewHolder extends RecyclerView.ViewHolder {
        protected EmptyFooterViewHolder() {
            super(null);
        }
    }


    /**
     * Does not notify the adapter; the value is read on the next bind.
     */
    public void setIsNew(boolean isNew){
        this.isNew = isNew;
    }

    /**
     * Does not notify the adapter; the header shows the new total only when it is bound again.
     */
    public void setTotalPoint(int totalPoint){
        this.totalPoint = totalPoint;
    }
}
