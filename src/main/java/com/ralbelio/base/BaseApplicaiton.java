package com.ralbelio.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the app's Application: a work queue on the main thread that any code can post to
 * through the application object, and clear when the main screen goes away.
 */
public class BaseApplicaiton extends Application {

    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task on the main thread after delayMillis; zero or a negative delay runs it as soon
     * as the main thread is free.
     */
    public void runOnUIThread(Runnable task, int delayMillis) {
        if (delayMillis <= 0) {
            mUIHandler.post(task);
        } else {
            mUIHandler.postDelayed(task, delayMillis);
        }
    }

    /**
     * Drops every task posted through runOnUIThread that has not run yet.
     */
    public void clearWorkQueue() {
        mUIHandler.removeCallbacksAndMessages(null);
    }
}
