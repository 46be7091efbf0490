package com.cysario.fly.membershipcard.map;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.cysario.fly.membershipcard.CardTestSupport.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /** Opened as a category's group list opens it: the card-store map under the categories the server sends, with their stores. */
    @Test
    public void mapShowsTheServersCategories() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
        intent.putExtra("Key_map_category_id", 2);
        intent.putExtra("key_map_title", "咖啡飲料");
        intent.putExtra("default_map_lat", 25.033);
        intent.putExtra("default_map_lon", 121.5654);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MembershipCardMapFragment"));
        List<String> shown = texts(activity.getWindow().getDecorView());
        // the tabs cut a label at 8 (a CJK character weighs 2): "美容美髮" shows as "美容美..."
        assertTrue(shown.toString(), shown.contains("美食餐...") && shown.contains("美容美..."));
        // one marker a store of the category (card.json): 小巷咖啡's two; the 美食 tab puts 山城拉麵's one
        GoogleMap map = map(activity);
        assertEquals("[小巷咖啡 信義店, 小巷咖啡 大安店]", titles(map));
        ((ViewGroup) activity.findViewById(R.id.scrolltabspinnerview)).findViewById(0).performClick();
        settle();
        assertEquals("[山城拉麵 中山店]", titles(map));
        // a tap on the marker, then on its window, opens the store's card group
        map.click(map.markers().get(0));
        map.clickInfoWindow(map.markers().get(0));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MembershipCardDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("groupId", 0));
    }

    private static String titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.markers()) titles.add(m.getTitle());
        Collections.sort(titles);
        return titles.toString();
    }

    private static GoogleMap map(MapActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentByTag("GoogleMapFragment")).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }
}
