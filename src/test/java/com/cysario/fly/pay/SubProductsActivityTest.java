package com.cysario.fly.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cysario.fly.deal.product.productcontent.ProductActivity;
import com.teldebex.e7plife.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.cysario.fly.deal.DealTestSupport.login;
import static com.cysario.fly.deal.DealTestSupport.settle;
import static com.cysario.fly.deal.DealTestSupport.startServer;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older plan picker, opened from the older deal page (ProductActivity) of a deal with plans. */
@RunWith(RobolectricTestRunner.class)
public class SubProductsActivityTest {
    static final String COMBO = "11111111-1111-1111-1111-111111111103";

    /** The app's requests go out when the test says, after the screen shows (a fast answer before then is dropped, as the screens mean). */
    private final TestScheduler io = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        startServer();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** Buy on the deal page opens the picker with the server's plans; a sold-out plan does nothing, one on sale goes to pay, and pay's result closes the picker. */
    @Test
    public void dealPageBuysAPlan() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("bid", COMBO);
        Activity page = Robolectric.buildActivity(ProductActivity.class, open).setup().get();
        io.triggerActions();
        settle();
        page.findViewById(R.id.product_pay).performClick();
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(SubProductsActivity.class.getName(), picker.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(SubProductsActivity.class, picker).setup().get();
        io.triggerActions();
        settle();
        ListView plans = activity.findViewById(R.id.llv_pay_sub_products);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("手搖飲 五杯"));
        assertEquals(3, plans.getAdapter().getCount());
        shadowOf(plans).performItemClick(2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(plans).performItemClick(0);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // checkout opens on the chosen plan for a member and stays open (its requests go out at once)
        RxJavaPlugins.setIoSchedulerHandler(null);
        login("amy@example.com", "abc12345");
        PayActivity checkout = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        settle();
        assertFalse(checkout.isFinishing());
        assertTrue(texts(checkout.getWindow().getDecorView()).contains("手搖飲 五杯"));

        shadowOf(activity).receiveResult(pay, 21, null);
        assertTrue(activity.isFinishing());
        assertEquals(21, shadowOf(activity).getResultCode());
    }
}
