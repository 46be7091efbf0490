/*
 * Shows a gift list with a header of six status tabs. Each row is styled by the gift's state, and
 * taps go back to a caller-supplied Listener. setItems, through the base list adapter, fills the
 * rows and builds a parallel list of GiftEntry slots. onBindItem then picks one of several state
 * layouts and stamps each row's clickable views with the row position. The shared click listeners
 * read that position back from the tag. Header state lives in selectedIndex and statusCounts,
 * which selectStatus, the tab click listener and setStatusCounts change, and onBindHeader reads
 * them on the next header bind.
 */
package com.cysario.fly.mgm.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.cysario.fly.mgm.receive.model.GiftStatusEnum;
import com.cysario.fly.mgm.receive.model.ReceiveGiftDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReceiveGiftAdapter  extends  BaseListAdapter<ReceiveGiftDTO, ReceiveGiftAdapter.GiftViewHolder, ReceiveGiftAdapter.StatusHeaderViewHolder , ReceiveGiftAdapter.PlaceholderViewHolder>{
    /**
     * Index i here matches header tab i built in StatusHeaderViewHolder and the tag string i set
     * in onCreateHeader, so this array and the tab array must keep the same order and the same
     * length of six.
     */
    public static final GiftStatusEnum[] STATUS_ORDER = {
            GiftStatusEnum.New,
            GiftStatusEnum.Unused,
            GiftStatusEnum.Used,
            GiftStatusEnum.Overdue_Use,
            GiftStatusEnum.Returned,
            GiftStatusEnum.Overdue_Receive,
    };

    /**
     * Every callback except onStatusSelected gets the row position that onBindItem stored in the
     * tag of the tapped view.
     */
    public interface Listener {
        void onDetailClick(int position);
        void onReplyClick(int position);
        void onReplyCardClick(int position);
        void onCouponClick(int position);
        void onUseClick(int position);
        void onStatusSelected(GiftStatusEnum status);
        void onReceiveClick(int position);
    }

    /**
     * May be null; each row click listener checks for null before calling it, but the header tab
     * listener does not, and that catch only logs.
     */
    private Listener listener;
    private boolean selectable = true;
    /**
     * One slot per row, rebuilt in setItems; onBindItem records in each slot the holder last bound
     * at that position.
     */
    private List<GiftEntry> gifts;
    /**
     * Index into STATUS_ORDER and the header tabs for the current tab; starts at 0, the first
     * entry.
     */
    private int selectedIndex = 0;
    /**
     * Count per status for the tab captions; a status missing from the map leaves that tab's text
     * as it was.
     */
    private HashMap<GiftStatusEnum, Integer> statusCounts;

    /**
     * Errors while setting up are logged, not thrown, so the adapter is still created with
     * whatever fields were already set.
     */
    public ReceiveGiftAdapter(Listener listener, boolean selectable) {
        super();
        try {
            this.listener = listener;
            this.selectable = selectable;
            // Asks the base class for a header row, which onCreateHeader and onBindHeader supply.
            setHasHeader(true);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Returns null for a negative position, for one past the end of gifts, or before setItems has
     * run.
     */
    private GiftEntry findGiftEntry(int position) {
        GiftEntry gift = null;
        if (this.gifts != null && position > -1 && gifts.size() > position) {
            gift = this.gifts.get(position);
        }
        return gift;
    }

    @Override
    public void setItems(List<ReceiveGiftDTO> items) {
        // The base class takes the items first, so getItemCount below reflects the new list.
        super.setItems(items);
        try {
            int count = getItemCount();
            // The list is reused and cleared rather than replaced, so any old entries and their
            // holder references are dropped.
            if (this.gifts == null) {
                this.gifts = new ArrayList<GiftEntry>();
            } else {
                this.gifts.clear();
            }

            for (int i = 0; i < count; i++) {
                GiftEntry gift = new GiftEntry();
                this.gifts.add(gift);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    @Override
    protected void onBindFooter(PlaceholderViewHolder holder, int position){
    }


    /**
     * Runs when the header is bound, so changes to selectedIndex or statusCounts show only after
     * the header is rebound.
     */
    @Override
    protected void onBindHeader(StatusHeaderViewHolder holder,int position){
        try {
            if (statusCounts != null){
                for(int i =0 ; i < holder.statusTabs.length; i++){
                    // Tab i looks up the count for STATUS_ORDER[i]; a null result skips the
                    // caption, so the tab keeps its previous text.
                    Integer count = statusCounts.get(STATUS_ORDER[i]);
                    if (count != null) {
                        // The tab's hint serves as the format string; if the hint were "New (%d)"
                        // and the count 3, the tab would read "New (3)".
                        String tabCaption = String.format(holder.statusTabs[i].getHint().toString(), count);
                        holder.statusTabs[i].setText(tabCaption);
                    }
                }
            }

            // Only the selected tab is disabled, so tapping it again does not fire
            // headerClickListener; all the others stay tappable.
            for(int i = 0; i < holder.statusTabs.length; i++){
                holder.statusTabs[i].setEnabled(i != selectedIndex);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The state checks run in order and the first match wins. If none matches, the recycled holder
     * keeps the visibility from its last binding, while the image, name and tags below are still
     * set.
     */
    @Override
    protected void onBindItem(GiftViewHolder holder, int position){
        try{
            ReceiveGiftDTO gift = this.getItem(position);
            GiftEntry giftEntry = this.findGiftEntry(position);

            // A null entry or item throws here, and the outer catch logs it, which leaves this
            // row's views unchanged.
            giftEntry.holder = holder;
            GiftInfoDTO giftInfo = gift.getGiftInfo();
            if (GiftStatusUtil.isNewNotExpired(gift)) {
                //      '新禮物
                holder.maskImage.setVisibility(View.VISIBLE);
                holder.maskImage.setImageResource(R.drawable.s01_unbox);
                holder.maskImage.setEnabled(true);

                // 剩餘拆禮期限：寄送後3天內
                long timeTowork = gift.getSendTimeDate().getTime() + 259200000L - System.currentTimeMillis();
                // timeTowork is the send time plus 259200000 ms, which is 3 × 24 × 3600 × 1000,
                // minus now. A gift sent 2 days ago has 86400000 ms left, and a past deadline
                // gives a negative value, which is clamped to 0 before formatting.
                String remainString = GiftStatusUtil.formatRemaining(Math.max(0, timeTowork));

                // An empty formatted string swaps the countdown for the fixed ending-soon text.
                if (remainString.length() > 0) {
                    holder.imageHint.setText(holder.imageHint.getResources().getString(R.string.mgm_receive_remain, remainString));
                } else {
                    holder.imageHint.setText(R.string.mgm_receive_will_end);
                }
                holder.imageHint.setVisibility(View.VISIBLE);
                holder.useButton.setVisibility(View.GONE);
                holder.repliedCardButton.setVisibility(View.GONE);
                holder.replyButton.setVisibility(View.GONE);
                holder.couponDetailButton.setVisibility(View.GONE);
                holder.receivedCardButton.setVisibility(View.GONE);
                holder.sendLine.setVisibility(View.GONE);
                // 有寄送訊息才顯示禮物卡按鈕
                if (FlyTextUtils.isNullOrEmpty(gift.getSendMsgId())) {
                    // In this state the receive button is the only action button, and it shows
                    // only when a send message id exists.
                    holder.receiveButton.setVisibility(View.GONE);
                } else {
                    holder.receiveButton.setVisibility(View.VISIBLE);
                }

                // The quantity is shown only in the new and usable states; the later branches hide
                // it.
                holder.amountText.setText(String.valueOf(gift.getQuantity()));
                holder.amountText.setVisibility(View.VISIBLE);
                holder.amountLabel.setVisibility(View.VISIBLE);

                // INVISIBLE keeps timeText's space in the layout while amountTimeText shows the
                // end date.
                holder.timeText.setVisibility(View.INVISIBLE);
                holder.amountTimeText.setVisibility(View.VISIBLE);
                holder.amountTimeText.setText(holder.timeText.getContext().getResources().getString(R.string.mgm_end_time_format, giftInfo.getFormatedDealEndDateString()));
            } else if (GiftStatusUtil.isUsableAccepted(gift)) {
                //      '還可使用
                holder.maskImage.setVisibility(View.GONE);
                // In this and the later branches the unbox mask is hidden, so the mask tap
                // listener cannot fire unless a branch shows it again.
                holder.imageHint.setVisibility(View.GONE);
                holder.useButton.setVisibility(View.VISIBLE);

                // 有 AccessCode 才可點擊，沒有就反灰。
                holder.useButton.setEnabled(!FlyTextUtils.isNullOrEmpty(gift.getAccessCode()));

                // The reply and replied-card buttons below are exclusive: exactly one of them is
                // visible, depending on the reply message id.
                holder.couponDetailButton.setVisibility(View.GONE);

                // 已有回覆訊息 -> 顯示回覆的禮物卡按鈕，否則顯示回覆按鈕
                if (FlyTextUtils.isNullOrEmpty(gift.getReplyMsgId())) {
                    holder.repliedCardButton.setVisibility(View.GONE);
                    holder.replyButton.setVisibility(View.VISIBLE);
                } else {
                    holder.repliedCardButton.setVisibility(View.VISIBLE);
                    holder.replyButton.setVisibility(View.GONE);
                }

                holder.receiveButton.setVisibility(View.GONE);
                // In this state the send line is always shown, and the received-card button
                // appears only with a send message id.
                holder.sendLine.setVisibility(View.VISIBLE);
                if (FlyTextUtils.isNullOrEmpty(gift.getSendMsgId())) {
                    holder.receivedCardButton.setVisibility(View.GONE);
                } else {
                    holder.receivedCardButton.setVisibility(View.VISIBLE);
                }

                holder.amountText.setText(String.valueOf(gift.getQuantity()));
                holder.amountText.setVisibility(View.VISIBLE);
                holder.amountLabel.setVisibility(View.VISIBLE);

                // Same split as the new state: the end date goes in amountTimeText while timeText
                // only holds its space.
                holder.timeText.setVisibility(View.INVISIBLE);
                holder.amountTimeText.setVisibility(View.VISIBLE);
                holder.amountTimeText.setText(holder.timeText.getContext().getResources().getString(R.string.mgm_end_time_format, giftInfo.getFormatedDealEndDateString()));
            } else if (GiftStatusUtil.isExpiredAccepted(gift)) {
                //      '過期的新禮物
                holder.maskImage.setVisibility(View.GONE);
                holder.imageHint.setVisibility(View.GONE);

                // Accepted but expired: the use button gives way to the coupon detail button, and
                // the time text carries the deal end date in the overdue wording.
                holder.useButton.setVisibility(View.GONE);
                holder.couponDetailButton.setVisibility(View.VISIBLE);
                if (FlyTextUtils.isNullOrEmpty(gift.getReplyMsgId())) {
                    holder.repliedCardButton.setVisibility(View.GONE);
                    holder.replyButton.setVisibility(View.VISIBLE);
                } else {
                    holder.repliedCardButton.setVisibility(View.VISIBLE);
                    holder.replyButton.setVisibility(View.GONE);
                }
                holder.receiveButton.setVisibility(View.GONE);
                holder.sendLine.setVisibility(View.VISIBLE);
                if (FlyTextUtils.isNullOrEmpty(gift.getSendMsgId())) {
                    holder.receivedCardButton.setVisibility(View.GONE);
                } else {
                    holder.receivedCardButton.setVisibility(View.VISIBLE);
                }

                // Here timeText is visible and amountTimeText is GONE, the reverse of the first
                // two states.
                holder.timeText.setVisibility(View.VISIBLE);
                holder.amountTimeText.setVisibility(View.GONE);
                holder.timeText.setText(holder.timeText.getContext().getResources().getString(R.string.mgm_coupon_overdue, giftInfo.getFormatedDealEndDateString()));

                // The amount and its label are removed entirely, not just hidden, so the row
                // closes up.
                holder.amountText.setVisibility(View.GONE);
                holder.amountLabel.setVisibility(View.GONE);
            } else if (GiftStatusUtil.isNewOrOverDueExpired(gift)) {
                //超過回贈期限
                holder.maskImage.setVisibility(View.GONE);
                // Past the reply deadline every action button is hidden except the received-card
                // button, which still depends on a send message id.
                holder.imageHint.setVisibility(View.GONE);

                holder.useButton.setVisibility(View.GONE);
                holder.couponDetailButton.setVisibility(View.GONE);
                holder.repliedCardButton.setVisibility(View.GONE);
                holder.replyButton.setVisibility(View.GONE);
                holder.receiveButton.setVisibility(View.GONE);

                holder.sendLine.setVisibility(View.VISIBLE);
                if (FlyTextUtils.isNullOrEmpty(gift.getSendMsgId())) {
                    holder.receivedCardButton.setVisibility(View.GONE);
                } else {
                    holder.receivedCardButton.setVisibility(View.VISIBLE);
                }
                holder.timeText.setVisibility(View.VISIBLE);
                holder.amountTimeText.setVisibility(View.GONE);
                // The fixed deadline-exceeded text replaces any date.
                holder.timeText.setText(R.string.mgm_where_exceed);

                holder.amountText.setVisibility(View.GONE);
                holder.amountLabel.setVisibility(View.GONE);
            } else if (GiftStatusUtil.isRejected(gift)) {
                //      '已退回
                holder.maskImage.setVisibility(View.GONE);
                // A returned gift keeps the reply choice but has no use or coupon detail button.
                holder.imageHint.setVisibility(View.GONE);
                holder.useButton.setVisibility(View.GONE);

                holder.couponDetailButton.setVisibility(View.GONE);
                if (FlyTextUtils.isNullOrEmpty(gift.getReplyMsgId())) {
                    holder.repliedCardButton.setVisibility(View.GONE);
                    holder.replyButton.setVisibility(View.VISIBLE);
                } else {
                    holder.repliedCardButton.setVisibility(View.VISIBLE);
                    holder.replyButton.setVisibility(View.GONE);
                }

                holder.receiveButton.setVisibility(View.GONE);
                holder.sendLine.setVisibility(View.VISIBLE);

                if (FlyTextUtils.isNullOrEmpty(gift.getSendMsgId())) {
                    holder.receivedCardButton.setVisibility(View.GONE);
                } else {
                    holder.receivedCardButton.setVisibility(View.VISIBLE);
                }
                holder.timeText.setVisibility(View.VISIBLE);
                holder.amountTimeText.setVisibility(View.GONE);
                // The fixed returned text replaces any date in timeText.
                holder.timeText.setText(R.string.mgm_receive_returned);

                holder.amountText.setVisibility(View.GONE);
                holder.amountLabel.setVisibility(View.GONE);
            } else if (GiftStatusUtil.isUsedAccepted(gift)) {
                //      '過期的已使用
                holder.maskImage.setVisibility(View.VISIBLE);
                // The mask is shown but disabled, so in this state a tap on it does not reach the
                // mask's click listener, unlike the new state where it is enabled.
                holder.maskImage.setImageResource(R.drawable.tab_mgm_receivegift_used_overdue);
                holder.maskImage.setEnabled(false);

                holder.imageHint.setVisibility(View.GONE);
                holder.useButton.setVisibility(View.GONE);
                // A used gift shows coupon details instead of the use button.
                holder.couponDetailButton.setVisibility(View.VISIBLE);
                // 已有回覆訊息 -> 顯示回覆的禮物卡按鈕，否則顯示回覆按鈕
                if (FlyTextUtils.isNullOrEmpty(gift.getReplyMsgId())) {
                    holder.repliedCardButton.setVisibility(View.GONE);
                    holder.replyButton.setVisibility(View.VISIBLE);
                } else {
                    holder.repliedCardButton.setVisibility(View.VISIBLE);
                    holder.replyButton.setVisibility(View.GONE);
                }

                holder.receiveButton.setVisibility(View.GONE);
                holder.sendLine.setVisibility(View.VISIBLE);
                if (FlyTextUtils.isNullOrEmpty(gift.getSendMsgId())) {
                    holder.receivedCardButton.setVisibility(View.GONE);
                } else {
                    holder.receivedCardButton.setVisibility(View.VISIBLE);
                }

                // The end date moves to timeText, and the amount views are removed as in the other
                // closed states.
                holder.timeText.setVisibility(View.VISIBLE);
                holder.amountTimeText.setVisibility(View.GONE);
                holder.timeText.setText(holder.timeText.getContext().getResources().getString(R.string.mgm_end_time_format, giftInfo.getFormatedDealEndDateString()));

                holder.amountText.setVisibility(View.GONE);
                holder.amountLabel.setVisibility(View.GONE);
            }
            // A failing image load is caught and logged here so the name and the position tags
            // below are still set.
            try{
                String imgUrl = giftInfo.getAppPicUrl();
                FlyApp fly = FlyApp.getInstance();
                // A new loader is made per bind, with the loading drawable as placeholder until
                // the URL image arrives.
                ImageLoader imgloader = new ImageLoader();
                imgloader.loadUrlSimple(fly, imgUrl, holder.image, R.drawable.full_img_loading, false);
            }catch(Exception e){
                LogUtils.logException(e);
            }
            holder.nameText.setText(giftInfo.getItemName());

            // Every clickable view gets the current position as an Integer tag, so a recycled
            // holder reports the row it now shows rather than the one it was created for.
            holder.nameText.setTag(position);
            holder.maskImage.setTag(position);
            holder.useButton.setTag(position);
            holder.receiveButton.setTag(position);
            holder.receivedCardButton.setTag(position);
            holder.repliedCardButton.setTag(position);
            holder.replyButton.setTag(position);
            holder.couponDetailButton.setTag(position);

        } catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    /**
     * One listener serves all six tabs; the tab index comes from the string tag set in
     * onCreateHeader.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            try{
                int nSelectedTabIndex = Integer.parseInt(v.getTag().toString());
                // selectedIndex changes before the callback, so a header rebind triggered by the
                // listener already disables the new tab.
                selectedIndex = nSelectedTabIndex;
                listener.onStatusSelected(STATUS_ORDER[nSelectedTabIndex]);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Each tab gets the shared header listener and its own index as a string tag, "0" to "5".
     */
    @Override
    protected StatusHeaderViewHolder onCreateHeader(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mgm_giftlist_type_header, parent, false);
        StatusHeaderViewHolder holder = new StatusHeaderViewHolder(rootView);

        for(int i = 0; i < holder.statusTabs.length; i++){
            holder.statusTabs[i].setOnClickListener(headerClickListener);
            holder.statusTabs[i].setTag(String.valueOf(i));
            // All tabs start enabled; onBindHeader then disables the selected one.
            holder.statusTabs[i].setEnabled(true);
        }
        return holder;
    }

    /**
     * Height is fixed from the screen width in a 480:267 ratio: a 1080-pixel-wide screen gives
     * 1080 / 480 × 267 = 600.75, cast down to 600.
     */
    @Override
    protected GiftViewHolder onCreateItem(ViewGroup parent, int viewType){
        // With a null root, the item layout's own root layout parameters are not applied.
        View view = View.inflate(parent.getContext(), R.layout.mgm_giftlist_received_item, null);
        final GiftViewHolder holder = new GiftViewHolder(view);

        // The cast needs iv_deal to sit directly in a RelativeLayout; a different parent throws
        // here, and this method has no catch.
        RelativeLayout.LayoutParams mapParams = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
        mapParams.height = (int)(parent.getResources().getDisplayMetrics().widthPixels / 480.0f * 267.0f);
        holder.image.setLayoutParams(mapParams);

        // The listeners are attached once per holder; each one reads the row position from the tag
        // that onBindItem refreshes on every bind.
        holder.useButton.setOnClickListener(useClickListener);
        holder.receiveButton.setOnClickListener(detailClickListener);
        holder.receivedCardButton.setOnClickListener(replyClickListener);
        holder.repliedCardButton.setOnClickListener(replyCardClickListener);
        holder.replyButton.setOnClickListener(couponClickListener);
        holder.couponDetailButton.setOnClickListener(receiveClickListener);
        holder.maskImage.setOnClickListener(replyClickListener);
        return holder;
    }

    /**
     * Looks up all row views once through the cached finder so binding needs no further lookups.
     */
    public static class GiftViewHolder extends RecyclerView.ViewHolder{
        public ImageView image;
        public ImageView maskImage;
        public TextView imageHint;
        public TextView nameText;
        public TextView amountText;
        public TextView amountLabel;
        public TextView timeText;
        public TextView amountTimeText;
        public TextView receivedCardButton;
        public TextView repliedCardButton;
        public TextView replyButton;
        public TextView couponDetailButton;
        public TextView useButton;
        public TextView receiveButton;
        public ImageView sendLine;

        public GiftViewHolder(View itemView) {
            super(itemView);

            image = (ImageView)ViewUtils.findViewCached(itemView, R.id.iv_deal);
            maskImage = (ImageView)ViewUtils.findViewCached(itemView, R.id.iv_deal_mask);
            imageHint = (TextView)ViewUtils.findViewCached(itemView,R.id.tv_imghint);

            nameText = (TextView)ViewUtils.findViewCached(itemView, R.id.tv_name);
            amountText = (TextView)ViewUtils.findViewCached(itemView, R.id.tv_amount);
            amountLabel = (TextView)ViewUtils.findViewCached(itemView, R.id.tv_amount_label);
            timeText = (TextView)ViewUtils.findViewCached(itemView, R.id.tv_time);
            amountTimeText = (TextView)ViewUtils.findViewCached(itemView, R.id.tv_amount_time);

            TableRow btnRow = (TableRow)ViewUtils.findViewCached(itemView, R.id.btnRow);
            receivedCardButton = (TextView)ViewUtils.findViewCached(itemView, R.id.tv_received_card);
            repliedCardButton = (TextView)ViewUtils.findViewCached(itemView, R.id.tv_replied_card);
            replyButton = (TextView)ViewUtils.findViewCached(itemView, R.id.tv_reply);
            couponDetailButton = (TextView)ViewUtils.findViewCached(itemView, R.id.tv_coupon_detail);
            useButton = (TextView)ViewUtils.findViewCached(itemView, R.id.tv_use);
            receiveButton = (TextView)ViewUtils.findViewCached(itemView, R.id.tv_mgm_receivelist_receive);

            sendLine = (ImageView)ViewUtils.findViewCached(itemView, R.id.iv_sendgift_line);
        }
    }

    /**
     * Holds the six tabs in the same order as STATUS_ORDER, so tab i stands for STATUS_ORDER[i].
     */
    public static class StatusHeaderViewHolder extends RecyclerView.ViewHolder{
        public TextView[] statusTabs;
        public StatusHeaderViewHolder(View itemView) {
            super(itemView);

            statusTabs = new TextView[] {
                    (TextView)itemView.findViewById(R.id.tvNewItem),
                    (TextView)itemView.findViewById(R.id.tvUnusedItem),
                    (TextView)itemView.findViewById(R.id.tvUsed),
                    (TextView)itemView.findViewById(R.id.tvUseOverDue),
                    (TextView)itemView.findViewById(R.id.tvReturned),
                    (TextView)itemView.findViewById(R.id.tvReceiveOverDue),
            };

        }
    }

    public static class PlaceholderViewHolder  extends  RecyclerView.ViewHolder{
        protected PlaceholderViewHolder() {
            super(null);
        }
    }

    /**
     * A mutable slot per row, filled by onBindItem.
     */
    class GiftEntry {
        public GiftViewHolder holder;
    }

    /**
     * Only moves selectedIndex; nothing is redrawn until the header is rebound. A status not in
     * STATUS_ORDER leaves the selection unchanged, and the loop stops at the first match.
     */
    public void selectStatus(GiftStatusEnum status) {
        try{
            for(int i = 0 ; i < STATUS_ORDER.length; i++){
                if (STATUS_ORDER[i].equals(status)){
                    selectedIndex = i;
                    break;
                }

            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Stores the given map as is; later changes to the caller's map show up on the next header
     * bind.
     */
    public void setStatusCounts( HashMap<GiftStatusEnum, Integer> statusCounts){
        this.statusCounts = statusCounts;
    }

    private View.OnClickListener useClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag must be the Integer set in onBindItem. A missing tag fails the unboxing,
                // and the catch just logs it. With no listener the click does nothing.
                int index = (int)v.getTag();
                if (listener != null) {
                    listener.onReceiveClick(index);
                }
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Reads the row position from the view tag the same way as useClickListener and calls
     * onDetailClick with it.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                int index = (int)v.getTag();
                if (listener != null){
                    listener.onDetailClick(index);
                }
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Shared by the received-card button and the mask image, so a tap on either sends the same
     * onReplyClick callback with the row position.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                int index = (int)v.getTag();
                if (listener != null){
                    listener.onReplyClick(index);
                }
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Reads the row position from the tag and calls onUseClick, doing nothing when no listener is
     * set.
     */
    private View.OnClickListener replyCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                int index = (int)v.getTag();
                if (listener != null){
                    listener.onUseClick(index);
                }
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Reads the row position from the tag and calls onReplyCardClick; an untagged view fails the
     * unboxing, which is only logged.
     */
    private View.OnClickListener couponClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                int index = (int)v.getTag();
                if (listener != null){
                    listener.onReplyCardClick(index);
                }
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Reads the row position from the tag and calls onCouponClick, skipping the call when listener
     * is null.
     */
    private View.OnClickListener receiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                int index = (int)v.getTag();
                if (listener != null){
                    listener.onCouponClick(index);
                }
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
        }
    };
}
