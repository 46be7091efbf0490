/*
 * Binds product history items to list rows that show an image, name, price, original price and an
 * overdue label. It also keeps a set of checked row positions for edit mode. Each row's check box
 * carries its position as a tag. A shared listener reads that tag to update the selection and
 * tells the HistoryActionListener whether the delete footer should show. The adapter keeps its own
 * items list alongside the superclass list, and remove deletes from both.
 */
package com.cysario.fly.history;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.history.product.ProductHistoryItem;
import com.teldebex.e7plife.R;

import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ProductHistoryAdapter extends ArrayAdapter<ProductHistoryItem> {
    private Context context;
    /**
     * This is the list passed in by the fragment; getCount, getItem and getView read it rather
     * than the superclass list.
     */
    private List<ProductHistoryItem> items;
    /**
     * Positions of checked rows, with no duplicates.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    private HistoryActionListener actionListener;
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // position is an Integer, so remove(position) calls remove(Object) and removes the
            // value, not an index: with [4, 1] selected, unchecking row 1 leaves [4].
            Integer position = (Integer) buttonView.getTag();
            if (isChecked) {
                if (selectedPositions.contains(position) == false) {
                    selectedPositions.add(position);
                }
            } else {
                selectedPositions.remove(position);
            }
            // The footer shows while at least one box is checked.
            actionListener.setFooterVisible(selectedPositions.size() != 0);
        }
    };
    private boolean editMode = false;

    public ProductHistoryAdapter(Context context, List<ProductHistoryItem> items, HistoryActionListener actionListener) {
        this.context = context;
        this.items = items;
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public ProductHistoryItem getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, so equal items share an id.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final Activity activity = (Activity) context;
        final LayoutInflater inflater = activity.getLayoutInflater();
        // reuse views
        ViewHolder viewHolder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.history_product_item, parent, false);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.cb_history_product_delete);
            viewHolder.checkBox.setOnCheckedChangeListener(checkListener);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.img_history_product_pic);
            viewHolder.overdueText = (TextView) rowView.findViewById(R.id.txt_history_product_overdue);
            viewHolder.nameText = (TextView) rowView.findViewById(R.id.txt_history_product_name);
            viewHolder.priceText = (TextView) rowView.findViewById(R.id.txt_history_product_price);
            viewHolder.originalPriceText = (TextView) rowView.findViewById(R.id.txt_history_product_orignal_price);
            Paint paint = viewHolder.originalPriceText.getPaint();
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            paint.setAntiAlias(true);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // fill data
        ProductHistoryItem item = items.get(position);
        // The tag is set before setChecked because setChecked can fire checkListener on a recycled
        // row, and the listener reads the tag to know which position changed.
        viewHolder.checkBox.setTag(Integer.valueOf(position));
        viewHolder.checkBox.setChecked(selectedPositions.contains(position));
        new ImageLoader().loadUrlSimple(context, item.getImagePath(), viewHolder.image, R.drawable.full_img_loading, false);
        // The overdue label shows when the deal end date is earlier than the current time.
        viewHolder.overdueText.setVisibility(item.getDealEndDate().before(new Date(System.currentTimeMillis())) ? View.VISIBLE : View.GONE);
        viewHolder.nameText.setText(item.getDealName());
        viewHolder.priceText.setText(String.format(context.getResources().getString(R.string.deal_price), item.getPrice()));
        viewHolder.originalPriceText.setText(String.format(context.getResources().getString(R.string.deal_ori_price), item.getOriginalPrice()));
        // Visibility is reset on every bind because recycled rows may keep a GONE state from a
        // discount-type-3 item.
        viewHolder.originalPriceText.setVisibility(View.VISIBLE);
        // For discount type 3, the discount string replaces the price and the original price is
        // hidden.
        if (item.getDiscountType() == 3) {
            viewHolder.priceText.setText(item.getDiscountString());
            viewHolder.originalPriceText.setVisibility(View.GONE);
        }

        // Check boxes show only in edit mode.
        if (editMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        return rowView;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Notifying makes every visible row bind again and pick up the new check box visibility.
        notifyDataSetChanged();
    }

    /**
     * Return selected positions of adapter, sorted in descending order
     */
    public ArrayList<Integer> getSelectedPositions() {
        // Sorts the internal list in place in descending order, for example [1, 4, 2] becomes [4,
        // 2, 1], and returns that same list rather than a copy.
        Collections.sort(selectedPositions, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs.intValue() > rhs.intValue() ? -1 : 1;
            }
        });
        return selectedPositions;
    }

    /**
     * Clear checkbox selected set of adapter
     *
     */
    public void clearSelection() {
        selectedPositions.clear();
    }

    @Override
    public ProductHistoryItem remove(int position) {
        // The item is removed from both lists so getCount and the superclass stay consistent.
        if (items != null) {
            items.remove(position);
        }
        return super.remove(position);
    }

    private static class ViewHolder {
        CheckBox checkBox;
        ImageView image;
        TextView overdueText;
        TextView nameText;
        TextView priceText;
        TextView originalPriceText;
    }
}
