/*
 * Defines a Binder IPC contract of five string-based calls together with both of its ends. A
 * service extends Stub, whose onTransact unpacks each incoming Parcel and calls the matching
 * method on itself. A client passes the bound IBinder to asInterface and gets either the local
 * Stub or a Proxy that packs each call into a Parcel and sends it through the remote binder. The
 * two ends agree only through DESCRIPTOR, the TRANSACTION_ codes and the order in which arguments
 * are written and read. A proxy falls back to the static defaultImpl only when transact returns
 * false and such an implementation has been set.
 */
package com.jalbero.mobileplatform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMPservice extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IMPservice
	{
		/**
		 * Sent as the interface token by every proxy call and checked by enforceInterface in
		 * onTransact, so a peer using a different string has its calls rejected; it is also the
		 * reply to INTERFACE_TRANSACTION.
		 */
		private static final String DESCRIPTOR = "com.jalbero.mobileplatform.IMPservice";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface return the stub itself in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IMPservice interface,
		 * generating a proxy if needed.
		 */
		public static IMPservice asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// A binder from the same process returns the attached stub, so calls go straight to it
			// without parceling; a binder from another process yields null here and is wrapped in
			// a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IMPservice)))
			{
				return ((IMPservice) iin);
			}
			return new IMPservice.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		/**
		 * Returns null unless some code has assigned Proxy.defaultImpl; the proxies consult it
		 * only after a failed transact.
		 */
		public static IMPservice getDefaultImpl() {
			return IMPservice.Stub.Proxy.defaultImpl;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			// Each case reads arguments in exactly the order the matching Proxy method wrote them,
			// and writes the no-exception header before the result, because the proxy calls
			// readException before reading the value.
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				// Answered without enforceInterface, since this is the framework's query for which
				// interface the binder implements.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getValue:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _result = this.getValue(_arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getStatus:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _result = this.getStatus(_arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_checkPermission:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				boolean _result = this.checkPermission(_arg0);
				reply.writeNoException();
				// Booleans travel as an int, 1 for true and 0 for false; the proxy treats any
				// nonzero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_sendRequest:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// Arguments are read as userName, then request type, then parameters, which is the
				// order sendRequest in Proxy writes them.
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				String _arg2;
				_arg2 = data.readString();
				String _result = this.sendRequest(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_sendUpdate:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				String _arg2;
				_arg2 = data.readString();
				String _result = this.sendUpdate(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			default:
			{
				// Codes not listed here go to Binder's default handling, and its false result
				// becomes the false return of transact on the proxy side.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		/**
		 * Every method follows the same steps: obtain two Parcels, write the token and arguments,
		 * transact, use the default implementation if transact returned false, call readException,
		 * read the result, and recycle both Parcels in finally, including on the early fallback
		 * return.
		 */
		private static class Proxy implements IMPservice
		{
			private IBinder remote;
			/**
			 * Static, so one fallback implementation is shared by every proxy instance.
			 */
			public static IMPservice defaultImpl;

			Proxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getValue(String name) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					// Flags 0 make this a two-way call, so the calling thread blocks until the
					// stub has written its reply.
					boolean _status = remote.transact(Stub.TRANSACTION_getValue, _data, _reply, 0);
					if (!_status && IMPservice.Stub.getDefaultImpl() != null) {
						return IMPservice.Stub.getDefaultImpl().getValue(name);
					}
					// Rethrows on this side any exception that the stub side recorded in the reply
					// instead of the no-exception header.
					_reply.readException();
					_result = _reply.readString();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getStatus(String userName) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userName);
					boolean _status = remote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
					if (!_status && IMPservice.Stub.getDefaultImpl() != null) {
						return IMPservice.Stub.getDefaultImpl().getStatus(userName);
					}
					_reply.readException();
					_result = _reply.readString();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean checkPermission(String methodName) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(methodName);
					boolean _status = remote.transact(Stub.TRANSACTION_checkPermission, _data, _reply, 0);
					if (!_status && IMPservice.Stub.getDefaultImpl() != null) {
						return IMPservice.Stub.getDefaultImpl().checkPermission(methodName);
					}
					_reply.readException();
					_result = (0 != _reply.readInt());
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String sendRequest(String userName, String requestType, String requestParams) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userName);
					_data.writeString(requestType);
					_data.writeString(requestParams);
					boolean _status = remote.transact(Stub.TRANSACTION_sendRequest, _data, _reply, 0);
					if (!_status && IMPservice.Stub.getDefaultImpl() != null) {
						return IMPservice.Stub.getDefaultImpl().sendRequest(userName, requestType, requestParams);
					}
					_reply.readException();
					_result = _reply.readString();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String sendUpdate(String userName, String updateType, String updateParams) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userName);
					_data.writeString(updateType);
					_data.writeString(updateParams);
					boolean _status = remote.transact(Stub.TRANSACTION_sendUpdate, _data, _reply, 0);
					if (!_status && IMPservice.Stub.getDefaultImpl() != null) {
						return IMPservice.Stub.getDefaultImpl().sendUpdate(userName, updateType, updateParams);
					}
					_reply.readException();
					_result = _reply.readString();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, for example sendUpdate is
		 * FIRST_CALL_TRANSACTION + 4; the stub and the proxy must use identical values for a call
		 * to reach the right case.
		 */
		static final int TRANSACTION_getValue = (IBinder.FIRST_CALL_TRANSACTION);
		static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_checkPermission = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_sendRequest = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_sendUpdate = (IBinder.FIRST_CALL_TRANSACTION + 4);
	}

	/**
	 * Every call can throw RemoteException when the binder transaction fails or the process
	 * hosting the service dies.
	 */
	public String getValue(String name) throws RemoteException;
	public String getStatus(String userName) throws RemoteException;
	public boolean checkPermission(String methodName) throws RemoteException;
	public String sendRequest(String userName, String requestType, String requestParams) throws RemoteException;
	public String sendUpdate(String userName, String updateType, String updateParams) throws RemoteException;
}
