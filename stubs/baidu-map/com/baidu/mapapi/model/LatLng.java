package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves; written from
 * the app's calls, not from the vendor's source. A position in degrees (bd09ll).
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
