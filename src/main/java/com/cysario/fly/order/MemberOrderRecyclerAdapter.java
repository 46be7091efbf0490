/*
 * Binds member orders into a RecyclerView through BaseListAdapter, one card per order. Each card
 * shows a title, a purchase date, a shipping or exchange date line, a pickup status, tags and
 * coupon counts. How a card looks depends mainly on the order's delivery type: type 3 gets its own
 * date format and a visible question icon, and never shows a pickup status. The bottom tag view
 * carries the bound position as its tag, which the shared click listener turns back into an item
 * for the registered OrderItemListener. The question icon reports to that same listener. A failure
 * while binding one card is logged rather than thrown.
 */
package com.cysario.fly.order;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.SquareImageView;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.view.ProductTagView;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.order.model.MemberOrderListItemDTO;
import com.cysario.fly.order.model.ShipStatus;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class MemberOrderRecyclerAdapter
        extends BaseListAdapter<MemberOrderListItemDTO, MemberOrderRecyclerAdapter.OrderItemViewHolder,
        MemberOrderRecyclerAdapter.LoadingViewHolder, MemberOrderRecyclerAdapter.EmptyViewHolder> {

    /**
     * Footer holder type for BaseListAdapter; onBindFooter does nothing with it.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        protected EmptyViewHolder() {
            super(null);
        }
    }

    /**
     * Header holder type for BaseListAdapter; onBindHeader does nothing with it.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        protected LoadingViewHolder() {
            super(null);
        }
    }

    @Override protected void onBindFooter(EmptyViewHolder emptyViewHolder, int i) {
    }

    @Override protected void onBindHeader(LoadingViewHolder loadingViewHolder, int i) {

    }

    /**
     * Looks up each card's child views once, so binding only has to set their content. The
     * question icon starts hidden, and onBindItem shows it for delivery type 3 only.
     */
    public class OrderItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView csNoticeIcon;
        private SquareImageView mainImage;
        private ImageView flag24hIcon;
        private TextView titleText;
        private TextView buyDateText;
        private TextView durationText;
        private TextView shipStatusText;
        private LinearLayout amountLayout;
        private TextView amountCountText;
        private TextView amountMaxText;

        private ProductTagView midTagView;
        private ProductTagView bottomTagView;
        private View questionView;

        public OrderItemViewHolder(View itemView) {
            super(itemView);
            this.csNoticeIcon = itemView.findViewById(R.id.iv_orderlistitem_cs_notice);
            this.mainImage = itemView.findViewById(R.id.iv_orderlistitem_main);
            this.flag24hIcon = itemView.findViewById(R.id.ivFlag24h);
            this.titleText = itemView.findViewById(R.id.tv_orderlistitem_title);
            this.buyDateText = itemView.findViewById(R.id.tv_orderlistitem_buydate);
            this.durationText = itemView.findViewById(R.id.tv_orderlistitem_duration);
            this.shipStatusText = itemView.findViewById(R.id.tv_orderlistitem_shipstatus);
            this.amountLayout = itemView.findViewById(R.id.ll_amount);
            this.amountCountText = itemView.findViewById(R.id.tv_amount_count);
            this.amountMaxText = itemView.findViewById(R.id.tv_amount_max);
            this.bottomTagView = itemView.findViewById(R.id.tagview_orderlistitem_bottom);
            this.midTagView = itemView.findViewById(R.id.tagview_orderlistitem_mid);

            ImageView arrow = itemView.findViewById(R.id.iv_orderlistitem_arrow);
            this.questionView = itemView.findViewById(R.id.ivQuestion);
            this.questionView.setVisibility(View.GONE);
            this.questionView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The adapter's listener field is read at click time, so a listener set after
                    // this holder was created is still used.
                    listener.onQuestionClick();
                }
            });
        }
    }

    @Override
    protected OrderItemViewHolder onCreateItem(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_list_item, viewGroup, false);
        return new OrderItemViewHolder(itemView);
    }

    @Override
    protected void onBindItem(OrderItemViewHolder holder, int position) {
        try {
            Resources rc = holder.itemView.getResources();
            MemberOrderListItemDTO item = getItem(position);
            // set value
            holder.titleText.setText(item.getItemName());
            holder.buyDateText.setText(rc.getString(R.string.orderlist_buytime_format, item.getFormattedBuyDate()));
            holder.csNoticeIcon.setVisibility(item.getCsMessageCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            // Image loading and the 24h flag sit in their own try block, so a failure there does
            // not stop the rest of the card from binding.
            try {
                ImageLoader imageloader = new ImageLoader();
                imageloader.loadUrlSimple(holder.mainImage.getContext(), item.getMainImagePath(), holder.mainImage, R.drawable.full_img_loading, false);
                // 顯示24hr icon
                if (item.is24h()) {
                    holder.flag24hIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.flag24hIcon.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            // Type 3 always shows the last shipping date. Other types show the first of these that
            // is present: the actual shipping date, then the last shipping date, then, when a
            // use-start date exists, the formatted use-end date. For example, an order with both
            // shipping dates shows only the actual one. If none applies, the text is left as it
            // was.
            if (item.getProductDeliveryType() == 3) {
                holder.durationText.setText(rc.getString(R.string.orderlist_24Htime_format, item.getGoodsLastShippingDate()));
            } else {
                if (!FlyTextUtils.isNullOrEmpty(item.getGoodsActualShippingDate())) {
                    holder.durationText.setText(rc.getString(R.string.orderlist_shiptime_format, item.getGoodsActualShippingDate()));
                } else if (!FlyTextUtils.isNullOrEmpty(item.getGoodsLastShippingDate())) {
                    holder.durationText.setText(rc.getString(R.string.orderlist_preparetime_format, item.getGoodsLastShippingDate()));
                } else if (!FlyTextUtils.isNullOrEmpty(item.getPponUseStartDate()) && !FlyTextUtils.isNullOrEmpty(item.getPponUseStartDate())) {
                    holder.durationText.setText(rc.getString(R.string.orderlist_exchangetime_format, item.getFormattedUseEndDate()));
                }
            }

            if(item.getProductDeliveryType() != 3){
                // need show storeArrived
                switch (ShipStatus.getKey(item.getGoodsShipStatus())) {
                    case StoreReceived:
                        holder.shipStatusText.setText(R.string.orderlist_arrive_store);
                        holder.shipStatusText.setActivated(true);
                        holder.shipStatusText.setVisibility(View.VISIBLE);
                        break;
                    case CustomerReceived:
                        holder.shipStatusText.setText(R.string.orderlist_pickuped);
                        holder.shipStatusText.setActivated(false);
                        holder.shipStatusText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.shipStatusText.setVisibility(View.GONE);
                        break;
                }
            }else{
                // not show storeArrived
                holder.shipStatusText.setVisibility(View.GONE);
            }
            // Both tag views are emptied before use because holders are recycled and tags are
            // added, not replaced.
            holder.midTagView.removeAllViews();

            if(item.getProductDeliveryType() == 3){
                holder.questionView.setVisibility(View.VISIBLE);
            }else{
                holder.questionView.setVisibility(View.GONE);
            }
            holder.bottomTagView.removeAllViews();

            // When an order status should be shown, the bottom row holds the status and the open
            // label as plain tags, with no coupon count. Otherwise a single styled open tag is
            // added, and counts appear only for orders that have coupons.
            if (item.isShowOrderStatus()) {
                ArrayList<String> tags = new ArrayList<>();
                tags.add(item.getOrderStatusDesc());
                tags.add(rc.getString(R.string.orderlist_open));
                holder.bottomTagView.addTags(tags);

                holder.amountLayout.setVisibility(View.GONE);
            } else {

                holder.bottomTagView.addTag(rc.getString(R.string.orderlist_open), R.color.white,
                        R.color.gray888, R.color.grayeee, false, 12);

                // For example, 2 coupons left out of 5 shows "2" and "/5"; a total of 0 hides the
                // counts.
                if(item.getPponTotalCouponCount() > 0){
                    // 兌換卷一律秀數量
                    holder.amountLayout.setVisibility(View.VISIBLE);
                    holder.amountCountText.setText(String.valueOf(item.getPponCouponCount()));
                    holder.amountMaxText.setText("/" + item.getPponTotalCouponCount());
                } else{
                    holder.amountLayout.setVisibility(View.GONE);
                }
            }

            // clickListener reads this position back to find the item that was tapped.
            holder.bottomTagView.setTag(position);
            holder.bottomTagView.setOnClickListener(clickListener);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                if(listener !=null) {
                    // The tag holds a boxed position, so its string form parses back to the same
                    // int. Any failure here, such as a missing tag, is caught and logged.
                    int position = Integer.valueOf(view.getTag().toString());
                    listener.onItemClick(position, getItem(position));
                }}catch(Exception ex){
                LogUtils.logException(ex);
            }
        }
    };

    public void setListener(OrderItemListener listener) {
        this.listener = listener;
    }

    /**
     * Receives both card taps and question-icon taps; it is null until setListener is called.
     */
    private OrderItemListener listener;

    public interface OrderItemListener {
        void onItemClick(int position, MemberOrderListItemDTO item);
        void onQuestionClick();
    }
}
