package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search), which no registry here serves;
 * written from the app's calls, not from the vendor's source. The places a search found, or
 * {@code null} with {@link ERRORNO#RESULT_NOT_FOUND} when none matched.
 */
public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) {
        if (allPoi.isEmpty()) {
            this.allPoi = null;
            error = ERRORNO.RESULT_NOT_FOUND;
        } else {
            this.allPoi = allPoi;
        }
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
