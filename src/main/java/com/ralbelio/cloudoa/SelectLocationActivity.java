/*
 * Lets the user pick a place on a Baidu map and returns its name, address and coordinates to the
 * caller. A one-shot location fix centres the map and starts a nearby POI search, whose results
 * fill a hidden list that then appears. Ending a pan, tapping the map or tapping a list row
 * changes the selection. Pans and taps go through reverse geocoding, which takes the first POI
 * returned; a list row uses its own POI. The shared field mCurPoiInfo holds that selection, and
 * the confirm button packs it into the result Intent. Until something is selected, the button
 * shows a toast instead.
 */
package com.ralbelio.cloudoa;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.ralbelio.base.ui.VitoBaseActivity;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.widget.CustomeHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 在百度地图上选择打卡地点，并将所选地点的名称、地址和坐标返回
 */
public class SelectLocationActivity extends VitoBaseActivity implements AdapterView.OnItemClickListener {


    private MapView mMapView;
    private BaiduMap mBaiduMap;
    LocationClient mLocClient;
    /**
     * Registered with the location client in onCreate; it receives every fix the client delivers.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * True until the first usable fix arrives. It gates the one-time centring and nearby search.
     * onRequestPermissionsResult also uses it, restarting the client only while no fix has been
     * used.
     */
    boolean isFirstLoc = true;
    /**
     * Point that getDetailsInfo centres on; every caller assigns it before calling, since
     * getDetailsInfo reads the field rather than only its argument.
     */
    private LatLng mCurruntPt;
    private TextView mDetailsLocationTextview;
    private TextView mLocationNameTextView;
    /**
     * Last usable fix; searchNeayBy reads its coordinates, so it must be set before that search
     * starts.
     */
    BDLocation mCurruntLocation;
    private CustomeHeader header;
    /**
     * Current selection returned by the confirm button. It stays null until a reverse geocode
     * returns at least one POI or a list row is tapped.
     */
    private PoiInfo mCurPoiInfo;
    PoiSearch mPoiSearch;
    /**
     * Each POI search result is appended here, never cleared in this class; the adapter and
     * onItemClick both index into it by list position.
     */
    private List<PoiInfo> mPoiList = new ArrayList<>();
    private ListView mLvNearBy;
    NearByAdapter mAdapter ;
    BitmapDescriptor bdIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_map_marker);
    private Marker mMarker;
    /**
     * Tick view of the last tapped row, kept so the next tap can hide it.
     */
    private ImageView preChecked;
    /**
     * List position of the last tapped row, or -1 when none; getView uses it to show the tick on
     * redrawn rows.
     */
    private int preCheckedPos = -1;
    /**
     * Set by the first map tap and never reset here, after which pan endings no longer change the
     * selection.
     */
    boolean hasClickMap = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);
        findViews();
        InitActionBar();
        checkPermission(this);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // While the map has never been tapped, each finished pan or zoom treats the new
                // map centre as the chosen point and looks up its address.
                if(!hasClickMap){
                    mCurruntPt = mapStatus.target;
                    getDetailsInfo(mCurruntPt);
                }
            }
        });
        // 定位初始化
        mLocClient = new LocationClient(this);
        // The listener is registered before start() so it is in place when the first fix arrives.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = getLocationClientOption();
        mLocClient.setLocOption(option);
        mLocClient.start();
        mPoiSearch = PoiSearch.newInstance();
        mAdapter = new NearByAdapter();
        mLvNearBy.setOnItemClickListener(this);
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // getAllPoi can be null when the search found nothing, in which case the list
                // stays as it was. Otherwise results are appended and the adapter is reattached so
                // the list redraws with the grown data.
                List<PoiInfo> l = poiResult.getAllPoi();
                if(l != null) {
                    mPoiList.addAll(l);
                    mLvNearBy.setAdapter(mAdapter);
                    mLvNearBy.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        // A tap on empty map fixes the chosen point at the tapped spot and switches off the
        // pan-driven updates above.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param latLng 点击的地理坐标
             */
            public void onMapClick(LatLng latLng) {
                hasClickMap = true;
                mCurruntPt = latLng;
                getDetailsInfo(latLng);
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param mapPoi 点击的 poi 信息
             */
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // A tap on a map POI only records its position; it neither reverse-geocodes nor
                // changes mCurPoiInfo or the text views.
                mCurruntPt = mapPoi.getPosition();
                return false;
            }
        });

    }

    /**
     * Moves the location dot and the map centre to mCurruntPt at zoom 18, then reverse-geocodes
     * latLng asynchronously. A fresh GeoCoder is created per call and destroyed in its own
     * callback. The callback runs later, so the text views and selection update after the
     * animation has begun.
     */
    private void getDetailsInfo(LatLng latLng) {
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(100)
                .direction(100).latitude(mCurruntPt.latitude)
                .longitude(mCurruntPt.longitude).build();
        // The accuracy and direction values here are fixed numbers, not measured ones; only the
        // coordinates come from the chosen point.
        mBaiduMap.setMyLocationData(locData);
        //设定中心点坐标
        LatLng cenpt = new LatLng(mCurruntPt.latitude,
                mCurruntPt.longitude);
        //定义地图状态
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(cenpt).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                .build()));
        // Declared final so the anonymous callback can destroy this same instance once its single
        // answer arrives.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            // 反地理编码查询结果回调函数
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                geoCoder.destroy();
                List<PoiInfo> poiList = result.getPoiList();
                // A missing or empty POI list leaves the previous selection and both text views
                // unchanged. Otherwise the nearest-listed POI, index 0, becomes the selection.
                if (poiList != null && poiList.size() > 0) {
                    mCurPoiInfo = poiList.get(0);
                    mDetailsLocationTextview.setText(mCurPoiInfo.address);
                    mLocationNameTextView.setText(mCurPoiInfo.name);
                }
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
        ReverseGeoCodeOption op = new ReverseGeoCodeOption();
        op.location(latLng);
        geoCoder.reverseGeoCode(op);
    }

    /**
     * 初始化 view
     */
    private void findViews() {
        header = (CustomeHeader) findViewById(R.id.header);
        mMapView = (MapView) findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        mLvNearBy = (ListView) findViewById(R.id.lv_near_by);
        // The nearby list starts hidden; the first nearby search result shows it.
        mLvNearBy.setVisibility(View.GONE);

        mDetailsLocationTextview = (TextView) findViewById(R.id.tv_locaiton_details);
        mLocationNameTextView = (TextView) findViewById(R.id.tv_locaiton_name);
    }

    /**
     * Builds options for a single high-accuracy fix with address and POI data. Because the scan
     * span is 0, the listener normally sees one fix per start or restart.
     */
    private LocationClientOption getLocationClientOption() {

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系，配合百度地图使用 bd09ll
        // 设置发起定位请求的间隔，0 即仅定位一次
        option.setScanSpan(0);
        option.setIsNeedAddress(true);// 设置需要地址信息
        option.setOpenGps(true);// 设置使用gps
        option.setLocationNotify(true);// 设置当GPS有效时输出GPS结果
        // 设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);// 设置需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// 设置stop的时候是否杀死定位进程
        option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
        option.setEnableSimulateGps(false);// 设置是否需要过滤GPS仿真结果
        return option;
    }

    /**
     * Item 点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes mPoiList directly, which holds because the list has no header
        // rows.
        mCurPoiInfo = mPoiList.get(position);
        LatLng ll = new LatLng(mCurPoiInfo.location.latitude,
                mCurPoiInfo.location.longitude);
        //定义地图状态
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder
                .build()));
        // clear() removes every overlay on the map, not only the marker. Only one marker is kept
        // at a time, so the old one is dropped before the new one is added.
        if (mMarker != null) {
            mBaiduMap.clear();
            mMarker = null;
        }
        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions options = new MarkerOptions().position(ll).icon(bdIcon)
                .zIndex(0);// 设置marker所在层级

        options.animateType(MarkerOptions.MarkerAnimateType.grow);
        mMarker = (Marker) mBaiduMap.addOverlay(options);
        // The previous row's tick is hidden, this row's is shown, and its position is recorded so
        // getView keeps the tick on the right row after scrolling.
        if (preChecked != null) {
            preChecked.setVisibility(View.GONE);
        }
        ImageView checked = (ImageView) view.findViewById(R.id.iv_checked);
        preChecked = checked;
        preCheckedPos = position;
        checked.setVisibility(View.VISIBLE);
    }

    /**
     * Reads mPoiList live, so appending to the list and reattaching the adapter is enough to show
     * new results; item ids are just positions.
     */
    public class NearByAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mPoiList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPoiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse that holder instead of looking the views up again.
            if (convertView == null) {
                convertView = View.inflate(SelectLocationActivity.this, R.layout.listitem_baidu_map_near_by, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.iv_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvTitle.setText(mPoiList.get(position).name);
            viewHolder.tvContent.setText(mPoiList.get(position).address);
            // Only the row at preCheckedPos shows the tick; with -1 every row hides it. Recycled
            // views need this because they may carry a tick from an earlier row.
            if(preCheckedPos == -1 || preCheckedPos != position){
                viewHolder.ivChecked.setVisibility(View.GONE);
            }else {
                viewHolder.ivChecked.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        public class ViewHolder{
            TextView tvTitle;
            TextView tvContent;
            ImageView ivChecked;
        }

    }


    /**
     * Searches a fixed keyword within 300 m of the current fix, nearest first, at most 20 per
     * page. Results arrive in the listener set in onCreate. It is called only after
     * mCurruntLocation is assigned, which the coordinate reads require.
     */
    private void searchNeayBy() {
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
        nearbySearchOption.keyword("写字楼");
        nearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
        nearbySearchOption.location(new LatLng(mCurruntLocation.getLatitude(), mCurruntLocation.getLongitude()));
        nearbySearchOption.radius(300);// 检索半径，单位是米
        nearbySearchOption.pageCapacity(20);// 每页20条
        mPoiSearch.searchNearby(nearbySearchOption);// 发起附近检索请求
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // A failed fix carries no position: it neither centres the map nor starts the search.
            if (location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation) {
                return;
            }
            // Stored before the first-fix branch below, because searchNeayBy reads this field for
            // its search centre.
            mCurruntLocation = location;
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            // Only the first usable fix centres the map at zoom 18 and starts the nearby search.
            // Later fixes just move the location dot, so the user's panning is not overridden.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                // 定义地图状态
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
                searchNeayBy();

            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Sets the title and shows both header buttons: the right one confirms the selection and the
     * left one acts as back.
     */
    public void InitActionBar(){
        header.setTitle("地址选择");
        header.mRightImage.setImageResource(R.drawable.action_ok);
        header.mRightImage.setVisibility(View.VISIBLE);
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickActionbarRightBtn(v);
            }
        });
        header.mLeftImage.setVisibility(View.VISIBLE);
        header.mLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickActionbarLeftBtn(v);
            }
        });
    }

    public void onClickActionbarLeftBtn(View view){
        onBackPressed();
    }

    /**
     * Returns the selection as extras "name", "address", "lat" and "lon" with RESULT_OK. For
     * example, a POI at 39.9, 116.4 yields lat 39.9 and lon 116.4. With nothing selected the
     * activity stays open and shows a toast.
     */
    public void onClickActionbarRightBtn(View view){
        if (mCurPoiInfo != null) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("name", mCurPoiInfo.name);
            bundle.putString("address", mCurPoiInfo.address);
            bundle.putDouble("lat", mCurPoiInfo.location.latitude);
            bundle.putDouble("lon", mCurPoiInfo.location.longitude);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
            this.finish();
        } else {
            ToastShow.toastShow("请选择打卡地点", Toast.LENGTH_SHORT);
        }
    }

    /**
     * If any of the four storage and location permissions is missing, all four are requested
     * together under request code 0, which onRequestPermissionsResult matches. The request is
     * asynchronous, so onCreate goes on to start location before the user answers.
     */
    public boolean checkPermission(Activity in_act) {
        if((ContextCompat.checkSelfPermission(in_act,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)==
                PackageManager.PERMISSION_GRANTED)&&
                (ContextCompat.checkSelfPermission(in_act,
                        Manifest.permission.READ_EXTERNAL_STORAGE)==
                        PackageManager.PERMISSION_GRANTED)&&
                (ContextCompat.checkSelfPermission(in_act,
                        Manifest.permission.ACCESS_COARSE_LOCATION)==
                        PackageManager.PERMISSION_GRANTED)&&
                (ContextCompat.checkSelfPermission(in_act,
                        Manifest.permission.ACCESS_FINE_LOCATION)==
                        PackageManager.PERMISSION_GRANTED)){
            return false;
        }else {
            ActivityCompat.requestPermissions(in_act,new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    0);

            return false;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The client was started in onCreate possibly before permission existed, so it may have
        // produced no usable fix. It is restarted once either location permission is granted, but
        // only while no fix has been used.
        if (requestCode == 0 && mLocClient != null && isFirstLoc
                && (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mLocClient.restart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位
        mLocClient.stop();
        // The POI search is destroyed together with the location client, so no nearby results are
        // delivered after the activity is gone.
        mPoiSearch.destroy();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // 在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
        mMapView = null;
    }

}
