/*
 * Holds one card group with its seller details, offer text, release time and stores, and derives
 * map entries and a nearest-store distance from those stores. Gson fills the fields, and the
 * getters return an empty string for any missing image path. The release date is parsed on first
 * request and then cached. recordNearestStore must run with a position before
 * getNearestStoreDistance returns anything but Double.MAX_VALUE. setTestData fills an instance
 * with random sample values.
 */
package com.cysario.fly.deal.rfcard.model;

import com.cysario.fly.app.utility.LocationUtility;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RFCardGroupDTO implements Serializable {
	
	/**
	 * Plain holder of one store's position; both values start at 0 until something sets them.
	 */
	public class Coordinates implements Serializable {
		public double Longitude;
		public double Latitude;
		
		public Coordinates() {
			Longitude = 0;
			Latitude = 0;
		}
	};
	
	public class Store implements Serializable {
		private String StoreName;
		/**
		 * Created in the constructor so the coordinate getters have a holder before any value is
		 * set.
		 */
		private Coordinates Coordinates;
		
		public Store() {
			Coordinates = new Coordinates();
		}
		
		public String getStoreName() {
			return StoreName;
		}
		
		public double getLongitude() {
			return Coordinates.Longitude;
		}
		
		public double getLatitude() {
			return Coordinates.Latitude;
		}
		
		public Coordinates getCoordinates() {
			return Coordinates;
		}

		/**
		 * Sets the name and places the store at fixed base coordinates plus a random offset in [0,
		 * 0.1) on each axis, drawn separately for longitude and latitude.
		 */
		public void setTestData(String value) {
			StoreName = value;
			Double val = Math.random() / (double)10;
			Coordinates.Longitude = 121.517315 + val;
			Coordinates.Latitude = Math.random() / (double)10 + 25.047908;
		}		
	};
	
	/**
	 * One store entry for a map that repeats its group's id, card id and offer text alongside the
	 * store's name and position.
	 */
	public class StoreForMapInfo implements Serializable {
		private String Name;
		/**
		 * Transient, so Java serialization skips it; the plain latitude and longitude fields are
		 * kept so getLatLng can rebuild it after the object is restored.
		 */
		private transient LatLng LatLng;
		private double Latitude;
		private double Longitude;
		private String OfferDescription;
		private int GroupId;
		private int UserCardId = 0; 

		public StoreForMapInfo(int groupId, int userCardId, String offerDescription, String sellerName, String storeName, double longitude, double latitude) {
			GroupId = groupId;
			UserCardId = userCardId;
			OfferDescription = offerDescription;
			// Seller and store names joined by one space, so "A" and "B" give "A B"; a null part
			// appears as "null".
			Name = sellerName + " " + storeName;
			Latitude = latitude;
			Longitude = longitude;
			LatLng = new LatLng(latitude, longitude);
		}
		
		public LatLng getLatLng() {
			if (LatLng == null) {
				LatLng = new LatLng(Latitude, Longitude);
			}
			return LatLng;
		}
		
		public String getName() {
			return Name;
		}	
		
		public String getOfferDescription() {
			return OfferDescription;
		}
		
		/**
		 * True for any non-zero card id copied from the group; 0 means no card.
		 */
		public boolean hasCard() {
			return UserCardId != 0;
		}
		
		public int getGroupId() {
			return GroupId;
		}
		
		public int getUserCardId() {
			return UserCardId;
		}
		
		@Override
		public String toString() {
			return "Name:" + Name + ", UserCardId:" + String.valueOf(UserCardId);
		}
	};

	private int GroupId;
	private String SellerName = "";
	@SerializedName("SellerCardType") private int SellerCardType;
	@SerializedName("SellerImagePath") private String SellerImagePath;
	@SerializedName("SellerFullCardPath") private String SellerFullCardPath;
	@SerializedName("SellerFullCardThumbnailPath") private String SellerFullCardThumbnailPath;
	private String OfferDescription;
	private String IconImagePath = "";
	private String BackgroundColor = "";
	private int StoreCount = 0;
	private boolean IsApply = false;
	private int UserCardId = 0;
	private int HotPoint = 0;
	private String ReleaseTime;
	/**
	 * Cache for getReleaseDate; it stays null until ReleaseTime parses successfully.
	 */
	private Date mReleaseDate = null;
	private ArrayList<Store> Stores = new ArrayList<RFCardGroupDTO.Store>();
	/**
	 * Double.MAX_VALUE until recordNearestStore runs, and it stays there when the group has no
	 * stores.
	 */
	private double mNearestStoreDistance = Double.MAX_VALUE;
	private String CompanyName;
	private String Email;
	private String Phone;
	
	public int getGroupId() {
		return GroupId;
	}
	
	public String getSellerName() {
		return SellerName;
	}

	public int getSellerCardType() {
		return SellerCardType;
	}

	public String getSellerImagePath() {
		// A missing image path comes back as "" rather than null.
		return SellerImagePath != null ? SellerImagePath : "";
	}

	public String getSellerFullCardImagePath() {
		return SellerFullCardPath != null ? SellerFullCardPath : "";
	}

	public String getSellerFullCardThumbnailPath() {
		return SellerFullCardThumbnailPath != null ? SellerFullCardThumbnailPath : "";
	}

	public String getOfferDescription() {
		return OfferDescription;
	}
	
	public String geticonImagePath() {
		return IconImagePath;
	}
	
	public String getBackgroudColor() {
		return BackgroundColor;
	}
	
	public int getStoreCount() {
		return StoreCount;
	}
	
	public int getUserCardId() {
		return UserCardId;
	}
	
	/**
	 * Reads IsApply, whereas StoreForMapInfo.hasCard tests the card id instead.
	 */
	public boolean hasCard() {
		return IsApply;
	}
	
	public void setHasCard(boolean value) {
		IsApply = value;
	}
	
	public int getHotPoint() {
		return HotPoint;
	}
	
	public String getReleaseTime() {
		return ReleaseTime;
	}

	/**
	 * Parses ReleaseTime once with the pattern "yyyyMMdd HHmmss Z", for example "20030710 000000
	 * +0800", and caches the result. On a parse failure the stack trace is printed and null is
	 * returned; the cache stays empty, so the next call parses again.
	 */
	public Date getReleaseDate() {
		if (mReleaseDate == null){
			SimpleDateFormat dateFormat = null;
			dateFormat = new SimpleDateFormat("yyyyMMdd HHmmss Z");
			try {
				mReleaseDate = dateFormat.parse(ReleaseTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return mReleaseDate;
	}
	
	public ArrayList<Store> getStores() {
		return Stores;
	}
	
	/**
	 * Keeps the smallest LocationUtility.getDistance from the given point to any store, in
	 * whatever unit that method returns; with no stores the result is Double.MAX_VALUE.
	 */
	public void recordNearestStore(double lastLat, double lastLong) {
		double nearestDis = Double.MAX_VALUE;
		for(Store store : Stores) {
			double dis = LocationUtility.getDistance(lastLat,lastLong,store.getLatitude(),store.getLongitude());
			if (dis < nearestDis) {
				nearestDis = dis;
			}
		}
		mNearestStoreDistance = nearestDis;
	}
	
	public double getNearestStoreDistance() {
		return mNearestStoreDistance;
	}
	
	/**
	 * Builds a new list on each call, one entry per store in store order; an empty store list
	 * gives an empty list.
	 */
	public ArrayList<StoreForMapInfo> getStoresForMap() {
		ArrayList<StoreForMapInfo> mapInfos = new ArrayList<StoreForMapInfo>();
		for(Store s : Stores) {
			mapInfos.add(new StoreForMapInfo(GroupId, UserCardId, OfferDescription, SellerName, s.getStoreName(), s.getLongitude(), s.getLatitude()));
		}
		return mapInfos;
	}
	
	public String getCompanyName() {
		return CompanyName;
	}

	public String getEmail() {
		return Email;
	}

	public String getPhone() {
		return Phone;
	}

	/**
	 * Randomises everything except the image path and the colour, which get fixed values.
	 */
	public void setTestData(int groupId) {
		GroupId = groupId;
		SellerName = "測試資料" + Integer.toString(GroupId); 
		OfferDescription = "會員享 9.5 ～ 7.5 折";
		IconImagePath = "";
		BackgroundColor = "#FFFFFF";
		StoreCount = (int) (Math.random() * 10);
		// About half the time this is a card id from 0 to 9, so even the first branch can yield 0,
		// meaning no card.
		UserCardId = (Math.random() > 0.5) ? (int) (Math.random() * 10) : 0;
		// The bound is drawn again on every pass, so the loop stops at the first i that is not
		// below a fresh random value in [0, 10). The number of stores varies and has no link to
		// StoreCount.
		for(int i = 0; i < (Math.random() * 10); i++) {
			Store s = new Store();
			s.setTestData("分店" + Integer.toString(i));
			Stores.add(s);
		}
		HotPoint = (int) (Math.random() * 100);
		// Year, month and day come from values 1 to 10. For example, 3, 7 and 10 give "20030710
		// 000000 +0800", which fits the pattern getReleaseDate parses.
		ReleaseTime = String.format("20%02d%02d%02d 000000 +0800", (int) (Math.random() * 10 + 1), (int) (Math.random() * 10 + 1), (int) (Math.random() * 10 + 1));
	}	
};
