/*
 * Started service that does no work of its own and stops itself one minute after its most recent
 * start command; binding returns null, so clients cannot bind to it.
 */
package com.ads.mediation;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AutoStopService extends Service {
    Handler stopHandler;

    public AutoStopService() {
        // The no-argument Handler uses the looper of the thread creating the service, the main
        // thread, so stopSelf runs there.
        stopHandler = new Handler();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start pushes the self-stop one minute further out
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, 60 * 1000);

        // The default Service result keeps the system's standard restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }
}
