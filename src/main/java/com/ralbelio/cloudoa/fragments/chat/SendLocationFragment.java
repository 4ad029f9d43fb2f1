/*
 * Lets the user pick a map location and sends it back through a local broadcast. After initContent
 * checks permissions, requestLocation starts a Baidu location client. On the first fix, the
 * listener stores longitude, latitude and a description, centres the map, and runs a reverse
 * geocode whose nearby POIs fill ll_poiInfo as tappable rows. Tapping a row overwrites the same
 * three fields. The send button broadcasts whatever they hold at that moment with
 * ACTION_SELECT_LOCATION and then closes the page. Both the location callback and the POI rows
 * write those fields, so the last writer wins.
 */
package com.ralbelio.cloudoa.fragments.chat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.JumpPermissionManagement;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.cloudoa.R;

import java.util.List;

public class SendLocationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Action of the broadcast sent by the send button; receivers read the extras longitude,
     * latitude and locationDesc from it.
     */
    public static final String ACTION_SELECT_LOCATION = "select_location";

    private LinearLayout ll_poiInfo;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ImageView iv_back;
    private TextView tv_sendLon;
    private LocationClient mLocClient;
    /**
     * Text sent with the location, written by the location callback and by each POI row tap. Until
     * the first fix arrives it is null and both coordinates are 0.0, and those are the values a
     * send would broadcast.
     */
    private String locationDesc;
    private double longitude, latitude;

    /**
     * 跳转定位
     * @param fragment
     */
    public static void show(@NonNull BaseFragment fragment) {
        if (fragment != null) {
            // Shows the picker in the given fragment's child container without arguments, so the
            // send button keeps its layout text.
            Fragment f = FragmentFactory.getInstance().createFragment(SendLocationFragment.class);
            fragment.replaceChildContainer(f);
        }
    }

    public static void showInform(@NonNull BaseFragment fragment){
        if (fragment != null) {
            Fragment f = FragmentFactory.getInstance().createFragment(SendLocationFragment.class);
            Bundle bundle = new Bundle();
            // The only effect of this flag is that initContent relabels the send button; the
            // broadcast is the same either way.
            bundle.putBoolean("isInform",true);
            f.setArguments(bundle);
            fragment.replaceChildContainer(f);
        }
    }

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_location, null);
    }

    @Override
    public void findViews() {
        ll_poiInfo = ViewFindUtils.find(rootView,R.id.ll_poiInfo);
        mMapView = ViewFindUtils.find(rootView, R.id.mapView);
        iv_back = ViewFindUtils.find(rootView, R.id.iv_back);
        tv_sendLon = ViewFindUtils.find(rootView, R.id.tv_sendLon);
        tv_sendLon.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
    }

    @Override
    public void initHeader() {
        header.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {
        Bundle bundle = getArguments();
        if(bundle != null){
            boolean isInform = bundle.getBoolean("isInform",false);
            if(isInform){
                tv_sendLon.setText("确定");
            }
        }
        // On Android M and later, every permission in authBaseArr must already be granted.
        // Otherwise they are requested, and location starts later from onRequestPermissionsResult.
        // On older versions location starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasBasePhoneAuth()) {
                requestPermissions(authBaseArr, authBaseRequestCode);
                return;
            }
            requestLocation();
        }else {
            requestLocation();
        }
    }

    /**
     * These are checked and requested as one group, so denying any single one, including storage
     * or phone state, keeps location from starting.
     */
    protected final static String[] authBaseArr = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
    };

    protected static final int authBaseRequestCode = 1;
    /**
     * Returns false at the first entry not granted to this package and true only when every entry
     * is granted, asking PackageManager by package name.
     */
    protected boolean hasBasePhoneAuth() {
        PackageManager pm = getActivity().getPackageManager();
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, getActivity().getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求定位服务
     */
    private void requestLocation() {
        // The listener hides the wait dialog on its first callback. Any earlier client is stopped
        // before a new one replaces mLocClient, so a repeated call does not leave the old client
        // running.
        showWaitDialog();
        stopRequestLocation();
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(mListener);    // 注册监听函数
        mLocClient.setLocOption(getLocationClientOption());
        mLocClient.start();
    }

    /**
     * 停止定位服务
     */
    private void stopRequestLocation() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 界面上设置定位信息
     */
    private void setLonPoint() {
        // Shows the current longitude and latitude with accuracy 0 and a fixed direction of 100,
        // then animates the map to that point at zoom 18.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(0)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).longitude(longitude)
                .latitude(latitude).build();
        mBaiduMap.setMyLocationData(locData);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * 定位监听器
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The client is stopped on the first callback, so each requestLocation yields one fix.
            // A null location leaves the old fields and map untouched, but the dialog is still
            // hidden.
            hideWaitDialog();
            stopRequestLocation();
            if (bdLocation != null) {
                longitude = bdLocation.getLongitude();
                latitude = bdLocation.getLatitude();
                locationDesc = bdLocation.getAddrStr();
                // With POIs, the description becomes the first POI name followed by the address in
                // brackets, e.g. Park(1 Main St). Without them, it is the address string alone.
                List<Poi> list = bdLocation.getPoiList();
                if(list != null && list.size() > 0){
                    locationDesc = list.get(0).getName() + "(" + bdLocation.getAddrStr() +")";
                }
                setLonPoint();
                // Reverse geocodes the fix just stored; its POI list replaces the rows in
                // ll_poiInfo when it arrives.
                getPoiInfo(new LatLng(latitude,longitude));
                Log.i(logTag, "type: " + bdLocation.getLocType() + " longitude:" + longitude + "latitude:" + latitude);
            }
        }
    };

    /**
     * 获取周边建筑物信息
     * @param latLng
     */
    private void getPoiInfo(LatLng latLng){
        // 创建地理编码检索实例
        final GeoCoder mSearch = GeoCoder.newInstance();
        // A new GeoCoder is created for each call and destroyed at the start of the reverse result
        // callback, before the result is checked, so each instance serves one search.
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                if (geoCodeResult == null
                        || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                mSearch.destroy();
                // On a null or failed result the old POI rows stay. On success the rows are
                // cleared, so an empty list leaves none.
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                List<PoiInfo> poiList = result.getPoiList();
                ll_poiInfo.removeAllViews();
                if(poiList != null && poiList.size() > 0){
                    // The first POI starts marked as selected, but the stored location stays the
                    // raw fix until a row is tapped.
                    setPoiView(poiList,0);
                }
            }
        };
        mSearch.setOnGetGeoCodeResultListener(listener);
        // 反Geo搜索
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(latLng));
    }

    /**
     * Rebuilds every row from poiList and shows the check mark only on the row at index select. A
     * tap rebuilds the list with that index selected, copies the POI's coordinates and
     * name(address) into the shared fields, and re-centres the map.
     */
    private void setPoiView(List<PoiInfo> poiList,int select){
        ll_poiInfo.removeAllViews();
        for (int i = 0;i < poiList.size(); i++){
            // Final copies of the index and the POI let each click listener capture the values of
            // its own iteration.
            final int position = i;
            final PoiInfo poiInfo = poiList.get(i);
            View view = View.inflate(mContext,R.layout.layout_poi_info,null);
            LinearLayout ll_prant = (LinearLayout) view.findViewById(R.id.ll_prant);
            ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_poiInfo = (TextView) view.findViewById(R.id.tv_poiInfo);
            tv_name.setText(poiInfo.name);
            tv_poiInfo.setText(poiInfo.address);
            if(i == select){
                iv_select.setVisibility(View.VISIBLE);
            }else {
                iv_select.setVisibility(View.GONE);
            }
            ll_prant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPoiView(poiList,position);
                    longitude = poiInfo.location.longitude;
                    latitude = poiInfo.location.latitude;
                    locationDesc = poiInfo.name + "(" + poiInfo.address + ")";
                    setLonPoint();
                }
            });
            ll_poiInfo.addView(view);
        }
    }

    private LocationClientOption getLocationClientOption() {
        // Asks for high-accuracy mode in bd09ll coordinates, with GPS on and address, location
        // description and POI list included. The POI list is what feeds locationDesc and the rows.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        option.disableCache(true);
        return option;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView is driven by the fragment lifecycle: onResume, onPause and onDestroy are
        // forwarded to it.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLocClient != null) {
            // Unregistering before stopping keeps a late location callback from reaching views
            // that are being torn down.
            mLocClient.unRegisterLocationListener(mListener);
            mLocClient.stop();
        }
        mMapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                closePage();
                break;
            case R.id.tv_sendLon:
                Intent intent = new Intent(ACTION_SELECT_LOCATION);
                intent.putExtra("longitude",longitude);
                intent.putExtra("latitude",latitude);
                intent.putExtra("locationDesc",locationDesc);
                // Sent synchronously, so receivers run before closePage. The values are those of
                // the last fix or the last tapped POI.
                LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
                closePage();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results arriving after the fragment is detached are ignored.
        if (isAdded()) {
            if (requestCode == SendLocationFragment.authBaseRequestCode) {
                // Any denied permission shows a toast, leaves the page after 500 ms and opens the
                // settings screen. Location starts only when every result is granted.
                for (int ret : grantResults) {
                    if (ret != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "缺少导航基本的权限!", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().onBackPressed();
                                JumpPermissionManagement.GoToSetting(getActivity());
                            }
                        }, 500);

                        return;
                    }
                }
                requestLocation();
            }
        }
    }
}
