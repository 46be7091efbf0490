package com.cysario.fly.member.registration.model;

/**
 * The old sign-up pages' model: the areas (cities) to live in, an account sign-up and an
 * external-account sign-up. Results go to the listeners added.
 */
public interface ExternalAccountRegistration {
    void addListener(AreaListListener2 listener);

    void addListener(RegionListListener listener);

    void addListener(AreaListListener listener);

    void removeListener(AreaListListener2 listener);

    void removeListener(RegionListListener listener);

    void removeListener(AreaListListener listener);

    void fetchAreas();

    void submit(RegistrationForm form);

    void register(ExternalAccountRequest request);
}
