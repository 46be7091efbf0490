/*
 * Holds the app configuration from the version-check reply; Gson fills it and it is Serializable.
 * Field initializers supply values for keys the JSON omits. A curation entry counts as open only
 * when its IsOpen flag is set and both its image and link URLs are non-empty. AppVersionMsg has no
 * initializer, so it may be null; it supplies per-status dialog text that AppVersionReceiver
 * passes to the version screens.
 */
package com.cysario.fly.dataversion.model;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.dataversion.appversion.AppVersionStatus;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConfigDTO implements Serializable {
	@SerializedName("Ver")
	public String Ver = "";
	@SerializedName("IconTheme")
	public String IconTheme = "";
	/**
	 * SKM App推廣連結
	 */
	@SerializedName("SKMAppPromoUrl")
	public String SKMAppPromoUrl = "http://www.storefront.example/tinyurl/tyawv";
	@SerializedName("MasterPassSwitch")
	public boolean MasterPassSwitch = false;
	/**
	 * 主策展入口參數
	 */
	@SerializedName("MainCurationEntryButtonInfo")
	public CurationEntryButtonInfoDTO mainCurationEntryButtonInfoDTO = new CurationEntryButtonInfoDTO();
	/**
	 * 次策展入口參數
	 */
	@SerializedName("SecondCurationEntryButtonInfo")
	public CurationEntryButtonInfoDTO secondCurationEntryButtonInfoDTO = new CurationEntryButtonInfoDTO();
	/**
	 * App更新訊息
	 */
	@SerializedName("AppVersionMsg")
	public AppVersionMsg AppVersionMsg;
	/**
	 * 是否顯示 MGM
	 */
	@SerializedName("IsShowMgm")
	public boolean IsShowMgm = true;

	public String getIconTheme() {
		return IconTheme;
	}

	public String getMainCurationImage() {
		return mainCurationEntryButtonInfoDTO.ImageUrl;
	}

	public String getMainCurationLink() {
		return mainCurationEntryButtonInfoDTO.LinkUrl;
	}

	public String getSKMAppPromoUrl() {
		return SKMAppPromoUrl;
	}

	public String getSecondCurationImage() {
		return secondCurationEntryButtonInfoDTO.ImageUrl;
	}

	public String getSecondCurationLink() {
		return secondCurationEntryButtonInfoDTO.LinkUrl;
	}

	public String getVer() {
		return Ver;
	}

	/**
	 * Needs both the flag and ready data; an entry marked open but with an empty image URL reports
	 * closed.
	 */
	public boolean isMainCurationEntryOpen() {
		return mainCurationEntryButtonInfoDTO.IsOpen
				&& mainCurationEntryButtonInfoDTO.isDataReady();
	}

	public boolean isMasterPassSwitchOn() {
		return MasterPassSwitch;
	}

	public boolean isSecondCurationEntryOpen() {
		return secondCurationEntryButtonInfoDTO.IsOpen
				&& secondCurationEntryButtonInfoDTO.isDataReady();
	}

	public boolean isShowEventList() {
		// Fixed at false, with no field behind it.
		return false;
	}

	public boolean isShowMgm() {
		return IsShowMgm;
	}

	public void setShowMgm(final boolean isShow) {
		this.IsShowMgm = isShow;
	}

	public class CurationEntryButtonInfoDTO implements Serializable {
		public String ImageUrl;
		public String LinkUrl;
		public String IconImageUrl;

		/**
		 * Has no SerializedName, so Gson matches it by the field name IsOpen. It stays false
		 * unless the JSON sets it.
		 */
		boolean IsOpen = false;

		/**
		 * IconImageUrl is not checked; only the image and link URLs must be non-null and
		 * non-empty.
		 */
		boolean isDataReady() {
			return !FlyTextUtils.isNullOrEmpty(ImageUrl)
					&& !FlyTextUtils.isNullOrEmpty(LinkUrl);
		}
	}

	public class AppVersionMsg implements Serializable {
		/**
		 * Each StatusN field holds the message for the status whose code is N; for example,
		 * Status3 belongs to ForceUpdate(3).
		 */
		public String Status2;
		public String Status3;
		public String Status4;
		public String Status5;

		public String getMsgByStatus(final AppVersionStatus status) {
			switch (status) {
			case RecommendUpdate:
				return Status2;
			case ForceUpdate:
				return Status3;
			case Notice:
				return Status4;
			case Redirect:
				return Status5;
			// Unknown and Current get an empty string, which AppVersionReceiver treats as having
			// no message.
			default:
				return "";
			}
		}
	}
}
