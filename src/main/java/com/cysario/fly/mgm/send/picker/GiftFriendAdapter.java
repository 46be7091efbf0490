/*
 * Binds the gift rows, each showing a friend's name, value, avatar and gift count with minus and
 * plus controls. Count changes are made on the DTO itself and reported through a
 * SelectionListener, which is asked before any increment; minus needs no check. The list given to
 * the constructor, extended by addFriend, is kept apart from the displayed items, so setItems can
 * copy its counts onto a new list by contact id, as happens on each search. Letter-tile
 * placeholders are cached per position and rebuilt on every setItems.
 */
package com.cysario.fly.mgm.send.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.BitmapTransformation;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.LetterTileDrawable;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BitmapUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class GiftFriendAdapter
        extends BaseListAdapter<SendGiftFriendDTO, GiftFriendAdapter.FriendViewHolder, GiftFriendAdapter.FooterHolder, GiftFriendAdapter.HeaderHolder> {

    /**
     * Shared builder for letter tiles, created on the first bind; its name is changed before each
     * build.
     */
    private LetterTileDrawable.Builder placeholderBuilder;
    /**
     * One entry per row position, refilled with empty entries on each setItems; onBindItem fills
     * in the placeholder lazily.
     */
    private List<AvatarCache> placeholders;
    /**
     * Avatar edge in pixels, fixed on the first onCreateItem and used by both the tiles and the
     * circle crop.
     */
    private int avatarSize = 0;
    /**
     * Friends whose counts are carried into each new list; it starts as the constructor's list,
     * grows through addFriend and is never replaced by setItems.
     */
    private ArrayList<SendGiftFriendDTO> friends;
    private SelectionListener selectionListener;

    // Placeholder drawable kept per list position
    class AvatarCache {
        public Drawable placeholder;
    }

    private View.OnClickListener minusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag is the position set in onBindItem, so it indexes the current items.
                int position = (int) v.getTag();
                SendGiftFriendDTO contact = getItem(position);
                // Counts never go below zero; at zero nothing changes, but the event is still
                // tracked.
                if (contact.getCount() > 0) {
                    contact.setCount(contact.getCount() - 1);
                    selectionListener.updateFriend(contact);
                    notifyDataSetChanged();
                }
                AnalyticsTracker.sendEventWithParam("選擇通訊錄", "減", "label", String.valueOf(contact.getCount()));
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    private View.OnClickListener plusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The listener is asked first, so at the limit a tap changes nothing and nothing
                // is tracked.
                if (selectionListener.canAdd(1)) {
                    int position = (int) v.getTag();
                    SendGiftFriendDTO contact = getItem(position);
                    contact.setCount(contact.getCount() + 1);
                    selectionListener.updateFriend(contact);
                    notifyDataSetChanged();
                    AnalyticsTracker.sendEventWithParam("選擇通訊錄", "加", "label", String.valueOf(contact.getCount()));

                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    public GiftFriendAdapter(ArrayList<SendGiftFriendDTO> friends) {
        this.friends = friends;
    }

    @Override
    public void setItems(List<SendGiftFriendDTO> friends) {
        try {
            // carry the counts of already chosen friends over to the new items
            for (SendGiftFriendDTO selected : this.friends) {
                for (SendGiftFriendDTO contact : friends) {
                    if (contact.getContactId() == selected.getContactId()) {
                        contact.setCount(selected.getCount());
                        selectionListener.updateFriend(contact);
                    }
                }
            }

            if (placeholders == null) {
                placeholders = new ArrayList<>();
            } else {
                placeholders.clear();
            }

            // One empty cache per new row, so cache positions line up with the new items and old
            // tiles are dropped.
            for (int i = 0; i < friends.size(); i++) {
                AvatarCache cache = new AvatarCache();
                placeholders.add(cache);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        super.setItems(friends);
    }

    @Override
    protected FriendViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.mgm_friendlist_item_1, null);
        FriendViewHolder holder = new FriendViewHolder(view);
        ImageView iconView = holder.iconView;

        // avatar is a fifth of the screen width
        if (avatarSize == 0) {
            // e.g. a 1080 px wide screen gives 216; computed once and reused for every later
            // holder.
            avatarSize = parent.getResources().getDisplayMetrics().widthPixels / 5;
        }

        // The square icon size is set once when the holder is made, since holders are reused for
        // other rows.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        params.height = params.width = avatarSize;
        iconView.setLayoutParams(params);
        holder.minusView.setOnClickListener(minusClickListener);
        holder.plusView.setOnClickListener(plusClickListener);

        return holder;
    }

    @Override
    protected void onBindFooter(HeaderHolder holder, int position) {
    }

    @Override
    protected void onBindHeader(FooterHolder holder, int position) {

    }

    @Override
    protected void onBindItem(FriendViewHolder holder, int position) {
        try {
            SendGiftFriendDTO contact = getItem(position);

            // Rows with a count get the activated look and a visible minus button; rows at zero
            // hide minus.
            if (contact.getCount() > 0) {
                holder.nameView.setActivated(true);
                holder.valueView.setActivated(true);
                holder.minusView.setVisibility(View.VISIBLE);
                holder.minusView.setActivated(true);
                holder.plusView.setActivated(true);
                holder.countView.setActivated(true);
            } else {
                holder.nameView.setActivated(false);
                holder.valueView.setActivated(false);
                holder.minusView.setVisibility(View.GONE);
                holder.minusView.setActivated(false);
                holder.plusView.setActivated(false);
                holder.countView.setActivated(false);
            }

            holder.countView.setText(String.valueOf(contact.getCount()));
            // Position tags tell the shared click listeners which row was tapped.
            holder.minusView.setTag(position);
            holder.plusView.setTag(position);
            holder.nameView.setText(contact.getName());
            holder.valueView.setText(contact.getValue());
            holder.position = position;

            try {
                Context context = FlyApp.getInstance();

                // Built on the first bind; onCreateItem has already set avatarSize by then,
                // because a holder is created before it is bound.
                if (placeholderBuilder == null) {
                    LetterTileDrawable.Builder builder = new LetterTileDrawable.Builder();
                    builder.setWidth(avatarSize);
                    builder.setHeight(avatarSize);
                    builder.setTextColor(Color.WHITE);
                    builder.setColors(context.getResources().getIntArray(R.array.rfcards_background_color_array));
                    placeholderBuilder = builder;
                }

                AvatarCache cache = placeholders.get(position);

                if (cache.placeholder == null) {
                    // The builder is reused, so the name is set right before build; the tile then
                    // stays in this position's cache until the next setItems.
                    placeholderBuilder.setName(contact.getName());
                    cache.placeholder = placeholderBuilder.build();
                }

                // Without an icon URL the tile is shown directly; otherwise the tile goes to the
                // loader together with a transformation that crops the bitmap to a circle of
                // avatarSize.
                if (contact.getIconUrl() == null) {
                    holder.iconView.setImageDrawable(cache.placeholder);
                } else {
                    ImageLoader loader = new ImageLoader();
                    loader.loadUrlDrawableTransformed(context, contact.getIconUrl(), holder.iconView, cache.placeholder, new BitmapTransformation() {
                        @Override
                        public Bitmap transform(Bitmap source, int targetWidth, int targetHeight) {
                            return BitmapUtils.createCircleBitmap(source, avatarSize, 0);
                        }
                    }, false, false);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Zeroes the first displayed row with the removed friend's contact id and returns true; it
     * returns false when no shown row matches, e.g. when a search hides it.
     */
    public boolean resetCount(SendGiftFriendDTO deleted) {
        try {
            for (int i = 0; i < getItemCount(); i++) {
                SendGiftFriendDTO friend = getItem(i);
                if (friend.getContactId() == deleted.getContactId()) {
                    friend.setCount(0);
                    return true;
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return false;
    }

    /**
     * Appends to the carry-over list only, not to the displayed items.
     */
    public void addFriend(SendGiftFriendDTO friend) {
        try {
            friends.add(friend);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Holds one row's views, each found once through the cached view finder.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {

        public int position;
        public ImageView iconView;
        public TextView nameView;
        public TextView valueView;
        public ImageView minusView;
        public TextView countView;
        public ImageView plusView;

        public FriendViewHolder(View root) {
            super(root);

            ImageView checkView = (ImageView) ViewUtils.findViewCached(root, R.id.iv_check);
            iconView = (ImageView) ViewUtils.findViewCached(root, R.id.iv_icon);
            nameView = (TextView) ViewUtils.findViewCached(root, R.id.tv_name);
            valueView = (TextView) ViewUtils.findViewCached(root, R.id.tv_value);
            minusView = (ImageView) ViewUtils.findViewCached(root, R.id.iv_minus);
            countView = (TextView) ViewUtils.findViewCached(root, R.id.tv_count);
            plusView = (ImageView) ViewUtils.findViewCached(root, R.id.iv_plus);
        }
    }

    /**
     * The fragment implements this: canAdd is asked before adding the given number of gifts, and
     * updateFriend is called after any count change.
     */
    public interface SelectionListener {
        boolean canAdd(int i);
        void updateFriend(SendGiftFriendDTO friend);
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        protected HeaderHolder() {
            super((View) null);
        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {
        protected FooterHolder() {
            super((View) null);
        }
    }
}
