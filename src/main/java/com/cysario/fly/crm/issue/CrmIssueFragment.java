/*
 * Shows the customer-service issue screen as two tabs, general issues and order issues, over a
 * two-page ViewPager whose pages are IssueListFragment instances built by createIssueFragment. Tab
 * state lives in the activated flags of generalTab and orderTab. A tab tap toggles those flags and
 * then moves the pager. A page swipe sets the flags back from the selected position, while the
 * scroll callback slides tabIndicator under the active half. Call order matters: onCreateView
 * stores the root, onViewCreated binds views, and onActivityCreated creates the adapter. The page
 * listeners push new-message dots back here and open follow-up fragments through FragmentUtils.
 */
package com.cysario.fly.crm.issue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.crm.communicate.CommunicateFragment;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.crm.model.IssueListItemDTO;
import com.cysario.fly.crm.personalinfo.PersonalInfoFragment;
import com.cysario.fly.fcm.FcmPreferences;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;
import com.cysario.fly.order.OrderListTabActivity;
import com.cysario.fly.session.MemberManager;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

public class CrmIssueFragment extends ProgressFragment {
    private RelativeLayout generalRecordLayout;      // 一般案件紀錄按鈕
    private TextView generalTab;
    private ImageView generalNotifyDot;
    private RelativeLayout orderRecordLayout;         // 訂單案件紀錄按鈕
    private TextView orderTab;
    private ImageView orderNotifyDot;
    /**
     * Its left and right padding are moved in onPageScrolled so that its visible part covers one
     * half of the screen width.
     */
    private ImageView tabIndicator;                  // Tab指示圖示
    private ViewPager viewPager;
    /**
     * Stays null until refreshPages runs from onActivityCreated; selectPage checks for that, and
     * refreshIssueList relies on the adapter already being set.
     */
    private IssuePagerAdapter<IssueListFragment> pagerAdapter;
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns when the tapped tab is already the active one: tapping general while
            // generalTab is activated gives true == true, and tapping order while generalTab is
            // not activated gives false == false. Only a tap on the inactive tab reaches
            // onTabClick.
            if ((v == generalRecordLayout) == generalTab.isActivated()) {
                return;
            }
            onTabClick();
        }
    };


    /**
     * Moves the pager to page 0 when the general tab is activated and to page 1 otherwise. It does
     * nothing before the adapter exists, so a tab tap that arrives before refreshPages only
     * changes the tab highlight.
     */
    private void selectPage () {
        if (pagerAdapter == null || pagerAdapter.getCount() <= 0) {
            return;
        }

        // Select page
        if (generalTab.isActivated()) {
            // When the page actually changes, setCurrentItem also fires onPageSelected in the
            // bindViews listener, which sets the same activated flags again, so both paths agree.
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }



    }


    /**
     * Both tab layouts share this handler, so a tap on the inactive tab flips the active tab to the other one.
     * Activation is toggled first because selectPage reads it.
     */
    private void onTabClick () {


        // Alternate Tab status
        if (generalTab.isActivated()) {
            generalTab.setActivated(false);
            orderTab.setActivated(true);
        } else {
            generalTab.setActivated(true);
            orderTab.setActivated(false);
        }

        // Select page
        selectPage();
    }


    /**
     * Builds the list fragment for one pager page. Position 1 gets the order-issue type and a
     * listener that can start a new order issue; any other position gets the general-issue type
     * and a listener that opens a new general or member issue. Both use this fragment's page theme
     * and forward new-message updates to updateNewMessageStatus.
     */
    private ProgressFragment createIssueFragment(int position) {
        int issueType, pageTheme;
        IssueListFragment.IssueListListener listener = null;

        if (position == 1) {
            // Order issue
            issueType = CRMIssueType.OrderIssue.getTypeValue();
            pageTheme = getPageTheme();

            listener = new IssueListFragment.IssueListListener() {
                @Override
                public void onMemberResult(UserMemberDetailDTO tempMemberDetail, boolean isLogined) {
                }

                @Override
                public void onNewsUpdate(int dataType, boolean newMessage) {
                    // When isDetached() holds, the dot update is skipped. Otherwise dataType picks which
                    // tab's dot changes.
                    if(isDetached()) return;
                    updateNewMessageStatus(dataType, newMessage);
                }

                @Override
                public void onIssueSelected(int pendingCount, IssueListItemDTO model) {
                    // The issue item and its pending count go into the conversation fragment, but
                    // the count then set on it and passed to addFragment is this fragment's own
                    // getPendingCount().
                    ProgressFragment communicateFragment = CommunicateFragment.createFromIssueItem(pendingCount, model, getPageTheme());
                    communicateFragment.setPendingCount(getPendingCount());
                    FragmentUtils.addFragment(getActivity(), getPendingCount(), communicateFragment, getActionBarTitle());
                }

                @Override
                public void onNewOrderIssueRequested() {
                    // Without a member ticket the request is ignored and no dialog appears.
                    if (!MemberManager.getInstance().hasMemberTicket()) {
                        return;
                    }

                    final PopDialog popDialog = new PopDialog(getActivity());
                    popDialog.setMessageText(getString(R.string.crm_order_new_issue_description));
                    popDialog.setConfirmButton(getString(R.string.ok_ch), new PopDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(PopDialog dialog) {
                            dialog.dismiss();
                            Intent orderlist = new Intent(getActivity(),
                                    OrderListTabActivity.class);
                            // Opens the order list with type 0 and segment 0, then finishes getActivity()
                            // after starting it.
                            orderlist.putExtra("OrderListActivity.type", 0);
                            orderlist.putExtra("OrderListActivity.segment", 0);
                            getActivity().startActivity(orderlist);
                            getActivity().finish();
                        }
                    });

                    popDialog.setCancelButton(getString(R.string.cancel), new PopDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(PopDialog dialog) {
                            dialog.dismiss();
                        }
                    });

                    // The dialog cannot be closed by back or outside taps, so only the confirm and
                    // cancel buttons close it.
                    popDialog.setCancelable(false);
                    popDialog.show();
                }

            };
        } else {
            // General issue
            issueType = CRMIssueType.GeneralIssue.getTypeValue();
            pageTheme = getPageTheme();

            listener = new IssueListFragment.IssueListListener() {
                @Override
                public void onMemberResult(final UserMemberDetailDTO tempMemberDetail, final boolean isLogined) {
                    // When push is off, the next screen opens only after the user answers the
                    // prompt. Both buttons lead to the same screen, and only the confirm button
                    // turns push on first.
                    if(!FcmPreferences.isFcmEnabled()) {
                        PopDialog pushDialog = new PopDialog(getActivity());
                        pushDialog.setTitleText(getString(R.string.crm_push_title));
                        pushDialog.setMessageText(getString(R.string.crm_push_message));
                        pushDialog.setConfirmButton(getString(R.string.crm_push_enable), new PopDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(PopDialog dialog) {
                                // Enable FCM
                                FcmPreferences.setFcmEnabled(true);

                                // A logged-in member gets the personal-info form filled from their
                                // detail record; anyone else goes straight to a new general issue.
                                if (isLogined) {
                                    openMemberIssue(tempMemberDetail);
                                } else {
                                    openGeneralIssue();
                                }
                                dialog.dismiss();
                            }
                        });

                        pushDialog.setCancelButton(getString(R.string.crm_push_not_now), new PopDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(PopDialog dialog) {
                                if (isLogined) {
                                    openMemberIssue(tempMemberDetail);
                                } else {
                                    openGeneralIssue();
                                }
                                dialog.dismiss();
                            }
                        });

                        pushDialog.setCancelable(false);
                        pushDialog.show();

                    } else {

                        // FCM enabled
                        if (isLogined) {
                            openMemberIssue(tempMemberDetail);
                        } else {
                            openGeneralIssue();
                        }
                    }
                }

                @Override
                public void onNewsUpdate(int dataType, boolean newMessage) {
                    if(isDetached()) return;
                    updateNewMessageStatus(dataType, newMessage);
                }

                @Override
                public void onIssueSelected(int pendingCount, IssueListItemDTO model) {
                    ProgressFragment communicateFragment = CommunicateFragment.createFromIssueItem(pendingCount, model, getPageTheme());
                    communicateFragment.setPendingCount(getPendingCount());
                    FragmentUtils.addFragment(getActivity(), getPendingCount(), communicateFragment, getActionBarTitle());
                }

                @Override
                public void onNewOrderIssueRequested() {
                    // Do nothing!!
                }
            };
        }

        // Create progress_fragment instance
        return IssueListFragment.newInstance(issueType, pageTheme, listener);
    }


    /**
     * Opens a blank general-issue conversation on top of this screen, carrying this fragment's
     * theme, pending count and action-bar title.
     */
    private void openGeneralIssue () {
        ProgressFragment newIssue = CommunicateFragment.createNewIssue(
                CRMIssueType.GeneralIssue.getTypeValue(),
                getPageTheme());
        newIssue.setPendingCount(getPendingCount());
        FragmentUtils.addFragment(getActivity(), getPendingCount(), newIssue,
                getActionBarTitle());
    }


    /**
     * Opens the personal-info form prefilled with the member's first and last name, email and
     * mobile. tempMemberDetail must be non-null, since each getter is called on it directly.
     */
    private void openMemberIssue (UserMemberDetailDTO tempMemberDetail) {
        ProgressFragment memberIssue = PersonalInfoFragment.newInstance(
                tempMemberDetail.getFirstName(), tempMemberDetail.getLastName(),
                tempMemberDetail.getUserEmail(), tempMemberDetail.getMobile(), getPageTheme());
        memberIssue.setPendingCount(getPendingCount());
        FragmentUtils.addFragment(getActivity(), getPendingCount(), memberIssue,
                getActionBarTitle());
    }


    /**
     * Casts the host activity to CrmActivity, so this fragment must be hosted there or the cast
     * throws ClassCastException.
     */
    private void setupToolbar() {
        setActionBarTitleRes(R.string.crm_title);
        ((CrmActivity) getActivity()).setToolbarMode(0);
    }

    /**
     * Looks up the tab and pager views and wires both tab layouts to the shared click listener. It
     * starts with the general tab active and attaches the page listener that keeps the tabs and
     * the indicator in step with the pager. It runs from onViewCreated, before refreshPages needs
     * viewPager.
     */
    private void bindViews () {
        // Bind views on tabs
        generalRecordLayout = (RelativeLayout) findCachedView(R.id.rlGeneralIssueRecord);
        generalTab = (TextView) findCachedView(R.id.tvGeneralIssueRecord);
        generalNotifyDot = (ImageView) findCachedView(R.id.ivGeneralIssueNtfyDot);

        orderRecordLayout = (RelativeLayout) findCachedView(R.id.rlOrderIssueRecord);
        orderTab = (TextView) findCachedView(R.id.tvOrderIssueRecord);
        orderNotifyDot = (ImageView) findCachedView(R.id.ivOrderIssueNtfyDot);

        generalRecordLayout.setOnClickListener(tabClickListener);
        orderRecordLayout.setOnClickListener(tabClickListener);

        // Initialize tab status
        generalTab.setActivated(true);
        orderTab.setActivated(false);

        // Bind views related to ViewPager
        tabIndicator = (ImageView) findCachedView(R.id.ivTabIndicator);
        viewPager = (ViewPager) findCachedView(R.id.vpIssueRecord);

        // Create tab listener
        // Bind listener to display pager
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The indicator spans half the screen; integer division drops the remainder on odd widths,
        // so 1081 pixels gives 540.
        final int halfScreenWidth = screenWidth / 2;

        ViewPager.OnPageChangeListener tabpListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With the adapter's two pages this maps 0 to general and 1 to order, the same
                // split that createIssueFragment uses.
                if (position == 0) {
                    generalTab.setActivated(true);
                    orderTab.setActivated(false);
                } else {
                    generalTab.setActivated(false);
                    orderTab.setActivated(true);
                }
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example with a 1080-pixel screen, half 540. Settled on page 0, the padding is
                // left 0, right 540, so the indicator covers the left half; settled on page 1, it
                // is left 540, right 0. Mid-swipe from page 0 with 400 offset pixels gives left
                // 200, right 340. The indicator moves half the page offset and keeps its 540-pixel
                // width.
                int remoteWidth = screenWidth - (position * halfScreenWidth + halfScreenWidth);
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    tabIndicator.setPadding(position * halfScreenWidth, 0, remoteWidth, 0);
                } else {
                    tabIndicator.setPadding(positionOffsetPixels / 2, 0,
                            screenWidth - (halfScreenWidth + (positionOffsetPixels / 2)), 0);
                }
                tabIndicator.invalidate();
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        // Tab Selector
        viewPager.addOnPageChangeListener(tabpListener);
    }


    /**
     * Factory that sets the page theme, which the pages and the screens opened from here read
     * through getPageTheme.
     */
    public static CrmIssueFragment newInstance (int pageTheme) {
        CrmIssueFragment issueListFragment = new CrmIssueFragment();
        issueListFragment.setPageTheme(pageTheme);
        return issueListFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; setRootView stores the root before onViewCreated runs
        // bindViews.
        View rootView = inflater.inflate(R.layout.crm_list_fragment, container, false);
        setRootView(rootView);
        return rootView;
    }


    /**
     * The adapter is created once, and later calls call notifyDataSetChanged() on the existing one. The page is then
     * re-selected so it matches the active tab. viewPager must already be bound by bindViews.
     */
    public void refreshPages () {
        if (pagerAdapter == null) {
            pagerAdapter = new IssuePagerAdapter<>(getChildFragmentManager(), getPageTheme());
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }

        selectPage();
    }


    /**
     * Sets the action-bar subtitle and asks each page fragment that getFragmentAt returns to
     * refresh, skipping nulls. The page count is read from viewPager.getAdapter(), so refreshPages
     * must have set an adapter first.
     */
    public void refreshIssueList () {
        setActionBarSubtitle("聯絡客服");
        int range = viewPager.getAdapter().getCount();
        for (int i = 0; i < range; i++) {
            IssueListFragment oneFragment = pagerAdapter.getFragmentAt(i);
            if (oneFragment != null) {
                oneFragment.refresh();
            }
        }
    }


    /**
     * The first argument is compared with the issue type values, not with a count. The general
     * type toggles the general dot, the order type toggles the order dot, and any other value
     * changes nothing. INVISIBLE hides a dot while keeping its layout space.
     */
    public void updateNewMessageStatus(int pendingCount, boolean newMessage) {
        LogUtils.logDebug("updateNewMessageSatus",
                String.format("[type = %1$S, hasNewMessage = %2$b]", pendingCount, newMessage));

        if (pendingCount == CRMIssueType.GeneralIssue.getTypeValue()) {
            if (newMessage) {
                generalNotifyDot.setVisibility(View.VISIBLE);
            } else {
                generalNotifyDot.setVisibility(View.INVISIBLE);
            }
        } else if (pendingCount == CRMIssueType.OrderIssue.getTypeValue()) {
            if (newMessage) {
                orderNotifyDot.setVisibility(View.VISIBLE);
            } else {
                orderNotifyDot.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar();

        bindViews(); // Set view action listener
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so bindViews has already set viewPager, which refreshPages
        // needs.
        refreshPages();
    }

    /**
     * Fixed two-page adapter. FragmentStatePagerAdapter can destroy page fragments and call
     * getItem again, and each call builds a fresh fragment through createIssueFragment.
     */
    class IssuePagerAdapter<T> extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;
        private int issueType = -1;

        public IssuePagerAdapter(FragmentManager fm, int pageTheme) {
            super(fm);
            fragmentManager = fm;

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            fragment = createIssueFragment(position);

            if (fragment != null) {
                ((ProgressFragment) fragment).setPendingCount(issueType);
            }

            return fragment;
        }


        /**
         * Returns the child fragment manager's fragment at this index of getFragments(), with an
         * unchecked cast to T.
         */
        public T getFragmentAt(int position) {
            return (T) fragmentManager.getFragments().get(position);
        }
    }

}
