/*
 * Maps the app's deal channels to a display name, a tracking name, a web path and a numeric id,
 * and converts back from an id, a URL or a position in the channel spinner. The ids live in the
 * getId switch rather than in constructor arguments, so fromId depends on that switch.
 * getCouponGroupChannelColorResId keys its colors by the same numbers. The NAVIGATION array fixes
 * the spinner order, which getChannelEnumByPosition and getPosition read in opposite directions.
 */
package com.cysario.fly;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.teldebex.e7plife.R;

import java.util.Locale;

public enum ChannelEnum {

    None("", "未定義頻道", null),
    PCHome("24H到貨", "24H到貨", "/channel/3000"),
    InStore("美食", "美食頻道", "/channel/87"),
    Delivery("宅配", "宅配頻道", "/channel/88"),
    Travel("旅遊", "旅遊頻道", "/channel/90"),
    Spa("玩美.休閒", "玩美休閒", "/channel/89"),
    GiftCertificate("成套票券", "成套票券", null),
    FamilyMart("全家專區", "全家專區", "/channel/91"),
    Shin_kong("新光專區", "新光三越專區", null),
    Immediate("即買即用", "即買即用", "/channel/100001"),
    Piin("品生活", "品生活", "/piinlife"),
    LastDay("最後一天", "最後一天", "/ppon/LastDayDeal.aspx"),
    RFCard("熟客17來", "熟客卡專區", null),
    ShinKongDelivery("新光專區", "新光三越專區",null),
    Curation("主題活動", "主題活動", null),
    Coupon("優惠券", "優惠券", null);
    
    /**
     * The older deal list's channel spinner (DealsActivity, ChannelAdapter) by position; 0 and 5
     * are section titles and hold None.
     */
    private static final ChannelEnum[] NAVIGATION = {None, InStore, Delivery, Travel, Spa, None, FamilyMart, RFCard, Coupon};

    /**
     * Display name, changeable through setName; enum constants are single shared instances, so a
     * change is seen by every caller, including getTrackingCat.
     */
    private String name;
    private String trackingName; 
    /**
     * Relative URL fragment matched by fromUrl; null for channels with no web page, and fromUrl
     * skips those.
     */
    private String webPath; 

    private ChannelEnum(String name, String trackingName, String webPath) {
        this.name = name;
        this.trackingName = trackingName;
        this.webPath = webPath;
    }

    /**
     * Scans constants in declaration order and returns the first whose getId equals id, so a
     * shared id resolves to the earlier constant: 89 gives Spa, never LastDay. Unknown ids give
     * None, and so does 0, because None comes first.
     */
    public static ChannelEnum fromId(int id) {

        for (ChannelEnum ce : ChannelEnum.values()) {
            if (id == ce.getId()) {
                return ce;
            }
        }

        return None;
    }

    /**
     * Returns null, not None, for a null or empty URL or when no path matches.
     */
    public static ChannelEnum fromUrl(String url) {

        if (FlyTextUtils.isNullOrEmpty(url)) {
            return null;
        }

        for (ChannelEnum ce : ChannelEnum.values()) {
            if (!FlyTextUtils.isNullOrEmpty(ce.getWebPath())) {
                // A case-insensitive substring test, so the first constant whose path appears
                // anywhere in the URL wins; for example "/Channel/88?page=2" lowercases to contain
                // "/channel/88" and gives Delivery.
                if (url.toLowerCase(Locale.getDefault())
                        .contains(ce.getWebPath().toLowerCase(Locale.getDefault()))) {
                    return ce;
                }
            }
        }

        return null;
    }

    /**
     * Keys are the numbers getId returns for InStore, Delivery, Travel, Spa and FamilyMart; any
     * other id, including 0, falls back to cgmask_used.
     */
    public static int getCouponGroupChannelColorResId(int channelId) {

        switch(channelId){
            case 87:
                return R.color.cgmask_instore;
            case 88:
                return R.color.cgmask_delivery;
            case 90:
                return R.color.cgmask_travel;
            case 89:
                return R.color.cgmask_spa;
            case 91:
                return R.color.cgmask_family;
            default:
                return R.color.cgmask_used;
        }
    }

    /**
     * Ids are kept here, not in a field; constants without a case, None and Coupon, return 0.
     */
    public int getId() {

        switch (this) {
            case InStore:
                return 87;
            case Delivery:
                return 88;
            case Travel:
                return 90;
            case Spa:
                return 89;
            case GiftCertificate:
                return 23654;
            case FamilyMart:
                return 91;
            case Shin_kong:
                return 185;
            case Immediate:
                return 100001;
            case Piin:
                return 148;
            case PCHome:
                return 3000;
            case LastDay:
                return 89;
            case RFCard:
                return 2160;
            case ShinKongDelivery:
                return 100000;
            case Curation:
                return 3001;
            default:
                return 0;
        }
    }

    /** The channel at a position of the channel spinner; None for a title or an unknown position. */
    public static ChannelEnum getChannelEnumByPosition(int position) {
        return position >= 0 && position < NAVIGATION.length ? NAVIGATION[position] : None;
    }

    /** This channel's position in the channel spinner; 0 (the first title) if it has none. */
    public int getPosition() {
        for (int i = 0; i < NAVIGATION.length; i++) {
            // The this != None test means None never reports a title slot and falls through to 0;
            // FamilyMart, for example, returns 6.
            if (this != None && NAVIGATION[i] == this) {
                return i;
            }
        }
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getTrackingCat() {

        return String.format("頻道(%s)", getName());

    }

    public String getTrackingChannelPV() {
        return getTrackingName();
    }

    public String getTrackingName() {
        return trackingName;
    }

    public String getWebPath() {
        return webPath;
    }

    public void setName(String name) {
        this.name = name;
    }

}
