/*
 * Checks that a Coupon-type event handed straight to EventActivity as an Event extra lists only
 * its own sellers. The stub server is started first, then the activity is built and settled so its
 * requests can finish before the screen's texts are read.
 */
package com.cysario.fly.event;

import android.content.Intent;

import com.cysario.fly.event.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventCouponsFragmentTest {

    /** A Coupon-type event, opened as a push opens it, lists the sellers of the event, not the others. */
    @Test
    public void couponEventListsItsSellers() throws Exception {
        startServer();
        // The Event is filled in by hand instead of coming from a ShowEvent action; type 5 is the
        // same coupon template that EventActivityTest opens.
        Event event = new Event();
        event.Id = 7001;
        event.Title = "咖啡燒烤週";
        // Description is the empty string here, not null.
        event.Description = "";
        event.TemplateType = 5;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("Event_event_arg", event);
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        settle();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("晴日咖啡") && shown.contains("海港燒烤"));
        // This seller name appears on screen only if the list were not filtered to event 7001.
        assertFalse(shown.contains("森林書屋"));
    }
}
