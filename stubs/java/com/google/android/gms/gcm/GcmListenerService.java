/*
 * Plain stand-in for com.google.android.gms.gcm.GcmListenerService (Google Cloud Messaging,
 * play-services-gcm, not served by any registry). The push service is not rebuilt: a push is an
 * Intent started at the service (the sender under the extra "from", the data as the other extras),
 * and the service hands it to onMessageReceived (NotificationsGcmListenerService).
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** Extra holding the sender of a push. */
    private static final String EXTRA_FROM = "from";

    /** Called with each push, on the thread that started the service. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
