/*
 * Broadcast receiver that, whenever a broadcast reaches it, writes an info log entry tagged with
 * the class's simple name and builds an Intent addressed to TransferService.
 */
package com.ralbelio.tim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class AutoStartForNReceiver extends BroadcastReceiver{
    private static final String TAG = AutoStartForNReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i(TAG, "vito 广播接收者被激活了");
        Intent intent2= new Intent(context, TransferService .class);
        if(TextUtils.isEmpty(intent.getAction())){
        }
    }
}
