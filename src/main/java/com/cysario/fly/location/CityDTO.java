/*
 * Holds one city as Gson parses it from the location JSON, using the capitalized keys named in the
 * annotations, with its townships nested inside. The getters soften missing fields: island
 * defaults to false and name to an empty string, while id and the township list may be null.
 * toString returns the name, so list widgets can show a CityDTO directly.
 */
package com.cysario.fly.location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CityDTO implements Serializable {


    private static final long serialVersionUID = -2757974238141900717L;

    @SerializedName("Id")
    private Integer id;
    @SerializedName("Island")
    private Boolean isIsland;
    @SerializedName("Name")
    private String name;
    @SerializedName("TownshipsList")
    private ArrayList<TownshipDTO> townshipList;

    public Integer getId() {
        if (this.id == null) {
            return null;
        }
        return this.id;
    }

    public Boolean getIsIsland() {
        if (this.isIsland == null) {
            return false;
        }
        return this.isIsland;
    }

    public String getName() {
        if (this.name == null) {
            return "";
        }
        return this.name;
    }

    /**
     * No default is applied here, so a missing list reaches callers as null.
     */
    public ArrayList<TownshipDTO> getTownshipList() {
        return this.townshipList;
    }

    public void setId(Integer value) {
        this.id = value;
    }

    public void setIsIsland(Boolean value) {
        this.isIsland = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    /** A city known by its name only (no id), such as a list's "please choose" entry. */
    public static CityDTO fromName(String name) {
        CityDTO city = new CityDTO();
        city.setName(name);
        return city;
    }

    /** The name, as a spinner shows it. */
    @Override
    public String toString() {
        return getName();
    }
}
