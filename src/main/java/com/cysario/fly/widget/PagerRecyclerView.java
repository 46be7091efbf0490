/*
 * A RecyclerView that, in pager mode, moves to a neighbouring item after a swipe instead of
 * stopping wherever the scroll ends. A scroll listener records the last horizontal dx. When a drag
 * turns into settling, and again when scrolling goes idle, snapToPage picks the next or previous
 * position from the visible range and that direction, starts a smooth scroll there and tells the
 * OnPageChangeListener. It needs a LinearLayoutManager; with any other manager the cast fails and
 * the exception is only logged. The listener is attached only after setPagerMode(true).
 */
package com.cysario.fly.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.utility.LogUtils;

/**
 * A RecyclerView that aligns to a page instead of scrolling to the
 * position near a touch release.
 *
 */
public class PagerRecyclerView extends RecyclerView {

    public interface OnPageChangeListener {

        void onPageNext(PagerRecyclerView view, int position, boolean isDragging);

        void onPageChanging(PagerRecyclerView view, int position);

        void onPagePrevious(PagerRecyclerView view, int position, boolean isDragging);
    }

    private OnPageChangeListener listener;
    /**
     * Holds the dx of the latest onScrolled call; its sign picks the snap direction.
     */
    private int scrollDx = 0;
    /**
     * This value and the two visible positions are read from the layout manager on each snapToPage
     * call.
     */
    private int itemCount = 0;
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 0;
    private boolean dragging = false;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            try {
                switch (newState) {
                    // Marks that the current motion comes from a finger, so the settle that
                    // follows snaps.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        dragging = true;
                        break;
                    // Snaps once more when motion ends, with isDragging false, then clears the
                    // flag.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        snapToPage(recyclerView, false);
                        dragging = false;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // A settle with no drag before it, such as one started by
                        // smoothScrollToPosition, does not snap here.
                        if (dragging) {
                            snapToPage(recyclerView, true);
                        }
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                scrollDx = dx;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    public PagerRecyclerView(Context context) {
        this(context, null);
    }

    public PagerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing when item 0 is fully visible, the last item is fully visible, one item fills
     * the view, or the last dx was 0. Example with items 2 and 3 partly visible: a positive dx
     * scrolls to 3 and a negative dx scrolls to 2.
     */
    private void snapToPage(final RecyclerView recyclerView, boolean isDragging) {
        try {
            final LinearLayoutManager layout = (LinearLayoutManager) getLayoutManager();

            itemCount = layout.getItemCount();
            firstVisiblePosition = layout.findFirstVisibleItemPosition();
            lastVisiblePosition = layout.findLastVisibleItemPosition();

            if (layout.findFirstCompletelyVisibleItemPosition() == 0 // at the first position.
                    || layout.findLastCompletelyVisibleItemPosition() == itemCount - 1 // at the last position
                    || firstVisiblePosition == lastVisiblePosition) {
                return;
            }

            if (scrollDx > 0) {
                int nextPosition = firstVisiblePosition + 1;
                nextPosition = Math.min(nextPosition, itemCount);

                scrollToNextPage(recyclerView, nextPosition, isDragging);
            } else if (scrollDx < 0) {
                int previousPosition = lastVisiblePosition - 1;
                previousPosition = Math.max(previousPosition, 0);

                scrollToPreviousPage(recyclerView, previousPosition, isDragging);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Starts the smooth scroll, then calls onPageChanging before onPagePrevious with the same
     * position; without a listener only the scroll happens.
     */
    private void scrollToPreviousPage(final RecyclerView recyclerView, int previousPosition,
                                      boolean isDragging) {
        try {
            recyclerView.smoothScrollToPosition(previousPosition);
            if (listener != null) {
                listener.onPageChanging(this, previousPosition);
                listener.onPagePrevious(this, previousPosition, isDragging);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Same order as scrollToPreviousPage, ending with onPageNext.
     */
    private void scrollToNextPage(final RecyclerView recyclerView, int nextPosition,
                                  boolean isDragging) {
        try {
            recyclerView.smoothScrollToPosition(nextPosition);
            if (listener != null) {
                listener.onPageChanging(this, nextPosition);
                listener.onPageNext(this, nextPosition, isDragging);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Removing first means repeated calls with true never register the listener twice; false
     * leaves the view scrolling freely. Removing a listener that was never added is allowed.
     */
    public void setPagerMode(boolean pagerMode) {
        removeOnScrollListener(scrollListener);
        if (pagerMode) {
            addOnScrollListener(scrollListener);
        }
    }
}
