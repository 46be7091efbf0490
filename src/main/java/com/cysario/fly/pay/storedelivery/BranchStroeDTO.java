/*
 * Holds one pickup store chosen on a store-map web page. build fills it from a URL query string
 * such as cvsid=..&cvsspot=..&name=.., and toPickupStoreDTO then copies the store number, name,
 * phone and address into a PickupStoreDTO. Every getter turns a null or empty field into "", so
 * callers and toString never see null. It is Serializable so the whole object can travel as an
 * Intent extra.
 */
package com.cysario.fly.pay.storedelivery;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pay.model.PickupStoreDTO;
import com.google.common.base.Splitter;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Map;

public class BranchStroeDTO implements Serializable {

	/**
	 * 代碼
	 */
	private String cvsid;
	/**
	 * 溫層
	 */
	private String cvstemp;
	/**
	 * 物流名
	 */
	private String cvsname;
	/**
	 * 物流店號
	 */
	private String cvsspot;
	/**
	 * 物流店名
	 */
	private String name;
	/**
	 * 物流店電話
	 */
	private String tel;
	/**
	 * 物流店地址
	 */
	private String addr;
	/**
	 * 物流碼
	 */
	private String cvsnum;

	/**
	 * 取得 代碼
	 */
	public String getCvsid() {
		return FlyTextUtils.isNullOrEmpty(cvsid) ? "" : cvsid;
	}

	/**
	 * 設定 代碼
	 */
	public void setCvsid(String cvsid) {
		this.cvsid = cvsid;
	}

	/**
	 * 取得 溫層
	 */
	public String getCvstemp() {
		return FlyTextUtils.isNullOrEmpty(cvstemp) ? "" : cvstemp;
	}

	/**
	 * 設定 溫層
	 */
	public void setCvstemp(String cvstemp) {
		this.cvstemp = cvstemp;
	}

	/**
	 * 取得 物流名
	 */
	public String getCvsname() {
		return FlyTextUtils.isNullOrEmpty(cvsname) ? "" : cvsname;
	}

	/**
	 * 設定 物流名
	 */
	public void setCvsname(String cvsname) {
		this.cvsname = cvsname;
	}

	/**
	 * 取得 物流店號
	 */
	public String getCvsspot() {
		return FlyTextUtils.isNullOrEmpty(cvsspot) ? "" : cvsspot;
	}

	/**
	 * 設定 物流店號
	 */
	public void setCvsspot(String cvsspot) {
		this.cvsspot = cvsspot;
	}

	/**
	 * 取得 物流店名
	 */
	public String getName() {
		return FlyTextUtils.isNullOrEmpty(name) ? "" : name;
	}

	/**
	 * 設定 物流店名
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 取得 物流店電話
	 */
	public String getTel() {
		return FlyTextUtils.isNullOrEmpty(tel) ? "" : tel;
	}

	/**
	 * 設定 物流店電話
	 */
	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * 取得 物流店地址
	 */
	public String getAddr() {
		return FlyTextUtils.isNullOrEmpty(addr) ? "" : addr;
	}

	/**
	 * 設定 物流店地址
	 */
	public void setAddr(String addr) {
		this.addr = addr;
	}

	/**
	 * 取得 物流碼
	 */
	public String getCvsnum() {
		return FlyTextUtils.isNullOrEmpty(cvsnum) ? "" : cvsnum;
	}

	/**
	 * 設定 物流碼
	 */
	public void setCvsnum(String cvsnum) {
		this.cvsnum = cvsnum;
	}

	/**
	 * Splits data on & and =, copies the known keys into fields and returns this for chaining;
	 * unknown keys are ignored. Guava's splitter throws on an entry without = or on a repeated
	 * key. That exception is caught and logged before any field is set, so every getter then gives
	 * "".
	 */
	public BranchStroeDTO build(String data) {
		try {
			Map<String, String> params = Splitter.on("&").withKeyValueSeparator("=").split(data);

			for (String key : params.keySet()) {
				if (key.equals("cvsid")) {
					setCvsid(params.get(key));
				} else if (key.equals("cvstemp")) {
					setCvstemp(params.get(key));
				} else if (key.equals("cvsname")) {
					setCvsname(params.get(key));
				} else if (key.equals("cvsspot") || key.equals("storeId")) {
					setCvsspot(params.get(key));
				} else if (key.equals("name") || key.equals("storeName")) {
					// Only name and addr are URL-decoded as UTF-8, so %-escapes and + become
					// characters; other values are stored raw. A decode failure ends the loop,
					// keeping the fields already set.
					setName(URLDecoder.decode(params.get(key), "UTF-8"));
				} else if (key.equals("tel")) {
					setTel(params.get(key));
				} else if (key.equals("addr")) {
					setAddr(URLDecoder.decode(params.get(key), "UTF-8"));
				} else if (key.equals("cvsnum")) {
					setCvsnum(params.get(key));
				}
			}

		} catch (Exception e) {

			LogUtils.logException(e);
		}
		return this;
	}

	/*
	 * 轉成PickupStoreDTO
	 */
	public PickupStoreDTO toPickupStoreDTO() {
		// Only cvsspot, name, tel and addr carry over; cvsid, cvstemp, cvsname and cvsnum are
		// dropped.
		PickupStoreDTO pickupStoreDTO = new PickupStoreDTO();
		pickupStoreDTO.setStoreId(getCvsspot());
		pickupStoreDTO.setStoreName(getName());
		pickupStoreDTO.setStoreTel(getTel());
		pickupStoreDTO.setStoreAddr(getAddr());
		return pickupStoreDTO;
	}

	@Override
	public String toString() {
		String info = ", cvsid=" + getCvsid() + ", cvstemp = "
				+ getCvstemp() + ", cvsname = " + getCvsname()
				+ ", cvsspot = " + getCvsspot() + ", name = "
				+ getName() + ", tel = " + getTel() + ", addr = "
				+ getAddr() + ", cvsnum = " + getCvsnum();
		// Prefixes the default Object form (class name and hash), then lists every field through
		// its getter, so unset fields appear empty.
		return super.toString() + info;
	}
}
