/*
 * List adapter for member cash items that keeps the full list and a filtered, sorted copy.
 * setItems and refresh rebuild the copy by applying the filter mode and then the sort mode.
 * Because of this, setFilterMode and setSortMode take effect only after the next refresh and
 * notifyDataSetChanged. In selectable mode each row shows a button that reports its item to the
 * listener, enabled only when the item's minimum spend fits the amount.
 */
package com.cysario.fly.membercash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cysario.fly.app.sort.DealEndTimeComparator;
import com.cysario.fly.app.sort.PriceAscComparator;
import com.cysario.fly.app.sort.PriceDescComparator;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.membercash.model.MemberCashDTO;
import com.teldebex.e7plife.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MemberCashAdapter extends BaseAdapter {

    public interface OnItemSelectListener {

        void onItemClick(MemberCashDTO item);
    }

    private Context context;

    private ArrayList<MemberCashDTO> allItems;

    private ArrayList<MemberCashDTO> filteredItems;

    private String titleFormat = "";

    private String contentFormat = "";

    private SimpleDateFormat dateFormat;

    private boolean selectable = false;

    private double amount = 0;

    private int filterMode = 0;

    /**
     * -1 matches no sort case, so items keep their filtered order until a sort mode is set.
     */
    private int sortMode = -1;

    private OnItemSelectListener listener;

    @SuppressLint("SimpleDateFormat")
    public MemberCashAdapter(Context ctx) {

        // With a null context, the formats keep their defaults and dateFormat stays null.
        if (ctx == null) {
            return;
        }

        context = ctx;
        titleFormat = context.getString(R.string.membercash_format_itemtitle);
        contentFormat = context.getString(R.string.membercash_format_itemcontent);
        dateFormat = new SimpleDateFormat(context.getString(R.string.membercash_format_date));
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setItems(ArrayList<MemberCashDTO> items) {
        allItems = items;
        refresh();
    }

    public void setFilterMode(int mode) {
        this.filterMode = mode;
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSortMode(int mode) {
        this.sortMode = mode;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The tag holds the row's item, set in getView, so one shared listener serves every
            // row.
            if (listener != null && view.getTag() != null && view.getTag() instanceof MemberCashDTO) {
                listener.onItemClick((MemberCashDTO) view.getTag());
            }
        }
    };

    // mode 0: unused and not expired, 1: used, 3: unused and expired
    private void applyFilter(int mode) {

        // With no items, filteredItems is emptied if it was already built.
        if (allItems == null || allItems.size() == 0) {
            if (filteredItems != null) {
                filteredItems.clear();
            }
            return;
        }

        // The same list instance is reused and cleared on each refresh.
        if (filteredItems == null) {
            filteredItems = new ArrayList<>();
        }

        filteredItems.clear();

        long now = System.currentTimeMillis();

        for (MemberCashDTO data : allItems) {

            // Used items appear only in mode 1, and unused ones are then split by end time, so any
            // mode other than 0, 1 or 3 yields an empty list.
            if (data.isUsed() && mode == 1) {
                filteredItems.add(data);
                continue;
            }

            if (data.isUsed()) {
                continue;
            }

            Long endTime = data.getEndTime().getTime();

            // For example, an unused item ending in the future appears in mode 0, and the same
            // item after its end time appears in mode 3.
            if (mode == 0 && now < endTime
                    || mode == 3 && now >= endTime) {
                filteredItems.add(data);
            }
        }
    }

    private void applySort(int mode) {

        if (filteredItems == null || filteredItems.size() == 0) {
            return;
        }

        // Modes 0, 1 and 2 sort by deal end time, ascending price and descending price; other
        // modes leave the order as filtered.
        switch (mode) {
            case 0:
                Collections.sort(filteredItems, new DealEndTimeComparator());
                break;
            case 1:
                Collections.sort(filteredItems, new PriceAscComparator());
                break;
            case 2:
                Collections.sort(filteredItems, new PriceDescComparator());
                break;
        }
    }

    @Override
    public int getCount() {

        // Once a filter has built filteredItems, it takes precedence over allItems, even when it
        // is empty.
        if (filteredItems != null) {
            return filteredItems.size();
        }
        return allItems == null ? 0 : allItems.size();
    }

    @Override
    public MemberCashDTO getItem(int position) {

        if (filteredItems != null) {
            return filteredItems.get(position);
        }

        return allItems == null ? null : allItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = View.inflate(context, R.layout.member_cash_listitem, null);
        }

        Button btnSelect = (Button) ViewUtils.findViewCached(view, R.id.btn_select);
        TextView tvTitle = (TextView) ViewUtils.findViewCached(view, R.id.tv_title);
        TextView tvContent = (TextView) ViewUtils.findViewCached(view, R.id.tv_content);
        MemberCashDTO item = getItem(position);

        if (item == null) {
            return null;
        }

        // The cast drops the fraction, so an amount of 99.9 prints as 99.
        tvTitle.setText(String.format(titleFormat, (int) item.getAmount()));

        tvContent.setText(String.format(contentFormat, (int) item.getMinimumAmount(),
                item.getCode(), item.getChannelRestrict(),
                dateFormat.format(item.getStartTime()), dateFormat.format(item.getEndTime())));

        if (selectable) {
            btnSelect.setVisibility(View.VISIBLE);
            // For example, an item needing a 500 minimum with an amount of 480 shows a disabled
            // button.
            btnSelect.setEnabled(item.getMinimumAmount() <= amount);
            btnSelect.setOnClickListener(clickListener);
            btnSelect.setTag(item);
        } else {
            btnSelect.setVisibility(View.GONE);
        }

        return view;
    }

    public void refresh() {

        // The filter must run before the sort, because sorting works on the list the filter
        // builds.
        applyFilter(filterMode);
        applySort(sortMode);
    }
}
