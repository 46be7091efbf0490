/*
 * Builds the send-SMS screen: initContent reads the order id, the serialised order list and the
 * count of SMS already sent from the launching intent, then builds an SmsFragment from them with
 * this activity's theme and puts it in the content container; the toolbar's up arrow acts as back.
 */
package com.cysario.fly.order.ordercontent;

import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.OrderDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

/**
 * Sends the order's coupons by SMS: hosts SmsFragment (extras "oid", "olist" and "smsCount", the SMS already sent);\n * the fragment sets RESULT_OK once one is sent.
 */
public class OrderSendSMSActivity extends FlyBaseToolbarActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initContent(ViewGroup contentView) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.order_send_sms_title);
        try {
            String orderId = getIntent().getStringExtra("oid");
            // The unchecked cast holds only if the caller put an ArrayList of OrderDTO under
            // "olist"; a missing extra gives null, which is passed on as is.
            ArrayList<OrderDTO> orders = (ArrayList<OrderDTO>) getIntent().getSerializableExtra("olist");
            // With no "smsCount" extra the count is 0.
            int smsCount = getIntent().getIntExtra("smsCount", 0);
            ProgressFragment fragment = SmsFragment.newInstance(orderId, orders, smsCount, this.getThemeResId());
            fragment.setPendingCount(getContainerId());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(getContainerId(), fragment);
            ft.commit();
        } catch (Exception e) {
            // Any failure while reading the extras or building the fragment is only logged, and no
            // fragment is committed then.
            LogUtils.logException(e);
        }
    }
}
