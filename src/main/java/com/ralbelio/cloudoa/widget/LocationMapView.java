/*
 * Shows a Baidu map filling the frame with a locate-again icon laid over its lower end corner.
 * showLocation turns on the device dot, places it at the given coordinates and animates the camera
 * there. The page takes the map through getmBaiduMap and the icon through getResetLocation to
 * attach its own behaviour.
 */
package com.ralbelio.cloudoa.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.ralbelio.cloudoa.R;

/**
 * Map of the out-of-office punch: the map, centred on the device position, with a "locate again"
 * button in its lower right corner whose action the page sets.
 */
public class LocationMapView extends FrameLayout {

    /**
     * Zoom level the camera animates to in showLocation, a close street-level view.
     */
    private static final float LOCATION_ZOOM = 18f;

    private final MapView mMapView;
    private final ImageView mResetLocation;

    public LocationMapView(Context context) {
        this(context, null);
    }

    public LocationMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mMapView = new MapView(context);
        // The built-in zoom buttons are hidden, which leaves that corner free for the locate-again
        // icon.
        mMapView.showZoomControls(false);
        addView(mMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mResetLocation = new ImageView(context);
        mResetLocation.setImageResource(android.R.drawable.ic_menu_mylocation);
        mResetLocation.setContentDescription(context.getString(R.string.widget_reset_location));
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        params.setMargins(margin, margin, margin, margin);
        addView(mResetLocation, params);
    }

    public View getResetLocation() {
        return mResetLocation;
    }

    /**
     * Returns the same map instance that showLocation works on, so settings made by the caller
     * apply to it too.
     */
    public BaiduMap getmBaiduMap() {
        return mMapView.getMap();
    }

    /** Shows the device dot at the position and moves the map there. */
    public void showLocation(double longitude, double latitude) {
        BaiduMap map = mMapView.getMap();
        // The location layer must be enabled, or the location data set next is not drawn.
        map.setMyLocationEnabled(true);
        // MyLocationData and LatLng take latitude first, while this method takes longitude first.
        map.setMyLocationData(new MyLocationData.Builder().latitude(latitude).longitude(longitude).build());
        // Animates rather than jumps, so a repeated call glides from the current view to the new
        // point.
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), LOCATION_ZOOM));
    }
}
