/*
 * Watches RecyclerView scrolling and asks a subclass to load more data when the end of the list
 * comes into view. On each scroll it reads the item count, the attached child count and the first
 * visible position from the LinearLayoutManager, and compares them against an optional threshold
 * and footer. A loading flag blocks repeat requests until the item count grows. Requests go
 * through a weakly referenced Handler after a 50 ms delay, which calls onLoadMore with the count
 * adjusted for a header.
 */
package com.cysario.fly.home.widget;

import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.utility.LogUtils;

import java.lang.ref.WeakReference;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final String TAG = this.getClass().getSimpleName();

    private int firstVisibleItem, lastVisibleItem, visibleCount;
    private int previousFirstItem = 0;
    private boolean loading = false;
    private LinearLayoutManager layoutManager;
    private final Handler handler;

    public EndlessScrollListener() {
        handler = new LoadMoreHandler(this);
    }

    protected boolean hasHeader() { return false; }
    protected boolean hasFooter() { return false; }

    public abstract void onLoadMore(int firstVisibleItemIndex);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The cast requires the RecyclerView to use a LinearLayoutManager (or subclass); the
        // stored manager is also exposed to subclasses.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // As written, firstVisibleItem holds the total item count, visibleCount holds the number
        // of attached child views, and lastVisibleItem holds the first visible adapter position.
        firstVisibleItem = layoutManager.getItemCount();
        visibleCount = recyclerView.getChildCount();
        lastVisibleItem = layoutManager.findFirstVisibleItemPosition();


        // The loading state clears only once the item count exceeds the count recorded at the last
        // clear, meaning new items have arrived.
        if (loading && firstVisibleItem > previousFirstItem) {
            loading = false;
            previousFirstItem = firstVisibleItem;
        }

        // Example: 20 items, 5 attached children, first visible position 15, no footer, threshold
        // 0 gives 20 <= 5 + 15 + 0 + 0, so loading starts. The threshold only applies when it is
        // smaller than the child count.
        if (!loading && firstVisibleItem >= visibleCount
                && firstVisibleItem <= (visibleCount + (lastVisibleItem + (hasFooter() ? 1 : 0)) + (getThreshold() < visibleCount ? getThreshold() : 0))) {

            loading = true;

            // messages let you spread calls to the handler over time
            // and prevent the calls from stacking up on each other:
            if (!handler.hasMessages(firstVisibleItem)) {
                // The message code is the current item count, so repeated scrolls at the same
                // count queue at most one pending request.
                handler.sendEmptyMessageDelayed(firstVisibleItem, 50);
            }
        }
    }

    private static class LoadMoreHandler extends Handler {

        private final WeakReference<EndlessScrollListener> listenerRef;

        LoadMoreHandler(EndlessScrollListener listener) {
            this.listenerRef = new WeakReference<EndlessScrollListener>(listener);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            try {
                if (listenerRef != null && listenerRef.get() != null)
                    listenerRef.get().onLoadMore(msg.what - (listenerRef.get().hasHeader() ? 1 : 0));
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        }
    }

    public int getThreshold() {
        return 0;
    }

    public int getLastVisibleItem() {
        return lastVisibleItem;
    }

    protected LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

}
