/*
 * Callbacks of joinEvent: first the join itself, then the pokeballs it hands out.
 */
package com.cysario.fly.welcome.model;

import com.cysario.fly.pokeball.model.PokeballDTO;

import java.util.List;

/** Answers of BeaconEventClient.joinEvent. */
public interface BeaconEventListener {
    void onEventJoined();

    void onEventPokeballs(List<PokeballDTO> pokeballs);
}
