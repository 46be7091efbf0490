/*
 * Holds a pre-checkout reply read by Gson: a pass flag with a failure reason, wallet identifiers,
 * logo URLs, a transaction id and the list of MasterPassCardDTO cards. Cards stays null when the
 * reply has no "Cards" key, and IsCheckoutPass then defaults to false. test() replaces every field
 * with a passing sample reply made of three cards, each built through MasterPassCardDTO.test.
 */
package com.cysario.fly.masterpass.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MasterPassPreCheckoutDTO implements Serializable {
  @SerializedName("Cards")
  List<MasterPassCardDTO> Cards;

  @SerializedName("CheckoutFailReason")
  String CheckoutFailReason;

  @SerializedName("ConsumerWalletId")
  String ConsumerWalletId;

  @SerializedName("IsCheckoutPass")
  boolean IsCheckoutPass;

  @SerializedName("MasterpassLogoUrl")
  String MasterpassLogoUrl;

  @SerializedName("PrecheckoutTransactionId")
  String PrecheckoutTransactionId;

  @SerializedName("WalletName")
  String WalletName;

  @SerializedName("WalletPartnerLogoUrl")
  String WalletPartnerLogoUrl;

  public List<MasterPassCardDTO> getCards() {
    return Cards;
  }

  public String getCheckoutFailReason() {
    return CheckoutFailReason;
  }

  public String getConsumerWalletId() {
    return ConsumerWalletId;
  }

  public String getMasterpassLogoUrl() {
    return MasterpassLogoUrl;
  }

  public String getPrecheckoutTransactionId() {
    return PrecheckoutTransactionId;
  }

  public String getWalletName() {
    return WalletName;
  }

  public String getWalletPartnerLogoUrl() {
    return WalletPartnerLogoUrl;
  }

  public boolean isCheckoutPass() {
    return IsCheckoutPass;
  }

  public void setCards(List<MasterPassCardDTO> cards) {
    Cards = cards;
  }

  public void setCheckoutFailReason(String checkoutFailReason) {
    CheckoutFailReason = checkoutFailReason;
  }

  public void setCheckoutPass(boolean checkoutPass) {
    IsCheckoutPass = checkoutPass;
  }

  public void setConsumerWalletId(String consumerWalletId) {
    ConsumerWalletId = consumerWalletId;
  }

  public void setMasterpassLogoUrl(String masterpassLogoUrl) {
    MasterpassLogoUrl = masterpassLogoUrl;
  }

  public void setPrecheckoutTransactionId(String precheckoutTransactionId) {
    PrecheckoutTransactionId = precheckoutTransactionId;
  }

  public void setWalletName(String walletName) {
    WalletName = walletName;
  }

  public void setWalletPartnerLogoUrl(String walletPartnerLogoUrl) {
    WalletPartnerLogoUrl = walletPartnerLogoUrl;
  }

  /**
   * Sets a passing result with an empty failure reason and fixed sample wallet fields, then builds
   * the card list below and stores it with setCards.
   */
  public void test() {
    setCheckoutPass(true);
    setCheckoutFailReason("");
    setMasterpassLogoUrl("https://sandbox.masterpass.com/online/seam/resource/presContentImage?id=15924454");
    setWalletPartnerLogoUrl("https://sandbox.masterpass.com/online/seam/resource/presContentImage?id=15924454");
    setConsumerWalletId("d087a7c009d703e969466a8616c9d15e");
    setPrecheckoutTransactionId("a4a6x55-hhqmnz-io5tvd45-1-iotorzs0-hkm3");
    setWalletName("masterpass");

    List<MasterPassCardDTO> list = new ArrayList<>();
    // The loop has no update clause: i only grows through the ++i in the alias line, so the
    // default-flag test sees the old value and the alias and last four see the new one.
    for (int i = 0; i < 3; ) {
      MasterPassCardDTO card = new MasterPassCardDTO();
      card.test();
      // Only the second card is marked default. Trace: i=0 gives not default, "Test Card1",
      // "1111"; i=1 gives default, "Test Card2", "1112"; i=2 gives not default, "Test Card3",
      // "1113".
      if (i == 1)
        card.setSelectedAsDefault(true);
      else
        card.setSelectedAsDefault(false);

      // The pre-increment must happen here, before setLastFour, so that both values use the same
      // number from 1 to 3 and the loop stops after three cards.
      card.setCardAlias("Test Card" + ++i);
      card.setLastFour("111" + i);
      list.add(card);
    }

    setCards(list);
  }
}
