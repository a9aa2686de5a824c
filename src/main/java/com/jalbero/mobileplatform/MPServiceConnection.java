/*
 * Binding starts in the constructor, and the framework later calls onServiceConnected, which
 * stores the IMPservice proxy, sets bound and wakes threads blocked in awaitConnection. The
 * forwarding methods dereference service directly, so callers should wait for the connection and
 * check isBound first. Each forwarding method returns null without making a remote call when any
 * argument is null.
 */
package com.jalbero.mobileplatform;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Binds to the service through its action, in the platform app's package, when constructed. service stays null until
 * onServiceConnected runs.
 */
public class MPServiceConnection {

	IMPservice service = null;
	boolean bound = false;
	Intent bindIntent = new Intent();
	/**
	 * Monitor shared by onServiceConnected and awaitConnection for the wait and notify handshake.
	 */
	private Object lock = new Object();
	boolean enabled = true;
	Context appContext;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			service = IMPservice.Stub.asInterface(boundService);
			bound = true;
			Log.i("MainActivity", "onServiceConnected....");
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.i("MainActivity", "onServiceDisconnected....");
		}
	};

	public MPServiceConnection(Context context) throws InterruptedException {
		appContext = context.getApplicationContext();
		bindIntent.setAction("com.jalbero.mobileplatform.MPService.BIND_ACTION");
		bindIntent.setPackage("com.jalbero.DlpMobileplatform");
		if (bindIntent != null && serviceConnection != null) {
			// A false result means no connection will be delivered, so bound and service keep
			// their initial values.
			if (!appContext.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		}
	}

	public void awaitConnection() throws InterruptedException {
		// Returns at once if the connection already arrived; otherwise it returns on notify or on
		// timeout without telling which, so callers must check isBound afterwards.
		if (!bound) {
			synchronized (lock) {
				lock.wait(6000); // only wait up to 6 seconds
			}
		}
	}

	/**
	 * Any null argument gives a null result with no call to the service, which callers cannot tell
	 * apart from a null reply.
	 */
	public String sendRequest(String userName, String requestType, String requestParams) throws RemoteException {
		String strResponse = null;
		if (requestType != null && requestParams != null && userName != null) {
			strResponse = service.sendRequest(userName, requestType, requestParams);
		}
		return strResponse;
	}

	public String sendUpdate(String userName, String updateType, String updateParams) throws RemoteException {
		String strResponse = null;
		if (updateType != null && updateParams != null && userName != null) {
			strResponse = service.sendUpdate(userName, updateType, updateParams);
		}
		return strResponse;
	}

	public String fetchValue(String userName) throws RemoteException {
		String strDeviceID = null;
		if (userName != null) {
			strDeviceID = service.getValue(userName);
		}
		return strDeviceID;
	}

	public String fetchStatus(String userName) throws RemoteException {
		String strDeviceID = null;
		if (userName != null) {
			strDeviceID = service.getStatus(userName);
		}
		return strDeviceID;
	}

	public Boolean isBound() {
		return bound;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
