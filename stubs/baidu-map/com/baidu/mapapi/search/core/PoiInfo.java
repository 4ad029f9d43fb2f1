package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search), which no registry here serves;
 * written from the app's calls, not from the vendor's source. A place found by reverse geocoding
 * or nearby search, from the places file ({@link StandInPlaces}).
 */
public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
