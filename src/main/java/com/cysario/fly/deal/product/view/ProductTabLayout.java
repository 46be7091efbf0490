/*
 * Builds a horizontal strip of equal-width text tabs above a thin divider, keeps one tab selected
 * and reports selections and taps to a single listener. Callers get a TabItem from createTab, set
 * its text, then pass it to addTab. addTab wraps the tab in a TextView and appends it to both
 * tabRow and the tabs list at the same index, so a tab's position is also its child index.
 * Selection lives in selectedTab: TabItem.setSelected repaints the bound view and notifies the
 * listener, and selectTab clears the previous tab before marking the new one. onMeasure holds the
 * bar at 48dp plus padding unless the parent imposes an exact height.
 */
package com.cysario.fly.deal.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.ColorUtils;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class ProductTabLayout extends LinearLayout {

    /**
     * Height in pixels given to each new tab view; the constructor sets it to 48dp and every
     * measure pass sets it again.
     */
    private int tabHeight;
    /**
     * TabItem.updateColors uses these two as an inverted pair: a selected tab shows
     * selectedTextColor text on a normalTextColor background, and an unselected tab shows the
     * reverse.
     */
    private int normalTextColor;
    private int selectedTextColor;

    private LinearLayout tabRow;
    private View divider;
    private OnItemActionListener itemActionListener;
    /**
     * The tab drawn as selected, or null until a tab is added or selected.
     */
    private TabItem selectedTab;
    private List<TabItem> tabs = new ArrayList<>();


    public ProductTabLayout(Context paramContext) {
        this(paramContext, null);
    }

    public ProductTabLayout(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public ProductTabLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        normalTextColor = ColorUtils.getColor2(getContext(), R.color.black38);
        selectedTextColor = ColorUtils.getColor2(getContext(), R.color.white);
        // This gray shows through the 1dp left margins between tabs, so it acts as the separator
        // line.
        setBackgroundColor(ColorUtils.getColor2(getContext(), R.color.grayccc));
        setOrientation(VERTICAL);
        tabHeight = dpToPx(48);
        initViews();
    }

    private void insertTab(TabItem paramTabItem, int paramInt) {
        paramTabItem.setPosition(paramInt);
        this.tabs.add(paramInt, paramTabItem);
    }

    private LinearLayout.LayoutParams createTabParams(int pos) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Every tab but the first is offset by 1dp, so the layout background shows as a gap
        // between neighbours.
        if (pos > 0) {
            lp.setMargins(dpToPx(1), 0, 0, 0);
        }
        // Zero width with weight 1 splits the row equally: with three tabs, each gets a third of
        // the width left after the two 1dp margins.
        lp.width = 0;
        lp.weight = 1;
        // This takes whatever tabHeight holds when the tab is created; the constructor and
        // onMeasure assign it.
        lp.height = tabHeight;
        return lp;
    }

    private void initViews() {
        tabRow = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        tabRow.setLayoutParams(layoutParams);
        addView(tabRow);

        divider = new View(getContext());
        divider.setBackgroundColor(ColorUtils.getColor2(getContext(), R.color.gray56));
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, dpToPx(2));
        divider.setLayoutParams(layoutParams);
        addView(divider);
    }

    /**
     * Tabs are compared by position rather than identity, so reselecting the current tab returns
     * early and does not notify again. Switching from A to B fires onItemSelected for A, now
     * unselected, and then for B.
     */
    private void selectTab(TabItem selectTab) {
        if (selectedTab != null) {
            if (selectedTab.getPosition() == selectTab.getPosition()) {
                return;
            }
            selectedTab.setSelected(false);
        }
        selectedTab = selectTab;
        selectedTab.setSelected(true);
    }

    /**
     * 加入Tabs
     *
     * @param paramTabItem TabItem
     */
    public void addTab(TabItem paramTabItem) {
        // Auto-selects the new tab only when nothing is selected yet, so the first tab added
        // becomes the selected one.
        addTab(paramTabItem, selectedTab == null);
    }

    /**
     * 加入Tabs
     *
     * @param tabItem      TabItem
     * @param selectedNow 是否加入時就選定
     */
    public void addTab(TabItem tabItem, boolean selectedNow) {

        if (this.tabRow == null) {
            initViews();
        }
        // The tab is marked selected before bindView, so onItemSelected fires while the tab has no
        // view and still has the default position 0. bindView then applies the selected colors.
        if (selectedNow) {
            if (selectedTab != null && selectedTab != tabItem) {
                selectedTab.setSelected(false);
            }
            selectedTab = tabItem;
            selectedTab.setSelected(selectedNow);
        }

        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(tabItem.getText());

        tabItem.bindView(view);
        // The position is the current list size, so tabs are always appended and each position
        // matches its index in both tabs and tabRow.
        insertTab(tabItem, tabs.size());

        this.tabRow.addView(view, tabItem.getPosition(), createTabParams(tabItem.getPosition()));
        // When selectedNow has already made this tab selectedTab, selectTab sees the same position
        // and returns without a second notification.
        if (tabItem.isSelected()) {
            selectTab(tabItem);
        }
    }

    public int getCurrentTabPosition() {
        if (selectedTab != null) {
            return selectedTab.getPosition();
        }
        // Returns 0 both for the first tab and when no tab is selected.
        return 0;
    }

    int dpToPx(int dp) {
        return Math.round(getResources().getDisplayMetrics().density * dp);
    }

    /**
     * TabItem is an inner class that uses this layout's colors, listener and selectTab, so
     * instances must be created through a layout.
     */
    public TabItem createTab() {
        return new TabItem();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The target height is 48dp plus vertical padding; at density 2 with no padding that is
        // 96px.
        int measureSpec = getPaddingTop() + getPaddingBottom() + dpToPx(48);

        tabHeight = dpToPx(48);

        // Under AT_MOST the parent's limit caps the target, so an 80px limit gives exactly 80px.
        // UNSPECIFIED gets the full target, and EXACTLY passes through unchanged.
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        Math.min(measureSpec, MeasureSpec.getSize(heightMeasureSpec)),
                        MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.UNSPECIFIED:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureSpec, MeasureSpec.EXACTLY);
                break;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 註冊Tab選取的Listener
     *
     * @param itemActionListener OnItemActionListener
     */
    public void setOnItemActionListener(OnItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setTabSelection(int position){
        // Positions at or beyond the tab count are ignored.
        if(tabs!=null && position<tabs.size() && tabs.get(position)!=null){
            selectTab(tabs.get(position));
        }
    }

    public interface OnItemActionListener {
        void onItemSelected(ProductTabLayout.TabItem paramTabItem);

        void onItemClicked(ProductTabLayout.TabItem paramTabItem);
    }

    public class TabItem {
        TextView view;
        boolean selected;
        String text = "";
        int position = 0;

        public int getPosition() {
            return this.position;
        }

        public String getText() {
            return this.text;
        }

        public boolean isSelected() {
            return this.selected;
        }

        public void setPosition(int paramInt) {
            this.position = paramInt;
        }

        /**
         * Swaps the two layout colors between text and background, so a selected tab looks
         * inverted next to the others.
         */
        private void updateColors() {
            if (view != null) {
                if (selected) {
                    view.setTextColor(selectedTextColor);
                    view.setBackgroundColor(normalTextColor);
                } else {
                    view.setTextColor(normalTextColor);
                    view.setBackgroundColor(selectedTextColor);
                }
            }
        }

        /**
         * Notifies the listener on every call, for deselection as well as selection, so listeners
         * should check isSelected.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;

            updateColors();

            if (itemActionListener != null) {
                itemActionListener.onItemSelected(this);
            }
        }

        public ProductTabLayout.TabItem setText(String text) {
            this.text = text;
            return this;
        }

        public void bindView(TextView view) {
            this.view = view;
            this.view.setText(this.text);
            updateColors();
            // A tap reports onItemClicked before selectTab runs, so the listener sees the click
            // while the previous tab is still selected.
            this.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemActionListener != null) {
                        itemActionListener.onItemClicked(TabItem.this);
                        selectTab(TabItem.this);
                    }
                }
            });
        }
    }
}
