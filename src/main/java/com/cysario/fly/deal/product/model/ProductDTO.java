/*
 * Product record that Gson fills from JSON using the annotated keys. Getters smooth over missing
 * data: null strings and lists come back empty, and prices stored as double or float are returned
 * as whole numbers cut toward zero. The start and end times arrive as strings; they are parsed on
 * first request and cached, as are day-only calendar copies of them. getSquareImagePath likewise
 * rewrites its path on first read and stores the result.
 */
package com.cysario.fly.deal.product.model;

import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.evaluation.model.EvaluationDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

public class ProductDTO implements Serializable {

    private static final long serialVersionUID = 4774051367553571046L;
    @SerializedName("Bid")
    private UUID Bid;
    @SerializedName("DealName")
    private String DealName;
    @SerializedName("Location")
    private String Location;
    @SerializedName("ImagePath")
    private String ImagePath;
    @SerializedName("SquareImagePath")
    private String squareImagePath;
    /**
     * Decimal prices from JSON; the int getters drop the fraction, so 199.9 reads as 199.
     */
    @SerializedName("Price")
    private double Price;
    @SerializedName("OriginalPrice")
    private double OriPrice;
    @SerializedName("ShowUnit")
    private String ShowUnit;
    @SerializedName("BehaviorType")
    private int BehaviorType;
    /**
     * The JSON key SoldNum maps here; getSoldStatus writes this count into ShowUnit.
     */
    @SerializedName("SoldNum")
    private int SoldNumShow;
    /**
     * Raw date strings, turned into Date values by DateUtility on first use.
     */
    @SerializedName("DealStartTime")
    private String DealStartTime;
    @SerializedName("DealEndTime")
    private String DealEndTime;
    @SerializedName("SoldOut")
    private boolean SoldOut;
    @SerializedName("DiscountPrice")
    private float DiscountPrice;
    @SerializedName("DisplayPrice")
    private double DisplayPrice;
    @SerializedName("IsMultiDeal")
    private boolean IsMultiDeal;
    /**
     * Tag ids, left null by Gson when the key is absent.
     */
    @SerializedName("DealTags")
    private ArrayList<Integer> DealTags;
    @SerializedName("Seq")
    private int seq;
    @SerializedName("EveryDayNewDeal")
    private int EveryDayNewDeal;
    @SerializedName("Categories")
    private ArrayList<Integer> Categories;
    @SerializedName("DiscountDisplayType")
    private int DiscountDisplayType;
    @SerializedName("DiscountString")
    private String DiscountString;
    @SerializedName("DeliveryType")
    private int deliveryType;
    @SerializedName("EnableShipByIsp")
    private boolean enableShipByIsp;
    @SerializedName("FreightAmount")
    private int freightAmount;

    @SerializedName("DealEvaluate")
    private EvaluationDTO mEvaluationDTO;

    /**
     * Filled by getStartTime and getEndTime, or set directly by the two parsed-time setters; while
     * a field is null, its string is parsed again on each call.
     */
    private Date mParsedStartTime;
    private Date mParsedEndTime;

    /**
     * Day-only copies of the parsed times, each built once by its calendar getter.
     */
    private GregorianCalendar gregorianCalendarStartDate;
    private GregorianCalendar gregorianCalendarEndDate;

    public boolean enableShipByIsp() {
        return enableShipByIsp;
    }

    public int getBehaviorType() {
        return BehaviorType;
    }

    public void setBehaviorType(int behaviorType) {
        BehaviorType = behaviorType;
    }

    public ArrayList<Integer> getCategories() {
        // A missing list yields a new empty list on each call, so adding to it does not change
        // this object.
        if (Categories == null) {
            return new ArrayList<>();
        }
        return Categories;
    }

    public void setCategories(ArrayList<Integer> categories) {
        Categories = categories;
    }

    public ArrayList<Integer> getDealTag() {

        if (DealTags == null) {
            return new ArrayList<>();
        }
        return DealTags;
    }

    public void setDealTags(ArrayList<Integer> dealTags) {
        DealTags = dealTags;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getDiscount() {

        if (DiscountString == null) {
            return "";
        }
        return DiscountString;
    }

    public void setDiscountString(String discountString) {
        DiscountString = discountString;
    }

    public int getDiscountDisplayType() {
        return DiscountDisplayType;
    }

    public void setDiscountDisplayType(int discountDisplayType) {
        DiscountDisplayType = discountDisplayType;
    }

    public int getDiscountPrice() {
        // The narrowing cast truncates, so 49.5 becomes 49.
        return (int) DiscountPrice;
    }

    public void setDiscountPrice(int discountPrice) {
        DiscountPrice = discountPrice;
    }

    /**
     * Read by the price sorts in the product list, which compare these truncated whole values.
     */
    public int getDisplayPrice() {
        return (int) DisplayPrice;
    }

    public void setDisplayPrice(double displayPrice) {
        DisplayPrice = displayPrice;
    }

    public void setDealName(String dealName) {
        DealName = dealName;
    }

    public void setDealStartTime(String dealStartTime) {
        DealStartTime = dealStartTime;
    }

    public Date getEndTime() {

        // Parses only when no cached Date exists; if the parse gives null, the next call tries
        // again.
        if (mParsedEndTime == null) {
            mParsedEndTime = DateUtility.parseDateTime(DealEndTime);
        }

        return mParsedEndTime;
    }

    public void setDealEndTime(String dealEndTime) {
        DealEndTime = dealEndTime;
    }

    public EvaluationDTO getEvaluationDTO() {

        return mEvaluationDTO;
    }

    public void setEvaluationDTO(EvaluationDTO mEvaluationDTO) {
        this.mEvaluationDTO = mEvaluationDTO;
    }

    public int getEveryDayNewDeal() {
        return EveryDayNewDeal;
    }

    public void setEveryDayNewDeal(int everyDayNewDeal) {
        EveryDayNewDeal = everyDayNewDeal;
    }

    public int getFreightAmount() {
        return freightAmount;
    }

    public void setFreightAmount(int freightAmount) {
        this.freightAmount = freightAmount;
    }

    public GregorianCalendar getGregorianCalendarEndDate() {

        // Built from the year, month and day of the end time in the default time zone, so the time
        // of day is dropped: 18:30 on a date becomes midnight of that date.
        if (gregorianCalendarEndDate == null) {
            Date date = getEndTime();

            // A null end time returns null without caching anything, so later calls retry.
            if (date == null) {
                return null;
            }

            Calendar cal = Calendar.getInstance();

            cal.setTime(date);
            gregorianCalendarEndDate = new GregorianCalendar(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
            );
        }

        return gregorianCalendarEndDate;
    }

    /**
     * Same day-only conversion as the end-date getter, applied to the start time.
     */
    public GregorianCalendar getGregorianCalendarStartDate() {

        if (gregorianCalendarStartDate == null) {
            Date date = getStartTime();

            if (date == null) {
                return null;
            }

            Calendar cal = Calendar.getInstance();

            cal.setTime(date);
            gregorianCalendarStartDate = new GregorianCalendar(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
            );
        }

        return gregorianCalendarStartDate;
    }

    public UUID getId() {
        return Bid;
    }

    public void setBid(UUID bid) {
        Bid = bid;
    }

    public String getImagePath() {
        if (ImagePath == null) {
            return "";
        }
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public boolean getIsMultiDeal() {
        return IsMultiDeal;
    }

    public void setIsMultiDeal(boolean isMultiDeal) {
        IsMultiDeal = isMultiDeal;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getName() {
        if (DealName == null) {
            return "";
        }
        return DealName;
    }

    public int getOriginalPrice() {
        return (int) OriPrice;
    }

    public void setOriPrice(double oriPrice) {
        OriPrice = oriPrice;
    }

    public int getPrice() {
        return (int) Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public int getSequence() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getShowUnit() {
        return ShowUnit;
    }

    public void setShowUnit(String showUnit) {
        ShowUnit = showUnit;
    }

    public int getSoldNumShow() {
        return SoldNumShow;
    }

    public void setSoldNumShow(int soldNumShow) {
        SoldNumShow = soldNumShow;
    }

    public String getSoldStatus() {

        // Empty when there is no unit text or the count is negative.
        if (FlyTextUtils.isNullOrEmpty(ShowUnit)) {
            return "";
        }

        if (SoldNumShow < 0) {
            return "";
        }

        // Each literal occurrence of the two-character marker backslash-d is replaced by the
        // count, so with 12 sold that marker reads 12.
        return ShowUnit.replace("\\d", String.valueOf(SoldNumShow));
    }

    public String getSquareImagePath() {

        if (squareImagePath != null) {
            // Only a "?g=" found after the first character triggers the rewrite; one at index 0
            // leaves the path unchanged.
            int index = squareImagePath.indexOf("?g=");

            // Drops the query part and moves the image to the media host
            if (index > 0) {
                // The result is stored back in the field, so the rewrite happens once and later
                // calls return the stored path as it is.
                squareImagePath = squareImagePath.substring(0, index)
                        .replace("app-image.retail.example/", "www.shop.example/media/");
            }

            // Logged on every read of a non-null path.
            LogUtils.logVerbose("getSquareImagePath", "getSquareImagePath = " + squareImagePath);
        } else {
            // A null path reads as an empty string.
            return "";
        }

        return squareImagePath;
    }

    public void setSquareImagePath(String squareImagePath) {
        this.squareImagePath = squareImagePath;
    }

    public Date getStartTime() {

        // Parsed and cached in the same way as the end time; the product list's default sort calls
        // this getter.
        if (mParsedStartTime == null) {
            mParsedStartTime = DateUtility.parseDateTime(DealStartTime);
        }

        return mParsedStartTime;
    }

    public boolean isSoldOut() {
        return SoldOut;
    }

    public void setSoldOut(boolean soldOut) {
        SoldOut = soldOut;
    }

    /**
     * Replaces the cache, so the getter then returns the given Date without parsing the string.
     */
    public void setParsedStartTime(Date mParsedStartTime) {
        this.mParsedStartTime = mParsedStartTime;
    }

    public void setParsedEndTime(Date mParsedEndTime) {
        this.mParsedEndTime = mParsedEndTime;
    }

}
