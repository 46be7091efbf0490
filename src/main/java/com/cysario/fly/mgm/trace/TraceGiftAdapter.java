/*
 * Binds a list of sent gifts to card rows in a RecyclerView, each showing the gift image, name,
 * send time and receivers, plus a detail area that can open and close. setItems keeps the full
 * list, filters it by a keyword matched against gift and receiver names, and applyGifts hands the
 * result to the base adapter while building one ItemState per row. onBindItem fills a recycled
 * GiftViewHolder from the gift at its position, loads receiver icons asynchronously and restores
 * the row's open or closed look without animation. Click listeners read the row position from view
 * tags. Detail and card taps go to ItemActionListener.onGiftClick, while the toggle listener flips
 * ItemState, animates the row and closes the row opened before it.
 */
package com.cysario.fly.mgm.trace;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.CircleDrawable;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.mgm.model.FriendTypeEnum;
import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.cysario.fly.mgm.model.UserIconGroupState;
import com.cysario.fly.mgm.trace.model.FriendDTO;
import com.cysario.fly.mgm.trace.model.TraceGiftDTO;
import com.cysario.fly.mgm.widget.UserIconGroupView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TraceGiftAdapter extends BaseListAdapter<TraceGiftDTO, TraceGiftAdapter.GiftViewHolder, TraceGiftAdapter.HeaderHolder, TraceGiftAdapter.FooterHolder> {

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        protected HeaderHolder() {
            super(null);
        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {
        protected FooterHolder() {
            super(null);
        }
    }

    /**
     * Holds the views of one gift row, looked up once at creation. The position of the bound gift
     * is kept in view tags rather than here.
     */
    public static class GiftViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public ImageView iconImage;
        public TextView nameText;
        public RelativeLayout arrowLayout;
        public ImageView arrowImage;
        public RelativeLayout detailLayout;
        public TextView descriptionText;
        public TextView friendDescText;
        public UserIconGroupView iconGroup;
        public TextView toDetailText;
        public TextView sendTimeText;
        /**
         * The animation currently moving this row open or closed, kept so that a new toggle can
         * end it before starting its own.
         */
        public AnimatorSet animator;

        public GiftViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            iconImage = (ImageView) ViewUtils.findViewCached(v, R.id.iv_deal);
            nameText = (TextView) ViewUtils.findViewCached(v, R.id.tv_name);
            arrowLayout = (RelativeLayout) ViewUtils.findViewCached(v, R.id.rl_arrow);
            arrowImage = (ImageView) ViewUtils.findViewCached(v, R.id.iv_arrow);
            detailLayout = (RelativeLayout) ViewUtils.findViewCached(v, R.id.rl_detail);
            descriptionText = (TextView) ViewUtils.findViewCached(v, R.id.tv_description);
            friendDescText = (TextView) ViewUtils.findViewCached(v, R.id.tv_friendlistdesc);
            iconGroup = (UserIconGroupView) ViewUtils.findViewCached(v, R.id.icon_group);
            toDetailText = (TextView) ViewUtils.findViewCached(v, R.id.tv_to_detail);
            sendTimeText = (TextView) ViewUtils.findViewCached(v, R.id.tv_sendtime);
        }

    }

    /**
     * Callbacks to the hosting screen: onGiftClick receives taps on the card or its detail text,
     * and shouldCollapse decides whether the previously opened row animates closed when another
     * row opens.
     */
    public interface ItemActionListener {

        public void onGiftClick(int position, TraceGiftDTO gift);
        public boolean shouldCollapse(int position);

    }

    /**
     * Per-position state that outlives view recycling: whether the row is open, and the holder
     * last bound to that position so the toggle listener can animate the view on screen.
     */
    class ItemState {
        public boolean expanded = false;
        public GiftViewHolder holder = null;
    }

    /**
     * The unfiltered list last passed to setItems; displayedGifts is the filtered list that
     * positions refer to.
     */
    private List<TraceGiftDTO> allGifts;
    private List<TraceGiftDTO> displayedGifts;

    /**
     * Parallel to displayedGifts by position and rebuilt on every applyGifts, so open or closed
     * states are reset whenever the list changes.
     */
    private List<ItemState> itemStates;

    /**
     * Created on first use and shared by every row; its name is reset before each build, so each
     * letter tile reflects only the receiver being drawn.
     */
    private com.cysario.fly.app.image.LetterTileDrawable.Builder iconBuilder;
    private boolean expandable = true;
    private String keyword = "";
    private ItemActionListener listener;
    private Resources resources;
    private com.cysario.fly.app.image.BitmapCallback<String> iconLoadCallback = new com.cysario.fly.app.image.BitmapCallback<String>() {

        @Override
        public void onBitmapLoaded(String url, Object tag, Bitmap bitmap) {
            try
            {
                // The tag is the UserIconGroupState built in bindReceiverIcons, carrying the group
                // view and the slot index to fill. A group recycled for another gift before the
                // load ends holds that gift's receivers, so the slot takes the bitmap only if its
                // receiver still has this url.
                UserIconGroupState state = (UserIconGroupState) tag;
                List<FriendDTO> receivers = (List<FriendDTO>) state.getGroupView().getTag();
                if (receivers != null && state.getIconCount() < receivers.size()
                        && url.equals(receivers.get(state.getIconCount()).getUrl()))
                    state.getGroupView().setIcon(state.getIconCount(), bitmap);
            }
            catch (Exception ex)
            {
                LogUtils.logException(ex);
            }
        }

    };
    /**
     * Position of the last toggled row, or -1 before any toggle; getItemState returns null for -1,
     * so the first expand has no previous row to close.
     */
    private int expandedPosition = -1;
    /**
     * Created on first use in bindReceiverIcons and then shared by all rows; defaultIcon is scaled
     * to the icon size of the group that first needed it.
     */
    private Drawable defaultIcon = null;
    private Drawable facebookIcon = null;
    private Drawable lineIcon = null;

    /**
     * When expandable is false, every row starts open and its arrow is hidden, so rows cannot be
     * toggled from the arrow.
     */
    public TraceGiftAdapter(Resources resources, ItemActionListener listener, boolean expandable) {
        try {
            this.resources = resources;
            this.listener = listener;

            this.expandable = expandable;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * With an empty keyword the result is a shallow copy of source, so later changes to source do
     * not alter the displayed list. Otherwise dest is cleared and refilled in place, so the list
     * passed in is reused.
     */
    private List<TraceGiftDTO> filterGifts(List<TraceGiftDTO> source, List<TraceGiftDTO> dest, String keyword) {
        try {
            if (FlyTextUtils.isNullOrEmpty(keyword)) {
                dest = (List<TraceGiftDTO>) ((ArrayList<TraceGiftDTO>) source).clone();
            } else {
                if (dest == null) {
                    dest = new ArrayList<TraceGiftDTO>();
                } else {
                    dest.clear();
                }
                // Matching is case-insensitive by upper-casing both sides in the default locale.
                // For keyword "ab", an item name "Cable" becomes "CABLE", contains "AB", and the
                // gift is kept.
                keyword = keyword.toUpperCase(Locale.getDefault());
                for (TraceGiftDTO gift : source) {
                    try {
                        boolean find = false;
                        if ((gift.getGiftInfo().getItemName().toUpperCase(Locale.getDefault()).contains(keyword))
                                || (gift.getGiftInfo().getName().toUpperCase(Locale.getDefault()).contains(keyword))) {
                            find = true;
                        }
                        // Receivers are checked by name or by value only while no match has been
                        // found, and the loop stops at the first hit.
                        for (int i = 0; (!find && i < gift.getReceiverList().size()); i++) {
                            FriendDTO friend = gift.getReceiverList().get(i);
                            if ((friend.getName().toUpperCase(Locale.getDefault()).contains(keyword))
                                    || (friend.getValue().toUpperCase(Locale.getDefault()).contains(keyword))) {
                                find = true;
                            }
                        }
                        if (find) {
                            dest.add(gift);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return dest;
    }

    /**
     * Measures the text wrapped to at most the given width. The height spec has size 0 and mode 0,
     * which is UNSPECIFIED, so the text takes the full height its wrapped lines need.
     */
    public static int measureTextHeight(TextView textView, int width) {
        int point = 0;
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(point, point));
        return textView.getMeasuredHeight();
    }

    /**
     * Returns null for any position outside the state list, including -1, so callers must check
     * for null.
     */
    private ItemState getItemState(int position) {
        return (itemStates != null && (position > -1) && (itemStates.size() > position)) ? itemStates.get(position) : null;
    }

    /**
     * Draws up to iconLimit receiver icons right away from placeholders, then starts a network
     * load for each receiver with a url that replaces its slot later through iconLoadCallback.
     */
    private void bindReceiverIcons(UserIconGroupView iconGroup, List<FriendDTO> receivers,
                                   int iconLimit) {
        try {
            // Cleared first so a recycled group does not keep the previous gift's icons; the tag
            // tells iconLoadCallback which gift's receivers the group now shows.
            iconGroup.clearIcons();
            iconGroup.setTag(receivers);
            if(FlyTextUtils.isListEmpty(receivers)) {
                return;
            }
            if (defaultIcon == null) {
                defaultIcon = CircleDrawable.wrapScaled(ResourcesCompat.getDrawable(this.resources, R.drawable.rfcards_ic_people_filled_white, null),
                        iconGroup.getIconSize());
            }

            if (iconBuilder == null) {
                iconBuilder = new com.cysario.fly.app.image.LetterTileDrawable.Builder();
                iconBuilder.setTextColor(Color.WHITE);
                iconBuilder.setColors(iconGroup.getResources().getIntArray(R.array.rfcards_background_color_array));
            }

            for (int i = 0; (i < receivers.size() && i < iconLimit); i++) {

                Drawable draw = null;
                // The placeholder is chosen in this order: the Line icon or the Facebook icon when
                // the receiver's value matches that type, then a letter tile from the receiver's
                // name, then the default person icon when the name is empty.
                if (FriendTypeEnum.Line.getValue().equals(receivers.get(i).getValue())) {
                    if (lineIcon == null) {
                        lineIcon = ResourcesCompat.getDrawable(this.resources, R.drawable.ic_line_default, null);
                    }
                    draw = lineIcon;
                } else if (FriendTypeEnum.Facebook.getValue().equals(receivers.get(i).getValue())) {
                    if (facebookIcon == null) {
                        facebookIcon = ResourcesCompat.getDrawable(this.resources, R.drawable.ic_facebook_default, null);
                    }
                    draw = facebookIcon;
                } else {
                    if (FlyTextUtils.isNullOrEmpty(receivers.get(i).getName())) {
                        draw = defaultIcon;
                    } else {
                        iconBuilder.setName(receivers.get(i).getName());
                        draw = iconBuilder.build();
                    }
                }
                iconGroup.addDrawableIcon(draw);

                String iconUrl = receivers.get(i).getUrl();
                if (FlyTextUtils.isNullOrEmpty(iconUrl)) {
                    continue;
                }
                // The slot index is the icon just added, so the loaded bitmap replaces that
                // receiver's placeholder. With three icons added, the third receiver's load
                // targets slot 2.
                new ImageLoader().loadUrlWithListener(FlyApp.getInstance(), iconUrl, 0,
                        new UserIconGroupState(iconGroup, iconGroup.getNowIconCount() - 1), iconLoadCallback, false);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Fades the detail area to transparent and turns the arrow to 360 degrees over 300 ms, while
     * the bottom margin of sendTimeText shrinks to 0 over 500 ms, so the whole set lasts 500 ms.
     */
    private void collapseDetail(final GiftViewHolder holder, AnimatorListenerAdapter listener) {
        try {

            ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.detailLayout, "alpha", holder.detailLayout.getAlpha(), 0);
            alpha.setDuration(300);

            // The margin under sendTimeText is what opens room for the detail area; each animation
            // frame writes it into the layout params and requests a new layout.
            ValueAnimator va = ValueAnimator.ofInt(((LayoutParams) holder.sendTimeText.getLayoutParams()).bottomMargin, 0);
            va.setDuration(500);
            va.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ((LayoutParams) holder.sendTimeText.getLayoutParams()).bottomMargin = value;
                    holder.sendTimeText.requestLayout();
                }
            });
            // Turning from 180 to 360 completes the turn, so the arrow looks the same as the 0
            // degrees used for a closed row at bind time.
            ObjectAnimator rotation = ObjectAnimator.ofFloat(holder.arrowImage, "rotation", holder.arrowImage.getRotation(), 360);
            rotation.setDuration(300);
            // Ending a running set first jumps it to its final values, so the new animators, whose
            // start values were read above, begin from where the old ones were.
            if (holder.animator != null && holder.animator.isRunning()) {
                holder.animator.end();
                holder.animator = null;
            }

            holder.animator = new AnimatorSet();
            if (listener != null) {
                holder.animator.addListener(listener);
            }
            holder.animator.setInterpolator(new AccelerateDecelerateInterpolator());
            holder.animator.playTogether(alpha, va, rotation);
            holder.animator.start();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Mirrors collapseDetail: alpha goes to 1 and the arrow to 180 degrees over 300 ms, while the
     * margin grows to the current height of detailLayout over 500 ms. It takes no end listener.
     */
    private void expandDetail(final GiftViewHolder holder) {
        try {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.detailLayout, "alpha", holder.detailLayout.getAlpha(), 1);
            alpha.setDuration(300);

            ValueAnimator va = ValueAnimator.ofInt(((LayoutParams) holder.sendTimeText.getLayoutParams()).bottomMargin,
                    holder.detailLayout.getHeight());
            va.setDuration(500);
            // AnimatorSet.setInterpolator below applies its interpolator to every child, so the
            // one set here on va is replaced by the set's.
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            va.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ((LayoutParams) holder.sendTimeText.getLayoutParams()).bottomMargin = value;
                    holder.sendTimeText.requestLayout();
                }
            });
            ObjectAnimator rotation = ObjectAnimator.ofFloat(holder.arrowImage, "rotation", holder.arrowImage.getRotation(), 180);
            rotation.setDuration(300);
            if (holder.animator != null && holder.animator.isRunning()) {
                holder.animator.end();
                holder.animator = null;
            }

            holder.animator = new AnimatorSet();
            holder.animator.setInterpolator(new AccelerateDecelerateInterpolator());
            holder.animator.playTogether(alpha, va, rotation);
            holder.animator.start();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void setItems(List<TraceGiftDTO> items) {
        try {
            // The current keyword is applied again, so a new list is shown already filtered.
            allGifts = items;
            applyGifts(filterGifts(allGifts, displayedGifts, keyword));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Positions index the filtered list, not allGifts.
     */
    public TraceGiftDTO getGift(int position) {
        return displayedGifts.get(position);
    }

    @Override
    protected void onBindHeader(HeaderHolder holder, int position) {

    }

    @Override
    protected void onBindFooter(FooterHolder holder, int position) {

    }

    @Override
    protected void onBindItem(final GiftViewHolder holder, final int position) {
        try {
            final TraceGiftDTO gift = getGift(position);
            // Binding the holder into the position's state lets the toggle listener reach the view
            // now showing this gift.
            final ItemState itemState = getItemState(position);
            itemState.holder = holder;
            GiftInfoDTO giftInfo = gift.getGiftInfo();

            try {
                String gift_head = giftInfo.getAppPicUrl();
                new ImageLoader().loadUrlSimple(FlyApp.getInstance(), gift_head, holder.iconImage,
                        R.drawable.full_img_loading, false);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            holder.nameText.setText(giftInfo.getItemName());
            // The name, arrow, detail text and card all carry the position as a tag, since their
            // listeners are shared by every row and read the position from the tapped view.
            holder.nameText.setOnClickListener(toggleClickListener);
            holder.nameText.setTag(position);

            holder.arrowLayout.setVisibility(expandable ? View.VISIBLE : View.GONE);
            holder.arrowLayout.setOnClickListener(toggleClickListener);
            holder.arrowLayout.setTag(position);

            holder.descriptionText.setText(giftInfo.getName());

            holder.sendTimeText
                    .setText(holder.sendTimeText.getResources().getString(
                            R.string.mgm_sendtime,
                            DateUtility.formatDateString(gift.getSendTime(),
                                    DateUtility.Delimiter.SlashAndColonSecond)));

            String firstReciever = "";
            List<FriendDTO> receivers = gift.getReceiverList();
            // Icons are bound from the full receiver list, while the text below looks only at the
            // first two receivers.
            bindReceiverIcons(holder.iconGroup, receivers, holder.iconGroup.getIconLimit());

            // If either of the first two receivers is a Line or Facebook entry, the row shows that
            // channel's text and any names already gathered are dropped. Otherwise each name, or
            // the value when the name is empty, is added with a leading separator.
            for (int i = 0; (i < receivers.size() && i < 2); i++) {
                FriendDTO fdto = receivers.get(i);
                if (FriendTypeEnum.Line.getValue().equals(fdto.getValue())) {
                    holder.friendDescText.setText(R.string.mgm_sendbyline);
                    firstReciever = "";
                    break;
                } else if (FriendTypeEnum.Facebook.getValue().equals(fdto.getValue())) {
                    holder.friendDescText.setText(R.string.mgm_sendbyfb);
                    firstReciever = "";
                    break;
                } else {
                    if (FlyTextUtils.isNullOrEmpty(fdto.getName())) {
                        firstReciever += "、" + fdto.getValue();
                    } else {
                        firstReciever += "、" + fdto.getName();
                    }
                }
            }

            if (!firstReciever.equals("")) {
                // The first character is the leading separator. Receivers "Amy" and one with an
                // empty name and value "0912" build "、Amy、0912", which becomes "Amy、0912"; with a
                // receive count of 5 the row shows it through mgm_people_etc.
                firstReciever = firstReciever.substring(1);
                if (gift.getReceiveCount() > 2) {
                    holder.friendDescText.setText(holder.friendDescText.getResources().getString(
                            R.string.mgm_people_etc, firstReciever, gift.getReceiveCount()));
                } else {
                    holder.friendDescText.setText(firstReciever);
                }
            }

            holder.toDetailText.setTag(position);
            holder.cardView.setTag(position);

            // Restores the expanded or collapsed look without animation, since a recycled holder
            // may carry another item's margin, alpha and rotation. When expanded, the margin is
            // the measured height of descriptionText at its width once the row is laid out, since
            // a freshly created row has no width before that.
            final LayoutParams lp = ((LayoutParams) holder.sendTimeText.getLayoutParams());
            if (itemState.expanded) {
                holder.sendTimeText.post(new Runnable() {
                    @Override
                    public void run() {
                        // By the time the posted task runs, the holder may have been rebound to
                        // another position or the row closed, so the margin is set only if both
                        // still hold.
                        if (itemState.holder == holder && itemState.expanded) {
                            lp.bottomMargin = measureTextHeight(holder.descriptionText, holder.descriptionText.getWidth());
                            holder.sendTimeText.requestLayout();
                        }
                    }
                });
                holder.detailLayout.setAlpha(1);
                holder.arrowImage.setRotation(180);
            } else {
                lp.bottomMargin = 0;
                holder.detailLayout.setAlpha(0);
                holder.arrowImage.setRotation(0);
            }

            holder.sendTimeText.setLayoutParams(lp);
            holder.sendTimeText.requestLayout();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    protected GiftViewHolder onCreateItem(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout's root params are not applied from the
        // parent; the icon's params are cast to RelativeLayout params below.
        View v = View.inflate(parent.getContext(), R.layout.mgm_giftlist_trace_item, null);
        GiftViewHolder holder = new GiftViewHolder(v);

        LayoutParams lp = (LayoutParams) holder.iconImage.getLayoutParams();
        // The image height keeps a 480:267 ratio to the screen width. On a 1080-pixel-wide screen
        // this is 1080 / 480 * 267 = 600.75, truncated to 600.
        lp.height = (int) ((parent.getResources().getDisplayMetrics().widthPixels / 480.0f) * 267.0f);
        holder.iconImage.setLayoutParams(lp);

        // These listeners are attached once per holder because they read the position from tags
        // that onBindItem updates on each bind.
        holder.toDetailText.setOnClickListener(detailClickListener);
        holder.cardView.setOnClickListener(itemClickListener);
        return holder;
    }

    /**
     * Positions that the base adapter counts get a fresh state, open when rows are not expandable
     * and closed otherwise, so earlier open rows are forgotten.
     */
    public void applyGifts(List<TraceGiftDTO> items) {
        try {
            super.setItems(items);
            displayedGifts = items;

            final int length = getItemCount();
            if (itemStates == null) {
                itemStates = new ArrayList<ItemState>();
            } else {
                itemStates.clear();
            }
            for (int i = 0; i < length; i++) {
                ItemState state = new ItemState();
                state.expanded = !expandable;
                itemStates.add(state);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Reports the tap on the detail text to analytics, then passes the tapped position and its
     * gift to the listener; the two steps are in separate try blocks, so a failed analytics call
     * does not block the callback.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventNoParams("禮物到哪兒列表", "點擊看詳細按鈕");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            try {
                int position = (Integer) v.getTag();
                if (listener != null) {
                    listener.onGiftClick(position, displayedGifts.get(position));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Same flow as detailClickListener for a tap anywhere on the card, with a different analytics
     * label.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventNoParams("禮物到哪兒列表", "點擊整個項目");
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            try {
                int position = (Integer) v.getTag();
                if (listener != null) {
                    listener.onGiftClick(position, displayedGifts.get(position));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Toggles the tapped row between open and closed. Both branches record the tapped position, so
     * the next expand knows which row was opened or closed last.
     */
    private OnClickListener toggleClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                final int position = (Integer) v.getTag();
                ItemState state = getItemState(position);
                // The holder was stored by onBindItem, so the animation runs on the view currently
                // showing this position.
                final GiftViewHolder holder = state.holder;
                boolean expand = state.expanded;
                if (expand) {
                    try {
                        AnalyticsTracker.sendEventWithParam("禮物到哪兒列表", "點擊展開收合", "label",
                                "收合");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    state.expanded = false;
                    collapseDetail(holder, null);
                } else {
                    try {
                        AnalyticsTracker.sendEventWithParam("禮物到哪兒列表", "點擊展開收合", "label",
                                "展開");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    state.expanded = true;
                    {
                        // collapse the previously expanded item
                        ItemState last = getItemState(expandedPosition);
                        // The previous row's flag is cleared even when no animation runs, so its
                        // next bind draws it closed. The closing animation runs only when the
                        // listener exists and shouldCollapse, asked with the newly tapped
                        // position, returns true.
                        if (last != null && state != last && last.expanded) {
                            last.expanded = false;
                            if (listener != null && listener.shouldCollapse(position)) {
                                collapseDetail(last.holder, null);
                            }
                        }
                    }
                    expandDetail(holder);
                }
                expandedPosition = position;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };
}
