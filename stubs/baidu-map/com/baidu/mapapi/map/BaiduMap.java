package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry here serves; written
 * from the app's calls, not from the vendor's source.
 * <p>
 * The map of a {@link MapView}. It keeps what the app puts on it (overlays, the location dot and
 * whether it is shown, the status it was moved to) and draws none of it. Moving it to a new status
 * tells the status listener on the main thread (start, change, finish); a move to the status it
 * already has tells nothing. Until moved it looks at 0, 0 at zoom 12. A tap on the view (see
 * {@link MapView}) becomes the position under the finger (Web Mercator scale, 256-pixel tiles),
 * given to the click listener as a place tap when a place of the places file lies within
 * {@link #PLACE_TAP_PIXELS} of it, else as a map tap.
 */
public class BaiduMap {
    /** How near a place a tap must fall, in pixels, to tap that place. */
    static final int PLACE_TAP_PIXELS = 24;
    private static final double EARTH_RADIUS_METRES = 6378137.0;
    private static final double EQUATOR_METRES_PER_PIXEL_ZOOM_0 = 156543.03392;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    private MyLocationData locationData;
    private boolean myLocationEnabled;
    private OnMapClickListener clickListener;
    private OnMapStatusChangeListener statusListener;

    BaiduMap() {
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay. */
    public void clear() {
        overlays.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.locationData = data;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusListener = listener;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus next = update.status;
        if (next.zoom == status.zoom && next.target.latitude == status.target.latitude
                && next.target.longitude == status.target.longitude) {
            return;
        }
        status = next;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onMapStatusChangeStart(next);
                    statusListener.onMapStatusChange(next);
                    statusListener.onMapStatusChangeFinish(next);
                }
            }
        });
    }

    /** A tap {@code dx}, {@code dy} pixels right of and below the view's centre. */
    void tap(float dx, float dy) {
        LatLng centre = status.target;
        double metresPerPixel = EQUATOR_METRES_PER_PIXEL_ZOOM_0 * Math.cos(Math.toRadians(centre.latitude))
                / Math.pow(2, status.zoom);
        double north = -dy * metresPerPixel;
        double east = dx * metresPerPixel;
        LatLng tapped = new LatLng(centre.latitude + Math.toDegrees(north / EARTH_RADIUS_METRES),
                centre.longitude + Math.toDegrees(east / (EARTH_RADIUS_METRES * Math.cos(Math.toRadians(centre.latitude)))));
        if (clickListener == null) {
            return;
        }
        List<StandInPlaces.Place> near = StandInPlaces.nearestFirst(tapped, PLACE_TAP_PIXELS * metresPerPixel);
        if (near.isEmpty()) {
            clickListener.onMapClick(tapped);
        } else {
            clickListener.onMapPoiClick(new MapPoi(near.get(0).location));
        }
    }

    /** Drops status changes not yet told, when the view is destroyed. */
    void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
