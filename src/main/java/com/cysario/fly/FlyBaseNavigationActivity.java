/*
 * Base activity that wraps a subclass's content in a screen with a toolbar and an optional
 * navigation drawer. In onCreate it inflates the layout, initializes the toolbar and passes the
 * container to initContent. In onPostCreate it either builds the drawer header, the menu and the
 * toggle, when navEnabled is true by then, or locks the drawer closed. The header shows an avatar,
 * a greeting and a count of unused, unexpired discount codes; that count is cached in the default
 * SharedPreferences for 20 minutes and fetched again once the cache is older. Menu taps and header
 * taps go through navigateTo, which starts the target activity and finishes this one. The gift box
 * and pay routes send guests to login first and resume in onActivityResult.
 */
package com.cysario.fly;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.cysario.fly.app.FlyApp;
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
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.e7lifepay.CysaRioPayActivity;
import com.cysario.fly.favorite.FavoriteActivity;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.membercash.MemberCashActivity;
import com.cysario.fly.membercash.model.MemberCashDTO;
import com.cysario.fly.membercash.model.MemberCashListDTO;
import com.cysario.fly.membercash.model.MemberCashModel;
import com.cysario.fly.membercenter.MemberCenterActivity;
import com.cysario.fly.membercenter.OtherInfoActivity;
import com.cysario.fly.message.MessageCenterActivity;
import com.cysario.fly.mgm.MgmMainActivity;
import com.cysario.fly.mgm.model.GiftCountDTO;
import com.cysario.fly.session.MemberManager;
import com.google.android.material.navigation.NavigationView;
import com.teldebex.e7plife.R;

import java.util.List;

import retrofit2.Response;

public abstract class FlyBaseNavigationActivity extends FlyBaseActivity {

    /**
     * Called on each drawer slide step, before the toggle's own slide handling runs.
     */
    public interface DrawerSlideListener {
        void onSlide();
    }

    private DrawerLayout drawerLayout;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    private NavigationView navigationView;
    private View headerView;
    private ImageView userIconView;
    private TextView userNameView;
    private TextView cashInfoView;
    /**
     * Pixel size of the header avatar; it is computed once in setupNavigationView and applied to
     * the icon's layout params on each refreshHeader.
     */
    private int avatarSize;
    private MenuItem giftBoxMenuItem;
    /**
     * Created in onCreate, after initContent, with memberCashListener as its callback.
     */
    private MemberCashModel memberCashManager;
    /**
     * Handles results the same way as fetchMemberCashCount's observer: on success it shows the
     * count of valid codes and caches the count and a timestamp; on any failure it shows 0 and
     * leaves the cache as it was.
     */
    private MemberCashModel.MemberCashCallback memberCashListener = new MemberCashModel.MemberCashCallback() {
        @Override
        public void onFailure() {
            // On failure the count is shown as 0, highlighted inside the formatted
            // member_cash_you_have text.
            String cash = String.format(getString(R.string.member_cash_you_have), 0);
            cashInfoView.setText(FlyTextUtils.highlightText(cash, "0", -1));
        }

        @Override
        public void onSuccess(TypedResponseHandler<MemberCashListDTO> response) {
            if (response.isSuccess()) {
                int mcCount = countValidDiscountCodes(response.getData());
                String cash = String.format(getString(R.string.member_cash_you_have), mcCount);
                cashInfoView.setText(FlyTextUtils.highlightText(cash, String.valueOf(mcCount), -1));

                long time = System.currentTimeMillis();
                // Storing both keys lets refreshHeader show this count for the next 20 minutes
                // without another request.
                PreferenceManager.getDefaultSharedPreferences(FlyBaseNavigationActivity.this).edit()
                        .putInt("MEMBERCASH_COUNT", mcCount)
                        .putLong("MEMBERCASH_FRESH_TIME", time).apply();
            } else {
                String cash = String.format(getString(R.string.member_cash_you_have), 0);
                cashInfoView.setText(FlyTextUtils.highlightText(cash, "0", -1));
            }
        }
    };
    private DrawerSlideListener drawerSlideListener;
    /**
     * Navigating to the page that equals this value does nothing in navigateTo, apart from the
     * gift-count fetch for Box.
     */
    private NavigationEnum currentNavigation = NavigationEnum.None;
    /**
     * Read only once, in onPostCreate. If it is still false at that point, the drawer stays locked
     * and navigationView stays null.
     */
    private boolean navEnabled = false;

    private Drawable memberAvatar = null;
    private Drawable guestAvatar = null;

    /**
     * The enum value is also the menu item index (Home 0 to Other 5); None is skipped because -1
     * is not an index. If this is called before the menu exists, only the field is stored, and
     * setupNavigationView checks the item later.
     */
    protected void setCurrentNavigation(NavigationEnum navigation) {
        currentNavigation = navigation;
        if (navigationView != null && currentNavigation != NavigationEnum.None) {
            navigationView.getMenu().getItem(currentNavigation.getValue()).setChecked(true);
        }
    }

    /**
     * Takes effect only if called before onPostCreate, for example from initContent during
     * onCreate.
     */
    public void setNavEnabled(boolean navEnabled) {
        this.navEnabled = navEnabled;
    }

    /**
     * Used as the analytics category when the drawer opens; a null or empty name skips that event.
     */
    public abstract String getScreenName();

    public void setDrawerSlideListener(DrawerSlideListener drawerSlideListener) {
        this.drawerSlideListener = drawerSlideListener;
    }

    /**
     * Called from onCreate with the view found by getContainerId, after the toolbar has been
     * initialized.
     */
    public abstract void initContent(ViewGroup container);
    public int getContainerId() {
        return R.id.container;
    }

    /**
     * An overriding layout must still contain the container, toolbar and drawer_layout ids,
     * because onCreate and onPostCreate look them up and use them without checks.
     */
    protected int getLayoutId() {
        return R.layout.base_navigation_activity;
    }

    /**
     * Called from onPostCreate when navEnabled is true. The header views must be found before
     * refreshHeader runs, because it uses them without null checks.
     */
    public void setupNavigationView() {
        // hook navigation menu
        navigationView = (NavigationView)findViewById(R.id.nav_view);

        //set header info and listner
        headerView = navigationView.inflateHeaderView(R.layout.navigation_header_layout);
        // Measuring with zero specs, which means UNSPECIFIED, gives the header's natural width
        // before any layout pass; a fifth of that width is the base avatar size, so a width of 500
        // passes 100 to getSizeWithPadding.
        headerView.measure(0, 0);
        avatarSize = BitmapUtils.getSizeWithPadding(headerView.getMeasuredWidth() / 5);
        userIconView = (ImageView) headerView.findViewById(R.id.img_navigation_UserIcon);
        userNameView = (TextView) headerView.findViewById(R.id.txt_navigation_user_name);
        cashInfoView = (TextView) headerView.findViewById(R.id.txt_navigation_cash_info);
        refreshHeader();

        // Tapping the user block goes to the member center, just like the menu item, and sends the
        // same analytics label.
        headerView.findViewById(R.id.llv_navigation_userinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(NavigationEnum.MemberCenter);
                drawerLayout.closeDrawer(navigationView);
                AnalyticsTracker.sendEventNoParams("主選單", "個人");
            }
        });

        // Only logged-in members react to this tap; for a guest, nothing happens and the drawer
        // stays open.
        headerView.findViewById(R.id.txt_navigation_cash_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MemberManager.getInstance().hasMemberTicket()) {
                    drawerLayout.closeDrawer(navigationView);
                    Intent intent = new Intent(getApplicationContext(), MemberCashActivity.class);
                    startActivity(intent);
                }
            }
        });

        //set navigation event
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // The drawer closes for every item, including ids that are not handled
                        // below.
                        drawerLayout.closeDrawer(navigationView);
                        // The label stays empty only in the default case, so an unmapped id skips
                        // analytics and reaches navigateTo as None, which returns without
                        // navigating.
                        String eventLabel = "";
                        NavigationEnum targetNav;
                        switch (menuItem.getItemId()) {
                            case R.id.nav_home:
                                targetNav = NavigationEnum.Home;
                                eventLabel = "首頁";
                                break;
                            case R.id.nav_member_center:
                                targetNav = NavigationEnum.MemberCenter;
                                eventLabel = "個人";
                                break;
                            case R.id.nav_box:
                                targetNav = NavigationEnum.Box;
                                eventLabel = "禮物盒";
                                break;
                            case R.id.nav_message:
                                targetNav = NavigationEnum.Message;
                                eventLabel = "訊息通知";
                                break;
                            case R.id.nav_favor:
                                targetNav = NavigationEnum.FAVORITE;
                                eventLabel = "收藏";
                                break;
                            case R.id.nav_other:
                                targetNav = NavigationEnum.Other;
                                eventLabel = "其它";
                                break;
                            default:
                                targetNav = NavigationEnum.None;
                                break;
                        }

                        if (!eventLabel.equals("")) {
                            AnalyticsTracker.sendEventNoParams("主選單", eventLabel);
                        }
                        navigateTo(targetNav);
                        // Returning true tells NavigationView to show the item as selected.
                        return true;
                    }
                }
        );

        //初始化menu
        if (currentNavigation != NavigationEnum.None) {
            // Checks the page chosen by setCurrentNavigation if it was called before the menu
            // existed.
            navigationView.getMenu().getItem(currentNavigation.getValue()).setChecked(true);
        }

        // The Box value (2) is also the gift box item's index. The item is shown only when the app
        // config enables MGM, and clearing the icon tint lets the plain and notify gift icons
        // appear in their own colors.
        giftBoxMenuItem = navigationView.getMenu().getItem(NavigationEnum.Box.getValue());
        if (giftBoxMenuItem != null) {
            if (FlyApp.getInstance().getAppConfig().isShowMgm()) {
                giftBoxMenuItem.setVisible(true);
                navigationView.setItemIconTintList(null);
            } else {
                giftBoxMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Makes the request on the io scheduler and handles the result on the main thread. A positive
     * count leads on to broadcastRefreshPage; a zero count or an unusable response is only logged.
     */
    private void fetchGiftCount() {
        ServiceRegistry.getInstance().mgmService
                .getGiftCount(DefaultParams.create())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<GiftCountDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logException(e);
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<GiftCountDTO>> response) {
                        if (response.isSuccessful() &&
                                response.body() != null &&
                                response.body().isResponseOK() &&
                                response.body().isDataValid()) {
                            if (response.body().getData().getAsCount() > 0) {
                                broadcastRefreshPage();
                            } else {
                                LogUtils.logAndRecordError(response.body().getMessage());
                            }
                        } else {
                            LogUtils.logAndRecordError(response.message());
                        }
                    }
                });
    }

    /**
     * Calls getGift and, on an OK response, broadcasts action_refreshpage limited to this app's
     * package through FlyApp. Any exception thrown while handling the result is logged rather than
     * rethrown.
     */
    private void broadcastRefreshPage() {
        ServiceRegistry.getInstance().mgmService
                .getGift(DefaultParams.create())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logException(e);
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse> response) {
                        try {
                            if (response.isSuccessful() &&
                                    response.body() != null &&
                                    response.body().isResponseOK()) {
                                Intent intent = new Intent();
                                intent.setAction("action_refreshpage");
                                intent.setPackage(getPackageName());
                                FlyApp.getInstance().broadcast(intent);
                            } else {
                                LogUtils.logAndRecordError(response.message());
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
    }

    /**
     * Counts codes that are unused and whose end time is still in the future; for example, with
     * one used code, one that ended yesterday and one that ends tomorrow, the result is 1. The
     * list and each end time are used without null checks.
     */
    private int countValidDiscountCodes(MemberCashListDTO memberCashListDTO) {
        int count = 0;
        long nowTime = System.currentTimeMillis();
        List<MemberCashDTO> codes = memberCashListDTO.getDiscountCodes();
        for (MemberCashDTO code : codes) {
            boolean timeValid = (nowTime < code.getEndTime().getTime());
            if (!code.isUsed() && timeValid) {
                count++;
            }
        }
        return count;
    }

    /**
     * Does nothing for users who are not logged in. An error or an invalid body shows 0; a valid
     * body shows the count and refreshes the cache keys.
     */
    private void fetchMemberCashCount() {
        if (!MemberManager.getInstance().checkLogin()) return;

        ServiceRegistry.getInstance().memberCashService
                .fetchMemberCashData("")
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<MemberCashListDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        String cash = String.format(getString(R.string.member_cash_you_have), 0);
                        cashInfoView.setText(FlyTextUtils.highlightText(cash, "0", -1));
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<MemberCashListDTO>> response) {
                        if (response.isSuccessful() &&
                                response.body() != null &&
                                response.body().isResponseOK() &&
                                response.body().isDataValid()) {
                            int mcCount = countValidDiscountCodes(response.body().getData());
                            String cash = String.format(getString(R.string.member_cash_you_have), mcCount);
                            cashInfoView.setText(FlyTextUtils.highlightText(cash, String.valueOf(mcCount), -1));

                            long time = System.currentTimeMillis();
                            PreferenceManager.getDefaultSharedPreferences(FlyBaseNavigationActivity.this).edit()
                                    .putInt("MEMBERCASH_COUNT", mcCount)
                                    .putLong("MEMBERCASH_FRESH_TIME", time).apply();
                        } else {
                            String cash = String.format(getString(R.string.member_cash_you_have), 0);
                            cashInfoView.setText(FlyTextUtils.highlightText(cash, "0", -1));
                        }
                    }
                });
    }

    /**
     * Runs at setup and on every drawer open. It sizes the avatar and loads the profile image over
     * a circular placeholder, then fills in the greeting and the cash line. Guests always see 0;
     * members see the cached count when it is under 20 minutes old, otherwise a fetch when the
     * ticket is fresh, otherwise 0.
     */
    private void refreshHeader() {
        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) userIconView.getLayoutParams();
        parms.width = parms.height = avatarSize;
        userIconView.setLayoutParams(parms);

        MemberManager memberManager = MemberManager.getInstance();
        ImageLoader loader = new ImageLoader();
        loader.loadUrlIntoView(this,
                memberManager.getProfileImagePath(),
                null,
                userIconView,
                getAvatarDrawable(),
                new BitmapCallback<String>() {
                    @Override
                    public void onBitmapLoaded(String url, Object tag, Bitmap bitmap) {
                        // The loaded bitmap is cut to a circle whose diameter is the bitmap's
                        // width.
                        userIconView.setImageBitmap(BitmapUtils.createCircleBitmap(bitmap, bitmap.getWidth(), 0));
                    }
                },
                false
        );

        if (!memberManager.hasMemberTicket()) {
            userNameView.setText(R.string.member_center_hello_customer);

            String cash = String.format(getString(R.string.member_cash_you_have), 0);
            cashInfoView.setText(FlyTextUtils.highlightText(cash, "0", -1));
        } else {
            userNameView.setText(FlyTextUtils.joinName(memberManager.getFirstName(), memberManager.getLastName(),
                    getString(R.string.member_center_hello_customer)));
            String cash;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            long time = System.currentTimeMillis();
            long freshTime = pref.getLong("MEMBERCASH_FRESH_TIME", 0);
            // 20 * 60 * 1000 = 1,200,000 ms, which is 20 minutes. A count stored 5 minutes ago is
            // shown; one stored 25 minutes ago falls through. A freshTime of 0 means no time has
            // been stored yet.
            if (freshTime != 0 && (time - freshTime) < (20 * 60 * 1000)) {
                int mcCount = pref.getInt("MEMBERCASH_COUNT", 0);
                cash = String.format(getString(R.string.member_cash_you_have), mcCount);
                cashInfoView.setText(FlyTextUtils.highlightText(cash, String.valueOf(mcCount), -1));
            } else if (memberManager.isTicketFresh()) {
                // The timestamp is written before the request is sent, so opening the drawer again
                // within 20 minutes shows the stored count, or the default 0, even if this fetch
                // has not returned or has failed.
                pref.edit()
                        .putLong("MEMBERCASH_FRESH_TIME", time).apply();
                fetchMemberCashCount();
            } else {
                cash = String.format(getString(R.string.member_cash_you_have), 0);
                cashInfoView.setText(FlyTextUtils.highlightText(cash, "0", -1));
            }
        }
    }

    /**
     * Creates a circular placeholder once for each login state and keeps it, so later refreshes
     * reuse the same Drawable.
     */
    private Drawable getAvatarDrawable() {
        if (!MemberManager.getInstance().hasMemberTicket()) {
            if (guestAvatar == null) {
                guestAvatar = CircleDrawable.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.guest_avatar_2, null));
            }
            return guestAvatar;
        } else {
            if (memberAvatar == null) {
                memberAvatar = CircleDrawable.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.member_ic_account_circle, null));
            }
            return memberAvatar;
        }
    }

    /**
     * Runs after onCreate, so the layout and initContent are already done and navEnabled has its
     * final value.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        drawerLayout = findViewById(R.id.drawer_layout);
        if (navEnabled) {
            setupNavigationView();
            setupDrawer();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public androidx.appcompat.app.ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * The toggle links the toolbar's navigation button to the drawer. syncState is called after
     * the listener is installed so the indicator matches the drawer's current state.
     */
    public void setupDrawer() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {//開啟
                super.onDrawerOpened(drawerView);
                // The header is rebuilt on each open so that login or cash changes made elsewhere
                // appear.
                refreshHeader();

                // send analytics event
                String screenName = getScreenName();
                if (!FlyTextUtils.isNullOrEmpty(screenName)) {
                    AnalyticsTracker.sendEventNoParams(screenName, "開啟選單");
                }

                // Gift status is requested only while the gift item is visible; a positive count
                // switches its icon to the notify version, and anything else restores the plain
                // icon.
                if (giftBoxMenuItem != null && giftBoxMenuItem.isVisible()) {
                    ServiceRegistry.getInstance().mgmService
                            .getGiftCount(DefaultParams.create())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<GiftCountDTO>>>() {
                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        // Menu icons are left alone once the activity is
                                        // finishing, because the response may arrive after the
                                        // user has left.
                                        if (!FlyBaseNavigationActivity.this.isFinishing()) {
                                            giftBoxMenuItem.setIcon(R.drawable.ic_nav_giftbox);
                                        }
                                    } catch (Exception ex) {
                                        LogUtils.logException(ex);
                                    }
                                }

                                @Override
                                public void onSuccess(Response<WebApiCmdResponse<GiftCountDTO>> response) {
                                    if (FlyBaseNavigationActivity.this.isFinishing()) return;

                                    if (response.isSuccessful() &&
                                            response.body() != null &&
                                            response.body().isResponseOK() &&
                                            response.body().isDataValid() &&
                                            response.body().getData().getAsCount() > 0) {
                                        giftBoxMenuItem.setIcon(R.drawable.ic_nav_giftbox_notify);
                                    } else {
                                        giftBoxMenuItem.setIcon(R.drawable.ic_nav_giftbox);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {//關閉
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (drawerSlideListener != null) drawerSlideListener.onSlide();

                super.onDrawerSlide(drawerView, slideOffset);
                //make bringToFront
                drawerLayout.bringChildToFront(drawerView);
                // The layout pass is requested so the drawer's new child order takes effect.
                drawerLayout.requestLayout();
            }


        };
        // Installing the toggle as the listener is what triggers onDrawerOpened and onDrawerSlide
        // above.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // These codes match the login requests in openMgm and openCysaRioPay. The result code is
        // not checked: with false, the target opens only if the user is now logged in, and login
        // is never launched again.
        if (requestCode == 12345) {
            openMgm(false);
        } else if (requestCode == 54321) {
            openCysaRioPay(false);
        }
    }

    /**
     * The Box fetch happens before the same-page check, so it runs even when Box is already the
     * current page. None and unmapped values return without opening anything. Box goes through
     * openMgm(true), which may open login instead of the gift page.
     */
    private void navigateTo(NavigationEnum navigation) {

        if (navigation == NavigationEnum.Box) {
            fetchGiftCount();
        }

        if (currentNavigation == navigation)
            return;

        Class clazz = null;
        switch (navigation) {
            case Home:
                clazz = HomeActivity.class;
                break;
            case MemberCenter:
                clazz = MemberCenterActivity.class;
                break;
            case Box:
                openMgm(true);
                return;
            case Message:
                clazz = MessageCenterActivity.class;
                break;
            case FAVORITE:
                clazz = FavoriteActivity.class;
                break;
            case Other:
                clazz = OtherInfoActivity.class;
                break;
            default:
                return;
        }
        openActivityAndFinish(clazz);
    }

    /**
     * For guests, this opens login with request code 54321 only when isEntry is true; otherwise it
     * does nothing. For members, it opens the pay page and finishes this activity.
     */
    private void openCysaRioPay(boolean isEntry) {
        if (!MemberManager.getInstance().hasMemberTicket()) {
            if (isEntry) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 54321);
            }
            return;
        }
        openActivityAndFinish(CysaRioPayActivity.class);
    }

    /**
     * Same pattern as openCysaRioPay, with request code 12345 and the MGM page as the target.
     */
    private void openMgm(boolean isEntry) {
        if (!MemberManager.getInstance().hasMemberTicket()) {
            if (isEntry) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 12345);
            }
            return;
        }
        openActivityAndFinish(MgmMainActivity.class);
    }

    /**
     * Starts the target from the application context. Every activity except HomeActivity then
     * finishes, so Home stays underneath while the other pages replace each other.
     */
    private void openActivityAndFinish(Class clazz) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), clazz);
        startActivity(intent);
        if (!(this instanceof HomeActivity)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Calls the superclass method directly, so any setContentView override in a subclass is
        // skipped.
        super.setContentView(getLayoutId());

        ViewGroup groupContainer = (ViewGroup) findViewById(getContainerId());
        //toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(toolbar);
        //content
        initContent(groupContainer);
        memberCashManager = ModelFactory.createMemberCashModel();
        memberCashManager.setCallback(memberCashListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The home button toggles the navigation drawer. When the drawer was never set up,
     * navigationView is null and the event falls through to super. A drawer open on the right is
     * closed first, so only one drawer is open at a time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);

            if (drawerLayout != null && navigationView != null) {
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(navigationView);
                } else {

                    // close the drawer first if it is still open on the right
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    }

                    drawerLayout.openDrawer(navigationView);
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
