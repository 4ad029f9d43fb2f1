package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves; written
 * from the app's calls, not from the vendor's source. The old listener interface: a
 * {@link LocationClient} calls it on the main thread with each fix.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
