// Stand-in for WPS Office's ClientListener AIDL interface (vendor SDK, not served): the client's event listener.
package officeapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ClientListener extends IInterface {
    abstract class Stub extends Binder implements ClientListener {
        private static final String DESCRIPTOR = "cn.wps.moffice.client.OfficeEventListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ClientListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ClientListener) return (ClientListener) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ClientListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
