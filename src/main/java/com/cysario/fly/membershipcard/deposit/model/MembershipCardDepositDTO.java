/*
 * Holds a card's deposit answer as Gson reads it: the deposit rules as an ActiveDTO, the total
 * deposit and the list of deposit entries. Fields missing from the JSON keep Java defaults, so
 * TotalDeposit reads 0 and the rules and the list are null.
 */
package com.cysario.fly.membershipcard.deposit.model;

import com.cysario.fly.membershipcard.detail.model.ActiveDTO;
import com.cysario.fly.membershipcard.detail.model.DepositItemDTO;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A card's cup-deposit data: the deposit rules, the total still deposited and each deposit entry.
 */
public class MembershipCardDepositDTO implements Serializable {
    @SerializedName("DepositActiveContent")
    private ActiveDTO DepositActiveContent;
    @SerializedName("TotalDeposit")
    private int TotalDeposit;
    @SerializedName("DepositList")
    private List<DepositItemDTO> DepositList;

    public ActiveDTO getDepositActiveContent() {
        return DepositActiveContent;
    }

    public int getTotalDeposit() {
        return TotalDeposit;
    }

    public List<DepositItemDTO> getDepositList() {
        return DepositList;
    }
}
