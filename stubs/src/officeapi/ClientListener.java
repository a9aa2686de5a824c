// Stand-in for WPS Office's ClientListener AIDL interface (vendor SDK, not served): the client's event listener.
package officeapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ClientListener extends IInterface {
    abstract class Stub extends Binder implements ClientListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
