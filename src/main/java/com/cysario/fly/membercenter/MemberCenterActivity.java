/*
 * Hosts the member center screen. onPostCreate places a MemberCenterFragment in the container, and
 * later pages are stacked as fragment back-stack entries whose names serve as action bar titles.
 * Back presses close the drawer first, then pop entries, with special handling for the
 * external-registration and registration-complete pages, and restore the drawer indicator once the
 * stack is empty. Activity results go to a LoginController built in onCreate, with an extra
 * refresh for the self-management setting. A broadcast receiver either sets needsRefresh, which
 * onResume turns into clearing the back stack and showing a fresh member center, or triggers a
 * back press.
 */
package com.cysario.fly.membercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.NavigationEnum;
import com.cysario.fly.location.ui.RegisterCompleteFragment;
import com.cysario.fly.location.ui.RegisterExternalFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.member.binding.BindingAccountLoginActivity;
import com.cysario.fly.member.login.LoginController;
import com.cysario.fly.member.login.LoginViewModel;
import com.cysario.fly.member.mobileregistration.MobileRegisterActivity;
import com.cysario.fly.member.mobileregistration.MobileRegisterFinishActivity;
import com.cysario.fly.member.mobileregistration.SetPasswordActivity;
import com.cysario.fly.membercenter.setting.SettingFragmentEnum;
import com.teldebex.e7plife.R;

/**
 * 會員中心頁面。
 */
public class MemberCenterActivity extends FlyBaseNavigationActivity {

    private ActionBar actionBar;
    private LoginViewModel memberCenterViewModel;
    private LoginController memberCenterController;
    /**
     * Set by closeLoginReceiver and read, then reset, by onResume; both run on the main thread, so
     * no locking is used.
     */
    private boolean needsRefresh = false;

    /**
     * Puts the action bar back into its root look, with the drawer toggle icon instead of an up
     * arrow. Called when the member center is shown and when a back press empties the stack.
     */
    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        ActionBarDrawerToggle drawerToggle = getDrawerToggle();
        drawerToggle.setDrawerIndicatorEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        drawerToggle.syncState();
    }

    @Override
    public String getScreenName() {
        return "個人-選單";
    }

    @Override
    public void initContent(ViewGroup parent) {
        setNavEnabled(true);
        setCurrentNavigation(NavigationEnum.MemberCenter);
    }

    /**
     * Uses the back-stack entry's name as the title and leaves the title alone when the name is
     * null; entryIndex must lie between 0 and the entry count minus one.
     */
    private void setPageTitleFromEntry(FragmentManager fragmentManager, int entryIndex) {
        String title = fragmentManager.getBackStackEntryAt(entryIndex).getName();
        LogUtils.logIf(false, "setPageTitleFromBackStackEntry, entryIndex=[%d], entryName=[%s]", entryIndex, title);
        if ( title != null ) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && data != null) {
            // Request 555 returning isBackFromMasterPass=true closes this activity without passing
            // the result to the controller.
            if (requestCode == 555 && data.hasExtra("isBackFromMasterPass")
                    && data.getBooleanExtra("isBackFromMasterPass", false)) {
                finish();
                return;
            }
            memberCenterController.onActivityResult(requestCode, resultCode, data);

            // The request code doubles as a SettingFragmentEnum ordinal, and the range check keeps
            // codes such as 555 or negative values from indexing past the array. User info is
            // refreshed only when the code maps to SelfManagement and the container holds a
            // MyManagerFragment.
            if(requestCode >= 0 && requestCode < SettingFragmentEnum.values().length &&
                    SettingFragmentEnum.values()[requestCode] == SettingFragmentEnum.SelfManagement) {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
                if(f instanceof MyManagerFragment) {
                    ((MyManagerFragment)f).refreshUserInfo();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Any exception inside this block is logged and control falls through to
        // super.onBackPressed, so a failure still gives the default back behavior.
        try {
            if (getDrawerLayout().isDrawerOpen(Gravity.START)) {
                getDrawerLayout().closeDrawer(Gravity.START);
                return;
            } else {

                int entryCount = getSupportFragmentManager().getBackStackEntryCount();

                if ( entryCount > 0 ) {

                    boolean isDebug = false;

                    LogUtils.logIf(isDebug, "onBackPressed() entryCount=[%d]", entryCount);

                    FragmentManager fragmentManager = getSupportFragmentManager();

                    Fragment lastFragment = FragmentUtils.getTopFragmentByName(fragmentManager, this.getClass().getName());
                    // With no top fragment found, neither special case applies and the generic
                    // one-step pop below runs.
                    if ( lastFragment != null ) {

                        LogUtils.logIf(isDebug, "last fragment name=[%s]", lastFragment.getClass().getName());

                        if ( lastFragment instanceof RegisterExternalFragment) {

                            LogUtils.logIf(isDebug, "在外部帳號註冊頁面按 back");

                            // Goes back to the entry named by the member_login string; when this
                            // returns null the title is not set and the generic pop below still
                            // runs.
                            String title = FragmentUtils.popBackStackTillEntry(fragmentManager, getString(R.string.member_login));

                            if(title != null) {
                                actionBar.setTitle(title);
                                return;
                            }
                        } else if(lastFragment instanceof RegisterCompleteFragment) {
                            LogUtils.logIf(isDebug,"在註冊完成驗證頁面 back ");
                            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the
                            // stack is empty before a fresh member center replaces the container.
                            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            showMemberCenter();
                            return;
                        }
                    } else {
                        LogUtils.logIf(isDebug, "last fragment = null");
                    }

                    // The title comes from the top entry, read before the pop removes it. With
                    // entries A and B, entryCount is 2, index 1 gives title B, and one entry
                    // remains.
                    setPageTitleFromEntry(fragmentManager, entryCount - 1);
                    fragmentManager.popBackStackImmediate();

                    // A count of 1 before the pop means the stack is now empty, so the drawer
                    // indicator returns.
                    if ( entryCount == 1 ) {
                        initActionBar();
                    }

                    // Returning here keeps super.onBackPressed from also acting on the same press.
                    return;
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        memberCenterViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);

        // Built once per onCreate; onActivityResult uses it without a null check, relying on
        // onCreate having run first.
        memberCenterController = new LoginController(this, memberCenterViewModel, getThemeResId(), getContainerId());

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("close_login_page");

            // A registration failure is only logged, and the activity carries on without the
            // receiver.
            // The broadcast comes from this app only; API 34 targets must say so.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(closeLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(closeLoginReceiver, filter);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeLoginReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home toggles the drawer only when getBackStackEntryCount() returns 0, the same root case onBackPressed
        // checks. Everything else goes to the base class.
        if ( item.getItemId() == android.R.id.home ) {
            if ( getSupportFragmentManager().getBackStackEntryCount() == 0 ) {
                DrawerLayout drawerLayout = getDrawerLayout();
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(Gravity.START))
                        drawerLayout.closeDrawer(Gravity.START);
                    else
                        drawerLayout.openDrawer(Gravity.START);
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate on every creation, including recreation, so the container always
        // starts with a newly built member center.
        showMemberCenter();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(needsRefresh) {
            // Cleared before the rebuild so one broadcast leads to one reset.
            needsRefresh = false;
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final int entryCount = fragmentManager.getBackStackEntryCount();
            // popBackStackImmediate() runs once for each entry counted before the loop.
            for (int i = 0; i < entryCount; ++i) {
                fragmentManager.popBackStackImmediate();
            }
            showMemberCenter();
        }
    }

    /**
     * Puts a new MemberCenterFragment in the container and gives the controller the same title as
     * the action bar.
     */
    private void showMemberCenter() {
        initActionBar();
        Fragment fragment = MemberCenterFragment.newInstance(getThemeResId());
        ((MemberCenterFragment) fragment).setFragmentContainerId(getContainerId());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The replace is not added to the back stack, so this root page adds no entry and back
        // from it reaches super.onBackPressed.
        ft.replace(getContainerId(), fragment);
        ft.commit();
        actionBar.setTitle(R.string.member_center);
        memberCenterController.setTitleForMode(false, getString(R.string.member_center));
    }

    private final BroadcastReceiver closeLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                // 判斷 intent 是否為外部其他程式傳送過來。
                if (intent != null && !FlyApp.getInstance().getPackageName().equals(intent.getPackage())) {
                    return;
                }

                // The extra is compared against four activity class names that ask for a refresh
                // on the next onResume, while the external-registration name triggers a back press
                // at once. A missing extra makes getStringExtra return null, the equals call
                // throws, and the catch below only logs it.
                if(intent.getStringExtra("from_activity").equals(MobileRegisterFinishActivity.class.getName())) {
                    needsRefresh = true;
                } else if(intent.getStringExtra("from_activity").equals(SetPasswordActivity.class.getName())) {
                    needsRefresh = true;
                } else if(intent.getStringExtra("from_activity").equals(MobileRegisterActivity.class.getName())) {
                    needsRefresh = true;
                } else if(intent.getStringExtra("from_activity").equals(BindingAccountLoginActivity.class.getName())) {
                    needsRefresh = true;
                } else if(intent.getStringExtra("from_activity") .equals(RegisterExternalFragment.class.getName())) {
                    // Calls the activity's own onBackPressed, which takes the
                    // RegisterExternalFragment branch when that fragment is on top.
                    MemberCenterActivity.this.onBackPressed();
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
}
