/*
 * Holds a user id and, once a background lookup completes, the user name and key fetched from the
 * remote service. The constructor starts the connection and a thread that waits for it, fetches
 * both values and sets ready only if both are non-null. initialized is set at the end whether or
 * not the lookup succeeded. Callers should call awaitReady before relying on isReady, getUserName
 * or getKey.
 */
package com.jalbero.mobileplatform.sdk;

import android.content.Context;
import android.os.RemoteException;

import com.jalbero.mobileplatform.MPServiceConnection;

public class User {

	private String key = null;
	private String userName = null;
	private String userId = null;
	/**
	 * Volatile because awaitReady polls it from another thread.
	 */
	private volatile Boolean initialized = false;
	private Boolean ready = false;
	MPServiceConnection remote = null;
	Context context = null;

	public User(Context context, String userId) throws RemoteException,
			InterruptedException {
		this.context = context;
		remote = new MPServiceConnection(context);
		this.userId = userId;

		new Thread((new Runnable() {

			public void run() {
				try {
					remote.awaitConnection();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (remote.isBound()) {
					try {
						userName = remote.fetchStatus(userId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					try {
						key = remote.fetchValue(userId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					if (userName != null && key != null) {
						ready = true;
					}
				}
				// Set even when binding or a fetch fails, so awaitReady always returns and callers
				// check isReady for the outcome.
				initialized = true;
			}
		})).start();

	}

	public void awaitReady() throws InterruptedException {
		remote.awaitConnection();
		// wait until the lookup thread has finished
		while (!initialized) {
			Thread.sleep(1, 0);
		}
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	protected MPServiceConnection getRemote() {
		return remote;
	}

	public String getUserId() {
		return userId;
	}

	public String getKey() {
		return key;
	}

	public String getUserName() {
		return userName;
	}

	public Boolean isReady() {
		return ready;
	}

}
