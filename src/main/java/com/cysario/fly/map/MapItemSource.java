package com.cysario.fly.map;

import java.util.List;

/**
 * Supplies the map fragment with the fields it shows for each item.
 * 
 * @param <T>
 * @see ProductMapFragment
 */
public interface MapItemSource<T> {	
	String getName(T item);
	String getPrice(T item);
	String getDescription(T item);
	double getLatitude(T item);
	double getLongitude(T item);
	boolean hasMore(List<T> items);
	String getAvailableService(T item);
	/**
	 * Items at one position with equal non-null keys are shown once.
	 */
	String getKey(T poi);
}
