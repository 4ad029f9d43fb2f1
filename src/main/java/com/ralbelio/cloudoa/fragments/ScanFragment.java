/*
 * Scans barcodes with a camera scanner view and opens a contact's detail page when the code text
 * carries the expected marker and fields. The scanner is resumed and paused with the fragment, and
 * each result is handled by the completion listener set in setListener.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerView;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.cloudoa.R;

/**
 * 扫一扫
 */
public class ScanFragment extends BaseFragment {

    private ScannerView scanner_view;


    @Override
    public boolean onBackPressed() {
        // Back is not consumed, so the host handles it.
        return false;
    }

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_scan, null);
    }

    @Override
    public void findViews() {
        scanner_view = ViewFindUtils.find(rootView, R.id.scanner_view);
    }

    @Override
    public void initHeader() {
        header.setTitle("扫一扫");
    }

    @Override
    public void initContent() {


    }

    @Override
    public void setListener() {

        scanner_view.setOnScannerCompletionListener(new OnScannerCompletionListener() {
            @Override
            public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                // Vibrates for 300 ms on every completed scan, whether or not it is recognised.
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(300);
                String scan_result = rawResult.getText();
                Log.e("leihe++++++++++++", scan_result);
                // The text must contain "VITOOA" anywhere and split on "_" into at least three
                // parts. For "VITOOA_a_b" the parts are ["VITOOA","a","b"], and "a" and "b" go to
                // ContactDetailFragment.show. Anything else shows "无法识别".
                if (!TextUtils.isEmpty(scan_result) && scan_result.indexOf("VITOOA") >= 0) {
                    String[] datas = scan_result.split("_");
                    if (datas != null && datas.length >= 3) {
                        ContactDetailFragment.show(ScanFragment.this, datas[1], datas[2]);
                    } else {
                        ToastShow.toastShort("无法识别");
                    }
                } else {
                    ToastShow.toastShort("无法识别");
                }

            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
        // The scanner follows the fragment lifecycle: resumed in onResume and paused in onPause.
        scanner_view.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner_view.onPause();
    }
}
