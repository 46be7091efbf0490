/*
 * Enum that maps integer issue type codes to constants, with Unknown as the fallback.
 */
package com.cysario.fly.crm.model;

public enum CRMIssueType {
    Unknown(-1),
    GeneralIssue(1),          // 一般問題
    OrderIssue(2);           // 物流問題

    int value;

    CRMIssueType(int value) {
        this.value = value;
    }

    /**
     * Linear scan over values(); an unmatched code such as 0 or 5 returns Unknown, and -1 also
     * ends at Unknown because that is its own value.
     */
    public static CRMIssueType getType(int nValue) {
        CRMIssueType result = CRMIssueType.Unknown;
        for (CRMIssueType it : CRMIssueType.values()) {
            if (nValue == it.getTypeValue()) {
                return it;
            }
        }
        return result;
    }

    public int getTypeValue() {
        return value;
    }
}
