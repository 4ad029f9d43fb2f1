package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's utilities (com.baidu.mapapi.utils), which no registry here
 * serves; written from the app's calls, not from the vendor's source. The great-circle distance
 * (haversine formula on a sphere of the earth's mean radius).
 */
public class DistanceUtil {
    private static final double EARTH_RADIUS_METRES = 6371008.8;

    /** The distance in metres between two positions. */
    public static double getDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
