/*
 * Hosts a two-page ViewPager of order lists, delivery on the first page and coupons on the second.
 * newInstance stores the requested order type and segment as arguments, onViewCreated builds the
 * pager adapter, and onActivityCreated, which runs after it, tells the adapter which page and
 * segment to open with and then switches to that page.
 */
package com.cysario.fly.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

public class OrderListFragment extends BaseFragment{

    private ViewPager viewPager;
    private OrderListPagerAdapter pagerAdapter;

    public static OrderListFragment newInstance(int data, int segment, int page_theme) {
        final OrderListFragment fragment = new OrderListFragment();
        fragment.setPageTheme(page_theme);
        // Assumes getArguments() already returns a bundle on a new instance; both values are read
        // back in onActivityCreated.
        fragment.getArguments().putInt("data", data);
        fragment.getArguments().putInt("segment", segment);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.order_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //find views
        viewPager = view.findViewById(R.id.viewpager);

        //adapter
        pagerAdapter = new OrderListPagerAdapter(getChildFragmentManager(), getString(R.string.member_order_delivery), getString(R.string.member_order_coupon), this.getPageTheme());
        pagerAdapter.onFragmentAttached(this);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.setActionBarSubtitle("訂單");

        final int data = getArguments().getInt("data");
        int segment = getArguments().getInt("segment");

        int pageType = 0;

        // order type 2 (coupon) is shown on the second page
        if(data == 2) {
            // Example: data 2 with segment 1 opens page 1 on segment 1 while page 0 starts at
            // segment 0; any other data value opens page 0.
            pageType = 1;
            pagerAdapter.setSelection(pageType, segment);
        }else{
            pagerAdapter.setSelection(pageType, segment);
        }

        // getItem reads the stored selection whenever the pager builds a page, so the selection
        // has to be stored before pages exist.
        viewPager.setCurrentItem(pageType);
    }
}
