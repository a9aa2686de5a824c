/*
 * Binder service object that hands out one client listener and one authorization stub. Both are
 * built once in the constructor from the same MOfficeClientService.
 */
package app.wps;

import android.os.RemoteException;

import officeapi.Authorization;
import officeapi.ClientListener;
import officeapi.ServiceClient;

import com.jalbero.wps.client.MOfficeClientService;

public class WpsServiceStub extends ServiceClient.Stub
{
    protected MOfficeClientService service = null;
    protected com.jalbero.wps.client.ClientListenerImpl clientStub = null;
    protected AuthStub authStub = null;
    public WpsServiceStub(MOfficeClientService service)
    {
        super();
        this.service = service;
        this.authStub = new AuthStub(service);
        this.clientStub = new com.jalbero.wps.client.ClientListenerImpl(service);
    }

    @Override
    public ClientListener getClientListener() throws RemoteException
    {
        // Each call returns the instance created in the constructor, so all callers share one
        // listener and one authorization stub.
        return this.clientStub;
    }

    @Override
    public Authorization getAuthorization() throws RemoteException
    {
        return this.authStub;
    }
}
