package com.cysario.fly.deal.familymart.explanation;

import android.app.Activity;
import android.content.Intent;

import com.cysario.fly.pokeball.model.PokeballDTO_2015FamilyMartBeaconEvent;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.cysario.fly.deal.DealTestSupport.settle;
import static com.cysario.fly.deal.DealTestSupport.startServer;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static org.junit.Assert.assertTrue;

/** The FamilyMart beacon event page, opened as its pokeball opens it. */
@RunWith(RobolectricTestRunner.class)
public class ExplanationActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /** "活動門市" swaps in the map page, whose list holds the event's stores from the server. */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void storeButtonShowsTheEventStores() throws Exception {
        Intent intent = new PokeballDTO_2015FamilyMartBeaconEvent().execute(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(ExplanationActivity.class, intent).setup().visible().get();
        settle();
        activity.findViewById(R.id.btn_show_fm_map).performClick();
        settle();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("全家 台北車站店"));
        assertTrue(shown.toString(), shown.contains("全家 板橋車站店"));
    }
}
