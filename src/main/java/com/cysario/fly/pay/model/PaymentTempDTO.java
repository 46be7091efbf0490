/*
 * Holds the buyer's checkout choices and converts them into a PaymentDTO: items and their options,
 * group coupon, amounts, payment method and card data, delivery type and pickup stores, receiver
 * and buyer details, and invoice. Most members are plain accessors, but some setters also record
 * derived state: the card setters fill creditDataType, setGroupCouponInfo switches on coupon mode,
 * and setLastMemberDelivery fills the delivery type and store info. transformToPaymentDTO ties
 * this together. It copies the fields, builds an options string and an address string through the
 * private builders, and picks the main payment type by applying rules in order, with later ones
 * overwriting earlier ones. Because the class is Serializable, serializing it fails if any
 * non-null field holds an object that is not serializable.
 */
package com.cysario.fly.pay.model;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercash.model.MemberCashDTO;
import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.cysario.fly.pay.PayPaymentMethodsFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PaymentTempDTO implements Serializable {
    //-------付款選擇區塊
    //尺寸、顏色的Id與數量
    private List<ShoppingItem> shoppingItems;
    //團購優惠券的選擇
    private boolean isGroupCoupon = false;
    /**
     * Meaningful only after setGroupCouponInfo, which also sets isGroupCoupon. getResultQuantity
     * then uses its bought quantity as a modulo divisor, so that value must be nonzero or an
     * ArithmeticException is thrown.
     */
    private GroupCouponInfoDTO groupCouponInfo;

    //Payment主要物件
    //1.見"付款金額"
    //2.見"付款方式"
    //3.見"物流方式"
    //4.見"發票資訊"

    //-------付款金額
    //5. 原價
    private double price = 0;
    //6. 運費
    private double shippingFee = 0;
    //7. 配送方式
    private int howToDelivery;

    //8.購買數量
    private int boughtQuantity = 0;
    //9.總數量
    private int totalQuantity = 0;
    //10.折扣後金額
    private int mDiscountCost = 0;

    //-------付款方式
    //11.通路
    private int channel = 0;
    /**
     * Copied unchanged into the payment as its reference ext id.
     */
    private String extId;
    //-------物流方式
    //13.收件人資訊
    private PaymentUserData mReceiverDetailDTO;
    private boolean isLastMemberDeliverySet;
    /**
     * In transformToPaymentDTO this type decides which stored pickup store is sent and which
     * store-pickup main payment type applies. It must be non-null whenever home delivery is true
     * and a receiver is set, because its getValue() is called there.
     */
    private ProductDeliveryType deliveryType;
    /**
     * Both store infos are kept side by side and only the delivery type decides which one is sent,
     * so switching type does not erase the other store.
     */
    private PickupStoreDTO sevenStoreInfo;
    private PickupStoreDTO famiStoreInfo;
    //14.購買人資訊
    private PaymentUserData mBuyerDetailDTO;

    //-------發票資訊
    //15.發票資訊
    private MemberCenterSettingDTO.InvoiceWithType mInvoiceWithType;
    /**
     * When true, transformToPaymentDTO copies no invoice fields at all, even if invoice data
     * exists.
     */
    private boolean mIsNoReceipt;

    /**
     * Optional; its id is sent as the store id only when the store is non-null.
     */
    private CheckOutDTO.StoreDTO store;

    /**
     * Must be set before transformToPaymentDTO, which calls toString on it without a null check.
     */
    private UUID bid;
    private UUID parentBid;
    private String dealName;

    /**
     * 將shoppingItems轉換為 名稱|^|Id,名稱|^|Id|#|數量，多個品項以||分隔
     */
    private String buildOptionsInfo() {

        // With no item list the string is only the quantity marker, for example "|#|3". It uses
        // getResultQuantity, so a coupon mismatch yields "|#|0". An empty but non-null list skips
        // this branch and returns "".
        if (this.shoppingItems == null) {
            //無尺寸及顏色
            return "|#|" + getResultQuantity();
        }

        String result = "";

        for (int i = 0; i < shoppingItems.size(); i++) {
            ShoppingItem item = shoppingItems.get(i);
            List<CheckOutDTO.OptionItemDTO> itemOptions = item.getOptionItems();

            String oneItem = "";
            // Options within one item are joined with ",", and each option is written as its name,
            // "|^|", then its id.
            for (int j = 0; j < itemOptions.size(); j++) {
                CheckOutDTO.OptionItemDTO optionItemDTO = itemOptions.get(j);
                oneItem += optionItemDTO.getName() + "|^|" + optionItemDTO.getId();
                if (j != itemOptions.size() - 1) {
                    oneItem += ",";
                }
            }

            // Every item ends with its own quantity, even when it has no options. For example,
            // items [Red/r, M/m] x2 and [] x1 give "Red|^|r,M|^|m|#|2|||#|1". This uses the item's
            // quantity, not getResultQuantity.
            oneItem += "|#|" + item.getQuantity();
            result += oneItem;

            // "||" goes only between items, so the result never ends with a separator.
            if (i != shoppingItems.size() - 1) {
                result += "||";
            }
        }

        return result;
    }

    /**
     * 付款方式的選擇
     */
    private int mPayMethodSelection = 0;
    /**
     * A nonzero value means a cash discount was picked; only then is mCashCode sent as the
     * discount code.
     */
    private int mCashSelection;
    private String mCashCode;
    // 主要是Reply的中的訊息
    private PayReplyDTO mPayReplyDTO;
    /**
     * Starts non-null, but setCpaList may store null; getCpaList then recreates an empty list.
     */
    private List<String> cpaList = new ArrayList<String>();
    public String getCreditCardSecurityCode() {
        return creditCardSecurityCode;
    }

    public void setCreditCardSecurityCode(String creditCardSecurityCode) {
        this.creditCardSecurityCode = creditCardSecurityCode;
    }

    /**
     * Sent with the payment only when the pay method selection is 1, whatever creditDataType
     * holds.
     */
    private String creditCardSecurityCode;
    //信用卡-目前已存的信用卡
    private UserCreditCardDTO mUserCreditCardDTO;
    //信用卡-卡號與有效期限
    private MemberCenterSettingDTO.CreditCardDTO mCreditCardDTO;
    //1:已存的信用卡 2:卡號與有效期限
    private int creditDataType;

    private MemberCashDTO mMemberCashDTO;

    /**
     * Boxed and starts null. transformToPaymentDTO unboxes it inside a condition, so
     * setIsHomeDeliveryOrNot must be called first or a NullPointerException results.
     */
    private Boolean isHomeDelivery;
    private boolean isShoppingCart;
    private boolean isStoreDelivery;

    private int replyCode;
    private String replyMessage;

    /**
     * deviceId is sent with the payment; otpCode and otpMessage are only stored here and are not
     * read anywhere in this class.
     */
    private String deviceId;
    private String otpCode;
    private String otpMessage;
    public boolean isLastMemberDeliverySet() {
        return isLastMemberDeliverySet;
    }

    /**
     * Marks the saved delivery as applied even when the data is null, in which case the delivery
     * type falls back to Home.
     */
    public void setLastMemberDelivery(LastMemberDeliveryDTO lastMemberDeliveryData) {
        this.isLastMemberDeliverySet = true;
        if (lastMemberDeliveryData == null) {
            setProductDeliveryType(ProductDeliveryType.Home);
            return;
        }

        // A saved entry without a type also falls back to Home.
        ProductDeliveryType deliveryType = lastMemberDeliveryData.getProductDeliveryType();
        if (deliveryType == null) {
            deliveryType = ProductDeliveryType.Home;
        }

        setProductDeliveryType(deliveryType);

        // Store info is overwritten only when the saved entry is valid, so an invalid entry leaves
        // any earlier pickup store in place.
        if (lastMemberDeliveryData.isFamilyStoreDataVaild()) {
            setFamiStoreInfo(lastMemberDeliveryData.getFamilyStoreInfo());
        }

        if (lastMemberDeliveryData.isSevenStoreDataVaild()) {
            setSevenStoreInfo(lastMemberDeliveryData.getSevenStoreInfo());
        }
    }

    private MasterPassTransDataDTO mMasterPassTransDataDTO;

    private int mMasterPassSelection;
    private int bCash;
    private DiscountAmountDTO mDiscountAmountDTO;
    private String hppUrl;

    /**
     * Writes seven buyer values joined by "|", then "^", then the receiver part. For example,
     * buyer L,F,M,C,T,S,D and receiver N,M,C,T,S,D give "L|F|M|C|T|S|D^N|M|C|T|S|D|false".
     * mBuyerDetailDTO must be set beforehand, and string concatenation writes any null value as
     * the text "null".
     */
    private String buildAddressInfo() {
        String addressInfo = "";
        addressInfo += mBuyerDetailDTO.getLastName() + "|";
        addressInfo += mBuyerDetailDTO.getFirstName() + "|";
        addressInfo += mBuyerDetailDTO.getMobile() + "|";
        addressInfo += mBuyerDetailDTO.getCityId() + "|";
        addressInfo += mBuyerDetailDTO.getTownshipsId() + "|";
        addressInfo += mBuyerDetailDTO.getStreetId() + "|";
        addressInfo += mBuyerDetailDTO.getDescStreet();
        addressInfo += "^";

        // Without a receiver the string ends at "^"; with one, the receiver part always ends with
        // the literal "false".
        if (mReceiverDetailDTO != null) {
            addressInfo += mReceiverDetailDTO.getName() + "|";
            addressInfo += mReceiverDetailDTO.getMobile() + "|";
            addressInfo += mReceiverDetailDTO.getCityId() + "|";
            addressInfo += mReceiverDetailDTO.getTownshipsId() + "|";
            addressInfo += mReceiverDetailDTO.getStreetId() + "|";
            addressInfo += mReceiverDetailDTO.getDescStreet() + "|";
            addressInfo += String.valueOf(false);
        }
        return addressInfo;
    }

    /**
     * These helpers compare the raw selection with an enum's type code, while
     * transformToPaymentDTO also tests the literal codes 1, 3 and 5 directly.
     */
    private boolean isMasterPassSelected() {

        return mPayMethodSelection == PayPaymentMethodsFragment.PayMethodEnum.MasterPass.getType();
    }

    private boolean isAtmSelected() {
        return mPayMethodSelection == PayPaymentMethodsFragment.PayMethodEnum.ATM.getType();
    }

    private boolean isStorePickUpSelected() {
        return mPayMethodSelection == PayPaymentMethodsFragment.PayMethodEnum.StorePickUp.getType();
    }

    public List<ShoppingItem> getShoppingItems() {
        return shoppingItems;
    }

    public void setShoppingItems(List<ShoppingItem> shoppingItems) {
        this.shoppingItems = shoppingItems;
    }

    /**
     * Turns group coupon mode on for good, even when null is passed; nothing in this class turns
     * it off.
     */
    public void setGroupCouponInfo(GroupCouponInfoDTO groupCouponInfo) {

        this.isGroupCoupon = true;
        this.groupCouponInfo = groupCouponInfo;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(double shippingFee) {
        this.shippingFee = shippingFee;
    }

    public int getHowToDelivery() {
        return howToDelivery;
    }

    public void setHowToDelivery(int howToDelivery) {
        this.howToDelivery = howToDelivery;
    }

    public int getBoughtQuantity() {
        return boughtQuantity;
    }

    public void setBoughtQuantity(int boughtQuantity) {
        this.boughtQuantity = boughtQuantity;
    }

    /**
     * With a coupon, the quantity must be a whole multiple of the coupon's bought quantity. With
     * coupon 3, a boughtQuantity of 6 returns 6, but 7 gives 7 % 3 = 1, which is logged and
     * returned as 0 instead of throwing.
     */
    public int getResultQuantity() {
        if (isGroupCoupon) {
            if (boughtQuantity % groupCouponInfo.getBoughtQuantity() != 0) {
                LogUtils.logAndRecordMessage("boughtQuantity(" + boughtQuantity + ")%this.groupCouponInfo.getBoughtQuantity()" +
                        groupCouponInfo.getBoughtQuantity() + " should be zero, but is " +
                        (boughtQuantity % groupCouponInfo.getBoughtQuantity()));
                return 0;
            }
        }

        return boughtQuantity;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    /**
     * Returns the field itself, so anything a caller adds to the list is what
     * transformToPaymentDTO later passes on.
     */
    public List<String> getCpaList() {
        if (cpaList == null) {
            cpaList = new ArrayList<>();
        }
        return cpaList;
    }

    public void setCpaList(List<String> cpaList) {
        this.cpaList = cpaList;
    }

    public ProductDeliveryType getProductDeliveryType() {
        return deliveryType;
    }

    public void setProductDeliveryType(ProductDeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public PickupStoreDTO getSevenStoreInfo() {
        return sevenStoreInfo;
    }

    public void setSevenStoreInfo(PickupStoreDTO sevenStoreInfo) {
        this.sevenStoreInfo = sevenStoreInfo;
    }

    public PickupStoreDTO getFamiStoreInfo() {
        return famiStoreInfo;
    }

    public void setFamiStoreInfo(PickupStoreDTO famiStoreInfo) {
        this.famiStoreInfo = famiStoreInfo;
    }

    public PaymentUserData getReceiverDetailDTO() {
        return mReceiverDetailDTO;
    }

    public void setReceiverDetailDTO(PaymentUserData mReceiverDetailDTO) {
        this.mReceiverDetailDTO = mReceiverDetailDTO;
    }

    public void setBuyerDetailDTO(PaymentUserData mBuyerDetailDTO) {
        this.mBuyerDetailDTO = mBuyerDetailDTO;

    }

    public PaymentUserData getBuyerDetailDTO() {
        return mBuyerDetailDTO;
    }

    public MemberCenterSettingDTO.InvoiceWithType getInvoiceWithType() {
        return mInvoiceWithType;
    }

    public void setInvoiceWithType(MemberCenterSettingDTO.InvoiceWithType mInvoiceWithType) {
        this.mInvoiceWithType = mInvoiceWithType;
    }

    public int getBCash() {
        return bCash;
    }

    /**
     * The cast truncates toward zero, so 99.9 becomes 99. Values beyond the int range saturate at
     * Integer.MAX_VALUE or MIN_VALUE, and NaN becomes 0. setSCash and setDiscountCost behave the
     * same way.
     */
    public void setBCash(double bCash) {
        this.bCash = (int) bCash;
    }

    public int getSCash() {
        return sCash;
    }

    public void setSCash(double sCash) {
        this.sCash = (int) sCash;
    }

    public int getPayMethodSelection() {
        return mPayMethodSelection;
    }

    public void setPayMethodSelection(int mPayMethodSelection) {
        this.mPayMethodSelection = mPayMethodSelection;
    }

    public int getCashSelection() {
        return mCashSelection;
    }

    public void setCashSelection(int mCashSelection) {
        this.mCashSelection = mCashSelection;
    }

    public String getCashCode() {
        return mCashCode;
    }

    public void setCashCode(String mCashCode) {
        this.mCashCode = mCashCode;
    }

    public UserCreditCardDTO getUserCreditCardDTO() {
        return mUserCreditCardDTO;
    }

    /**
     * Each card setter records in creditDataType which one was called last. The other card object
     * is kept but ignored by transformToPaymentDTO.
     */
    public void setUserCreditCardDTO(UserCreditCardDTO mUserCreditCardDTO) {
        this.creditDataType = 1;
        this.mUserCreditCardDTO = mUserCreditCardDTO;
    }

    public MemberCenterSettingDTO.CreditCardDTO getCreditCardDTO() {
        return mCreditCardDTO;
    }

    public void setCreditCardDTO(MemberCenterSettingDTO.CreditCardDTO mCreditCardDTO) {
        this.creditDataType = 2;
        this.mCreditCardDTO = mCreditCardDTO;
    }

    public int getCreditDataType() {
        return creditDataType;
    }

    public MemberCashDTO getMemberCashDTO() {
        return mMemberCashDTO;
    }

    public void setMemberCashDTO(MemberCashDTO mMemberCashDTO) {
        this.mMemberCashDTO = mMemberCashDTO;
    }

    public Boolean isHomeDelivery() {
        return isHomeDelivery;
    }

    public void setIsHomeDeliveryOrNot(Boolean isHomeDelivery) {
        this.isHomeDelivery = isHomeDelivery;
    }

    public boolean isShoppingCart() {
        return isShoppingCart;
    }

    public void setIsShoppingCartOrNot(boolean isShoppingCart) {
        this.isShoppingCart = isShoppingCart;
    }

    public MasterPassTransDataDTO getMasterPassTransDataDTO() {
        return mMasterPassTransDataDTO;
    }

    public void setMasterPassTransDataDTO(MasterPassTransDataDTO mMasterPassTransDataDTO) {
        this.mMasterPassTransDataDTO = mMasterPassTransDataDTO;
    }

    public int getMasterPassSelection() {
        return mMasterPassSelection;
    }

    public void setMasterPassSelection(int mMasterPassSelection) {
        this.mMasterPassSelection = mMasterPassSelection;
    }

    public String getHppUrl() {
        return hppUrl;
    }

    public void setHppUrl(String hppUrl) {
        this.hppUrl = hppUrl;
    }

    public int getDiscountCost() {
        return mDiscountCost;
    }

    public void setDiscountCost(double discountCost) {
        this.mDiscountCost = (int) discountCost;
    }

    public DiscountAmountDTO getDiscountAmountDTO() {
        return mDiscountAmountDTO;
    }

    public void setDiscountAmountDTO(DiscountAmountDTO mDiscountAmountDTO) {
        this.mDiscountAmountDTO = mDiscountAmountDTO;
    }

    public UUID getBid() {
        return bid;
    }

    public void setBid(UUID bid) {
        this.bid = bid;
    }

    public UUID getParentBid() {
        return parentBid;
    }

    public void setParentBid(UUID parentBid) {
        this.parentBid = parentBid;
    }

    public PayReplyDTO getPayReplyDTO() {
        return mPayReplyDTO;
    }

    public void setPayReplyDTO(PayReplyDTO mPayReplyDTO) {
        this.mPayReplyDTO = mPayReplyDTO;
    }

    public String getDealName() {
        return dealName;
    }

    public void setDealName(String dealName) {
        this.dealName = dealName;
    }

    public CheckOutDTO.StoreDTO getStore() {
        return store;
    }

    public void setStore(CheckOutDTO.StoreDTO store) {
        this.store = store;
    }

    public void setIsNoReceipt(boolean isNoReceipt) {
        this.mIsNoReceipt = isNoReceipt;
    }

    public boolean isNoReceipt() {
        return mIsNoReceipt;
    }

    public boolean isSevenBtnEnable() {
        return sevenBtnEnable;
    }

    public void setSevenBtnEnable(boolean sevenBtnEnable) {
        this.sevenBtnEnable = sevenBtnEnable;
    }

    public boolean isFamiBtnEnable() {
        return famiBtnEnable;
    }

    public void setFamiBtnEnable(boolean famiBtnEnable) {
        this.famiBtnEnable = famiBtnEnable;
    }

    public void setStoreDelivery(boolean isStoreDelivery) {
        this.isStoreDelivery = isStoreDelivery;
    }

    public boolean isStoreDelivery() {
        return isStoreDelivery;
    }
    public int getReplyCode() {
        return replyCode;
    }

    public void setReplyCode(int replyCode) {
        this.replyCode = replyCode;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public String getOtpMessage() {
        return otpMessage;
    }

    public void setOtpMessage(String otpMessage) {
        this.otpMessage = otpMessage;
    }

    public boolean isPayByCreditCard() {
        return mPayMethodSelection == PayPaymentMethodsFragment.PayMethodEnum.CREDIT.getType();
    }

    // 全家按鈕是否啟用
    private boolean famiBtnEnable;
    // 7-11按鈕是否啟用
    private boolean sevenBtnEnable;

    private int sCash;

    /**
     * Builds a new PaymentDTO from the collected state. The invoice-with-type, bid, buyer details
     * and isHomeDelivery must all be set first, since each is dereferenced without a null check.
     */
    public PaymentDTO transformToPaymentDTO() {
        PaymentDTO result = new PaymentDTO();

        //發票
        PaymentDTO.DeliveryInfo info = result.getDeliveryInfo();
        info.setSellerType(getChannel());
        info.setDeliveryType(getHowToDelivery());
        // getInvoiceWithType() is dereferenced directly; only the data it holds may be null.
        MemberCenterSettingDTO.InvoiceDTO invoiceData = getInvoiceWithType().getData();
        if (!mIsNoReceipt && (invoiceData != null)) {
            info.setCarrierType(invoiceData.getCarrierType());
            info.setCarrierId(invoiceData.getCarrierId());
            info.setLoveCode(invoiceData.getLoveCode());
            info.setVersion(invoiceData.getVersion());
            info.setInvoiceType(invoiceData.getInvoiceType());
            info.setCompanyTitle(invoiceData.getCompanyTitle());
            info.setUnifiedSerialNumber(invoiceData.getUnifiedSerialNumber());

            info.setIsEinvoice(invoiceData.isIsEinvoice());
            info.setInvoiceBuyerName(invoiceData.getInvoiceBuyerName());
            info.setInvoiceBuyerAddress(invoiceData.getInvoiceBuyerAddress());
            info.setReceiptsType(invoiceData.getReceiptsType());
            // The receipts type is written both on the delivery info and on the payment itself.
            result.setDonationReceiptsType(invoiceData.getReceiptsType());
        }

        //收件人
        PaymentUserData receiverDTO = getReceiverDetailDTO();
        // Receiver and pickup-store data are sent only for home delivery with a receiver. A
        // delivery type other than Fami or SevenEleven sends no pickup store.
        if (isHomeDelivery && receiverDTO != null) {
            info.setWriteAddress(receiverDTO.getCompleteAddress());
            info.setWriteName(receiverDTO.getName());
            info.setPhone(receiverDTO.getMobile());
            info.setMemberDeliveryId(receiverDTO.getDeliveryId());
            info.setProductDeliveryType(getProductDeliveryType().getValue());

            if (this.getProductDeliveryType() == ProductDeliveryType.Fami) {
                PickupStoreDTO famiStoreInfo = this.getFamiStoreInfo();
                info.setPickupStore(famiStoreInfo);
            } else if (this.getProductDeliveryType() == ProductDeliveryType.SevenEleven) {
                PickupStoreDTO sevenStoreInfo = this.getSevenStoreInfo();
                info.setPickupStore(sevenStoreInfo);
            }
        }

        result.setBid(getBid().toString());
        //付款金額
        result.setShippingFee(getShippingFee());
        // getResultQuantity can be 0 after a coupon mismatch, and that 0 is sent as it is.
        result.setQuantity(getResultQuantity());

        result.setBCash(getBCash());
        result.setSCash(getSCash());
        // The amount is the truncated discounted cost; price and shipping fee are not added into
        // it here.
        result.setAmount(getDiscountCost());
        if (getCashSelection() != 0) {
            result.setDiscountCode(getCashCode());
        }

        if (getStore() != null) {
            result.setStoreId(getStore().getId().toString());
        }

        //尺寸及顏色
        result.setOptions(buildOptionsInfo());
        result.setIsHomeDelivery(isHomeDelivery());
        result.setIsPayByATM(isAtmSelected());
        // The main payment type may be set several times below, and each later matching rule
        // overwrites it. So when more than one applies, the order ATM, credit card, store pickup,
        // Masterpass, LinePay decides the final value.
        if (isAtmSelected()) {
            result.setMainPaymentType(MainPaymentTypeEnum.ATM.getValue());
        }

        result.setIsShoppingCart(isShoppingCart());
        //信用卡
        if (getPayMethodSelection() == 1) {
            if (getCreditDataType() == 1) {
                UserCreditCardDTO cardDTO = getUserCreditCardDTO();
                if (cardDTO != null) {
                    result.setCreditCardGuid(cardDTO.getCardGuid());
                }
            } else if (getCreditDataType() == 2) {
                MemberCenterSettingDTO.CreditCardDTO cardDTO = getCreditCardDTO();
                if (cardDTO != null) {
                    result.setCreditCardNumber(cardDTO.getNumber());
                    result.setCreditCardExpireMonth(cardDTO.getMonth());
                    result.setCreditCardExpireYear(cardDTO.getYear());
                }
            }
            result.setMainPaymentType(MainPaymentTypeEnum.CreditCard.getValue());
            result.setCreditCardSecurityCode(creditCardSecurityCode);
        }

        // Store pickup with a delivery type other than Fami or SevenEleven leaves the main payment
        // type unchanged.
        if (isStorePickUpSelected()) {
            if (this.getProductDeliveryType() == ProductDeliveryType.Fami) {
                result.setMainPaymentType(MainPaymentTypeEnum.FamilyIsp.getValue());
            } else if (this.getProductDeliveryType() == ProductDeliveryType.SevenEleven) {
                result.setMainPaymentType(MainPaymentTypeEnum.SevenIsp.getValue());
            }
        }

        result.setAddressInfo(buildAddressInfo());
        result.setReferenceExtId(getExtId());
        // This flag comes from the enum comparison. The Masterpass block below instead tests the
        // literal 3 and also requires transaction data.
        result.setIsMasterPass(isMasterPassSelected());

        //MasterPass
        if (getPayMethodSelection() == 3
                && getMasterPassTransDataDTO() != null) {
            result.setMainPaymentType(MainPaymentTypeEnum.Masterpass.getValue());
            result.setMasterPassTransData(getMasterPassTransDataDTO());
        }

        //LinePay
        if (getPayMethodSelection() == 5) {
            result.setMainPaymentType(MainPaymentTypeEnum.LinePay.getValue());
        }

        result.setCpaList(getCpaList());
        result.setDeviceId(getDeviceId());

        return result;
    }
}
