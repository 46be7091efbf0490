/*
 * Shows a cascading, multi-level picker inside a scroll view: each level is a LinearLayout tagged
 * "Group" plus its level number, filled with item TextViews that are wrapped into rows by width.
 * Data is supplied per level, in maps keyed by the concatenated indexes chosen at earlier levels.
 * Clicking an item trims the chosen path to that item's level and highlights it. It then either
 * expands the next level or, for a last-level item, saves the path as the default, reports it and
 * collapses every level. When a level opens, restoreSelection replays the saved default path by
 * simulating clicks, and a posted checker reports when scrolling has paused.
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RubberView<T extends RubberView.DataItem> extends ScrollView {
    private String logTag = getClass().getSimpleName();
    /**
     * Row width fallback for fillGroup when the view has not been laid out yet; set by the width
     * constructor or setWidth.
     */
    private int viewWidth; // RubberView的塊範圍
    private Context context;
    private LinearLayout rootLayout;

    /**
     * Item lists per level, then per key; a level's key concatenates the indexes chosen at all
     * earlier levels, so level 0 uses "" and, after choosing 2 then 1, level 2 reads key "21".
     */
    private HashMap<Integer, HashMap<String, List<T>>> dataMap = new HashMap<>();
    /**
     * Index path restored when a level opens; replaced with the full path after each last-level
     * click.
     */
    private ArrayList<Integer> defaultSelect = new ArrayList<>();
    /**
     * Index chosen at each level, position 0 holding the top level's choice; a click at an earlier
     * level trims it back before appending.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();
    private List<Integer> groupHeights = new ArrayList<>();

    /**
     * Copy of defaultSelect taken when a restore pass starts; restoreSelection reads its entry at
     * each level.
     */
    private List<Integer> pendingSelect;
    private int itemSpacing = 15;
    private int groupPadding = 10;

    /**
     * Level shown as the top group; expandLevel counts groups from it, and its group has no
     * separator line as child 0.
     */
    private int baseLevel = 0;
    /**
     * Number of default entries already applied in the current restore pass.
     */
    private int selectedCount = 0;
    /**
     * Set when a restore pass copies defaultSelect; cleared by setDefaultSelect, resetState and
     * collapsing down to level 0, so the next opening replays the defaults.
     */
    private boolean defaultApplied = false;
    private boolean complete = false;
    /**
     * Height cap applied in onMeasure; zero or less leaves the parent's spec unchanged.
     */
    private int maxHeight;
    /**
     * Time of the latest scroll; -1 means no ScrollIdleChecker is pending.
     */
    private long lastScrollTime = -1;

    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    int rowIndex = -1;
    /**
     * Every row made by newRow, with rowIndex at the newest; rows are only ever added to this
     * list.
     */
    List<LinearLayout> rows = new ArrayList<>();

    public RubberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            init(context);

    }

    public RubberView(Context context, int viewWidth) {
        super(context);
        if (!isInEditMode()) {
            init(context);
            this.viewWidth = viewWidth;
        }

    }

    public RubberView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        if (!isInEditMode())
            init(context);
    }

    public RubberView(Context context) {
        super(context);
        if (!isInEditMode())
            init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.rubberview_layout, this);

        // Dimension resources override the field defaults, converted to pixels.
        this.itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.space10);
        context.getResources().getDimensionPixelSize(R.dimen.space25);
        this.groupPadding = context.getResources().getDimensionPixelSize(R.dimen.space10);
        this.context = context;
        this.rootLayout = (LinearLayout) findViewById(R.id.channel_rubber_root);
    }

    /*
     * 一階開始選
     */
    public boolean startSelection() {
        baseLevel = 0; // reset root layout Level

        if (dataMap == null || dataMap.isEmpty())
            return false;
        if (!hasData(baseLevel))
            return false;
        // The lists are made non-null before expandLevel, which reads selectedIndexes and
        // pendingSelect.
        ensureLists();
        complete = true;
        expandLevel(baseLevel);
        return true;
    }

    /*
     * 指定階層開始選
     */
    public boolean selectFromLevel(int level) {
        // baseLevel changes even when the checks below return false.
        this.baseLevel = level;
        if (dataMap == null || dataMap.isEmpty())
            return false;
        if (!hasData(baseLevel))
            return false;
        ensureLists();
        complete = true;
        expandLevel(level);
        return true;
    }

    public ArrayDeque<Integer> getDefaultSelectDeque() {
        // Returns a copy, head first in path order.
        return new ArrayDeque<>(this.defaultSelect);

    }

    public List<Integer> getDefaultSelectList() {
        // Returns the live list, so changes by the caller alter the next restore.
        return this.defaultSelect;
    }

    public List<T> getSelectedDataList() {
        List<Integer> selectedIndexes = new ArrayList<>();
        List<T> datas = new ArrayList<>();
        for (Integer i : this.selectedIndexes) {
            selectedIndexes.add(i);
        }

        // Walks selectedIndexes from level 0, growing the key by each index used; e.g. choices
        // [2,1] read item 2 of level 0 under key "" and item 1 of level 1 under key "2".
        if (dataMap != null) {
            String selectStr = "";
            for (int level = 0; level < this.selectedIndexes.size(); level++) {
                datas.add(dataMap.get(level).get(selectStr).get(this.selectedIndexes.get(level)));
                // The first pass appends entry 0 and later passes the entry at level, so the key
                // always grows by the index just used.
                selectStr += String.valueOf(selectedIndexes.get(selectStr == "" ? 0 : level));
            }
        }

        return datas;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int heightMode;
        int heightSize;
        int max = maxHeight;
        // A positive maxHeight caps the height: with a cap of 600, EXACTLY 800 becomes EXACTLY
        // 600, AT_MOST 800 becomes AT_MOST 600, and UNSPECIFIED becomes AT_MOST 600 so shorter
        // content stays shorter.
        if (maxHeight > 0) {
            heightMode = MeasureSpec.getMode(heightSpec);
            heightSize = MeasureSpec.getSize(heightSpec);
            switch (heightMode) {
                case MeasureSpec.EXACTLY:
                    max = Math.min(heightSize, maxHeight);
                    heightSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    max = maxHeight;
                    heightSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.AT_MOST:
                    max = Math.min(heightSize, maxHeight);
                    heightSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
                    break;
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the first scroll of a burst posts a checker; later scrolls just refresh
        // lastScrollTime, which the checker reads.
        if (lastScrollTime == -1) {
            postDelayed(new ScrollIdleChecker(), 100);
        }
        lastScrollTime = System.currentTimeMillis();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickView) {
            // Tags are "level|index|shortName", with "|isLast" added for items without a next
            // level, so four parts mark a last-level item.
            String selectId = clickView.getTag().toString();
            String[] arr = selectId.split("\\|");

            int module = 0;
            int id = 0;
            boolean isLast = false;
            try {
                module = Integer.parseInt(arr[0]);
                id = Integer.parseInt(arr[1]);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            if (arr.length == 4)
                isLast = true;

            // Trims both lists to module entries; e.g. path [3,1,4] clicked at level 1 drops to
            // [3], and the new index below then gives [3, index].
            int deep = selectedIndexes.size();
            // 點到第0階時，清除所有選項與高度
            if (module == 0) {
                selectedIndexes.clear();
                groupHeights.clear();
            } else {
                // 刪除點選階層之後的選項與高度
                while (deep > module) {
                    if (deep <= groupHeights.size()) {
                        groupHeights.remove(groupHeights.size() - 1);
                    }
                    if (deep <= selectedIndexes.size()) {
                        selectedIndexes.remove(selectedIndexes.size() - 1);
                    }
                    deep--;
                }
            }

            LinearLayout clickViewLevelLayout = (LinearLayout) rootLayout.findViewWithTag("Group" + module);

            // id為負數時，不重設這一階項目的顏色
            if (id >= 0) {
                // 如果是最頂階的rootLayout，是在放在最頂端的項目，所以從第0個child就開始找
                // 否則，從第1個檢查，因為第0個是分隔線
                int start_checkPoint = 1;
                if (module == baseLevel) {
                    start_checkPoint = 0;
                }

                if (clickViewLevelLayout == null) {

                    throw new NullPointerException("clickViewLevelLayout = null,"
                            + " GROUP level=[" + module + "]");

                }

                // Every item in the clicked level is reset to the unselected style first, so only
                // the clicked one ends up highlighted.
                for (int checkPoint = start_checkPoint; checkPoint < clickViewLevelLayout.getChildCount(); checkPoint++) {
                    LinearLayout eachRow = (LinearLayout) clickViewLevelLayout.getChildAt(checkPoint);

                    if (eachRow != null) {
                        for (int c = 0; c < eachRow.getChildCount(); c++) {
                            TextView clickLbl2 = (TextView) eachRow.getChildAt(c);
                            clickLbl2.setBackgroundResource(R.drawable.r0_redborder_ffffff);
                            clickLbl2.setTextColor(ContextCompat.getColor(context, R.color.gray999));
                        }
                    }

                }
            }

            // 記錄這一階選中的項目
            selectedIndexes.add(id);

            // 最後一階：記錄選擇結果並收起選單
            if (isLast) {
                // The full path becomes the default, so the next opening restores it.
                defaultSelect.clear();
                defaultSelect.addAll(selectedIndexes);
                clickView.setBackgroundResource(R.drawable.r0_red_redborder_ffffff);
                ((TextView) clickView).setTextColor(Color.WHITE);

                // The listener receives the path before removeAllLevels starts collapsing the
                // groups.
                if (listener != null) {
                    listener.onSelectionComplete(getSelectedDataList());
                }
                removeAllLevels();
            } else {
                clickView.setBackgroundResource(R.drawable.r0_red_redborder_ffffff);
                ((TextView) clickView).setTextColor(Color.WHITE);
                // The next level is built before onSelectionChanged fires.
                expandLevel(module + 1);
                if (listener != null) {
                    listener.onSelectionChanged(getSelectedDataList());
                }
            }
        }
    };

    /**
     * Reposts itself every 100 ms until 100 ms pass without a scroll; e.g. scrolls at 0, 50 and
     * 150 ms are checked at 100 ms (50 ms gap, repost), 200 ms (50 ms, repost) and 300 ms (150 ms,
     * idle).
     */
    private class ScrollIdleChecker implements Runnable {
        @Override
        public void run() {
            long timeDiff = System.currentTimeMillis() - lastScrollTime;
            if (timeDiff > 100) {
                // Resetting to -1 lets the next scroll post a new checker.
                lastScrollTime = -1;
                if (listener != null) {
                    listener.onScrollIdle();
                }
            } else {
                postDelayed(this, 100);
            }
        }
    }

    private void rebuildGroup(int module) {
        LinearLayout lastLayout = (LinearLayout) rootLayout.findViewWithTag("Group" + module);
        if (lastLayout == null) {
            return;
        }

        // Refills an open level in place: the old height is measured, the content replaced, the
        // new height recorded, and the group animated between the two.
        int h_total = 0;

        // 取出當lastGroup的高
        lastLayout.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, giving the content's natural height.
        h_total = lastLayout.getMeasuredHeight();

        lastLayout.removeAllViews();

        // Levels below the base start with a separator line, as in setGroupLayout.
        if (module > baseLevel) {
            setTopLine(lastLayout);
        }

        fillGroup(lastLayout, module);

        // 讓group裡的高與寬顯示完畢後，取得lastGroup的高
        lastLayout.measure(0, 0);
        int toh = lastLayout.getMeasuredHeight();
        // Heights are appended, so groupHeights grows on each rebuild unless a click trims it.
        groupHeights.add(toh);

        // 高度過場動畫
        HeightAnimation ani = new HeightAnimation(lastLayout, h_total, toh);
        lastLayout.startAnimation(ani);

    }


    /***
     * 依據param module的值，把該階的項目方框視圖依寬度逐行放進param grp
     * 放不下時換到新的row
     *
     * @param grp
     * @param module
     */

    private void fillGroup(LinearLayout grp, int module) {
        int pading = 0;
        double maxItemWh = 0;


        // 一行可使用的最大寬度
        double groupMaxWidth = this.getWidth() - 20;
        // Without a laid-out width the viewWidth fallback is used; if both are zero, the next
        // check throws.
        groupMaxWidth = groupMaxWidth > 0 ? groupMaxWidth : viewWidth;

        if (groupMaxWidth == 0) {
            throw new IllegalArgumentException("maxWidth is 0");
        }

        // 填充一行，已佔用的總容量
        double currenntRemaining = itemSpacing * 2;

        // 目前正在放入項目的row
        LinearLayout currentRow = null;

        // 0階沒有前階的選擇結果，所以用空字串當key，其他為目前已選中的階層
        String key = "";

        if (module == 0) {
            key = "";
        } else {
            // Items come from this level's map under the key built from earlier choices; the list
            // must exist, since data.size() is read below.
            key = buildSelectedKey(module);
        }

        // 拿到這一階，且其前階選擇結果的項目資料
        List<T> data = getDataList(module, key);
        TextView tv;


        // 逐筆製作每個選項的方框視圖(TextView)，放進目前的row，放不下時換行
        // 在最後一個view項目加入時，group.addview(currentRow)
        for (int i = 0; i < data.size(); i++) {
            tv = createItemView(data.get(i), module, i);

            tv.measure(0, 0);

            // The item's natural width drives the wrapping below.
            maxItemWh = tv.getMeasuredWidth();

            if (currentRow == null)
                currentRow = newRow(true);

            // 建立option項目版面的變數設定
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 這邊意味，每個item項目之間的上、下、左、右間隔
            pading = itemSpacing;

            // Greedy wrapping: with width 500 and spacing 10 a row starts at 20; items 200 wide
            // bring it to 230 and 440, and a 100-wide item would reach 550, so it starts a new row
            // at 20 + 100 + 10 = 130.
            if (currenntRemaining + maxItemWh + itemSpacing <= groupMaxWidth) { // 確認目前這一行還剩下的寬度，是否放得下這個項目
                currenntRemaining += maxItemWh + itemSpacing;

                // An item that fills the row exactly also gets a right margin.
                if (currenntRemaining < groupMaxWidth) {
                    params2.setMargins(pading, 0, 0, pading);
                } else {
                    params2.setMargins(pading, 0, pading, pading);
                }
                tv.setLayoutParams(params2);
                currentRow.addView(tv);
            }
            // 這一行放不下，換到下一行
            else {
                if (currentRow != null)
                    grp.addView(currentRow);

                currentRow = newRow(true);
                // 這邊意味，每個item項目之間的上、下、左、右間隔
                pading = itemSpacing;
                params2.setMargins(pading, 0, 0, pading);

                tv.setLayoutParams(params2);
                currentRow.addView(tv);

                // The new row's occupancy restarts with the two edge spacings plus this item and
                // its spacing.
                currenntRemaining = itemSpacing * 2 + maxItemWh + itemSpacing;
            }

            // 最後一個項目時，把目前的row加入group
            if (i == (data.size() - 1)) {
                // Rows reach grp only when full or at the last item, so an empty data list adds no
                // row.
                grp.addView(currentRow);
            }
        }


    }

    private void expandLevel(int module) {
        // rootLayout's children are counted as levels from baseLevel; with base 0 and groups for
        // levels 0 to 2, the last level is 2.
        int lastModule = rootLayout.getChildCount() + baseLevel - 1;
        // 如果選到的不是最後一階，將之後所有的整階關閉
        if (lastModule != module) {
            // A level past the last open one gets a new group; an earlier one collapses every
            // later level and is refilled; e.g. with levels 0 to 2 open, clicking at level 0 calls
            // expandLevel(1), collapsing level 2 and refilling level 1.
            if (lastModule <= module) {
                setGroupLayout(module);
            } else {
                removeGroups(lastModule, module + 1);
                rebuildGroup(module);
            }
        } else {
            rebuildGroup(module);
        }

        // Runs after the group exists, so the default index can be found in it.
        restoreSelection(module);
    }

    private void restoreSelection(int module) {
        // 依預設選擇，標示這一階被選中的項目
        LinearLayout clickViewLevelLayout = (LinearLayout) rootLayout.findViewWithTag("Group" + module);

        // The first call of a pass copies the default path; later calls in the same pass reuse it.
        if (!defaultApplied) {
            defaultApplied = true;
            pendingSelect = new ArrayList<>(defaultSelect);
        }

        // 尚未把預設選擇套用完
        if (selectedCount + baseLevel < pendingSelect.size()) {
            // 如果選單是在最頂層，children 從0開始，否則第0個是分隔線，從1開始
            int start_checkPoint = 1;
            if (module == baseLevel) {
                start_checkPoint = 0;
            }

            // 逐行找出符合預設選擇的方框視圖，並改變其顏色
            for (int checkPoint = start_checkPoint; checkPoint < clickViewLevelLayout.getChildCount(); checkPoint++) {
                LinearLayout eachRow = (LinearLayout) clickViewLevelLayout.getChildAt(checkPoint);
                if (eachRow != null) {
                    for (int c = 0; c < eachRow.getChildCount(); c++) {
                        TextView clickLbl2 = (TextView) eachRow.getChildAt(c);
                        String cid = clickLbl2.getTag().toString();
                        String[] arrayCid = cid.split("\\|");
                        // arrayCid[0]->所在階層
                        // arrayCid[1]->此階的第幾個
                        if (module < pendingSelect.size()) {
                            // With base 0 and defaults [2,1], level 0 highlights index 2 and
                            // clicks it, expanding level 1; that call highlights index 1 and, if
                            // it is not last, clicks again; at level 2 the count 2 is not below 2,
                            // so the replay stops.
                            if (Integer.valueOf(arrayCid[1]).equals(pendingSelect.get(module))) {
                                clickLbl2.setBackgroundResource(R.drawable.r0_red_redborder_ffffff);
                                clickLbl2.setTextColor(Color.WHITE);
                                selectedCount++;
                                // 不是最後一階時，模擬點擊以展開下一階
                                if (arrayCid.length != 4) {
                                    // The simulated click runs itemClickListener, which expands
                                    // the next level and calls restoreSelection again.
                                    clickLbl2.callOnClick();
                                }
                                // Leaves only this row; later rows are still scanned, but each
                                // index appears once per level.
                                break;
                            }
                        }
                    }
                }

            }
        }

    }

    private void ensureLists() {
        if (defaultSelect == null)
            defaultSelect = new ArrayList<>();

        if (selectedIndexes == null)
            selectedIndexes = new ArrayList<>();

        if (groupHeights == null)
            groupHeights = new ArrayList<>();
        if (pendingSelect == null)
            pendingSelect = new ArrayList<>();
    }

    private void resetState() {
        defaultApplied = false;
        selectedCount = 0;
        dataMap.clear();
    }

    /**
     * 進行選單裡各階層的選單元件抓取與清除工作
     */
    private void removeGroups(int lastModulePoint, int module) {
        // 由最後一階往回，逐階播放收起動畫並移除
        for (int i = lastModulePoint; i >= module; i--) {
            // Levels with no group are skipped, so removeAllLevels can pass 0 as the lowest level.
            LinearLayout lastLayout = (LinearLayout) rootLayout.findViewWithTag("Group" + i);
            if (lastLayout == null)
                continue;

            lastLayout.measure(0, 0);
            int totalHeight = lastLayout.getMeasuredHeight();

            // Each group shrinks to 0 over the animation, and its end removes rootLayout's last
            // child rather than this group by reference, one child per finished animation.
            HeightAnimation ani = new HeightAnimation(lastLayout, totalHeight, 0);
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LogUtils.logObject(logTag + " onAnimationStart !!");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtils.logObject(logTag + " onAnimationEnd !!");
                    LogUtils.logObject(logTag + " removeViewAt = " + (rootLayout.getChildCount() - 1));
                    // Removal waits for the animation's end, so until then the collapsing groups
                    // still count as children in expandLevel.
                    rootLayout.removeViewAt(rootLayout.getChildCount() - 1);
                    // Collapsing down to level 0 ends the open state and lets the next opening
                    // replay the defaults.
                    if (module == 0) {
                        defaultApplied = false;
                        complete = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    LogUtils.logObject(logTag + " onAnimationRepeat !!");
                }

            });

            lastLayout.startAnimation(ani);
        }
    }

    private TextView createItemView(T item, int selectedModule, int selectedId) {
        TextView tv;
        tv = new TextView(context);

        // This tag format is parsed by the click listener and restoreSelection; the index is the
        // item's position in this level's list.
        String tag = "";
        if (item.hasNextLevel()) {
            tag = selectedModule + "|" + selectedId + "|" + item.getShortName();
        } else {
            tag = selectedModule + "|" + selectedId + "|" + item.getShortName() + "|isLast";
        }

        tv.setTag(tag);
        tv.setOnClickListener(itemClickListener);
        tv.setId(item.getId());
        tv.setSingleLine();
        tv.setText(item.getName());
        tv.setBackgroundResource(R.drawable.r0_redborder_ffffff);
        tv.setTextColor(ContextCompat.getColor(context, R.color.gray999));
        // The size is in scaled pixels.
        tv.setTextSize(16);

        return tv;
    }

    // 高度變化的動畫
    private class HeightAnimation extends Animation {
        private final int targetHeight;
        private final View view;
        private final int startHeight;

        public HeightAnimation(View view, int fromHeight, int toHeight) {
            this.view = view;
            this.targetHeight = toHeight;
            this.startHeight = fromHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Height moves linearly in interpolated time; e.g. from 200 to 80 at 0.5 gives delta
            // 60 and height 140.
            final int delta = (int) ((startHeight - targetHeight) * interpolatedTime);
            view.getLayoutParams().height = startHeight - delta;
            view.requestLayout();
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Set here, so every HeightAnimation runs 300 ms with accelerate-decelerate easing.
            this.setDuration(300);
            this.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private void setGroupLayout(int module) {
        LinearLayout Group1 = new LinearLayout(context);
        Group1.setTag("Group" + module);

        LinearLayout.LayoutParams lpu = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Group1.setLayoutParams(lpu);

        // The base level gets top padding; deeper levels start with a separator instead, which is
        // why the click and restore loops skip child 0 there.
        if (module == baseLevel) {
            Group1.setPadding(0, groupPadding, 0, 0);
        } else {
            Group1.setPadding(0, 0, 0, 0);
            setTopLine(Group1);
        }
        Group1.setOrientation(LinearLayout.VERTICAL);
        Group1.setBackgroundColor(ContextCompat.getColor(context, R.color.filter_bg));
        // ****************************************************
        // 建置整個groupLayout，依換行寬度把這一階的方框視圖逐行排列
        fillGroup(Group1, module);
        // ****************************************************

        Group1.measure(0, 0);
        groupHeights.add(Group1.getMeasuredHeight());

        // The group starts 1 px tall, so it is not drawn at full height before growing from 0 to
        // its measured height.
        Group1.getLayoutParams().height = 1;
        HeightAnimation ani = new HeightAnimation(Group1, 0, Group1.getMeasuredHeight());
        Group1.startAnimation(ani);
        // Added after filling, so restoreSelection can find it by tag.
        rootLayout.addView(Group1);
    }


    private void setTopLine(LinearLayout Group1) {
        LinearLayout.LayoutParams sepLinelp = null;
        //set separate line
        View line = new View(context);
        // A 2 px line with itemSpacing below it.
        sepLinelp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        sepLinelp.setMargins(0, 0, 0, itemSpacing);
        line.setBackgroundColor(ContextCompat.getColor(context, R.color.gray999));
        line.setLayoutParams(sepLinelp);
        Group1.addView(line);
    }


    private LinearLayout newRow(boolean isNew) {
        LinearLayout currentRow = null;
        if (isNew) {
            currentRow = new LinearLayout(context);
            currentRow.setOrientation(LinearLayout.HORIZONTAL);
            currentRow.setLayoutParams(rowParams);
            rows.add(currentRow);
            rowIndex++;
        } else {
            currentRow = rows.get(rowIndex);
        }
        return currentRow;
    }

    // 所有選項的資料，傳入哪一階和其key(string array collection)
    public void setDataMap(int level, HashMap<String, List<T>> dataMap) {
        // Setting level 0 clears every level's data, so level 0 must be set before deeper levels.
        if (level == 0) {
            resetState();
        }
        this.dataMap.put(level, dataMap);
    }

    public interface DataItem {
        int getId();

        int getParentId();

        String getKey();

        String getName();

        String getShortName();

        boolean hasNextLevel();
    }

    public void setDefaultSelect(ArrayDeque<Integer> defaultSelect) {
        // Copies in the deque's iteration order, head first.
        setDefaultSelect(new ArrayList(defaultSelect));
    }

    public void setDefaultSelect(List<Integer> defaultSelect) {
        // The flags reset even for null; a non-null path is copied into all three lists, so
        // getSelectedDataList reflects it before any click.
        defaultApplied = false;
        selectedCount = 0;
        if (defaultSelect != null) {
            this.defaultSelect = new ArrayList(defaultSelect);
            this.selectedIndexes = new ArrayList(defaultSelect);
            this.pendingSelect = new ArrayList(defaultSelect);
        }
    }

    private String buildSelectedKey(int module) {
        String selectStr = "";
        int i = 0;
        // Concatenates the first module indexes; e.g. [2,1,4] with module 2 gives "21".
        for (Integer id : selectedIndexes) {
            if (i < module)
                selectStr += id;
            i++;
        }

        LogUtils.logDebug(logTag + " selctStirng", selectStr);
        return selectStr;

    }

    public List<T> getDataList(int module, String key) {
        // Returns null when the level or its key is missing.
        if (dataMap == null)
            return null;
        if (!dataMap.containsKey(module))
            return null;

        if (!dataMap.get(module).containsKey(key))
            return null;

        return dataMap.get(module).get(key);
    }

    public boolean hasData(int level) {
        // Level 0 is looked up under "", deeper levels under the key of the current choices.
        if (level == 0) {
            LogUtils.logObject(logTag + " check data = " + "level 0");
            return getDataList(level, "") == null ? false : true;
        } else {
            LogUtils.logObject(logTag + " check data = " + buildSelectedKey(level));
            return getDataList(level, buildSelectedKey(level)) == null ? false : true;
        }
    }

    /**
     * Package-private; zero or less turns the cap off in onMeasure.
     */
    void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public boolean isFinished() {
        // True from a successful start until the view collapses to level 0 or removeAllLevels
        // runs.
        return complete;
    }

    public void removeAllLevels() {
        complete = false;

        // Collapses every open level, from the last down to level 0.
        removeGroups(rootLayout.getChildCount() + baseLevel - 1, 0);
    }

    public void setWidth(int width) {
        this.viewWidth = width;

    }

    public static class SimpleDataItem implements DataItem {
        private String name = "";
        private String shortName = "";
        private String key = "";
        /**
         * With the defaults, an item has parent -1 and is a last-level item until the setters
         * change them.
         */
        private int parentId = -1;
        private int id = 0;
        private boolean hasNext = false;

        @Override
        public int getId() {
            return id;
        }

        @Override
        public int getParentId() {
            return parentId;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getShortName() {
            return shortName;
        }

        @Override
        public boolean hasNextLevel() {
            return hasNext;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public void setHasNextLevel(boolean hasNext) {
            this.hasNext = hasNext;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    public interface SelectionListener {
        void onScrollIdle();

        /**
         * Sent after each non-final click, with items from level 0 through the clicked level.
         */
        void onSelectionChanged(List<? extends DataItem> selectedItems);

        /**
         * Sent on a last-level click, before the levels collapse.
         */
        void onSelectionComplete(List<? extends DataItem> selectedItems);

        void onReset();
    }

    private SelectionListener listener;

    public void setRubberOnClickListener(SelectionListener listener) {
        this.listener = listener;
    }

}
