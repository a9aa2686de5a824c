// Stand-in for WPS Office's ServiceClient AIDL interface (vendor SDK, not served): what WPS asks the client app for.
package officeapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceClient extends IInterface {
    ClientListener getClientListener() throws RemoteException;

    Authorization getAuthorization() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no asInterface method or Proxy class, so it can
     * only serve incoming calls and cannot wrap a remote binder for making them.
     */
    abstract class Stub extends Binder implements ServiceClient {
        private static final String DESCRIPTOR = "cn.wps.moffice.client.OfficeServiceClient";
        static final int TRANSACTION_getClientListener = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getAuthorization = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getClientListener: {
                    data.enforceInterface(DESCRIPTOR);
                    ClientListener _result = this.getClientListener();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getAuthorization: {
                    data.enforceInterface(DESCRIPTOR);
                    Authorization _result = this.getAuthorization();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
