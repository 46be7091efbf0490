/*
 * Receives the store and the payment type id that the user picked.
 */
package com.cysario.fly.pay;

import com.cysario.fly.pay.model.CheckOutDTO;

public interface StoreSelectListener {

    /**
     * 選中的店家
     */
    void onStoreSelected(CheckOutDTO.StoreDTO dto);
    void onPaymentTypeSelected(int paymentTypeId);
}
