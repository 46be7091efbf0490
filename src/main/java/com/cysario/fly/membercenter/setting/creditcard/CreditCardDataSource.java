package com.cysario.fly.membercenter.setting.creditcard;

import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;

/**
 * The fragment's implementation is CreditCardSettingPresenter, created in onCreate.
 */
public interface CreditCardDataSource {
    void deleteCard(UserCreditCardDTO creditCard);

    void loadCards();
}
