package com.cysario.fly.crm;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.crm.communicate.CommunicateFragment;
import com.cysario.fly.crm.communicate.CrmSuccessFragment;
import com.cysario.fly.crm.issue.CrmIssueFragment;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.home.HomeActivity;
import com.teldebex.e7plife.R;

/**
 * Customer service. Extra "issueType": 0 (or none) opens the issue lists (CrmIssueFragment),
 * 1 the thread of a general issue ("serviceNo"), 2 the thread of an order's issue ("orderGuid").
 * The pages that follow (thread, new message, success, picture, personal info) are added by the
 * fragments themselves into R.id.container, which the root fragment gets as its pending count.
 * "is_external": Back from the first page opens the home screen.
 */
public class CrmActivity extends FlyBaseToolbarActivity implements CrmSuccessFragment.CrmSuccessListener {

    /** Toolbar of the first page: the customer-service title. */
    public static final int MODE_TOP = 0;
    /** Toolbar of a following page: the page sets its own title. */
    public static final int MODE_SUB = 1;

    @Override
    public void initContent(ViewGroup container) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setToolbarMode(MODE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppView(getString(R.string.crm_title));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createRootFragment(getIntent()))
                    .commit();
        }
    }

    private ProgressFragment createRootFragment(Intent intent) {
        int issueType = intent.getIntExtra("issueType", 0);
        ProgressFragment root;
        if (issueType == CRMIssueType.GeneralIssue.getTypeValue()) {
            root = CommunicateFragment.createWithReference(issueType, intent.getStringExtra("serviceNo"), getThemeResId());
        } else if (issueType == CRMIssueType.OrderIssue.getTypeValue()) {
            root = CommunicateFragment.createWithReference(issueType, intent.getStringExtra("orderGuid"), getThemeResId());
        } else {
            root = CrmIssueFragment.newInstance(getThemeResId());
        }
        // The CRM fragments add their next pages into the container whose id they hold here.
        root.setPendingCount(R.id.container);
        return root;
    }

    /**
     * MODE_TOP shows the customer-service title; MODE_SUB leaves the title to the page.
     */
    public void setToolbarMode(int mode) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (mode == MODE_TOP) {
            actionBar.setTitle(R.string.crm_title);
        }
    }

    /** After a message is sent: back to the first page (the lists or the thread), loaded again so it shows the message. */
    @Override
    public void onHomeClicked() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // the first page stayed under the added ones, as it was before the message
        Fragment first = fm.findFragmentById(R.id.container);
        if (first instanceof CrmIssueFragment) {
            ((CrmIssueFragment) first).refreshIssueList();
        } else if (first instanceof CommunicateFragment) {
            ((CommunicateFragment) first).showProgress();
        }
        setToolbarMode(MODE_TOP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            if (fm.getBackStackEntryCount() == 0) {
                setToolbarMode(MODE_TOP);
            }
            return;
        }
        if (getIntent().hasExtra("is_external")) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        super.onBackPressed();
    }
}
