/*
 * Holds one waypoint's latitude and longitude, fixed at construction.
 */
package com.calsatix.app.bean;

/**
 * One waypoint in degrees.
 */
public class PointBean {
    private double lat;
    private double lng;

    public PointBean(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
