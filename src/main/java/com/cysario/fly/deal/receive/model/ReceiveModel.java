package com.cysario.fly.deal.receive.model;

/** A card group to receive (ReceiveFragment): its data, and asking for its card. */
public interface ReceiveModel {
    void addDataListener(ReceiveDataListener listener);

    void addActionListener(ReceiveActionListener listener);

    void addErrorListener(ReceiveErrorListener listener);

    void removeDataListener(ReceiveDataListener listener);

    void removeActionListener(ReceiveActionListener listener);

    void removeErrorListener(ReceiveErrorListener listener);

    void loadReceive(int groupId, double longitude, double latitude);

    /** Asks for the loaded group's card. */
    void applyCard();

    /** The member agreed: records the consent, then asks for the card again. */
    void confirmApply(int groupId, String refereeId);
}
