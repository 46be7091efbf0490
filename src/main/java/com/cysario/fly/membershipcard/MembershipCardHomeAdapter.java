/*
 * A list adapter for the membership card home screen: a header with a brand banner pager and page
 * indicator, one row per recommended category holding a horizontal paged card list, and an
 * optional placeholder footer. setBrands feeds the banner through updateBrandBanner, which gives
 * MembershipCardBrandPagerAdapter Integer.MAX_VALUE pages for two or more brands and starts near
 * the middle so swipes and the AutoScrollHandler can loop both ways. setItems keeps a parallel
 * RecommendItem list that remembers each row's first fully visible card, so a rebound row scrolls
 * back to it. Clicks from the header, banner, rows and cards all go to one HomeListener, and
 * release stops and drops the auto scroller.
 */
package com.cysario.fly.membershipcard;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.view.ViewPagerIndecatorView;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.membershipcard.brand.model.MembershipCardBrandDTO;
import com.cysario.fly.membershipcard.model.MembershipCardInfoDTO;
import com.cysario.fly.membershipcard.model.MembershipCardRecommendCategoryDTO;
import com.cysario.fly.mgm.PaddingItemDecoration;
import com.cysario.fly.widget.AutoScrollHandler;
import com.cysario.fly.widget.PagerRecyclerView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class MembershipCardHomeAdapter extends BaseListAdapter<MembershipCardRecommendCategoryDTO, MembershipCardHomeAdapter.RecommendViewHolder, MembershipCardHomeAdapter.BrandHeaderViewHolder, MembershipCardHomeAdapter.EmptyViewHolder> {
    /**
     * Receives all clicks; the brand, card-group and more-text paths call it without a null check,
     * so it has to be set before those can be tapped.
     */
    HomeListener listener;

    /**
     * Brand index from 0 to brands.size() - 1, updated by bannerPageListener and used to restore
     * the banner and indicator on rebind.
     */
    private int currentBannerPage = 0;
    /**
     * True only when there are two or more brands; it gates resumeAutoScroll and the position
     * restore in onBindHeader.
     */
    private boolean looping;
    private AutoScrollHandler autoScroller;

    /**
     * One entry per category, in item order; getRecommendItem shifts adapter positions past the
     * header.
     */
    List<RecommendItem> recommendItems;
    /**
     * Set in onCreateHeader; while null, updateBrandBanner only updates the pager adapter and
     * leaves positioning to onBindHeader.
     */
    BrandHeaderViewHolder headerHolder;

    private List<MembershipCardBrandDTO> brands;
    private MembershipCardBrandPagerAdapter brandAdapter;

    ViewPager.SimpleOnPageChangeListener bannerPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            try {
                // Pager positions run up to Integer.MAX_VALUE, so they are reduced to a brand
                // index; an empty list makes the modulo throw, which is logged.
                currentBannerPage = position % brands.size();
                if (headerHolder != null) {
                    headerHolder.pageIndicator.setCurrentPage(currentBannerPage);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    private View.OnClickListener viewAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onViewAllClick();
            }
        }
    };

    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onReloadClick();
            }
        }
    };

    private PagerRecyclerView.OnPageChangeListener pagerScrollListener = new PagerRecyclerView.OnPageChangeListener() {
        @Override
        public void onPageNext(PagerRecyclerView recyclerView, int position, boolean differential) {
            // The tag is the adapter position set in onBindItem; the row's first fully visible
            // card is saved so a later bind can scroll back to it.
            int adapterPosition = Integer.valueOf(recyclerView.getTag().toString());
            getRecommendItem(adapterPosition).firstVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            LogUtils.logDebug("[%s] onPageScrollToRight position[%d] findFirstCompletelyVisibleItemPosition=[%d] ", "MembershipCardHomeAdapter", position,getRecommendItem(adapterPosition).firstVisiblePosition );
        }

        @Override
        public void onPageChanging(PagerRecyclerView recyclerView, int position) {
            int adapterPosition = Integer.valueOf(recyclerView.getTag().toString());
            getRecommendItem(adapterPosition).firstVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            LogUtils.logDebug("[%s] onPageSelected position[%d] findFirstCompletelyVisibleItemPosition=[%d] ", "MembershipCardHomeAdapter", position,getRecommendItem(adapterPosition).firstVisiblePosition );
        }

        @Override
        public void onPagePrevious(PagerRecyclerView recyclerView, int position, boolean differential) {
            int adapterPosition = Integer.valueOf(recyclerView.getTag().toString());
            getRecommendItem(adapterPosition).firstVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            LogUtils.logDebug("[%s] onPageScrollToLeft position[%d] findFirstCompletelyVisibleItemPosition=[%d] ", "MembershipCardHomeAdapter", position, getRecommendItem(adapterPosition).firstVisiblePosition );
        }
    };

    private RecommendItem getRecommendItem(int position) {
        // With the header shown, adapter position 0 is the header, so position 3 maps to
        // recommendItems index 2.
        return hasHeader() ? recommendItems.get(position - 1) : recommendItems.get(position);
    }

    MembershipCardBrandPagerAdapter.OnBrandClickListener brandClickListener = new MembershipCardBrandPagerAdapter.OnBrandClickListener() {
        @Override
        public void onBrandClick(int position, MembershipCardBrandDTO membershipCardBrand) {
            // Forwards the brand index already reduced modulo the list size by the pager adapter.
            listener.onBrandClick(position, membershipCardBrand);
        }
    };

    MembershipCardRecommendAdapter.ItemClickListener groupClickListener = new MembershipCardRecommendAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, MembershipCardInfoDTO group) {
            listener.onGroupClick(group.getGroupId());
        }
    };

    public MembershipCardHomeAdapter(){
        this.setHasHeader(true);
    }

    private void updateBrandBanner(List<MembershipCardBrandDTO> brands) {
        if (brandAdapter == null) {
            brandAdapter = new MembershipCardBrandPagerAdapter();
            brandAdapter.setBrandClickListener(brandClickListener);
        }
        // Set before the size checks so a null or empty list also reaches the pager adapter before
        // its count drops to 0.
        brandAdapter.setBrands(brands);

        if (brands == null || brands.size() == 0) {
            looping = false;
            brandAdapter.setPageCount(0);
            brandAdapter.notifyDataSetChanged();
        } else if (brands.size() < 2) {
            looping = false;
            brandAdapter.setPageCount(1);
            brandAdapter.notifyDataSetChanged();
            // Without a header holder there is no pager to position yet; onBindHeader attaches the
            // adapter later.
            if (headerHolder == null) return;
            headerHolder.bannerPager.setCurrentItem(0);
        } else {
            looping = true;
            // start in the middle of a huge page count, aligned to the first brand, so the banner loops both ways
            int autoSetupPosition = Integer.MAX_VALUE / 2;
            // Every position up to this count maps to a brand through the modulo in the pager
            // adapter.
            brandAdapter.setPageCount(Integer.MAX_VALUE);
            brandAdapter.notifyDataSetChanged();
            // Aligns the start to brand 0, e.g. Integer.MAX_VALUE / 2 is 1073741823 and with 4
            // brands the remainder 3 gives 1073741820.
            autoSetupPosition = autoSetupPosition - autoSetupPosition % brands.size();
            if (headerHolder == null) return;
            headerHolder.bannerPager.setCurrentItem(autoSetupPosition);
        }
    }

    @Override
    public void setItems(List<MembershipCardRecommendCategoryDTO> items) {
        // The base class keeps the items; the parallel scroll state is rebuilt below.
        super.setItems(items);
        if(recommendItems == null) {
            recommendItems = new ArrayList<>();
        } else {
            // Each setItems call resets every row's remembered scroll to the first card.
            recommendItems.clear();
        }
        if(items != null) {
            for(int i=0; i< items.size(); i++){
                // One entry per category so indexes match getItem positions.
                recommendItems.add(new RecommendItem(0));
            }
        }
    }

    @Override
    protected void onBindHeader(BrandHeaderViewHolder holder, int position) {
        LogUtils.logDebug("onBindHeaderViewHolder position=[%d]", position);
        // A null list shows the mask with the reload text; an empty list shows only the empty text
        // and a zero-page indicator.
        if(brands == null) {
            LogUtils.logObject("headerData=null");
            holder.emptyMask.setVisibility(View.VISIBLE);
            holder.reloadText.setVisibility(View.VISIBLE);
            holder.emptyText.setVisibility(View.GONE);
        } else if (brands.size() == 0) {
            LogUtils.logObject("headerData size=0");
            holder.emptyMask.setVisibility(View.GONE);
            holder.reloadText.setVisibility(View.GONE);
            holder.emptyText.setVisibility(View.VISIBLE);
            holder.pageIndicator.setTotalPage(0);
        } else {
            LogUtils.logObject( "show headerData");
            holder.emptyMask.setVisibility(View.GONE);
            holder.reloadText.setVisibility(View.GONE);
            holder.emptyText.setVisibility(View.GONE);
            // Builds the banner adapter if none exists yet, which also sets the page count and
            // looping.
            if (brandAdapter ==  null) {
                updateBrandBanner(brands);
            }
            holder.pageIndicator.setTotalPage(brands.size());
            holder.pageIndicator.setCurrentPage(currentBannerPage % brands.size());
            // Starts only when a scroller exists, it is not already running and the banner loops.
            resumeAutoScroll();
        }
        // Reattached on every header bind, even for a null or empty list, when the adapter then
        // has 0 pages.
        if(brandAdapter != null){
            holder.bannerPager.setAdapter(brandAdapter);
            // A current item below brands.size() means the pager sits at its start, e.g. right
            // after the adapter is set, so it jumps to the aligned middle plus the saved brand,
            // without animation.
            if (looping && brands != null && brands.size() > 1 && holder.bannerPager.getCurrentItem() < brands.size()) {
                int startPosition = Integer.MAX_VALUE / 2;
                // Example: 4 brands and currentBannerPage 2 give 1073741820 + 2 = 1073741822.
                startPosition = startPosition - startPosition % brands.size();
                holder.bannerPager.setCurrentItem(startPosition + currentBannerPage % brands.size(), false);
            }
        }
    }

    @Override
    protected void onBindItem(final RecommendViewHolder holder, int position) {
        try{
            LogUtils.logDebug("onBindViewHolder position=[%d]", position);

            final MembershipCardRecommendCategoryDTO byCategory = getItem(position);

            final String  categoryName = byCategory.getName();
            holder.titleText.setText(byCategory.getName());
            // The category id rides on the view tag and is parsed back into an int on click.
            holder.moreText.setTag(byCategory.getId());
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecommendClick(categoryName, Integer.valueOf(v.getTag().toString()));
                }
            });

            // Each row holder owns one recommend adapter and reuses it on later binds, only
            // refreshing its items.
            if(holder.groupAdapter == null) {
                holder.groupAdapter = new MembershipCardRecommendAdapter();
                holder.groupAdapter.setItemClickListener(groupClickListener);
                holder.groupAdapter.setItems(byCategory.getMembershipCardGroupList());
            } else {
                holder.groupAdapter.setItems(byCategory.getMembershipCardGroupList());
                holder.groupAdapter.notifyDataSetChanged();
            }
            holder.cardList.setAdapter(holder.groupAdapter);
            // pagerScrollListener reads this tag to find the row's RecommendItem.
            holder.cardList.setTag(position);

            RecommendItem recommendItem = getRecommendItem(position);
            LogUtils.logDebug("[%s]onBindItemViewHolder  position[%d] recyclerViewFirstVisiblePosition=[%d]", "MembershipCardHomeAdapter", position, recommendItem.firstVisiblePosition);
            // Restores the card this row showed before it was recycled or rebound.
            holder.cardList.scrollToPosition(recommendItem.firstVisiblePosition);
        }catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    protected EmptyViewHolder onCreateFooter(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.membershipcard_home_empty_recommend_item, null);
        return new EmptyViewHolder(view);
    }

    @Override
    protected void onBindFooter(EmptyViewHolder viewHolder, int position) {

    }

    @Override
    protected BrandHeaderViewHolder onCreateHeader(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.membershipcard_home_brand_item, null);
        BrandHeaderViewHolder holder = new BrandHeaderViewHolder(view);
        Resources resources = holder.itemView.getResources();
        RelativeLayout.LayoutParams lpBanner = (RelativeLayout.LayoutParams) holder.bannerPager.getLayoutParams();
        int width = resources.getDisplayMetrics().widthPixels;
        lpBanner.width = width;
        // Height keeps a 320:214 ratio, e.g. 1080 px wide gives 722 px.
        lpBanner.height = (int) ((width / 320f) * 214f);
        holder.pageIndicator.setPointResource(androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.drawable.bg_pagerindicator_active, null), androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.drawable.bg_pagerindicator_default, null));
        holder.bannerPager.setLayoutParams(lpBanner);
        holder.bannerPager.addOnPageChangeListener(bannerPageListener);
        // Auto scroll pauses while a finger is down or moving and resumes on lift; returning false
        // lets the pager still handle the swipe.
        holder.bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    //觸及螢幕
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        pauseAutoScroll();
                        break;
                    //離開螢幕
                    case MotionEvent.ACTION_UP:
                        resumeAutoScroll();
                        break;
                }
                return false;
            }
        });

        // A new scroller is made each time a header is created and replaces the field; its
        // interval is 4100.
        autoScroller = new AutoScrollHandler(holder.bannerPager);
        autoScroller.setInterval(4100L);

        holder.viewAllText.setOnClickListener(viewAllClickListener);
        holder.reloadText.setOnClickListener(reloadClickListener);

        // Kept so updateBrandBanner and bannerPageListener can reach the banner and indicator.
        headerHolder = holder;

        return holder;
    }

    @Override
    protected RecommendViewHolder onCreateItem(ViewGroup parent, int viewType) {
        LogUtils.logDebug("onCreateViewHolder type=[%d]", viewType);
        Context context = parent.getContext();
        View view = View.inflate(context, R.layout.membershipcard_home_recommend_item, null);
        RecommendViewHolder holder = new RecommendViewHolder(view);

        // Each row gets a horizontal list with equal order_space_8 padding, paging mode and the
        // shared scroll listener.
        LinearLayoutManager rfLayoutManager = new LinearLayoutManager(holder.cardList.getContext());
        rfLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.cardList.setLayoutManager(rfLayoutManager);
        PaddingItemDecoration paddingItemDecoration = new PaddingItemDecoration((int)context.getResources().getDimension(R.dimen.order_space_8),(int)context.getResources().getDimension(R.dimen.order_space_8),(int)context.getResources().getDimension(R.dimen.order_space_8));
        holder.cardList.addItemDecoration(paddingItemDecoration);
        holder.cardList.setPagerMode(true);
        holder.cardList.setListener(pagerScrollListener);

        return holder;
    }

    /**
     * After this, resumeAutoScroll does nothing until onCreateHeader makes a new scroller.
     */
    public void release() {
        pauseAutoScroll();
        if(autoScroller != null) {
            autoScroller.release();
            autoScroller = null;
        }
    }

    public void pauseAutoScroll() {
        if (autoScroller != null)
            autoScroller.stop();
    }

    public void resumeAutoScroll() {
        // Needs a scroller, not already running, and a looping banner; one brand or none never
        // scrolls.
        if (autoScroller != null && !autoScroller.isRunning() && looping)
            autoScroller.start();
    }

    public void setBrands(List<MembershipCardBrandDTO> brands) {
        // Stored before updating so onBindHeader sees the same list the pager adapter got.
        this.brands = brands;
        updateBrandBanner(brands);
    }

    public void setListener(HomeListener listener) {
        this.listener = listener;
    }

    public void setPlaceholderVisible(boolean visible) {
        // The footer is the empty-recommendation layout built in onCreateFooter.
        setHasFooter(visible);
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class BrandHeaderViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        private ViewPager bannerPager;
        private ViewPagerIndecatorView pageIndicator;
        private TextView viewAllText;
        private LinearLayout emptyMask;
        private TextView reloadText;
        private TextView emptyText;

        public BrandHeaderViewHolder(View v) {
            super(v);
            itemView = v;
            bannerPager  = (ViewPager) v.findViewById(R.id.viewpager_membershipcard_home_banner);
            pageIndicator = (ViewPagerIndecatorView) v.findViewById(R.id.viewpagerindicator_membershipcard_home_banner);
            viewAllText = (TextView) v.findViewById(R.id.tv_membershipcard_home_banner_all);
            emptyMask = (LinearLayout) v.findViewById(R.id.ll_empty_mask);
            reloadText = (TextView) v.findViewById(R.id.tv_reload);
            emptyText = (TextView) v.findViewById(R.id.tv_empty);
        }
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView moreText;
        private PagerRecyclerView cardList;
        private MembershipCardRecommendAdapter groupAdapter;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_rfsummary_title);
            moreText = (TextView) itemView.findViewById(R.id.tv_rfsummary_more);
            cardList = (PagerRecyclerView) itemView.findViewById(R.id.rv_rfsummary_cardlist);
            ImageView divider = (ImageView) itemView.findViewById(R.id.iv_rfsummary_divider);
        }
    }

    /**
     * Callbacks for every tap this adapter handles; the header reload and view-all taps are
     * null-checked.
     */
    public interface HomeListener {
        void onReloadClick();

        void onViewAllClick();

        void onBrandClick(int position, MembershipCardBrandDTO brand);

        void onRecommendClick(String categoryName, int categoryId);

        void onGroupClick(int groupId);
    }

    public static class RecommendItem {
        /**
         * Index of the first fully visible card; it can be RecyclerView.NO_POSITION (-1) when no
         * card is fully shown.
         */
        private int firstVisiblePosition;

        public RecommendItem(int firstVisiblePosition) {
            this.firstVisiblePosition = firstVisiblePosition;
        }
    }
}
