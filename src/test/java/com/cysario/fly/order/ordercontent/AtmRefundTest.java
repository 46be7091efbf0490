/*
 * Walks a coupon order through its return flow for a refund to a bank account, using
 * OrderContentActivity's views. It then reads the stub server's stored order to check the outcome.
 * dialogList and pickInDialog choose a row in the dialog shown last by searching its decor view
 * depth-first for a ListView. The steps must run in this order: each tap opens the view or dialog
 * the next step looks up, and the settle after each tap waits for the requests it starts.
 */
package com.cysario.fly.order.ordercontent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.membershipcard.CardTestSupport;
import com.cysario.fly.order.OrderTests;
import com.google.gson.JsonObject;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OrderApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Returning a coupon order for a refund to a bank account (the order allows refund types 1 and 3). */
@RunWith(RobolectricTestRunner.class)
public class AtmRefundTest {

    /** The list in the dialog shown last. */
    private static ListView dialogList(View v) {
        // A view is checked before its children, so the first ListView reached depth-first is
        // returned.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = dialogList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        // Null when the subtree holds no ListView; the caller then fails when it uses the list.
        return null;
    }

    private static void pickInDialog(int row) throws Exception {
        // Needs a dialog to have been shown; the latest one is searched.
        ListView list = dialogList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Passes a row view built by the adapter, with the row number as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        CardTestSupport.settle();
    }

    /** Reason, bank and branch, account, confirm: the server holds the order waiting for its refund; success shows. */
    @Test
    public void anAtmRefundIsRecorded() throws Exception {
        // The whole test runs against freshly reset stub data, so the order starts in its fixture
        // state.
        OrderTests.startAsAmy();
        OrderContentActivity activity = OrderTests.open(OrderContentActivity.class,
                OrderTests.intent().putExtra("orders_guid", OrderTests.AMY_COUPONS));
        OrderTests.tap(activity.findViewById(R.id.tv_return_request));
        OrderTests.tap(activity.findViewById(R.id.tv_select));
        // Row 1 of the reason dialog; its message is what the stored refund log must hold at the
        // end.
        pickInDialog(1);
        // Continues past the reason, then picks the bank-account refund form whose fields are
        // filled next.
        OrderTests.tap(activity.findViewById(R.id.btn));
        OrderTests.tap(activity.findViewById(R.id.tv_inputatm));

        ((EditText) activity.findViewById(R.id.et_name)).setText("林小美");
        ((EditText) activity.findViewById(R.id.et_account)).setText("00123456789");
        ((EditText) activity.findViewById(R.id.et_uid)).setText("A123456789");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("0912345678");
        OrderTests.tap(activity.findViewById(R.id.tv_bank_select));
        ListView banks = activity.findViewById(R.id.lv_bank);
        // Tapping the first bank's entry opens a branch dialog; its row 1 is chosen next.
        OrderTests.tap(banks.getAdapter().getView(0, null, banks).findViewById(R.id.tv_left));
        pickInDialog(1);
        // The field shows bank, branch and codes together once both choices are made.
        assertEquals("臺灣銀行 - 信義分行 (004-0059)", ((TextView) activity.findViewById(R.id.tv_bank_select)).getText().toString());
        OrderTests.tap(activity.findViewById(R.id.tv_confirm));
        // tv_confirm is tapped twice; the flow needs both taps before the stub records the refund.
        OrderTests.tap(activity.findViewById(R.id.tv_confirm));

        // Reads the server's stored order rather than the screen, so the check covers what was
        // actually sent.
        JsonObject order = OrderApi.order(OrderTests.AMY_COUPONS);
        // The order must now carry status 9, the state the test names as waiting for its refund.
        assertEquals(9, order.get("OrderStatus").getAsInt());
        assertEquals("不想要了", order.getAsJsonArray("RefundLogList").get(0).getAsJsonObject().get("Message").getAsString());
        assertTrue(OrderTests.texts(activity).contains(activity.getString(R.string.order_refund_success_atm)));
    }
}
