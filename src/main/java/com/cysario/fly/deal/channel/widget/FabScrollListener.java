/*
 * Scroll listener base class that hides a floating action button while the user drags the list and
 * shows it again when scrolling stops, on top of the parent's endless-scroll handling.
 */
package com.cysario.fly.deal.channel.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.home.widget.EndlessScrollListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class FabScrollListener extends EndlessScrollListener {

    private FloatingActionButton fab;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        super.onScrollStateChanged(recyclerView, newState);

        // Does nothing until setFab is called, and a settling scroll leaves the button as it is.
        if (fab != null) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    fab.show();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    fab.hide();
                    break;
            }
        }
    }

    public void setFab(FloatingActionButton fab) {
        this.fab = fab;
    }
}
