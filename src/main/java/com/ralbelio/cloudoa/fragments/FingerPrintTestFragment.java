/*
 * Diagnostic screen for fingerprint identification that writes each step into a scrolling log.
 * initContent builds the FingerprintIdentify instance, times its construction and logs whether
 * hardware, enrolled fingerprints and identification are available. start, onPause and onDestroy
 * all use that instance, so they rely on initContent having run first. The start button begins
 * identification, and each library callback both logs and sets the SwirlView state, while the copy
 * button puts the whole log on the clipboard. Pausing or destroying the fragment cancels any
 * identification in progress.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mattprecious.swirl.SwirlView;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.cloudoa.R;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerPrintTestFragment extends BaseFragment
{

    /*
     * 表示失败几次以后停止指纹识别
     */
    private static final int MAX_AVAILABLE_TIMES = 3;
    private TextView mTvTips;
    private ScrollView mScrollView;
    /**
     * Created in initContent and shared by start, onPause and onDestroy.
     */
    private FingerprintIdentify mFingerprintIdentify;
    private SwirlView mSwirlView;

    @Override
    public View getContentView()
    {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_finger_test, null);
    }

    @Override
    public void findViews()
    {
        mTvTips = (TextView) contentView.findViewById(R.id.mTvTips);
        mScrollView = (ScrollView) contentView.findViewById(R.id.mScrollView);
        mSwirlView = (SwirlView) contentView.findViewById(R.id.sv);
    }

    @Override
    public void initHeader()
    {

    }

    @Override
    public void initContent()
    {
        // Wall-clock start used to log how long the constructor takes; for example, a start of
        // 1000 and an end of 1042 logs 42ms.
        long time = System.currentTimeMillis();
        append("new FingerprintIdentify() ");

        // 构造识别器
        mFingerprintIdentify = new FingerprintIdentify(getContext().getApplicationContext(), new
                BaseFingerprint.FingerprintIdentifyExceptionListener()
                {
                    @Override
                    public void onCatchException(Throwable exception)
                    {
                        append("\nException：" + exception.getLocalizedMessage());
                    }
                });
        append("\n耗时:" + (System.currentTimeMillis() - time) + "ms");
        append("\nisHardwareEnable() " + mFingerprintIdentify.isHardwareEnable());
        append("\nisRegisteredFingerprint() " + mFingerprintIdentify.isRegisteredFingerprint());
        append("\nisFingerprintEnable() " + mFingerprintIdentify.isFingerprintEnable());
    }

    @Override
    public void setListener()
    {
        // Both buttons are found by id in the inflated content view and forward to the public
        // start and copy methods.
        ViewFindUtils.find(contentView, R.id.btn_start).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                start(v);
            }
        });
        ViewFindUtils.find(contentView, R.id.btn_copy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                copy(v);
            }
        });
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    public void start(View view)
    {
        append("\nstart");
        // The callbacks map a match to ON, a mismatch to OFF, and a failure or a locked device to
        // ERROR on the swirl view, each after logging the event.
        mFingerprintIdentify.startIdentify(MAX_AVAILABLE_TIMES, new BaseFingerprint
                .FingerprintIdentifyListener()
        {
            @Override
            public void onSucceed()
            {
                append("\nsuccess");
                mSwirlView.setState(SwirlView.State.ON);
            }

            @Override
            public void onNotMatch(int availableTimes)
            {
                // availableTimes is the count the library reports with each mismatch and is logged
                // as received.
                append("\nnot match, available times just " + availableTimes);
                mSwirlView.setState(SwirlView.State.OFF);
            }

            @Override
            public void onFailed(boolean isDeviceLocked)
            {
                append("\nfail is lock " + isDeviceLocked);
                mSwirlView.setState(SwirlView.State.ERROR);
            }

            @Override
            public void onStartFailedByDeviceLocked()
            {
                append("\nstart fail device locked");
                mSwirlView.setState(SwirlView.State.ERROR);
            }
        });
    }

    /**
     * Appends to the log view and then scrolls to the bottom; the scroll is posted so it runs
     * after the view has laid out the new text, or it could stop short of the last line.
     */
    private void append(final String msg)
    {
        mTvTips.append(msg);
        mScrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    public void copy(View view)
    {
        String text = mTvTips.getText().toString();
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The log text serves as both the clip label and its content.
        ClipData clipData = ClipData.newPlainText(text, text);
        clipboardManager.setPrimaryClip(clipData);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Identification is cancelled while the screen is hidden and is not resumed afterwards, so
        // the log asks for start to be pressed again.
        mFingerprintIdentify.cancelIdentify();
        append("\nplease restart");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels once more when the fragment is destroyed.
        mFingerprintIdentify.cancelIdentify();
    }
}
