package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves; written
 * from the app's calls, not from the vendor's source.
 * <p>
 * The device position is a setting of this machine, read at each fix from Java system properties:
 * {@code location.lat} and {@code location.lng} (bd09ll degrees, default 22.5430, 114.0580),
 * {@code location.radius} (accuracy in metres, default 10) and {@code location.type} (the result
 * type; default {@link BDLocation#TypeGpsLocation} when the option opens GPS, else
 * {@link BDLocation#TypeNetWorkLocation}; any other type, such as 62 or 63, is a failed fix that
 * carries no position). A good fix carries, when the option asks for them, the address of the
 * nearest place and the places within {@link StandInPlaces#NEARBY_METRES}, nearest first, from
 * the places file.
 * <p>
 * {@link #start()} delivers a fix to the registered listeners on the main thread, and again every
 * scan span while started if the span is at least 1000 ms.
 */
public final class LocationClient {
    private static final double DEFAULT_LAT = 22.5430;
    private static final double DEFAULT_LNG = 114.0580;
    private static final float DEFAULT_RADIUS = 10f;
    private static final int MIN_SCAN_SPAN = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(locate());
            }
            if (started && option.scanSpan >= MIN_SCAN_SPAN) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation locate() {
        int defaultType = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        BDLocation location = new BDLocation(Integer.getInteger("location.type", defaultType));
        if (location.getLocType() != BDLocation.TypeGpsLocation
                && location.getLocType() != BDLocation.TypeNetWorkLocation) {
            return location;
        }
        double lat = Double.parseDouble(System.getProperty("location.lat", String.valueOf(DEFAULT_LAT)));
        double lng = Double.parseDouble(System.getProperty("location.lng", String.valueOf(DEFAULT_LNG)));
        float radius = Float.parseFloat(System.getProperty("location.radius", String.valueOf(DEFAULT_RADIUS)));
        location.setPosition(lat, lng, radius);
        List<StandInPlaces.Place> near = StandInPlaces.nearestFirst(new LatLng(lat, lng), StandInPlaces.NEARBY_METRES);
        if (option.isNeedAddress && !near.isEmpty()) {
            location.setAddrStr(near.get(0).address);
        }
        if (option.isNeedLocationPoiList) {
            List<Poi> pois = new ArrayList<>();
            for (StandInPlaces.Place place : near) {
                pois.add(new Poi(place.name));
            }
            location.setPoiList(pois);
        }
        return location;
    }
}
