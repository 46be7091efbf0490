/*
 * Shows a horizontally scrolling row of text tabs with a drop-down popup hosting a RubberView. Tab
 * views are built once the first size is known, and per-tab start offsets and centres are recorded
 * so clicks, flings and handler-driven polling can scroll to and highlight a tab. The selected tab
 * is found by view id, which equals its position in the tab list. The popup is created alongside
 * the tabs and shown beneath this view, with the rubber view's maximum height limited to the
 * screen space left below.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysario.fly.app.utility.ColorUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Generic over the tab item type so callers can pass their own TabItem subclasses to both the tab
 * row and the rubber view data.
 */
public class ScrollTabSpinnerView<T extends ScrollTabSpinnerView.TabItem> extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private int verticalPadding;
    private int tabMargin;
    private int horizontalPadding;
    private List<T> tabs = new ArrayList<>();
    private int scrollPosition;

    /**
     * The three geometry lists gain one entry per named tab, in order, and are rebuilt together by
     * buildTabs.
     */
    private List<Integer> tabStartPositions = new ArrayList<>();
    private List<Integer> tabCenters = new ArrayList<>();
    private List<Integer> tabWidths = new ArrayList<>();
    /**
     * Set by the first onSizeChanged; tabs and the popup are only built after that.
     */
    private boolean laidOut = false;
    private boolean maskApplied = false;
    private OnTabSelectionListener tabSelectionListener;
    private int itemOffset;
    private int halfWidth = 0;
    private int screenHeight;
    private int selectedTextColor;
    private int normalTextColor;
    /**
     * Tab index most recently passed to scrollToIndex, compared against centerTabIndex to decide
     * whether to smooth scroll.
     */
    private int lastScrolledIndex;
    private RubberView rubberView;
    private ScrollHandler scrollHandler;
    private Drawable tabBackground;
    RubberView.SelectionListener rubberListener;
    private boolean delayShow = false;
    private PopupWindow popupWindow;
    private HorizontalScrollStateView scrollView;
    private LinearLayout itemsGroup;

    private int lastTabCenter;
    private int popupWidth;
    private float textSize;
    private int maxTextLength;
    private Context context;
    private int centerTabIndex;
    private Drawable maskLeftDrawable, maskRightDrawable;
    private int selectedIndex = 0, focusColor = -1;
    private boolean useFocusBackground = false, arrowExpanded = false;
    private int scrollLimit;

    /**
     * Styleable values are read by raw index; textSize keeps -1 when unset so createTabView can
     * skip overriding the text size.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrollTabView);
        tabMargin = typedArray.getDimensionPixelSize(0, 15);
        horizontalPadding = typedArray.getDimensionPixelSize(10, 15);
        useFocusBackground = typedArray.getBoolean(2, false);
        tabBackground = typedArray.getDrawable(6);
        selectedTextColor = typedArray.getColor(3, Color.RED);
        normalTextColor = typedArray.getColor(7, Color.BLACK);
        textSize = typedArray.getDimensionPixelSize(11, -1);
        verticalPadding = typedArray.getDimensionPixelSize(8, 15);
        maxTextLength = typedArray.getInt(9, 8);
        maskLeftDrawable = typedArray.getDrawable(4);
        maskRightDrawable = typedArray.getDrawable(5);
        typedArray.recycle();

        this.context = context;
        inflate(context, R.layout.layout_scroll_tab_view, this);
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;


        // In focus mode the whole view gets a left-to-right gradient and the selected tab is
        // painted with focusColor.
        if (useFocusBackground) {
            focusColor = ColorUtils.getColor2(context, R.color.mgm_rainbow_focus);
            GradientDrawable gd = new GradientDrawable();
            gd.mutate();
            int mgmRainBowColors[] = getResources().getIntArray(R.array.mgm_rainbow);
            gd.setColors(mgmRainBowColors);
            gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            if (Build.VERSION.SDK_INT < 16) {
                setBackgroundDrawable(gd);
            } else {
                setBackground(gd);
            }

        }

        scrollView = (HorizontalScrollStateView) findViewById(R.id.scroll);
        scrollView.setOnScrollListener(new HorizontalScrollStateView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(int scrollState) {
                // A scroll state of -1 is treated as the scroll having come to rest, so the row
                // snaps to a tab at the last recorded x.
                if (scrollState == -1) {
                    snapToTab(scrollPosition);
                }
            }

            @Override
            public void onScrollPositionChanged(int x, int y, int oldX, int oldY) {
                scrollPosition = x;
            }
        });

        itemsGroup = (LinearLayout) findViewById(R.id.items_group);
        scrollHandler = new ScrollHandler(this, scrollView);
    }

    /**
     * Picks the first tab whose centre is at or right of the scroll x, for example x = 60 with
     * centres 57 and 152 gives tab 1. If x is past every centre, nothing is selected or reported.
     */
    private synchronized void snapToTab(int scrollPosition) {
        for (int i = 0; i < tabCenters.size(); i++) {
            if (scrollPosition <= tabCenters.get(i)) {
                arrowExpanded = false;
                int oldSelectedIndex = selectedIndex;
                updateTabStyle(i);
                if (tabSelectionListener != null)
                    tabSelectionListener.onTabSelected(i, oldSelectedIndex);
                break;
            }
        }
    }

    private View getView() {
        return this;
    }

    /**
     * Returns false until tabs are built or when the position is out of range, so onGlobalLayout
     * keeps retrying. Only one delayed poll is queued at a time; the immediate scrollToIndex call
     * also applies the selected style.
     */
    private boolean scrollToTab(int position) {
        if ((scrollView == null) || (tabStartPositions.size() <= 0) || position >= tabStartPositions.size()) {
            return false;
        }

        if (!scrollHandler.isScrolling()) {
            scrollHandler.setScrolling(true);
            scrollHandler.sendEmptyMessageDelayed(position, 100);
        }
        arrowExpanded = false;
        scrollToIndex(position);

        return true;
    }

    /**
     * Tab views carry their list index as id, which lets this look them up directly. When the
     * index changes, the old tab loses its arrow, colour and focus background before the new one
     * is highlighted. The arrow is drawn only for items whose selected flag is set.
     */
    private void updateTabStyle(int index) {
        TextView textView;
        if (selectedIndex != index) {
            textView = (TextView) findViewById(selectedIndex);
            if (textView != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                textView.setTextColor(normalTextColor);
                if (useFocusBackground) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        textView.setBackgroundDrawable(tabBackground);
                    } else {
                        textView.setBackground(tabBackground);
                    }
                }
            }

            selectedIndex = index;
            textView = (TextView) findViewById(index);
            // selectedIndex is already updated here even if no view carries the new id.
            if (textView == null) {
                return;
            }
            textView.setTextColor(selectedTextColor);
            if (useFocusBackground) {
                textView.setBackgroundColor(focusColor);
            }
            if (!tabs.get(index).isSelected()) return;
            // arrow drawable shown while collapsed
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tab_arrow_collapsed, 0);
        } else {
            textView = (TextView) findViewById(selectedIndex);
            if (textView == null) {
                return;
            }
            textView.setTextColor(selectedTextColor);
            if (useFocusBackground) {
                textView.setBackgroundColor(focusColor);
            }
            if (!tabs.get(index).isSelected()) return;
            if (arrowExpanded) {
                // arrow drawable shown while expanded
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tab_arrow_expanded, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tab_arrow_collapsed, 0);
            }
        }
    }


    /**
     * Smooth scrolls to the tab's start offset only when the previous index is below
     * centerTabIndex and differs from the target; otherwise any pending poll is cancelled. The
     * return value tells ScrollHandler whether to keep polling.
     */
    private boolean scrollToIndex(final int position) {
        updateTabStyle(position);

        boolean slideLeft = lastScrolledIndex < centerTabIndex && lastScrolledIndex != position;
        if (slideLeft) {
            scrollView.smoothScrollTo(tabStartPositions.get(position), 0);
        } else {
            scrollHandler.stopScroll();
        }
        lastScrolledIndex = position;
        return slideLeft;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending poll messages so the handler does not act after the view leaves the
        // window.
        scrollHandler.stopScroll();
    }

    @Override
    public void onGlobalLayout() {

        // Runs on every layout pass until a scroll succeeds and the height is positive; the masks
        // are then sized once and the listener is removed.
        if (scrollToTab(selectedIndex) && getHeight() > 0 && !maskApplied) {
            setMask(getHeight());
            maskApplied = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first size is used: the width becomes both the centring half-width basis and
        // the popup width. Later size changes do not rebuild tabs.
        if (!laidOut) {
            laidOut = true;
            halfWidth = w / 2;
            popupWidth = w;
            buildTabs();
            initPopup();
            this.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Printable ASCII counts 1 and any other char counts 2. When the running count reaches the
     * limit, "..." replaces that char. With limit 8, "abcdefghij" gives "abcdefg..." and four
     * non-ASCII chars give three chars plus "...". A label whose count exactly equals the limit is
     * also cut.
     */
    private String ellipsize(CharSequence input, int maxVisuallyEffectiveLength) {
        StringBuilder output = new StringBuilder();
        int visuallyEffectiveLength = 0;
        int count = input.length();
        char ch;

        for (int i = 0; i < count; i++) {
            ch = input.charAt(i);
            if (ch >= 0x20 && ch <= 0x7E) {
                visuallyEffectiveLength += 1;
            } else {
                visuallyEffectiveLength += 2;
            }

            if (visuallyEffectiveLength >= maxVisuallyEffectiveLength) {
                output.append("...");
                break;
            }
            output.append(ch);
        }

        return output.toString();
    }


    private TextView createTabView(final int index, String tabLabel, boolean isLast) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Every tab gets a left margin; only the last also gets a right one, so gaps between tabs
        // equal one margin.
        layoutParams.setMargins(tabMargin, 0, isLast ? tabMargin : 0, 0);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackgroundDrawable(tabBackground);
        } else {
            textView.setBackground(tabBackground);
        }
        if (textSize != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        textView.setText(ellipsize(tabLabel, maxTextLength));


        // The id is the tab's list index, which updateTabStyle and the click handler rely on.
        textView.setId(index);

        textView.setGravity(Gravity.CENTER_VERTICAL);

        textView.setLayoutParams(layoutParams);
        textView.setSingleLine();
        textView.setTextColor(normalTextColor);
        textView.setCompoundDrawablePadding(16);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldSelectedIndex = selectedIndex;
                // Clicking the already selected tab toggles the arrow; clicking another tab always
                // starts collapsed.
                arrowExpanded = (selectedIndex == v.getId()) && !arrowExpanded;
                scrollToIndex(v.getId());
                if (tabSelectionListener != null)
                    tabSelectionListener.onTabClicked(v, v.getId(), oldSelectedIndex);
            }
        });
        return textView;
    }

    /**
     * Tabs with a null or empty name are skipped and get no view or geometry entries, so list
     * positions can then differ from tab indexes.
     */
    private void buildTabs() {

        itemsGroup.removeAllViews();
        tabStartPositions.clear();
        tabCenters.clear();
        tabWidths.clear();
        itemOffset = 0;

        int lastIndex = 0;
        for (int i = 0; i < tabs.size(); i++) {
            String tabLabel = tabs.get(i).getName();
            LogUtils.logAndRecordError("item name = " + tabLabel);
            if ((tabLabel == null) || tabLabel.equals("")) {
                continue;
            }
            lastIndex = i;
            TextView textView = createTabView(i, tabs.get(i).getName(), i == (tabs.size() - 1));

            // Measured with unspecified specs so widths are known before layout.
            textView.measure(0, 0);
            // The zero-width leading spacer is added only when tab 0 itself has a name.
            if (0 == lastIndex) {
                TextView blankView = new TextView(context);
                LogUtils.logAndRecordMessage("first width=" + (halfWidth - (textView.getMeasuredWidth() / 2) - tabMargin));
                blankView.setWidth(0);
                blankView.setHeight(10);
                itemsGroup.addView(blankView);
            }

            tabWidths.add(textView.getMeasuredWidth());

            itemsGroup.addView(textView);
            if (tabWidths.size() > 1) {
                // Offsets advance by the distance between neighbouring centres: widths 100 and 60
                // with margin 15 move the offset from 0 to 80 + 15 = 95.
                itemOffset += (tabWidths.get(tabWidths.size() - 2) + textView.getMeasuredWidth()) / 2 + tabMargin;
            }
            // The first tab of width 100 with margin 15 gets centre 0 + 115 / 2 = 57.
            tabCenters.add(itemOffset + ((textView.getMeasuredWidth() + tabMargin) / 2));
            tabStartPositions.add(itemOffset);

            // last item: compute the scroll limit and add a trailing blank view
            if (i == (tabs.size() - 1)) {
                // Farthest offset the row is expected to reach: last centre 500, width 60, margin
                // 15 and half-width 200 give 500 - 400 + 60 + 7 = 167. Only set when the last tab
                // in the list has a name.
                scrollLimit = tabCenters.get(tabCenters.size() - 1) - ((2 * halfWidth)) + textView.getMeasuredWidth() + tabMargin / 2;
                lastTabCenter = tabCenters.get(tabCenters.size() - 1);
                TextView lastBlankView = new TextView(context);
                lastBlankView.setWidth(0);
                lastBlankView.setHeight(10);
                itemsGroup.addView(lastBlankView);
            }
        }
        int scrollIndex = 0;

        // Stores the first start offset at or beyond lastTabCenter minus the full width; with
        // threshold 100 and starts 0, 95, 200 it stores 200. If none qualifies, the previous value
        // stays.
        for (int startStart : tabStartPositions) {
            scrollIndex++;
            if ((lastTabCenter - 2 * halfWidth) <= startStart) {
                centerTabIndex = tabStartPositions.get(scrollIndex - 1);
                break;
            }
        }
    }

    private void initPopup() {

        // The popup is created once; later calls keep the existing window and rubber view.
        if (popupWindow == null) {

            rubberView = getRubberView();

            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(popupWidth);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(rubberView);
            popupWindow.setClippingEnabled(true);
            popupWindow.setOutsideTouchable(false);
            // A background drawable is set so the popup window handles outside touches and
            // dismissal.
            popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            popupWindow.setTouchInterceptor(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // An ACTION_UP below the popup content resets the rubber selection. Returning
                    // false lets the popup continue its normal touch handling.
                    if (event.getY() > popupWindow.getContentView().getHeight()) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (rubberListener != null) {
                                rubberListener.onReset();

                            }
                        }

                    }
                    return false;
                }
            });

            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        }

    }

    /**
     * Places the popup 15 px below this view's bottom edge. Before API 24 it is shown as a plain
     * drop-down, which does not use x and y. Returns the height left below that point, for example
     * screen 1920, top 300 and height 100 give y 415 and 1505.
     */
    private int showPopup() {
        int[] location = new int[2];
        getView().getLocationOnScreen(location);
        int x = location[0];
        int y = location[1] + getView().getMeasuredHeight() + 15;

        if (popupWindow.isShowing()) {
            popupWindow.update(getView(), x, y, 0, 0);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                popupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, x, y);

            } else {
                popupWindow.showAsDropDown(getView());
            }
        }
        return screenHeight - y;
    }

    /**
     * Creates the rubber view lazily and always syncs its width to popupWidth, which is 0 before
     * the first size change.
     */
    public RubberView getRubberView() {
        if (rubberView == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rubberView = new RubberView(context, popupWidth);
            rubberView.setLayoutParams(params);
        }

        rubberView.setWidth(popupWidth);


        return rubberView;
    }

    public void setArrowExpanded(boolean expanded) {
        arrowExpanded = expanded;
        updateTabStyle(selectedIndex);
    }

    /**
     * Caps a tab's start offset at scrollLimit, for example 200 becomes 167. ScrollHandler
     * compares this with the current scroll x to decide whether scrolling has arrived.
     */
    public int getClampedTabOffset(int index) {
        LogUtils.logAndRecordMessage("scrollLimit=" + scrollLimit);
        return (tabStartPositions.get(index) <= scrollLimit) ? tabStartPositions.get(index) : scrollLimit;
    }


    private void setMask(int height) {
        if (height <= 0) {
            return;
        }
        // Mask width keeps a 64:44 ratio to the height, so a height of 88 gives 128.
        int w = (int) (height * 64f / 44f); //scale

        final View leftMask = findViewById(R.id.mask_left);
        leftMask.setMinimumWidth(w);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            leftMask.setBackgroundDrawable(maskLeftDrawable);
        } else {
            leftMask.setBackground(maskLeftDrawable);
        }


        final View rightMask = findViewById(R.id.mask_right);
        rightMask.setMinimumWidth(w);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rightMask.setBackgroundDrawable(maskRightDrawable);
        } else {
            rightMask.setBackground(maskRightDrawable);
        }


    }


    /**
     * Dismiss the popup menu.
     */
    public void dismissPopup() {
        if (rubberView != null) {
            rubberView.removeAllLevels();
        }
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * One-shot: the next showPopupMenu or showPopupMenuAtLevel waits 200 ms and then clears the
     * flag.
     */
    public void setIsDelayShow(boolean isDelayShow) {
        delayShow = isDelayShow;
    }

    public void setOnTabSelectionListener(OnTabSelectionListener tabSelectionListener) {
        this.tabSelectionListener = tabSelectionListener;
    }

    /**
     * The listener is kept for the popup's touch interceptor and also handed to the rubber view,
     * creating it if needed.
     */
    public void setRubberOnClickListener(RubberView.SelectionListener selectionListener) {
        this.rubberListener = selectionListener;
        getRubberView().setRubberOnClickListener(selectionListener);

    }

    /**
     * Requires the rubber view to exist already, through initPopup or getRubberView.
     */
    public void setRubberViewData(int level, HashMap<String, List<T>> linkedHashMap) {
        rubberView.setDataMap(level, linkedHashMap);
    }


    /**
     * The index is stored even when scrollToTab fails before layout, so onGlobalLayout scrolls to
     * it later.
     */
    public void setSelection(int selectedIndex) {
        scrollToTab(selectedIndex);
        this.selectedIndex = selectedIndex;
    }

    /**
     * Null or empty lists keep the current tabs. Before the first layout the build is left to
     * onSizeChanged.
     */
    public void setTabData(List<T> tabs) {
        if (tabs != null && tabs.size() > 0) {
            this.tabs = tabs;
        }
        if (laidOut) {
            buildTabs();
        }
    }

    /**
     * Shows the popup, limiting the rubber view to the space below this view.
     */
    public void showPopupMenu() {
        // Needs the popup created by the first onSizeChanged. Does nothing while it is already
        // showing.
        if (!popupWindow.isShowing()) {
            if (delayShow) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int maxHeight = showPopup();
                        rubberView.setMaxHeight(maxHeight);
                        rubberView.startSelection();
                    }
                }, 200);
                delayShow = false;
            } else {
                int maxHeight = showPopup();
                rubberView.setMaxHeight(maxHeight);
                rubberView.startSelection();
            }
        }
    }

    public void showPopupMenuAtLevel(final int level) {
        if (!popupWindow.isShowing()) {
            if (delayShow) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopup();
                        rubberView.selectFromLevel(level);
                    }
                }, 200);
                delayShow = false;
            } else {
                showPopup();
                rubberView.selectFromLevel(level);
            }
        }
    }

    /**
     * Polls every 100 ms with the tab index as the message what until the scroll x matches the
     * clamped offset. Weak references keep queued messages from holding the view or scroll view.
     */
    private static class ScrollHandler extends Handler {
        private WeakReference<ScrollTabSpinnerView> spinnerRef;
        private WeakReference<HorizontalScrollStateView> scrollViewRef;

        private boolean scrolling;

        public boolean isScrolling() {
            return scrolling;
        }

        public void setScrolling(boolean scrolling) {
            this.scrolling = scrolling;
        }

        private int position;

        ScrollHandler(ScrollTabSpinnerView spinner, HorizontalScrollStateView scrollView) {
            this.spinnerRef = new WeakReference<>(spinner);
            this.scrollViewRef = new WeakReference<>(scrollView);
        }

        /**
         * Removes only messages for the last position handled and clears the scrolling flag.
         */
        public void stopScroll() {
            Log.d("stopScroll", "stopScroll position=" + position);
            removeMessages(position);
            scrolling = false;
        }

        @Override
        public void handleMessage(Message msg) {

            // Drops the message once either view has been collected.
            if (scrollViewRef == null || scrollViewRef.get() == null || spinnerRef == null || spinnerRef.get() == null) {
                return;
            }
            LogUtils.logAndRecordMessage("getscrollx=" + scrollViewRef.get().getScrollX() + "getitemStartPos=" + spinnerRef.get().getClampedTabOffset(msg.what));
            if (scrollViewRef.get().getScrollX() != spinnerRef.get().getClampedTabOffset(msg.what)) {
                boolean slideRight = spinnerRef.get().scrollToIndex(msg.what);
                if (slideRight) {
                    sendEmptyMessageDelayed(msg.what, 100);
                } else {
                    scrolling = false;
                }
                // Remembered so stopScroll can remove this position's pending messages.
                position = msg.what;

            } else {
                scrolling = false;
                removeMessages(msg.what);
            }
        }
    }


    /**
     * A tab's label and a flag that decides whether its arrow drawable is shown while it is
     * highlighted.
     */
    public static class TabItem {
        private String name;
        private boolean selected;

        public TabItem() {
        }

        public TabItem(String name, boolean selected) {
            setName(name);
            setSelected(selected);
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public ScrollTabSpinnerView(Context context) {
        super(context);
        init(context, null);
    }

    public ScrollTabSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScrollTabSpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * onTabSelected is fired when a settled scroll snaps to a tab, and onTabClicked when a tab is
     * tapped. Both pass the index that was selected before.
     */
    public interface OnTabSelectionListener {
        void onTabSelected(int currentSelectedIndex, int previousIndex);

        void onTabClicked(View view, int callbackIndex, int previousIndex);
    }
}
