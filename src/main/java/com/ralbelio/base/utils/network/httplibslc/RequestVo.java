package com.ralbelio.base.utils.network.httplibslc;

import java.util.Map;

/**
 * One request for JsonLoader: the URL, the form or query parameters, or a JSON body.
 */
public class RequestVo {

    /** Full URL of the request, or a data path naming an asset (FileUtils.getDataPathDefaultAssets). */
    public String requestUrl;
    /** Parameters: the query string of a GET, the form body of a POST. */
    public Map requestDataMap;
    /** Body of a POST when isAsJsonContent is true. */
    public String jsonParam;
    public boolean isAsJsonContent;
}
