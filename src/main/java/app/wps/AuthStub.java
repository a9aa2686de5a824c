/*
 * Answers authorization requests over Binder by writing a fixed token into the caller's array and
 * returning code 0.
 */
package app.wps;

import android.os.RemoteException;

import com.jalbero.wps.client.MOfficeClientService;

import officeapi.Authorization;

public class AuthStub extends Authorization.Stub
{
    protected MOfficeClientService service = null;
    
    public AuthStub(MOfficeClientService service)
    {
        super();
        this.service = service;
    }

    @Override
    public int getAuthCode(String[] authIDArr) throws RemoteException
    {
        // The array must have at least one element; an empty array throws
        // ArrayIndexOutOfBoundsException.
        authIDArr[0] = "AUTH_TOKEN_PLACEHOLDER";
        
        return 0;
    }
}
