package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry here serves; written
 * from the app's calls, not from the vendor's source. A marker on a map, added from
 * {@link MarkerOptions}.
 */
public class Marker extends Overlay {

    Marker(MarkerOptions options) {
        super(options);
    }
}
