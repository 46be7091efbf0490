/*
 * Binds a list of sendable gifts to a RecyclerView with one header row and expandable cards, each
 * card showing a gift's picture, remaining count, name, prices, end time and a send button.
 * setItems keeps a parallel list of GiftItemState, one per position, recording whether that card
 * is expanded and which ItemHolder currently shows it. onBindItem ties each state to its holder
 * and tags the clickable views with the position, and the click listeners read that tag, update
 * the state and run expandItem or collapseItem on the stored holder. Send clicks, card clicks and
 * the check made when another card opens go to the Listener given to the constructor. Opening a
 * card grows the bottom margin of the time text while fading in the detail layout and turning the
 * arrow.
 */
package com.cysario.fly.mgm.send;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.cysario.fly.mgm.send.model.GiftListHeaderDTO;
import com.cysario.fly.mgm.send.model.GiftListHeaderItemDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseListAdapter<SendableGiftDTO, GiftListAdapter.ItemHolder, GiftListAdapter.HeaderHolder, GiftListAdapter.EmptyHolder> {

    /**
     * Read only when the header row is bound, so a new value shows after that row is rebound; when
     * null, onBindHeader hides every header view.
     */
    private GiftListHeaderDTO header;
    /**
     * Receives send clicks and decides whether an already expanded card is animated closed; each
     * use checks it for null first.
     */
    private Listener listener;
    /**
     * Indexed by the same position as the items and rebuilt by setItems; getItemState returns null
     * for any position outside it.
     */
    private List<GiftItemState> itemStates;
    /**
     * When false the arrow is hidden and setItems starts every card expanded.
     */
    private boolean arrowEnabled = true;
    /**
     * Position of the last expand or collapse click, -1 before any; used to find the card to close
     * when another one opens.
     */
    private int selectedPosition = -1;
    /**
     * A card whose count is below this gets a disabled button; with the default of 1, a count of 0
     * disables it.
     */
    private int minCount = 1;
    /**
     * The analytics call has its own try so a failure there is logged and the send callback still
     * runs.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventNoParams("送禮列表", "點擊送禮按鈕");
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            try {
                // The tag is set in onBindItem; a view with no tag gives null, and the unboxing
                // throws, which the catch below logs.
                int position = (Integer) v.getTag();
                if (listener != null) {
                    listener.onSendClick(position);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    /**
     * A click anywhere on the card reports the same onSendClick as the send button, only under a
     * different analytics label.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventNoParams("送禮列表", "點擊整個項目");
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            try {
                int position = (Integer) v.getTag();
                if (listener != null) {
                    listener.onSendClick(position);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    /**
     * Toggles the clicked card; a position with no state gives null here, and the resulting
     * exception is caught and logged at the end.
     */
    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int position = (Integer) v.getTag();
                GiftItemState state = getItemState(position);
                // This is the holder stored by the most recent onBindItem for this position.
                ItemHolder holder = state.holder;
                if (state.expanded) {
                    //折疊
                    try {
                        AnalyticsTracker.sendEventWithParam("送禮列表", "點擊展開收合", "label", "收合");
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                    state.expanded = false;
                    collapseItem(holder, null);
                } else {
                    //展開
                    try {
                        AnalyticsTracker.sendEventWithParam("送禮列表", "點擊展開收合", "label", "展開");
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                    state.expanded = true;
                    // Looks up the card clicked before this one; when it is the same card, it is
                    // not closed a second time.
                    GiftItemState preState = getItemState(selectedPosition);
                    if (preState != null && state != preState && preState.expanded) {
                        //如果有其他已經展開，先把他標為折起
                        preState.expanded = false;
                        //經進一步確認，才執行折起動畫
                        if (listener != null && listener.canSwitchTo(position)) {
                            // The previous card's state is marked closed whether or not the
                            // listener agrees, so a refused switch leaves that row looking open
                            // until it is rebound, when onBindItem lays it out closed.
                            collapseItem(preState.holder, null);
                        }
                    }
                    // The clicked card opens regardless of what canSwitchTo returned.
                    expandItem(holder);
                }
                // Set after both kinds of click, so a card just collapsed becomes the selected
                // one; the next expand finds it not expanded and leaves it alone.
                selectedPosition = position;
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * setItems reads arrowEnabled, so the value given here decides the starting state of every
     * card bound afterwards.
     */
    public GiftListAdapter(Listener listener, boolean arrowEnabled) {
        super();
        try {
            this.listener = listener;
            this.arrowEnabled = arrowEnabled;
            setHasHeader(true);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    //取得TextView需要的高度
    public static int measureTextHeight(TextView textView, int width) {
        // Width is an upper bound and height is unbounded, so the measured height is what the text
        // needs when wrapped within that width.
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    /**
     * Examples: null gives "#000000", "ff8800" gives "#ff8800", and "#ff8800" is returned
     * unchanged.
     */
    private String normalizeColor(String colorString) {
        if (colorString == null) {
            return "#000000";
        }
        int sharpIndex = colorString.indexOf("#");
        if (sharpIndex == 0) {
            return colorString;
        }
        return "#"+colorString;
    }

    /**
     * Guards against a null list, the initial -1 of selectedPosition and positions past the end,
     * returning null for all of them.
     */
    private GiftItemState getItemState(int position) {
        if (itemStates != null && position > -1 && itemStates.size() > position) {
            return itemStates.get(position);
        }
        return null;
    }

    /**
     * Fades the details out, shrinks the time text's bottom margin to 0 and turns the arrow back,
     * all in one AnimatorSet kept on the holder.
     */
    private void collapseItem(final ItemHolder holder, AnimatorListenerAdapter listener) {
        try {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.detailLayout, "alpha", holder.detailLayout.getAlpha(), 0f);
            objectAnimator.setDuration(300);
            // Starts from the margin the row has now, so collapsing a half-open card moves only
            // the remaining distance.
            ValueAnimator valueAnimator = ValueAnimator.ofInt((((RelativeLayout.LayoutParams) holder.timeText.getLayoutParams()).bottomMargin), 0);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        Integer value = (Integer) animation.getAnimatedValue();
                        ((RelativeLayout.LayoutParams) holder.timeText.getLayoutParams()).bottomMargin = value;
                        holder.timeText.requestLayout();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
            // Turning to 360 looks the same as the 0 set at bind time; from 180 it is a half turn.
            ObjectAnimator tarr = ObjectAnimator.ofFloat(holder.arrowImage, "rotation", holder.arrowImage.getRotation(), 360);
            tarr.setDuration(300);
            // The start values above were read before this end(), so the new set continues from
            // where the running one was when the click came.
            if (holder.animatorSet != null && holder.animatorSet.isRunning()) {
                holder.animatorSet.end();
                holder.animatorSet = null;
            }
            holder.animatorSet = new AnimatorSet();
            // Both calls in this adapter pass null, so no listener is added there.
            if (listener != null) {
                holder.animatorSet.addListener(listener);
            }

            // An interpolator set on the AnimatorSet is passed to each child animator, so all
            // three ease in and out.
            holder.animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            holder.animatorSet.playTogether(objectAnimator, valueAnimator, tarr);
            holder.animatorSet.start();
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Mirror of collapseItem: fades the details in, grows the margin and turns the arrow to 180.
     */
    private void expandItem(final ItemHolder holder) {
        try {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.detailLayout, "alpha", holder.detailLayout.getAlpha(), 1f);
            objectAnimator.setDuration(300);
            // The target is the detail layout's current height; alpha 0 does not remove it from
            // layout, so that height is there to read even while it is hidden.
            ValueAnimator valueAnimator = ValueAnimator.ofInt((((RelativeLayout.LayoutParams) holder.timeText.getLayoutParams()).bottomMargin), holder.detailLayout.getHeight());
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        Integer value = (Integer) animation.getAnimatedValue();
                        ((RelativeLayout.LayoutParams) holder.timeText.getLayoutParams()).bottomMargin = value;
                        holder.timeText.requestLayout();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
            // From 0 or 360 this turns the arrow half a turn.
            ObjectAnimator tarr = ObjectAnimator.ofFloat(holder.arrowImage, "rotation", holder.arrowImage.getRotation(), 180);
            tarr.setDuration(300);
            if (holder.animatorSet != null && holder.animatorSet.isRunning()) {
                holder.animatorSet.end();
                holder.animatorSet = null;
            }
            // Unlike collapseItem, no completion listener can be attached here.
            holder.animatorSet = new AnimatorSet();
            holder.animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            holder.animatorSet.playTogether(objectAnimator, valueAnimator, tarr);
            holder.animatorSet.start();
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Replaces the items and rebuilds the states; the count is read after super.setItems so the
     * states match the new list.
     */
    @Override
    public void setItems(List<SendableGiftDTO> giftItems) {
        try {
            super.setItems(giftItems);
            int count = this.getItemCount();
            if (itemStates == null) {
                itemStates = new ArrayList<>();
            } else {
                // Clearing drops the old states along with their holder links, so earlier clicks
                // leave no expanded flags behind.
                itemStates.clear();
            }
            for (int i = 0; i < count; i++) {
                GiftItemState state = new GiftItemState();
                // With the arrow hidden there is no way to toggle, so every card starts open.
                state.expanded = !arrowEnabled;
                itemStates.add(state);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The footer has no content to bind.
     */
    @Override
    protected void onBindFooter(EmptyHolder holder, int position) {

    }

    /**
     * Picks one of two header styles from the item count and applies its text, color and
     * background image.
     */
    @Override
    protected void onBindHeader(HeaderHolder holder, int position) {
        try {
            if (header == null) {
                holder.headerBackground.setVisibility(View.GONE);
                holder.emptyText.setVisibility(View.GONE);
                holder.nonEmptyText.setVisibility(View.GONE);
            } else {
                // style2 is used when there are items and style1 when there are none; for example
                // an empty list shows style1's content in emptyText.
                if (getItemCount() > 0) {
                    //有項目
                    final GiftListHeaderItemDTO headerItemDTO = header.getStyle2();
                    holder.headerBackground.setVisibility(View.VISIBLE);
                    holder.emptyText.setVisibility(View.GONE);
                    holder.nonEmptyText.setVisibility(View.VISIBLE);
                    holder.nonEmptyText.setText(headerItemDTO.getContent());

                    String textColor = normalizeColor(headerItemDTO.getTextColor());
                    // Color.parseColor throws on a string it cannot read, which the catch below
                    // logs, leaving the header partly bound.
                    holder.nonEmptyText.setTextColor(Color.parseColor(textColor));
                    new ImageLoader().loadUrlSimple(holder.headerBackground.getContext(), headerItemDTO.getImageUrl(), holder.headerBackground, 0, false);
                } else {
                    //無項目
                    final GiftListHeaderItemDTO headerItemDTO = header.getStyle1();
                    holder.headerBackground.setVisibility(View.VISIBLE);
                    holder.emptyText.setVisibility(View.VISIBLE);
                    holder.nonEmptyText.setVisibility(View.GONE);
                    holder.emptyText.setText(headerItemDTO.getContent());

                    String textColor = normalizeColor(headerItemDTO.getTextColor());
                    holder.emptyText.setTextColor(Color.parseColor(textColor));
                    new ImageLoader().loadUrlSimple(holder.headerBackground.getContext(), headerItemDTO.getImageUrl(), holder.headerBackground, 0, false);
                }
            }
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Fills one card and restores its expanded or collapsed layout from the stored state without
     * animation.
     */
    @Override
    protected void onBindItem(final ItemHolder holder, int position) {
        try {
            final SendableGiftDTO giftItem = getItem(position);
            final GiftItemState state = getItemState(position);
            // Links the state to the holder now showing this position, so expand clicks and the
            // posted runnable below act on this row.
            state.holder = holder;

            GiftInfoDTO giftInfo = giftItem.getGiftInfo();
            try {
                String url = giftInfo.getAppPicUrl();
                // A failure loading the picture is logged here and the rest of the card is still
                // bound.
                new ImageLoader().loadUrlSimple(FlyApp.getInstance(), url, holder.dealImage, R.drawable.full_img_loading, false);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            int remainCount = giftItem.getCount();
            String remainStr = holder.priceText.getContext().getResources().getString(R.string.mgm_giftinfo_available_format, remainCount);
            holder.remainText.setText(remainStr);

            holder.timeText.setOnClickListener(this.expandClickListener);
            // The time text, name and arrow all toggle the card, and each carries the position for
            // expandClickListener to read.
            holder.timeText.setTag(position);

            holder.nameText.setText(giftInfo.getItemName());
            holder.nameText.setOnClickListener(this.expandClickListener);
            holder.nameText.setTag(position);

            // The arrow's visibility follows arrowEnabled, so a hidden arrow can no longer be
            // clicked.
            holder.arrowLayout.setVisibility(arrowEnabled ? View.VISIBLE : View.GONE);
            holder.arrowLayout.setOnClickListener(this.expandClickListener);
            holder.arrowLayout.setTag(position);

            holder.descriptionText.setText(giftInfo.getName());

            holder.discountText.setText(giftItem.getDiscountString());

            holder.priceText.setText(holder.priceText.getContext().getResources().getString(R.string.deal_price, giftItem.getItemPrice()));
            holder.oriPriceText.setText(holder.oriPriceText.getContext().getResources().getString(R.string.deal_ori_price, giftItem.getItemOrigPrice()));

            holder.timeText.setText(holder.oriPriceText.getContext().getResources().getString(R.string.mgm_end_time_format, giftInfo.getFormatedDealEndDateString()));

            // Example: with minCount 2, a count of 1 disables the button and shows the not-enough
            // text.
            if (giftItem.getCount() < minCount) {
                holder.sendButton.setEnabled(false);
                holder.sendButton.setText(R.string.mgm_notenouth);
            } else {
                holder.sendButton.setEnabled(true);
                holder.sendButton.setText(R.string.mgm_sendgift);
            }

            // sendClickListener and itemClickListener, attached in onCreateItem, read these tags
            // to learn the current position.
            holder.sendButton.setTag(position);

            holder.cardView.setTag(position);
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.timeText.getLayoutParams();
            if (state.expanded) {
                // Expanded rows reserve room for the full description plus the price row, so a
                // rebound row opens without any animation. The room is measured once the row is
                // laid out, since a freshly created row has no width or height before that.
                holder.timeText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs later, after the holder may have been rebound to another position
                        // or the card collapsed, so the margin is set only if both still hold.
                        if (state.holder == holder && state.expanded) {
                            // Example: a description needing 120 px plus a 60 px price row gives a
                            // bottom margin of 180.
                            lp.bottomMargin = measureTextHeight(holder.descriptionText, holder.descriptionText.getWidth()) + holder.priceRow.getHeight();
                            holder.timeText.requestLayout();
                        }
                    }
                });
                holder.detailLayout.setAlpha(1);
                holder.arrowImage.setRotation(180);
            } else {
                // Collapsed rows get no room for details, and the detail layout is only faded out,
                // not removed from layout.
                lp.bottomMargin = 0;
                holder.detailLayout.setAlpha(0);
                holder.arrowImage.setRotation(0);
            }
            // The collapsed values take effect at once, while the expanded margin is set by the
            // posted runnable.
            holder.timeText.setLayoutParams(lp);
            holder.timeText.requestLayout();

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Inflates the header and sizes its non-empty text from the screen width.
     */
    @Override
    protected HeaderHolder onCreateHeader(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.mgm_giftlist_header, null);
        HeaderHolder holder = new HeaderHolder(view);

        try {
            //依螢幕寬度設定Header文字的寬度
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.nonEmptyText.getLayoutParams();
            // Example: a 1080 px wide screen gives 1080 / 320 × 200 = 675 px.
            lp.width = (int) (parent.getResources().getDisplayMetrics().widthPixels / 320f * 200);
            holder.nonEmptyText.setLayoutParams(lp);
        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
        return holder;
    }

    /**
     * Inflates a card, sizes its picture from the screen width, and attaches the listeners that
     * only need the tag set at bind time.
     */
    @Override
    protected ItemHolder onCreateItem(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.mgm_giftlist_item, null);
        ItemHolder holder = new ItemHolder(view);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.dealImage.getLayoutParams();
        // Example: a 1080 px wide screen gives 1080 / 480 × 267 = 600.75, truncated to 600 px.
        lp.height = (int) (parent.getResources().getDisplayMetrics().widthPixels / 480f * 267);
        holder.dealImage.setLayoutParams(lp);

        Paint p = holder.oriPriceText.getPaint();
        // setFlags replaces all paint flags, so anti-aliasing is turned back on by the next line.
        p.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        p.setAntiAlias(true);

        // Attached once per holder; the position comes from the tag, so recycled holders need no
        // new listener.
        holder.sendButton.setOnClickListener(this.sendClickListener);
        holder.cardView.setOnClickListener(this.itemClickListener);
        return holder;
    }

    /**
     * Takes effect only when the header row is next bound.
     */
    public void setHeader(GiftListHeaderDTO header) {
        this.header = header;
    }

    /**
     * Read in onBindItem, so cards already on screen keep their button state until rebound.
     */
    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setArrowEnabled(boolean arrowEnabled) {
    }

    /**
     * Per-position state that outlives recycled holders; holder is null until the position is
     * first bound.
     */
    class GiftItemState {
        public ItemHolder holder = null;
        public boolean expanded = false;
    }

    /**
     * Caches a card's views along with the AnimatorSet currently running on that card.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView dealImage;
        public TextView remainText;
        public CardView cardView;
        public TextView nameText;
        public RelativeLayout arrowLayout;
        public ImageView arrowImage;
        public RelativeLayout detailLayout;
        public TextView descriptionText;
        public TableRow priceRow;
        public TextView discountText;
        public TextView priceText;
        public TextView oriPriceText;
        public TextView timeText;
        public TextView sendButton;
        /**
         * Kept so a new expand or collapse can end the previous animation on the same card.
         */
        public AnimatorSet animatorSet;

        public ItemHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            dealImage = ViewUtils.findViewCached(itemView, R.id.iv_deal);
            remainText = ViewUtils.findViewCached(itemView, R.id.tv_remain);
            nameText = ViewUtils.findViewCached(itemView, R.id.tv_name);
            arrowLayout = ViewUtils.findViewCached(itemView, R.id.rl_arrow);
            arrowImage = ViewUtils.findViewCached(itemView, R.id.iv_arrow);
            detailLayout = ViewUtils.findViewCached(itemView, R.id.rl_detail);
            descriptionText = ViewUtils.findViewCached(itemView, R.id.tv_description);
            priceRow = ViewUtils.findViewCached(itemView, R.id.tr_price);
            discountText = ViewUtils.findViewCached(itemView, R.id.tvDiscount);
            priceText = ViewUtils.findViewCached(itemView, R.id.tvPrice);
            oriPriceText = ViewUtils.findViewCached(itemView, R.id.tvOriPrice);
            timeText = ViewUtils.findViewCached(itemView, R.id.tv_time);
            sendButton = ViewUtils.findViewCached(itemView, R.id.tv_sendgift);
        }
    }

    /**
     * Holds the header background and the two texts, of which onBindHeader shows at most one.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {

        private ImageView headerBackground;
        private TextView emptyText;
        private TextView nonEmptyText;

        public HeaderHolder(View itemView) {
            super(itemView);
            headerBackground = itemView.findViewById(R.id.iv_giftlist_header_bg);
            emptyText = itemView.findViewById(R.id.iv_giftlist_header_content_empty);
            nonEmptyText = itemView.findViewById(R.id.iv_giftlist_header_content_nonempty);
        }
    }

    /**
     * Used as the footer holder type; onBindFooter binds nothing to it.
     */
    public static class EmptyHolder extends RecyclerView.ViewHolder {
        protected EmptyHolder() {
            super(null);
        }
    }

    /**
     * canSwitchTo is called only when a different, already expanded card exists, and decides
     * whether that card is animated closed.
     */
    public interface Listener {
        void onSendClick(int position);

        boolean canSwitchTo(int position);
    }
}
