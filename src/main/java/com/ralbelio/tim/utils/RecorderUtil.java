/*
 * Records microphone audio as AMR narrow-band files. startRecording() makes a new timestamped chat
 * file under the cache directory, and startRecording(name) writes a named file under the files
 * directory. Both go through start, which first frees any recorder still open. stopRecording frees
 * the recorder and sets timeInterval from startTime. The path getters return the last path chosen,
 * even if recording to it failed.
 */
package com.ralbelio.tim.utils;

import android.media.MediaRecorder;
import android.util.Log;

import com.ralbelio.base.utils.ContextRefUtil;

import java.io.File;
import java.io.IOException;

/**
 * Function : 录音
 * Usage : startRecording()录一段聊天语音，每次一个新文件，由getFilePath取得；
 * startRecording(name)录一段以name命名的附件录音，由getDocumentFilePath取得；
 * stopRecording后getTimeInterval为录音的秒数
 */
public class RecorderUtil {

    private static final String TAG = RecorderUtil.class.getSimpleName();

    private MediaRecorder recorder;
    //聊天语音文件
    private String filePath;
    //附件录音文件，未录过时为null
    private String documentFilePath;
    /**
     * Set only once recording has really begun; stopRecording measures from it.
     */
    private long startTime;
    private int timeInterval;

    /**
     * 开始录聊天语音，文件放在缓存目录的voice下
     */
    public void startRecording() {
        File dir = new File(ContextRefUtil.getAppContext().getCacheDir(), "voice");
        filePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        start(dir, filePath);
    }

    /**
     * 开始录附件录音，文件放在文件目录的record下，以name命名，同名的旧录音被覆盖
     */
    public void startRecording(String name) {
        File dir = new File(ContextRefUtil.getAppContext().getFilesDir(), "record");
        documentFilePath = new File(dir, name + ".amr").getAbsolutePath();
        start(dir, documentFilePath);
    }

    private void start(File dir, String path) {
        // Starting again before stopping frees the old recorder instead of leaving it holding the
        // microphone.
        release();
        // The output folder may not exist yet; mkdirs just returns false when it already does.
        dir.mkdirs();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start recording " + path + " failed: " + e.getMessage());
            release();
            // A failed start leaves recorder null, so a later stopRecording returns at once and
            // this zero stays as the length.
            timeInterval = 0;
        }
    }

    /**
     * 停止录音，记下录音的秒数
     */
    public void stopRecording() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop right after start leaves no valid file
            Log.e(TAG, "stop recording failed: " + e.getMessage());
        }
        release();
        // Whole seconds, rounded down: 2,900 ms gives 2, and a clip under one second gives 0. This
        // is measured even when stop threw.
        timeInterval = (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 最近一次聊天语音的文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 附件录音的文件路径，未录过时为null
     */
    public String getDocumentFilePath() {
        return documentFilePath;
    }

    /**
     * 最近一次录音的秒数
     */
    public int getTimeInterval() {
        return timeInterval;
    }
}
