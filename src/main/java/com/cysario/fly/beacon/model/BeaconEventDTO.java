/*
 * Serializable holder for the PokeballList returned by a beacon event request. toString prints
 * that list.
 */
package com.cysario.fly.beacon.model;

import com.cysario.fly.pokeball.model.PokeballDTO;

import java.io.Serializable;
import java.util.List;

public class BeaconEventDTO implements Serializable {
    private static final long serialVersionUID = -2562928494410090428L;
    public List<PokeballDTO> PokeballList;

    @Override public String toString() {
        return "PokeballList:" + PokeballList;
    }
}
