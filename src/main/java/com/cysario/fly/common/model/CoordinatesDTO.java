package com.cysario.fly.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A store's map position as the server sends it.
 */
public class CoordinatesDTO implements Serializable {
    @SerializedName("Latitude")
    public double Latitude;
    @SerializedName("Longitude")
    public double Longitude;

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    /**
     * False for the 0,0 that a store without a position carries.
     */
    public boolean isValuable() {
        return Latitude != 0 || Longitude != 0;
    }

    /**
     * "latitude,longitude", as a geo: query takes it.
     */
    @Override
    public String toString() {
        return Latitude + "," + Longitude;
    }
}
