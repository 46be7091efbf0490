/*
 * Holds three cash balance values, BCash, PCash and SCash, together with a list of MemberCashDTO
 * discount codes, all exposed through getters and setters.
 */
package com.cysario.fly.membercash.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberCashListDTO implements Serializable {
    /**
     * The balances are boxed Doubles, so each balance and the code list stay null until a setter
     * assigns them, and unboxing a null balance into a double would throw.
     */
    private Double BCash;
    public Double getBCash() {
        return BCash;
    }
    public void setBCash(Double bCash) {
        BCash = bCash;
    }

    private ArrayList<MemberCashDTO> DiscountCodes;
    public ArrayList<MemberCashDTO> getDiscountCodes() {
        return DiscountCodes;
    }
    public void setDiscountCodes(ArrayList<MemberCashDTO> discountCodes) {
        DiscountCodes = discountCodes;
    }

    private Double PCash;
    public Double getPCash() {
        return PCash;
    }
    public void setPCash(Double pCash) {
        PCash = pCash;
    }

    private Double SCash;
    public Double getSCash() {
        return SCash;
    }
    public void setSCash(Double sCash) {
        SCash = sCash;
    }

}
