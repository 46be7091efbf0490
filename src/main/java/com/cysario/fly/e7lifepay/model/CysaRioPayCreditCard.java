/*
 * Holds the card details entered for authorization: number, expiry month and year, CCV2, phone and
 * name. It is Serializable so it can travel in a fragment's argument Bundle. The single setters
 * and the getters map null to empty; setData assigns values as given and may store nulls, which
 * the getters still hide.
 */
package com.cysario.fly.e7lifepay.model;

import com.cysario.fly.app.utility.FlyTextUtils;

import java.io.Serializable;

public class CysaRioPayCreditCard implements Serializable {
    private String mNumber = "";
    private String mYear = "";
    private String mMonth = "";
    private String mCcv2 = "";
    private String mPhone = "";
    private String mName = "";

    public String getCcv2() {
        return mCcv2 == null ? "" : mCcv2;
    }

    public String getDateForShow(){
        return FlyTextUtils.isNullOrEmpty(mMonth) ||  FlyTextUtils.isNullOrEmpty(mYear) ? "" : String.format("%s/%s", mMonth, mYear);
    }

    /**
     * Month then year with no separator, so "04" and "16" give "0416"; the result is empty if
     * either part is null or empty. getDateForShow joins the same parts with a slash.
     */
    public String getDateParam(){
        return FlyTextUtils.isNullOrEmpty(mMonth) ||  FlyTextUtils.isNullOrEmpty(mYear) ? "" : String.format("%s%s", mMonth, mYear);
    }

    public String getMonth() {
        return mMonth == null ? "" : mMonth;
    }

    public String getName() {
        return mName == null ? "" : mName;
    }

    public String getNumber() {
        return mNumber == null ? "" : mNumber;
    }

    /**
     * Returns empty unless FlyTextUtils.isValidCreditCard accepts the number; otherwise it masks
     * everything before index 12, so "4500123412340006" gives "XXXX-XXXX-XXXX-0006".
     */
    public String getNumberForShow(){
        if(mNumber == null || mNumber.isEmpty())
            return "";
        String number = this.getNumber();
        if(!FlyTextUtils.isValidCreditCard(number)){
            return "";
        }
        return "XXXX-XXXX-XXXX-" + number.substring(12);
    }

    public String getPhone() {
        return mPhone== null ? "" : mPhone;
    }

    public String getYear() {
        return mYear == null ? "" : mYear;
    }

    public void setCcv2(String ccv2) {
        this.mCcv2 = ccv2 == null ? "" : ccv2;
    }

    public void setData(String num, String yy, String mm, String ccv, String phone, String name){
        mNumber = num;
        mYear = yy;
        mMonth = mm;
        mCcv2 = ccv;
        mPhone = phone;
        mName = name;
    }

    public void setMonth(String month) {
        this.mMonth = month == null ? "" : month;
    }

    public void setName(String name) {
        this.mName = name == null ? "" : name;
    }

    public void setNumber(String number) {
        this.mNumber = number == null ? "" : number;
    }

    public void setPhone(String phone) {
        this.mPhone = phone == null ? "" : phone;
    }

    public void setYear(String year) {
        this.mYear = year == null ? "" : year;
    }
}
