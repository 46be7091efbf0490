/*
 * Hosts the gift-box screen inside the app's navigation drawer shell. onPostCreate sets up the
 * action bar toggle and the box title, then places MgmMainFragment in the container, starting on
 * the page from the MgmMainActivity_initPageIndex extra. A back press first closes the drawer,
 * then walks the fragment back stack, using each entry's name as the action bar title. Only when
 * the stack is empty does it leave the activity, and it may start the class named by the
 * MgmMainActivity_backPage extra.
 */
package com.cysario.fly.mgm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.NavigationEnum;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.send.SendGiftCompleteFragment;
import com.teldebex.e7plife.R;

public class MgmMainActivity extends FlyBaseNavigationActivity {
    private ProgressDialog progressDialog;
    @Override
    public String getScreenName() {
        return "";
    }

    @Override
    public void onCancel() {
        try{
            // Dismisses the progress dialog only if it exists and is showing; Error is caught as
            // well, so anything thrown by dismiss is only logged.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
        catch (Exception | Error ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public void initContent(ViewGroup paramMainLayout) {
        try{
            setNavEnabled(true);
            setCurrentNavigation(NavigationEnum.Box);
        }
        catch (Exception ex){
            LogUtils.logException(ex);
        }
    }

    /**
     * Puts the drawer indicator back in place of the up arrow; syncState must follow so the toggle
     * icon matches the drawer's state.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeButtonEnabled(true);
            androidx.appcompat.app.ActionBarDrawerToggle toggle = getDrawerToggle();
            toggle.setDrawerIndicatorEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            toggle.syncState();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void setTitle(String title) {
        try {
            getSupportActionBar().setTitle(title);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Uses the back stack entry's name as the title; an entry added without a name leaves the
     * current title unchanged.
     */
    private void setTitleFromFragment(FragmentManager fm, int index) {
        try {
            String title = fm.getBackStackEntryAt(index).getName();
            if (title != null) {
                setTitle(title);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void initView() {
        try {
            setupActionBar();
            setTitle(getString(R.string.nav_menu_box));
            showBoxFragment();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void showBoxFragment() {
        try {
            // Falls back to page 0 when the extra is missing.
            int page = getIntent().getIntExtra("MgmMainActivity_initPageIndex", 0);
            ProgressFragment fragment = MgmMainFragment.newInstance(page,getThemeResId());
            // The container id is given to the fragment as its pending count; MgmMainFragment
            // later passes getPendingCount() to MgmPagerAdapter as the selected tab.
            fragment.setPendingCount(getContainerId());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(getContainerId(), fragment);
            transaction.commit();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            // An open drawer is closed first, and that uses up the press.
            if (getDrawerLayout().isDrawerOpen(8388611)) {
                getDrawerLayout().closeDrawer(8388611);
                return;
            }
            int backEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backEntryCount > 0) {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = FragmentUtils.getTopFragmentByName(fm, getClass().getName());
                String backTitle;
                // From the send-complete page, back jumps straight to the entry named with the box
                // title and skips the pages in between; if popBackStackTillEntry returns null, the
                // code falls through to a single-step pop.
                if (fragment != null && (fragment instanceof SendGiftCompleteFragment)) {
                    backTitle = FragmentUtils.popBackStackTillEntry(fm, getString(R.string.nav_menu_box));
                    if (backTitle != null) {
                        setupActionBar();
                        setTitle(backTitle);
                        return;
                    }
                }
                // The title is taken from the top entry before it is popped. For example, with 2
                // entries the name of entry 1 becomes the title, and then that entry is removed,
                // leaving 1.
                int _entryCount = backEntryCount - 1;
                setTitleFromFragment(fm, _entryCount);
                fm.popBackStackImmediate();
                // Popping the last entry returns to the root fragment, so the drawer toggle is
                // restored.
                if (backEntryCount == 1) {
                    setupActionBar();
                }
                // The press is used up either way; the action bar is shown again if a page had
                // hidden it.
                if (!getSupportActionBar().isShowing()) {
                    getSupportActionBar().show();
                    return;
                }
                return;
            }
        }catch (Exception ex){
            LogUtils.logException(ex);
        }

        // Reached when the back stack is empty, or when the stack handling above threw.
        try {
            String backPage = getIntent().getStringExtra("MgmMainActivity_backPage");
            if (!FlyTextUtils.isNullOrEmpty(backPage)) {
                Intent intent = new Intent();
                // backPage must be a full class name in this package; super.onBackPressed finishes
                // this activity, and then the named one is started.
                intent.setClassName(getPackageName(), backPage);
                super.onBackPressed();
                startActivity(intent);
                return;
            }
            super.onBackPressed();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            initView();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
