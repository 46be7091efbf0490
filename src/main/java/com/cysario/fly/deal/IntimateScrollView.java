/*
 * A ScrollView that hands top-of-content drags to an IntimatePullLayout. Intercepted events feed a
 * gesture detector that records where a touch began and where the pull layout's content sits on
 * screen. onTouchEvent then forwards downward moves and releases at scroll position 0 to the pull
 * layout. setPullLayout must run first, since it creates the detector and sets the pull limit.
 */
package com.cysario.fly.deal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.view.GestureDetectorCompat;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LogUtils;

@SuppressLint("NewApi")
public class IntimateScrollView extends ScrollView {

    /**
     * 記錄上下拉layout來呼叫其touch事件
     */
    private IntimatePullLayout pullLayout;

    /**
     * 手勢偵測
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * 內容在螢幕上的位置
     */
    private int[] location = new int[2];

    /**
     * 偵測碰觸開始點，避免進行下拉更新的時候會執行卷動事件
     */
    private float touchStartY;

    public IntimateScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 記錄內容位置並把事件交給手勢偵測，再返回原本的攔截結果
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The content's screen position is refreshed on every intercepted event, so
            // onSingleTapUp compares against the current top. Exceptions from the cast or child
            // lookup are logged, and default interception proceeds.
            if (pullLayout != null && pullLayout.getChildCount()>0) {
                LinearLayout scrollContent = (LinearLayout)pullLayout.getChildAt(1);
                scrollContent.getLocationOnScreen(location = new int[2]);
                gestureDetector.onTouchEvent(ev);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 在頂部進行下拉時，把觸控事件交給pullLayout進行處理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pullLayout == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // At the top, a finger below its start point is pulling down, and the event goes
                // to the pull layout while super is skipped, so the view does not scroll.
                // Otherwise the start point follows the finger, and a later reversal counts from
                // where it turned.
                if (getScrollY() == 0) {
                    if (touchStartY < event.getRawY()) {
                        pullLayout.onTouch(pullLayout, event);
                        return false;
                    }
                    touchStartY = event.getRawY();
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Releases at the top always reach the pull layout, so its release animation or
                // tap check can run.
                if (getScrollY() == 0) {
                    pullLayout.onTouch(pullLayout, event);
                    return false;
                } else {
                    return super.onTouchEvent(event);
                }
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setPullLayout(IntimatePullLayout layout, int height) {
        pullLayout = layout;
        pullLayout.setHeight(height);
        gestureDetector = new GestureDetectorCompat(FlyApp.getInstance(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                touchStartY = e.getRawY();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Both values are screen coordinates, so a tap above the content's top edge counts
                // as reaching the threshold.
                if (e.getRawY() < location[1] && pullLayout.getToLoginListener() != null) {
                    pullLayout.getToLoginListener().onPullThreshold();
                }
                return super.onSingleTapUp(e);
            }
        });
    }

}
