/*
 * Gson-mapped data for one membership card detail screen: card info, colours and images, the
 * member's deposit, points and level, deposit and point activity content, stores, seller texts and
 * image lists, deals and offer flags. Each field is private with a plain getter and setter, and
 * nothing is derived or checked. Keys missing from the JSON leave fields at Java defaults: null, 0
 * or false. DetailPresenter reads getmGroupId, getSellerName and getmOfferDescription. Being
 * Serializable, it needs every nested object it holds to be serializable when it is written.
 */
package com.cysario.fly.membershipcard.detail.model;

import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.myrfcard.model.StoreInfoDTO;
import com.cysario.fly.myrfcard.model.UerMembershipCardsDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MembershipCardDetailDTO implements Serializable {
    /**
     * Nested type declared inside UerMembershipCardsDTO; null when the JSON has no Card.
     */
    @SerializedName("Card")
    private UerMembershipCardsDTO.CardInfoDTO Card;
    @SerializedName("BackgroundColor")
    private String BackgroundColor;
    @SerializedName("IconImagePath")
    private String IconImagePath;
    /**
     * The JSON key is BackgroundImagePath, while the field and its accessors drop the Path suffix.
     */
    @SerializedName("BackgroundImagePath")
    private String BackgroundImage;
    /**
     * UserDeposit and UserPoint are 0 both when absent and when truly zero, and nothing here tells
     * the two apart.
     */
    @SerializedName("UserDeposit")
    private int UserDeposit;
    @SerializedName("UserPoint")
    private int UserPoint;
    /**
     * Plain int with no range enforced here; 0 means either absent or level zero.
     */
    @SerializedName("CurrentLevel")
    private int CurrentLevel;
    @SerializedName("CardValidDate")
    private String CardValidDate;
    /**
     * Gson matches the annotation string, not the field name, so renaming the field is harmless,
     * but the key MarqueePrmo must match the JSON.
     */
    @SerializedName("MarqueePrmo")
    private ArrayList<String> MarqueePrmo;
    /**
     * The accessors are isUseDeposit and setUseDeposit; like IsUsePoint, it is false when the key
     * is absent.
     */
    @SerializedName("IsUseDeposit")
    private boolean IsUseDeposit;
    @SerializedName("IsUsePoint")
    private boolean IsUsePoint;
    /**
     * Deposit content uses ActiveDTO with Active and Remark lists, while point content below uses
     * PointActiveDTO with a collect rule, exchange rules and remarks.
     */
    @SerializedName("DepositActiveContent")
    private ActiveDTO DepositActiveContent;
    @SerializedName("PointActiveContent")
    private PointActiveDTO PointActiveContent;
    @SerializedName("Stores")
    private ArrayList<StoreInfoDTO> Stores;
    @SerializedName("SellerName")
    private String SellerName;
    /**
     * Typed as List, unlike the ArrayList fields around it, so callers see only the List
     * interface.
     */
    @SerializedName("Remark")
    private List<String> Remark;
    /**
     * The field starts lower-case while the key is AvailableService; the annotation links them.
     */
    @SerializedName("AvailableService")
    private String availableService;
    @SerializedName("DealList")
    private ArrayList<ProductDTO> DealList;
    @SerializedName("SellerIntro")
    private ArrayList<String> SellerIntro;
    @SerializedName("SellerImagePath")
    private ArrayList<String> SellerImagePath;
    /**
     * Each thumbnail list sits beside a full-size list, but nothing here keeps the pairs the same
     * length or order.
     */
    @SerializedName("SellerSrndgImgPath")
    private ArrayList<String> SellerSrndgImgPath;
    @SerializedName("SellerSrndgThumbnailPath")
    private ArrayList<String> SellerSrndgThumbnailPath;
    @SerializedName("SellerServiceImgPath")
    private ArrayList<String> SellerServiceImgPath;
    @SerializedName("SellerServiceImgThumbnailPath")
    private ArrayList<String> SellerServiceImgThumbnailPath;

    @SerializedName("IsApply")
    private boolean IsApply;
    /**
     * DetailPresenter passes this as the third argument of shareOffer.
     */
    @SerializedName("OfferDescription")
    private String mOfferDescription;
    @SerializedName("IsUseOffer")
    private boolean IsUseOffer;
    /**
     * Kept as the raw JSON string; no time parsing happens here.
     */
    @SerializedName("LastModifyTime")
    private String LastModifyTime;
    /**
     * Boxed Integer, so it is null when GroupId is missing; DetailPresenter unboxes it into int
     * parameters, which then throws NullPointerException.
     */
    @SerializedName("GroupId")
    private Integer mGroupId;

    /**
     * Reads the IsApply key; the accessors are isApply and setApply.
     */
    public boolean isApply() {
        return IsApply;
    }

    public String getAvailableService() {
        return availableService;
    }

    public String getBackgroundColor() {
        return BackgroundColor;
    }

    public String getBackgroundImage() {
        return BackgroundImage;
    }

    public UerMembershipCardsDTO.CardInfoDTO getCard() {
        return Card;
    }

    /**
     * Returned as the raw string, so callers must format or parse it.
     */
    public String getCardValidDate() {
        return CardValidDate;
    }

    public int getCurrentLevel() {
        return CurrentLevel;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object; the other list
     * getters work the same way.
     */
    public ArrayList<ProductDTO> getDealList() {
        return DealList;
    }

    public ActiveDTO getDepositActiveContent() {
        return DepositActiveContent;
    }

    public String getIconImagePath() {
        return IconImagePath;
    }

    public String getLastModifyTime() {
        return LastModifyTime;
    }

    public ArrayList<String> getMarqueePrmo() {
        return MarqueePrmo;
    }

    public PointActiveDTO getPointActiveContent() {
        return PointActiveContent;
    }

    public List<String> getRemark() {
        return Remark;
    }

    public ArrayList<String> getSellerImagePath() {
        return SellerImagePath;
    }

    public ArrayList<String> getSellerIntro() {
        return SellerIntro;
    }

    public String getSellerName() {
        return SellerName;
    }

    public ArrayList<String> getSellerServiceImgPath() {
        return SellerServiceImgPath;
    }

    public ArrayList<String> getSellerServiceImgThumbnailPath() {
        return SellerServiceImgThumbnailPath;
    }

    public ArrayList<String> getSellerSrndgImgPath() {
        return SellerSrndgImgPath;
    }

    public ArrayList<String> getSellerSrndgThumbnailPath() {
        return SellerSrndgThumbnailPath;
    }

    public ArrayList<StoreInfoDTO> getStores() {
        return Stores;
    }

    public int getUserDeposit() {
        return UserDeposit;
    }

    public int getUserPoint() {
        return UserPoint;
    }

    public boolean isUseDeposit() {
        return IsUseDeposit;
    }

    /**
     * True only when the JSON sets IsUseOffer to true; false when the key is absent.
     */
    public boolean isUseOffer() {
        return IsUseOffer;
    }

    public boolean isUsePoint() {
        return IsUsePoint;
    }

    public void setApply(boolean apply) {
        IsApply = apply;
    }

    public void setAvailableService(String value) {
        this.availableService = value;
    }

    public void setBackgroundColor(String value) {
        this.BackgroundColor = value;
    }

    public void setBackgroundImage(String value) {
        this.BackgroundImage = value;
    }

    public void setCard(UerMembershipCardsDTO.CardInfoDTO value) {
        this.Card = value;
    }

    public void setCardValidDate(String value) {
        this.CardValidDate = value;
    }

    public void setCurrentLevel(int value) {
        this.CurrentLevel = value;
    }

    public void setDealList(ArrayList<ProductDTO> value) {
        this.DealList = value;
    }

    public void setDepositActiveContent(ActiveDTO value) {
        this.DepositActiveContent = value;
    }

    public void setIconImagePath(String value) {
        this.IconImagePath = value;
    }

    public void setLastModifyTime(String lastModifyTime) {
        LastModifyTime = lastModifyTime;
    }

    public void setMarqueePrmo(ArrayList<String> value) {
        this.MarqueePrmo = value;
    }

    public void setPointActiveContent(PointActiveDTO value) {
        this.PointActiveContent = value;
    }

    public void setRemark(List<String> value) {
        this.Remark = value;
    }

    public void setSellerImagePath(ArrayList<String> value) {
        this.SellerImagePath = value;
    }

    public void setSellerIntro(ArrayList<String> value) {
        this.SellerIntro = value;
    }

    public void setSellerName(String value) {
        this.SellerName = value;
    }

    public void setSellerServiceImgPath(ArrayList<String> value) {
        this.SellerServiceImgPath = value;
    }

    public void setSellerServiceImgThumbnailPath(ArrayList<String> value) {
        this.SellerServiceImgThumbnailPath = value;
    }

    public void setSellerSrndgImgPath(ArrayList<String> value) {
        this.SellerSrndgImgPath = value;
    }

    public void setSellerSrndgThumbnailPath(ArrayList<String> value) {
        this.SellerSrndgThumbnailPath = value;
    }

    public void setStores(ArrayList<StoreInfoDTO> value) {
        this.Stores = value;
    }

    public void setUseDeposit(boolean value) {
        this.IsUseDeposit = value;
    }

    public void setUseOffer(boolean useOffer) {
        IsUseOffer = useOffer;
    }

    public void setUsePoint(boolean value) {
        this.IsUsePoint = value;
    }

    public void setUserDeposit(int value) {
        this.UserDeposit = value;
    }

    public void setUserPoint(int value) {
        this.UserPoint = value;
    }

    public Integer getmGroupId() {
        return mGroupId;
    }

    public void setmGroupId(Integer mGroupId) {
        this.mGroupId = mGroupId;
    }

    public String getmOfferDescription() {
        return mOfferDescription;
    }

    public void setmOfferDescription(String mOfferDescription) {
        this.mOfferDescription = mOfferDescription;
    }
}
