/*
 * Builds a native file system for a User from values fetched over that user's service connection.
 * The constructor waits for the user, asks the remote service for a path and a key, and passes
 * both to jniInit. valid becomes true only when the returned handle is positive. FileHandle reads
 * getHandle and isValid, and finalize frees the native handle.
 */
package com.jalbero.mobileplatform.sdk;

import android.content.Context;
import android.os.RemoteException;

import com.jalbero.mobileplatform.MPServiceConnection;
import com.jalbero.mobileplatform.PrivacyZone.PrivacyZone;

public class FileSystem {
	private User user = null;
	private String fsPath = null;
	private String fsKey = null;
	MPServiceConnection remote = null;
	private long handle = 0;
	private Boolean valid = false;

	/**
	 * Only a null user throws here; a user that never became ready, an unbound service or a null
	 * path or key just leaves valid false.
	 */
	public FileSystem(Context context, User user)
			throws RemoteException, InterruptedException {
		
		this.user = user;
		if (user == null) {
			throw new NullPointerException("The User object is null");
		}
		user.awaitReady();
		if (!user.isReady()) {
			valid = false;
			return ;
		}
		remote = user.getRemote();
		if (remote.isBound()) {
			try {
				// A RemoteException here is only logged; fsPath stays null and the check below
				// marks the object invalid.
				fsPath = remote.sendUpdate(user.getUserId(), user.getUserName(), user.getKey());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			try {
				fsKey = remote.sendRequest(user.getUserId(), user.getUserName(), user.getKey());
			} catch (RemoteException e) {
				e.printStackTrace();
				valid = false;
				return ;
			}
			if(fsPath == null || fsKey == null){
				valid = false;
				return ;
			}
			handle = PrivacyZone.jniInit(fsPath, fsKey, false, "");
			if(handle > 0){
				valid = true;
			}
			
		} else {
			valid = false;
		}
	}
	
	public void printInfo(){
		// Prints only whether the key exists, not its value.
		System.out.println("FSKEY:" + (fsKey != null ? "<set>" : "null"));
		System.out.println("FSPATH:" + fsPath);
		System.out.println("pfs:[" + handle + "]");
	}

	protected void finalize() throws Throwable {
		super.finalize();
		if(handle != 0){
			PrivacyZone.freeFS(handle);
			handle = 0;
		}
	}

	protected long getHandle(){
		return handle;
	}

	public boolean isValid() {
		return valid;
	}

}
