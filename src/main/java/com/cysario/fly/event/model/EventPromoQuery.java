/*
 * Mutable holder for a curation query: an event id, category and sub-category keys, and optionally
 * the EventInfoDTO they were picked from. It has no serialization annotations and does no
 * validation; unset strings and the event stay null, the id stays 0.
 */
package com.cysario.fly.event.model;

/**
 * 查詢策展條件
 */
public class EventPromoQuery {
    int eventId;
    String category;
    String subCategory;
    private EventInfoDTO event;

    public String getCategory() {
        return category;
    }

    public int getEventId() {
        return eventId;
    }

    public EventInfoDTO getEvent() {
        return event;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setCategory(String categoryKey) {
        this.category = categoryKey;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setEvent(EventInfoDTO event) {
        this.event = event;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }


}
