package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search), which no registry here serves;
 * written from the app's calls, not from the vendor's source. The base of every search result:
 * {@link #error} says whether anything was found.
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
