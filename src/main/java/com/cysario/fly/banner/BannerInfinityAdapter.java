/*
 * Backs a ViewPager with three pages (left neighbor, center, right neighbor) that are remapped
 * onto event positions, so the banner seems to scroll endlessly through any number of events.
 * After the user lands on an edge page, the host reports it through setCurrentPage. shiftItems
 * then moves the three positions one step, and update runs refresh, which rebinds the pages and
 * snaps the pager back to page 1 without animation. goToPage jumps to any event by rebuilding the
 * positions around it. Every refresh reports the center's event position to the listener.
 */
package com.cysario.fly.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.ColorUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.event.model.EventInfoDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class BannerInfinityAdapter extends PagerAdapter {

    /**
     * Pager page last reported by the host, 0 to 2. It starts at the center page, where no shift
     * or rebind is needed.
     */
    private int currentPage = 1;
    /**
     * Parallel to events, with null where the banner URL is null or empty, so bindPage can index
     * it by event position.
     */
    private List<String> imageUrls = new ArrayList<>();

    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private Mode mode = Mode.Small;
    /**
     * Index 1 is the page the pager rests on. Indexes 0 and 2 hold the neighbors the user can
     * swipe to.
     */
    private BannerItem[] items = new BannerItem[3];
    private boolean centerVertically;
    private int topMargin;

    public void clearListener() {
        this.listener = null;
    }

    public enum Mode {
        Large,
        Small;
    }

    public interface BannerListener {
        void onPageChanged(final int position);
        void onBannerClick(final EventInfoDTO event, final int position);
    }

    /*
     * Members
     */
    private boolean pendingDelay = true;
    private List<EventInfoDTO> events;
    private BannerListener listener;
  
    /*
     * Construction
     */
    public BannerInfinityAdapter(Context context, BannerListener listener, List<EventInfoDTO> events, int defaultCenter) {
        // A null list becomes an empty one, so the URL loop and wrapIndex work without null
        // checks.
        this.events = events == null ? new ArrayList<EventInfoDTO>() : events;

        this.context = context;
        this.listener = listener;

        for (EventInfoDTO event : this.events) {
            if (FlyTextUtils.isNullOrEmpty(event.getBannerImageUrl())) {
                imageUrls.add(null);
                continue;
            }
            imageUrls.add(event.getBannerImageUrl());
        }
        // Resolved before initItems, although nothing is bound until the pager instantiates pages.
        backgroundColor = ColorUtils.getColor2(context, R.color.grayd7);
        initItems(defaultCenter);
    }
  
    public BannerInfinityAdapter(
			Context context,
			BannerListener listener,
			List<EventInfoDTO> events,
            ImageView.ScaleType scaleType,
            Mode mode,
            boolean centerVertically,
            int topMargin,
            int defaultCenter) {
    	// The delegated constructor has already built the items. The settings assigned after it
    	// only matter to bindPage, which runs later when pages are instantiated or refreshed.
    	this(context, listener, events, defaultCenter);
        this.scaleType = scaleType;
        this.mode = mode;
        this.centerVertically = centerVertically;
        this.topMargin = topMargin;
    }

    /*
     * Adapter stuff
     */

    private void initItems(final int defaultCenter) {
        for (int i = 0; i < items.length; ++i) {
            // A negative defaultCenter counts as 0. Example with 6 events: defaultCenter 4 gives
            // positions 3, 4, 5, and defaultCenter 0 gives 5, 0, 1 because -1 wraps to 5.
            final int position = wrapIndex(i - 1 + (defaultCenter >= 0 ? defaultCenter : 0));
            items[i] = new BannerItem(position);
        }
    }

    private void clearImage(ImageView image) {
        if (image != null) {
            image.setImageBitmap(null);
            image.setBackground(null);
        }
    }

    private void bindItem(final int index) {
        items[index].bind();
    }

    private Context context;

    public class BannerItem {

        private View view;
        private int position;

        public BannerItem(final int position) {
            setPosition(position);
        }

        public View getView() { return view; }
        public int getPosition() { return position; }

        public void bind() {
            bindPage(position, view);
        }

        public void setView(View view) {
            this.view = view;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * The click handler captures the position at bind time, so a click reports the event the page
     * showed when last bound. Large mode shows a separate downloading image, placed by
     * centerVertically or topMargin. Small mode puts the placeholder into the main image.
     */
    private void bindPage(int position, View view) {
        if (view == null) {
            return;
        }
        final int p = position;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                EventInfoDTO event = events.get(p);
                listener.onBannerClick(event, p);
            }
        });
        RelativeLayout backgroundLayout = (RelativeLayout) view.findViewById(R.id.banner_background);
        backgroundLayout.setBackgroundColor(backgroundColor);
        ImageView img = (ImageView) view.findViewById(R.id.img_banner);
        img.setScaleType(scaleType);
        ImageView downloadImg = (ImageView) view.findViewById(R.id.img_downloading);
        if (mode == Mode.Large) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) downloadImg.getLayoutParams();
            if (centerVertically) {
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            } else {
                params.setMargins(0, topMargin, 0, 0);
            }
            downloadImg.setImageResource(R.drawable.banner_downloading_large);
            downloadImg.setLayoutParams(params);
            downloadImg.setVisibility(View.VISIBLE);
        } else {
            img.setImageResource(R.drawable.banner_downloading);
            downloadImg.setVisibility(View.INVISIBLE);
        }
        // The size check covers an empty event list, where wrapIndex still yields 0. Without a
        // usable URL the placeholder stays.
        if (position < imageUrls.size() && !FlyTextUtils.isNullOrEmpty(imageUrls.get(position))) {
            ImageLoader imageLoader = new ImageLoader();
            imageLoader.loadUrlSimple(context,
                    imageUrls.get(position),
                    img,
                    mode == Mode.Large ? R.color.transparent : R.drawable.banner_downloading,
                    false);
        }
    }

    @Override
    public int getCount() {
        // Always 3 whatever the number of events. The endless effect comes from reassigning
        // positions to these pages, not from one page per event.
        return items.length;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        LayoutInflater inflater = (LayoutInflater) FlyApp.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.home_header_banner_item, container, false);

        // The pager's page index is the index into items directly. The stored position is wrapped
        // again before binding.
        final BannerItem item = items[i];
        item.setView(itemView);
        item.setPosition(wrapIndex(item.getPosition()));
        item.bind();

        container.addView(item.getView());

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Clears images and backgrounds before detaching, so the removed view does not keep
        // bitmaps.
        View view = (View) object;
        ImageView imageView = (ImageView) view.findViewById(R.id.img_banner);
        clearImage(imageView);

        imageView = (ImageView) view.findViewById(R.id.img_downloading);
        clearImage(imageView);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.banner_background);
        if (relativeLayout != null) {
            relativeLayout.setBackground(null);
        }
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the key, so an identity check is
        // enough.
        return view == object;
    }

    /*
     * API members
     */
    private void refresh(ViewPager pager) {
        // Only after landing on an edge page: the center is rebound with its shifted position
        // first, then the pager snaps to page 1 unanimated, then the neighbors are rebound. The
        // page that appears at 1 shows what the edge page showed. The listener is notified even
        // when nothing was rebound.
        if (currentPage == 0 || currentPage == 2) {
            bindItem(1);
            resetToCenter(pager);
            bindItem(2);
            bindItem(0);
        }

        // Push out page changed event
        if (listener != null) {
            listener.onPageChanged(items[1].getPosition());
        }
    }

    public void goToPage(int position, ViewPager pager) {
        BannerItem item0 = items[0];
        BannerItem item1 = items[1];
        BannerItem item2 = items[2];

        // 1. 更新item
        item0.setPosition(wrapIndex(position - 1));
        item1.setPosition(wrapIndex(position));
        item2.setPosition(wrapIndex(position + 1));

        bindItem(1);

        // 3. [inf]ViewPager 延到這邊才處理
        pendingDelay = true;
        // 2. 移動到第一個item
        pager.setCurrentItem(1, true);
    }

    public void resetToCenter(ViewPager pager) {
        pager.setCurrentItem(1, false);
    }

    public void update(final ViewPager pager) {
        // refresh reads currentPage and the item positions when it runs. Those must be set first,
        // and on the delayed path they are read 200 ms after this call.
        if (pendingDelay) {
            pendingDelay = false;

            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh(pager);
                }
            }, 200);
        } else {
            refresh(pager);
        }
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void shiftItems() {
        BannerItem item0 = items[0];
        BannerItem item1 = items[1];
        BannerItem item2 = items[2];

        int p0 = item0.getPosition();
        int p1 = item1.getPosition();
        int p2 = item2.getPosition();

        // Example with 5 events and positions 4, 0, 1: on page 2 they become 0, 1, 2, and on page
        // 0 they become 3, 4, 0. On page 1 nothing changes. No page is rebound here; refresh does
        // that.
        if (currentPage == 0) {
            item0.setPosition(wrapIndex(p0 - 1));
            item1.setPosition(wrapIndex(p0));
            item2.setPosition(wrapIndex(p1));
        } else if (currentPage == 2) {
            item0.setPosition(wrapIndex(p1));
            item1.setPosition(wrapIndex(p2));
            item2.setPosition(wrapIndex(p2 + 1));
        } else {
            return;
        }
    }

    private int wrapIndex(final int index) {
        // With zero or one event every index maps to 0.
        if (events == null || events.size() <= 1) {
            return 0;
        }

        int result = index;
        int eventSize = events.size();
        // The index is corrected by only one event count, so inputs from -size to 2*size-1 land in
        // range. Example with size 5: -1 becomes 4 and 5 becomes 0.
        if (result >= eventSize) {
            result -= eventSize;
        } else if (result < 0) {
            result += eventSize;
        }

        return result;
    }

    private int backgroundColor;
}
