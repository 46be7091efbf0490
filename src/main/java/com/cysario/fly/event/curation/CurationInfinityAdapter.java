/*
 * Gives a pager exactly three positions (upper, center, lower) and keeps the list seeming endless
 * by changing which logical page each position shows. Each logical page shows two list items, left
 * and right. pageHolders[0..2] hold the logical page index for each pager position. CurationView
 * reports the pager position through setScrollState, then calls shiftHolders and postSettle.
 * onPageSettled then rebinds the views and jumps back to position 1 without animation, so the user
 * can always scroll both ways. The listener receives the centered page index and any item taps.
 */
package com.cysario.fly.event.curation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.event.model.EventInfoDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class CurationInfinityAdapter extends PagerAdapter{
    public interface OnPageActionListener {
        void onPageChanged(int position);
        void onItemClick(List<EventInfoDTO> curations,EventInfoDTO curation, int index);
    }

    public class PageHolder {
        private View view;
        private int index;

        public PageHolder(int index) {
            setIndex(index);
        }

        public View getView() {
            return view;
        }

        public int getIndex() {
            return index;
        }

        public void bind() {
            CurationInfinityAdapter.this.bindPage(index, view);
        }

        public void setView(View view) {
            this.view = view;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    private List<EventInfoDTO> curations;
    private OnPageActionListener listener;
    // Pager position reported while scrolling: 0 = upper page, 1 = center page, 2 = lower page
    private int pageScrollState = 1;
    /**
     * One holder for each pager position, indexed the same way as pageScrollState.
     */
    private PageHolder[] pageHolders = new PageHolder[3];
    private int pageCount = 0;
    private boolean firstLayout = true;

    public CurationInfinityAdapter(OnPageActionListener listener, List<EventInfoDTO> curations, int startPosition) {
        super();
        if (curations == null) {
            return;
        }

        this.listener = listener;
        this.curations = curations;
        // Two items per page, rounded up, so 5 items give 3 pages.
        pageCount = (curations.size()+1)/2;
        initHolders(startPosition);
    }

    /**
     * Wraps by only one pageCount, so the result is correct only for inputs from -pageCount to
     * 2*pageCount-1. With pageCount 3, -1 maps to 2 and 3 maps to 0. A list of one item always
     * maps to 0.
     */
    private int wrapIndex(int index) {
        if (curations==null || curations.size()==1) return 0;
        if (index >= getPageCount()) {
            index = index - getPageCount();
        }
        else if (index < 0) {
            index = index + getPageCount();
        }

        return index;
    }

    private void initHolders(int startPosition) {
        int position = 0;
        int index;
        for(int i =0; i <pageHolders.length;i++) {
            // Centers the start page: with startPosition 2 and 3 pages, the holders get 1, 2 and
            // 3, which wraps to 0.
            index = i - 1 + (startPosition >= 0 ? startPosition : 0);
            position = wrapIndex(index);
            pageHolders[i] = new PageHolder(position);
        }
    }

    private void refreshHolder(int index) {
        pageHolders[index].bind();
    }

    /**
     * Fills the two TextViews of a page with items index*2 and index*2+1. A side past the end of
     * the list gets empty text and tag -1, which the click handler ignores. For example, page 2 of
     * 5 items shows item 4 on the left and a blank on the right.
     */
    private void bindPage(int index, View view) {
        if (view==null) {
            return;
        }
        if (index >= getPageCount()) return ;

        int idxLeft = index * 2;
        int idxRight = idxLeft + 1;
        try {
            TextView curationTextLeft = (TextView) view.findViewById(R.id.curation_name_left);
            curationTextLeft.setOnClickListener(itemClickHandler);
            curationTextLeft.setText((idxLeft < curations.size()) ? curations.get(idxLeft).getTitle() : "");
            curationTextLeft.setTag((idxLeft < curations.size()) ? idxLeft : -1);

            TextView curationTextRight = (TextView) view.findViewById(R.id.curation_name_right);
            curationTextRight.setOnClickListener(itemClickHandler);
            curationTextRight.setText((idxRight < curations.size()) ? curations.get(idxRight).getTitle() : "");
            curationTextRight.setTag((idxRight < curations.size()) ? idxRight : -1);
        } catch (Exception ex) {
            LogUtils.logAndRecordMessage("CurationInfinityAdapter.setItemView " +
                    "index = " + index + ", idxLeft = " + idxLeft + ", idxRight = " + idxRight);
            LogUtils.logException(ex);
        }
    }

    /**
     * The center is rebound before the unanimated jump back to position 1, so that position
     * already shows the page the user landed on. The neighbours are rebound after the jump. At
     * position 1 (state 1) only the listener is notified.
     */
    private void onPageSettled(VerticalViewPager viewPager) {
        // Re-center after moving to the upper or lower page
        if (pageScrollState == 0
                || pageScrollState == 2) {
            refreshHolder(1);
            resetToCenter(viewPager);
            refreshHolder(2);
            refreshHolder(0);
        }
        // Notify listener
        if (listener != null) {
            listener.onPageChanged(pageHolders[1].getIndex());
        }
    }

    /**
     * Sets all three holders around pos but rebinds only the center before animating to position
     * 1.
     */
    public void scrollToPosition(int pos, VerticalViewPager viewPager) {
        PageHolder upHolder = pageHolders[0];
        PageHolder midHolder = pageHolders[1];
        PageHolder downHolder = pageHolders[2];

        int upPos = wrapIndex(pos - 1);
        int midPos = wrapIndex(pos);
        int downPos = wrapIndex(pos + 1);

        upHolder.setIndex(upPos);
        midHolder.setIndex(midPos);
        downHolder.setIndex(downPos);

        refreshHolder(1);
        viewPager.setCurrentItem(1, true);
    }

    public void resetToCenter(VerticalViewPager viewPager) {
        viewPager.setCurrentItem(1, false);
    }

    /**
     * Only the first call runs onPageSettled later, 100 ms afterwards on the pager's message
     * queue. Every later call runs it at once.
     */
    public void postSettle(VerticalViewPager viewPager) {
        if (firstLayout) {
            // The first settle is deferred by 100 ms
            firstLayout = false;
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() { onPageSettled(viewPager); }
            }, 100);
        }
        else {
            onPageSettled(viewPager);
        }
    }

    public void setScrollState(int scrollState) {
        pageScrollState = scrollState;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Rotates the logical indices one step in the direction the pager moved. For example, with 3
     * pages, holders 2, 0, 1 and state 2 become 0, 1, 2. State 1 leaves them unchanged.
     */
    public void shiftHolders() {
        PageHolder upHolder = pageHolders[0];
        PageHolder midHolder = pageHolders[1];
        PageHolder downHolder = pageHolders[2];

        int oldUpPos = upHolder.getIndex();
        int oldMidPos = midHolder.getIndex();
        int oldDownPos = downHolder.getIndex();

        if (pageScrollState == 0) {
            // moved to the upper page
            upHolder.setIndex(wrapIndex(oldUpPos - 1));
            midHolder.setIndex(wrapIndex(oldUpPos));
            downHolder.setIndex(wrapIndex(oldMidPos));
        }
        else if (pageScrollState == 2) {
            // moved to the lower page
            upHolder.setIndex(wrapIndex(oldMidPos));
            midHolder.setIndex(wrapIndex(oldDownPos));
            downHolder.setIndex(wrapIndex(oldDownPos + 1));
        }
    }

    //region PagerAdapter Implement
    @Override
    public int getCount() {
        // The pager never has more than these three positions, and the content scrolls by
        // rebinding holders.
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) FlyApp.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.curation_item, container, false);

        // bind view to associated holder only here
        PageHolder holder = pageHolders[position];
        holder.setView(view);
        holder.setIndex(wrapIndex(holder.getIndex()));
        holder.bind();

        container.addView(holder.getView());
        // The inflated view itself is the page key, which isViewFromObject compares by identity.
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    //endregion

    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag was set in bindPage, so -1 marks an empty side.
                int index = Integer.parseInt(v.getTag().toString());
                if (index >= 0) {
                    EventInfoDTO curation = curations.get(index);
                    listener.onItemClick(curations, curation, index);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
}
