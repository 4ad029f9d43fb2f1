package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search), which no registry here serves;
 * written from the app's calls, not from the vendor's source. Reverse geocoding is answered from
 * the places file ({@link StandInPlaces}): the places within {@link StandInPlaces#NEARBY_METRES}
 * of the position, nearest first, delivered to the listener on the main thread.
 */
public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<PoiInfo> pois = new ArrayList<>();
                for (StandInPlaces.Place place : StandInPlaces.nearestFirst(option.location, StandInPlaces.NEARBY_METRES)) {
                    pois.add(place.toPoiInfo());
                }
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(pois));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
