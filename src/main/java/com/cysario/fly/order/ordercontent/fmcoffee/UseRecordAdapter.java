/*
 * Binds a list of UseRecordDTO into full-width rows showing a numbered label, a formatted
 * verification time, the item name, the used-type text and an optional store block. Each row's
 * check-code text carries its position as a tag, and a click on it passes that position to
 * OnRecordActionListener.onCheckCode. Header and footer binds are empty.
 */
package com.cysario.fly.order.ordercontent.fmcoffee;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.order.ordercontent.fmcoffee.model.UseRecordDTO;
import com.teldebex.e7plife.R;

import java.text.ParseException;

public class UseRecordAdapter extends BaseListAdapter<UseRecordDTO, UseRecordAdapter.UseRecordViewHolder, UseRecordAdapter.RecordFooterViewHolder, UseRecordAdapter.HeaderViewHolder> {
    /**
     * If this is null, check-code clicks are ignored.
     */
    private OnRecordActionListener listener;
    @Override
    protected void onBindFooter(HeaderViewHolder holder, int position) {

    }

    @Override
    protected void onBindHeader(RecordFooterViewHolder holder, int position) {

    }

    @Override
    protected void onBindItem(UseRecordViewHolder holder, int position) {
        try {
            UseRecordDTO item = getItem(position);
            // The label resource is chosen by isShowMgmLockedNo; position + 1 makes the first row
            // number 1.
            if(item.isShowMgmLockedNo()){
                holder.countText.setText(holder.countText.getResources().getString(R.string.use_record_no_mgmgift, position + 1));
            }else{
                holder.countText.setText(holder.countText.getResources().getString(R.string.use_record_no, position + 1));
            }

            // A time that fails to parse leaves timeText empty, and the rest of the row still
            // binds.
            try {
                String usageTime = formatUsageTime(item.getUsageVerifiedTime());
                holder.timeText.setText(usageTime);
            } catch (ParseException e) {
                holder.timeText.setText("");
                e.printStackTrace();
            }

            holder.contentText.setText(item.getItemName());
            holder.statusText.setText(item.getCouponUsedTypeDesc());

            // Set again on every bind, so a recycled row reports its current position.
            holder.checkCodeText.setTag(position);
            // The store block is hidden only when both name and address are null or empty; if
            // either is present, both texts are set.
            if(FlyTextUtils.isNullOrEmpty(item.getUsageStoreName()) && FlyTextUtils.isNullOrEmpty(item.getUsageStoreAddress())){
                holder.storeLayout.setVisibility(View.GONE);
            }
            else{
                holder.storeLayout.setVisibility(View.VISIBLE);
                holder.storeNameText.setText(item.getUsageStoreName());
                holder.storeAddressText.setText(item.getUsageStoreAddress());
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * A null time returns "" without calling DateUtility; otherwise the HyphenAndColon format is
     * used and a ParseException passes up to the caller.
     */
    public String formatUsageTime(String usageTime) throws ParseException {
        if (usageTime == null)
            return "";
        return DateUtility.formatDateString(usageTime, DateUtility.Delimiter.HyphenAndColon);
    }

    @Override
    protected UseRecordViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.order_content_use_record_fmcoffee_item, null);
        UseRecordViewHolder holder = new UseRecordViewHolder(view);
        int cardWidth = parent.getResources().getDisplayMetrics().widthPixels;
        // Inflating with a null parent gives the row no layout params, so full screen width and
        // wrap-content height are set here.
        view.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The listener is attached once when the holder is created, not on each bind.
        holder.checkCodeText.setOnClickListener(itemClickListener);
        return holder;
    }

    public static class UseRecordViewHolder extends RecyclerView.ViewHolder {
        public TextView countText;
        public TextView timeText;
        public TextView contentText;
        public RelativeLayout storeLayout;
        public TextView storeNameText;
        public TextView storeAddressText;
        public TextView statusText;
        public TextView checkCodeText;

        public UseRecordViewHolder(View view) {
            super(view);
            this.countText = (TextView) view.findViewById(R.id.txt_gift_certificate_use_count);
            this.timeText = (TextView) view.findViewById(R.id.txt_gift_certificate_use_time);
            this.contentText = (TextView) view.findViewById(R.id.txt_gift_certificate_use_content);
            this.storeLayout = (RelativeLayout) view.findViewById(R.id.rl_store);
            this.storeNameText = (TextView) view.findViewById(R.id.tv_store_name);
            this.storeAddressText = (TextView) view.findViewById(R.id.tv_store_address);
            this.statusText = (TextView) view.findViewById(R.id.tv_status);
            this.checkCodeText = (TextView) view.findViewById(R.id.tv_checkcode);
        }
    }

    /**
     * Placeholder holder types that only fill the header and footer slots of BaseListAdapter;
     * their bind methods do nothing.
     */
    public static class RecordFooterViewHolder extends RecyclerView.ViewHolder {

        protected RecordFooterViewHolder() {
            super(null);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        protected HeaderViewHolder() {
            super(null);
        }
    }

    public interface OnRecordActionListener {
        void onCheckCode(int pos);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                if(listener!=null)
                    listener.onCheckCode(Integer.parseInt(v.getTag().toString()));
            }catch (Exception e){LogUtils.logException(e); }
        }
    };
    public void setListener(OnRecordActionListener listener) {
        this.listener = listener;
    }
}
