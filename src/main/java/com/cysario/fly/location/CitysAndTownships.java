/*
 * Serializable city record that Gson fills from the keys below, with an id, a name, an island flag
 * and a townships list; only getters exist, so values come from deserialization.
 */
package com.cysario.fly.location;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class CitysAndTownships implements Serializable {
	
	private static final long serialVersionUID = -2757974238141900717L;
	
	@SerializedName("Id")
	private Integer mId;
	@SerializedName("Name")
	private String mName;
	@SerializedName("Island")
	private Boolean mIsLand;
	@SerializedName("TownshipsList")
	private ArrayList<Townships> mTownshipsCollection;
	
	/**
	 * @return mId
	 */
	public Integer getId() {
		return mId == null ? null : mId;
	}
	/**
	 * @return mName
	 */
	public String getName() {
		return mName == null ? "" : mName;
	}
	/**
	 * @return mIsLand
	 */
	public Boolean getIsLand() {
		return mIsLand == null ? false : mIsLand;
	}
	/**
	 * @return mTownshipsCollection
	 */
	public ArrayList<Townships> getTownshipCollection() {
		// Unlike the name and island getters, this passes a missing list through as null, so
		// callers must check before iterating.
		return mTownshipsCollection == null ? null : mTownshipsCollection;
	}
	
}
