package com.criteo.events;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the Criteo Events SDK (ad retargeting analytics; not served on Maven Central): nothing is sent.
 * Keeps the country, language and customer id, and writes each event sent to the Android log
 * under the tag "Criteo".
 */
public class EventService {
    private String country;
    private String language;
    private String customerId;

    public EventService(Context context) {
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void send(Event event) {
        Log.i("Criteo", event + " country=" + country + " language=" + language + " customer=" + customerId);
    }
}
