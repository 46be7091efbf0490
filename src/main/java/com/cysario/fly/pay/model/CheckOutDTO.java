/*
 * Models the checkout data the server returns for one deal, read by Gson through the
 * SerializedName keys: deal name and price, buyer contact and saved addresses, credit cards,
 * receivers, delivery and payment flags, option categories, store stock and a list of freight
 * tiers. Nested types carry the option categories, the stores with their remaining stock, and the
 * freight tiers. Most outer getters return fields as they are, while a few derive values: the
 * shipping fee for an amount, the free-shipping threshold, and null-to-"" contact fields.
 * isBindingMasterPass also reads the app config through FlyApp.getInstance(), so that instance
 * must be available when it is called.
 */
package com.cysario.fly.pay.model;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.membercash.model.MemberCashDTO;
import com.cysario.fly.membercenter.model.user.UserAddressDTO;
import com.cysario.fly.membercenter.model.user.UserMemberDeliveryDTO;
import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class CheckOutDTO implements Serializable {
    /**
     * Store coordinates, filled from the Coordinates key and held in StoreDTO.location; it exposes
     * no accessors.
     */
    private class LocationDTO implements Serializable {
        @SerializedName("Latitude")
        private double latitude;

        @SerializedName("Longitude")
        private double longitude;
    }

    /**
     * One option category, identified by CategoryGuid, with its selectable entries in optionItems.
     */
    public class OptionDTO implements Serializable {
        @SerializedName("CategoryGuid")
        private UUID id;

        @SerializedName("CategoryName")
        private String name;

        @SerializedName("Options")
        private List<OptionItemDTO> optionItems;

        @SerializedName("Quantity")
        private int quantity;

        public UUID getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<OptionItemDTO> getOptionItems() {
            return optionItems;
        }
    }

    public class OptionItemDTO implements Serializable {
        @SerializedName("OptionGuid")
        private UUID id;

        /**
         * The limit is read from the Quantity key, so getLimit returns the per-option quantity
         * that the server sent.
         */
        @SerializedName("Quantity")
        private int limit;

        @SerializedName("OptionName")
        private String name;

        public UUID getId() {
            return id;
        }

        public int getLimit() {
            return limit;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * One freight tier. The names are crossed: upperLimit comes from StartAmount and lowerLimit
     * from EndAmount, so a tier covers StartAmount <= amount < EndAmount. getFee widens the int
     * fee to double.
     */
    private class ShippingFeeDTO implements Serializable {
        @SerializedName("FreightAmount")
        private int fee;

        @SerializedName("EndAmount")
        private double lowerLimit;

        @SerializedName("StartAmount")
        private double upperLimit;

        public double getFee() {
            return fee;
        }

        public double getLowerLimit() {
            return lowerLimit;
        }

        public double getUpperLimit() {
            return upperLimit;
        }
    }

    public class StoreDTO implements Serializable {
        @SerializedName("CompleteAddress")
        private String address;

        @SerializedName("CityId")
        private int cityOfAddress;

        /**
         * When hasLimit is false, getStorage and isSoldOut ignore limit and ordered.
         */
        @SerializedName("HaveLimit")
        private boolean hasLimit;

        @SerializedName("StoreGuid")
        private UUID id;

        @SerializedName("TotalQuantity")
        private int limit;

        @SerializedName("Coordinates")
        private LocationDTO location;

        @SerializedName("StoreName")
        private String name;

        @SerializedName("OrderedQuantity")
        private int ordered;

        @SerializedName("AddressDesc")
        private String roadOfAddress;

        @SerializedName("TownshipId")
        private int townOfAddress;

        public String getAddress() {
            return address;
        }

        public UUID getId() {
            return id;
        }

        public int getLimit() {
            return limit;
        }

        public String getName() {
            return name;
        }

        public int getOrdered() {
            return ordered;
        }

        /**
         * Remaining stock. With hasLimit set, limit 10 and ordered 7 give 3, and ordered above
         * limit gives a negative number. Without a limit it returns Integer.MAX_VALUE, so a
         * comparison against a wanted quantity never hits a cap.
         */
        public int getStorage() {
            if (this.hasLimit)
                return this.limit - this.ordered;
            else
                return Integer.MAX_VALUE;
        }

        public boolean hasLimit() {
            return this.hasLimit;
        }

        /**
         * Uses the same difference as getStorage, and is true only when the store is limited and
         * fewer than one unit is left. For example, limit 5 with ordered 5 gives 0, so the store
         * is sold out; an unlimited store is never sold out.
         */
        public boolean isSoldOut() {
            return (this.hasLimit && (this.limit - this.ordered) < 1);
        }
    }

    @SerializedName("MemberAddress")
    private UserAddressDTO address;

    @SerializedName("UserBcash")
    private double bCash;

    @SerializedName("Bid")
    private UUID bid;

    /**
     * Message from the server explaining why this user cannot buy the deal; it is returned without
     * a null fallback.
     */
    @SerializedName("CanNotBuyMessage")
    private String msgOfUserCantBuy;

    @SerializedName("PponDepartment")
    private int channel;

    @SerializedName("ComboPackCount")
    private int countPerPair;

    @SerializedName("DealName")
    private String dealName;

    @SerializedName("DeliveryOptions")
    private List<DeliveryOptionDTO> deliveryOptions;

    /**
     * Starts as an empty GroupCouponInfoDTO, so when the reply has no GroupCouponInfo key the
     * getter returns a zeroed object instead of null.
     */
    @SerializedName("GroupCouponInfo")
    private GroupCouponInfoDTO groupCouponInfo = new GroupCouponInfoDTO();

    @SerializedName("DiscountCodes")
    private List<MemberCashDTO> discountCodes;

    @SerializedName("DiscountCodeUsed")
    private boolean isDiscountCodeUsed;

    @SerializedName("FirstName")
    private String firstName;

    /**
     * Raw delivery type code; isHomeDelivery compares it with 2.
     */
    @SerializedName("PponDeliveryType")
    private int howToDelivery;


    @SerializedName("ATMAvailable")
    private boolean isATMAvailable;

    @SerializedName("IsBindingMasterPass")
    private boolean isBindingMasterPass;

    @SerializedName("IsFami")
    private boolean isFami;

    @SerializedName("IsGroupCoupon")
    private boolean isGroupCoupon;

    @SerializedName("ShoppingCart")
    private boolean isShoppingCart;

    @SerializedName("LastMemberDelivery")
    private LastMemberDeliveryDTO lastMemberDelivery;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("MemberCreditCardList")
    private List<UserCreditCardDTO> memberCreditCardList;

    /**
     * Per-person purchase limit, read from DealUserCanBuy.
     */
    @SerializedName("DealUserCanBuy")
    private int limitPerPerson;

    @SerializedName("Mobile")
    private String mobile;

    @SerializedName("NoInvoiceCreate")
    private boolean noReceipt;

    @SerializedName("NotDeliveryIslands")
    private boolean notDeliveryToIsland;

    @SerializedName("OptionCategories")
    private List<OptionDTO> options;

    @SerializedName("Price")
    private double price;

    @SerializedName("InvoiceVersion")
    private int receiptVersion;

    @SerializedName("MemberDeliveries")
    private List<UserMemberDeliveryDTO> receivers;

    @SerializedName("UserScash")
    private double sCash;

    @SerializedName("FreightList")
    private List<ShippingFeeDTO> shippingFees;

    @SerializedName("Stores")
    private List<StoreDTO> stores;

    @SerializedName("UserEmail")
    private String userEmail;

    public UserAddressDTO getAddress() {
        return address;
    }

    public double getBCash() {
        return bCash;
    }

    public UUID getBid() {
        return bid;
    }

    public int getChannel() {
        return channel;
    }

    public int getCountPerPair() {
        return countPerPair;
    }

    public String getDealName() {
        return dealName;
    }

    public List<DeliveryOptionDTO> getDeliveryOptions() {
        return deliveryOptions;
    }

    public void setDeliveryOptions(List<DeliveryOptionDTO> aDeliveryOptions) {
        deliveryOptions = aDeliveryOptions;
    }

    public List<MemberCashDTO> getDiscountCodes() {
        return discountCodes;
    }

    /**
     * The first-name, last-name, mobile and email getters turn null into "", so callers can use
     * the results without null checks.
     */
    public String getFirstName() {
        return firstName != null ? firstName : "";
    }

    public GroupCouponInfoDTO getGroupCouponInfo() {
        return groupCouponInfo;
    }

    public int getHowToDelivery() {
        return howToDelivery;
    }

    public LastMemberDeliveryDTO getLastMemberDelivery() {
        return lastMemberDelivery;
    }

    public String getLastName() {
        return lastName != null ? lastName : "";
    }

    public int getLimitPerPerson() {
        return limitPerPerson;
    }

    public List<UserCreditCardDTO> getMemberCreditCardList() {
        return memberCreditCardList;
    }

    public String getMobile() {
        return mobile != null ? mobile : "";
    }

    public String getMsgOfUserCantBuy() {
        return msgOfUserCantBuy;
    }

    public List<OptionDTO> getOptions() {
        return options;
    }

    public double getPrice() {
        return price;
    }

    public List<UserMemberDeliveryDTO> getReceivers() {
        return receivers;
    }

    public double getSCash() {
        return sCash;
    }

    /**
     * Scans the tiers in list order and returns the fee of the first tier whose range holds the
     * amount. Take two tiers, {StartAmount 0, EndAmount 499, fee 80} and {StartAmount 499,
     * EndAmount 999999, fee 0}: an amount of 300 gives 80, and 499 gives 0 from the second tier
     * because EndAmount is exclusive. When no tier matches it also returns 0, so an amount outside
     * every tier looks the same as free shipping.
     */
    public double getShippingFee(double amount) {
        for (ShippingFeeDTO fee : shippingFees) {
            if (amount >= fee.getUpperLimit() && amount < fee.getLowerLimit()) {
                return fee.getFee();
            }
        }
        return 0;
    }

    public List<StoreDTO> getStores() {
        return stores;
    }

    /**
     * Returns the StartAmount of the first tier whose fee is 0, which is the amount where free
     * shipping begins; with the tiers above that is 499. Returns null when there is no free tier,
     * so callers must check before unboxing.
     */
    public Double getUpperLimitForNoShippingFee() {
        for (ShippingFeeDTO fee : shippingFees) {
            if (fee.getFee() == 0) {
                return fee.getUpperLimit();
            }
        }
        return null;
    }

    public String getUserEmail() {
        return this.userEmail != null ? this.userEmail : "";
    }

    public boolean isATMAvailable() {
        return isATMAvailable;
    }

    public boolean isBindingMasterPass() {
        // When the app-level MasterPass switch is off, this returns false whatever the server
        // sent.
        if (FlyApp.getInstance().getAppConfig().isMasterPassSwitchOn())
            return isBindingMasterPass;
        else
            return false;
    }

    public boolean isDiscountCodeUsed() {
        return isDiscountCodeUsed;
    }

    /**
     * True only when both the IsGroupCoupon and IsFami flags are set.
     */
    public boolean isFMCoffeeDeal() {
        return this.isGroupCoupon() && this.isFami();
    }

    public boolean isFami() {
        return isFami;
    }

    public boolean isGroupCoupon() {
        return isGroupCoupon;
    }

    // delivery type 2 means home delivery
    public boolean isHomeDelivery() {
        return howToDelivery == 2;
    }

    public boolean isNoReceipt() {
        return noReceipt;
    }

    public boolean isShoppingCart() {
        return isShoppingCart;
    }

    /**
     * This setter, like the ones for last delivery, cards and email, lets client code replace a
     * parsed server value after deserialization.
     */
    public void setIsShoppingCart(boolean isShoppingCart) {
        this.isShoppingCart = isShoppingCart;
    }

    public void setLastMemberDelivery(LastMemberDeliveryDTO aLastMemberDelivery) {
        lastMemberDelivery = aLastMemberDelivery;
    }

    public void setMemberCreditCardList(List<UserCreditCardDTO> aMemberCreditCardList) {
        memberCreditCardList = aMemberCreditCardList;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
