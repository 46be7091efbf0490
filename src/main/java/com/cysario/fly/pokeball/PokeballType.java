/*
 * Maps the string in a pokeball's JSON "Type" field to the DTO subclass that carries that action's
 * fields. The constants are the accepted type strings, and the static block registers each one
 * against its class once, when the class loads. getTypeClass is the lookup both Gson adapters
 * call: the deserializer uses the class it returns to build the right subclass, and the serializer
 * uses it to write that subclass's fields. A new action therefore needs three things: a constant,
 * a map entry, and a DTO subclass whose constructor sets Type to that constant.
 */
package com.cysario.fly.pokeball;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pokeball.model.PokeBallDTO_ShowCurationPromo;
import com.cysario.fly.pokeball.model.PokeballDTO;
import com.cysario.fly.pokeball.model.PokeballDTO_2015FamilyMartBeaconEvent;
import com.cysario.fly.pokeball.model.PokeballDTO_2015FamilyMartBeaconEventUnlock;
import com.cysario.fly.pokeball.model.PokeballDTO_BeaconListener;
import com.cysario.fly.pokeball.model.PokeballDTO_ExternalUserId;
import com.cysario.fly.pokeball.model.PokeballDTO_FullscreenImg;
import com.cysario.fly.pokeball.model.PokeballDTO_FullscreenWebView;
import com.cysario.fly.pokeball.model.PokeballDTO_LocalPush;
import com.cysario.fly.pokeball.model.PokeballDTO_MarkMessageRead;
import com.cysario.fly.pokeball.model.PokeballDTO_ShowChannel;
import com.cysario.fly.pokeball.model.PokeballDTO_ShowCouponDetail;
import com.cysario.fly.pokeball.model.PokeballDTO_ShowCouponSeller;
import com.cysario.fly.pokeball.model.PokeballDTO_ShowDealDetail;
import com.cysario.fly.pokeball.model.PokeballDTO_ShowEvent;
import com.cysario.fly.pokeball.model.PokeballDTO_ShowEventPromo;
import com.cysario.fly.pokeball.model.PokeballDTO_ShowMGMCard;
import com.cysario.fly.pokeball.model.PokeballDTO_ShowMessageBox;
import com.cysario.fly.pokeball.model.PokeballDTO_ShowMessageCenter;
import com.cysario.fly.pokeball.model.PokeballDTO_ShowOrderDetail;
import com.cysario.fly.pokeball.model.PokeballDTO_ShowServiceDetail;

import java.util.Map;
import java.util.TreeMap;

public class PokeballType {
    /**
     * Key under which a serialized pokeball list travels, for example in the notification Bundle
     * built by the local-push action.
     */
    public static final String JSON_NAME = "PokeballList";
    /**
     * Name of the JSON field holding the type string; it matches the Type field of PokeballDTO and
     * the key the deserializer reads.
     */
    public static final String JSON_TYPE = "Type";

    /**
     * Type string of the bare base class, whose execute only logs an error and returns null.
     */
    public static final String DEFAULT = "PokeballBase"; // error case

    public static final String SHOW_DEAL_DETAIL = "ShowDealDetail";
    public static final String SHOW_FULLSCREENIMG = "FullscreenImg";
    public static final String SHOW_CURATION_PROMO = "ShowCurationPromo";
    public static final String SHOW_MESSAGE_CENTER = "ShowMessageCenter";
    public static final String SHOW_MESSAGE_BOX = "ShowMessageBox";

    public static final String SHOW_CHANNEL = "ShowChannel";
    public static final String SHOW_EVENT_PROMO = "ShowEventPromo";
    public static final String EXTERNAL_USERID = "ExternalUserId";
    public static final String LOCAL_PUSH = "LocalPush";
    public static final String MARK_MESSAGE_READ = "MarkMessageRead";
    public static final String FULL_SCREEN_WEBVIEW = "FullscreenWebView";
    public static final String SHOW_ORDER_DETAIL = "ShowOrderDetail";
    public static final String SHOW_MGM_CARD = "ShowMGMCard";

    public static final String SHOW_SERVICE_DETAIL = "ShowServiceDetail";
    public static final String SHOW_EVENT = "ShowEvent";
    public static final String SHOW_COUPON_DETAIL = "ShowCouponDetail";
    public static final String SHOW_COUPON_SELLER = "ShowCouponSeller";
    public static final String BEACON_LISTENER = "BeaconListener";
    public static final String FAMILYMART_BEACON_EVENT = "2015FamilyMartBeaconEvent";
    public static final String FAMILYMART_BEACON_EVENT_UNLOCK = "2015FamilyMartBeaconEventUnlock";




    /**
     * Lookup is an exact, case-sensitive match: "ShowDealDetail" finds its class, "showdealdetail"
     * does not. Because this TreeMap uses natural ordering, get(null) throws NullPointerException
     * instead of returning null.
     */
    private static Map<String, Class> map = new TreeMap<String, Class>();
    static {
        // The base type is registered too, so a DTO whose Type is still the default resolves to
        // PokeballDTO itself.
        map.put(DEFAULT, PokeballDTO.class);
        map.put(SHOW_DEAL_DETAIL, PokeballDTO_ShowDealDetail.class);
        map.put(LOCAL_PUSH, PokeballDTO_LocalPush.class);
        map.put(SHOW_CHANNEL, PokeballDTO_ShowChannel.class);
        map.put(SHOW_EVENT_PROMO, PokeballDTO_ShowEventPromo.class);
        map.put(EXTERNAL_USERID, PokeballDTO_ExternalUserId.class);
        map.put(MARK_MESSAGE_READ, PokeballDTO_MarkMessageRead.class);
        map.put(FULL_SCREEN_WEBVIEW, PokeballDTO_FullscreenWebView.class);
        map.put(SHOW_MESSAGE_BOX, PokeballDTO_ShowMessageBox.class);
        map.put(SHOW_ORDER_DETAIL, PokeballDTO_ShowOrderDetail.class);
        map.put(SHOW_FULLSCREENIMG, PokeballDTO_FullscreenImg.class);
        map.put(SHOW_CURATION_PROMO, PokeBallDTO_ShowCurationPromo.class);
        map.put(SHOW_MESSAGE_CENTER, PokeballDTO_ShowMessageCenter.class);
        map.put(SHOW_MGM_CARD, PokeballDTO_ShowMGMCard.class);
        map.put(SHOW_SERVICE_DETAIL, PokeballDTO_ShowServiceDetail.class);
        map.put(SHOW_EVENT, PokeballDTO_ShowEvent.class);
        map.put(SHOW_COUPON_DETAIL, PokeballDTO_ShowCouponDetail.class);
        map.put(SHOW_COUPON_SELLER, PokeballDTO_ShowCouponSeller.class);
        map.put(BEACON_LISTENER, PokeballDTO_BeaconListener.class);
        map.put(FAMILYMART_BEACON_EVENT, PokeballDTO_2015FamilyMartBeaconEvent.class);
        map.put(FAMILYMART_BEACON_EVENT_UNLOCK, PokeballDTO_2015FamilyMartBeaconEventUnlock.class);
    }

    /**
     * Returns the registered class for a type string, or null after logging and recording the
     * unknown name. Both Gson adapters treat null as a fall-back to PokeballDTO. Both also call
     * this inside a try block, which absorbs the NullPointerException that a null type raises.
     */
    public static Class getTypeClass(String type) {
        Class<?> clazz = map.get(type);
        if (clazz == null) {
            LogUtils.logAndRecordMessage("PokeballType Can't find class by " + type);
            return null;
        } else {
            return clazz;
        }
    }
}
