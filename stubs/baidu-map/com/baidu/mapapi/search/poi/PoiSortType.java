package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search), which no registry here serves;
 * written from the app's calls, not from the vendor's source. The order of a nearby search:
 * {@code comprehensive} (the default) keeps the places file's order.
 */
public enum PoiSortType {
    comprehensive,
    distance_from_near_to_far
}
