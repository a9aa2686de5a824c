/*
 * Binder stub for the ClientListener interface; it keeps the creating service in a field that
 * subclasses can reach.
 */
package com.jalbero.wps.client;

import officeapi.ClientListener;

/** The client listener handed to WPS Office. */
public class ClientListenerImpl extends ClientListener.Stub {
    protected MOfficeClientService service;

    public ClientListenerImpl(MOfficeClientService service) {
        this.service = service;
    }
}
