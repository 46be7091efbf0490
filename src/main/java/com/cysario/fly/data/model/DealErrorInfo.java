package com.cysario.fly.data.model;

import com.cysario.fly.pokeball.model.PokeballDTO;

import java.util.List;

/**
 * What a deal-list header hands its host when it cannot show its deals: the message and the
 * pokeball actions the host runs (DealsActivity.openPokeball).
 */
public class DealErrorInfo {
    public String message;
    public List<PokeballDTO> actionPackages;

    public DealErrorInfo(String message, List<PokeballDTO> actionPackages) {
        this.message = message;
        this.actionPackages = actionPackages;
    }
}
