/*
 * Base screen for a two-tab pager whose subclasses supply the tab titles, page count, page
 * fragments, group loading and toolbar title. initContent inflates the layout, activates the tab
 * chosen by the initPage extra and starts loading the group from the groupId extra. setupPager
 * then attaches or refreshes the adapter and moves the pager to the active tab. Tab clicks and
 * page swipes keep the tabs' activated states and the pager in step while an indicator follows
 * scrolling.
 */
package com.cysario.fly.membershipcard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.teldebex.e7plife.R;

public abstract class MembershipCardTabActivity extends FlyBaseToolbarActivity {
    /**
     * Intent extra keys read in onBackPressed: a class name in this app's package to open after
     * leaving, and an optional bundle of extras for it.
     */
    public static String backPageExtra = "MgmMainActivity_backPage";
    public static String backBundleExtra = "MgmMainActivity_backBundle";
    /**
     * Replaced by a new dialog on each onResult(..., false); dismissed by onCancel and
     * onResult(..., true).
     */
    private ProgressDialog progressDialog;
    private TextView tabFirst, tabSecond;
    private ViewPager pager;
    private ImageView tabIndicator;
    private TabPagerAdapter pagerAdapter;

    public abstract String getTabTitle(int tab);

    public void enableBackStack() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Hook called after the tab states are updated for a newly selected page; empty here.
     */
    public void onPageChanged(int pageIndex) {
    }

    /**
     * Assumes two pages: page 0 when the first tab is active, otherwise page 1. Does nothing
     * before setupPager has created the adapter or while there are no pages.
     */
    private void syncPagerToTab() {
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            if (tabFirst.isActivated()) {
                pager.setCurrentItem(0);
            } else {
                pager.setCurrentItem(1);
            }
        }
    }

    /**
     * Only retitles the toolbar; the pop itself happens in onBackPressed.
     */
    private void popBackStackTo(String name) {
        getSupportActionBar().setTitle(name);
    }

    /**
     * Each tab listener calls this only when its tab is not the active one, so a click picks the
     * clicked tab. Exactly one tab stays activated.
     */
    private void toggleTab() {
        if (tabFirst.isActivated()) {
            tabFirst.setActivated(false);
            tabSecond.setActivated(true);
        } else {
            tabFirst.setActivated(true);
            tabSecond.setActivated(false);
        }
        syncPagerToTab();
    }

    private View.OnClickListener firstTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicking the tab that is already active does nothing.
            if (!tabFirst.isActivated()) {
                toggleTab();
            }
        }
    };

    private View.OnClickListener secondTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!tabSecond.isActivated()) {
                toggleTab();
            }
        }
    };

    /**
     * Dismisses any progress dialog, attaches the adapter on the first call, on later calls makes
     * the existing adapter re-read getPageCount, and finally shows the active tab's page.
     */
    public void setupPager() {
        onCancel();
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), getThemeResId());
            pager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        syncPagerToTab();
    }

    /**
     * Read by the adapter as its page count; syncPagerToTab treats zero as nothing to show.
     */
    public abstract int getPageCount();

    /**
     * Called from initContent with the groupId extra, 0 when absent.
     */
    public abstract void loadGroupPage(int groupId);

    /**
     * May return null; the adapter configures only non-null fragments.
     */
    public abstract ProgressFragment createPageFragment(int position);

    /**
     * Used as the toolbar title on each onStart.
     */
    public abstract String getCurrentTabName();

    @Override
    public void onCancel() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(String message, boolean success) {
        // false creates and shows a fresh progress dialog; true dismisses the current one if it is
        // showing.
        if (!success) {
            progressDialog = AlertDialogHelper.createProgressDialog(this);
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void showPageForGroup(int groupId, boolean showPointPage) {
        onResult("", true);
        loadGroupPage(groupId);
    }

    @Override
    public void onBackPressed() {
        try {
            // With fragment back-stack entries, the top entry's name, when set, becomes the
            // toolbar title and that entry is popped while the activity stays open.
            int backStack = getSupportFragmentManager().getBackStackEntryCount();
            if (backStack > 0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                String name = fragmentManager.getBackStackEntryAt(backStack - 1).getName();
                if (name != null) {
                    popBackStackTo(name);
                }

                try {
                    fragmentManager.popBackStackImmediate();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
                return;
            }

            // With no fragments left, a backPage class name reopens that activity after this one
            // is left; FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and clears
            // activities above it.
            final String backPage = getIntent().getStringExtra(backPageExtra);
            if (!FlyTextUtils.isNullOrEmpty(backPage)) {
                final Intent backPageIntent = new Intent();
                backPageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                backPageIntent.setClassName(this.getPackageName(), backPage);
                final Bundle backBundle = getIntent().getBundleExtra(backBundleExtra);
                if (backBundle != null) {
                    backPageIntent.putExtras(backBundle);
                }
                super.onBackPressed();
                startActivity(backPageIntent);
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onStart behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        enableBackStack();
        popBackStackTo(getCurrentTabName());
    }

    @Override
    public void initContent(ViewGroup parent) {
        try {
            int initGID = getIntent().getIntExtra("groupId", 0);
            // Reports cancelled unless a result is set later.
            setResult(Activity.RESULT_CANCELED);
            FrameLayout frameLayout = parent.findViewById(R.id.container);
            View view = View.inflate(this, R.layout.membershipcard_tab_activity, null);
            frameLayout.addView(view);
            RelativeLayout offer_container_rl = findViewById(R.id.membershipcard_detail_offer_container);
            TableRow offer_tab_tr = findViewById(R.id.tr_membershipcard_detail_offer_tab);
            tabFirst = findViewById(R.id.tv_membershipcard_detail_offer_activity);
            tabSecond = findViewById(R.id.tv_membershipcard_detail_offer_history);
            pager = findViewById(R.id.vp_membershipcard_detail_offer);
            tabIndicator = findViewById(R.id.iv_tabindicator);

            tabFirst.setText(getTabTitle(0));
            tabSecond.setText(getTabTitle(1));

            // initPage 0 or absent activates the first tab; any other value activates the second.
            if (getIntent().getIntExtra("initPage", 0) == 0) {
                tabFirst.setActivated(true);
                tabSecond.setActivated(false);
            } else {
                tabFirst.setActivated(false);
                tabSecond.setActivated(true);
            }

            tabFirst.setOnClickListener(firstTabListener);
            tabSecond.setOnClickListener(secondTabListener);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int ScreenWidth = dm.widthPixels;
            // Indicator width is half the screen, one slot per tab.
            final int move = ScreenWidth / 2;

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        tabFirst.setActivated(true);
                        tabSecond.setActivated(false);
                    } else {
                        tabFirst.setActivated(false);
                        tabSecond.setActivated(true);
                    }
                    onPageChanged(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
                    if (positionOffset == 0 && offsetPixels == 0) {
                        // At rest the indicator sits in its page's slot: on a 1080 px screen move
                        // is 540, so page 1 gets left padding 540 and right padding 1080 - 1080 =
                        // 0.
                        tabIndicator.setPadding(move * position, 0, ScreenWidth - (move * position + move), 0);
                    } else {
                        // While dragging it moves half as far as the pages: offsetPixels 200 from
                        // page 0 gives left 100 and right 1080 - 640 = 440, keeping the width at
                        // 540.
                        tabIndicator.setPadding(offsetPixels / 2, 0, ScreenWidth - ((move + offsetPixels / 2)), 0);
                    }

                    tabIndicator.invalidate();
                }

                @Override
                public void onPageScrollStateChanged(int position) {

                }
            });

            showPageForGroup(initGID, getIntent().getBooleanExtra("isapply", false));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private int tabIndex = -1;


        public TabPagerAdapter(FragmentManager fm, int themeResId) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Fragment getItem(int i) {
            ProgressFragment fragment = createPageFragment(i);
            if (fragment != null) {
                // Passes tabIndex, which starts at -1 and is not reassigned in this class.
                fragment.setPendingCount(tabIndex);
            }
            return fragment;
        }
    }
}
