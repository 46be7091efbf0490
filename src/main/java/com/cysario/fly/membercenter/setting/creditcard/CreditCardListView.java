/*
 * Callback a credit card screen implements to receive the card list to display.
 */
package com.cysario.fly.membercenter.setting.creditcard;

import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;

import java.util.List;

public interface CreditCardListView {
    void showCards(List<UserCreditCardDTO> data);
}
