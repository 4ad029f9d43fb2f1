package com.baidu.location;

import java.util.List;

/**
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves; written
 * from the app's calls, not from the vendor's source. One fix as {@link LocationClient} delivers
 * it: the result type, the position (bd09ll), its accuracy in metres, the address and the places
 * nearby.
 */
public class BDLocation {
    /** A fix from satellites. */
    public static final int TypeGpsLocation = 61;
    /** A fix from the network. */
    public static final int TypeNetWorkLocation = 161;

    private int locType;
    private double latitude;
    private double longitude;
    private float radius;
    private String addrStr;
    private List<Poi> poiList;

    BDLocation(int locType) {
        this.locType = locType;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }

    void setPosition(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    void setPoiList(List<Poi> poiList) {
        this.poiList = poiList;
    }
}
