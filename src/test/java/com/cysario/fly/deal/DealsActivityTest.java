package com.cysario.fly.deal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.compatibility.coupon.CouponStoreCouponListActivity;
import com.cysario.fly.deal.product.productcontent.ProductActivity;
import com.cysario.fly.deal.rfcard.SherlockMapFragment;
import com.cysario.fly.myrfcard.MyRFCardInfoActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.CardApi;

import static com.cysario.fly.deal.DealTestSupport.appStarted;
import static com.cysario.fly.deal.DealTestSupport.login;
import static com.cysario.fly.deal.DealTestSupport.settle;
import static com.cysario.fly.deal.DealTestSupport.startServer;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.membershipcard.CardTestSupport.middleColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DealsActivityTest.PlayServicesPresent.class)
public class DealsActivityTest {

    /** A device with Google Play services, which the old deal list's maps ask for before they set up; StartApp's device too (a sandbox of its own: a JVM of its own, see pom.xml). */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Before
    public void setUp() throws Exception {
        startServer();
        CardApi.reset();
        appStarted();
        login("amy@example.com", "abc12345");
    }

    /** Opened as the my-cards page's "add" opens it: the RF-card page lists the card groups the server holds. */
    @Test
    public void rfCardChannelListsTheCardGroups() throws Exception {
        DealsActivity activity = open(ChannelEnum.RFCard);
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("山城拉麵"));
    }

    /** The food channel lists the server's deals of that channel; a tap opens the deal page with its bid. */
    @Test
    public void foodChannelListsDealsAndOpensOne() throws Exception {
        DealsActivity activity = open(ChannelEnum.InStore);
        assertTrue(texts(activity.getWindow().getDecorView()).toString().contains("鼎泰小館 雙人套餐"));

        ListView list = activity.findViewById(R.id.lvDeals);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("11111111-1111-1111-1111-111111111101", opened.getStringExtra("bid"));

        // the drawer offers the channel's areas; the list follows the one chosen
        activity.findViewById(R.id.rlv_filter_location).performClick();
        ListView areas = (ListView) ((ViewGroup) activity.findViewById(R.id.filter_drawer_container)).getChildAt(0);
        assertEquals("桃園", areas.getAdapter().getItem(1));
        areas.performItemClick(null, 1, 1);
        settle();
        String shown = texts(activity.findViewById(R.id.lvDeals)).toString();
        assertTrue(shown, shown.contains("桃園燒肉 吃到飽") && !shown.contains("鼎泰小館"));
    }

    /** The FamilyMart channel, its filter hidden, lists its deals with their original prices and sold counts, each row its picture over its texts. */
    @Test
    public void familyMartChannelListsItsDeals() throws Exception {
        DealsActivity activity = open(ChannelEnum.FamilyMart);
        ListView list = activity.findViewById(R.id.lvDeals);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("全家 拿鐵兌換券") && shown.contains("$60") && shown.contains("已售出1200份"));
        View row = list.getChildAt(list.getHeaderViewsCount());
        ImageView picture = row.findViewById(R.id.img_deal_list_image);
        assertEquals(0xFF00897B, middleColour(picture));
        // the row ends with its texts: nothing stands below the picture and texts
        assertEquals(((View) picture.getParent().getParent()).getHeight(), row.getHeight());
    }

    /** A FamilyMart deal whose answer gives no end time shows its row, with no countdown. */
    @Test
    public void familyMartDealWithoutEndTimeShowsNoCountdown() throws Exception {
        DealsActivity activity = open(ChannelEnum.FamilyMart);
        ListView list = activity.findViewById(R.id.lvDeals);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        com.google.gson.JsonObject deal = gson.toJsonTree(list.getAdapter().getItem(list.getHeaderViewsCount())).getAsJsonObject();
        deal.remove("DealEndTime");
        com.cysario.fly.deal.familymart.FamilyMartSmallView row = new com.cysario.fly.deal.familymart.FamilyMartSmallView(activity);
        row.setFamilyDTO(activity, gson.fromJson(deal, com.cysario.fly.deal.familymart.model.FamilyMartProductDTO.class));
        assertEquals("", ((android.widget.TextView) row.findViewById(R.id.txt_deal_list_countdown)).getText().toString());
    }

    /** The coupon channel lists the sellers that hold vouchers and pages the recommended ones; a seller opens its vouchers. */
    @Test
    public void couponChannelListsSellersAndOneOpensItsVouchers() throws Exception {
        DealsActivity activity = open(ChannelEnum.Coupon);
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("晴日咖啡") && shown.contains("海港燒烤"));
        ViewPager recommended = activity.findViewById(R.id.coupon_recommended_sellers_pager);
        assertTrue(recommended.isShown());
        assertEquals(2, recommended.getAdapter().getCount());
        // the recommended seller's picture came (its crop draws nothing in the host's legacy graphics, so no colour)
        assertTrue(((ImageView) recommended.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        ListView list = activity.findViewById(R.id.lvCoupons);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        settle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponStoreCouponListActivity.class.getName(), opened.getComponent().getClassName());
        CouponStoreCouponListActivity vouchers = Robolectric.buildActivity(CouponStoreCouponListActivity.class, opened).setup().get();
        assertTrue(texts(vouchers.getWindow().getDecorView()).contains("手工甜點買一送一"));
    }

    /** The RF-card page's "map" puts one pin a store of the server's card groups (card.json); a tap on the window of amy's card opens it. */
    @Test
    public void rfCardMapPinsTheStores() throws Exception {
        DealsActivity activity = open(ChannelEnum.RFCard);
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_rfcards_map, 0);
        settle();
        GoogleMap map = ((SherlockMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.deals_container)).getMap();
        List<String> pins = new ArrayList<>();
        for (Marker m : map.markers()) pins.add(m.getTitle());
        Collections.sort(pins);
        assertEquals("[小巷咖啡 小巷咖啡 信義店, 小巷咖啡 小巷咖啡 大安店, 山城拉麵 山城拉麵 中山店, 晨光髮廊 晨光髮廊 板橋店]", pins.toString());
        map.clickInfoWindow(map.markers().get(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyRFCardInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1001101, opened.getIntExtra("userCardId", 0));
    }

    /** The coupon page's "map" pins each seller that holds vouchers once (its camera's first move reloads them); a tap on a pin's window opens that seller's vouchers. */
    @Test
    public void couponMapPinsTheSellers() throws Exception {
        DealsActivity activity = open(ChannelEnum.Coupon);
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_coupon_map, 0);
        settle();
        GoogleMap map = ((SherlockMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.deals_container)).getMap();
        List<String> pins = new ArrayList<>();
        for (Marker m : map.markers()) pins.add(m.getTitle());
        Collections.sort(pins);
        assertEquals("[晴日咖啡, 森林書屋, 海港燒烤]", pins.toString());
        for (Marker m : map.markers()) if (m.getTitle().equals("海港燒烤")) map.clickInfoWindow(m);
        settle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponStoreCouponListActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** DealsActivity on a channel, as the my-cards screens start it, with its first loads back. */
    private static DealsActivity open(ChannelEnum channel) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealsActivity.class).putExtra("Channel", channel);
        DealsActivity activity = Robolectric.buildActivity(DealsActivity.class, intent).setup().get();
        settle();
        return activity;
    }
}
