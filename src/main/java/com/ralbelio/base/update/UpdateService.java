package com.ralbelio.base.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The update download service. MainActivity keeps a field of this type but never starts or binds
 * it (updates go through the upgrade library), so it does no work.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
