package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search), which no registry here serves;
 * written from the app's calls, not from the vendor's source. Receives a {@link GeoCoder}'s
 * results on the main thread.
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
