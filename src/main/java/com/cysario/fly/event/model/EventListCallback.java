package com.cysario.fly.event.model;

import com.cysario.fly.callback.LoadCallback;

import java.util.List;

/** Hears the events an EventLoader loaded (load()). */
public interface EventListCallback extends LoadCallback<List<Event>> {
}
