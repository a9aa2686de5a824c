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

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
