package com.ralbelio.base.utils.network.httplibslc;

/**
 * Receives JsonLoader's results on the main thread, each with the request code of its load.
 */
public interface JsonLoaderCallBack {

    /** The parsed answer (an envelope is handed over whatever its code). */
    void onJsonDataGetSuccess(Object data, int requestCode);

    /** No usable answer: network failure, an HTTP error status or an answer that does not parse. */
    void onJsonDataGetFailed(int code, String msg, int requestCode);
}
