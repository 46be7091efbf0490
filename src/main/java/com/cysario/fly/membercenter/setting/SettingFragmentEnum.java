/*
 * Lists the settings screens, most of them in a Management and a Choose variant, and maps each one
 * to a display title through getTitle.
 */
package com.cysario.fly.membercenter.setting;

public enum SettingFragmentEnum {
    Unknow,
    SelfManagement,
    BuyerManagement,
    AddressManagement,
    AddressChoose,
    CreditCardManagement,
    CreditCardChoose,
    CreditCardE7PayChoose,
    TriplexCodeManagement,
    TriplexCodeChoose,
    DuplexCodeManagement,
    DuplexCodeChoose,
    NaturalEvidenceManagement,
    NaturalEvidenceChoose,
    CellphoneCodeManagement,
    CellphoneCodeChoose;

    /**
     * A screen's Management and Choose variants share one title, and both credit-card choose modes
     * fall through to the same return. Unknow matches no case and gets an empty string.
     */
    public String getTitle() {
        switch (this) {
            case SelfManagement:
                return "個人資料管理";

            case BuyerManagement:
                return "個人資料管理";

            case AddressManagement:
                return "收件人管理";

            case AddressChoose:
                return "收件人管理";

            case CreditCardManagement:
                return "信用卡資訊";

            case CreditCardChoose:
            case CreditCardE7PayChoose:
                return "信用卡資訊";

            case TriplexCodeManagement:
                return "三聯式統一編號";

            case TriplexCodeChoose:
                return "三聯式統一編號";

            case DuplexCodeManagement:
                return "二聯式紙本發票";

            case DuplexCodeChoose:
                return "二聯式紙本發票";

            case NaturalEvidenceManagement:
                return "自然人憑證條碼";

            case NaturalEvidenceChoose:
                return "自然人憑證條碼";

            case CellphoneCodeManagement:
                return "手機條碼";

            case CellphoneCodeChoose:
                return "手機條碼";
        }
        return "";
    }

}
