/*
 * Gson-mapped page of wallet payment records with a count. getWalletPaymentList replaces a null
 * list with an empty one and keeps it, so repeated calls return the same list. TotalCount is
 * stored separately and is not derived from the list size.
 */
package com.cysario.fly.e7lifepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WalletPaymentListDTO implements Serializable {

    @SerializedName("TotalCount")
    int TotalCount;

    @SerializedName("WalletPaymentList")
    List<WalletPaymentResponseDTO> WalletPaymentList;

    public int getTotalCount() {
        return TotalCount;
    }

    public List<WalletPaymentResponseDTO> getWalletPaymentList() {
        if (WalletPaymentList == null) {
            WalletPaymentList = new ArrayList<>();
        }
        return WalletPaymentList;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public void setWalletPaymentList(List<WalletPaymentResponseDTO> walletPaymentList) {
        WalletPaymentList = walletPaymentList;
    }
}
