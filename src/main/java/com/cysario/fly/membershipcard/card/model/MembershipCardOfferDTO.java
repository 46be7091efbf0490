/*
 * Holds a membership card offer as Gson builds it from JSON whose keys are the capitalized names
 * in the @SerializedName annotations: amounts and order counts toward a goal, the current level, a
 * group id, a validity date string, a list of cards and remark lines. It only stores values; each
 * getter returns its field as is and each setter overwrites it. Implementing Serializable lets
 * Java serialization write the whole object, its lists included.
 */
package com.cysario.fly.membershipcard.card.model;

import com.cysario.fly.myrfcard.model.UerMembershipCardsDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MembershipCardOfferDTO implements Serializable {
    /**
     * Gson matches on the annotation value, not the field name, so renaming a field is harmless
     * but changing the string breaks parsing; a key absent from the JSON leaves an int field at 0.
     */
    @SerializedName("AmountNeeded")
    private int AmountNeeded;
    @SerializedName("AmountTotal")
    private double AmountTotal;
    @SerializedName("CardValidDate")
    private String CardValidDate;
    @SerializedName("Cards")
    private List<UerMembershipCardsDTO.CardInfoDTO> Cards;
    @SerializedName("ConditionalLogic")
    private int ConditionalLogic;
    @SerializedName("CurrentLevel")
    private int CurrentLevel;
    @SerializedName("GroupId")
    private int GroupId;
    @SerializedName("OrderCount")
    private int OrderCount;
    @SerializedName("OrderNeeded")
    private int OrderNeeded;
    @SerializedName("Remark")
    private List<String> Remark;

    public int getAmountNeeded() {
        return AmountNeeded;
    }

    public double getAmountTotal() {
        return AmountTotal;
    }

    public String getCardValidDate() {
        return CardValidDate;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list show up in this
     * object.
     */
    public List<UerMembershipCardsDTO.CardInfoDTO> getCards() {
        return Cards;
    }

    public int getConditionalLogic() {
        return ConditionalLogic;
    }

    public int getCurrentLevel() {
        return CurrentLevel;
    }

    public int getGroupId() {
        return GroupId;
    }

    public int getOrderCount() {
        return OrderCount;
    }

    public int getOrderNeeded() {
        return OrderNeeded;
    }

    public List<String> getRemark() {
        return Remark;
    }

    public void setAmountNeeded(int amountNeeded) {
        AmountNeeded = amountNeeded;
    }

    public void setAmountTotal(double amountTotal) {
        AmountTotal = amountTotal;
    }

    public void setCardValidDate(String cardValidDate) {
        CardValidDate = cardValidDate;
    }

    public void setCards(List<UerMembershipCardsDTO.CardInfoDTO> cards) {
        Cards = cards;
    }

    public void setConditionalLogic(int conditionalLogic) {
        ConditionalLogic = conditionalLogic;
    }

    public void setCurrentLevel(int currentLevel) {
        CurrentLevel = currentLevel;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public void setOrderCount(int orderCount) {
        OrderCount = orderCount;
    }

    public void setOrderNeeded(int orderNeeded) {
        OrderNeeded = orderNeeded;
    }

    public void setRemark(List<String> remark) {
        Remark = remark;
    }

}
