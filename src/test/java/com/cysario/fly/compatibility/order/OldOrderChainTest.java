package com.cysario.fly.compatibility.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysario.fly.membershipcard.CardTestSupport;
import com.cysario.fly.order.OrderGatewayActivity;
import com.cysario.fly.order.OrderTests;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The older order screens, as the old deal page opens them after a checkout: gateway, orders, detail, codes by mail and SMS, barcode. */
@RunWith(RobolectricTestRunner.class)
public class OldOrderChainTest {

    /** Opens the screen the last one started, as the system does. */
    private static AppCompatActivity next(Activity from) throws Exception {
        Intent i = OrderTests.nextStarted(from);
        AppCompatActivity a = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        CardTestSupport.settle();
        return a;
    }

    /** Taps a gateway row (after the header: 待出貨, 未使用, 已過期), and sees its orders under its filter type. */
    private static OrdersActivity orders(OrderGatewayActivity gateway, int row, String title) throws Exception {
        ((ListView) gateway.findViewById(R.id.lvOrders)).performItemClick(null, row, 0);
        OrdersActivity orders = (OrdersActivity) next(gateway);
        assertEquals(title, orders.getSupportActionBar().getTitle());
        return orders;
    }

    /** Taps the gateway's 未使用 row, then the listed order at position i. */
    private static AppCompatActivity detail(OrderGatewayActivity gateway, int i, String name) throws Exception {
        OrdersActivity orders = orders(gateway, 2, "NotUsed");
        assertTrue(OrderTests.texts(orders).contains(name));
        assertTrue(OrderTests.texts(orders).toString(), !OrderTests.texts(orders).contains("保溫杯禮盒"));
        ((ListView) orders.findViewById(R.id.lv_orders_list)).performItemClick(null, i, 0);
        CardTestSupport.settle();
        return next(orders);
    }

    @Test
    public void gatewayOrdersDetailCodesAndBarcode() throws Exception {
        OrderTests.startAsAmy();
        OrderGatewayActivity gateway = OrderTests.open(OrderGatewayActivity.class, OrderTests.intent().putExtra("orders_count_type", 6));
        OrdersActivity delivery = orders(gateway, 1, "NotArrived");
        assertFalse(OrderTests.texts(delivery).contains("保溫杯禮盒")); // shipped and delivered: not waiting
        AppCompatActivity detail = detail(gateway, 0, "午茶雙人套餐");
        assertEquals(OrderDetailActivity.class, detail.getClass());
        assertTrue(OrderTests.texts(detail).toString(), OrderTests.texts(detail).stream().anyMatch(t -> t.contains("尚有 3 張未使用")));
        OrderTests.tap(detail.findViewById(R.id.btn_order_detail_get_coupon));
        assertTrue(OrderTests.texts(next(detail)).contains("QX7K2"));
        OrderTests.tap(detail.findViewById(R.id.btn_order_detail_get_coupon_by_mail));
        assertNotNull(next(detail).getSupportActionBar());
        OrderTests.tap(detail.findViewById(R.id.btn_order_detail_get_coupon_by_sms));
        assertTrue(OrderTests.texts(next(detail)).contains("0912345678"));

        CardTestSupport.login("ben@example.com", "ben2468");
        detail = detail(gateway, 1, "全家霜淇淋兌換券"); // a free FamilyMart barcode deal
        OrderTests.tap(detail.findViewById(R.id.btn_order_detail_free_deal_barcode));
        AppCompatActivity barcode = next(detail);
        assertTrue(OrderTests.texts(barcode).toString(), OrderTests.texts(barcode).contains("1005-0001"));
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.img_order_deal_threestagecode_1).getVisibility());
    }

    /** Amy's tea set was invoiced on 2026-12-01: its detail's invoice section shows that date and the number. */
    @Test
    public void detailShowsTheInvoice() throws Exception {
        OrderTests.startAsAmy();
        AppCompatActivity detail = detail(OrderTests.open(OrderGatewayActivity.class, OrderTests.intent().putExtra("orders_count_type", 6)), 0, "午茶雙人套餐");
        OrderTests.tap(detail.findViewById(R.id.llv_orders_detail_invoices_bar));
        List<String> shown = OrderTests.texts(detail);
        assertTrue(shown.toString(), shown.contains("發票日期：中華民國115年12月1日") && shown.contains("發票號碼：AB12345678"));
    }

    /** The SMS page of an order the server gives no SMS codes for (the delivery order), with the extras the detail puts: its send reads as a failure, with all three sends left. */
    @Test
    public void smsPageReportsARefusedSendAsAFailure() throws Exception {
        OrderTests.startAsAmy();
        AppCompatActivity sms = OrderTests.open(OrderCouponCodeGetBySMSActivity.class, OrderTests.intent()
                .putExtra("orders_coupon_data", new ArrayList<>()).putExtra("orders_guid", OrderTests.AMY_DELIVERY).putExtra("orders_sms_count", 0));
        OrderTests.tap(sms.findViewById(R.id.btn_order_coupon_code_get_coupon_code_by_sms));
        List<String> shown = OrderTests.texts(sms);
        assertTrue(shown.toString(), shown.contains(sms.getString(R.string.compat_order_sms_fail)) && shown.contains("已發送 0 次簡訊，還可發送 3 次"));
        assertFalse(shown.toString(), shown.contains(sms.getString(R.string.compat_order_sms_limit)));
    }
}
