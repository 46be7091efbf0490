/*
 * Static lookups that translate between names and ids for cities and townships, over the lists
 * held in LocationCache, plus setters that replace those lists. City lookups scan all cities.
 * Township lookups first scan the list selected by loadTownshipsForCity, then every city's
 * townships, and return the first match. When nothing matches, the miss is logged and recorded as
 * an error, then reported as null for id lookups or an empty string for name lookups.
 */
package com.cysario.fly.location;

import com.cysario.fly.app.utility.LogUtils;

import java.util.List;

public class LocationLookup {

    public static List<CityDTO> getAllCities() {
        return LocationCache.cities;
    }

    /**
     * Matches the exact name, case-sensitive; when names repeat, the first in list order wins.
     */
    public static Integer getCityIdByName(String cityName) {
        for (CityDTO cityDTO : LocationCache.cities) {
            if (cityDTO.getName().equals(cityName)) {
                return cityDTO.getId();
            }
        }
        LogUtils.logAndRecordError("Location Can not find ID by cityName:" + cityName);
        return null;
    }

    public static String getCityNameById(int cityId) {
        for (CityDTO cityDTO : LocationCache.cities) {
            if (cityDTO.getId() == cityId) {
                return cityDTO.getName();
            }
        }
        LogUtils.logAndRecordError("Location Can not find Name by cityId:" + cityId);
        return "";
    }

    // Looks in the selected city's townships first, then in all cities
    public static Integer getTownshipIdByName(String townshipName) {
        // Example: after loadTownshipsForCity selects one city, a name in that city is found in
        // its own list first, even if another city has a township with the same name.
        if (LocationCache.townships != null) {
            for (TownshipDTO townshipDTO : LocationCache.townships) {
                if (townshipDTO.getName().equals(townshipName)) {
                    return townshipDTO.getId();
                }
            }
        }
        for (CityDTO cityDTO : LocationCache.cities) {
            for (TownshipDTO townshipDTO : cityDTO.getTownshipList()) {
                if (townshipDTO.getName().equals(townshipName)) {
                    return townshipDTO.getId();
                }
            }
        }
        LogUtils.logAndRecordError("Location Can not find ID by townshipName:" + townshipName);
        return null;
    }

    public static String getTownshipNameById(int townshipId) {
        if (LocationCache.townships != null) {
            for (TownshipDTO townshipDTO : LocationCache.townships) {
                if (townshipDTO.getId() == townshipId) {
                    return townshipDTO.getName();
                }
            }
        }
        for (CityDTO cityDTO : LocationCache.cities) {
            for (TownshipDTO townshipDTO : cityDTO.getTownshipList()) {
                if (townshipDTO.getId() == townshipId) {
                    return townshipDTO.getName();
                }
            }
        }
        LogUtils.logAndRecordError("Location Can not find Name by townshipId:" + townshipId);
        return "";
    }

    public static List<TownshipDTO> getAllTownships() {
        return LocationCache.townships;
    }

    public static void setCities(List<CityDTO> cities) {
        LocationCache.cities = cities;
    }

    /**
     * An unknown city name leaves the previously selected townships in place; only the first
     * matching city is used.
     */
    public static void loadTownshipsForCity(String cityName) {
        for (CityDTO cityDTO : LocationCache.cities) {
            if (cityDTO.getName().equals(cityName)) {
                setTownships(cityDTO.getTownshipList());
                break;
            }
        }
    }

    public static void setTownships(List<TownshipDTO> townships) {
        LocationCache.townships = townships;
    }
}
