/*
 * Bound service whose onBind returns a new WpsServiceStub, tied to this service, on every bind.
 */
package com.jalbero.wps.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.wps.WpsServiceStub;

/** The service WPS Office binds to: hands it the client's listener and authorization. */
public class MOfficeClientService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new WpsServiceStub(this);
    }
}
