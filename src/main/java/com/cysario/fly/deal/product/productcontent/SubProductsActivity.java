/*
 * Hosts the plan-selection step for one product. initContent reads the product from the intent,
 * sets the toolbar title and back arrow, and adds one of two sub-product fragments, chosen by the
 * product's behavior type. A broadcast receiver is registered in onCreate and removed in
 * onDestroy; it closes the screen when a finish broadcast says it came from the paid, free or
 * Shinkong checkout. Going back sends two analytics events before the normal back handling.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.deal.BehaviorTypeEnum;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.cysario.fly.pay.PayActivity;
import com.cysario.fly.pay.PayFreeActivity;
import com.cysario.fly.shinkong.ShinkongActivity;
import com.teldebex.e7plife.R;

public class SubProductsActivity extends FlyBaseToolbarActivity {
    private ProductSimpleDetailDTO product;
    private void initToolbar() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleText();
    }
    private void showSubProductFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.container);
        // A fragment is added only when the container is empty, so a fragment restored after
        // recreation is reused rather than stacked. Without the product_simple extra the screen
        // finishes.
        if (f == null) {
            if(getIntent().hasExtra("product_simple")) {
                // Piin products get SubProductsFragment and every other behavior type gets
                // SubProductFragment, both with the current theme.
                BaseFragment fg = (product.getProductBehaviorType() == BehaviorTypeEnum.Piin.getTypeId()) ?
                        SubProductsFragment.newInstance(product, getThemeResId()) : SubProductFragment.newInstance(product, getThemeResId());
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.container, fg);
                ft.commit();
            }
            else{
                this.finish();
            }
        }
    }
    private void setTitleText(){
        getSupportActionBar().setTitle("選擇方案");
    }
    @Override
    public void onBackPressed() {
        AnalyticsTracker.sendEventNoParams("17檔次-選擇方案", "返回上一步");
        AnalyticsTracker.trackBeginCheckout();
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppView("選擇方案");
        IntentFilter filter = new IntentFilter();
        filter.addAction("receiver_action_finish");
        // Registered here and unregistered in onDestroy; the two must stay paired.
        // the finish broadcast comes from this app only
        if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(finishReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops any broadcast whose target package is not this app's. One sent without
            // setPackage has a null package and is ignored as well.
            if (intent != null && !FlyApp.getInstance().getPackageName().equals(intent.getPackage())) {
                return;
            }
            // from_activity must be present here. A matching class name finishes this screen, so
            // going back from that checkout skips plan selection.
            if (intent.getStringExtra("from_activity").equals(PayActivity.class.getName()) ||
                    intent.getStringExtra("from_activity").equals(PayFreeActivity.class.getName()) ||
                    intent.getStringExtra("from_activity").equals(ShinkongActivity.class.getName())) {
                SubProductsActivity.this.finish();
            }
        }
    };
    @Override
    public void initContent(ViewGroup mainContent) {
        product = (ProductSimpleDetailDTO) getIntent().getSerializableExtra("product_simple");
        initToolbar();
        showSubProductFragment();
    }
}
