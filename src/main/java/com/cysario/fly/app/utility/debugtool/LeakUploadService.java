/*
 * Declares a service that does no work of its own and refuses binding, because onBind always
 * returns null.
 */
package com.cysario.fly.app.utility.debugtool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LeakUploadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
