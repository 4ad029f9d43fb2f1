package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry here serves; written
 * from the app's calls, not from the vendor's source. A marker: position, icon, title,
 * layer and how it appears.
 */
public class MarkerOptions extends OverlayOptions {

    public enum MarkerAnimateType {
        none,
        grow
    }

    LatLng position;
    BitmapDescriptor icon;
    String title;
    int zIndex;
    MarkerAnimateType animateType = MarkerAnimateType.none;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        this.animateType = animateType;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Marker(this);
    }
}
