/*
 * Tests the coffee-cup order's code flow against the stub server. setUp resets the data and logs
 * in before each test, so both tests start from the same cups and records. unusedCups counts the
 * coupons in the stub's stored copy of the order whose CouponUsedType is 1. The first test takes
 * one cup and checks the code screen it starts and the stub's remaining count. The second opens
 * the use record and reopens an earlier cup's code.
 */
package com.cysario.fly.order.ordercontent;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.order.OrderTests;
import com.cysario.fly.order.ordercontent.fmcoffee.FMCoffeeCheckCodeActivity;
import com.cysario.fly.order.ordercontent.fmcoffee.FMCoffeeUseCodeActivity;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.google.gson.JsonElement;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.OrderApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** FamilyMart coffee cups: the member takes codes for a number of cups and shows them at the store. */
@RunWith(RobolectricTestRunner.class)
public class CoffeeCodeTest {

    @Before
    public void setUp() throws Exception {
        OrderTests.startAsAmy();
    }

    /**
     * Reads the server side, not the screen, so it shows what the take request changed.
     */
    private static int unusedCups() {
        int n = 0;
        for (JsonElement c : OrderApi.order(OrderTests.AMY_COFFEE).getAsJsonArray("CouponList"))
            if (c.getAsJsonObject().get("CouponUsedType").getAsInt() == 1) n++;
        return n;
    }

    /** One cup chosen: the server hands its code and marks the cup taken; the code screen opens with it. */
    @Test
    @SuppressWarnings("unchecked")
    public void takingACupShowsItsCode() throws Exception {
        OrderContentActivity activity = OrderTests.open(OrderContentActivity.class,
                OrderTests.intent().putExtra("orders_guid", OrderTests.AMY_COFFEE));
        // btn1 opens the cup-count picker; its OK takes the count it shows.
        OrderTests.tap(activity.findViewById(R.id.btn1));
        OrderTests.tap(activity.findViewById(R.id.btn_codeselectcount_ok));

        // The code screen is started by the detail screen, so the test reads the intent rather
        // than opening a screen.
        Intent next = OrderTests.nextStarted(activity);
        assertEquals(FMCoffeeUseCodeActivity.class.getName(), next.getComponent().getClassName());
        // The extra is a Serializable list, hence the unchecked cast and the @SuppressWarnings on
        // the method.
        List<FamiCodeDTO> codes = (List<FamiCodeDTO>) next.getSerializableExtra("OrderUseCodeFMCoffeeActivity.barcodeData");
        // One cup was chosen, so exactly one code comes back, and it must carry a non-empty pin.
        assertEquals(1, codes.size());
        assertFalse(codes.get(0).getPincode().isEmpty());
        // After one cup is taken, 3 cups still count as unused in the reset data.
        assertEquals(3, unusedCups());
    }

    /** The use record lists the cup taken before; its check-code opens that cup's code again. */
    @Test
    public void aTakenCupsCodeCanBeCheckedAgain() throws Exception {
        OrderContentActivity activity = OrderTests.open(OrderContentActivity.class,
                OrderTests.intent().putExtra("orders_guid", OrderTests.AMY_COFFEE));
        OrderTests.tap(activity.findViewById(R.id.tv_record_coffee));
        RecyclerView records = activity.findViewById(R.id.rv_fmcoffee_record);
        // The record holds the single cup taken in the fixture data.
        assertEquals(1, records.getAdapter().getItemCount());
        // getChildAt(0) is that one record's laid-out row.
        OrderTests.tap(records.getChildAt(0).findViewById(R.id.tv_checkcode));

        Intent next = OrderTests.nextStarted(activity);
        assertEquals(FMCoffeeCheckCodeActivity.class.getName(), next.getComponent().getClassName());
        // Opens the check screen with the very intent that was started, so it reads the same
        // extras.
        FMCoffeeCheckCodeActivity check = OrderTests.open(FMCoffeeCheckCodeActivity.class, next);
        String pin = ((TextView) check.findViewById(R.id.tv_desc_pin)).getText().toString();
        // contains, not equals: the field may hold more text than the pin itself.
        assertTrue(pin, pin.contains("FM90001"));
    }
}
