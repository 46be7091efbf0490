/*
 * Carries one saved card of a wallet, read by Gson from keys that match the field names one for
 * one. Expiry month and year are plain ints, so a reply without them yields 0, while absent string
 * fields stay null. Instances arrive in the Cards list of MasterPassPreCheckoutDTO, and test() can
 * fill a card with fixed sample values instead of parsed data.
 */
package com.cysario.fly.masterpass.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MasterPassCardDTO implements Serializable {
  @SerializedName("BrandName")
  String BrandName;

  @SerializedName("CardAlias")
  String CardAlias;

  @SerializedName("CardHolderName")
  String CardHolderName;

  @SerializedName("CardId")
  String CardId;

  @SerializedName("ExpiryMonth")
  int ExpiryMonth;

  @SerializedName("ExpiryYear")
  int ExpiryYear;

  @SerializedName("LastFour")
  String LastFour;

  @SerializedName("SelectedAsDefault")
  boolean SelectedAsDefault;

  public String getBrandName() {
    return BrandName;
  }

  public String getCardAlias() {
    return CardAlias;
  }

  public String getCardHolderName() {
    return CardHolderName;
  }

  public String getCardId() {
    return CardId;
  }

  public int getExpiryMonth() {
    return ExpiryMonth;
  }

  public int getExpiryYear() {
    return ExpiryYear;
  }

  public String getLastFour() {
    return LastFour;
  }

  public boolean isSelectedAsDefault() {
    return SelectedAsDefault;
  }

  public void setBrandName(String brandName) {
    BrandName = brandName;
  }

  public void setCardAlias(String cardAlias) {
    CardAlias = cardAlias;
  }

  public void setCardHolderName(String cardHolderName) {
    CardHolderName = cardHolderName;
  }

  public void setCardId(String cardId) {
    CardId = cardId;
  }

  public void setExpiryMonth(int expiryMonth) {
    ExpiryMonth = expiryMonth;
  }

  public void setExpiryYear(int expiryYear) {
    ExpiryYear = expiryYear;
  }

  public void setLastFour(String lastFour) {
    LastFour = lastFour;
  }

  public void setSelectedAsDefault(boolean selectedAsDefault) {
    SelectedAsDefault = selectedAsDefault;
  }

  /**
   * Overwrites all eight fields with fixed sample values. MasterPassPreCheckoutDTO.test calls this
   * on each new card and then replaces the alias, the last four digits and the default flag, so
   * only brand, holder name, card id and expiry end up the same on every card it builds.
   */
  public void test() {
    setBrandName("Visa");
    setCardAlias("MasterPass testing");
    setCardHolderName("Test Name");
    setCardId("87590c8d-4d9f-496c-9f07-0fca416634f8");
    setLastFour("1111");
    setSelectedAsDefault(false);
    setExpiryMonth(5);
    setExpiryYear(2017);
  }
}
