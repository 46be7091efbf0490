/*
 * Binds one order's shipment progress into a RecyclerView. There is one row per shipment in the
 * order's shipment list, or a single row built from its lone shipment when that list is null or
 * empty. Each bind draws the progress track and tracking links for its shipment. It then picks one
 * order-level hint by trying the coupon, ATM-payment and delivery binders in turn, stopping at the
 * first that claims the row, and finally adds the paper-download hint. Rows are recycled, so the
 * binders reset the visibility and activation they own. Taps on the carrier, search and
 * pickup-store links go to the optional listener, which is read at tap time.
 */
package com.cysario.fly.order.ordercontent.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.model.OrderEnums.CouponUsedType;
import com.cysario.fly.order.model.OrderEnums.DeliveryType;
import com.cysario.fly.order.model.OrderEnums.OrderStatus;
import com.cysario.fly.order.model.OrderShipDTO;
import com.cysario.fly.order.model.ShipStatus;
import com.teldebex.e7plife.R;

public class OrderShipFlowAdapter extends RecyclerView.Adapter<OrderShipFlowAdapter.ShipFlowViewHolder>{

    /**
     * Set through setOrder, which refreshes every row. Until then getItemCount reports zero, so no
     * bind runs with a null order.
     */
    private OrderDetailDTO order;
    /**
     * May be null. Each click handler checks it when tapped, so the listener can be set before or
     * after binding.
     */
    private ShipFlowListener listener;


    public void setOrder(OrderDetailDTO order) {
        this.order = order;
        this.notifyDataSetChanged();
    }

    public void setListener(ShipFlowListener listener) {
        this.listener = listener;
    }

    @Override
    public OrderShipFlowAdapter.ShipFlowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_ship_flow, parent, false);
        return new OrderShipFlowAdapter.ShipFlowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderShipFlowAdapter.ShipFlowViewHolder holder, int position) {
        OrderShipDTO shig;
        // This mirrors getItemCount. With a non-empty list the position indexes into it; otherwise
        // the only position, 0, uses the single shipment.
        if(order.getShipDTOs()!=null&& order.getShipDTOs().size()>0){
            shig = order.getShipDTOs().get(position);
        }else{
            shig = order.getShipDTO();
        }

        bindShipFlow(holder, shig);

        // The short-circuit order matters. bindCouponHint returns true for every free deal, so ATM
        // and delivery hints are skipped for those orders. Otherwise bindAtmStatus returns true
        // only for AtmNotPay or AtmOverdue, and only the remaining statuses reach
        // bindDeliveryHint. For example, a non-free order with status AtmOverdue shows the overdue
        // title and text and no delivery hint.
        if(!bindCouponHint(holder, order) && !bindAtmStatus(holder, order)){
            bindDeliveryHint(holder, order);
        }

        // This runs after the chosen hint and hides nothing first. When its conditions hold, it
        // replaces the text in the red hint line.
        bindPaperDownloadHint(holder, order);

        // The space16Block spacer is forced visible for an order without a guid, whatever the hint
        // binders chose. A thrown exception is only logged.
        try {
            //無法取得訂單狀態
            if (FlyTextUtils.isNullOrEmpty(order.getOrderGuid())) {
                holder.space16Block.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Resets both hint lines and both spacers so a recycled row does not keep a previous order's
     * hint.
     */
    private void hideAllHints(ShipFlowViewHolder holder){
        holder.orderHintRed.setVisibility(View.GONE);
        holder.orderHint.setVisibility(View.GONE);
        holder.space12Block.setVisibility(View.GONE);
        holder.space16Block.setVisibility(View.GONE);
    }

    /**
     * Set 訂單狀態 for 使用者自行下載coupon檔
     */
    private boolean bindPaperDownloadHint(ShipFlowViewHolder holder, OrderDetailDTO orderDetail){
        // Skipped for the two ATM statuses. Otherwise the red line shows the order type text only
        // when the order has at least one non-giveaway SpecialCoupon, is marked for paper download
        // and is not Unused. Always returns false.
        try {
            OrderStatus orderStatus = orderDetail.getOrderStatus();
            switch (orderStatus){
                case AtmNotPay:
                case AtmOverdue:
                    return false;
                default:
                    if (this.countCoupons(false, CouponUsedType.SpecialCoupon) > 0) {
                        if (orderDetail.getIsPaperDownload() && !orderStatus.equals(OrderStatus.Unused)) {
                            showHint(holder, orderDetail.getOrderTypeDesc());
                        }
                    }
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Set  配送狀態
     */
    private void bindDeliveryHint(ShipFlowViewHolder holder, OrderDetailDTO orderDetail){
        try {
            DeliveryType delivery = orderDetail.getPponDeliveryType();
            OrderStatus orderStatus = orderDetail.getOrderStatus();
            // hideAllHints runs first, so each early return below leaves the row with no hint at
            // all.
            hideAllHints(holder);
            // Home delivery uses space16Block and shows the order type text whatever the status.
            // Any other delivery type shows that text with space12Block unless the order is
            // Unused, in which case the hints stay hidden.
            if (delivery.equals(DeliveryType.ToHouse)) {
                holder.space16Block.setVisibility(View.VISIBLE);
                showHint(holder, orderDetail.getOrderTypeDesc());
            }else{
                if(orderDetail.getGroupCouponType().intValue() == 1){
                    if(orderStatus.equals(OrderStatus.Unused)) {
                        return;
                    }else{
                        showHint(holder, orderDetail.getOrderTypeDesc());
                        holder.space12Block.setVisibility(View.VISIBLE);
                    }
                }else {

                    if (orderStatus.equals(OrderStatus.Unused)) {
                        return;
                    } else {
                        showHint(holder, orderDetail.getOrderTypeDesc());
                        holder.space12Block.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Set ATM 支付狀態
     */
    private boolean bindAtmStatus(ShipFlowViewHolder holder, OrderDetailDTO orderDetail){
        try {
            OrderStatus orderStatus = orderDetail.getOrderStatus();
            DeliveryType delivery = orderDetail.getPponDeliveryType();
            // All hints are hidden before the switch. Statuses other than the two ATM ones
            // therefore return false with a blank hint area, which bindDeliveryHint then fills.
            hideAllHints(holder);
            switch (orderStatus){
                // An unpaid ATM order shows the ATM label in the plain line (orderHint), not the
                // red one. Returning true stops onBindViewHolder from calling bindDeliveryHint.
                case AtmNotPay:
                    if (delivery.equals(DeliveryType.ToHouse)) {
                        showAtmHint(holder, holder.itemView.getContext().getString(R.string.order_atm_label));
                        holder.space12Block.setVisibility(View.VISIBLE);
                    }else{
                        showAtmHint(holder, holder.itemView.getContext().getString(R.string.order_atm_label));
                        holder.space12Block.setVisibility(View.VISIBLE);
                    }
                    return true;
                // An overdue ATM order shows a title in the red line and the explanation in the
                // plain line under it.
                case AtmOverdue:
                    if (delivery.equals(DeliveryType.ToHouse)) {
                        showHintWithTitle(holder, holder.itemView.getContext().getString(R.string.order_atm_label_exceed_title),
                                holder.itemView.getContext().getString(R.string.order_atm_label_exceed));
                        holder.space12Block.setVisibility(View.VISIBLE);
                    }else{
                        showHintWithTitle(holder, holder.itemView.getContext().getString(R.string.order_atm_label_exceed_title),
                                holder.itemView.getContext().getString(R.string.order_atm_label_exceed));
                        holder.space12Block.setVisibility(View.VISIBLE);
                    }
                    return true;
            }
        }catch(Exception e){
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Set 優惠券狀態
     */
    private boolean bindCouponHint(ShipFlowViewHolder holder, OrderDetailDTO orderDetail){
        try{
            // Non-free deals return false before touching any view, which leaves the hint choice
            // to bindAtmStatus and bindDeliveryHint.
            if(!orderDetail.getIsFreeDeal()){
                return false;
            }

            if(orderDetail.getShowCoupon()) {
                // The code text is built from the first coupon before the switch, so it is ready
                // for whichever case formats it into a string resource.
                String codeText = getCouponCodeText(orderDetail.getCouponList().get(0));
                switch (orderDetail.getCouponType()) {
                    // Barcode-style codes show only the order type text, and show nothing for an
                    // Unused order.
                    case FamiBarCode:
                    case FamiThreeStageCode:
                        hideAllHints(holder);
                        if(!orderDetail.getOrderStatus().equals(OrderStatus.Unused)) {
                            showHint(holder, orderDetail.getOrderTypeDesc());
                            holder.space12Block.setVisibility(View.VISIBLE);
                        }
                        return true;
                    case FamiPinCode:
                        hideAllHints(holder);
                        // For an Unused order the code text is formatted into the title string;
                        // for example, sequence number A1 and coupon code B2 give the argument
                        // A1-B2. Orders that are not Unused show the order type text instead.
                        if (orderDetail.getOrderStatus().equals(OrderStatus.Unused)) {
                            showHintWithTitle(holder,
                                    holder.itemView.getContext().getString(R.string.order_show_family_pin, codeText),
                                    holder.itemView.getContext().getString(R.string.order_show_family_pin_hint));
                        } else {
                            showHint(holder, orderDetail.getOrderTypeDesc());
                        }
                        holder.space12Block.setVisibility(View.VISIBLE);
                        return true;
                    case ContactCoupon:
                    case SellerProvided:
                        hideAllHints(holder);
                        if (orderDetail.getOrderStatus().equals(OrderStatus.Unused)) {
                            showHintWithTitle(holder,
                                    holder.itemView.getContext().getString(R.string.order_free_code, codeText),
                                    holder.itemView.getContext().getString(R.string.fd_success_info_order_detail_text));
                        } else {
                            showHint(holder, orderDetail.getOrderTypeDesc());
                        }
                        holder.space12Block.setVisibility(View.VISIBLE);
                        return true;
                    // Shin_Kong coupons keep space12Block visible even when the Unused case leaves
                    // both hint lines hidden.
                    case Shin_Kong:
                            hideAllHints(holder);
                            if (!orderDetail.getOrderStatus().equals(OrderStatus.Unused)) {
                                showHint(holder, orderDetail.getOrderTypeDesc());
                            }
                            holder.space12Block.setVisibility(View.VISIBLE);
                        return true;
                }
            }

            // Reached when showCoupon is false or the coupon type matches no case. Only the plain
            // hint line is hidden, and true is still returned, so no other hint binder runs.
            holder.orderHint.setVisibility(View.GONE);
        }catch (Exception e) {
            LogUtils.logException(e);
        }
        return true;
    }


    /**
     * The title goes in the red line and the detail in the plain line under it. This also shows
     * space12Block.
     */
    private void showHintWithTitle(ShipFlowViewHolder holder, String title, String hint){
        holder.orderHintRed.setText(title);
        holder.orderHintRed.setVisibility(View.VISIBLE);
        holder.orderHint.setText(hint);
        holder.orderHint.setVisibility(View.VISIBLE);
        holder.space12Block.setVisibility(View.VISIBLE);
    }

    /**
     * A single hint uses the red line and hides the plain one. An empty string leaves both lines
     * as they were, which after hideAllHints means hidden.
     */
    private void showHint(ShipFlowViewHolder holder, String hint){
        if(!hint.isEmpty()) {
            holder.orderHintRed.setText(hint);
            holder.orderHintRed.setVisibility(View.VISIBLE);
            holder.orderHint.setVisibility(View.GONE);
        }
    }

    /**
     * Uses only the plain line. The red line keeps whatever state hideAllHints gave it.
     */
    private void showAtmHint(ShipFlowViewHolder holder, String hint){
        holder.orderHint.setText(hint);
        holder.orderHint.setVisibility(View.VISIBLE);
        holder.space12Block.setVisibility(View.VISIBLE);
    }

    /**
     * Set 出貨狀態
     */
    private void bindShipFlow(ShipFlowViewHolder holder, final OrderShipDTO ship) {
        // Chooses the track from productDeliveryType: 0 gives a two-point track, 1 to 3 give a
        // three-point track, and any other value hides the track and link area. Each branch sets
        // every point it shows, because the holder may still carry a previous row's state.
        holder.shipFlowView.setVisibility(View.VISIBLE);
        holder.shipLinkView.setVisibility(View.VISIBLE);
        if (ship.getProductDeliveryType() == 0) {
            holder.point2View.setVisibility(View.GONE);
            holder.point1Icon.setVisibility(View.GONE);
            holder.point2Icon.setVisibility(View.GONE);
            holder.point3Icon.setVisibility(View.GONE);

            // With point 2 hidden, ReadyToShip and PickupOverdue light only the first point. The
            // three shipped or received statuses light the whole track, and None or any other
            // status lights nothing.
            switch (ShipStatus.getKey(ship.getShigStatus())) {
                case ReadyToShip:
                case PickupOverdue:
                    holder.point1Circle.setActivated(true);
                    holder.point1LineRight.setActivated(false);
                    holder.point3LineLeft.setActivated(false);
                    holder.point3Circle.setActivated(false);
                    break;
                case Shipped:
                case StoreReceived:
                case CustomerReceived:
                    holder.point1Circle.setActivated(true);
                    holder.point1LineRight.setActivated(true);
                    holder.point3LineLeft.setActivated(true);
                    holder.point3Circle.setActivated(true);
                    break;
                case None:
                default:
                    holder.point1Circle.setActivated(false);
                    holder.point1LineRight.setActivated(false);
                    holder.point3LineLeft.setActivated(false);
                    holder.point3Circle.setActivated(false);
                    break;
            }

            // The end label falls back to a fixed word when no carrier name is given.
            if (FlyTextUtils.isNullOrEmpty(ship.getShipCompanyName())) {
                holder.point3Label.setText("配送");
            } else {
                holder.point3Label.setText(ship.getShipCompanyName());
            }
            this.bindShipLink(holder, ship);
            // Type 0 never shows the pickup-store link.
            holder.shipLinkStore.setVisibility(View.GONE);
        } else if (ship.getProductDeliveryType() == 1
                    || ship.getProductDeliveryType() == 2
                    || ship.getProductDeliveryType() == 3) {
            ShipStatus status = ShipStatus.getKey(ship.getShigStatus());
            // Progress lights one point for ReadyToShip, two for Shipped, and all three for
            // PickupOverdue, StoreReceived and CustomerReceived. For example, Shipped activates
            // point 1, its right line, point 2's left line and point 2, and clears the rest.
            switch (status) {
                case ReadyToShip:
                    holder.point1Circle.setActivated(true);
                    holder.point1LineRight.setActivated(false);
                    holder.point2LineLeft.setActivated(false);
                    holder.point2Circle.setActivated(false);
                    holder.point2LineRight.setActivated(false);
                    holder.point3LineLeft.setActivated(false);
                    holder.point3Circle.setActivated(false);
                    break;
                case Shipped:
                    holder.point1Circle.setActivated(true);
                    holder.point1LineRight.setActivated(true);
                    holder.point2LineLeft.setActivated(true);
                    holder.point2Circle.setActivated(true);
                    holder.point2LineRight.setActivated(false);
                    holder.point3LineLeft.setActivated(false);
                    holder.point3Circle.setActivated(false);
                    break;
                case PickupOverdue:
                case StoreReceived:
                case CustomerReceived:
                    holder.point1Circle.setActivated(true);
                    holder.point1LineRight.setActivated(true);
                    holder.point2LineLeft.setActivated(true);
                    holder.point2Circle.setActivated(true);
                    holder.point2LineRight.setActivated(true);
                    holder.point3LineLeft.setActivated(true);
                    holder.point3Circle.setActivated(true);
                    break;
                case None:
                default:
                    holder.point1Circle.setActivated(false);
                    holder.point1LineRight.setActivated(false);
                    holder.point2LineLeft.setActivated(false);
                    holder.point2Circle.setActivated(false);
                    holder.point2LineRight.setActivated(false);
                    holder.point3LineLeft.setActivated(false);
                    holder.point3Circle.setActivated(false);
                    break;
            }

            // Icons 1 and 2 are INVISIBLE so they keep their space. Icon 3 is removed for type 3
            // and visible otherwise.
            holder.point1Icon.setVisibility(View.INVISIBLE);
            holder.point2Icon.setVisibility(View.INVISIBLE);
            holder.point3Icon.setVisibility(ship.getProductDeliveryType() == 3 ? View.GONE : View.VISIBLE);
            holder.point2View.setVisibility(View.VISIBLE);
            holder.shipHintRed.setVisibility(View.GONE);

            // Types 1 and 2 set the same labels and each sets its own icon image. The middle
            // branch is reached only by type 3, since the outer test admits just 1 to 3; it sets
            // different labels and no icon images.
            if (ship.getProductDeliveryType() == 1) {
                holder.point2Label.setText("配送");
                holder.point3Label.setText("");

                holder.point1Icon.setImageResource(R.drawable.ship_point_type1);
                holder.point2Icon.setImageResource(R.drawable.ship_point_type1);
                holder.point3Icon.setImageResource(R.drawable.ship_point_type1);
            }else if(ship.getProductDeliveryType() != 2){
                holder.point2Label.setText("出貨");
                holder.point3Label.setText("已送達");
            }else {
                holder.point2Label.setText("配送");
                holder.point3Label.setText("");
                holder.point1Icon.setImageResource(R.drawable.ship_point_type2);
                holder.point2Icon.setImageResource(R.drawable.ship_point_type2);
                holder.point3Icon.setImageResource(R.drawable.ship_point_type2);
            }
            this.bindShipLink(holder, ship);
            // The store link needs a pickup store, a status other than None and a type other than
            // 3. Its click passes this row's shipment to the listener.
            if (ship.getPickupStore() != null && status != ShipStatus.None && ship.getProductDeliveryType() != 3) {
                holder.shipLinkStoreName.setText(ship.getPickupStore().getStoreName());
                holder.shipLinkStore.setVisibility(View.VISIBLE);
                holder.shipLinkStore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPickupStoreClick(ship);
                        }
                    }
                });
            } else {
                holder.shipLinkStore.setVisibility(View.GONE);
            }
        } else {
            holder.shipFlowView.setVisibility(View.GONE);
            holder.shipLinkView.setVisibility(View.GONE);
        }
    }

    private void bindShipLink(ShipFlowViewHolder holder, final OrderShipDTO ship) {
        ShipStatus status = ShipStatus.getKey(ship.getShigStatus());
        // Tracking info appears only with a non-empty shipping number and a status other than
        // None. The carrier name gets a trailing " >" marker, and tapping it reports the shipment.
        // The search link is shown only for type 3 and reports the order guid and shipping number.
        if (!FlyTextUtils.isNullOrEmpty(ship.getShipNo()) && status != ShipStatus.None) {
            holder.shipLinkInfo.setVisibility(View.VISIBLE);
            holder.shipLinkNum.setText(ship.getShipNo());
            holder.shipLinkCompany.setText(ship.getShipCompanyName() + " >");

            if (ship.getProductDeliveryType() != 3) {
                holder.shipLinkSearch.setVisibility(View.GONE);
            } else {
                holder.shipLinkSearch.setVisibility(View.VISIBLE);
                holder.shipLinkSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // order is read at tap time, so this is the adapter's current order.
                            listener.onShipSearchClick(order.getOrderGuid(), ship.getShipNo());
                        }
                    }
                });
            }

            holder.shipLinkCompany.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShipCompanyClick(ship);
                    }
                }
            });
        } else {
            holder.shipLinkInfo.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // No order yields no rows. An order without a shipment list still yields one row for its
        // single shipment.
        if (order == null) {
            return 0;
        }
        if(order.getShipDTOs()!=null&& order.getShipDTOs().size()>0){
            return order.getShipDTOs().size();
        }else{
            return 1;
        }
    }


    /**
     * 取得訂單資訊
     *
     * 順序
     * 1.sequenceNumber
     * 2.couponCode
     */
    private String getCouponCodeText(OrderDTO order){
        // Joins the two codes. Equal values give one copy, and two different non-empty values give
        // sn-cc. Otherwise the result is whichever value is non-empty, or an empty string when
        // both are null. For example, sn A1 with cc B2 gives A1-B2, and sn null with cc B2 gives
        // B2.
        String result = "";
        try {
            String sn = order.getSequenceNumber();
            String cc = order.getCouponCode();
            if(cc != null && cc.equals(sn)){
                result = sn;
            }else {
                if (!FlyTextUtils.isNullOrEmpty(sn) && !FlyTextUtils.isNullOrEmpty(cc)) {
                    result = sn + "-" + cc;
                } else if (!FlyTextUtils.isNullOrEmpty(cc)) {
                    result = cc;
                } else {
                    result = sn == null ? "" : sn;
                }
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }

        return result;
    }


    /**
     * 取得 Coupon 數量
     */
    private int countCoupons(boolean isGiveAway, CouponUsedType couponUsedType) {
        // Counts the current order's coupons whose giveaway flag equals isGiveAway and whose usage
        // type equals couponUsedType. If the loop throws, the exception is logged and the count
        // reached so far is returned.
        int totalCount = 0;

        try {
            for (OrderDTO item : order.getCouponList()) {
                if (item.getIsGiveaway() == isGiveAway && item.getCouponUsedType().equals(couponUsedType)) {
                    totalCount++;
                }
            }
        }catch (Exception e){
            LogUtils.logException(e);
        }
        return totalCount;
    }

    /**
     * Callbacks for taps on the row's tracking links. The adapter calls them only when a listener
     * is set.
     */
    public interface ShipFlowListener {
        void onShipCompanyClick(final OrderShipDTO ship);
        void onShipSearchClick(final String orderId, final String shipNo);
        void onPickupStoreClick(final OrderShipDTO ship);
    }

    /**
     * Caches the row's child views once per inflated item. The two space blocks serve only as
     * spacers whose visibility the binders toggle.
     */
    class ShipFlowViewHolder extends RecyclerView.ViewHolder{
        private TextView orderHintRed;
        private TextView orderHint;
        private TextView shipHintRed;
        private TextView space12Block;
        private TextView space16Block;
        private View shipFlowView;
        private ImageView point1Icon;
        private ImageView point1Circle;
        private ImageView point1LineRight;
        private View point2View;
        private ImageView point2Icon;
        private TextView point2Label;
        private ImageView point2LineLeft;
        private ImageView point2Circle;
        private ImageView point2LineRight;
        private ImageView point3Icon;
        private TextView point3Label;
        private ImageView point3LineLeft;
        private ImageView point3Circle;
        private View shipLinkView;
        private View shipLinkInfo;
        private TextView shipLinkSearch;
        private TextView shipLinkNum;
        private TextView shipLinkCompany;
        private View shipLinkStore;
        private TextView shipLinkStoreName;

        ShipFlowViewHolder(View itemView) {
            super(itemView);

            orderHintRed = (TextView) itemView.findViewById(R.id.tv_order_hint_red);
            orderHint = (TextView) itemView.findViewById(R.id.tv_order_hint);
            shipHintRed = (TextView) itemView.findViewById(R.id.tv_ship_hint_red);
            space12Block = (TextView) itemView.findViewById(R.id.block1_space12);
            space16Block = (TextView) itemView.findViewById(R.id.block1_space16);
            shipFlowView = itemView.findViewById(R.id.view_ship_flow);
            point1Icon = (ImageView) itemView.findViewById(R.id.iv_point1_icon);
            point1Circle = (ImageView) itemView.findViewById(R.id.iv_point1_circle);
            point1LineRight = (ImageView) itemView.findViewById(R.id.iv_point1_line_right);
            point2View = itemView.findViewById(R.id.view_point2);
            point2Icon = (ImageView) itemView.findViewById(R.id.iv_point2_icon);
            point2Label = (TextView) itemView.findViewById(R.id.tv_point2_label);
            point2LineLeft = (ImageView) itemView.findViewById(R.id.iv_point2_line_left);
            point2Circle = (ImageView) itemView.findViewById(R.id.iv_point2_circle);
            point2LineRight = (ImageView) itemView.findViewById(R.id.iv_point2_line_right);
            point3Icon = (ImageView) itemView.findViewById(R.id.iv_point3_icon);
            point3Label = (TextView) itemView.findViewById(R.id.tv_point3_label);
            point3LineLeft = (ImageView) itemView.findViewById(R.id.iv_point3_line_Left);
            point3Circle = (ImageView) itemView.findViewById(R.id.iv_point3_circle);
            shipLinkView = itemView.findViewById(R.id.view_ship_link);
            shipLinkInfo = itemView.findViewById(R.id.view_ship_link_info);
            shipLinkSearch = (TextView) itemView.findViewById(R.id.tv_ship_link_search);
            shipLinkNum = (TextView) itemView.findViewById(R.id.tv_ship_link_num);
            shipLinkCompany = (TextView) itemView.findViewById(R.id.tv_ship_link_company);
            shipLinkStore = itemView.findViewById(R.id.view_ship_link_store);
            shipLinkStoreName = (TextView) itemView.findViewById(R.id.tv_ship_link_store);
        }
    }
}
