/*
 * Hosts two customer-service issue lists, general and order, as swipeable pages under two tab
 * headers with a sliding indicator and new-message dots. The activated state of the two tab texts
 * holds which tab is selected: tab clicks flip that state and move the pager, while swipes move
 * the pager and update the texts. createPage builds the pages as IssuePageFragment instances
 * through a FragmentStatePagerAdapter, giving each a listener that updates dots and opens
 * communicate, personal-info or order-gateway screens. Views are bound in onViewCreated, and the
 * pager is attached afterwards in onActivityCreated.
 */
package com.cysario.fly.crm.issuerecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.crm.communicate.CrmCommunicateFragment;
import com.cysario.fly.crm.createissue.CrmPersonalInfoFragment;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.crm.model.IssueListItemDTO;
import com.cysario.fly.fcm.FcmPreferences;
import com.cysario.fly.member.MemberManager;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;
import com.cysario.fly.order.ordergateway.OrderGatewayActivity;
import com.cysario.fly.widget.AlertDialogBuilder;
import com.teldebex.e7plife.R;

public class IssueRecordTabFragment extends BaseVuFragment {

    private RelativeLayout generalTab;
    private TextView generalTabText;
    private ImageView generalDot;
    private RelativeLayout orderTab;
    private TextView orderTabText;
    private ImageView orderDot;
    private ViewPager viewPager;
    private ImageView tabIndicator;
    /**
     * Created once in setupPager and kept for later calls; syncViewPager and refreshPages both
     * depend on it.
     */
    private RecordPagerAdapter<IssuePageFragment> pagerAdapter;

    public static IssueRecordTabFragment newInstance(int pageTheme) {
        IssueRecordTabFragment fragment = new IssueRecordTabFragment();
        fragment.setPageTheme(pageTheme);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitle();
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.crm_list_fragment, container, false);
        setRootView(root);
        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has bound viewPager. Later calls keep the same adapter, attach it
        // to a newly created pager, or otherwise only notify it.
        setupPager();
    }

    private void initViews() {
        generalTab = (RelativeLayout) findView(R.id.rlGeneralIssueRecord);
        generalTabText = (TextView) findView(R.id.tvGeneralIssueRecord);
        generalDot = (ImageView) findView(R.id.ivGeneralIssueNtfyDot);
        orderTab = (RelativeLayout) findView(R.id.rlOrderIssueRecord);
        orderTabText = (TextView) findView(R.id.tvOrderIssueRecord);
        orderDot = (ImageView) findView(R.id.ivOrderIssueNtfyDot);

        generalTab.setOnClickListener(tabClickListener);
        orderTab.setOnClickListener((tabClickListener));

        // Starting state is the general tab selected; syncViewPager reads this flag to choose the
        // page.
        generalTabText.setActivated(true);
        orderTabText.setActivated(false);

        tabIndicator = (ImageView) findView(R.id.ivTabIndicator);
        viewPager = (ViewPager) findView(R.id.vpIssueRecord);
        // The indicator math treats each tab as half the screen width; with an odd width, integer
        // division drops one pixel.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenPart = screenWidth / 2;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Settled on the page at position, padding leaves only that tab's half visible. Page 0 gives
                // padding (0, 540) and page 1 gives (540, 0) on a 1080 screen.
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    tabIndicator.setPadding(screenPart * position, 0, screenWidth - (position * screenPart + screenPart), 0);
                    tabIndicator.invalidate();
                } else {
                    // Mid-swipe the left padding ignores position. With two pages, position stays
                    // 0 while moving, so the half-width window slides right by half the dragged
                    // pixels. On a 1080 screen a drag of 540 gives padding (270, 270).
                    tabIndicator.setPadding(positionOffsetPixels / 2, 0, screenWidth - (screenPart + positionOffsetPixels / 2), 0);
                    tabIndicator.invalidate();
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab texts in step with swipes; index 0 is general and any other index
                // is order.
                if (i == 0) {
                    generalTabText.setActivated(true);
                    orderTabText.setActivated(false);
                } else {
                    generalTabText.setActivated(false);
                    orderTabText.setActivated(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void setupTitle() {
        // Sets navigation mode 0, while the personal-info screen sets 1; the cast needs a
        // CrmActivity host.
        setActionBarTitleRes(R.string.crm_title);
        ((CrmActivity) getActivity()).setNavigationMode(0);
    }

    public void setupPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new RecordPagerAdapter<>(getChildFragmentManager(), getPageTheme());
            viewPager.setAdapter(pagerAdapter);
        } else if (viewPager.getAdapter() != pagerAdapter) {
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        // Moves the pager to whichever tab is activated, so a tab chosen before the adapter
        // existed takes effect once the adapter is attached.
        syncViewPager();
    }


    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both tabs share this listener; only a tap on the tab not yet selected flips the
            // selection.
            if ((v == generalTab) != generalTabText.isActivated()) {
                toggleTab();
            }
        }
    };

    public void updateNewMessageStatus(int issueType, boolean isNewMessage) {
        // Hidden dots use INVISIBLE, so they keep their space in the layout; issue types other
        // than general and order are ignored.
        ErrorLogger.logDebug("updateNewMessageSatus", String.format("[type = %1$S, hasNewMessage = %2$b]", issueType, isNewMessage));
        if (issueType == CRMIssueType.GeneralIssue.getTypeValue()) {
            if (isNewMessage) {
                generalDot.setVisibility(View.VISIBLE);
            } else {
                generalDot.setVisibility(View.INVISIBLE);
            }

        } else if (issueType == CRMIssueType.OrderIssue.getTypeValue()) {
            if (isNewMessage) {
                orderDot.setVisibility(View.VISIBLE);
            } else {
                orderDot.setVisibility(View.INVISIBLE);
            }
        }
    }
    private void toggleTab() {
        // Flips both texts and moves the pager; the resulting onPageSelected sets the same states
        // again.
        if (generalTabText.isActivated()) {
            generalTabText.setActivated(false);
            orderTabText.setActivated(true);
            syncViewPager();

        } else {
            generalTabText.setActivated(true);
            orderTabText.setActivated(false);
            syncViewPager();
        }
    }

    private void syncViewPager() {
        // Does nothing until the adapter exists; page 0 is general and page 1 is order, matching
        // createPage.
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            if (generalTabText.isActivated()) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(1);
            }
        }
    }

    public void refreshPages() {
        setActionBarTitle("聯絡客服");
        // Loops over the adapter's two pages and refreshes each page fragment found, skipping null
        // entries; refresh builds a presenter for a page that does not have one yet.
        int size = viewPager.getAdapter().getCount();

        for (int i = 0; i < size; i++) {
            IssuePageFragment fragment = pagerAdapter.getFragmentAt(i);
            if (fragment != null) {
                fragment.refresh();
            }
        }
    }

    /**
     * Pager adapter with exactly two pages. It delegates page construction to the outer createPage
     * so that page listeners can reach this screen's views. getItem runs whenever the pager needs
     * a new page instance.
     */
    class RecordPagerAdapter<T> extends FragmentStatePagerAdapter {

        private int pageType = 0;
        private int currentIndex = -1;
        private FragmentManager fragmentManager;

        public RecordPagerAdapter(FragmentManager fm, int pageTheme) {
            super(fm);
            pageType = pageTheme;
            fragmentManager = fm;
        }

        /**
         * The index is a position in the child fragment manager's fragment list, not a pager
         * position, and the cast to T is unchecked.
         */
        public T getFragmentAt(int index) {
            return (T) fragmentManager.getFragments().get(index);
        }

        @Override
        public Fragment getItem(int i) {
            BaseVuFragment fragment = createPage(i);
            if (fragment != null) {
                // Each new page gets currentIndex as its loading state.
                fragment.setLoadingState(currentIndex);
            }
            return fragment;

        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Index 1 builds the order page, and every other index falls back to the general page; each
     * page gets its own anonymous listener wired to this screen.
     */
    private BaseVuFragment createPage(int index) {
        if (index == 1) {
            return IssuePageFragment.newInstance(CRMIssueType.OrderIssue.getTypeValue(), getPageTheme(), new IssuePageFragment.IssuePageListener() {
                @Override
                public void onNewMessageStatusChanged(int type, boolean status) {
                    // Dot updates are dropped once this fragment is detached.
                    if (!isDetached()) updateNewMessageStatus(type, status);
                }

                @Override
                public void onMemberDetailLoaded(UserMemberDetailDTO dto, boolean isFcmUpdate) {
                }

                @Override
                public void onIssueSelected(int type, IssueListItemDTO item) {
                    CrmCommunicateFragment fragment = CrmCommunicateFragment.newFragmentForIssue(type, item, getPageTheme());
                    fragment.setLoadingState(getLoadingState());
                    FragmentNavigator.addFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
                }

                @Override
                public void onNewIssueRequested() {
                    // Without a member ticket the request ends silently, with no dialog.
                    if (!MemberManager.getInstance().hasMemberTicket()) return;
                    AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity())
                            .withMessage(getString(R.string.crm_order_new_issue_description))
                            .withPositiveButton(getString(R.string.ok_ch), new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder callback) {
                                    callback.dismiss();
                                    // Confirming leaves the CRM flow: the order gateway activity
                                    // is started and the current activity is finished.
                                    getActivity().startActivity(new Intent(getActivity(), OrderGatewayActivity.class));
                                    getActivity().finish();
                                }
                            }) .withNegativeButton(getString(R.string.cancel), new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder callback) {
                                    callback.dismiss();
                                }
                            });
                    // Not cancelable, so the user has to pick one of the two buttons.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        }

        return IssuePageFragment.newInstance(CRMIssueType.GeneralIssue.getTypeValue(), getPageTheme(), new IssuePageFragment.IssuePageListener() {

            @Override
            public void onNewMessageStatusChanged(int type, boolean status) {
                if (!isDetached()) updateNewMessageStatus(type, status);
            }

            @Override
            public void onMemberDetailLoaded(final UserMemberDetailDTO dto, final boolean isFcmUpdate) {
                // Only the general page acts on member details. If push is already enabled, the
                // next screen opens at once. Otherwise a non-cancelable prompt offers to enable
                // push, and both answers continue to the same screen. isFcmUpdate true opens the
                // prefilled personal-info form, and false opens a new general communicate thread.
                if (FcmPreferences.isPushEnabled()) {
                    if (isFcmUpdate) openPersonalInfo(dto);
                    else openGeneralCommunicate();
                } else {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity())
                            .withTitle(getString(R.string.crm_push_title))
                            .withMessage(getString(R.string.crm_push_message))
                            .withPositiveButton(getString(R.string.crm_push_enable), new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder callback) {
                                    // Only this button turns push on; after that it continues
                                    // exactly like the decline button.
                                    FcmPreferences.setPushEnabled(true);
                                    if (isFcmUpdate) openPersonalInfo(dto);
                                    else openGeneralCommunicate();
                                    callback.dismiss();
                                }
                            }).withNegativeButton(getString(R.string.crm_push_not_now), new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder callback) {
                                    if (isFcmUpdate) openPersonalInfo(dto);
                                    else openGeneralCommunicate();
                                    callback.dismiss();
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onIssueSelected(int type, IssueListItemDTO item) {
                CrmCommunicateFragment fragment = CrmCommunicateFragment.newFragmentForIssue(type, item, getPageTheme());
                fragment.setLoadingState(getLoadingState());
                FragmentNavigator.addFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
            }

            // General pages start new issues through their presenter instead, so this callback has
            // nothing to do.
            @Override
            public void onNewIssueRequested() {

            }
        });
    }

    private void openPersonalInfo(UserMemberDetailDTO dto) {
        // newInstance takes the first name before the last name, unlike fillNames and submit in
        // the form, which put the last name first.
        CrmPersonalInfoFragment fragment = CrmPersonalInfoFragment.newInstance(dto.getFirstName(),
                dto.getLastName(), dto.getUserEmail(), dto.getMobile(), getPageTheme());
        fragment.setLoadingState(getLoadingState());
        FragmentNavigator.addFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
    }


    private void openGeneralCommunicate() {
        // Opens the same general-issue thread as CrmPersonalInfoFragment.startCommunicate, reached
        // directly when the personal-info form is skipped.
        CrmCommunicateFragment fragment = CrmCommunicateFragment.newIssueFragment(CRMIssueType.GeneralIssue.getTypeValue(), getPageTheme());
        fragment.setLoadingState(getLoadingState());
        FragmentNavigator.addFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
    }
}
