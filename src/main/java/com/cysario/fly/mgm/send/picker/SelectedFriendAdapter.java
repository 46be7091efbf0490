/*
 * Shows the friends picked to receive a gift as a list of rows, each with an avatar, a name and a
 * delete button. It keeps a parallel list of ItemState entries, one per item at the same index, so
 * each row's letter-tile placeholder icon is built once and reused. setItems, addItem and
 * removeItem change both lists together, and onBindItem reads itemStates by the item's position.
 * Tapping delete drops the row locally and then reports the friend to the OnFriendRemoveListener,
 * while updateCount lets the caller push a friend's new count, which updates, appends or removes a
 * row.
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
import com.cysario.fly.app.utility.BitmapUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedFriendAdapter extends BaseListAdapter<SendGiftFriendDTO, SelectedFriendAdapter.FriendViewHolder, SelectedFriendAdapter.FooterViewHolder, SelectedFriendAdapter.HeaderViewHolder> {

    /**
     * Parallel to the adapter's items, index for index; stays null until setItems first runs.
     */
    private List<ItemState> itemStates;
    /**
     * Created on the first bind and shared by every row; its name is overwritten just before each
     * build, so it holds no per-row state between builds.
     */
    private LetterTileDrawable.Builder iconBuilder;
    /**
     * Zero means not yet measured; onCreateItem sets it to a fifth of the screen width (1080 px
     * wide gives 216), and it sizes both the letter tile and the circular crop.
     */
    private int avatarSize = 0;
    private OnFriendRemoveListener removeListener;

    /**
     * Caches one row's placeholder drawable; icon stays null until that row is first bound.
     */
    class ItemState {
        public Drawable icon;
    }

    /**
     * The delete button's tag holds the row's DTO, and looking it up by contact id finds its
     * current index even after earlier rows were removed.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                SendGiftFriendDTO item = (SendGiftFriendDTO)view.getTag();
                int pos = indexOfFriend(item);
                if (pos > -1) {
                    removeItem(pos);
                    notifyItemRemoved(pos);
                }
                // The listener is told of the removal even when no matching row was found.
                removeListener.onRemove(item);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    public interface OnFriendRemoveListener {
        public void onRemove(SendGiftFriendDTO friend);
    }

    /**
     * Linear scan comparing contact ids; returns the first match, or -1 when none matches or the
     * scan throws.
     */
    private int indexOfFriend(SendGiftFriendDTO friend) {
        try {
            for (int i = 0; i < getItemCount(); i++) {
                SendGiftFriendDTO item = getItem(i);
                if (item.getContactId() == friend.getContactId()) {
                    return i;
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return -1;
    }

    @Override
    public void removeItem(int pos) {
        // The base list is changed first, then the matching ItemState, so both lists stay the same
        // length.
        super.removeItem(pos);

        try {
            itemStates.remove(pos);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void setItems(List<SendGiftFriendDTO> items) {
        try {
            if (itemStates == null) {
                itemStates = new ArrayList<ItemState>();
            } else {
                itemStates.clear();
            }
            for (int i = 0; i < items.size(); i++) {
                ItemState is = new ItemState();
                itemStates.add(is);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        super.setItems(items);
    }

    /**
     * Appends to both lists so the new item's index matches its ItemState.
     */
    public void addItem(SendGiftFriendDTO item) {

        super.add(item);

        try {
            ItemState is = new ItemState();
            itemStates.add(is);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Sums each friend's count, e.g. counts 2 and 3 give 5; if the loop throws, the sum so far is
     * returned.
     */
    public int getTotalCount() {
        int total = 0;

        try {
            for (int i = 0; i < getItemCount(); i++) {
                SendGiftFriendDTO item = getItem(i);
                total += item.getCount();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return total;
    }

    @Override
    protected void onBindFooter(HeaderViewHolder viewHolder, int pos) {
        //no use
    }

    @Override
    protected void onBindHeader(FooterViewHolder viewHolder, int pos) {
        //no use
    }

    /**
     * Binds one friend row: wires the delete button, ensures a cached placeholder icon, then shows
     * either that icon or a remote image cropped to a circle.
     */
    @Override
    protected void onBindItem(FriendViewHolder viewHolder, final int pos) {
        try {
            SendGiftFriendDTO item = getItem(pos);
            Context context = FlyApp.getInstance();

            viewHolder.deleteButton.setOnClickListener(onItemClickListener);
            // The listener is shared by all rows, so the tag is what tells it which friend was
            // tapped.
            viewHolder.deleteButton.setTag(item);

            try {
                // The tile builder uses avatarSize, which onCreateItem has set before any row is
                // bound.
                if (iconBuilder == null) {
                    LetterTileDrawable.Builder builder = new LetterTileDrawable.Builder();
                    builder.setWidth(avatarSize);
                    builder.setHeight(avatarSize);
                    builder.setTextColor(Color.WHITE);
                    builder.setColors(context.getResources().getIntArray(R.array.rfcards_background_color_array));
                    iconBuilder = builder;
                }


                ItemState state = itemStates.get(pos);
                // The placeholder is built only on first bind, then reused on later rebinds of the
                // same item.
                if (state.icon == null) {
                    LetterTileDrawable.Builder builder = iconBuilder;
                    builder.setName(item.getName());
                    state.icon = builder.build();
                }


                // Without a URL the letter tile is final; otherwise the loader shows it while
                // loading and the result is cropped to an avatarSize circle.
                if (item.getIconUrl() == null) {
                    viewHolder.avatar.setImageDrawable(state.icon);
                } else {

                    new ImageLoader().loadUrlDrawableTransformed(context, item.getIconUrl(), viewHolder.avatar,
                            state.icon, new BitmapTransformation() {
                                @Override
                                public Bitmap transform(Bitmap bitmap, int drawableWidth, int drawableHeight) {
                                    return BitmapUtils.createCircleBitmap(bitmap, avatarSize, 0);
                                }
                            }, false, false);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            viewHolder.nameText.setText(item.getName());
            viewHolder.position = pos;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    protected FriendViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.mgm_friendlist_selected_item, null);
        FriendViewHolder viewHolder = new FriendViewHolder(view);

        ImageView avatar = viewHolder.avatar;
        // Measured once, from the first parent that creates a row.
        if (this.avatarSize == 0) {
            this.avatarSize = parent.getResources().getDisplayMetrics().widthPixels / 5;
        }

        // The cast needs the avatar's parent in the row layout to be a RelativeLayout; only the
        // width is forced.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)avatar.getLayoutParams();
        layoutParams.width = avatarSize;
        avatar.setLayoutParams(layoutParams);

        return viewHolder;
    }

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
     * Looks up the row's avatar, name and delete button once per created view.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public ImageView avatar;
        public TextView nameText;
        public ImageView deleteButton;

        public FriendViewHolder(View view) {
            super(view);
            avatar = (ImageView) ViewUtils.findViewCached(view, R.id.iv_icon);
            nameText = (TextView) ViewUtils.findViewCached(view, R.id.tv_name);
            deleteButton = (ImageView) ViewUtils.findViewCached(view, R.id.iv_delete);
        }
    }

    public void setOnRemoveListener(OnFriendRemoveListener l) {
        this.removeListener = l;
    }

    /**
     * Applies a friend's new count by contact id: a count of 0 removes the matching row, any other
     * count updates it in place, and an unknown friend with a positive count is appended.
     */
    public void updateCount(SendGiftFriendDTO item) {
        try {
            for (int i = 0; i < getItemCount(); i++) {
                SendGiftFriendDTO cur = getItem(i);
                if (cur.getContactId() == item.getContactId()) {
                    if (item.getCount() == 0) {
                        removeItem(i);
                        notifyItemRemoved(i);
                        // With 4 rows and a match at 1, the count is 3 after removal, so rows 1
                        // and 2 are rebound and their stored positions refreshed.
                        notifyItemRangeChanged(i, getItemCount() - i);
                    } else {
                        // The count is copied onto the list's own DTO; the caller's object is kept
                        // only when the friend is appended.
                        cur.setCount(item.getCount());
                        notifyDataSetChanged();
                    }
                    return;
                }
            }
            // An unknown friend with a count of 0 or less is ignored.
            if (item.getCount() > 0) {
                addItem(item);
                notifyItemInserted(getItemCount() - 1);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
