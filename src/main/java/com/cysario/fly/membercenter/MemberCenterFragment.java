/*
 * Builds the member center screen: a pull-down header with the user's avatar, name and account,
 * above rows for cash, favorites, history, referrals, orders, channels, customer service and other
 * info. On each resume the header is redrawn and, for a member holding a ticket, MemberManager is
 * asked to ensure login; its callback then loads the order overview, member cash and notification
 * counts through RxJava services. Each result is drawn only while the page is still available.
 * Pulling the header past its threshold slides the pull layout away and either asks the shared
 * LoginViewModel for the main login or swaps in a child fragment. The QR-code row walks a chain of
 * login, ticket refresh and mobile-binding checks that onActivityResult resumes by request code.
 */
package com.cysario.fly.membercenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.image.BitmapCallback;
import com.cysario.fly.app.image.CircleDrawable;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.network.TypedResponseHandler;
import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BitmapUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.crm.model.CrmCancelable;
import com.cysario.fly.crm.model.NtfyValueItemDTO;
import com.cysario.fly.crm.model.NtfyValueQueryTask;
import com.cysario.fly.crm.model.NtfyValueType;
import com.cysario.fly.deal.IntimatePullLayout;
import com.cysario.fly.deal.IntimateScrollView;
import com.cysario.fly.e7lifepay.CysaRioPayActivity;
import com.cysario.fly.favorite.FavoriteActivity;
import com.cysario.fly.history.HistoryActivity;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.member.login.LoginViewModel;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.membercash.MemberCashActivity;
import com.cysario.fly.membercash.model.MemberCashDTO;
import com.cysario.fly.membercash.model.MemberCashListDTO;
import com.cysario.fly.membercash.model.MemberCashModel;
import com.cysario.fly.mgm.MgmMainActivity;
import com.cysario.fly.mobileauth.MobileAuthActivity;
import com.cysario.fly.myqrcode.MyQRCodeActivity;
import com.cysario.fly.order.OrderListCouponGroupActivity;
import com.cysario.fly.order.OrderListTabActivity;
import com.cysario.fly.order.model.MemberOrderOverviewItemDTO;
import com.cysario.fly.order.model.OrderModel;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.util.List;
import java.util.Objects;

import retrofit2.Response;

/**
 * Views are looked up through findCachedView from the root set in onCreateView, so bindViews and
 * every show method depend on onCreateView having run first.
 */
public class MemberCenterFragment extends BaseFragment {

    /**
     * 用於設置是否要顯示 Pay 功能的開關.
     */
    private final static Boolean SHOW_PAY_ENTRY = false;

    /**
     * The scroll view hands over-scroll to the pull layout (wired in setupPullLayout), and the
     * pull layout drives both avatar growth and the login or manage transition.
     */
    private IntimateScrollView scrollView;
    private IntimatePullLayout pullLayout;
    private LinearLayout contentLayout;
    private ImageView avatarView;
    private TextView nameText;
    private TextView accountText;
    private ImageView arrowView;

    /**
     * Row views for the member features; bindViews assigns them and setClickListeners attaches
     * their listeners.
     */
    private View cashItem;
    private View favoriteItem;
    private View historyItem;
    private View mgmItem;
    private View payItem;

    /**
     * Order rows. showOrderOverview stores the matching overview item in each row's tag, and the
     * order click listeners read it back; until then the tag is null and a tap does nothing.
     */
    private View allOrderItem;
    private View deliveryItem;
    private View couponItem;
    private View coffeeItem;

    private View qrcodeItem;
    private View channelItem;
    private View serviceItem;
    private View otherItem;

    /**
     * Obtained from the activity's ViewModel scope, so the activity and other fragments using that
     * scope see the same instance.
     */
    private LoginViewModel loginViewModel;

    /**
     * Holds at most one dialog: showProgress dismisses the current one before replacing it.
     */
    private ProgressDialog progressDialog;
    private boolean topMarginApplied = false;
    /**
     * Both placeholders are built lazily on the first getAvatarPlaceholder call and reused
     * afterwards.
     */
    private Drawable memberAvatarPlaceholder = null;
    private Drawable guestAvatarPlaceholder = null;

    /**
     * avatarSize is the resting side length of the square avatar in pixels; avatarGrowth is how
     * many extra pixels it gains at a full pull. Both are set in onCreateView.
     */
    private int avatarSize;
    private int avatarGrowth = 0;

    /**
     * memberCashModel doubles as a gate: refreshMemberData loads member cash only while it is
     * non-null. It is created in initModels and set back to null in releaseTasks.
     */
    private MemberCashModel memberCashModel;
    private CrmCancelable crmCancelable;
    private OrderModel orderModel;

    /**
     * Container that showChildFragment replaces. It stays 0 until setFragmentContainerId is
     * called, so the owner must set it before a child fragment is shown.
     */
    private int fragmentContainerId = 0;

    /**
     * Passed to ensureLogin from refreshUserInfo. Both success paths reload the member data, and
     * an error only blanks the order counts to dashes.
     */
    private MemberManager.LoginCallback loginCallback = new MemberManager.LoginCallback() {

        @Override
        public void onError2(int loginModel, int resultCode, String errorMessage) {
            // The callback can arrive after the view is gone, so the view update is skipped in
            // that case.
            if (isPageUnavailable()) {
                return;
            }
            showOrderOverview(null);
        }

        @Override
        public void onSuccess3(int loginModel, LoginDTO loginDTO) {
            refreshMemberData();
        }

        @Override
        public void onLoggedIn() {
            refreshMemberData();
        }
    };

    /**
     * Bound to memberCashModel in initModels. A response that is not successful leaves the current
     * cash texts as they are, while a failure resets them to dashes.
     */
    private MemberCashModel.MemberCashCallback memberCashCallback = new MemberCashModel.MemberCashCallback() {

        @Override
        public void onSuccess(TypedResponseHandler<MemberCashListDTO> memberCashList) {
            if (isPageUnavailable()) {
                return;
            }
            if (!memberCashList.isSuccess()) {
                return;
            }
            showMemberCash(memberCashList.getData());
        }

        @Override
        public void onFailure() {
            if (isPageUnavailable()) {
                return;
            }
            showMemberCash(null);
        }
    };
    /**
     * qrcode click listener.
     */
    View.OnClickListener qrcodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View buttonView) {
            AnalyticsTracker.sendEventNoParams("個人專區", "點擊我的行動條碼");
            checkLoginStatus();
        }
    };

    /**
     * The theme is stored on the fragment and later passed to MyManagerFragment and
     * SubscriptionFragment through getPageTheme.
     */
    public static MemberCenterFragment newInstance(int theme) {
        MemberCenterFragment fragment = new MemberCenterFragment();
        fragment.setPageTheme(theme);
        return fragment;
    }

    /**
     * The toolbar is switched to the back-arrow mode before the view model signals the main login
     * to its observers.
     */
    private void openMainLogin() {
        setupToolbar();
        loginViewModel.emitMainLogin();
    }

    /**
     * Three branches: with no ticket the login screen opens under request code 123. With a fresh
     * ticket it goes straight to the mobile-binding check. With a stale ticket a wait dialog is
     * shown and the login is refreshed, and loginResultListener carries the flow on.
     */
    private void checkLoginStatus() {

        try {
            if (MemberManager.getInstance().hasMemberTicket() == false) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 123);
            } else {
                if (MemberManager.getInstance().isTicketFresh()) {
                    checkMobileAuth();
                } else {
                    showProgress("", false);
                    MemberManager.getInstance().refreshLogin(this.loginResultListener);
                }
            }

        } catch (Exception exp) {
            LogUtils.logException(exp);
        }
    }

    /**
     * Completes the refresh started in checkLoginStatus. Both branches dismiss the wait dialog
     * first, so the dialog never outlives the refresh.
     */
    private MemberManager.LoginResultListener loginResultListener = new MemberManager.LoginResultListener() {

        @Override
        public void onError2(int errorCode, int resultCode, String errorMsg) {
            try {
                dismissProgress();
                Toast.makeText(getActivity(), R.string.fail_internet_try_later, Toast.LENGTH_SHORT).show();
                // Only this error code also logs the member out; other codes just show the toast.
                if (errorCode == 200) {
                    MemberManager.getInstance().logout();
                }
            } catch (Exception exp) {
                LogUtils.logException(exp);
            }
        }

        @Override
        public void onSuccess3(int resultCode, LoginDTO loginDTO) {
            try {
                dismissProgress();
                checkMobileAuth();
            } catch (Exception exp) {
                LogUtils.logException(exp);
            }
        }
    };

    /**
     * A member without a bound mobile number is sent to MobileAuthActivity under request code 234,
     * and onActivityResult opens the QR code if binding then succeeded; otherwise the QR code
     * opens at once.
     */
    private void checkMobileAuth() {
        try {
            // mobile auth check
            if (!MemberManager.getInstance().isMobileBound()) {
                Intent intent = new Intent(getActivity(), MobileAuthActivity.class);
                startActivityForResult(intent, 234);
            } else {
                openQrCode();
            }
        } catch (Exception exp) {
            LogUtils.logException(exp);
        }
    }

    /**
     * release all async tasks
     */
    private void releaseTasks() {

        if (memberCashModel != null) {
            memberCashModel.onAttach();
            memberCashModel = null;
        }

        if (this.orderModel != null) {
            this.orderModel.release();
        }

        if (crmCancelable != null) {
            crmCancelable.release();
        }
    }

    /**
     * Besides assigning fields, it fixes visibility: the pay row is shown only when SHOW_PAY_ENTRY
     * is true, and the QR-code row is always set to GONE here.
     */
    private void bindViews() {
        this.scrollView = (IntimateScrollView) findCachedView(R.id.scroll_layout);
        this.pullLayout = (IntimatePullLayout) findCachedView(R.id.pullLayout);
        this.contentLayout = (LinearLayout) findCachedView(R.id.llv_member_center_pullLayout);
        this.avatarView = (ImageView) findCachedView(R.id.ivUserIcon);
        this.nameText = (TextView) findCachedView(R.id.txt_member_center_user_name);
        this.accountText = (TextView) findCachedView(R.id.txt_member_center_user_account);
        this.arrowView = (ImageView) findCachedView(R.id.img_member_center_arrow_down);

        this.cashItem = findCachedView(R.id.llv_member_center_cash);
        this.favoriteItem = findCachedView(R.id.llv_member_center_favorite);
        this.historyItem = findCachedView(R.id.llv_member_center_history);
        this.mgmItem = findCachedView(R.id.llv_member_center_mgm);
        this.payItem = findCachedView(R.id.llv_member_center_17life_pay);
        if (SHOW_PAY_ENTRY.booleanValue()) {
            this.payItem.setVisibility(View.VISIBLE);
        }

        this.allOrderItem = findCachedView(R.id.ll_order_all);
        this.deliveryItem = findCachedView(R.id.ll_member_center_order_delivery);
        this.couponItem = findCachedView(R.id.ll_member_center_order_coupon);
        this.coffeeItem = findCachedView(R.id.ll_member_center_order_coffee);
        this.qrcodeItem = findCachedView(R.id.boxToQrcode);
        this.qrcodeItem.setVisibility(View.GONE);
        this.channelItem = findCachedView(R.id.boxToChannel);
        this.serviceItem = findCachedView(R.id.boxToCustomerService);
        this.otherItem = findCachedView(R.id.boxToOther);
    }

    /**
     * Counts discount codes that are unused and whose end time is still later than now. Example:
     * three codes, one used, one whose end time has passed and one valid, gives 1. A null list
     * gives 0.
     */
    private int countAvailableCodes(MemberCashListDTO memberCashList) {
        List<MemberCashDTO> codes;
        int availableCount = 0;
        long currentTime = System.currentTimeMillis();

        if (memberCashList != null) {
            codes = memberCashList.getDiscountCodes();
            for (MemberCashDTO code : codes) {
                if (!code.isUsed() && currentTime < code.getEndTime().getTime()) {
                    availableCount++;
                }
            }
        }
        return availableCount;
    }

    /**
     * The placeholder is chosen again on every call from the current ticket state, so after login
     * or logout the next loadAvatar shows the matching default image.
     */
    private Drawable getAvatarPlaceholder() {

        if (memberAvatarPlaceholder == null) {
            memberAvatarPlaceholder = CircleDrawable.wrap(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.img_default_profile_user, null));
        }
        if (guestAvatarPlaceholder == null) {
            guestAvatarPlaceholder = CircleDrawable.wrap(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.img_default_profile, null));
        }

        Drawable avatarPlaceholder;
        if (MemberManager.getInstance() != null && MemberManager.getInstance().hasMemberTicket()) {
            avatarPlaceholder = memberAvatarPlaceholder;
        } else {
            avatarPlaceholder = guestAvatarPlaceholder;
        }
        return avatarPlaceholder;
    }

    /**
     * Returns without touching the views when checkLogin fails. Otherwise the request runs on the
     * IO scheduler and its result is delivered on the main thread, as the views require.
     */
    private void loadMemberCash() {

        if (!MemberManager.getInstance().checkLogin()) {
            return;
        }

        // Any failed HTTP response, empty body, non-OK result or invalid data ends in
        // showMemberCash(null), which shows dashes. Only a fully valid body is drawn.
        ServiceRegistry.getInstance().memberCashService.fetchMemberCashData("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<MemberCashListDTO>>>() {
            @Override
            public void onError(Throwable e) {
                if (isPageUnavailable()) {
                    return;
                }
                showMemberCash(null);
            }

            @Override
            public void onSuccess(Response<WebServiceCmdResponse<MemberCashListDTO>> value) {
                if (isPageUnavailable()) {
                    return;
                }

                if (value.isSuccessful() && value.body() != null) {
                    if (value.body().isResponseOK() && value.body().isDataValid() == true) {
                        showMemberCash(value.body().getData());
                    } else {
                        showMemberCash(null);
                    }
                }
                else {
                    showMemberCash(null);
                }
            }
        });
    }

    /**
     * Only a successful, OK and valid response updates the service badge; every other outcome
     * leaves the badge as it was.
     */
    private void loadNotifications() {

        ServiceRegistry.getInstance().crmService.getNtfyValues(DefaultParams.create()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<NtfyValueItemDTO>>>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<List<NtfyValueItemDTO>>> value) {
                if (value.isSuccessful() && value.body() != null) {
                    if (value.body().isResponseOK() == true && value.body().isDataValid() == true) {
                        if (isPageUnavailable()) {
                            return;
                        }
                        showNotifications(value.body().getData());
                    }
                }
            }
        });
    }

    /**
     * A valid response draws the per-type counts; a failed or invalid one shows dashes for both
     * order counts.
     */
    private void loadOrderOverview() {

        ServiceRegistry.getInstance().orderService.getMemberOrderOverview(DefaultParams.create()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<MemberOrderOverviewItemDTO>>>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<List<MemberOrderOverviewItemDTO>>> value) {
                if (value.isSuccessful() && value.body() != null) {
                    if (value.body().isResponseOK() && value.body().isDataValid() == true) {

                        if (isPageUnavailable()) {
                            return;
                        }
                        showOrderOverview(value.body().getData());
                    } else {
                        showOrderOverview(null);
                    }
                }
                else {
                    showOrderOverview(null);
                }
            }
        });
    }

    /**
     * With null input all three values show "-" and the unit label is hidden. Otherwise the bonus
     * and shopping values are shown as whole numbers through intValue, each enabled only when
     * above zero.
     */
    private void showMemberCash(MemberCashListDTO memberCashList) {
        TextView bonusText;
        TextView shoppingText;
        TextView cashText;

        bonusText = (TextView) findCachedView(R.id.txt_member_center_17life_bouns);
        shoppingText = (TextView) findCachedView(R.id.txt_member_center_17life_shopping_bouns);
        cashText = (TextView) findCachedView(R.id.txt_member_cash);

        if (memberCashList == null) {
            setDashText(bonusText);
            setDashText(shoppingText);
            setDashText(cashText);
            findCachedView(R.id.txt_member_cash_unit).setVisibility(View.GONE);
            return;
        }

        setCashText(bonusText, String.valueOf(memberCashList.getBCash().intValue()), memberCashList.getBCash() > 0);
        setCashText(shoppingText, String.valueOf(memberCashList.getSCash().intValue()), memberCashList.getSCash() > 0);

        // When at least one code is usable, the count and the current time are also saved to
        // default shared preferences, and the unit label is shown. Zero shows "0", disabled, with
        // the unit hidden.
        int availableCodeCount = countAvailableCodes(memberCashList);
        if (availableCodeCount > 0) {
            setCashText(cashText, String.valueOf(availableCodeCount), true);
            try {
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("MEMBERCASH_COUNT", countAvailableCodes(memberCashList)).putLong("MEMBERCASH_FRESH_TIME", System.currentTimeMillis()).apply();
            } catch (Exception exp) {
                LogUtils.logException(exp);
            }
            findCachedView(R.id.txt_member_cash_unit).setVisibility(View.VISIBLE);
        } else {
            setCashText(cashText, "0", false);
            findCachedView(R.id.txt_member_cash_unit).setVisibility(View.GONE);
        }
    }


    /**
     * Only items whose category maps to the Service type affect the view, setting the dot on the
     * service row visible when their count is above zero. With several Service items, the last one
     * decides. An empty list hides the dot, and a null list changes nothing.
     */
    private void showNotifications(List<NtfyValueItemDTO> notificationList) {
        NtfyValueType type = null;

        if (notificationList != null) {
            if (notificationList.size() == 0) { // 沒有訊息時將它隱藏
                serviceItem.findViewById(R.id.ivRead3).setVisibility(View.INVISIBLE);
            }

            for (NtfyValueItemDTO ntfyValue : notificationList) {
                type = NtfyValueType.getType(ntfyValue.getCategory());

                switch (type) {
                    case Service:
                        try {
                            if (ntfyValue.getCount() > 0) {
                                serviceItem.findViewById(R.id.ivRead3).setVisibility(View.VISIBLE);
                            } else {
                                serviceItem.findViewById(R.id.ivRead3).setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Each item is routed by main filter type: 0 fills the all-orders row and its count text, 1
     * and 2 only tag the delivery and coupon rows, and 3 fills the coffee row and its count text.
     * Other types are ignored. A null list sets both count texts to dashes and leaves the tags as
     * they were.
     */
    private void showOrderOverview(List<MemberOrderOverviewItemDTO> items) {
        TextView allOrderText;
        TextView coffeeText;

        try {

            allOrderText = (TextView) findCachedView(R.id.tv_membercenter_order_all_description);
            coffeeText = (TextView) findCachedView(R.id.tv_membercenter_order_coffee_description);
            if (items == null) {
                setDashText(allOrderText);
                setDashText(coffeeText);
                return;
            }

            for (MemberOrderOverviewItemDTO item : items) {
                switch (item.getMainFilterType()) {
                    case 0:
                        allOrderItem.setTag(item);
                        allOrderText.setText(getString(R.string.member_center_self_count_text, item.getOrderCount()));
                        break;
                    case 1:
                        deliveryItem.setTag(item);
                        break;
                    case 2:
                        couponItem.setTag(item);
                        break;
                    case 3:
                        coffeeItem.setTag(item);
                        coffeeText.setText(getString(R.string.member_center_self_count_text, item.getOrderCount()));
                        break;
                }
            }
        } catch (Exception exp) {
            LogUtils.logException(exp);
        }
    }

    /**
     * Runs from onActivityCreated, after onCreateView, so the model and the query task exist
     * before onResume leads to refreshMemberData.
     */
    private void initModels() {

        this.memberCashModel = ModelFactory.createMemberCashModel();
        this.memberCashModel.bindView(memberCashCallback);
        this.crmCancelable = new NtfyValueQueryTask();
    }

    private void setClickListeners() {
        this.favoriteItem.setOnClickListener(favoriteClickListener);
        this.historyItem.setOnClickListener(historyClickListener);
        this.mgmItem.setOnClickListener(mgmClickListener);
        this.payItem.setOnClickListener(payClickListener);
        this.cashItem.setOnClickListener(cashClickListener);

        this.allOrderItem.setOnClickListener(allOrderListener);
        this.deliveryItem.setOnClickListener(deliveryOrderListener);
        this.couponItem.setOnClickListener(couponOrderListener);
        this.coffeeItem.setOnClickListener(coffeeOrderListener);
        this.qrcodeItem.setOnClickListener(qrcodeClickListener);

        this.channelItem.setOnClickListener(channelItemListener);
        this.serviceItem.setOnClickListener(serviceItemListener);
        this.otherItem.setOnClickListener(otherClickListener);
    }

    /**
     * Applies only when the host is a FlyBaseNavigationActivity. It turns off the drawer
     * indicator, shows the up arrow and sends its click to the activity's back handling.
     */
    private void setupToolbar() {
        try {
            if (getActivity() instanceof FlyBaseNavigationActivity) {
                FlyBaseNavigationActivity activity = (FlyBaseNavigationActivity) getActivity();
                activity.getSupportActionBar().setHomeButtonEnabled(true);
                androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = activity.getDrawerToggle();
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception exp) {
            LogUtils.logException(exp);
        }
    }

    /**
     * The header wrapper is sized to the full screen, the refresh listener simply starts the
     * refresh, and the login listener resizes the avatar and handles the threshold. The scroll
     * view is then linked to the pull layout, using the screen height.
     */
    private void setupPullLayout() {

        RelativeLayout wrapper;
        wrapper = (RelativeLayout) findCachedView(R.id.rlv_member_center_rlv_user_photo_background);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));

        this.pullLayout.setOnRefreshListener(new IntimatePullLayout.RefreshListener() {

            @Override
            public void onRefreshTriggered() {
                pullLayout.startRefresh();
            }

            @Override
            public void onPullProgress(int threshold, int pulled) {
            }

        }, 0);

        this.pullLayout.setOnLoginListener(new IntimatePullLayout.PullListener() {

            @Override
            public void onPullProgress(int totalDistance, int pulled) {
                // Growth is proportional to the pull. Example: pulled 150 of a total of 300 with
                // avatarGrowth 60 gives 30, so the avatar side becomes avatarSize + 30.
                int growth = (int) (((float) pulled * avatarGrowth) / (float) totalDistance);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) avatarView.getLayoutParams();
                layoutParams.width = layoutParams.height = avatarSize + growth;
                avatarView.setLayoutParams(layoutParams);
            }

            @Override
            public void onPullThreshold() {
                // Detaches the listeners of these rows and disables the pull layout before the
                // exit animation, so these rows cannot launch screens and the pull cannot start
                // again while the animation runs.
                favoriteItem.setOnClickListener(null);
                mgmItem.setOnClickListener(null);
                payItem.setOnClickListener(null);
                cashItem.setOnClickListener(null);

                allOrderItem.setOnClickListener(null);
                deliveryItem.setOnClickListener(null);
                couponItem.setOnClickListener(null);

                qrcodeItem.setOnClickListener(null);
                channelItem.setOnClickListener(null);

                pullLayout.setEnabled(false);
                AnimatorSet animatorSet = new AnimatorSet();
                // Over 500 ms with acceleration, the layout slides down to the screen height while
                // fading from fully opaque to transparent.
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(pullLayout, "y", pullLayout.getY(), getResources().getDisplayMetrics().heightPixels),
                        ObjectAnimator.ofFloat(pullLayout, "alpha", 1.0f, 0.0f)
                );
                animatorSet.setDuration(500);
                animatorSet.setInterpolator(new AccelerateInterpolator());

                animatorSet.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                        // Branching happens when the animation starts, not when it ends: guests
                        // get the main login, and members get the manage fragment in the
                        // container.
                        if (!MemberManager.getInstance().hasMemberTicket()) {
                            openMainLogin();
                        } else {
                            AnalyticsTracker.sendEventNoParams("個人-登入頭像", "展開管理項目");
                            showMemberFragment();
                        }
                    }
                });
                animatorSet.start();
            }
        });

        this.scrollView.setPullLayout(pullLayout, getResources().getDisplayMetrics().heightPixels);
    }

    private void setCashText(TextView txt17LifeShoppingBouns, String value, boolean enable) {
        txt17LifeShoppingBouns.setText(value);
        txt17LifeShoppingBouns.setEnabled(enable);
    }

    /**
     * Always reloads the avatar first. For a member, the name is joined with a greeting fallback,
     * an empty account only clears the hint, and ensureLogin leads to the data loads through
     * loginCallback. For a guest, the cash and order values show dashes and both texts are
     * cleared.
     */
    private void refreshUserInfo() {
        loadAvatar();

        MemberManager member = MemberManager.getInstance();
        if (member.hasMemberTicket()) {
            this.nameText.setText(FlyTextUtils.joinName(member.getFirstName(), member.getLastName()
                    , getString(R.string.member_center_hello_customer)));
            String account = member.getAccount();

            if (FlyTextUtils.isNullOrEmpty(account)) {
                this.accountText.setHint("");
            } else {
                this.accountText.setText(account);
            }
            member.ensureLogin(this.loginCallback);
        } else {
            showMemberCash(null);
            showOrderOverview(null);
            this.nameText.setText("");
            this.accountText.setText("");
        }
    }

    /**
     * The current action bar title is read before the replacement and used as the fragment tag;
     * only then is the new title set from the given resource.
     */
    private void showChildFragment(Fragment fragment, int resource) {
        setupToolbar();
        String tag = getActionBarTitle();
        FragmentUtils.replaceFragment(getActivity(), fragmentContainerId, fragment, tag);
        setActionBarTitleRes(resource);
    }

    private void openCrm() {
        try {
            Intent intent = new Intent(getActivity(), CrmActivity.class);
            intent.putExtra("issueType", 0);

            startActivity(intent);
        } catch (Exception exp) {
            LogUtils.logException(exp);
        }
    }

    /**
     * Opens login under request code 1234; onActivityResult opens CRM afterwards only if the
     * ticket is present and fresh.
     */
    private void openLoginRequest() {
        try {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 1234);
        } catch (Exception exp) {
            LogUtils.logException(exp);
        }
    }

    private void setDashText(TextView text) {
        text.setText("-");
    }

    /**
     * A new order model is created on every call. The order overview always loads, while cash and
     * notifications load only while their gate fields are still non-null.
     */
    private void refreshMemberData() {
        try {
            this.orderModel = ModelFactory.createOrderModel();
            loadOrderOverview();
            if (memberCashModel != null) {
                loadMemberCash();
            }
            if (crmCancelable != null) {
                loadNotifications();
            }
        } catch (Exception exp) {
            LogUtils.logException(exp);
        }
    }

    /**
     * Every order listener needs a member ticket and a tagged overview item. The all-orders and
     * coupon rows open the tab list at segment 0, and the delivery row opens it at segment 1.
     */
    private OnClickListener allOrderListener = new OnClickListener() {
        @Override
        public void onClick(View buttonView) {

            if (!MemberManager.getInstance().hasMemberTicket()) {
                return;
            }

            MemberOrderOverviewItemDTO item = (MemberOrderOverviewItemDTO) buttonView.getTag();
            if (item == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), OrderListTabActivity.class);
            intent.putExtra("OrderListActivity.type", item.getMainFilterType());
            intent.putExtra("OrderListActivity.segment", 0);
            startActivity(intent);
        }
    };
    private OnClickListener deliveryOrderListener = new OnClickListener() {
        @Override
        public void onClick(View buttonView) {

            if (!MemberManager.getInstance().hasMemberTicket()) {
                return;
            }

            MemberOrderOverviewItemDTO item = (MemberOrderOverviewItemDTO) buttonView.getTag();
            if (item == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), OrderListTabActivity.class);
            intent.putExtra("OrderListActivity.type", item.getMainFilterType());
            intent.putExtra("OrderListActivity.segment", 1);
            startActivity(intent);
        }
    };
    private OnClickListener couponOrderListener = new OnClickListener() {
        @Override
        public void onClick(View buttonView) {

            if (!MemberManager.getInstance().hasMemberTicket()) {
                return;
            }

            MemberOrderOverviewItemDTO item = (MemberOrderOverviewItemDTO) buttonView.getTag();
            if (item == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), OrderListTabActivity.class);
            intent.putExtra("OrderListActivity.type", item.getMainFilterType());
            intent.putExtra("OrderListActivity.segment", 0);
            startActivity(intent);
        }
    };
    /**
     * The coffee row opens the coupon group list instead, passing the item's filter type and the
     * coffee title.
     */
    private OnClickListener coffeeOrderListener = new OnClickListener() {
        @Override
        public void onClick(View buttonView) {
            if (!MemberManager.getInstance().hasMemberTicket()) {
                return;
            }

            MemberOrderOverviewItemDTO item = (MemberOrderOverviewItemDTO) buttonView.getTag();
            if (item == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), OrderListCouponGroupActivity.class);
            intent.putExtra("OrderListCouponGroupActivity.type", item.getMainFilterType());
            intent.putExtra("OrderListCouponGroupActivity.title", getString(R.string.member_order_coffee));

            startActivity(intent);
        }
    };

    private void showMemberFragment() {
        showChildFragment(MyManagerFragment.newInstance(getPageTheme()), R.string.member_center);
    }

    private void showChannelFragment() {
        showChildFragment(SubscriptionFragment.newInstance(getPageTheme()), R.string.member_channelfcm_title);
    }

    /**
     * Favorites, referral, pay and cash rows do nothing without a member ticket; history and
     * channel open without that check.
     */
    private OnClickListener favoriteClickListener = new OnClickListener() {

        @Override
        public void onClick(View button) {
            if (!MemberManager.getInstance().hasMemberTicket()) {
                return;
            }

            AnalyticsTracker.sendEventNoParams("個人-收藏", "查看收藏");

            Intent intent = new Intent(getActivity(), FavoriteActivity.class);
            startActivity(intent);
        }


    };
    private OnClickListener historyClickListener = new OnClickListener() {

        @Override
        public void onClick(View button) {
            AnalyticsTracker.sendEventNoParams("個人-瀏覽記錄", "查看瀏覽記錄");
            Intent intent = new Intent(getActivity(), HistoryActivity.class);
            startActivity(intent);
        }


    };
    private OnClickListener mgmClickListener = new OnClickListener() {

        @Override
        public void onClick(View button) {
            if (!MemberManager.getInstance().hasMemberTicket()) {
                return;
            }

            Intent intent = new Intent(getActivity(), MgmMainActivity.class);
            // Opens the referral screen at page index 1.
            intent.putExtra("MgmMainActivity_initPageIndex", 1);
            startActivity(intent);
        }
    };
    private OnClickListener payClickListener = new OnClickListener() {

        @Override
        public void onClick(View button) {
            if (!MemberManager.getInstance().hasMemberTicket()) {
                return;
            }

            Intent intent = new Intent(getActivity(), CysaRioPayActivity.class);
            startActivity(intent);
        }
    };
    private OnClickListener cashClickListener = new OnClickListener() {

        @Override
        public void onClick(View button) {
            if (!MemberManager.getInstance().hasMemberTicket()) {
                return;
            }

            AnalyticsTracker.sendEventNoParams("個人-折價券", "查看折價券");
            Intent intent = new Intent(getActivity(), MemberCashActivity.class);
            startActivity(intent);
        }
    };
    private OnClickListener channelItemListener = new OnClickListener() {

        @Override
        public void onClick(View item) {
            AnalyticsTracker.sendEventNoParams("個人-頻道推播訂閱", "開啟頻道推播訂閱");
            showChannelFragment();
        }
    };
    /**
     * Guests go straight to login. Members first go through ensureLogin: a success or an already
     * active login opens CRM, and an error falls back to the login request.
     */
    private OnClickListener serviceItemListener = new OnClickListener() {

        @Override
        public void onClick(View item) {
            if (!MemberManager.getInstance().hasMemberTicket()) {
                openLoginRequest();
            } else {
                MemberManager.getInstance().ensureLogin(new MemberManager.LoginCallback() {

                    @Override
                    public void onSuccess3(int loginModel, LoginDTO loginDTO) {
                        openCrm();
                    }

                    @Override
                    public void onError2(int loginModel, int resultCode, String errorMessage) {
                        openLoginRequest();
                    }

                    @Override
                    public void onLoggedIn() {
                        openCrm();
                    }
                });
            }
        }
    };
    private OnClickListener otherClickListener = new OnClickListener() {

        @Override
        public void onClick(View button) {
            try {
                Intent intent = new Intent(getActivity(), OtherInfoActivity.class);
                startActivity(intent);
            } catch (Exception exp) {
                LogUtils.logException(exp);
            }
        }
    };

    /**
     * avatarSize is one fifth of the screen width and avatarGrowth is the difference up to one
     * quarter, both adjusted by getSizeWithPadding. For a 1080-pixel width, the inputs are 216 and
     * 270. They are computed before setupPullLayout because its listener uses them. requireNonNull
     * throws if no activity is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity rootActivity = getActivity();
        loginViewModel = ViewModelProviders.of(Objects.requireNonNull(rootActivity)).get(LoginViewModel.class);
        View view = inflater.inflate(R.layout.member_center_fragment, container, false);
        setRootView(view);
        this.avatarSize = BitmapUtils.getSizeWithPadding(getResources().getDisplayMetrics().widthPixels / 5);
        this.avatarGrowth = BitmapUtils.getSizeWithPadding(getResources().getDisplayMetrics().widthPixels / 4) - this.avatarSize;
        // Declare Views
        bindViews();
        // Set event listeners
        setClickListeners();
        setupPullLayout();
        return view;
    }

    /**
     * releaseTasks also runs in onDetach, so its steps must tolerate being called twice.
     */
    @Override
    public void onDestroy() {
        releaseTasks();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        releaseTasks();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("PREFS_ORDER_LATEST_ORDER", true);

        // The content's top margin equals the header's height: avatar size, the avatar's top and
        // bottom margins, both text line heights and the arrow height. Example: 200 + (20 + 20) +
        // 50 + 40 + 30 gives 360 pixels.
        if (!this.topMarginApplied) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.avatarView.getLayoutParams();
            float topMargin = ((float) this.avatarSize) + ((float) (params.topMargin + params.bottomMargin)) + ((float) this.nameText.getLineHeight()) + ((float) this.accountText.getLineHeight()) + ((float) ((LinearLayout.LayoutParams) this.arrowView.getLayoutParams()).height);

            params = (LinearLayout.LayoutParams) this.contentLayout.getLayoutParams();
            params.setMargins(0, (int) topMargin, 0, 0);
            this.contentLayout.setLayoutParams(params);
        }
        // The header is refreshed on every resume, so a login or logout made in another screen
        // shows up when the user returns.
        refreshUserInfo();

        // Resets the pull layout's login flag and top margin after any exit animation from a
        // previous threshold.
        this.pullLayout.setIsLogin(false);
        this.pullLayout.resetTopMargin();
    }

    /**
     * Returns null if building the dialog throws, which showProgress checks before showing it.
     */
    @Override
    public ProgressDialog createProgressDialog(Context context, String message, boolean cancelable) {
        try {
            ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage(message);
            pd.setCancelable(cancelable);
            return pd;
        } catch (Exception | Error exp) {
            LogUtils.logException(exp);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AnalyticsTracker.sendAppView("個人");

        initModels();
    }

    /**
     * Must be called by the owner before any child fragment is shown, since showChildFragment uses
     * this id as the replacement container.
     */
    public void setFragmentContainerId(int resId) {
        this.fragmentContainerId = resId;
    }

    /**
     * Resets the avatar to avatarSize, undoing any growth from a pull. It then loads the profile
     * image with a placeholder that matches the ticket state, and crops the loaded bitmap to a
     * circle the width of the bitmap.
     */
    public void loadAvatar() {

        try {
            ImageView background = (ImageView) findCachedView(R.id.img_member_center_user_photo_backgrand);
            background.setImageResource(R.drawable.img_blur_avatar_background);
        } catch (Exception | OutOfMemoryError e) {
            LogUtils.logException(e);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.avatarView.getLayoutParams();
        layoutParams.width = layoutParams.height = avatarSize;
        this.avatarView.setLayoutParams(layoutParams);

        ImageLoader loader = new ImageLoader();
        loader.loadUrlIntoView(getActivity(), MemberManager.getInstance().getProfileImagePath(), null, this.avatarView,
                getAvatarPlaceholder(), new BitmapCallback<String>() {
                    @Override
                    public void onBitmapLoaded(String url, Object viewOrHolder, Bitmap bitmap) {
                        MemberCenterFragment.this.avatarView.setImageBitmap(BitmapUtils.createCircleBitmap(bitmap, bitmap.getWidth(), 0));
                    }
                }, false);
    }

    /**
     * Each request code resumes the flow that launched it: 123 from the QR-code login, 234 from
     * mobile binding, and 1234 from the service login. Unknown codes are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            switch (requestCode) {
                case 123: {
                    // come back from current login page
                    if (MemberManager.getInstance().hasMemberTicket()) {
                        LogUtils.logObject("back from Login page > do moileauth check");

                        checkMobileAuth();
                    } else {
                        LogUtils.logObject("back from Login page > user not login");
                    }
                    break;
                }

                case 234: {
                    // back from mobile auth page
                    if (MemberManager.getInstance().isMobileBound()) {
                        LogUtils.logObject("back from Login page > show qrcode page");
                        openQrCode();
                    } else {
                        LogUtils.logObject("back from MobileAuth page > user not login");
                    }
                    break;
                }

                case 1234: {
                    // back from current login page
                    if (MemberManager.getInstance().hasMemberTicket() && MemberManager.getInstance().isTicketFresh()) {
                        openCrm();
                    }
                    break;
                }

                default:
                    LogUtils.logDebug("undefined request code [%d]", requestCode);
                    break;
            }
        } catch (Exception exp) {
            LogUtils.logException(exp);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void openQrCode() {
        try {
            Intent intent = new Intent(getActivity(), MyQRCodeActivity.class);
            startActivity(intent);
        } catch (Exception exp) {
            LogUtils.logException(exp);
        }
    }

    /**
     * An empty or null message falls back to the standard wait text. Errors, as well as
     * exceptions, are caught and logged.
     */
    public void showProgress(String message, boolean cancelable) {

        try {

            dismissProgress();

            if (FlyTextUtils.isNullOrEmpty(message)) {
                message = getString(R.string.msg_wait);
            }

            progressDialog = createProgressDialog(getActivity(), message, cancelable);

            if (progressDialog != null) {
                progressDialog.show();
            }

        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Safe to call when no dialog exists or it is already hidden; only a showing dialog is
     * dismissed.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }
}
