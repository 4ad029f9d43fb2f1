package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search), which no registry here serves;
 * written from the app's calls, not from the vendor's source. A nearby search is answered from the
 * places file ({@link StandInPlaces}): the places within the radius whose name, address or kind
 * holds the keyword, in the order asked, one page (the first), delivered to the listener on the
 * main thread.
 */
public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<StandInPlaces.Place> found = new ArrayList<>();
                for (StandInPlaces.Place place : StandInPlaces.within(option.location, option.radius)) {
                    if (option.keyword == null || place.name.contains(option.keyword)
                            || place.address.contains(option.keyword) || place.tag.contains(option.keyword)) {
                        found.add(place);
                    }
                }
                if (option.sortType == PoiSortType.distance_from_near_to_far) {
                    StandInPlaces.sortByDistance(found, option.location);
                }
                List<PoiInfo> page = new ArrayList<>();
                for (int i = 0; i < found.size() && i < option.pageCapacity; i++) {
                    page.add(found.get(i).toPoiInfo());
                }
                if (listener != null) {
                    listener.onGetPoiResult(new PoiResult(page));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
