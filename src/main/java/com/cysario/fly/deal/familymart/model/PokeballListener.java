/*
 * Gets the parsed pokeballs of a load, or a failure with no details.
 */
package com.cysario.fly.deal.familymart.model;

import com.cysario.fly.pokeball.model.PokeballDTO;

import java.util.List;

public interface PokeballListener {
    void onPokeballsLoaded(List<PokeballDTO> pokeballs);

    void onPokeballsFailed();
}
