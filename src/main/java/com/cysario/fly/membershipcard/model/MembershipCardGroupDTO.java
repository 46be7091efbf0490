/*
 * Gson model of one membership-card group from the web service: seller display fields, image lists
 * and the group's physical Stores. getStoresForMap turns each Store into a StoreForMapInfo that
 * the map fragments place as markers, copying the group's id, offer text and service text into
 * every item. StoreForMapInfo is a read-only value built only through its constructor, while Store
 * holds raw coordinates and a store name.
 */
package com.cysario.fly.membershipcard.model;

import com.cysario.fly.common.model.CoordinatesDTO;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MembershipCardGroupDTO implements Serializable {

    @SerializedName("IsApply")
    private boolean isApply;

    @SerializedName("AvailableService")
    private String availableService;

    @SerializedName("BackgroundColor")
    private String backgroundColor;

    @SerializedName("BackgroundImagePath")
    private String backgroundImagePath;

    /**
     * Used by the map fragments as the marker key and as the "groupId" extra for the detail
     * screen.
     */
    @SerializedName("GroupId")
    private int groupId;

    @SerializedName("IconImagePath")
    private String iconImagePath;

    @SerializedName("OfferDescription")
    private String offerDescription;

    @SerializedName("SellerFullCardThumbnailPath")
    private String sellerFullCardThumbnailPath;

    @SerializedName("SellerName")
    private String sellerName;

    /** The seller's picture, which the card page shows behind its card. */
    @SerializedName("SellerImagePath")
    private String sellerImagePath;

    /**
     * An Integer, so a missing JSON value stays null, unlike the int and boolean fields that
     * default to 0 and false.
     */
    @SerializedName("UserCardId")
    private Integer userCardId;

    /** The store's pictures and their thumbnails (店內菜色, 店內環境), as the card page shows them. */
    @SerializedName("SellerServiceImgPath")
    private ArrayList<String> sellerServiceImgPath;

    @SerializedName("SellerServiceImgThumbnailPath")
    private ArrayList<String> sellerServiceImgThumbnailPath;

    @SerializedName("SellerSrndgImgPath")
    private ArrayList<String> sellerSrndgImgPath;

    @SerializedName("SellerSrndgThumbnailPath")
    private ArrayList<String> sellerSrndgThumbnailPath;

    /**
     * Starts as an empty list, so a new group, or one whose JSON omits Stores, maps to no stores.
     */
    @SerializedName("Stores")
    private ArrayList<Store> Stores = new ArrayList<>();

    public String getAvailableService() {
        return availableService;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getIconImagePath() {
        return iconImagePath;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public String getSellerFullCardThumbnailPath() {
        return sellerFullCardThumbnailPath;
    }

    public String getSellerImagePath() {
        return sellerImagePath;
    }

    public String getSellerName() {
        return sellerName;
    }

    /**
     * Returns the group's own list, so changes to it change the group.
     */
    public ArrayList<Store> getStores() {
        return Stores;
    }

    /**
     * Builds one item per store, replacing each null text with "". A group with id 7, a null offer
     * and two stores gives two items, both with group id 7 and offer "".
     */
    public ArrayList<StoreForMapInfo> getStoresForMap() {
        ArrayList<StoreForMapInfo> result = new ArrayList<>();
        StoreForMapInfo storeForMapInfo;
        for (Store store : Stores) {
            // Longitude is passed before latitude to match the constructor's (lng, lat) order;
            // swapping them would misplace every marker.
            storeForMapInfo = new StoreForMapInfo(groupId,
                    (offerDescription == null) ? "" : offerDescription,
                    (availableService == null) ? "" : availableService,
                    (sellerName == null) ? "" : sellerName,
                    (store.getStoreName() == null) ? "" : store.getStoreName(),
                    store.getLongitude(), store.getLatitude());
            result.add(storeForMapInfo);
        }
        return result;
    }

    public Integer getUserCardId() {
        return userCardId;
    }

    public boolean isApply() {
        return isApply;
    }

    public void setApply(boolean apply) {
        isApply = apply;
    }

    public void setAvailableService(String availableService) {
        this.availableService = availableService;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundImagePath(String backgroundImagePath) {
        this.backgroundImagePath = backgroundImagePath;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setIconImagePath(String iconImagePath) {
        this.iconImagePath = iconImagePath;
    }

    public void setOfferDescription(String offerDescription) {
        this.offerDescription = offerDescription;
    }

    public void setSellerFullCardThumbnailPath(String sellerFullCardThumbnailPath) {
        this.sellerFullCardThumbnailPath = sellerFullCardThumbnailPath;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setStores(ArrayList<Store> stores) {
        Stores = stores;
    }

    public void setUserCardId(Integer userCardId) {
        this.userCardId = userCardId;
    }

    /**
     * Static nested value type with only getters, so an item never changes after getStoresForMap
     * builds it.
     */
    public static class StoreForMapInfo implements Serializable {
        private int GroupId;
        private String AvailableService;
        private String OfferDescription;
        private String Name;
        private LatLng LatLng;

        public StoreForMapInfo(int groupId, String offerDescription, String availableService,
                               String sellerName, String name, double lng, double lat) {
            this.GroupId = groupId;
            this.AvailableService = availableService;
            this.OfferDescription = offerDescription;
            this.Name = name;
            // LatLng takes latitude first, so the constructor's (lng, lat) parameters are reversed
            // here.
            LatLng = new LatLng(lat, lng);
        }

        public String getAvailableService() {
            return AvailableService;
        }

        public int getGroupId() {
            return GroupId;
        }

        public LatLng getLatLng() {
            return LatLng;
        }

        public String getName() {
            return Name;
        }

        public String getOfferDescription() {
            return OfferDescription;
        }

        @Override public String toString() {
            // Debug text with the store name and the group id.
            return "Name:" + Name + ", UserCardId:" + GroupId;
        }
    }

    /**
     * Non-static inner class, so each Store instance is tied to an enclosing group object.
     */
    public class Store implements Serializable {
        /**
         * Starts non-null, so getLatitude, getLongitude and setTestData work even when no
         * coordinates were parsed.
         */
        private CoordinatesDTO Coordinates = new CoordinatesDTO();
        private String StoreName;

        public CoordinatesDTO getCoordinates() {
            return Coordinates;
        }

        public double getLatitude() {
            return Coordinates.Latitude;
        }

        public double getLongitude() {
            return Coordinates.Longitude;
        }

        public String getStoreName() {
            return StoreName;
        }

        /**
         * Sets the name and picks each coordinate in [minimum, minimum + 0.1) as Math.random lies
         * in [0, 1); a random value of 0.5 gives longitude 121.567315.
         */
        public void setTestData(String place) {
            this.StoreName = place;
            // 假資料
            final double minLng = 121.5173150d;
            final double minLat = 25.0479080d;
            Coordinates.Longitude = minLng + Math.random() / 10.0;
            Coordinates.Latitude = minLat + Math.random() / 10.0;
        }
    }
}
