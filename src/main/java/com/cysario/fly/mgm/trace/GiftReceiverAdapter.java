/*
 * Binds each receiver of a sent gift to a card row: an avatar, a label, the receive or reject
 * state, the usage time, and the reply and cancel rows. Two adapter-wide flags steer the state
 * text for every row, and the constructor computes both once from the order's end date and the
 * send time. setItems rebuilds a per-position icon cache that onBindItem fills lazily.
 * onCreateItem fixes the avatar size that the letter-tile builder and the circle crop read later.
 * Taps on the reply and cancel rows go through two shared listeners, which read the row's position
 * tag and forward the item to the ClickListener.
 */
package com.cysario.fly.mgm.trace;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.BitmapTransformation;
import com.cysario.fly.app.image.CircleDrawable;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.LetterTileDrawable;
import com.cysario.fly.app.utility.BitmapUtils;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.mgm.model.FriendTypeEnum;
import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.cysario.fly.mgm.trace.model.FriendDTO;
import com.cysario.fly.mgm.trace.model.ReceiverItemDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GiftReceiverAdapter extends BaseListAdapter<ReceiverItemDTO, GiftReceiverAdapter.DetailViewHolder, GiftReceiverAdapter.FooterViewHolder, GiftReceiverAdapter.HeaderViewHolder> {

    /**
     * Receives taps on a row's reply-card and cancel rows, with the position read from the tapped
     * row's tag and the item fetched by getItem at that position.
     */
    public interface ClickListener {
        void onReplyClick(int position, ReceiverItemDTO item);

        void onCancelClick(int position, ReceiverItemDTO item);
    }

    private ClickListener listener;
    private Resources resources;

    /**
     * True when more than three days have passed since the send time. It applies to every row,
     * because it comes from the single createTime the constructor receives.
     */
    private boolean receiveExpired = false;
    /**
     * Avatar edge in pixels. It stays 0 until the first onCreateItem sets it to a sixth of the
     * screen width.
     */
    private int iconSize = 0;
    /**
     * Built on the first bind and reused. Each letter tile comes from setName followed by build,
     * so the builder only keeps the last name it was given.
     */
    private LetterTileDrawable.Builder imageBuilder;

    /**
     * Both expiry flags are compared against the clock at construction and never refreshed.
     * orderExpired is assigned first, so a createTime that fails to parse leaves receiveExpired
     * false but keeps orderExpired. Example: a send created at noon has a limit of noon three days
     * later, and any time after that makes receiveExpired true. A null giftInfoDTO or order date
     * is logged, and both flags stay false.
     */
    public GiftReceiverAdapter(Resources res, ClickListener clickListener, GiftInfoDTO giftInfoDTO, String createTime) {
        this.listener = clickListener;
        this.resources = res;

        try {
            orderExpired = giftInfoDTO.getOrderTimeEDate().getTime() < System.currentTimeMillis();

            Calendar receiveCal = Calendar.getInstance();
            receiveCal.setTime(DateUtility.parseDateTime(createTime));
            receiveCal.add(Calendar.DATE, 3);
            receiveExpired = receiveCal.getTimeInMillis() < System.currentTimeMillis();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Keeps iconCaches parallel to the item list, with one empty slot per item. The slots are
     * reset on every call, so icons resolved for an earlier list are never reused by position.
     */
    @Override
    public void setItems(List<ReceiverItemDTO> items) {
        super.setItems(items);
        try {
            if (this.iconCaches == null) this.iconCaches = new ArrayList<>();
            else this.iconCaches.clear();
            for (int i = 0; i < items.size(); i++) {
                IconCache iconCache = new IconCache();
                this.iconCaches.add(iconCache);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Header and footer have no content to bind, so both hooks are empty.
     */
    @Override
    protected void onBindFooter(HeaderViewHolder holder, int position) {

    }

    @Override
    protected void onBindHeader(FooterViewHolder holder, int position) {

    }

    /**
     * Each bind first resets the state-dependent views, because holders are recycled and would
     * otherwise keep the previous item's visibility and text. The icon part runs in its own try,
     * so a failure there is logged and the text fields are still bound. One such failure is a
     * position outside iconCaches.
     */
    @Override
    protected void onBindItem(DetailViewHolder holder, final int position) {
        try {
            ReceiverItemDTO item = getItem(position);
            FriendDTO friend = item.getReceive();

            try {
                String url = friend.getUrl();
                // These shared drawables are loaded on first use and then reused by every row.
                if (this.defaultIcon == null) {
                    defaultIcon = CircleDrawable.wrap(ResourcesCompat.getDrawable(resources, R.drawable.mgm_comm_ico_person, null));
                }

                // The builder reads iconSize here, so it depends on onCreateItem having set it.
                // RecyclerView always creates a holder before binding it.
                if (this.imageBuilder == null) {
                    LetterTileDrawable.Builder builder = new LetterTileDrawable.Builder();
                    builder.setWidth(this.iconSize);
                    builder.setHeight(this.iconSize);
                    builder.setTextColor(Color.WHITE);
                    builder.setColors(holder.friendIcon.getResources().getIntArray(R.array.rfcards_background_color_array));
                    this.imageBuilder = builder;
                }

                // The fallback icon is chosen once per position and kept in the cache.
                // FriendTypeEnum.Line and FriendTypeEnum.Facebook get their type icons, other
                // friends with a name get a letter tile, and friends with neither get the circled
                // person icon.
                IconCache iconCache = this.iconCaches.get(position);
                if (iconCache.icon == null) {
                    Drawable defBkg = defaultIcon;
                    if (FriendTypeEnum.Line.getValue().equals(friend.getValue())) {
                        // Line
                        if (this.lineIcon == null) {
                            this.lineIcon = ResourcesCompat.getDrawable(resources, R.drawable.mgm_ic_type_line, null);
                        }
                        defBkg = this.lineIcon;
                    } else if (FriendTypeEnum.Facebook.getValue().equals(friend.getValue())) {
                        // Facebook
                        if (this.facebookIcon == null) {
                            this.facebookIcon = ResourcesCompat.getDrawable(resources, R.drawable.mgm_ic_type_fb, null);
                        }
                        defBkg = this.facebookIcon;
                    } else if (!FlyTextUtils.isNullOrEmpty(friend.getName())) {
                        // letter icon from the friend's name
                        imageBuilder.setName(friend.getName());
                        defBkg = imageBuilder.build();
                    }
                    iconCache.icon = defBkg;
                }

                // Without a URL the cached icon is shown directly. With a URL, ImageLoader also
                // receives the cached icon, and the transformation crops the download to an
                // iconSize circle, ignoring destWidth and destHeight.
                if (FlyTextUtils.isNullOrEmpty(url)) {
                    holder.friendIcon.setImageDrawable(iconCache.icon);
                } else {
                    new ImageLoader().loadUrlDrawableTransformed(FlyApp.getInstance(), url, holder.friendIcon, iconCache.icon, new BitmapTransformation() {
                        @Override
                        public Bitmap transform(Bitmap bitmap, int destWidth, int destHeight) {
                            return BitmapUtils.createCircleBitmap(bitmap, iconSize, 0);
                        }
                    }, false, false);
                }

            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // friendName and friendValue are always hidden. The single centered label shows the
            // send channel for the two typed friends and the friend's name for everyone else.
            Resources res = holder.friendName.getResources();
            holder.friendValueCenter.setVisibility(View.VISIBLE);
            holder.friendName.setVisibility(View.GONE);
            holder.friendValue.setVisibility(View.GONE);
            if (FriendTypeEnum.Line.getValue().equals(friend.getValue())) {
                holder.friendValueCenter.setText(R.string.mgm_sendbyline);
            } else if (FriendTypeEnum.Facebook.getValue().equals(friend.getValue())) {
                holder.friendValueCenter.setText(R.string.mgm_sendbyfb);
            } else {
                holder.friendValueCenter.setText(friend.getName());
            }

            // These are reset before the switch, so each case below only shows the views its state
            // needs.
            holder.unreceiveText.setVisibility(View.GONE);
            holder.cancelRow.setVisibility(View.GONE);

            holder.giftState.setVisibility(View.GONE);
            holder.giftState.setText("");
            holder.useTime.setVisibility(View.GONE);
            String dateStr;

            // NEW and OVER_DUE share one branch. After the receive window it shows the exceed
            // text; within the window it shows unreceiveText without setting its text, plus the
            // cancel row. ACCEPT and REJECT show the state with the receive date when there is
            // one, and only ACCEPT shows the usage time. CANCEL shows a fixed state text and hides
            // the reply row.
            switch (item.getAccept()) {
                case NEW:
                case OVER_DUE:
                    if (receiveExpired) {
                        holder.unreceiveText.setText(R.string.mgm_where_exceed);
                        holder.unreceiveText.setVisibility(View.VISIBLE);
                        holder.replyCardRow.setVisibility(View.GONE);
                        holder.replyCardLine.setVisibility(View.GONE);
                    } else {
                        holder.unreceiveText.setVisibility(View.VISIBLE);
                        holder.cancelRow.setVisibility(View.VISIBLE);
                        holder.replyCardRow.setVisibility(View.GONE);
                        holder.replyCardLine.setVisibility(View.GONE);
                    }
                    break;
                case ACCEPT:
                    holder.giftState.setVisibility(View.VISIBLE);
                    holder.useTime.setVisibility(View.VISIBLE);
                    holder.replyCardRow.setVisibility(View.VISIBLE);
                    holder.replyCardLine.setVisibility(View.VISIBLE);

                    // Without a receive time, the state view is visible but stays empty from the
                    // reset above.
                    if (item.getReceiveTime() != null) {
                        dateStr = DateUtility.formatDateString(item.getReceiveTime(), DateUtility.Delimiter.Slash);

                        holder.giftState.setText(res.getString(R.string.mgm_where_get, dateStr));
                    }

                    break;
                case REJECT:
                    holder.giftState.setVisibility(View.VISIBLE);
                    holder.replyCardRow.setVisibility(View.VISIBLE);
                    holder.replyCardLine.setVisibility(View.VISIBLE);

                    if (item.getReceiveTime() != null) {
                        dateStr = DateUtility.formatDateString(item.getReceiveTime(), DateUtility.Delimiter.Slash);

                        holder.giftState.setText(res.getString(R.string.mgm_where_reject, dateStr));
                    }
                    break;
                case CANCEL:
                    holder.giftState.setVisibility(View.VISIBLE);
                    holder.giftState.setText(R.string.mgm_receive_cancel);
                    holder.replyCardRow.setVisibility(View.GONE);
                    holder.replyCardLine.setVisibility(View.GONE);
                    break;
                default:
                    holder.giftState.setText("");

                    break;
            }

            // The usage text is always set but only visible on ACCEPT rows. An empty usedTime
            // reads as exceeded once the order end date has passed, or as unused before then.
            if (FlyTextUtils.isNullOrEmpty(item.getUsedTime())) {
                if (orderExpired) {
                    holder.useTime.setText(R.string.mgm_where_exceed_use);
                } else {
                    holder.useTime.setText(R.string.mgm_where_unuse);
                }
            } else {
                dateStr = DateUtility.formatDateString(item.getUsedTime(), DateUtility.Delimiter.Slash);
                holder.useTime.setText(res.getString(R.string.mgm_where_use, dateStr));
            }

            // The shared click listeners read this position tag to find the item.
            holder.replyCardRow.setTag(position);
            holder.cancelRow.setTag(position);
            // A null replyMsgId disables the reply row, its text and its image, and shows the
            // no-reply text. A disabled row delivers no click.
            if (item.getReplyMsgId() == null) {
                holder.replyCardText.setText(R.string.mgm_where_no_replied);
                holder.replyCardText.setEnabled(false);
                holder.replyCardImage.setEnabled(false);
                holder.replyCardRow.setEnabled(false);
            } else {
                holder.replyCardText.setText(R.string.mgm_where_replied_card);
                holder.replyCardText.setEnabled(true);
                holder.replyCardImage.setEnabled(true);
                holder.replyCardRow.setEnabled(true);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Listeners are attached once per holder. They are shared instances and depend on the tag set
     * at bind time. The cast requires the icon's parent in the layout to be a RelativeLayout.
     * Example: on a screen 1080 pixels wide, iconSize becomes 1080 / 6 = 180, so each avatar is
     * laid out at 180 by 180.
     */
    @Override
    protected DetailViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.mgm_gift_trace_detail_item, null);
        DetailViewHolder viewHolder = new DetailViewHolder(view);
        viewHolder.replyCardRow.setOnClickListener(replyClickListener);

        if (this.iconSize == 0) {
            this.iconSize = parent.getResources().getDisplayMetrics().widthPixels / 6;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.friendIcon.getLayoutParams();
        lp.height = lp.width = iconSize;
        viewHolder.friendIcon.setLayoutParams(lp);

        viewHolder.cancelRow.setOnClickListener(cancelClickListener);
        return viewHolder;
    }


    /**
     * Holds the row views, looked up once from the detail item layout so that binding does not
     * search the view tree again.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        private ImageView friendIcon;
        private TextView friendName;
        private TextView friendValue;
        private TextView friendValueCenter;

        private TextView giftState;
        private ImageView replyCardLine;

        private TextView useTime;
        private TextView unreceiveText;
        private TableRow cancelRow;

        private TableRow replyCardRow;
        private ImageView replyCardImage;
        private TextView replyCardText;

        public DetailViewHolder(View view) {
            super(view);
            CardView cv = (CardView) view.findViewById(R.id.card_view);
            friendIcon = (ImageView) view.findViewById(R.id.iv_friend_icon);
            friendName = (TextView) view.findViewById(R.id.tv_friend_name);
            friendValue = (TextView) view.findViewById(R.id.tv_friend_value);
            friendValueCenter = (TextView) view.findViewById(R.id.tv_friend_value_center);
            giftState = (TextView) view.findViewById(R.id.tv_gift_state);
            replyCardLine = (ImageView) view.findViewById(R.id.iv_replycard_line);

            TableRow detailInfoRow = (TableRow) view.findViewById(R.id.tr_detail_info);
            useTime = (TextView) view.findViewById(R.id.tv_usetime);

            useTime  = (TextView) view.findViewById(R.id.tv_usetime);
            unreceiveText = (TextView) view.findViewById(R.id.tv_unreceive);

            cancelRow = (TableRow) view.findViewById(R.id.tr_cancel);

            replyCardRow = (TableRow) view.findViewById(R.id.tr_replycard);
            replyCardImage = (ImageView) view.findViewById(R.id.iv_replycard);
            replyCardText = (TextView) view.findViewById(R.id.tv_replycard);
        }
    }

    /**
     * Empty holder types that only fill BaseListAdapter's header and footer type parameters.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected HeaderViewHolder() {
            super(null);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        protected FooterViewHolder() {
            super(null);
        }
    }

    /**
     * Slot for one position's resolved fallback icon, so the letter tile is built once per item
     * rather than on every bind.
     */
    class IconCache {
        public Drawable icon;
    }

    private List<IconCache> iconCaches;
    private Drawable defaultIcon = null;
    private Drawable facebookIcon = null;
    private Drawable lineIcon = null;

    /**
     * One listener serves every reply row. A missing tag makes the Integer unboxing throw, and
     * that exception is only logged.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int position = (Integer) v.getTag();
                if (listener != null) {
                    listener.onReplyClick(position, getItem(position));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Same pattern as the reply listener, but it forwards to onCancelClick.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int position = (Integer) v.getTag();
                if (listener != null) {
                    listener.onCancelClick(position, getItem(position));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Whether the order's end date had passed at construction. It selects the text for rows that
     * have no usage time.
     */
    private boolean orderExpired = false;
}
