/*
 * Models one user's membership card as parsed from JSON by Gson. It holds the card's own settings
 * and progress figures, plus nested lists of CardInfoDTO entries, ProductDTO deals, LogsDTO
 * records and StoreInfoDTO branches. Each field is filled from the key in its @SerializedName
 * annotation, so a key missing from the JSON leaves the field at its Java default: null, 0, 0.0 or
 * false. Some getters turn null into an empty string or a fresh empty list so callers can skip
 * null checks, while the rest return the raw field. The class and its nested types implement
 * Serializable.
 */
package com.cysario.fly.myrfcard.model;

import com.cysario.fly.deal.product.ProductDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 取得使用者會員卡資訊
 */
public class UerMembershipCardsDTO implements Serializable{
    /**
     * Fixed stream version id. Altering it breaks deserialization of instances written earlier.
     */
    private static final long serialVersionUID = -3394142491473264149L;
    @SerializedName("AmountNeeded")
    private double AmountNeeded;//達到所需的消費金額。
    @SerializedName("AmountTotal")
    private double AmountTotal;//達到所需的累積消費金額。
    @SerializedName("BackgroundColor")
    private String BackgroundColor;//卡背景色。
    @SerializedName("BackgroundImage")
    private String BackgroundImage;//卡背景圖。
    @SerializedName("CardQRCodeUrl")
    private String CardQRCodeUrl;//個人會員卡 QR Code
    @SerializedName("CardValidDate")
    private String CardValidDate;//會員卡到期日。
    /**
     * getCards returns this list as stored, so it is null when the key is absent. Unlike DealList,
     * it has no empty-list fallback.
     */
    @SerializedName("Cards")
    private ArrayList<CardInfoDTO> Cards;//可使用優惠卡清單
    @SerializedName("CloseTime")
    private String CloseTime;//結束時間。
    @SerializedName("ConditionalLogic")
    private int ConditionalLogic;//條件邏輯
    @SerializedName("DealList")
    private ArrayList<ProductDTO> DealList;//檔次清單
    @SerializedName("Enabled")
    private boolean Enabled;//是否啟用。
    @SerializedName("IconImagePath")
    private String IconImagePath;//圖示路徑。
    @SerializedName("Instruction")
    private String Instruction;//指南說明。
    @SerializedName("LastModifyTime")
    private String LastModifyTime;//最後修改時間。
    @SerializedName("Level")
    private int Level;//等級。
    @SerializedName("Logs")
    private ArrayList<LogsDTO> Logs;//相關記錄
    @SerializedName("OpenTime")
    private String OpenTime;//開始時間。
    /**
     * Together with OrderNeeded this gives a count and its target. For example, 3 here and 5 there
     * means 2 more are needed, but no such arithmetic is done in this class.
     */
    @SerializedName("OrderCount")
    private int OrderCount;//達到所屬等級的累計刷卡次數。
    @SerializedName("OrderNeeded")
    private int OrderNeeded;//達到所需的刷卡次數。
    @SerializedName("OtherPremiums")
    private String OtherPremiums;//其他優惠描述。
    @SerializedName("PaymentPercent")
    private double PaymentPercent;//優惠折數。
    @SerializedName("SellerCardType")
    private int SellerCardType;//卡類型。
    /**
     * The JSON key is SellerFullCardPath while the field and its getter say ImagePath. Parsing
     * follows the annotation value, so the field can be renamed freely as long as the annotation
     * string stays the same.
     */
    @SerializedName("SellerFullCardPath")
    private String SellerFullCardImagePath;//卡片全圖。
    @SerializedName("SellerFullCardThumbnailPath")
    private String SellerFullCardThumbnailPath;//卡片全圖之縮圖。
    @SerializedName("SellerImagePath")
    private String SellerImagePath;//卡片圖檔。
    @SerializedName("SellerIntro")
    private ArrayList<String> SellerIntro;//預設票券描述或商家自訂票券描述。
    @SerializedName("SellerName")
    private String SellerName;//商家名稱。
    @SerializedName("SellerServiceImgPath")
    private ArrayList<String> SellerServiceImgPath;//適用板卡。
    @SerializedName("SellerServiceImgThumbnailPath")
    private ArrayList<String> SellerServiceImgThumbnailPath;//適用板卡縮圖。
    @SerializedName("SellerSrndgImgPath")
    private ArrayList<String> SellerSrndgImgPath;//進場動畫。
    @SerializedName("SellerSrndgThumbnailPath")
    private ArrayList<String> SellerSrndgThumbnailPath;//進場動畫縮圖。
    /**
     * Branch list reusing StoreInfoDTO. Each element is parsed with that class's own key mapping.
     */
    @SerializedName("Stores")
    private ArrayList<StoreInfoDTO> Stores;//商家分店資訊
    @SerializedName("UserCardId")
    private int UserCardId;//會員卡編號。
    @SerializedName("UserCardNo")
    private String UserCardNo;//會員卡號碼。
    @SerializedName("UserSeq")
    private int UserSeq;//會員編號。

    /**
     * Unlike the other fields, these two carry an m prefix. That is why their accessors are
     * getmOfferDescription and getmGroupId, while the JSON keys stay unprefixed.
     */
    @SerializedName("OfferDescription")
    private String mOfferDescription;
    /**
     * Boxed Integer, so a missing key leaves it null, whereas the int fields default to 0.
     * Unboxing the getter's result without a null check throws a NullPointerException.
     */
    @SerializedName("GroupId")
    private Integer mGroupId;

    /**
     * Returned as the raw JSON string. No date parsing or format check happens in this class.
     */
    public String getCardValidDate() {
        return CardValidDate;
    }

    public int getUserCardId() {
        return UserCardId;
    }

    public String getUserCardNo() {
        return UserCardNo;
    }

    /**
     * One element of the Cards list. It repeats several of the outer card's keys, such as Level,
     * AmountNeeded, OrderNeeded and PaymentPercent, for each listed card. Its fields are
     * package-private, so code in the same package can read them directly without the getters.
     */
    public class CardInfoDTO implements Serializable{
        /**
         * Its own stream version id, independent of the outer class's constant.
         */
        private static final long serialVersionUID = -7327612415229250759L;
        @SerializedName("AmountNeeded")
        double  AmountNeeded;//達到所需的消費金額。
        @SerializedName("AvailableDateDesc")
        String  AvailableDateDesc;//使用期限與方式文字敘述。
        @SerializedName("AvailableDateType")
        int  AvailableDateType;//使用期限與方式。
        @SerializedName("CardId")
        int  CardId;//會員卡編號。
        @SerializedName("CloseTime")
        String  CloseTime;//結束時間。
        @SerializedName("CombineUse")
        boolean  CombineUse;//是否可與其他卡別折扣併用。
        @SerializedName("ConditionalLogic")
        int  ConditionalLogic;//條件邏輯
        @SerializedName("Enabled")
        boolean  Enabled;//是否啟用。
        @SerializedName("Instruction")
        String  Instruction;//指南說明。
        @SerializedName("Level")
        int  Level;//等級。
        @SerializedName("OpenTime")
        String  OpenTime;//開始時間。
        @SerializedName("OrderNeeded")
        int  OrderNeeded;//達到所需的刷卡次數。
        @SerializedName("OtherPremiums")
        String  OtherPremiums;//其他優惠描述
        @SerializedName("PaymentPercent")
        double  PaymentPercent;//優惠折數
        public double getAmountNeeded() {
            return AmountNeeded;
        }
        public String getAvailableDateDesc() {
            return AvailableDateDesc;
        }
        public int getAvailableDateType() {
            return AvailableDateType;
        }
        public int getCardId() {
            return CardId;
        }
        public String getCloseTime() {
            return CloseTime;
        }
        public int getConditionalLogic() {
            return ConditionalLogic;
        }
        public String getInstruction() {
            return Instruction;
        }
        public int getLevel() {
            return Level;
        }
        public String getOpenTime() {
            return OpenTime;
        }
        public int getOrderNeeded() {
            return OrderNeeded;
        }
        public String getOtherPremiums() {
            return OtherPremiums;
        }
        public double getPaymentPercent() {
            return PaymentPercent;
        }
        public boolean isCombineUse() {
            return CombineUse;
        }
        public boolean isEnabled() {
            return Enabled;
        }
        public void setAmountNeeded(double amountNeeded) {
            AmountNeeded = amountNeeded;
        }
        public void setAvailableDateDesc(String availableDateDesc) {
            AvailableDateDesc = availableDateDesc;
        }
        public void setAvailableDateType(int availableDateType) {
            AvailableDateType = availableDateType;
        }
        public void setCardId(int cardId) {
            CardId = cardId;
        }
        public void setCloseTime(String closeTime) {
            CloseTime = closeTime;
        }
        public void setCombineUse(boolean combineUse) {
            CombineUse = combineUse;
        }
        public void setConditionalLogic(int conditionalLogic) {
            ConditionalLogic = conditionalLogic;
        }
        public void setEnabled(boolean enabled) {
            Enabled = enabled;
        }
        public void setInstruction(String instruction) {
            Instruction = instruction;
        }
        public void setLevel(int level) {
            Level = level;
        }
        public void setOpenTime(String openTime) {
            OpenTime = openTime;
        }
        public void setOrderNeeded(int orderNeeded) {
            OrderNeeded = orderNeeded;
        }
        public void setOtherPremiums(String otherPremiums) {
            OtherPremiums = otherPremiums;
        }
        public void setPaymentPercent(double paymentPercent) {
            PaymentPercent = paymentPercent;
        }
    }
    public double getAmountNeeded() {
        return AmountNeeded;
    }
    public double getAmountTotal() {
        return AmountTotal;
    }
    public String getBackgroundColor() {
        return BackgroundColor;
    }
    public String getBackgroundImage() {
        return BackgroundImage;
    }
    public String getCardQRCodeUrl() {
        return CardQRCodeUrl;
    }
    public ArrayList<CardInfoDTO> getCards() {
        return Cards;
    }
    public String getCloseTime() {
        return CloseTime;
    }
    public int getConditionalLogic() {
        return ConditionalLogic;
    }
    public ArrayList<ProductDTO> getDealList() {
        // Returns a new empty list when the field is null. That list is not stored, so items added
        // to it are lost and the next call returns another new list. Call setDealList to attach
        // data.
        if(DealList==null)
            return new ArrayList<>();
        return DealList;
    }
    public String getIconImagePath() {
        return IconImagePath;
    }
    public String getInstruction() {
        return Instruction;
    }
    public String getLastModifyTime() {
        return LastModifyTime;
    }
    public int getLevel() {
        return Level;
    }
    /**
     * Returns the stored list unchanged, which may be null when the JSON had no Logs key.
     */
    public ArrayList<LogsDTO> getLogs() {
        return Logs;
    }
    public String getOpenTime() {
        return OpenTime;
    }
    public int getOrderCount() {
        return OrderCount;
    }
    public int getOrderNeeded() {
        return OrderNeeded;
    }
    public String getOtherPremiums() {
        return OtherPremiums;
    }
    public double getPaymentPercent() {
        return PaymentPercent;
    }
    public int getSellerCardType() {
        return SellerCardType;
    }
    public String getSellerFullCardImagePath() {
        // Null becomes an empty string. An empty value and a missing one look the same to callers,
        // and the string getters above and below without this fallback can still return null.
        return SellerFullCardImagePath==null?"":SellerFullCardImagePath;
    }
    public String getSellerFullCardThumbnailPath() {
        return SellerFullCardThumbnailPath==null?"": SellerFullCardThumbnailPath;
    }
    public String getSellerImagePath() {
        return SellerImagePath==null?"":SellerImagePath;
    }
    public ArrayList<String> getSellerIntro() {
        // Uses the same non-storing empty-list fallback as getDealList.
        if(SellerIntro == null)
            return new ArrayList<>();
        return SellerIntro;
    }
    public String getSellerName() {
        return SellerName;
    }
    public ArrayList<String> getSellerServiceImgPath() {
        // Nothing here pairs this list with the thumbnail list from the next getter. The two can
        // differ in length, so check both sizes before indexing them together.
        if(SellerServiceImgPath==null)
            return new ArrayList<>();
        return SellerServiceImgPath;
    }
    public ArrayList<String> getSellerServiceImgThumbnailPath() {
        if(SellerServiceImgThumbnailPath==null)
            return new ArrayList<>();
        return SellerServiceImgThumbnailPath;
    }
    public ArrayList<String> getSellerSrndgImgPath() {
        // Uses the same fallback as above. A null field and an empty JSON array both give callers
        // an empty list.
        if(SellerSrndgImgPath == null)
            return new ArrayList<>();
        return SellerSrndgImgPath;
    }
    public ArrayList<String> getSellerSrndgThumbnailPath() {
        if(SellerSrndgThumbnailPath==null)
            return new ArrayList<>();
        return SellerSrndgThumbnailPath;
    }
    /**
     * Returns the raw branch list with no fallback, so a card without a Stores key yields null
     * here.
     */
    public ArrayList<StoreInfoDTO> getStores() {
        return Stores;
    }
    public int getUserSeq() {
        return UserSeq;
    }
    public void setAmountNeeded(double amountNeeded) {
        AmountNeeded = amountNeeded;
    }
    public void setAmountTotal(double amountTotal) {
        AmountTotal = amountTotal;
    }
    public void setBackgroundColor(String backgroundColor) {
        BackgroundColor = backgroundColor;
    }
    public void setBackgroundImage(String backgroundImage) {
        BackgroundImage = backgroundImage;
    }
    public void setCardQRCodeUrl(String cardQRCodeUrl) {
        CardQRCodeUrl = cardQRCodeUrl;
    }
    public void setCloseTime(String closeTime) {
        CloseTime = closeTime;
    }
    public void setCards(ArrayList<CardInfoDTO> cards) {
        Cards = cards;
    }
    public void setConditionalLogic(int conditionalLogic) {
        ConditionalLogic = conditionalLogic;
    }
    public void setDealList(ArrayList<ProductDTO> dealList) {
        DealList = dealList;
    }
    public void setEnabled(boolean enabled) {
        Enabled = enabled;
    }
    public void setIconImagePath(String iconImagePath) {
        IconImagePath = iconImagePath;
    }
    public void setInstruction(String instruction) {
        Instruction = instruction;
    }
    public void setLastModifyTime(String lastModifyTime) {
        LastModifyTime = lastModifyTime;
    }
    public void setLevel(int level) {
        Level = level;
    }
    public void setLogs(ArrayList<LogsDTO> logs) {
        Logs = logs;
    }
    public void setOpenTime(String openTime) {
        OpenTime = openTime;
    }
    public void setOrderCount(int orderCount) {
        OrderCount = orderCount;
    }
    public void setOrderNeeded(int orderNeeded) {
        OrderNeeded = orderNeeded;
    }
    public void setOtherPremiums(String otherPremiums) {
        OtherPremiums = otherPremiums;
    }
    public void setPaymentPercent(double paymentPercent) {
        PaymentPercent = paymentPercent;
    }
    public void setStores(ArrayList<StoreInfoDTO> stores) {
        Stores = stores;
    }
    public void setUserCardId(int userCardId) {
        UserCardId = userCardId;
    }
    public void setUserCardNo(String userCardNo) {
        UserCardNo = userCardNo;
    }
    public void setUserSeq(int userSeq) {
        UserSeq = userSeq;
    }
    /**
     * Static accessor for the version constant, independent of any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }


    public String getmOfferDescription() {
        return mOfferDescription;
    }

    public void setmOfferDescription(String mOfferDescription) {
        this.mOfferDescription = mOfferDescription;
    }

    public Integer getmGroupId() {
        return mGroupId;
    }

    public void setmGroupId(Integer mGroupId) {
        this.mGroupId = mGroupId;
    }

    /**
     * One entry of the card's record: what happened and when.
     */
    public static class LogsDTO implements Serializable {
        /**
         * A static nested class, so entries are built without an outer card instance. Both values
         * are kept as raw JSON strings, and with no setters they change only through
         * deserialization.
         */
        @SerializedName("Memo")
        private String Memo;
        @SerializedName("LogTime")
        private String LogTime;

        public String getMemo() {
            return Memo;
        }

        /**
         * The time is returned exactly as sent, without parsing. Any ordering of entries therefore
         * comes from the list order in the JSON.
         */
        public String getLogTime() {
            return LogTime;
        }
    }
}
