/*
 * Serializable holder for a public list of PokeballDTO entries, whose toString prints that list
 * after a fixed label.
 */
package com.cysario.fly.welcome.model;

import com.cysario.fly.pokeball.model.PokeballDTO;

import java.io.Serializable;
import java.util.List;

public class DevicePromoDTO implements Serializable {

    private static final long serialVersionUID = -5904807951659484129L;

    public List<PokeballDTO> PokeballList;

    @Override
    public String toString() {
        // A null list prints as "null".
        return "PokeballList:" + PokeballList;
    }

}
