package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Stand-in for the zxingscanner library, which no registry here serves: told what a ScannerView
 * decoded: the raw result, its parsed form and the picture it was found in.
 */
public interface OnScannerCompletionListener {
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
