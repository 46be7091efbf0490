/*
 * Shows a short vertical pager of list items, two per page, plus a "more" button. It uses
 * CurationInfinityAdapter for the endless paging and AutoScrollHandler for the timed scrolling.
 * setCurationData filters the list, builds the adapter and wires the pager listeners. Those
 * listeners drive the adapter's shift/settle sequence and pause auto-scroll while the pager is
 * touched or moving. Auto-scroll runs only after setIsVisible(true) and only with more than one
 * item. selectedIndex tracks the left item of the centered page for the more button.
 */
package com.cysario.fly.event.curation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.FilterPlaceholder;
import com.cysario.fly.event.model.EventInfoDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class CurationView extends RelativeLayout{
    private VerticalViewPager viewPager;
    private Button moreButton;
    private CurationListener listener = null;
    private CurationInfinityAdapter adapter;
    private int selectedIndex = 0;
    private List<EventInfoDTO> curationList = new ArrayList<EventInfoDTO>();
    private int currentPosition = 0;
    private AutoScrollHandler autoScrollHandler;
    private boolean singleItem;
    private boolean isVisibleToUser;
    private FilterPlaceholder  touchController;
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null){
                try {
                    // selectedIndex is page × 2, so the button reports the left item of the
                    // current page.
                    if(!curationList.isEmpty() && selectedIndex >= 0) listener.onItemClick(curationList, curationList.get(selectedIndex), selectedIndex);
                }catch(Exception ex){
                    LogUtils.logException(ex);
                }
            }
        }
    };

    public CurationView(Context context) {
        this(context, null);
    }

    public CurationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.curation_layout, this);

        RelativeLayout root = (RelativeLayout)findViewById(R.id.root_group);
        viewPager = (VerticalViewPager) findViewById(R.id.curation_view_pager);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)root.getLayoutParams();
        // Height is 44 units for each 320 px of screen width: 1080 px gives 148 px.
        int rootHeight = (int) (44.0f * (context.getResources().getDisplayMetrics().widthPixels / 320.0f));
        params.height = rootHeight;
        root.setLayoutParams(params);

        moreButton = (Button)findViewById(R.id.btn_more);
        RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams)moreButton.getLayoutParams();
        // Keeps the button at 42×24 of the 44-unit design: a 148 px root gives 141×80 px.
        btnParam.width = (int) (params.height / 44.0f * 42);
        btnParam.height = (int)(params.height / 44.0f * 24);
        moreButton.setLayoutParams(btnParam);
        moreButton.setOnClickListener(itemClickListener);

        moreButton.setVisibility(FlyApp.getInstance().getAppConfig().isShowEventList() ? View.VISIBLE : View.GONE);

        autoScrollHandler = new AutoScrollHandler(viewPager);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void stopAutoScroll() {
        if (autoScrollHandler != null) {
            autoScrollHandler.stop();
        }
    }

    public void startAutoScroll() {
        // Needs at least two items, a handler that is not already running, and a visible,
        // multi-item view.
        if (curationList==null || curationList.size() <=1) return;
        if (autoScrollHandler != null && !autoScrollHandler.isRunning()) {
            if (!singleItem && isVisibleToUser) {

                autoScrollHandler.start();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener!=null) {
            listener.onAttach();
        }
    }

    public  void setCurationData(List<EventInfoDTO> curationList, int startPosition) {

        currentPosition = (startPosition >= 0) ? startPosition : 0;

        this.curationList = curationList;

        if (this.curationList==null) {
            this.curationList = new ArrayList<EventInfoDTO>();
        }

        // Visibility is chosen from the size before the filtering below.
        if (this.curationList.size() > 0) {
            viewPager.setVisibility(View.VISIBLE);
            moreButton.setVisibility(FlyApp.getInstance().getAppConfig().isShowEventList() ? View.VISIBLE : View.GONE);
        }
        else {
            viewPager.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
        }

        // Goes backwards so that removing an item doesn't skip the next one. The removal changes
        // the list the caller passed in, because it is the same object.
        for (int i = this.curationList.size()-1; i >= 0; i--) {
            EventInfoDTO eventInfo = this.curationList.get(i);
            if (eventInfo.getTitle().isEmpty() || eventInfo.getType()== 0){
                this.curationList.remove(i);
            }
        }

        CurationInfinityAdapter.OnPageActionListener adapterListener = new CurationInfinityAdapter.OnPageActionListener() {
            @Override
            public void onPageChanged(int index) {
                currentPosition = index;
                selectedIndex = index *2;
            }

            @Override
            public void onItemClick(List<EventInfoDTO> curations, EventInfoDTO curation, int index) {
                if (listener != null) {
                    listener.onItemClick(curations, curation, index);
                }
            }
        };

        if (viewPager != null && this.curationList.size() > 0) {
            adapter = new CurationInfinityAdapter(adapterListener, this.curationList, currentPosition);
            viewPager.setAdapter(adapter);
            // Starts on the center of the adapter's three positions. The adapter already maps that
            // position to currentPosition.
            viewPager.setCurrentItem(1);
            selectedIndex = currentPosition * 2;

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                int lastPosition = -1;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Pixel offset 0 means the pager is at rest. After the adapter jumps back to
                    // position 1, this fires once more with position 1. That call only moves
                    // lastPosition to 1, and since the adapter's state is 1, it shifts nothing and
                    // only reports the page.
                    if(lastPosition == -1){
                        lastPosition = position;
                    }
                    adapter.setScrollState(position);
                    // Shift the pages once the pager has come to rest on a new position
                    if(positionOffsetPixels == 0 && lastPosition != position){
                        lastPosition = position;
                        adapter.shiftHolders();
                        adapter.postSettle(viewPager);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int position) {
                    // The argument is the pager's scroll state, despite its name.
                    switch (position) {
                        case VerticalViewPager.SCROLL_STATE_IDLE:
                            startAutoScroll();
                            break;
                        case VerticalViewPager.SCROLL_STATE_SETTLING: //fall through
                        case VerticalViewPager.SCROLL_STATE_DRAGGING:
                            stopAutoScroll();
                            break;
                    }
                }
            });

            viewPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN: //fall through
                        case MotionEvent.ACTION_MOVE:
                            if(touchController != null) touchController.setEnabled(true);
                            stopAutoScroll();
                            break;
                        case MotionEvent.ACTION_UP:
                            if(touchController != null) touchController.setEnabled(false);
                            startAutoScroll();
                            break;
                    }
                    // Returns false so the pager still gets the touch and can scroll.
                    return false;
                }
            });
            // Here the parameter is the same list object as this.curationList, already filtered.
            singleItem = (curationList == null || curationList.size() <= 1);
        }
    }

    public void setIsVisible(boolean isVisible) {
        isVisibleToUser = isVisible;
    }

    public void setCurationListener(CurationListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the fields first, so selectedIndex follows the request even when no adapter exists yet.
     */
    public void setPosition(int position) {
        currentPosition = position;
        selectedIndex = position * 2;

        if (adapter != null && viewPager != null) {
            currentPosition = position;
            adapter.scrollToPosition(position, viewPager);
        }
    }

    public void setViewPagerOnTouchController(FilterPlaceholder controller) {
    }

    /**
     * onAttach is called from onAttachedToWindow, and onItemClick forwards the adapter's item
     * taps.
     */
    public interface CurationListener {
        void onAttach();
        void onItemClick(List<EventInfoDTO> curations, EventInfoDTO curation, int index);
    }
}
