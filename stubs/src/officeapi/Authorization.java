// Stand-in for WPS Office's Authorization AIDL interface (vendor SDK, not served): the client side's auth-code callback.
package officeapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface Authorization extends IInterface {
    int getAuthCode(String[] authIDArr) throws RemoteException;

    abstract class Stub extends Binder implements Authorization {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
