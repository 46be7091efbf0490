package com.cysario.fly.member.registration.model;

import com.cysario.fly.location.CityDTO;

import java.util.List;

/** Told when the areas (cities) a member can live in have arrived. */
public interface AreaListListener2 {
    void onAreasLoaded(List<CityDTO> areas);
}
