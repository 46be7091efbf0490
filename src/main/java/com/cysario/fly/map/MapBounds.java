package com.cysario.fly.map;

/**
 * The part of the map on screen: its centre and its south-west and north-east corners, as
 * ProductMapFragment reads them from the camera (one shared instance, overwritten on each move).
 */
public class MapBounds {
    public double centerLatitude;
    public double centerLongitude;
    public double southWestLatitude;
    public double southWestLongitude;
    public double northEastLatitude;
    public double northEastLongitude;
}
