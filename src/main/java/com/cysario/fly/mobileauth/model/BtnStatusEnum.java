package com.cysario.fly.mobileauth.model;

/**
 * 手機簡訊重發及更新手機號碼按鈕狀態
 */
public enum BtnStatusEnum {
    /**
     * Renaming a constant changes its name() and valueOf() results.
     */
    ReSendSms, // 重發簡訊
    ChangeMobileNumber // 更換手機號碼
}
