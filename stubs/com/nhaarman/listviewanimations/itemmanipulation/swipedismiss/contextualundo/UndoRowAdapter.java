package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Stand-in for the app's patched build of ListViewAnimations' ContextualUndoAdapter (the patch is
 * not served by any registry; 2.6.0 has no cancel/delete buttons and no undo-row listener).
 * Wraps a list adapter: a horizontal swipe on a row shows the undo row (undoLayoutId) in its place;
 * its cancel button brings the row back, its delete button (or a swipe on another row) hands the
 * position to the DeleteItemCallback. The listener hears when an undo row shows and hides, and
 * getTouchListener().setEnabled switches swiping off and on.
 */
public class UndoRowAdapter extends BaseAdapter {

    /** Hears the undo row of a position appear (onUndoShown) and go away (onUndoHidden). */
    public interface UndoViewListener {
        void onUndoShown(int position);

        void onUndoHidden(int position);
    }

    /** Finds swipes on the rows of the list. */
    public class SwipeTouchListener implements View.OnTouchListener {
        private boolean enabled = true;
        private float downX, downY;
        private int downPosition = AbsListView.INVALID_POSITION;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Unlike the library's swipe listener, which slides the row along with the finger and
         * animates it out, this stub tracks no movement: it waits for the finger to lift, checks
         * only the total distance and direction, and then swaps in the undo row at once.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!enabled || listView == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    downPosition = listView.pointToPosition((int) downX, (int) downY);
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(event.getY() - downY);
                    int slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
                    if (downPosition != AbsListView.INVALID_POSITION && dx > Math.max(slop * 4, listView.getWidth() / 3f) && dy < dx / 2) {
                        swipeViewAtPosition(downPosition);
                        downPosition = AbsListView.INVALID_POSITION;
                        return true;
                    }
                    downPosition = AbsListView.INVALID_POSITION;
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    private final BaseAdapter adapter;
    private final int undoLayoutId, cancelButtonId, deleteButtonId;
    private final ContextualUndoAdapter.DeleteItemCallback deleteCallback;
    private final SwipeTouchListener touchListener = new SwipeTouchListener();
    private UndoViewListener undoViewListener;
    private AbsListView listView;
    private int pendingPosition = AbsListView.INVALID_POSITION;

    public UndoRowAdapter(BaseAdapter adapter, int undoLayoutId, int cancelButtonId, int deleteButtonId,
                          ContextualUndoAdapter.DeleteItemCallback deleteCallback) {
        this.adapter = adapter;
        this.undoLayoutId = undoLayoutId;
        this.cancelButtonId = cancelButtonId;
        this.deleteButtonId = deleteButtonId;
        this.deleteCallback = deleteCallback;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                UndoRowAdapter.super.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                UndoRowAdapter.super.notifyDataSetInvalidated();
            }
        });
    }

    public UndoRowAdapter setUndoViewListener(UndoViewListener listener) {
        this.undoViewListener = listener;
        return this;
    }

    public void setAbsListView(AbsListView listView) {
        this.listView = listView;
        listView.setOnTouchListener(touchListener);
    }

    public SwipeTouchListener getTouchListener() {
        return touchListener;
    }

    /** Shows the undo row at the position; a row still waiting is deleted first. */
    public void swipeViewAtPosition(int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        if (pendingPosition != AbsListView.INVALID_POSITION) {
            deletePending();
            if (position > adapter.getCount() - 1) {
                return;
            }
        }
        pendingPosition = position;
        notifyDataSetChanged();
        if (undoViewListener != null) {
            undoViewListener.onUndoShown(position);
        }
    }

    private void hidePending() {
        int position = pendingPosition;
        pendingPosition = AbsListView.INVALID_POSITION;
        notifyDataSetChanged();
        if (undoViewListener != null) {
            undoViewListener.onUndoHidden(position);
        }
    }

    private void deletePending() {
        int position = pendingPosition;
        pendingPosition = AbsListView.INVALID_POSITION;
        // The library animates the row collapsing before it calls deleteItem; this stub calls the
        // callback at once, with no animation.
        deleteCallback.deleteItem(position);
        notifyDataSetChanged();
        if (undoViewListener != null) {
            undoViewListener.onUndoHidden(position);
        }
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == pendingPosition ? adapter.getViewTypeCount() : adapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position != pendingPosition) {
            return adapter.getView(position, convertView, parent);
        }
        View undo = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(undoLayoutId, parent, false);
        undo.findViewById(cancelButtonId).setOnClickListener(v -> hidePending());
        undo.findViewById(deleteButtonId).setOnClickListener(v -> deletePending());
        return undo;
    }
}
