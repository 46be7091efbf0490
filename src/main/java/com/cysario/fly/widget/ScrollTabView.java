/*
 * Horizontally scrolling row of text tabs that keeps the selected tab centered in the view. Tabs
 * are built only after the first size change gives the width: buildTabs pads the row with spacers
 * sized from half the width so the first and last tabs can reach the center, and records for each
 * tab the scroll offset that centers it and a threshold for picking a tab from a scroll position.
 * A tab is selected by a click, by setSelection, or when scrolling stops, and each path goes
 * through updateSelection, which recolors tabs, sets the arrow icon and scrolls to the tab. Clicks
 * and scroll-driven changes reach the listener through separate callbacks.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制分类选单的控件
 *
 */
public class ScrollTabView<T extends ScrollTabView.TabItem> extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    public interface OnSizeChangedListener {
        public void onSizeChanged2(int w, int h);
    }

    /**
     * Item type for the tabs: getTitle supplies the tab text, and getIndicator decides whether the
     * selected tab shows an arrow icon.
     */
    public class TabItem {
        private String title;
        private boolean indicator;

        public String getTitle() {
            return title;
        }

        public boolean getIndicator() {
            return indicator;
        }
    }

    Context context;
    int maxTextWidth;
    /**
     * Tab data; setData replaces it only with a non-empty list.
     */
    List<T> items;
    /**
     * Per-tab scroll X that centers that tab, filled by buildTabs and indexed like items.
     */
    List<Integer> tabOffsets;
    /**
     * Per-tab threshold: if scrolling stops at or before this X, and past every earlier tab's
     * threshold, that tab is selected.
     */
    List<Integer> tabCenters;
    List<Integer> tabWidths;
    LinearLayout itemsGroup;
    HorizontalScrollStateView scrollView;
    Drawable background;
    Drawable tabBackground;
    Drawable maskLeft;
    Drawable maskRight;
    int tabMarginX;
    int tabMarginY;
    /**
     * Set by the first onSizeChanged; until then setData only stores items and builds no views.
     */
    boolean laidOut;
    private int lastIndex;
    int centerX;
    int scrollX;
    int selectedIndex;
    int selectedColor;
    int normalColor;
    float textSize;
    int runningOffset;
    /**
     * Whether the selected tab shows the expanded arrow; repeated clicks on the selected tab
     * toggle it, and any other selection resets it to false.
     */
    boolean arrowReversed;

    public interface OnTabSelectionListener {
        public void onTabClicked(View view, int index);

        public void onTabChanged(int curIndex, int oldIndex);
    }

    OnTabSelectionListener tabSelectionListener;

    public ScrollTabView(Context context) {
        super(context);
        getClass().getSimpleName();
        items = new ArrayList<>();
        tabOffsets = new ArrayList<>();
        tabCenters = new ArrayList<>();
        tabWidths = new ArrayList<>();
        new ArrayList<>();
        laidOut = false;
        centerX = 0;
        scrollX = 0;
        selectedIndex = 0;
        arrowReversed = false;
        lastIndex = 0;
        initView(context, null);
    }

    public ScrollTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getClass().getSimpleName();
        items = new ArrayList<>();
        tabOffsets = new ArrayList<>();
        tabCenters = new ArrayList<>();
        tabWidths = new ArrayList<>();
        new ArrayList<>();
        laidOut = false;
        centerX = 0;
        scrollX = 0;
        selectedIndex = 0;
        arrowReversed = false;
        lastIndex = 0;
        initView(context, attrs);
    }

    public ScrollTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getClass().getSimpleName();
        items = new ArrayList<>();
        tabOffsets = new ArrayList<>();
        tabCenters = new ArrayList<>();
        tabWidths = new ArrayList<>();
        new ArrayList<>();
        laidOut = false;
        centerX = 0;
        scrollX = 0;
        selectedIndex = 0;
        arrowReversed = false;
        lastIndex = 0;
        initView(context, attrs);
    }

    public void setIsHideRight(boolean isHide){
    }

    public void setOnTabSelectionListener(OnTabSelectionListener listener) {
        tabSelectionListener = listener;
    }

    /**
     * 滑动到指定分类项
     *
     * @param index 分类索引值 (从零开始)
     */
    private boolean scrollToIndex(int index) {
        // Fails until buildTabs has run or when index is past the last tab, leaving selectedIndex
        // for applySelectionOnLayout to retry.
        if (scrollView != null && tabOffsets.size() > 0 && index < tabOffsets.size()) {
            scrollView.smoothScrollTo(tabOffsets.get(index), 0);
            arrowReversed = false;
            updateSelection(index);
            return true;
        }
        return false;
    }

    /**
     * 更新当前分类项
     *
     * @param index 分类索引值 (从零开始)
     */
    private void updateSelection(int index) {
        // The same tab was selected again, so only its color and arrow are refreshed, with the
        // arrow following arrowReversed.
        if (selectedIndex == index) {
            TextView view = (TextView) findViewById(selectedIndex);
            if (view != null) {
                view.setTextColor(selectedColor);
                if (items.get(index).getIndicator()) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowReversed ? R.drawable.tab_arrow_expanded : R.drawable.tab_arrow_collapsed, 0);
                }
            }
        } else {
            // Tab views are found by id, which createTabView sets to the tab index; the spacer
            // views are not given ids.
            TextView lastView = (TextView) findViewById(selectedIndex);
            if (lastView != null) {
                lastView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                lastView.setTextColor(normalColor);
            }

            selectedIndex = index;
            TextView view = (TextView) findViewById(selectedIndex);
            if (view != null) {
                view.setTextColor(selectedColor);
                if (items.get(index).getIndicator()) {
                    // A newly selected tab always starts with the collapsed arrow.
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tab_arrow_collapsed, 0);
                }
            }
        }

        if (tabOffsets != null && !tabOffsets.isEmpty()) {
            // Scrolls the chosen tab to the center, which also snaps the row into place after a
            // scroll-driven selection.
            scrollView.smoothScrollTo(tabOffsets.get(index), 0);
        }
    }

    public void setSelection(int idx) {
        scrollToIndex(idx);
        // If the tabs are not built yet, scrollToIndex does nothing, and this assignment keeps the
        // index for applySelectionOnLayout to apply after layout.
        selectedIndex = idx;
    }

    private TextView createTabView(int tabIndex, final String tabTitle, boolean lastItem) {
        // create the button item
        final TextView button = new TextView(context);
        // set the layout parameters
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Every tab gets a left margin and only the last also gets a right one, so adjacent tabs
        // are exactly one tabMarginX apart, which the offset arithmetic in buildTabs relies on.
        lllp.setMargins(tabMarginX, tabMarginY, lastItem ? tabMarginX : 0, tabMarginY);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackgroundDrawable(tabBackground);
        } else {
            button.setBackground(tabBackground);
        }
        // -1 is the default when no text size attribute is given, leaving TextView's own size.
        if (textSize != -1) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        button.setText(ellipsize(tabTitle, maxTextWidth));
        // The id equals the tab index; findViewById and the click handler rely on this.
        button.setId(tabIndex);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setLayoutParams(lllp);
        button.setSingleLine();
        button.setTextColor(normalColor);
        button.setCompoundDrawablePadding(16);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // clicking the selected tab again toggles its arrow
                arrowReversed = selectedIndex == v.getId() && !arrowReversed;
                updateSelection(v.getId());
                // also, notify who listens for this button click
                if (tabSelectionListener != null)
                    tabSelectionListener.onTabClicked(v, v.getId());
            }
        });
        return button;
    }

    /**
     * Truncates by weighted length: characters from space to tilde count 1 and all others count 2,
     * and once the running total reaches max_length the current character is replaced by "...".
     * With max 8, "abcdefghij" becomes "abcdefg...", and an 8-character ASCII title also becomes
     * "abcdefg...", while a 7-character one stays whole; four non-ASCII characters give the first
     * three plus "...".
     */
    protected String ellipsize(CharSequence sequence, int max_length) {
        int n = sequence.length();
        int length = 0;
        String result = "";
        for (int i = 0; i < n; i++) {
            char c = sequence.charAt(i);
            if (c < 32 || c > 126) {
                length += 2;
            } else {
                length++;
            }
            if (length >= max_length) {
                result = result + "...";
                break;
            } else {
                result = result + c;
            }
        }
        return result;
    }

    private void initView(Context context, AttributeSet attrs) {
        // Attributes are read by index into the styleable array, with defaults when absent: 15 px
        // margins, a red selected color, a black normal color and a title limit of 8 length units.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollTabView);
        tabMarginX = a.getDimensionPixelSize(0, 15);
        background = a.getDrawable(1);
        tabBackground = a.getDrawable(6);
        selectedColor = a.getColor(3, 0xffff0000);
        normalColor = a.getColor(7, 0xff000000);
        textSize = a.getDimensionPixelSize(11, -1);
        tabMarginY = a.getDimensionPixelSize(8, 15);
        maxTextWidth = a.getInt(9, 8);
        maskLeft = a.getDrawable(4);
        maskRight = a.getDrawable(5);
        a.recycle();
        this.context = context;
        // Inflates into this view; the layout must provide scroll, items_group, mask_left and
        // mask_right, which are looked up below and in setMask.
        FrameLayout.inflate(context, R.layout.layout_scroll_tab_view, this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackgroundDrawable(background);
        } else {
            this.setBackground(background);
        }
        scrollView = (HorizontalScrollStateView) this.findViewById(R.id.scroll);
        scrollView.setOnScrollListener(new HorizontalScrollStateView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(int state) {
                // -1: scrolling has stopped
                if (state == -1) {
                    // Selection follows where scrolling came to rest, using the last position
                    // reported by onScrollPositionChanged.
                    updateSelectionByScroll(scrollX);
                }
            }

            @Override
            public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {
                scrollX = l;
            }
        });
        itemsGroup = (LinearLayout) findViewById(R.id.items_group);
    }

    private void applySelectionOnLayout() {
        // Runs on every global layout until a selection can be applied and the height is known;
        // only then is the listener removed, so the masks are set up once.
        if (scrollToIndex(selectedIndex)) {
            if (getHeight() <= 0) {
                return;
            }
            setMask(getHeight());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    private void buildTabs() {
        itemsGroup.removeAllViews();
        tabWidths.clear();
        tabCenters.clear();
        tabOffsets.clear();
        runningOffset = 0;
        TextView textView2;
        TextView textView3;
        for (int i = 0; i < items.size(); i++) {
            TextView textView1 = createTabView(i, items.get(i).getTitle(), i == items.size() - 1);
            // A spec of 0 means unspecified with size 0, which yields the tab's natural width
            // before it is laid out.
            textView1.measure(0, 0);

            int marginDistance = 0;
            if (i == 0) {
                textView2 = new TextView(context);
                // Leading spacer: its width centerX - w0/2 - tabMarginX, plus tab 0's left margin,
                // puts tab 0's center at centerX when the scroll is 0, so tab 0's offset is 0.
                textView2.setWidth((centerX - textView1.getMeasuredWidth() / 2) - tabMarginX);
                textView2.setHeight(10);
                itemsGroup.addView(textView2);
            }
            tabWidths.add(textView1.getMeasuredWidth());
            itemsGroup.addView(textView1);
            if (i > 0) {
                marginDistance += tabMarginX;
                // Distance between the centers of tabs i-1 and i, which is one margin plus two
                // half-widths; with widths 100 and 60 and margin 15 it is 15 + 80 = 95, so tab 1's
                // offset is 95.
                marginDistance += (tabWidths.get(i - 1) + textView1.getMeasuredWidth()) / 2;
                runningOffset += marginDistance;
            }
            // Threshold is offset plus half of width plus margin; for tab 0 with width 100 and
            // margin 15 it is 57, so a stop at scrollX 50 selects tab 0, and one at 60 selects tab
            // 1, whose threshold is 95 + 37 = 132.
            tabCenters.add(runningOffset + (textView1.getMeasuredWidth() + tabMarginX) / 2);
            tabOffsets.add(runningOffset);
            if (i == items.size() - 1) {
                textView3 = new TextView(context);
                // Trailing spacer, sized from the last tab's width like the leading one, lets the
                // row scroll far enough to center the last tab.
                textView3.setWidth((centerX - textView1.getMeasuredWidth() / 2) - tabMarginX);
                textView3.setHeight(10);
                itemsGroup.addView(textView3);
            }
        }
    }

    private synchronized void updateSelectionByScroll(int scrollX2) {
        // Picks the first tab whose threshold is at or beyond scrollX; past the last threshold
        // nothing changes. onTabChanged fires on every stop, even when the index stays the same.
        for (int i = 0; i < tabCenters.size(); i++) {
            if (scrollX2 > tabCenters.get(i)) {
                continue;
            }
            arrowReversed = false;
            updateSelection(i);
            if (tabSelectionListener != null)
                tabSelectionListener.onTabChanged(i, lastIndex);
            lastIndex = i; //必须放在lastIndex使用完之后
            break;
        }
    }

    private void setMask(int height) {
        if (height <= 0) {
            return;
        }
        // Mask width scales with height: a 44 px tall view gives 64 px, and 88 px gives 128.
        int maxWidth = (int) (64.0f * height / 44);
        final View maskView1 = findViewById(R.id.mask_left);
        maskView1.setMinimumWidth(maxWidth);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            maskView1.setBackgroundDrawable(maskLeft);
        } else {
            maskView1.setBackground(maskLeft);
        }
        final View maskView2 = findViewById(R.id.mask_right);
        maskView2.setMinimumWidth(maxWidth);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            maskView2.setBackgroundDrawable(maskRight);
        } else {
            maskView2.setBackground(maskRight);
        }
    }

    /**
     * 设置分类项
     *
     * @param newItems 分类项列表
     */
    public void setData(List<T> newItems) {
        // A null or empty list keeps the previous items, but the tabs are still rebuilt once laid
        // out.
        if (newItems != null && newItems.size() > 0) {
            this.items = newItems;
        }
        if (laidOut)
            buildTabs();

    }

    @Override
    public void onGlobalLayout() {
        applySelectionOnLayout();
        // The size callback runs on each global layout until applySelectionOnLayout unregisters
        // this listener, including the pass in which it does so.
        if (sizeChangedListener != null && getHeight() > 0) {
            sizeChangedListener.onSizeChanged2(getWidth(), getHeight());
        }
    }
    OnSizeChangedListener sizeChangedListener;

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first size change sets centerX and builds the tabs; later resizes keep that
        // layout.
        if (!laidOut) {
            laidOut = true;
            centerX = w / 2;
            buildTabs();
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
