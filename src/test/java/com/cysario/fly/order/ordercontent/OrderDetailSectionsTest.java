/*
 * Opens OrderContentActivity for orders held by the stub server, taps a section link, and checks
 * that the page shows that order's data. setUp resets the stub and logs in before each test. Two
 * tests copy an existing order, change the copy, and add it under a new guid with
 * OrderApi.addOrder before opening it. open passes the guid as "orders_guid". assertShows requires
 * every given text among the activity's visible texts and prints all of them on failure.
 */
package com.cysario.fly.order.ordercontent;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.membershipcard.CardTestSupport;
import com.cysario.fly.order.OrderTests;
import com.cysario.fly.order.ordercontent.view.OrderShipHistoryDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.OrderApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The order detail's sections: each link opens its page with the order's own data. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailSectionsTest {

    @Before
    public void setUp() throws Exception {
        // Fresh stub data each time, so orders added by one test do not reach another.
        OrderTests.startAsAmy();
    }

    private static OrderContentActivity open(String orderGuid) throws Exception {
        return OrderTests.open(OrderContentActivity.class, OrderTests.intent().putExtra("orders_guid", orderGuid));
    }

    private static void assertShows(OrderContentActivity activity, String... texts) {
        List<String> shown = OrderTests.texts(activity);
        // Each text is checked separately, so the message names the first one missing.
        for (String t : texts) assertTrue(t + " not in " + shown, shown.contains(t));
    }

    /** The ship flow shows the parcel's number; its search opens the delivery history the server keeps. */
    @Test
    public void shipFlowShowsTheParcelAndItsHistory() throws Exception {
        OrderContentActivity activity = open(OrderTests.AMY_DELIVERY);
        RecyclerView ships = activity.findViewById(R.id.recyclerView_ship);
        // The first ship row belongs to the delivery order's parcel.
        View row = ships.getChildAt(0);
        assertTrue(CardTestSupport.texts(row).toString(), CardTestSupport.texts(row).contains("SH880001"));
        OrderTests.tap(row.findViewById(R.id.tv_ship_link_search));

        // The search link opens a dialog; it must be the ship-history dialog, with the
        // delivery-done step and its time among its texts.
        Dialog history = ShadowDialog.getLatestDialog();
        assertTrue(history instanceof OrderShipHistoryDialog);
        List<String> steps = CardTestSupport.texts(history.getWindow().getDecorView());
        assertTrue(steps.toString(), steps.contains("配達完成") && steps.contains("2026-12-04 14:30"));
    }

    @Test
    public void invoiceShowsTheOrdersInvoice() throws Exception {
        // The invoice link belongs to the coupon order, which carries an invoice in the fixture
        // data.
        OrderContentActivity activity = open(OrderTests.AMY_COUPONS);
        OrderTests.tap(activity.findViewById(R.id.tv_invoice_info));
        assertShows(activity, "AB12345678", "115年12月01日");
    }

    /** An invoice without an amount leaves the order's other invoices shown. */
    @Test
    public void anInvoiceWithoutAmountHidesNoOther() throws Exception {
        JsonObject order = OrderApi.order(OrderTests.AMY_COUPONS);
        // A new guid keeps the changed copy apart from the fixture order.
        order.addProperty("OrderGuid", "a1b2c3d4-0000-4000-8000-000000000019");
        JsonObject blank = new JsonObject();
        blank.addProperty("InvoiceNumber", "AB00000000");
        // Slot 0 is replaced by an invoice with only a number, and the fixture's first invoice is
        // appended after it. The blank one comes first, so showing the full invoice means the
        // blank did not hide the rest.
        order.getAsJsonArray("Invoices").set(0, blank);
        order.getAsJsonArray("Invoices").add(OrderApi.order(OrderTests.AMY_COUPONS).getAsJsonArray("Invoices").get(0));
        OrderApi.addOrder(1001, order);
        OrderContentActivity activity = open("a1b2c3d4-0000-4000-8000-000000000019");
        OrderTests.tap(activity.findViewById(R.id.tv_invoice_info));
        // The complete invoice's number must still appear.
        assertShows(activity, "AB12345678");
    }

    /** A shipped order's receiver page names the addressee, the phone and the parcel's carrier and number. */
    @Test
    public void receiverShowsTheAddresseeAndParcel() throws Exception {
        OrderContentActivity activity = open(OrderTests.AMY_DELIVERY);
        OrderTests.tap(activity.findViewById(R.id.tv_receiver_info));
        // The parcel line is built from the same format string the screen uses, with carrier and
        // number.
        assertShows(activity, "Amy Lin", "0912345678", activity.getString(R.string.order_ship_company_no, "黑貓宅急便 ", "SH880001"));
    }

    @Test
    public void exchangeDetailShowsTheExchangeAsked() throws Exception {
        OrderContentActivity activity = open(OrderTests.AMY_DELIVERY);
        OrderTests.tap(activity.findViewById(R.id.tv_exchange_detail));
        // The delivery order's fixture holds an exchange request; its status and item line must
        // show.
        assertShows(activity, "換貨處理中", "保溫杯禮盒 x1（杯蓋破損）");
    }

    @Test
    public void storeInfoListsWhereTheCouponsAreUsed() throws Exception {
        OrderContentActivity activity = open(OrderTests.AMY_COUPONS);
        OrderTests.tap(activity.findViewById(R.id.tv_store_info));
        // The store page lists where the coupon order's coupons can be used.
        assertShows(activity, "小巷咖啡 大安店");
    }

    /** An invoiced order whose refund is under way: its refund detail lists the request, with the credit-note notice the server asks for. */
    @Test
    public void refundDetailShowsTheRequestAndTheCreditNote() throws Exception {
        JsonObject refunding = OrderApi.order(OrderTests.AMY_COUPONS);
        refunding.addProperty("OrderGuid", "a1b2c3d4-0000-4000-8000-000000000009");
        refunding.addProperty("OrderId", "AMY0009");
        // Status 9 with one refund log makes an order whose refund is under way.
        refunding.addProperty("OrderStatus", 9);
        JsonObject log = new JsonObject();
        log.addProperty("RequestTime", "2026/12/10 10:00");
        log.addProperty("RequestSpec", "3 張憑證");
        log.addProperty("ReturnedSpec", "");
        log.addProperty("Message", "退貨處理中");
        // An empty RefundInfoList keeps the log to the request itself.
        log.add("RefundInfoList", new JsonArray());
        refunding.getAsJsonArray("RefundLogList").add(log);
        OrderApi.addOrder(1001, refunding);

        OrderContentActivity activity = open("a1b2c3d4-0000-4000-8000-000000000009");
        OrderTests.tap(activity.findViewById(R.id.tv_refund_info));
        // The refund page's list uses the id lv_bank.
        ListView logs = activity.findViewById(R.id.lv_bank);
        // Builds row 0 from the adapter directly, so it needs no layout pass.
        View row = logs.getAdapter().getView(0, null, logs);
        assertTrue(CardTestSupport.texts(row).contains("退貨處理中"));
        // The credit-note notice must be visible for this invoiced order's request.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_debit_note).getVisibility());
    }
}
