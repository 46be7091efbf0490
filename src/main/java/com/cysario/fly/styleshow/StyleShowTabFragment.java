/*
 * Tab strip over a ViewPager of showcase pages. onCreateView inflates the layout and looks up the
 * pager and tab row, then initViews registers the four tab labels, sets the adapter and links both
 * directions: a tap on a tab moves the pager to that tab's index, and a page change marks the
 * matching tab selected. Tab index, tag and pager position must stay equal, so tabs are set up in
 * the adapter's page order.
 */
package com.cysario.fly.styleshow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class StyleShowTabFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private ViewPager pager = null;

    //索引值對比與順序固定
    private ArrayList<View> tabViews = new ArrayList<View>();
    private View tabRow;

    private void initViews() {

        // Cleared first so a recreated view does not append to tabs left from an earlier one.
        tabViews.clear();

        //正選字型編號與順序固定
        setupTab(R.id.tv_color, true);
        setupTab(R.id.tv_font, true);
        setupTab(R.id.tv_widget1, true);
        setupTab(R.id.tv_widget2, true);

        // Marked by hand because the page listener is attached after the adapter and is not called
        // for the first page shown.
        tabViews.get(0).setSelected(true);

        pager.setAdapter(new StyleShowContentPagerAdapter(
                getChildFragmentManager(),
                getPageTheme()
        ));

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelectedTab(position);
            }
        });

                final View productPay = findCachedView(R.id.product_pay);
                
                final TextView purchaseStatus = (TextView) findCachedView(R.id.tv_purchase_status);

                tabRow.setVisibility(View.VISIBLE);

    }
    private void setupTab(int rLayoutId, boolean isShow) {
        View tabView = findCachedView(rLayoutId);
        if (isShow) {
            tabViews.add(tabView);
            // The tag holds the tab's position among shown tabs: tv_color gets 0, tv_font 1, up to
            // tv_widget2 with 3; the click handler parses it back into a pager index.
            tabView.setTag(tabViews.size() - 1);
            tabView.setVisibility(View.VISIBLE);
            tabView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(
                            Integer.parseInt(
                                    v.getTag().toString()
                            )
                    );
                }
            });
        } else {
            tabView.setVisibility(View.GONE);
        }
    }

    public static StyleShowTabFragment newInstance(int styleShowId) {
        StyleShowTabFragment mTabFragment = new StyleShowTabFragment();
        mTabFragment.setPageTheme(styleShowId);
        return mTabFragment;
    }
    
    /**
     * Selects only the tab at selTabIndex and clears the rest, e.g. index 2 selects tv_widget2 and
     * clears the other three.
     */
    private void updateSelectedTab(int selTabIndex) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == selTabIndex);
        }
    }


    @Override
    public View onCreateView(
            final LayoutInflater inflator,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflator.inflate(R.layout.styleshow_fragment, container, false);
        setRootView(root);
        ((SwipeRefreshLayout) findCachedView(R.id.styleshow_content_progress)).setOnRefreshListener(this);

        tabRow = findCachedView(R.id.tab_row);

        // pager and tabRow must be set before initViews, which dereferences both.
        pager = (ViewPager) findCachedView(R.id.pager);

        setHasOptionsMenu(true);
        initViews();
        return root;
    }

    @Override
    public void onRefresh() {

    }

}
