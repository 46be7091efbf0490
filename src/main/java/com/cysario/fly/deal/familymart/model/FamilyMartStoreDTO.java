/*
 * Gson-mapped store entry that holds a name, an address and a nested longitude/latitude pair. It
 * also caches a distance to the user. The caller must run recordDistance with the user's position
 * before getDistance means anything, because the cached value stays 0 until then.
 */
package com.cysario.fly.deal.familymart.model;

import android.location.Location;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FamilyMartStoreDTO implements Serializable {

    /**
     * 序列化時的版本號碼
     */
    private static final long serialVersionUID = -1788508745915094164L;

    /**
     * 店家名稱
     */
    @SerializedName("StoreName")
    public String StoreName;

    /**
     * 店家地址
     */
    @SerializedName("Address")
    public String Address;

    /**
     * 座標
     */
    @SerializedName("Coordinates")
    public Coordinates Coordinates;

    /**
     * 與目前使用者座標的距離
     */
    private double distance;

    public class Coordinates implements Serializable {
        /**
         * 序列化時的版本號碼
         */
        private static final long serialVersionUID = 2702444617377595870L;

        /**
         * 經度
         */
        public double Longitude;

        /**
         * 緯度
         */
        public double Latitude;
    }

    /**
     * Location.distanceBetween writes the distance in meters into result[0], which is kept as a
     * float precision value and cached. Coordinates must be non-null.
     */
    public double recordDistance(double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, this.Coordinates.Latitude, this.Coordinates.Longitude, result);
        this.distance = result[0];
        return this.distance;
    }

    public double getDistance() {
        return this.distance;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("StoreName(").append(this.StoreName).append(") ");
        sb.append("Address(").append(this.Address).append(") ");
        // Throws if Coordinates was absent from the JSON.
        sb.append("Coordinates(").append(this.Coordinates.Longitude).append(", ").append(this.Coordinates.Latitude).append(")");

        return sb.toString();
    }

}
