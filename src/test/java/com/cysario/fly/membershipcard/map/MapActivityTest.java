package com.cysario.fly.membershipcard.map;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.cysario.fly.membershipcard.CardTestSupport.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /** Opened as a category's group list opens it: the card-store map under the categories the server sends. */
    @Test
    public void mapShowsTheServersCategories() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
        intent.putExtra("Key_map_category_id", 2);
        intent.putExtra("key_map_title", "咖啡飲料");
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MembershipCardMapFragment"));
        List<String> shown = texts(activity.getWindow().getDecorView());
        // the tabs cut a label at 8 (a CJK character weighs 2): "美容美髮" shows as "美容美..."
        assertTrue(shown.toString(), shown.contains("美食餐...") && shown.contains("美容美..."));
    }
}
