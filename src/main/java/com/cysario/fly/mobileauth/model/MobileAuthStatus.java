/*
 * Works out the member's mobile-authentication stage from two member-session values: whether the
 * mobile is marked authenticated, and whether an authentication number is stored.
 */
package com.cysario.fly.mobileauth.model;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.session.MemberManager;

/**
 * 手機認證狀態列舉
 */
public enum MobileAuthStatus {
    AuthNotFinish, // 尚未輸入認證號碼過
    AuthNotPassword, // 已輸入認證號碼過. 但尚未輸入認證碼
    AuthFinish; // 已認證成功

    /**
     * 取得手機認證狀態
     */
    public static MobileAuthStatus getMobileAuthStatus(MemberManager memberMgr)
    {
        // With no authentication and no stored number, the result is AuthNotFinish. With no
        // authentication but a stored number, it is AuthNotPassword. Otherwise it is AuthFinish.
        if (!memberMgr.isMobileAuthed() && FlyTextUtils.isNullOrEmpty(memberMgr.getMobileAuthNumber()))
        {
            return AuthNotFinish;
        }
        else if (!memberMgr.isMobileAuthed() && !memberMgr.getMobileAuthNumber().isEmpty())
        {
            return AuthNotPassword;
        }
        return  AuthFinish;
    }
}
