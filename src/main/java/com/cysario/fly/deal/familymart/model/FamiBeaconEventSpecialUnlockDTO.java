/*
 * Data holder for a family-mart beacon event, carrying the list of pokeball entries returned for
 * how many beacons are unlocked, printable through toString.
 */
package com.cysario.fly.deal.familymart.model;

import com.cysario.fly.pokeball.model.PokeballDTO;

import java.io.Serializable;
import java.util.List;

/**
 * 全家系列活動 - 依據解鎖Beacon數, 回傳不同的pokeball資訊
 */
public class FamiBeaconEventSpecialUnlockDTO implements Serializable {

    private static final long serialVersionUID = 3877039811125403308L;

    /**
     * 解鎖不同數量的Beacon, 回傳的Pokeball資訊
     */
    public List<PokeballDTO> PokeballList;

    @Override
    public String toString() {
        return "PokeballList:" + PokeballList;
    }
}
