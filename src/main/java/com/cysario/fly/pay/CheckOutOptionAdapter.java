/*
 * Lists the items of one checkout option group at a time, and shows sold-out items with a
 * formatted label in a disabled row. The constructor starts on the first group. nextOption steps
 * to the next group and makes the list redraw. getItem, getCount, getView and isEnabled all read
 * the current group's item list. selectedIndex is shared: setSelectedPosition writes it, and
 * nextOption uses it as the index of the current group.
 */
package com.cysario.fly.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.widget.SelectableListAdapter;
import com.teldebex.e7plife.R;

import java.util.List;

public class CheckOutOptionAdapter extends SelectableListAdapter<List<CheckOutDTO.OptionDTO>> {

    private Context context;
    private List<CheckOutDTO.OptionDTO> options;
    private List<CheckOutDTO.OptionItemDTO> optionItems;
    private int selectedIndex = 0;
    private String text1 = "";
    private String soldOutFormat = "";

    public CheckOutOptionAdapter(Context context, List<CheckOutDTO.OptionDTO> optionDTOList) {
        this.context = context;
        this.options = optionDTOList;
        // The list must hold at least one group, since an empty list makes get(0) throw here.
        CheckOutDTO.OptionDTO temp = optionDTOList.get(0);
        this.optionItems = temp.getOptionItems();
        this.text1 = temp.getName();
        // getView passes the item name as the only argument to this format.
        soldOutFormat = context.getString(R.string.option_soldout_text);
    }

    @Override
    public void setSelectedPosition(int pos) {
        selectedIndex = pos;
    }

    public String getTitle() {
        return text1;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public CheckOutDTO.OptionItemDTO getItem(int position) {
        // An index outside the current items, or a null item list, is logged with the group title
        // and yields null instead of an exception.
        try {
            return this.optionItems.get(position);
        } catch (Exception e) {
            LogUtils.logExceptionWithMessage(e, "title=[%s]", getTitle());
        }
        return null;
    }

    @Override
    public int getCount() {
        return (optionItems == null) ? 0 : optionItems.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionViewHolder mHolder;
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.widget_ksingleline_pop_listview_item, parent, false);
            mHolder = new OptionViewHolder();
            mHolder.label = convertView.findViewById(R.id.tv_ksingleline_pop_listview_text);
            convertView.setTag(mHolder);


        } else {
            mHolder = (OptionViewHolder) convertView.getTag();
        }
        CheckOutDTO.OptionItemDTO item = getItem(position);
        if(item != null) {
            // A limit of zero or below counts as sold out, so limit 0 gives the sold-out label and
            // a disabled row. The enabled state is set in both branches so a recycled row does not
            // keep the previous row's state.
            if(item.getLimit() <= 0) {
                mHolder.label.setText(String.format(soldOutFormat, item.getName()));
                mHolder.label.setEnabled(false);
            } else {
                mHolder.label.setText(item.getName());
                mHolder.label.setEnabled(true);
            }
        }
        return convertView;
    }

    /**
     * 移到下一個選項
     */
    public void nextOption() {
        // Does nothing on the last group: with three groups and selectedIndex 2, the test 2 < 2
        // fails.
        if(selectedIndex < options.size() - 1) {
            selectedIndex++;
            CheckOutDTO.OptionDTO temp = options.get(selectedIndex);
            this.optionItems = temp.getOptionItems();
            this.text1 = temp.getName();
            // Invalidation makes the list query getCount and getView again for the new group's
            // items.
            this.notifyDataSetInvalidated();
        }
    }

    @Override
    public void setItems(List<CheckOutDTO.OptionDTO> items) {
        // Only the group list is replaced. The shown items and title stay those of the current
        // group until nextOption runs.
        this.options = items;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean response = false;
        try{
            CheckOutDTO.OptionItemDTO item = getItem(position);
             response = (item != null && item.getLimit() > 0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return response;
    }

    private class OptionViewHolder {
        TextView label;

    }
}
