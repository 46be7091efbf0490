/*
 * Feeds a RecyclerView, through BaseListAdapter, with a header showing a total count followed by
 * deposit entries that each expand to reveal a grid of cups and a list of transactions. setItems
 * builds an ItemState per entry, parallel to the item list, holding its expanded flag, its two
 * child adapters and a detail height worked out ahead of time by measuring cup and transaction
 * rows. onBindItem applies that state at once, while a click on a row animates the change by
 * fading the detail area, sliding the bottom text through its top margin and rotating the arrow.
 * Adapter positions include the header, so getItemState shifts them down by one. An
 * OnItemToggleListener decides whether opening one row closes the row that was selected before.
 */
package com.cysario.fly.membershipcard.deposit;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtility;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.membershipcard.detail.model.DepositItemDTO;
import com.cysario.fly.membershipcard.detail.model.TransHistoryDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DepositHistoryAdapter extends BaseListAdapter<DepositItemDTO, DepositHistoryAdapter.ItemViewHolder, DepositHistoryAdapter.HeaderViewHolder, DepositHistoryAdapter.EmptyViewHolder> {


    /**
     * Starting value of every item's expanded flag; setItems sets each one to the inverse of this.
     */
    private boolean startCollapsed = true;
    private Context context;
    /**
     * Adapter position of the row clicked last, header included; -1 means none, for which
     * getItemState returns null.
     */
    private int selectedPosition = -1;

    /**
     * Number shown in the header; setTotalCount only stores it, and it appears on the next header
     * bind.
     */
    private int totalCount = 0;
    /**
     * Toggles the clicked row, using the position that onBindItem stored in the root layout's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // A root that has never been bound has no tag, and the cast then throws; the catch
                // below logs it and nothing toggles.
                int position = (int) v.getTag();
                ItemState currentState = getItemState(position);
                ItemViewHolder viewHolder = currentState.holder;

                if (currentState.expanded) {
                    currentState.expanded = false;
                    collapseDetail(viewHolder, null);

                } else {
                    currentState.expanded = true;
                    // State of the row selected before this click; it can be the same object as
                    // currentState when a row is reopened.
                    ItemState selState = getItemState(selectedPosition);
                    if (selState != null) {
                        if (currentState != selState && selState.expanded) {
                            // The previous item's flag is cleared only when it is collapsed, so its
                            // state matches what is shown.
                            if (toggleListener != null && toggleListener.shouldCollapseOthers(position)) {
                                selState.expanded = false;
                                // A recycled holder may now be showing another row, so the old row
                                // is animated only if the holder's tag still matches its position;
                                // either way its flag is cleared, so its next bind draws it
                                // collapsed.
                                if (selState.holder != null && Integer.valueOf(selectedPosition).equals(selState.holder.rootLayout.getTag())) {
                                    collapseDetail(selState.holder, null);
                                }
                            }
                        }
                    }

                    expandDetail(viewHolder);

                }

                // Updated on collapse as well as expand, so the next expansion compares against
                // this row.
                selectedPosition = position;

            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    private OnItemToggleListener toggleListener;
    /**
     * Height of one row of cups, measured once in the constructor and reused for every item.
     */
    private int cupItemHeight = 0;
    /**
     * Fixed padding added to every detail height: two and a half times space16.
     */
    private int detailBaseHeight = 0;
    private int space16 = 0;
    /**
     * Width that rows are measured against; onCreateItem gives each row root the same width so the
     * measured heights fit.
     */
    private int detailAreaWidth = 0;
    private LayoutInflater inflater;
    private List<ItemState> itemStates;
    Calendar calendar;

    public DepositHistoryAdapter(Context context, OnItemToggleListener toggleListener, boolean startCollapsed) {
        try {
            this.context = context;
            this.toggleListener = toggleListener;
            this.startCollapsed = startCollapsed;
            setHasHeader(true);
            inflater = LayoutInflater.from(context);
            space16 = context.getResources().getDimensionPixelSize(R.dimen.order_space_16);
            // For example, with space16 at 48 px this gives 48 + 48 + 24 = 120 px.
            detailBaseHeight = (space16) + (space16) + (space16 / 2);

            detailAreaWidth = context.getResources().getDisplayMetrics().widthPixels - (space16);

            // A throwaway cup adapter provides a template cell at position 0, so that a cup row's
            // height is known before any items arrive.
            CupHistoryAdapter cupAdapter = new CupHistoryAdapter(inflater);
            View view = cupAdapter.getView(0, null, null);
            cupItemHeight = measureViewHeight(view, detailAreaWidth);
            LogUtils.logDebug("[%s] cupItemHeight=[%d] dp16=[%d] detailAreaWidth=[%d] screenWidth=[%d]",
                    "MembershipCardDepositAdapter",
                    cupItemHeight,
                    space16,
                    detailAreaWidth,
                    context.getResources().getDisplayMetrics().widthPixels);

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * The width may shrink to fit but cannot exceed parentWidth, and the height is left unbounded,
     * so the result is the view's natural height at that width. A view inflated without a parent
     * has no layout params, so width and WRAP_CONTENT params are supplied first.
     */
    public static int measureViewHeight(View view, int parentWidth) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(parentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.measure(widthMeasureSpec, heightMeasureSpec);

        return view.getMeasuredHeight();
    }

    /**
     * With a header, adapter position 1 maps to itemStates[0] and position 0 (the header itself)
     * returns null, as does any position outside the list or a call made before setItems.
     */
    private ItemState getItemState(int position) {
        ItemState state = null;
        if (hasHeader()) {
            if (itemStates != null && (position - 1) > -1 && itemStates.size() > (position - 1)) {
                state = itemStates.get(position - 1);
            }

        } else {
            if (itemStates != null && position > -1 && itemStates.size() > position) {
                state = itemStates.get(position);
            }
        }

        return state;
    }

    /**
     * Animates a row closed: the detail fades to 0 over 300 ms, the bottom text's top margin
     * shrinks to 0 over 500 ms and the arrow turns to 90 degrees. All start values are read from
     * the views, so a half-finished opening reverses from where it is.
     */
    private void collapseDetail(ItemViewHolder holder, AnimatorListenerAdapter lis) {
        try {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.detailLayout, "alpha", holder.detailLayout.getAlpha(), 0f);
            alpha.setDuration(300);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bottomText.getLayoutParams();

            ValueAnimator va = ValueAnimator.ofInt(params.topMargin, 0);
            va.setDuration(500);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        Integer value = (Integer) animation.getAnimatedValue();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bottomText.getLayoutParams();
                        params.topMargin = value;
                        holder.bottomText.requestLayout();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });


            ObjectAnimator arrowRotate = ObjectAnimator.ofFloat(holder.arrowIcon, "rotation", holder.arrowIcon.getRotation(), 90f);
            arrowRotate.setDuration(300);

            // Ends any set still running on this holder before replacing it, so two sets never
            // drive the same views at once.
            if (holder.animator != null && holder.animator.isRunning()) {
                holder.animator.end();
                holder.animator = null;
            }

            holder.animator = new AnimatorSet();
            // Every caller in this class passes null.
            if (lis != null) {
                holder.animator.addListener(lis);
            }
            holder.animator.setInterpolator(new AccelerateDecelerateInterpolator());


            holder.animator.playTogether(alpha, va, arrowRotate);
            holder.animator.start();

        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }

    }

    /**
     * Mirror of collapseDetail: fades the detail to 1, grows the top margin to the detail's height
     * and turns the arrow to 270 degrees.
     */
    private void expandDetail(ItemViewHolder holder) {
        try {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.detailLayout, "alpha", holder.detailLayout.getAlpha(), 1f);
            alpha.setDuration(300);


            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bottomText.getLayoutParams();
            // The target height comes from the layout params that onBindItem sets to detailHeight,
            // so the holder must have been bound before it can be expanded.
            ValueAnimator va = ValueAnimator.ofInt(params.topMargin, holder.detailLayout.getLayoutParams().height);
            va.setDuration(500);
            va.setInterpolator(new AccelerateDecelerateInterpolator());

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        Integer value = (Integer) animation.getAnimatedValue();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bottomText.getLayoutParams();
                        params.topMargin = value;
                        holder.bottomText.requestLayout();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });

            ObjectAnimator arrowRotate = ObjectAnimator.ofFloat(holder.arrowIcon, "rotation", holder.arrowIcon.getRotation(), 270f);
            arrowRotate.setDuration(300);


            if (holder.animator != null && holder.animator.isRunning()) {
                holder.animator.end();
                holder.animator = null;
            }

            holder.animator = new AnimatorSet();

            holder.animator.setInterpolator(new AccelerateDecelerateInterpolator());
            holder.animator.playTogether(alpha, va, arrowRotate);
            holder.animator.start();

        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void setItems(List<DepositItemDTO> items) {
        try {
            super.setItems(items);
            if (itemStates == null) {
                itemStates = new ArrayList<>();
            } else {
                itemStates.clear();
            }

            int nowItemCount = items.size();
            LogUtils.logDebug("nowItemCount=[%d]", nowItemCount);

            for (int i = 0; i < items.size(); i++) {
                ItemState itemState = new ItemState();
                itemStates.add(itemState);
                itemState.expanded = !startCollapsed;
                DepositItemDTO item = items.get(i);
                int viewCount = 0;

                // Pads the cup count to full rows of four; for example, a total of 6 becomes 8
                // grid cells, and the adapter also receives the real total and the remaining
                // amount.
                int multipleViewCount = roundUpToMultiple(item.getTotalAmount(), 4);
                CupHistoryAdapter cupAdapter = new CupHistoryAdapter(inflater);
                cupAdapter.setCounts(multipleViewCount, item.getTotalAmount(), item.getRemainAmount());
                itemState.cupAdapter = cupAdapter;

                TransitionHistoryAdapter tranHistoryAdapter = new TransitionHistoryAdapter(context);
                tranHistoryAdapter.setItems(item.getTransHistory());
                tranHistoryAdapter.setFirstLineVisible(item.isNew());
                itemState.historyAdapter = tranHistoryAdapter;

                // Cups are laid out four per row
                int cupRowCount = (item.getTotalAmount() / 4) + ((item.getTotalAmount() % 4) > 0 ? 1 : 0);
                // For a total of 6 this gives 6/4 + 1 = 2 rows, so 2 × cupItemHeight.
                int cupHeightTotal = cupItemHeight * cupRowCount;
                int historyHeightTotal = 0;
                viewCount = itemState.historyAdapter.getCount();
                View trView = null;

                for (int viewIndex = 0; viewIndex < viewCount; viewIndex++) {
                    // The previous row view is passed back as the convertView, so a single view is
                    // reused to measure every history row at detailAreaWidth.
                    trView = itemState.historyAdapter.getView(viewIndex, trView, null);

                    int viewHeight = ViewUtility.measureHeight(trView, detailAreaWidth);
                    historyHeightTotal = historyHeightTotal + viewHeight;
                    LogUtils.logDebug("[%d]-[%d], viewHeight=[%d], result=[%d]", i, viewIndex, viewHeight, historyHeightTotal);
                }

                // For example, 2 cup rows of 100 px, three history rows of 60 px and a base of 120
                // px give 200 + 180 + 120 = 500 px.
                int itemHeight = cupHeightTotal + historyHeightTotal + detailBaseHeight;
                itemState.detailHeight = itemHeight;
                LogUtils.logDebug("[%d] historyCount=[%d] historyHeight=[%d] cupRowCount=[%d] cupGridHeight=[%d] detailHeight=[%d] [%s] [%s]",
                        i,
                        item.getTransHistory().size(),
                        historyHeightTotal,
                        cupRowCount,
                        cupHeightTotal,
                        itemHeight,
                        item.getMenuName(),
                        FlyTextUtils.isListEmpty(item.getTransHistory()) ? null : item.getTransHistory().get(0).getTransItem()
                );
            }

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }


    /**
     * Rounds up to the next multiple: (5, 4) gives 8, while 8 and 0 are returned unchanged. A
     * negative number has a remainder that is not above 0 and is returned as is, and a multiple of
     * 0 throws ArithmeticException.
     */
    public int roundUpToMultiple(int number, int multiple) {
        if (number % multiple > 0) {
            number = ((number / multiple) + 1) * multiple;
        }
        return number;
    }

    @Override
    protected HeaderViewHolder onCreateHeader(ViewGroup viewGroup, int i) {
        LogUtils.logDebug("onCreateViewHolder type=[%d]", i);
        Context context = viewGroup.getContext();
        HeaderViewHolder holder = new HeaderViewHolder(View.inflate(context, R.layout.membershipcard_deposit_history_item_header, null));
        // Inflating with a null parent leaves no layout params, so the header is given a width
        // equal to the screen.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.headerRoot.setLayoutParams(params);
        return holder;
    }

    @Override
    protected ItemViewHolder onCreateItem(ViewGroup viewGroup, int i) {
        LogUtils.logDebug("onCreateViewHolder type=[%d]", i);
        Context context = viewGroup.getContext();
        ItemViewHolder holder = new ItemViewHolder(View.inflate(context, R.layout.membershipcard_deposit_history_item, null));
        RelativeLayout.LayoutParams rLayoutParam = (RelativeLayout.LayoutParams) holder.rootLayout.getLayoutParams();
        // Matches detailAreaWidth, the width used to measure the detail heights in setItems.
        rLayoutParam.width = context.getResources().getDisplayMetrics().widthPixels - space16;
        rLayoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.rootLayout.setLayoutParams(rLayoutParam);
        // A single shared listener serves every row; it tells rows apart by the tag set during
        // binding.
        holder.rootLayout.setOnClickListener(this.itemClickListener);

        // Created here because onBindItem reuses this single Calendar for every row and would fail
        // if it were still null.
        if(calendar == null){
            calendar = Calendar.getInstance();
        }

        return holder;
    }

    @Override
    protected void onBindFooter(EmptyViewHolder emptyViewHolder, int i) {

    }

    /**
     * Does not refresh the header; the new value shows when the header is bound again.
     */
    public void setTotalCount(int totalCount) {
         this.totalCount = totalCount;
    }

    public interface OnItemToggleListener {
        /**
         * Returning false leaves the previous item open.
         */
        boolean shouldCollapseOthers(int position);
    }

    @Override
    protected void onBindHeader(HeaderViewHolder holder, int i) {
        try {
            LogUtils.logDebug("onBindViewHolder position=[%d]", i);
            holder.totalValue.setText(String.valueOf(totalCount));

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    protected void onBindItem(ItemViewHolder holder, int i) {
        try {
            LogUtils.logDebug("onBindViewHolder position=[%d]", i);
            DepositItemDTO item = getItem(i);
            // Links the state to the holder now drawing it, so that click handling can animate
            // that holder. A null state, such as for a position outside the list, throws here, and
            // the catch skips the rest of the binding.
            ItemState itemExtra = getItemState(i);
            itemExtra.holder =  holder;
            holder.menuNameText.setText(item.getMenuName());

            List<TransHistoryDTO> tran = item.getTransHistory();
            if(!FlyTextUtils.isListEmpty(tran)) {
                holder.itemNameValue.setText(tran.get(0).getTransItem());
            }

            holder.amountValue.setText(String.valueOf(item.getRemainAmount()));

            Date date = DateUtility.parseDateTime(item.getCreatedDate());
            calendar.setTime(date);

            // Calendar.MONTH counts from 0, so March gives 2 + 1 = 3.
            holder.monthDayValue.setText(holder.monthDayValue.getResources().getString(R.string.mm_slash_dd, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
            holder.yearValue.setText(String.valueOf(calendar.get(Calendar.YEAR)));
            holder.cupGrid.setAdapter(itemExtra.cupAdapter);
            holder.historyList.setAdapter(itemExtra.historyAdapter);
            holder.rootLayout.setTag(i);
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) holder.bottomText.getLayoutParams();
            RelativeLayout.LayoutParams detailParams = (RelativeLayout.LayoutParams) holder.detailLayout.getLayoutParams();
            detailParams.height = itemExtra.detailHeight;

            // A recycled holder may still be animating another row; cancelling it stops it in
            // place, so it cannot overwrite the state applied below.
            if (holder.animator != null) {
                holder.animator.cancel();
                holder.animator = null;
            }

            // The state is applied at once, without animation: an open row pushes the bottom text
            // down by the full detail height, while a closed one hides the detail and leaves no
            // margin.
            if(itemExtra.expanded) {
                topParams.topMargin = itemExtra.detailHeight;
                holder.detailLayout.setAlpha(1f);
                holder.arrowIcon.setRotation(270f);

            } else {
                topParams.topMargin = 0;
                holder.detailLayout.setAlpha(0f);
                holder.arrowIcon.setRotation(90f);
            }

            holder.detailLayout.setLayoutParams(detailParams);
            holder.bottomText.setLayoutParams(topParams);
            holder.bottomText.requestLayout();

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Fills the footer type slot of the base adapter; onBindFooter does nothing with it.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        protected EmptyViewHolder() {
            super(null);
        }

    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView totalValue;
        private LinearLayout headerRoot;

        public HeaderViewHolder(View view) {
            super(view);
            totalValue = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_total_value);
            headerRoot = (LinearLayout) view.findViewById(R.id.ll_membershipcard_deposit_history_header_root);
        }
    }

    /**
     * animator holds the set currently running on this row, so that a new toggle or a rebind can
     * end or cancel it.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public AnimatorSet animator;
        private RelativeLayout rootLayout;
        private TextView bottomText;
        private TextView itemNameValue;
        private TextView amountValue;
        private TextView yearValue;
        private TextView monthDayValue;
        private TextView menuNameText;
        private ImageView arrowIcon;
        private GridView cupGrid;
        private ListView historyList;
        private LinearLayout detailLayout;


        public ItemViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rl_membershipcard_deposit_history_item);
            bottomText = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_item_bottom);

            itemNameValue = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_itemname_value);
            TextView itemNameLabel = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_itemname_label);

            amountValue = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_amount_value);
            TextView amountLabel = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_amount_label);

            LinearLayout timeValueContainer = (LinearLayout) view.findViewById(R.id.ll_membershipcard_deposit_history_time_value);
            yearValue = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_yyyy_value);
            monthDayValue = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_mmdd_value);
            TextView timeLabel = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_time_label);
            CardView cardView = (CardView) view.findViewById(R.id.card_view_hint);
            menuNameText = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_menuname);
            arrowIcon = (ImageView) view.findViewById(R.id.iv_membershipcard_deposit_history_menuname_arrow);
            cupGrid = (GridView) view.findViewById(R.id.gv_membershipcard_deposit_history_cup);
            historyList = (ListView) view.findViewById(R.id.lv_membershipcard_deposit_history_transition);
            detailLayout = (LinearLayout) view.findViewById(R.id.ll_membershipcard_deposit_history_detail);

        }
    }

    /**
     * Per-item state kept across binds. holder is the holder bound last and can be recycled to
     * another position, which is why the click listener checks the root's tag before animating it.
     */
    class ItemState {
        public boolean expanded = false;
        public ItemViewHolder holder = null;
        public CupHistoryAdapter cupAdapter = null;
        public TransitionHistoryAdapter historyAdapter = null;
        public int detailHeight = 0;
    }


}
