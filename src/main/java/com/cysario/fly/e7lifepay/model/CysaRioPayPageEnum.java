/*
 * Names the payment screens, each with a fixed integer code, and defines back navigation between
 * them. getPage turns a code back into its page, and getPrePage gives the page a back step leads
 * to.
 */
package com.cysario.fly.e7lifepay.model;

public enum CysaRioPayPageEnum {

    None(0),

    Terms(1),
    CreditCardAuth(2),
    WebViewAuth(3),
    VerifyResult(4),
    PinCode(5),
    PinCodeCheck(6),
    PinCodeChange(7),
    MainPage(8),
    POS(9),
    POSResult(10),
    PayRecordList(11),
    PayRecord(12),
    CreditCardList(13),
    Settings(14),
    CreateSuccess(15);

    /**
     * A package-visible code set once by the constructor and read through getValue.
     */
    int value;
    CysaRioPayPageEnum(int pageValue) {
        value = pageValue;
    }

    /**
     * Searches all values in order; an unknown code such as 99 returns None.
     */
    public static CysaRioPayPageEnum getPage(int type){
        CysaRioPayPageEnum[] pgs = values();

        for (CysaRioPayPageEnum pg : pgs) {
            if (pg.getValue() == type) {
                return pg;
            }
        }

        return None;
    }

    /**
     * Several pages share a target: WebViewAuth, VerifyResult and PinCode all lead back to
     * CreditCardAuth. None, Terms, MainPage and any page not listed give None.
     */
    public static CysaRioPayPageEnum getPrePage(CysaRioPayPageEnum curr){
        CysaRioPayPageEnum pre = None;

        if(curr == Terms){
            pre = None;
        }else if(curr == CysaRioPayPageEnum.CreditCardAuth){
            pre = Terms;
        }else if(curr == CysaRioPayPageEnum.WebViewAuth){
            pre = CysaRioPayPageEnum.CreditCardAuth;
        }else if(curr == CysaRioPayPageEnum.VerifyResult){
            pre = CysaRioPayPageEnum.CreditCardAuth;
        }else if(curr == CysaRioPayPageEnum.PinCode){
            pre = CysaRioPayPageEnum.CreditCardAuth;
        }else if(curr == CysaRioPayPageEnum.PinCodeCheck){
            pre = CysaRioPayPageEnum.MainPage;
        }else if(curr == CysaRioPayPageEnum.PinCodeChange){
            pre = CysaRioPayPageEnum.Settings;
        }else if(curr == CysaRioPayPageEnum.POS){
            pre = CysaRioPayPageEnum.MainPage;
        }else if(curr == CysaRioPayPageEnum.POSResult){
            pre = CysaRioPayPageEnum.MainPage;
        }else if(curr == CysaRioPayPageEnum.PayRecordList){
            pre = CysaRioPayPageEnum.MainPage;
        }else if(curr == CysaRioPayPageEnum.PayRecord){
            pre = CysaRioPayPageEnum.PayRecordList;
        }else if(curr == CysaRioPayPageEnum.CreditCardList){
            pre = CysaRioPayPageEnum.MainPage;
        }else if(curr == CysaRioPayPageEnum.Settings){
            pre = CysaRioPayPageEnum.MainPage;
        }else if(curr == CysaRioPayPageEnum.CreateSuccess){
            pre = CysaRioPayPageEnum.MainPage;
        }

        return pre;
    }

    public int getValue() {
        return value;
    }
}
