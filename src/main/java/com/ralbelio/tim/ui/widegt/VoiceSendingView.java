/*
 * Shows a dimmed overlay whose microphone icon pulses while a voice is being recorded.
 * showRecording starts the pulse and release stops it, and both rely on the constructor having
 * found the microphone view.
 */
package com.ralbelio.tim.ui.widegt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralbelio.tim.R;

/**
 * Function : 录音时显示的浮层，麦克风图标闪动表示正在录音
 * Usage : showRecording开始闪动，release停止
 */
public class VoiceSendingView extends RelativeLayout {

    private ImageView microphone;
    private Animation recordingAnimation;

    public VoiceSendingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tim_voice_sending, this);
        // ARGB colour with alpha 0x99 over black, so the screen below stays faintly visible.
        setBackgroundColor(0x99000000);
        microphone = (ImageView) findViewById(R.id.microphone);
    }

    /**
     * 显示正在录音
     */
    public void showRecording() {
        recordingAnimation = new AlphaAnimation(1.0f, 0.3f);
        recordingAnimation.setDuration(500);
        // REVERSE with INFINITE repeats fades from 1.0 to 0.3 and back, 500 ms each way, until
        // release clears it.
        recordingAnimation.setRepeatMode(Animation.REVERSE);
        recordingAnimation.setRepeatCount(Animation.INFINITE);
        microphone.startAnimation(recordingAnimation);
    }

    /**
     * 停止录音动画
     */
    public void release() {
        microphone.clearAnimation();
        recordingAnimation = null;
    }
}
