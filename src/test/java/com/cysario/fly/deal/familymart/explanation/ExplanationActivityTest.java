/*
 * Robolectric test that opens ExplanationActivity with the intent the FamilyMart beacon pokeball
 * DTO builds. It presses the store button and checks the event's stores from the stub server, both
 * as list text and as map markers.
 */
package com.cysario.fly.deal.familymart.explanation;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.cysario.fly.pokeball.model.PokeballDTO_2015FamilyMartBeaconEvent;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.cysario.fly.deal.DealTestSupport.settle;
import static com.cysario.fly.deal.DealTestSupport.startServer;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The FamilyMart beacon event page, opened as its pokeball opens it. */
@RunWith(RobolectricTestRunner.class)
public class ExplanationActivityTest {

    @Before
    public void setUp() throws Exception {
        // The store list and the map pins both come from the stub server started here.
        startServer();
    }

    /** "活動門市" swaps in the map page, whose list and map hold the event's stores from the server. */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void storeButtonShowsTheEventStores() throws Exception {
        // execute builds the launch intent from the application context, and the test uses it
        // unchanged.
        Intent intent = new PokeballDTO_2015FamilyMartBeaconEvent().execute(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(ExplanationActivity.class, intent).setup().visible().get();
        settle();
        activity.findViewById(R.id.btn_show_fm_map).performClick();
        settle();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("全家 台北車站店"));
        assertTrue(shown.toString(), shown.contains("全家 板橋車站店"));
        // the map above the list puts one pin a store (deal_fami.json)
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map arrives through the getMapAsync callback, which fills the one-element array
        // because a lambda cannot assign a local. settle lets the callback run before map[0] is
        // read.
        settle();
        List<String> pins = new ArrayList<>();
        for (Marker m : map[0].markers()) pins.add(m.getTitle());
        // Sorting the titles makes the check independent of marker order. Three pins are expected,
        // while the list check names only two stores.
        Collections.sort(pins);
        assertEquals("[全家 信義威秀店, 全家 台北車站店, 全家 板橋車站店]", pins.toString());
    }
}
