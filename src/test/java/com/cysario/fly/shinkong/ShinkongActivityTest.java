/*
 * Drives ShinkongActivity under Robolectric against the stub server, with a member logged in
 * before each test. Two tests open it directly with a hand-built ShinkongProduct, as the order
 * page does, and check the codes, the QR image or the error toast. The third starts from the deal
 * page's pay button and follows the intent that button starts. It then takes the free coupon and
 * checks the codes, the QR image, the order the stub server recorded and the store list. settle
 * lets the server's answers reach the main looper after each step.
 */
package com.cysario.fly.shinkong;

import android.content.Intent;
import android.widget.ImageView;

import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.shinkong.model.ShinkongProduct;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.OrderApi;
import stubserver.PayApi;

import static com.cysario.fly.membershipcard.CardTestSupport.login;
import static com.cysario.fly.membershipcard.CardTestSupport.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShinkongActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        login("amy@example.com", "abc12345");
    }

    /** Opened as the order page opens it: the coupon's codes and a QR code fetched from the server. */
    @Test
    public void showsTheCouponsQrCode() throws Exception {
        ShinkongActivity activity = open("1");
        List<String> shown = texts(activity.getWindow().getDecorView());
        // Expects the coupon id 7 that open sets to appear in the coupon code line, and product
        // code P001 in the product line.
        assertTrue(shown.toString(), shown.contains("優惠碼：7"));
        assertTrue(shown.contains("產品代碼：P001"));
        // Two labels must be shown and the third must be absent when the page is opened this way.
        assertTrue(shown.contains("使用說明") && shown.contains("適用門市") && !shown.contains("我的憑證"));
        assertNotNull(((ImageView) activity.findViewById(R.id.img_qrcode)).getDrawable());
    }

    /** A coupon the server does not know shows its message and no QR code. */
    @Test
    public void wrongSequenceShowsTheServersMessage() throws Exception {
        // Sequence "9" is one the stub server does not know. The activity must leave the QR image
        // empty and toast the server's message.
        ShinkongActivity activity = open("9");
        assertNull(((ImageView) activity.findViewById(R.id.img_qrcode)).getDrawable());
        assertTrue(ShadowToast.getTextOfLatestToast(), "序號錯誤".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opened by the deal page's buy on a Shinkong deal: the free coupon is taken and its code, QR code and counters show. */
    @Test
    public void takingTheFreeCouponShowsItsCodeAndCounters() throws Exception {
        Intent deal = new Intent(RuntimeEnvironment.getApplication(), ProductContentNewActivity.class).putExtra("bid", "44444444-4444-4444-4444-444444444450");
        ProductContentNewActivity page = Robolectric.buildActivity(ProductContentNewActivity.class, deal).setup().get();
        settle();
        page.findViewById(R.id.product_pay).performClick();
        settle();
        // For this deal the pay button starts ShinkongActivity. The started intent is used to
        // build the next activity, so the extras the deal page sets are the ones under test.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ShinkongActivity.class.getName(), intent.getComponent().getClassName());
        ShinkongActivity activity = Robolectric.buildActivity(ShinkongActivity.class, intent).setup().get();
        settle();
        activity.findViewById(R.id.shin_kong_btn_coupon_get).performClick();
        settle();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("產品代碼：SK2201"));
        // The coupon code comes from the server, so only its shape is checked: "9" followed by one
        // or more digits.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("優惠碼：9\\d+")));
        assertNotNull(((ImageView) activity.findViewById(R.id.img_qrcode)).getDrawable());
        // Reads back the last order the PayApi stub received and checks it was placed against this
        // deal's guid, so taking the coupon went through the order path.
        assertEquals("44444444-4444-4444-4444-444444444450", OrderApi.order(PayApi.lastOrderGuid()).get("BusinessHourGuid").getAsString());

        activity.findViewById(R.id.btn_product_store).performClick();
        settle();
        // The store line must be among the texts once the store button's reply has settled.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("新光三越台北信義新天地A8 B2- 專櫃：咖啡吧"));
    }

    /**
     * Builds the extra the order page would pass: a product with order guid, coupon id 7 and
     * product code P001. The sequence is the only part each test changes.
     */
    private ShinkongActivity open(String sequence) throws Exception {
        ShinkongProduct product = new ShinkongProduct();
        product.setProductName("咖啡兌換券");
        product.setOrderGuid("skm-order-0001");
        product.setSequenceNumber(sequence);
        product.setCouponId(7);
        product.setProductCode("P001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShinkongActivity.class);
        intent.putExtra("key_data_from_page", 217);
        intent.putExtra("shinkong_data", product);
        ShinkongActivity activity = Robolectric.buildActivity(ShinkongActivity.class, intent).setup().get();
        settle();
        return activity;
    }
}
