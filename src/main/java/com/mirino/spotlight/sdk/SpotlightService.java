package com.mirino.spotlight.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's service, started by every Spotlight.init; it binds nothing.
 */
public class SpotlightService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
