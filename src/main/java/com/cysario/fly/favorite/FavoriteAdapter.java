/*
 * Binds FavoriteDeal items to list rows in two modes: select mode shows a checkbox on each row,
 * and normal mode shows a notification toggle. Selection is kept by deal bid in selectedIds rather
 * than in the views, so getView restores the checked state of recycled rows from that set. The row
 * listeners are shared objects that read the clicked view's tag, which is the bid for the checkbox
 * and the position for the toggle. They report changes through FavoriteAdapterListener.
 */
package com.cysario.fly.favorite;

import android.content.Context;
import android.graphics.Paint;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.favorite.deal.FavoriteDeal;
import com.teldebex.e7plife.R;

import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

public class FavoriteAdapter extends com.nhaarman.listviewanimations.ArrayAdapter<FavoriteDeal> {

    private Context context;
    /**
     * This list is the backing data that getItem, getCount and getView read. The caller's list is
     * stored as given.
     */
    private List<FavoriteDeal> items;
    /**
     * Holds the bids of checked rows. Because it is a set, adding the same bid twice keeps a
     * single entry.
     */
    private TreeSet<UUID> selectedIds = new TreeSet<UUID>();
    private FavoriteAdapterListener listener;
    private int themeResId;
    /**
     * Changed only by setSelectMode; it decides whether each row shows the checkbox or the notify
     * button.
     */
    private boolean selectMode = false;


    public interface FavoriteAdapterListener {
        /**
         * The argument is true while at least one row is selected and false once the set is empty.
         */
        public void onSelectAllChanged(boolean isCheckedOrParticularListIsEmpty);

        /**
         * Called when the notification toggle of an item changes.
         *
         * @param position The position of the item.
         * @param isNotifyOn Whether the notification toggle is now selected.
         */
        public void onNotifyChanged(int position, boolean isNotifyOn);
    }

    public FavoriteAdapter(Context context, List<FavoriteDeal> items, FavoriteAdapterListener listener, int themeResId) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.themeResId = themeResId;
    }

    private static class ViewHolder {
        CheckBox checkBox;
        ImageView picture;
        TextView overdueText;
        TextView nameText;
        TextView priceText;
        TextView originalPriceText;
        ImageView notifyButton;
    }

    @Override
    public FavoriteDeal getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated through this themed wrapper so they follow themeResId.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, themeResId);
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(themedContext);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.favorite_product_item, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_favorite_product_delete);
            // a) Set up the listener to respond user's select action.
            holder.checkBox.setOnClickListener(checkListener);

            holder.picture = (ImageView) convertView.findViewById(R.id.img_favorite_product_pic);
            holder.overdueText = (TextView) convertView.findViewById(R.id.txt_favorite_product_overdue);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_favorite_product_name);
            holder.priceText = (TextView) convertView.findViewById(R.id.txt_favorite_product_price);
            holder.originalPriceText = (TextView) convertView.findViewById(R.id.txt_favorite_product_orignal_price);
            // b) Paint a strike-through line on the original price text.
            Paint textPaint = holder.originalPriceText.getPaint();
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            textPaint.setAntiAlias(true);

            holder.notifyButton = (ImageView) convertView.findViewById(R.id.btn_favorite_product_notification);
            // c) Set up the listener to respond notify button action.
            holder.notifyButton.setOnClickListener(notifyListener);

            // The holder is kept on the row view, so a recycled row skips the lookups and listener
            // setup above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FavoriteDeal someDeal = items.get(position);
        // d) Tag bid for user's select action further handling.
        holder.checkBox.setTag(someDeal.getBid());
        // The checked state is restored from selectedIds, so a recycled row does not keep the
        // previous deal's tick.
        holder.checkBox.setChecked(selectedIds.contains(someDeal.getBid()));

        ImageLoader imgLoader = new ImageLoader();
        imgLoader.loadUrlSimple(context, someDeal.getImagePath(), holder.picture, R.drawable.full_img_loading, false);
        // The end date is compared with the clock at bind time, so a deal that expires while on
        // screen only shows the label at its next bind.
        holder.overdueText.setVisibility(someDeal.getDealEndDate().before(new Date(System.currentTimeMillis())) ? View.VISIBLE : View.GONE);
        holder.nameText.setText(someDeal.getDealName());
        // Display type 3 shows a custom discount text instead of the price
        if (someDeal.getDiscountDisplayType() == 3)
            holder.priceText.setText(someDeal.getDiscountString());
        else
            holder.priceText.setText(String.format(context.getResources().getString(R.string.deal_price), someDeal.getDisplayPrice()));
        holder.originalPriceText.setText(String.format(context.getResources().getString(R.string.deal_ori_price), someDeal.getOriPrice()));
        // The toggle is reset from isAppNotice on every bind, so a tap that is not saved back into
        // the deal is undone at the next redraw.
        holder.notifyButton.setSelected(someDeal.isAppNotice());

        // e) Tag the notify button with the position, for the listener to retrieve the item index.
        holder.notifyButton.setTag(position);

        // Select mode swaps the two controls, and setSelectMode redraws all rows so the swap
        // appears at once.
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.notifyButton.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.notifyButton.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void clearSelection() {
        // Does not redraw, so visible checkboxes keep their state until their next getView.
        this.selectedIds.clear();
    }

    public TreeSet<UUID> getSelectedIds() {
        // Returns the set itself, so changes made by the caller change the adapter's selection
        // directly.
        return selectedIds;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FavoriteDeal remove(int index) {

        // Removes the entry from the list this adapter reads for count and items, then calls the
        // base class removal.
        if (items != null) {
            items.remove(index);
        }
        return super.remove(index);
    }

    public void setSelectMode(boolean enabled) {
        this.selectMode = enabled;
        this.notifyDataSetChanged();
    }

    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox cb = (CheckBox) v;
            boolean selected = cb.isChecked();

            // f) Add the selected item into the selectedIds set.
            if (selected)
                selectedIds.add((UUID) v.getTag());
            else
                selectedIds.remove(v.getTag());
            // The listener is called without a null check. The argument is true while any row is
            // still selected, so unchecking the last one sends false.
            listener.onSelectAllChanged(selectedIds.size() != 0);
        }
    };
    private View.OnClickListener notifyListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The view state is flipped first. The new state and the row position from the tag
            // then go to the listener, which has to find the deal by that position.
            v.setSelected(!v.isSelected());
            listener.onNotifyChanged((int) v.getTag(), v.isSelected());
        }
    };
}
