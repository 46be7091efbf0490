package com.cysario.fly.setting;

/**
 * SettingOtherActivity gives content only to AboutUs, PrivacyPolicy, TermsOfService and
 * MembershipCardAgremment.
 */
public enum PreferenceEnum {
	/** 還原設定 **/
	Restore,
	Guideline,
	/** 關於我們 **/
	AboutUs,
	/** 會員卡合約 **/
    MembershipCardAgremment,
    /** 個資聲明 **/
	PrivacyPolicy,
	/** 服務條款 **/
	TermsOfService,
	/** 版本說明 **/
	Version,
	/** 聯絡客服 **/
	CustomerServiece
}
