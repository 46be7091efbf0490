/*
 * Turns a vertical LinearLayout into a pull-down container. A header at index 0 is held out of
 * view by a negative top margin equal to its height. Drags at the top of the content at index 1
 * move the header in by half the finger distance. Reaching maxPullDistance fires the login
 * listener once. Any other release runs an AsyncTask that either slides the header back or settles
 * it at margin 0 and triggers a refresh. The pulling, pullState and loggedIn fields carry state
 * between successive touch events.
 */
package com.cysario.fly.deal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.teldebex.e7plife.R;

/**
 * 完成拉出並記錄是否超過MaxPullDistance
 */

public class IntimatePullLayout extends LinearLayout implements View.OnTouchListener {

    /**
     * 是否已取得ContentView若已取得則不需要再做一次
     */
    private boolean initialized;
    /**
     * 記錄並呼叫對應的下拉事件
     */
    private PullListener loginListener;
    /**
     * Gets the same progress calls as the login listener, plus onRefreshTriggered once a released
     * pull settles.
     */
    private RefreshListener refreshListener;

    /**
     * 記錄是否回報拉出進度
     */
    private boolean progressReported = false;

    /**
     * 呈現在介面上的ContentView
     */
    private ViewGroup scrollContent;

    /**
     * 表頭的LayoutParams，替換上Margin用
     */
    private ViewGroup.MarginLayoutParams contentParams;

    /**
     * 用戶不觸控的話表頭的上Margin
     */
    private int restTopMargin;

    /**
     * 標記顯示的項目
     */
    private int refreshId = -1;

    /**
     * 最大拉出距離
     */
    private int maxPullDistance = 700;

    /**
     * Holds one of the four STATE_ values below; while it is STATE_EXECUTING, drags do not switch
     * it back to pulling or release.
     */
    private int pullState = STATE_UNKOWN;

    /**
     * 四種狀態：下拉狀態、釋放狀態、執行中、未知狀態
     */
    private static final int STATE_PULLING = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_EXECUTING = 2;
    private static final int STATE_UNKOWN = 3;

    /**
     * 目前是否可以下拉
     */
    private boolean pulling;

    /**
     * 目前狀態是否是登入狀態?
     */
    private boolean loggedIn = false;
	private SharedPreferences preferences;


    /**
     * 記錄一開始觸控點的位置
     */
    private float startY = 0;

    /**
     * 表頭顯示的物件，也就是可以被拉出來的那個
     */
    private View headerView;

    /**
     * 判定為拖曳的最小距離
     */
    private int touchSlop;

    /**
     * The header is added at index 0 before any inflated XML children are attached, so the first
     * declared child ends up at index 1, where onLayout looks for the content.
     */
    @SuppressLint("InflateParams")
    public IntimatePullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        headerView = LayoutInflater.from(context).inflate(R.layout.receive_pull_layout, this, false);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        setOrientation(LinearLayout.VERTICAL);
        addView(headerView, 0);

    }

    /**
     * Pulling is allowed when the content's first child sits at top 0, or when there is no child.
     * startY is reset only on entry into pulling, so an ongoing drag keeps its origin. Away from
     * the top, a visible header snaps back to restTopMargin.
     */
    private void setIsAbleToPull(MotionEvent event) {
        View firstChild = scrollContent.getChildAt(0);


        if (firstChild != null) {
            if (firstChild.getTop() == 0) {
                // 如果當前可見區域頂部的child view的頂部等於0，就說明ScrollView滾到頂部了。
                if (!pulling) {
                    startY = event.getRawY();
                }
            } else {
                // 在不能下拉的情況下，如果下拉試圖的佈局顯示了，就把她隱藏起來。
                if (contentParams.topMargin != restTopMargin) {
                    contentParams.topMargin = restTopMargin;
                    headerView.setLayoutParams(contentParams);
                }
                pulling = false;
                return;
            }
        }
        pulling = true;
    }
    /**
     * 取得最大拉出高度
     */
    public int getMaxPullDistance() {
        return maxPullDistance;
    }

    /**
     * 首次佈局時初始化表頭位置與內容的觸控事件。
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once, on the first changed layout, because the header height is only known after
        // measuring. Example: a 200 px header gives restTopMargin -200, hiding it fully.
        if (changed && !initialized) {
            restTopMargin = -headerView.getHeight();
            contentParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
            contentParams.topMargin = restTopMargin;
            headerView.setLayoutParams(contentParams);
            scrollContent = (ViewGroup) getChildAt(1);
            scrollContent.setOnTouchListener(this);
            initialized = true;
        }
    }

    /**
     * 處理內容的觸控事件，在頂部時進行下拉。
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Runs first on every event, so pulling reflects the current scroll position before the
        // action is handled.
        setIsAbleToPull(event);
        if (pulling) {

            int distance;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = event.getRawY();
                    progressReported = false;
                    scrollContent.setPressed(false);
                    scrollContent.setFocusable(false);
                    scrollContent.setFocusableInTouchMode(false);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float currentY = event.getRawY();
                    // 0 means no origin yet, since ACTION_UP resets startY to 0; the first move
                    // then becomes the origin.
                    if (startY == 0) {
                        startY = currentY;
                        progressReported = false;
                    }
                    distance = (int) (currentY - startY);

                    // Fires onPullThreshold only while loggedIn is false, then sets loggedIn, so
                    // it fires at most once until setIsLogin(false) is called. Returning false
                    // leaves the header where it was. Example: with a limit of 700, a 700 px drag
                    // fires it.
                    if ((distance >= maxPullDistance)) {
                        // 超過最大距離設定flag
                        if (loginListener != null && !loggedIn) {
                            loggedIn = true;
                            loginListener.onPullThreshold();
                        }
                        // 超過最大距離則不處理
                        return false;
                    }

                    // 如果手指是上滑狀態，並且下拉試圖是完全隱藏的,不進行攔截
                    if (distance <= 0 && contentParams.topMargin <= restTopMargin) {
                        return false;
                    }
                    // Moves shorter than the system touch slop are not treated as drags, so small
                    // jitter does not move the header.
                    if (distance < touchSlop) {
                        return false;
                    }
                    // dragging
                    if (pullState != STATE_EXECUTING) {
                        // The state comes from the margin before this move's update: a header
                        // already past margin 0 counts as released, otherwise it counts as
                        // pulling.
                        if (contentParams.topMargin > 0) {
                            pullState = STATE_RELEASE;
                        } else {
                            pullState = STATE_PULLING;
                        }
                    }
                    // While dragging, the second argument is the finger distance; the animation
                    // tasks below pass the header's top margin instead.
                    if (loginListener != null) {
                        loginListener.onPullProgress(maxPullDistance, distance);
                        progressReported = true;
                    }
                    if (refreshListener != null) {
                        refreshListener.onPullProgress(maxPullDistance, distance);
                        progressReported = true;
                    }
                    // 通過偏移下拉試圖的topMargin值，來實現下拉效果
                    contentParams.topMargin = (distance / 2) + restTopMargin;
                    headerView.setLayoutParams(contentParams);
                    scrollContent.setPressed(false);
                    scrollContent.setFocusable(false);
                    scrollContent.setFocusableInTouchMode(false);
                    return true;
                case MotionEvent.ACTION_UP:
                    // On a release with no progress reported in this gesture, a move under 20 px
                    // that is also less than the content's top is passed on as a threshold event,
                    // and the touch is reported as a click.
                    if (loginListener != null && !progressReported) {
                        distance = (int) (event.getRawY() - startY);
                        if (distance < 20 && distance < scrollContent.getTop()) {
                            loginListener.onPullThreshold();
                        }
                        v.performClick();
                    }
                    // No break follows, so ACTION_UP falls through to default and then to the
                    // release handling below; ACTION_DOWN and ACTION_MOVE have already returned.
                    startY = 0;

                default:
                    break;
            }
            // Skipped once loggedIn is set, so a pull that reached the login threshold leaves the
            // header in place.
            if (!loggedIn) {
                // 放開螢幕時，釋放狀態執行刷新動畫
                if (pullState == STATE_RELEASE) {
                    new ReleaseRefreshTask().execute();
                } else if (pullState == STATE_PULLING) {
                    // 下拉狀態則回彈
                    new BounceBackTask().execute();
                }
            }
        }
        return false;
    }

    /**
     * 設定最大拉出長度
     */
    public void setHeight(int height) {
        // Scales the limit to 730/1920 of the given height, replacing the initial 700. Example:
        // 1920 gives 730, and 1080 gives 410 after truncation.
        maxPullDistance = (int) (height * 730f / 1920f);
    }

    /**
     * 設定目前的登入狀態
     */
    public void setIsLogin(boolean isLogin) {
        loggedIn = isLogin;
    }

    /**
     * 設定下拉登入的Listener
     */
    public void setOnLoginListener(PullListener listener) {
        this.loginListener = listener;
    }

    /**
     * 設定下拉更新的動作Listener
     */
    public void setOnRefreshListener(RefreshListener listener, int id) {
        refreshListener = listener;
        refreshId = id;
    }

    /**
     * 取得下拉登入的Listener
     */
    public PullListener getToLoginListener() {
        return loginListener;
    }

    /**
     * Does nothing before the first layout, while contentParams is still null.
     */
    public void resetTopMargin() {
        if (contentParams != null) {
            contentParams.topMargin = restTopMargin;
            headerView.setLayoutParams(contentParams);
        }
    }

    /**
     * Records the time under "updated_at" plus refreshId, e.g. "updated_at3" for id 3. It then
     * clears the state and animates the header back out of view.
     */
    public void startRefresh() {
        pullState = IntimatePullLayout.STATE_UNKOWN;
        long refreshTimeInMillis = System.currentTimeMillis();
        preferences.edit().putLong("updated_at" + refreshId, refreshTimeInMillis).apply();
        new IntimatePullLayout.BounceBackTask().execute();
    }

    /**
     * 一个逐渐回弹的任务,回復初始狀態
     */
    private class BounceBackTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Off the main thread, steps the margin down by 20 every 10 ms and publishes each step.
         * Example: from 60 with restTopMargin -200, it publishes 40, 20, … -180, and onPostExecute
         * applies the final -200.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            int topMargin = contentParams.topMargin;
            while (true) {
                topMargin = topMargin - 20;
                if (topMargin <= restTopMargin) {
                    topMargin = restTopMargin;
                    break;
                }
                publishProgress(topMargin);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return topMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            contentParams.topMargin = topMargin[0];
            headerView.setLayoutParams(contentParams);
            if (loginListener != null) {
                loginListener.onPullProgress(maxPullDistance, topMargin[0]);
            }
            if (refreshListener != null) {
                refreshListener.onPullProgress(maxPullDistance, topMargin[0]);
            }
        }

        @Override
        protected void onPostExecute(Integer topMargin) {
            contentParams.topMargin = topMargin;
            headerView.setLayoutParams(contentParams);
            pullState = IntimatePullLayout.STATE_UNKOWN;
        }

    }

    /**
     * 這個任務進行當用戶下拉超過臨界，放開螢幕，要執行動作時的動畫。
     */
    private class ReleaseRefreshTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Slides the header to margin 0 in steps of 20, then sets STATE_EXECUTING and publishes 0
         * so the header stays fully shown. onRefreshTriggered is called on this task's worker
         * thread, not the main thread. The header stays until startRefresh or resetTopMargin runs.
         */
        @Override
        protected Void doInBackground(Void... params) {
            int topMargin = contentParams.topMargin;
            while (true) {
                topMargin = topMargin - 20;
                if (topMargin <= 0) {
                    topMargin = 0;
                    break;
                }
                publishProgress(topMargin);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            pullState = STATE_EXECUTING;
            publishProgress(0);
            if (refreshListener != null) {
                refreshListener.onRefreshTriggered();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            contentParams.topMargin = topMargin[0];
            headerView.setLayoutParams(contentParams);
            if (loginListener != null) {
                loginListener.onPullProgress(maxPullDistance, topMargin[0]);
            }
            if (refreshListener != null) {
                refreshListener.onPullProgress(maxPullDistance, topMargin[0]);
            }
        }

    }

    /**
     * 下拉登入的Listener
     */
    public interface PullListener {
        public void onPullThreshold();

        public void onPullProgress(int maxScroll, int top);
    }

    /**
     * 下拉更新的Listener
     */
    public interface RefreshListener {

        public void onRefreshTriggered();

        public void onPullProgress(int maxScroll, int top);
    }

}
