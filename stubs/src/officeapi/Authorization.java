// Stand-in for WPS Office's Authorization AIDL interface (vendor SDK, not served): the client side's auth-code callback.
package officeapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Authorization extends IInterface {
    int getAuthCode(String[] authIDArr) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no asInterface method or Proxy class, so it only
     * serves incoming calls.
     */
    abstract class Stub extends Binder implements Authorization {
        private static final String DESCRIPTOR = "cn.wps.moffice.client.OfficeAuthorization";
        static final int TRANSACTION_getAuthCode = IBinder.FIRST_CALL_TRANSACTION + 0;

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
                case TRANSACTION_getAuthCode: {
                    data.enforceInterface(DESCRIPTOR);
                    // out String[]: only the length comes in, the filled array goes back
                    int _arg0_length = data.readInt();
                    String[] _arg0 = _arg0_length < 0 ? null : new String[_arg0_length];
                    int _result = this.getAuthCode(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeStringArray(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
