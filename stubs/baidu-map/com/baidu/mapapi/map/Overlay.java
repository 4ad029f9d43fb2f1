package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry here serves; written
 * from the app's calls, not from the vendor's source. Something a map shows: it keeps
 * the options it was added with.
 */
public class Overlay {
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
