package com.ralbelio.base.utils.network.httplibslc;

import java.util.ArrayList;

/**
 * Receives the results of a batch of uploads.
 */
public interface UpLoadFilesCallBack {

    /** Runs on the upload thread for each parsed answer; what it returns is handed on instead. */
    Object OperReDataInBG(Object data);

    void onUpLoadFileOk(ArrayList results, int requestCode);

    void onUpLoadFileFaile(int requestCode, String msg);
}
