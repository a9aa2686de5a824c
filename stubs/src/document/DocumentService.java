// Stand-in for WPS Office's DocumentService AIDL interface (vendor SDK, not served): the remote document service handle.
package document;

import android.os.IBinder;
import android.os.IInterface;

public interface DocumentService extends IInterface {
    abstract class Stub {
        public static DocumentService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new DocumentService() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
