/*
 * Gift-box screen with a tab strip over a three-page ViewPager, driven by a GiftTabPresenter. The
 * starting tab index lives in the arguments bundle under tab_index. The presenter is created in
 * onActivityCreated and, 500 ms later, selects and loads that tab; it may push tab items back
 * through setTabs. Tab strip events and page swipes go to the presenter, and while the fragment is
 * resumed a broadcast receiver lets other screens switch it to the receive or trace page.
 */
package com.cysario.fly.mgm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.widget.ScrollTabSpinnerView;
import com.teldebex.e7plife.R;

import java.util.List;

public class MgmMainFragment extends ProgressFragment implements GiftTabView {
    private ScrollTabSpinnerView tabSpinner;
    private MgmMainContract presenter;
    private ViewPager viewPager;
    private MgmPagerAdapter pagerAdapter;
    private int currentPage = 0;

    /**
     * Writes the index into the arguments bundle, where onActivityCreated reads it later; this
     * needs ProgressFragment to have created an arguments bundle already.
     */
    public static MgmMainFragment newInstance(int mgmMainActivity_initPageIndex, int theme) {
        MgmMainFragment fragment = new MgmMainFragment();
        fragment.setPageTheme(theme);
        fragment.getArguments().putInt("tab_index", mgmMainActivity_initPageIndex);
        return fragment;
    }

    private final BroadcastReceiver receiveListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    // Only intents addressed to this app's package are handled; a broadcast with
                    // no package set returns null here, so equals is false and the intent is
                    // ignored.
                    if (!FlyApp.getInstance().getPackageName().equals(intent.getPackage())) {
                        return;
                    }
                }
                if (intent != null && intent.hasExtra("topage")) {
                    int page = intent.getIntExtra("topage", 1);
                    // Maps the requested page to a pager position: 1 goes to received gifts and 2
                    // to the trace list; 0 does nothing, and any other value is ignored.
                    switch (page) {
                        case 0:
                            break;
                        case 1:
                            selectReceiveTab();
                            break;
                        case 2:
                            selectWhereTab();
                            break;
                    }
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createThemedInflater(getActivity(),
                getPageTheme())
                .inflate(R.layout.mgm_main_fragment, container, false);

        setRootView(view);
        try {
            tabSpinner = (ScrollTabSpinnerView) findCachedView(R.id.scrolltabspinnerview);
            viewPager = (ViewPager) findCachedView(R.id.viewPager);
            tabSpinner.setOnTabSelectionListener(tabSelectionListener);
            // The page theme is passed as the adapter's index and becomes initialTab for every
            // page, while getPendingCount() becomes the currentTab each page is given.
            pagerAdapter = new MgmPagerAdapter(getChildFragmentManager(), getPageTheme());
            pagerAdapter.setSelectedTab(getPendingCount());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(pageChangeListener);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The receiver is registered in onResume and removed here, so broadcasts reach the
            // fragment only while it is resumed; unregistering without a matching register throws,
            // and the exception is logged.
            getActivity().unregisterReceiver(receiveListReceiver);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_toreceivelist");
            getActivity().registerReceiver(receiveListReceiver, intentFilter);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void selectReceiveTab() {
        try {
            // Pager positions follow MgmPagerAdapter: 0 is the send list, 1 received gifts and 2
            // the trace list.
            viewPager.setCurrentItem(1);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void selectWhereTab() {
        try {
            viewPager.setCurrentItem(2);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void selectSendTab() {
        try {
            viewPager.setCurrentItem(0);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            presenter = new GiftTabPresenter(this);
            // Both calls run 500 ms later on the thread that created this Handler, and they read
            // tab_index at that moment, so a setTabs call in between changes which tab is selected
            // and loaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        presenter.selectTab(getArguments().getInt("tab_index"));
                        presenter.loadTabData(getArguments().getInt("tab_index"));
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }, 500);
            AnalyticsTracker.sendAppView("禮物盒");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void setTabs(List<ScrollTabSpinnerView.TabItem> tabs, int initTabIndex) {
        try {
            // Keeps tab_index in step with the presenter's chosen tab, for the delayed selection
            // and any later reads.
            getArguments().putInt("tab_index", initTabIndex);
            tabSpinner.setTabData(tabs);
            tabSpinner.setSelection(initTabIndex);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Makes the adapter recount its pages; by default FragmentStatePagerAdapter keeps the page
     * fragments it already has, because getItemPosition reports them as unchanged.
     */
    public void refreshPages() {
        pagerAdapter.notifyDataSetChanged();
    }

    private ScrollTabSpinnerView.OnTabSelectionListener tabSelectionListener = new ScrollTabSpinnerView.OnTabSelectionListener() {
        @Override
        public void onTabSelected(int lastSelectionPosition, int selectionPosition) {
            try {
                presenter.onTabSelected(lastSelectionPosition, selectionPosition);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        @Override
        public void onTabClicked(View view, int tabPosition, int index) {
            try {
                presenter.onTabReselected(tabPosition, index);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int paramAnonymousInt) {
        }

        @Override
        public void onPageScrolled(int paramAnonymousInt1, float paramAnonymousFloat, int paramAnonymousInt2) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // The presenter receives the new position and the previous one, since currentPage
                // is only updated at the end of this method.
                MgmMainFragment.this.presenter.onPageChanged(position, MgmMainFragment.this.currentPage);
                try {
                    // A move to a higher or equal index sends one swipe event, and a move to a
                    // lower index sends the other. Example: going from page 0 to 2 sends the first
                    // event with label 2 and sets currentPage to 2; going back to 1 then sends the
                    // second event.
                    if (MgmMainFragment.this.currentPage <= position) {
                        AnalyticsTracker.sendEventWithParam("禮物盒", "滑動右到左", "label", position + "");
                    } else {
                        AnalyticsTracker.sendEventWithParam("禮物盒", "滑動左到右", "label", position + "");
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
                currentPage = position;
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
}
