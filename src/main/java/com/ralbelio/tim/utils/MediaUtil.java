/*
 * Plays voice clips through one player shared by the whole process. play drops any earlier player,
 * prepares the new one asynchronously, starts it once it is prepared, and frees it when playback
 * completes or setup fails. stop halts playback but keeps the player until relese.
 */
package com.ralbelio.tim.utils;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Function : 语音播放，整个应用共用一个播放器
 * Usage : play播放本地文件或网络地址，再次play会先停止前一个；页面销毁时relese释放
 */
public class MediaUtil {

    private static final String TAG = MediaUtil.class.getSimpleName();
    private static MediaUtil instance;
    private MediaPlayer player;

    private MediaUtil() {
    }

    /**
     * Synchronized, so two threads calling at once still get the same instance.
     */
    public synchronized static MediaUtil getInstance() {
        if (instance == null) {
            instance = new MediaUtil();
        }
        return instance;
    }

    /**
     * 播放，path为本地文件路径或网络地址；准备好后开始播放，播完释放
     */
    public void play(String path) {
        relese();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Frees only while mp is still the current player, so a late callback from an
                    // earlier player leaves the newer one alone.
                    if (mp == player) {
                        relese();
                    }
                }
            });
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A bad path or a setup error is only logged, and the half-built player is freed, so
            // player is null afterwards.
            Log.e(TAG, "play " + path + " failed: " + e.getMessage());
            relese();
        }
    }

    /**
     * 停止播放，播放器保留到relese
     */
    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * 停止并释放播放器
     */
    public void relese() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
