package com.criteo.events;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain stand-in for the Criteo Events SDK (ad retargeting analytics; not served on Maven Central): nothing is sent.
 * One event with the values set on it, which EventService writes to the Android log.
 */
public abstract class Event {
    final Map<String, Object> values = new LinkedHashMap<>();

    Event put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + values;
    }
}
