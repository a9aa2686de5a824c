// Stand-in for WPS Office's ServiceClient AIDL interface (vendor SDK, not served): what WPS asks the client app for.
package officeapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ServiceClient extends IInterface {
    ClientListener getClientListener() throws RemoteException;

    Authorization getAuthorization() throws RemoteException;

    abstract class Stub extends Binder implements ServiceClient {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
