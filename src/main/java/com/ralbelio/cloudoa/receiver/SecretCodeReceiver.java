/*
 * Responds to the Android secret-code broadcast by wiping notifications and login state, logging
 * out through TAccountManager and reopening MainActivity. Broadcasts with any other action are
 * ignored.
 */
package com.ralbelio.cloudoa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbelio.cloudoa.MainActivity;
import com.ralbelio.cloudoa.NotificationHelper;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.tim.TAccountManager;

public class SecretCodeReceiver extends BroadcastReceiver {
    public static final String EXTRA_KEY_SECREAT = "ExtraSecreat";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.provider.Telephony.SECRET_CODE".equals(intent.getAction())) {
            //清除所有缓存
            NotificationHelper.getInstance().clearAll();
            LoginResult.getInstance().setLoginData(null);
            TAccountManager.logout(null);


            Intent intent1 = new Intent(context, MainActivity.class);
            // Lets MainActivity tell this restart apart; CLEAR_TOP drops activities above an
            // existing MainActivity, and NEW_TASK is needed to start one from a receiver.
            intent1.putExtra(EXTRA_KEY_SECREAT, true);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(intent1);


        }
    }
}
