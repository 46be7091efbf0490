/*
 * Serializable data holder for the terms of one card offer, with one getter and one setter per
 * field. There is no validation and nothing is derived: each getter returns exactly what its
 * setter last stored. Fields use capitalized names. Under Gson's default naming, which the
 * enclosing IntimateDTO's annotations point to, those names would also be the JSON keys.
 */
package com.cysario.fly.deal.intimatedetail.model;

import java.io.Serializable;

public class IntimateCardDTO implements Serializable {

	/**
	 * Fixed stream identifier for Java serialization. Changing it makes instances serialized
	 * earlier fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 4348411903566686827L;

	private int CardId;
    private int Level;
    /**
     * A Boolean wrapper, so it can be null (unknown) as well as true or false. Callers that unbox
     * it into a boolean must check for null first.
     */
    private Boolean Enabled;

    /**
     * Primitive numeric fields read as 0 when never set, so an absent value cannot be told apart
     * from zero.
     */
    private double PaymentPercent;
    private String Instruction;
    private String OtherPremiums;
    private int AvailableDateType;
    private String AvailableDateDesc;
    private int OrderNeeded;
    private double AmountNeeded;
    /**
     * Stored as a raw integer code; nothing in this class interprets it.
     */
    private int ConditionalLogic;
    private String OpenTime;
    private String CloseTime;
    
    /**
     * A null-capable wrapper, like Enabled.
     */
    private Boolean CombineUse;

    /**
     * Leaves every field at its default: null for strings and Booleans, 0 for numbers.
     */
    public IntimateCardDTO() {

    }

	public void setCardId(int cardId) {
		CardId = cardId;
	}
	public int getCardId() {
		return CardId;
	}
	public void setLevel(int level) {
		Level = level;
	}
	public int getLevel() {
		return Level;
	}
	public void setEnabled(Boolean enabled) {
		Enabled = enabled;
	}
	public Boolean getEnabled() {
		return Enabled;
	}
	public void setPaymentPercent(double paymentPercent) {
		PaymentPercent = paymentPercent;
	}
	public double getPaymentPercent() {
		return PaymentPercent;
	}
	public void setInstruction(String instruction) {
		Instruction = instruction;
	}
	public String getInstruction() {
		return Instruction;
	}
	public void setOtherPremiums(String otherPremiums) {
		OtherPremiums = otherPremiums;
	}
	public String getOtherPremiums() {
		return OtherPremiums;
	}
	public void setAvailableDateType(int availableDateType) {
		AvailableDateType = availableDateType;
	}
	public int getAvailableDateType() {
		return AvailableDateType;
	}
	public void setAvailableDateDesc(String availableDateDesc) {
		AvailableDateDesc = availableDateDesc;
	}
	public String getAvailableDateDesc() {
		return AvailableDateDesc;
	}
	public void setOrderNeeded(int orderNeeded) {
		OrderNeeded = orderNeeded;
	}
	public int getOrderNeeded() {
		return OrderNeeded;
	}
	public void setAmountNeeded(double amountNeeded) {
		AmountNeeded = amountNeeded;
	}
	public double getAmountNeeded() {
		return AmountNeeded;
	}
	public void setConditionalLogic(int conditionalLogic) {
		ConditionalLogic = conditionalLogic;
	}
	public int getConditionalLogic() {
		return ConditionalLogic;
	}
	public void setOpenTime(String openTime) {
		OpenTime = openTime;
	}
	public String getOpenTime() {
		return OpenTime;
	}
	public void setCloseTime(String closeTime) {
		CloseTime = closeTime;
	}
	public String getCloseTime() {
		return CloseTime;
	}
	public void setCombineUse(Boolean combineUse) {
		CombineUse = combineUse;
	}
	public Boolean getCombineUse() {
		return CombineUse;
	}
}
