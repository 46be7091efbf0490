package com.cysario.fly.deal.product.productcontent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO;
import com.cysario.fly.deal.product.productcontent.model.ProductDetailRequest;
import com.cysario.fly.deal.product.productcontent.model.ProductSimpleDetailDTO;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import stubserver.DealApi;

import static com.cysario.fly.deal.DealTestSupport.login;
import static com.cysario.fly.deal.DealTestSupport.settle;
import static com.cysario.fly.deal.DealTestSupport.startServer;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.membershipcard.CardTestSupport.middleColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductContentNewActivityTest {
    static final String COMBO = "11111111-1111-1111-1111-111111111103";
    static final String SET_MEAL = "11111111-1111-1111-1111-111111111101";

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    private ProductContentNewActivity open(String bid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductContentNewActivity.class);
        intent.putExtra("bid", bid);
        ProductContentNewActivity activity = Robolectric.buildActivity(ProductContentNewActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Opened with a bid, as the channel list opens it: picture, name, price and the deal's plans. */
    @Test
    public void showsTheDealAndItsPlans() throws Exception {
        ProductContentNewActivity activity = open(COMBO);
        assertEquals(0xFF00897B, middleColour(activity.findViewById(R.id.imgItem)));
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("手搖飲 十杯兌換券"));
        assertTrue(shown.contains("手搖飲 五杯"));
        assertTrue(shown.contains("手搖飲 二十杯"));
        assertFalse(shown.contains("店家資訊")); // a deal without stores has no store section
        View strip = (View) activity.findViewById(R.id.txt_deal_content_buycounter).getParent();
        assertTrue(strip.getBackground() instanceof ColorDrawable
                && Color.luminance(((ColorDrawable) strip.getBackground()).getColor()) < 0.5f); // the white sold count reads on a dark strip
    }

    /** The rights tags and hashtags are drawn with their width, in a colour that shows. */
    @Test
    public void tagsAreDrawn() throws Exception {
        ProductContentNewActivity activity = open(COMBO);
        for (int id : new int[]{R.id.subtag_box, R.id.tagViewRelatedTag}) {
            android.widget.TextView tag = (android.widget.TextView) ((android.view.ViewGroup) activity.findViewById(id)).getChildAt(0);
            assertTrue(tag.getRight() > tag.getLeft() && tag.getCurrentTextColor() != 0);
        }
    }

    /** The deal's section tabs show with a height, the fixed row's as well as the floating row's. */
    @Test
    public void sectionTabsShow() throws Exception {
        ProductContentNewActivity activity = open(COMBO);
        for (int id : new int[]{R.id.fixedTabLayout, R.id.floatingTabLayout}) {
            android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(id)).getChildAt(0);
            assertEquals(3, row.getChildCount());
            assertTrue(row.getChildAt(0).getLayoutParams().height > 0);
        }
    }

    /** A member's share by link copies the member's promo URL of the deal. */
    @Test
    public void shareByLinkCopiesThePromoUrl() throws Exception {
        login("amy@example.com", "abc12345");
        ProductContentNewActivity activity = open(SET_MEAL);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_link).performClick();
        settle();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/deal/" + SET_MEAL + "?rsrc=1001"));
    }

    /** A logged-in member's tap on the heart keeps the deal among the member's favourites. */
    @Test
    public void favouriteTapIsKeptByTheServer() throws Exception {
        login("amy@example.com", "abc12345");
        Activity activity = open(SET_MEAL);
        View heart = activity.findViewById(R.id.favorite);
        heart.performClick();
        settle();
        assertTrue(DealApi.favouritesOf(1001).contains(SET_MEAL));
        assertTrue(heart.isActivated());
        heart.performClick();
        settle();
        assertFalse(DealApi.favouritesOf(1001).contains(SET_MEAL));
    }

    /** Leaving the page while the heart's request is on its way: the server keeps it and the late answer breaks nothing. */
    @Test
    public void leavingWhileTheFavouriteIsPendingIsSafe() throws Exception {
        List<Throwable> errors = new java.util.ArrayList<>();
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(errors::add);
        try {
            login("amy@example.com", "abc12345");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductContentNewActivity.class).putExtra("bid", SET_MEAL);
            ActivityController<ProductContentNewActivity> c =
                    Robolectric.buildActivity(ProductContentNewActivity.class, intent).setup();
            settle();
            c.get().findViewById(R.id.favorite).performClick();
            c.pause().stop().destroy();
            settle();
            assertTrue(DealApi.favouritesOf(1001).contains(SET_MEAL));
            assertTrue(errors.toString(), errors.isEmpty());
        } finally {
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
    }

    /** Leaving the page before the deal's answers come back: they reach nothing, and no error is reported. */
    @Test
    public void leavingBeforeTheAnswersReportsNoError() throws Exception {
        io.reactivex.schedulers.TestScheduler held = new io.reactivex.schedulers.TestScheduler();
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> held);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductContentNewActivity.class).putExtra("bid", SET_MEAL);
            Robolectric.buildActivity(ProductContentNewActivity.class, intent).setup().pause().stop().destroy();
            org.robolectric.shadows.ShadowLog.clear();
            held.triggerActions();
            settle();
            assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("Crashlytics").isEmpty());
        } finally {
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
    }

    /** The stores' toggle reads 店家資訊 beside an arrow that turns as the stores open. */
    @Test
    public void storeInfoToggleTurnsItsArrow() throws Exception {
        View toggle = open(SET_MEAL).findViewById(R.id.btnStoreInfo);
        View arrow = toggle.findViewById(R.id.btnIcon);
        assertTrue(texts(toggle).contains("店家資訊") && arrow.isShown() && arrow.getRotation() == 0);
        toggle.performClick();
        settle();
        assertEquals(180f, arrow.getRotation(), 0f);
    }

    /** A sold-out deal opens its 推薦好康 list over the whole page on a near-white background, not over the page's rows. */
    @Test
    public void soldOutDealOpensItsRecommendationsOverThePage() throws Exception {
        ProductContentNewActivity activity = open("11111111-1111-1111-1111-111111111106");
        View group = activity.findViewById(R.id.llRecommendFloatGroup);
        assertTrue(group.isShown() && group.getTop() == 0);
        assertEquals(activity.getColor(R.color.translucent_0_99), ((ColorDrawable) group.getBackground()).getColor());
    }

    /** The deal's detail shown again (as a refresh shows it) replaces the price block instead of stacking a second one. */
    @Test
    public void detailShownAgainKeepsOnePriceBlock() throws Exception {
        ProductContentNewActivity activity = open(SET_MEAL);
        ProductDetailRequest request = new ProductDetailRequest();
        request.setBid(SET_MEAL);
        request.setImageSize("1");
        ProductDetailDTO detail = ServiceRegistry.getInstance().dealService.getPponDealByBid(Config.getOauthToken(), request).blockingGet().body().getData();
        android.view.ViewGroup block = activity.findViewById(R.id.product_price_info_view);
        int children = block.getChildCount();
        activity.showProductDetail(detail);
        assertEquals(children, block.getChildCount());
    }

    /** A deal that ends within the hour counts down on its page; once the page is closed the countdown stops. */
    @Test
    public void closingThePageStopsTheCountdown() throws Exception {
        org.robolectric.android.controller.ActivityController<ProductContentNewActivity> c = Robolectric.buildActivity(ProductContentNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductContentNewActivity.class).putExtra("bid", SET_MEAL)).setup();
        settle();
        com.cysario.fly.deal.product.productcontent.model.ProductDetailRequest request = new com.cysario.fly.deal.product.productcontent.model.ProductDetailRequest();
        request.setBid(SET_MEAL);
        request.setImageSize("1");
        com.cysario.fly.deal.product.productcontent.model.ProductDetailDTO detail = com.cysario.fly.app.network.retrofit.ServiceRegistry.getInstance()
                .dealService.getPponDealByBid(com.cysario.fly.app.Config.getOauthToken(), request).blockingGet().body().getData();
        detail.getDealListInfo().setDealEndTime(new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date(System.currentTimeMillis() + 3600000L)));
        c.get().showProductDetail(detail);
        TextView endTime = c.get().findViewById(R.id.tv_endtime);
        c.pause().stop().destroy();
        String shown = endTime.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, endTime.getText().toString());
    }

    /** A bid the server does not know ends in the failure dialog. */
    @Test
    public void unknownDealShowsTheFailure() throws Exception {
        Activity activity = open("99999999-9999-9999-9999-999999999999");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.error_network_connect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The cash-coupon page (request 110) hands the deal back under "key_product_simple_data". */
    @Test
    public void dealReturnedByTheCouponPageIsShown() throws Exception {
        ProductContentNewActivity activity = open(SET_MEAL);
        ProductSimpleDetailDTO back = new ProductSimpleDetailDTO();
        back.setBid(SET_MEAL);
        back.setProductName("鼎泰小館 雙人套餐");
        back.setProductEndTime(new java.util.Date(System.currentTimeMillis() + 86400000L));
        back.setCollected(true);
        activity.onActivityResult(110, Activity.RESULT_OK, new Intent().putExtra("key_product_simple_data", back));
        settle();
        assertTrue(activity.findViewById(R.id.favorite).isActivated());
    }

    /** A plan with its own rights text opens the plan page; its buy button goes on to pay for that plan. */
    @Test
    public void planWithItsOwnPageShowsItAndPaysThatPlan() throws Exception {
        ProductContentNewActivity activity = open(COMBO);
        planRow(activity.getWindow().getDecorView(), 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductPlanDetailActivity.class.getName(), next.getComponent().getClassName());

        ProductPlanDetailActivity plan = Robolectric.buildActivity(ProductPlanDetailActivity.class, next).setup().get();
        assertTrue(texts(plan.getWindow().getDecorView()).contains("手搖飲 十杯"));
        assertEquals(View.VISIBLE, plan.findViewById(R.id.product_pay).getVisibility());
        plan.findViewById(R.id.product_pay).performClick();
        Intent pay = shadowOf(plan).getNextStartedActivity();
        assertEquals(com.cysario.fly.pay.PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("11111111-1111-1111-1111-111111111132", pay.getStringExtra("pay.product_bid"));
        assertTrue(plan.isFinishing());
    }

    /** The plan row the deal page lists at this position (its tag). */
    private static View planRow(View v, int position) {
        if (Integer.valueOf(position).equals(v.getTag()) && v.hasOnClickListeners()) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = planRow(((android.view.ViewGroup) v).getChildAt(i), position);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A logged-in member's buy tap goes on to the pay screen with this deal. */
    @Test
    public void buyOpensThePayScreenWithTheDeal() throws Exception {
        login("amy@example.com", "abc12345");
        ProductContentNewActivity activity = open(SET_MEAL);
        activity.findViewById(R.id.product_pay).performClick();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.cysario.fly.pay.PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SET_MEAL, ((ProductSimpleDetailDTO) next.getSerializableExtra("pay.product_simple_detail")).getBid());
    }
}
