package com.cysario.fly.deal.familymart.model;

/** Loads pokeballs (actions the app runs) and hands them to its listener. */
public interface PokeballLoader {
    void setListener(PokeballListener listener);

    void load();
}
