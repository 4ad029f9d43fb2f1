package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry here serves; written
 * from the app's calls, not from the vendor's source. What to add to a map with
 * {@link BaiduMap#addOverlay(OverlayOptions)}.
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
