/*
 * Hosts one OrderContentFragment for an order and keeps the toolbar title in step with the
 * fragment back stack. initContent picks the source: an "orders_guid" extra loads by id. Otherwise
 * it uses a gift DTO or, failing that, cached order detail passed in the intent. Back and the up
 * arrow pop the back stack, taking each title from the popped entry's name. From a refund-success
 * or order-detail-child screen, back returns to the order detail entry in one step.
 */
package com.cysario.fly.order.ordercontent;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.receive.model.ReceiveGiftDTO;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.refundatm.RefundSuccessFragment;
import com.teldebex.e7plife.R;

/**
 * Order content
 */
public class OrderContentActivity extends FlyBaseToolbarActivity {

    private void setToolbarTitle(String title) {
        this.getSupportActionBar().setTitle(title);
    }

    /**
     * Back-stack entry names double as toolbar titles. A null name keeps the current title, and a
     * bad index is only logged.
     */
    private void updateTitleFromBackStack(androidx.fragment.app.FragmentManager fm, int index) {
        try {
            String title = fm.getBackStackEntryAt(index).getName();
            if (title != null) {
                setToolbarTitle(title);
            }
        } catch (Exception err) {
            LogUtils.logException(err);
        }
    }

    /**
     * Uses replace without adding to the back stack, so this fragment is what remains when the
     * stack is empty, and back then reaches the activity. The container id is handed to the
     * fragment through setPendingCount.
     */
    private void replaceFragment(String title, OrderContentFragment fragment) {
        setToolbarTitle(title);
        fragment.setPendingCount(this.getContainerId());
        androidx.fragment.app.FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
        trans.replace(this.getContainerId(), fragment);
        trans.commit();
    }

    public void showOrderDetail(String orderGUID, boolean bCrmMsg) {
        String title = getString(R.string.order_detail_title);
        OrderContentFragment fmt = OrderContentFragment.newInstance(orderGUID, this.getThemeResId(), bCrmMsg);
        replaceFragment(title, fmt);
    }

    @Override
    public void onBackPressed() {
        try {
            // With an empty back stack, this block is skipped and the default back handling
            // finishes the activity.
            int count = this.getSupportFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                androidx.fragment.app.FragmentManager fm = this.getSupportFragmentManager();
                Fragment currentFragment = FragmentUtils.getTopFragmentByName(fm, OrderContentActivity.this.getClass().getName());
                // From these two screens, back pops to the entry named with the order detail
                // title. A null result means there is no such entry, and a single pop follows
                // instead.
                if (currentFragment instanceof RefundSuccessFragment
                        || currentFragment instanceof OrderDetailChildFragment) {
                    String title = FragmentUtils.popBackStackTillEntry(fm, this.getString(R.string.order_detail_title));
                    if (title != null) {
                        setToolbarTitle(title);
                        return;
                    }
                }
                // The top entry's name becomes the title and is read before popping. Example: with
                // 3 entries, entry 2's name is set as the title, then entry 2 is popped, leaving 2
                // entries.
                --count;
                updateTitleFromBackStack(fm, count);
                try {
                    fm.popBackStackImmediate();
                } catch (Exception err) {
                    LogUtils.logException(err);
                }
                if (!getSupportActionBar().isShowing()) {
                    getSupportActionBar().show();
                }
                return;
            }
        } catch (Exception err) {
            LogUtils.logException(err);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logAndRecordMessage("OrderContentActivity onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logAndRecordMessage("OrderContentActivity onDestroy()");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logAndRecordMessage("OrderContentActivity onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fade applies every time the activity resumes, including the first start.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        LogUtils.logAndRecordMessage("OrderContentActivity onResume()");
    }

    @Override
    public void initContent(ViewGroup root) {
        // showProgress only enables the up arrow here.
        showProgress();
        String orderGuid = getIntent().getStringExtra("orders_guid");
        boolean bCrmMsg = getIntent().getBooleanExtra("crm_msg", false);
        // With no guid, a gift DTO takes precedence over cached order data. If both are missing,
        // no fragment is shown and the title stays unset.
        if (FlyTextUtils.isNullOrEmpty(orderGuid)) {
            OrderDetailDTO cachedData = (OrderDetailDTO) getIntent().getSerializableExtra("OrderContentActivity.cachedData");
            String title = getIntent().getStringExtra("OrderContentActivity.title");
            ReceiveGiftDTO giftdto = (ReceiveGiftDTO) getIntent().getSerializableExtra("OrderContentActivity.giftdto");
            if (giftdto != null) {
                showGiftDetail(title, giftdto);
            } else if (cachedData != null) {
                showCachedOrderDetail(title, cachedData, bCrmMsg);
            }
        } else {
            showOrderDetail(orderGuid, bCrmMsg);
        }
    }

    public void showProgress() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void showGiftDetail(String title, ReceiveGiftDTO giftdto) {
        OrderContentFragment fmt = OrderContentFragment.newInstance(giftdto, this.getThemeResId());
        replaceFragment(title, fmt);
    }

    public void showCachedOrderDetail(String title, OrderDetailDTO cachedData, boolean bCrmMsg) {
        OrderContentFragment fmt = OrderContentFragment.newInstance(cachedData, this.getThemeResId(), bCrmMsg);
        replaceFragment(title, fmt);
    }

}
