package com.xiaomi.metoknlp.devicediscover;

import android.os.AsyncTask;

/**
 * Stand-in for an internal of Xiaomi's MiPush SDK (its metoknlp module), which no registry here
 * serves; written for the in-tree n.java. The task that asks the real-IP service for this
 * device's address. No outside service is reached here, so it asks nothing; when done it moves
 * n on to its next step.
 */
class k extends AsyncTask<String, Void, Void> {

    private final n manager;

    k(n manager) {
        this.manager = manager;
    }

    @Override
    protected Void doInBackground(String... urls) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        manager.c();
    }
}
