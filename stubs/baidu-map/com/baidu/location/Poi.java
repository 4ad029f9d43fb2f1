package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves; written
 * from the app's calls, not from the vendor's source. A place near a fix, taken from the places
 * file (see {@link com.baidu.mapapi.search.core.StandInPlaces}).
 */
public class Poi {
    private final String name;

    Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
