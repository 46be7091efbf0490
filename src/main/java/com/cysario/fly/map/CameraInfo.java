package com.cysario.fly.map;

/**
 * Where E7MapFragment's camera points and the edges of the region on screen (one shared
 * instance, overwritten on each camera change).
 */
public class CameraInfo {
    public double latitude;
    public double longitude;
    public double westLongitude;
    public double eastLongitude;
    public double northLatitude;
    public double southLatitude;
}
