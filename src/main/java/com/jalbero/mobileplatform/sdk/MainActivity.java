/*
 * Demo activity that creates a User and its FileSystem, then on each button press writes a short
 * string fifteen times into a file in that file system. The user's lookup finishes on a background
 * thread, so the FileSystem is built either at once or by a worker thread after awaitReady. As a
 * result, fileSystem may still be null when the button is first pressed. A second thread waits for
 * the user and logs the user name and whether a key exists.
 */
package com.jalbero.mobileplatform.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.jalbero.DlpMobileplatform.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MainActivity extends Activity {
	Button button = null;
	User user = null;
	FileSystem fileSystem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_main);

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new MainActivity.ExportClickListener());
        
        try {
			user = new User(getApplicationContext(), "DEFAULT_PASSWORD_PLACEHOLDER");
			// The lookup runs on User's own thread, so ready may still be false here; the else
			// branch then does the waiting on a worker thread rather than on the UI thread.
			if(user.isReady()){
				fileSystem = new FileSystem(this, user);
			}else{
				new Thread(new Runnable() {
	
					public void run() {
						try {
							user.awaitReady();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						try {
							// Assigned from this worker thread while onClick reads it on the UI
							// thread, which is why onClick checks it for null.
							fileSystem = new FileSystem(getApplicationContext(), user);
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}).start();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
        new Thread((new Runnable() {
			
			public void run() {
				try {
					user.awaitReady();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				String uid = user.getUserName();
				String key = user.getKey();
				System.out.println("USER:[" + uid + "]");
				System.out.println("KEY:[" + (key != null ? "set" : "null") + "]");
			}
		})).start();
	
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	try {
			// User.finalize only calls super.finalize, so this call releases nothing of its own.
			user.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    }
    
    class ExportClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Guarded by isReady() and a null check because fileSystem is assigned only after
			// the user became ready.
			if(user.isReady() && fileSystem != null){
		        String uid = user.getUserName();
		        String key = user.getKey();
		        System.out.println("USER:[" + uid + "]");
		        System.out.println("KEY:[" + (key != null ? "set" : "null") + "]");
		        
		        fileSystem.printInfo();
			}
			// 获取当前时间，单位为毫秒 
			long m = System.currentTimeMillis();
			// If fileSystem is still null or invalid, the FileHandle constructor throws and the
			// generic Exception catch below only logs it.
			try {
				File stdFile = new File(Environment.getExternalStorageDirectory(), "UCDownloads/aaa.doc");
				
				FileInputStream fis = new FileInputStream(stdFile);
				
				// O_WRONLY | O_CREAT | O_TRUNC
				FileHandle fileHandle = new FileHandle(fileSystem, "/ddd.doc", 577);
				
				// Each pass writes the 9 bytes of the string, so fifteen successful writes put 135
				// bytes into the file; if the native open failed, every write prints -1.
				int ret = 0;
				for(int i=0; i<15; i++){
					
					String s = "HeeeeeHH!";
					byte[] buf = s.getBytes();
					ret = fileHandle.write(buf, buf.length);
					System.out.println("ret:" + ret);
				}
				
				fileHandle.close();
				
				fis.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
}
