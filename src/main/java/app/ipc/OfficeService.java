/*
 * Binder interface that hands out a DocumentService. asInterface returns the local implementation
 * when the binder lives in this process. Otherwise it wraps the binder in a proxy that makes the
 * call as a transaction.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import document.DocumentService;

public interface OfficeService extends IInterface {
  public DocumentService getDocumentService() throws RemoteException;

  public abstract class OfficeServiceStub extends Binder implements OfficeService {
    private static class OfficeServiceProxy implements OfficeService {
      private IBinder remote;

      OfficeServiceProxy(IBinder object) {
        this.remote = object;
      }

      public IBinder asBinder() {
        return this.remote;
      }

      public DocumentService getDocumentService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        DocumentService _result = null;

        try {
          // This is the same descriptor asInterface looks up, and it identifies which interface
          // the transaction is addressed to.
          _data.writeInterfaceToken("cn.wps.moffice.service.OfficeService");
          this.remote.transact(17, _data, _reply, 0);
          // Rethrows any exception the remote side wrote into the reply before the binder is read.
          _reply.readException();
          _result = DocumentService.Stub.asInterface(_reply.readStrongBinder());
        } finally {
          // Both parcels go back to the pool even if the transaction throws.
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }
    }

    public static OfficeService asInterface(IBinder object) {
      if (object == null) {
        return null;
      } else {
        IInterface obj = object.queryLocalInterface("cn.wps.moffice.service.OfficeService");
        if (obj != null && obj instanceof OfficeService) {
          return (OfficeService) obj;
        } else {
          return new OfficeServiceProxy(object);
        }
      }
    }
  }
}
