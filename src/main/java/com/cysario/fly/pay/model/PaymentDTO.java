/*
 * Builds the payment request the client sends, which Gson turns into JSON under the SerializedName
 * keys. Every field carries @Expose, so it is kept even when Gson is set to drop fields without
 * it. The nested DeliveryInfo repeats several outer values under its own keys. The outer setters
 * for BCash, SCash, quantity, shipping fee, store and discount code write both copies so they stay
 * equal. That link only reaches the DeliveryInfo present at the time of the call, so call
 * setDeliveryInfo before those setters or the replacement lacks the mirrored values.
 */
package com.cysario.fly.pay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentDTO implements Serializable {
    /**
     * Shared initial value of OrderGuid, SelectedStoreGuid and DeliveryInfo's StoreGuid and
     * WriteBuildingGuid, so these keys carry the same string until a setter runs; Gson skips
     * static fields, so the constant itself is never sent.
     */
    public static final String DEFAULT_STORE_GUID = "00000000-0000-0000-0000-000000000000";


    //region Variable
    @Expose
    @SerializedName("TicketId")
    private String ticketId = "";

    @Expose
    @SerializedName("DonationReceiptsType")
    private int donationReceiptsType;

    @Expose
    @SerializedName("IsMasterPass")
    private boolean IsMasterPass;

    /**
     * Has no initializer and stays null until setMasterPassTransData runs; with Gson's default
     * settings a null field is left out of the JSON rather than written as null.
     */
    @Expose
    @SerializedName("MasterPassTransData")
    private MasterPassTransDataDTO MasterPassTransData;

    @Expose
    @SerializedName("TransactionId")
    private String transactionId = "";

    /**
     * Sent under the key OrderGuid and starts at DEFAULT_STORE_GUID rather than an empty string.
     */
    @Expose
    @SerializedName("OrderGuid")
    private String id = DEFAULT_STORE_GUID;

    @Expose
    @SerializedName("SessionId")
    private String sessionId = "";

    @Expose
    @SerializedName("PezId")
    private String pezId = "";

    /**
     * This field, bid, options and deviceId have no initializer, so each is null, and left out by
     * default Gson, until its setter runs.
     */
    @Expose
    @SerializedName("AddressInfo")
    private String addressInfo;

    @Expose
    @SerializedName("MainPaymentType")
    private int mainPaymentType;

    @Expose
    @SerializedName("BusinessHourGuid")
    private String bid;

    @Expose
    @SerializedName("ItemOptions")
    private String options;

    @Expose
    @SerializedName("Quantity")
    private int quantity;

    /**
     * Whole-number copy of the fee: setShippingFee truncates the double it receives, while
     * DeliveryInfo's Freight keeps the fraction.
     */
    @Expose
    @SerializedName("DeliveryCharge")
    private int shippingFee;

    /**
     * Created together with this object so the mirroring setters always have a target;
     * setDeliveryInfo is the only way to replace it, and passing null there makes those setters
     * throw NullPointerException.
     */
    @Expose
    @SerializedName("DeliveryInfo")
    private DeliveryInfo deliveryInfo = new DeliveryInfo();

    @Expose
    @SerializedName("Amount")
    private int amount = 0;

    /**
     * Boxed and uninitialised, so getIsShoppingCart returns null until the setter runs, and
     * unboxing that result into a boolean throws NullPointerException.
     */
    @Expose
    @SerializedName("IsShoppingCart")
    private Boolean isShoppingCart;

    @Expose
    @SerializedName("BCash")
    private int bCash = 0;

    @Expose
    @SerializedName("SCash")
    private int sCash = 0;

    @Expose
    @SerializedName("PCash")
    private int pCash = 0;

    @Expose
    @SerializedName("DiscountCode")
    private String discountCode = "";

    @Expose
    @SerializedName("SelectedStoreGuid")
    private String storeId = DEFAULT_STORE_GUID;

    @Expose
    @SerializedName("PaymentAPIProvider")
    private int paymentAPIProvider = 0;

    /**
     * Sent under the key IsItem; the field and its accessors use the name isHomeDelivery.
     */
    @Expose
    @SerializedName("IsItem")
    private Boolean isHomeDelivery = false;

    @Expose
    @SerializedName("IsPaidByATM")
    private Boolean isPayByATM = false;

    @Expose
    @SerializedName("CreditcardNumber")
    private String creditCardNumber = "";

    @Expose
    @SerializedName("CreditcardSecurityCode")
    private String creditCardSecurityCode = "";

    @Expose
    @SerializedName("CreditcardExpireYear")
    private String creditCardExpireYear = "";

    @Expose
    @SerializedName("CreditCardGuid")
    private String creditCardGuid = "";

    @Expose
    @SerializedName("CreditcardExpireMonth")
    private String creditCardExpireMonth = "";

    @Expose
    @SerializedName("ATMAccount")
    private String ATMAccount = "";

    @Expose
    @SerializedName("DeviceId")
    private String deviceId;

    @Expose
    @SerializedName("ResultPageType")
    private int resultPageType = 0;

    @Expose
    @SerializedName("ReferenceId")
    private String referenceExtId = "";

    /**
     * Starts as an empty list; getCpaList hands out this list itself and setCpaList keeps the
     * caller's list, so later edits on either side change what is sent.
     */
    @Expose
    @SerializedName("CpaList")
    private List<String> cpaList = new ArrayList<>();
    //endregion

    public String getATMAccount() {
        return ATMAccount;
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public int getAmount() {
        return amount;
    }

    public int getBCash() {
        return bCash;
    }

    public String getBid() {
        return bid;
    }

    public List<String> getCpaList() {
        return cpaList;
    }

    public String getCreditCardExpireMonth() {
        return creditCardExpireMonth;
    }

    public String getCreditCardExpireYear() {
        return creditCardExpireYear;
    }

    public String getCreditCardGuid() {
        return creditCardGuid;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public String getCreditCardSecurityCode() {
        return creditCardSecurityCode;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public int getDonationReceiptsType() {
        return this.donationReceiptsType;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsShoppingCart() {
        return isShoppingCart;
    }

    public int getMainPaymentType() {
        return mainPaymentType;
    }

    public MasterPassTransDataDTO getMasterPassTransData() {
        return this.MasterPassTransData;
    }

    public String getOptions() {
        return options;
    }

    public String getPezId() {
        return pezId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getReferenceExtId() {
        return referenceExtId;
    }

    public int getResultPageType() {
        return resultPageType;
    }

    public int getSCash() {
        return sCash;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getShippingFee() {
        return shippingFee;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Boolean isHomeDelivery() {
        return this.isHomeDelivery;
    }

    public boolean isMasterPass() {
        return this.IsMasterPass;
    }

    public Boolean isPayByATM() {
        return isPayByATM;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBCash(int bCash) {
        this.bCash = bCash;
        // Also writes DeliveryInfo's BonusPoints, so setBCash(50) sends 50 both as BCash and as
        // DeliveryInfo.BonusPoints.
        deliveryInfo.setBonusPoints(bCash);
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setCpaList(List<String> cpaList) {
        this.cpaList = cpaList;
    }

    public void setCreditCardExpireMonth(String creditCardExpireMonth) {
        this.creditCardExpireMonth = creditCardExpireMonth;
    }

    public void setCreditCardExpireYear(String creditCardExpireYear) {
        this.creditCardExpireYear = creditCardExpireYear;
    }

    public void setCreditCardGuid(String creditCardGuid) {
        this.creditCardGuid = creditCardGuid;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
    }

    public void setCreditCardSecurityCode(String creditCardSecurityCode) {
        this.creditCardSecurityCode = creditCardSecurityCode;
    }

    public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
        // Copied to DeliveryInfo's DiscountCode so both levels send the same code; a null argument
        // nulls both copies.
        deliveryInfo.setDiscountCode2(discountCode);
    }

    public void setDonationReceiptsType(int donationReceiptsType) {
        this.donationReceiptsType = donationReceiptsType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsHomeDelivery(Boolean isHomeDelivery) {
        this.isHomeDelivery = isHomeDelivery;
    }

    public void setIsMasterPass(boolean isMasterPass) {
        this.IsMasterPass = isMasterPass;
    }

    public void setIsPayByATM(Boolean isPayByATM) {
        this.isPayByATM = isPayByATM;
    }

    public void setIsShoppingCart(Boolean isShoppingCart) {
        this.isShoppingCart = isShoppingCart;
    }

    public void setMainPaymentType(int mainPaymentType) {
        this.mainPaymentType = mainPaymentType;
    }

    public void setMasterPassTransData(MasterPassTransDataDTO masterPassTransData) {
        this.MasterPassTransData = masterPassTransData;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setPezId(String pezId) {
        this.pezId = pezId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
        // Keeps DeliveryInfo's own Quantity key equal to this one.
        deliveryInfo.setQuantity2(quantity);
    }

    public void setReferenceExtId(String referenceExtId) {
        this.referenceExtId = referenceExtId;
    }

    public void setSCash(int sCash) {
        this.sCash = sCash;
        // Keeps DeliveryInfo's SCash equal to this one.
        deliveryInfo.setSCash2(sCash);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setShippingFee(double freight) {
        // The cast drops the fraction toward zero, so 60.9 gives DeliveryCharge 60 while Freight
        // keeps 60.9; by Java's narrowing rules NaN becomes 0 and values past the int range clamp
        // to Integer.MAX_VALUE or Integer.MIN_VALUE.
        this.shippingFee = (int) freight;
        deliveryInfo.setFreight(freight);
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
        // Also sets DeliveryInfo's StoreGuid; both start at DEFAULT_STORE_GUID, so calling this
        // keeps them equal.
        deliveryInfo.setStoreGuid(storeId);
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * A non-static inner class, so every instance needs an enclosing PaymentDTO, as in payment.new
     * DeliveryInfo(); it is written as the nested DeliveryInfo object of the request.
     */
    public class DeliveryInfo implements Serializable {
        @Expose
        @SerializedName("Version")
        private int version;

        public void setVersion(int version) {
            this.version = version;
        }

        @Expose
        @SerializedName("CompanyTitle")
        private String companyTitle = "";

        public void setCompanyTitle(String companyTitle) {
            this.companyTitle = companyTitle;
        }

        @Expose
        @SerializedName("UnifiedSerialNumber")
        private String unifiedSerialNumber = "";

        public void setUnifiedSerialNumber(String unifiedSerialNumber) {
            this.unifiedSerialNumber = unifiedSerialNumber;
        }

        @Expose
        @SerializedName("ReceiptsType")
        private int receiptsType;

        public void setReceiptsType(int receiptsType) {
            this.receiptsType = receiptsType;
        }

        /**
         * Has no initializer, so unlike most strings here it is null until setInvoiceType runs;
         * pickupStore below is likewise null until set.
         */
        @Expose
        @SerializedName("InvoiceType")
        private String invoiceType;

        public void setInvoiceType(String invoiceType) {
            this.invoiceType = invoiceType;
        }

        @Expose
        @SerializedName("ProductDeliveryType")
        int productDeliveryType;

        public void setProductDeliveryType(int productDeliveryType) {
            this.productDeliveryType = productDeliveryType;
        }

        @Expose
        @SerializedName("PickupStore")
        PickupStoreDTO pickupStore;

        public void setPickupStore(PickupStoreDTO pickupStore) {
            this.pickupStore = pickupStore;
        }

        @Expose
        @SerializedName("SellerType")
        private int sellerType;

        public void setSellerType(int sellerType) {
            this.sellerType = sellerType;
        }

        @Expose
        @SerializedName("DeliveryType")
        private int deliveryType;

        public void setDeliveryType(int deliveryType) {
            this.deliveryType = deliveryType;
        }

        @Expose
        @SerializedName("WriteAddress")
        private String writeAddress = "";

        public void setWriteAddress(String writeAddress) {
            this.writeAddress = writeAddress;
        }

        /**
         * Has no setter in this class, so it is sent as the empty string unless filled by
         * reflection.
         */
        @Expose
        @SerializedName("WriteZipCode")
        private String writeZipCode = "";

        /**
         * Boxed Double holding the freight with decimals, normally set through
         * PaymentDTO.setShippingFee; calling setFreight directly leaves the outer DeliveryCharge
         * unchanged.
         */
        @Expose
        @SerializedName("Freight")
        private Double freight = 0.0;

        public void setFreight(double freight) {
            this.freight = freight;
        }

        @Expose
        @SerializedName("WriteName")
        private String writeName = "";

        public void setWriteName(String writeName) {
            this.writeName = writeName;
        }

        @Expose
        @SerializedName("Phone")
        private String phone = "";

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /**
         * Has no setter in this class, so it is sent as 1 unless filled by reflection.
         */
        @Expose
        @SerializedName("PayType")
        private int payType = 1;

        /**
         * Normally written by PaymentDTO.setQuantity; calling setQuantity2 directly updates only
         * this copy.
         */
        @Expose
        @SerializedName("Quantity")
        private int quantity = 0;

        public void setQuantity2(int quantity) {
            this.quantity = quantity;
        }

        /**
         * Normally written by PaymentDTO.setBCash; setting it directly leaves the outer BCash
         * unchanged.
         */
        @Expose
        @SerializedName("BonusPoints")
        private int bonusPoints = 0;

        public void setBonusPoints(int bonusPoints) {
            this.bonusPoints = bonusPoints;
        }

        /**
         * Has no setter in this class, so it is sent as 0 unless filled by reflection.
         */
        @Expose
        @SerializedName("PayEasyCash")
        private int payEasyCash = 0;

        @Expose
        @SerializedName("SCash")
        private int sCash = 0;

        /**
         * Normally called by PaymentDTO.setSCash; calling it directly leaves the outer SCash
         * unchanged.
         */
        public void setSCash2(int sCash) {
            this.sCash = sCash;
        }

        /**
         * This field and the ones through Genus have no setter in this class, so they are sent
         * with their initial values unless filled by reflection.
         */
        @Expose
        @SerializedName("Notes")
        private String notes = "";

        @Expose
        @SerializedName("IsForFriend")
        private Boolean isForFriend = false;

        @Expose
        @SerializedName("FriendName")
        private String friendName = "";

        @Expose
        @SerializedName("FriendEMail")
        private String friendEMail = "";

        @Expose
        @SerializedName("ToFriendNote")
        private String toFriendNote = "";

        @Expose
        @SerializedName("DeliveryDateString")
        private String deliveryDateString = "";

        @Expose
        @SerializedName("DeliveryTimeString")
        private String deliveryTimeString = "";

        @Expose
        @SerializedName("Genus")
        private String genus = "";

        /**
         * Starts at -1 rather than 0; only setMemberDeliveryId replaces it.
         */
        @Expose
        @SerializedName("MemberDeliveryID")
        private int memberDeliveryID = -1;

        public void setMemberDeliveryId(int memberDeliveryId) {
            this.memberDeliveryID = memberDeliveryId;
        }

        /**
         * Has no setter in this class, so it stays at DEFAULT_STORE_GUID, the same initial value
         * as StoreGuid and the outer ids.
         */
        @Expose
        @SerializedName("WriteBuildingGuid")
        private String writeBuildingGuid = DEFAULT_STORE_GUID;

        @Expose
        @SerializedName("WriteShortAddress")
        private String writeShortAddress = "";

        @Expose
        @SerializedName("CarrierType")
        private int carrierType = 0;

        public void setCarrierType(int carrierType) {
            this.carrierType = carrierType;
        }

        @Expose
        @SerializedName("CarrierId")
        private String carrierId = "";

        public void setCarrierId(String carrierId) {
            this.carrierId = carrierId;
        }

        @Expose
        @SerializedName("LoveCode")
        private String loveCode = "";

        public void setLoveCode(String loveCode) {
            this.loveCode = loveCode;
        }

        @Expose
        @SerializedName("IsEinvoice")
        private Boolean isEinvoice = false;

        public void setIsEinvoice(Boolean isEinvoice) {
            this.isEinvoice = isEinvoice;
        }

        @Expose
        @SerializedName("InvoiceBuyerName")
        private String invoiceBuyerName = "";

        public void setInvoiceBuyerName(String invoiceBuyerName) {
            this.invoiceBuyerName = invoiceBuyerName;
        }

        @Expose
        @SerializedName("InvoiceBuyerAddress")
        private String invoiceBuyerAddress = "";

        public void setInvoiceBuyerAddress(String invoiceBuyerAddress) {
            this.invoiceBuyerAddress = invoiceBuyerAddress;
        }

        /**
         * Normally written by PaymentDTO.setStoreId, which also sets the outer SelectedStoreGuid;
         * calling setStoreGuid directly changes only this copy.
         */
        @Expose
        @SerializedName("StoreGuid")
        private String storeGuid = DEFAULT_STORE_GUID;

        public void setStoreGuid(String storeGuid) {
            this.storeGuid = storeGuid;
        }

        /**
         * Normally written by PaymentDTO.setDiscountCode; calling setDiscountCode2 directly leaves
         * the outer DiscountCode unchanged.
         */
        @Expose
        @SerializedName("DiscountCode")
        private String discountCode = "";

        public void setDiscountCode2(String discountCode) {
            this.discountCode = discountCode;
        }

        /**
         * This field and IsPaidByTravelcard have no setters in this class, so they are sent as 0
         * and false unless filled by reflection.
         */
        @Expose
        @SerializedName("EntrustSell")
        private int entrustSell = 0;

        @Expose
        @SerializedName("IsPaidByTravelcard")
        private Boolean isPaidByTravelcard = false;

        /**
         * Empty no-arg constructor that PaymentDTO's field initializer uses; every field keeps the
         * initial value declared above.
         */
        public DeliveryInfo() {
        }
    }
}
