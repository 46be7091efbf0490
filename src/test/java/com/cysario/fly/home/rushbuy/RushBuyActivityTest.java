package com.cysario.fly.home.rushbuy;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.home.model.RushBuyDTO;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.middleColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RushBuyActivityTest {

    /** Opened with the running rush buy, as the home screen's "more" opens it: its banner over its deals. */
    @Test
    public void listsTheRushBuysDeals() throws Exception {
        startServer();
        RushBuyDTO running = ServiceRegistry.getInstance().homeService.getRushBuy(Config.getOauthToken(), "true")
                .blockingGet().body().getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RushBuyActivity.class);
        intent.putExtra("rushBuyData", running);
        RushBuyActivity activity = Robolectric.buildActivity(RushBuyActivity.class, intent).setup().get();
        List<String> shown = texts(activity.getWindow().getDecorView());
        // the small product view puts spaces before the name to leave room for the location label
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.trim().equals("台北小吃 第8號")));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("已售出\\d+份"))); // the sold count in the deal's unit
        // its header counts down as a clock, hours, minutes and seconds apart
        String countdown = String.join("", texts(activity.findViewById(R.id.llCountDownGroup)));
        assertTrue(countdown, countdown.matches("\\d+:\\d\\d:\\d\\d"));
        settle();
        ImageView banner = activity.findViewById(R.id.ivImage);
        assertEquals(0xFF8E24AA, middleColour(banner));
        assertTrue(banner.getHeight() < banner.getWidth());
    }

    /** Back from another screen, the header counts on from the time left, not from its whole first duration again. */
    @Test
    public void resumedCountdownShowsTheTimeLeft() throws Exception {
        startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RushBuyActivity.class);
        intent.putExtra("rushBuyData", ServiceRegistry.getInstance().homeService.getRushBuy(Config.getOauthToken(), "true")
                .blockingGet().body().getData());
        ActivityController<RushBuyActivity> controller = Robolectric.buildActivity(RushBuyActivity.class, intent).setup();
        long before = shownSeconds(controller.get());
        controller.pause();
        Thread.sleep(1100);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownSeconds(controller.get()) + " vs " + before, shownSeconds(controller.get()) < before);
    }

    private static long shownSeconds(RushBuyActivity activity) {
        String[] hms = String.join("", texts(activity.findViewById(R.id.llCountDownGroup))).split(":");
        return Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
    }
}
