/*
 * Resolves a file handed in by another app (a file: URI, a media or email provider URI, or any
 * other content URI) to a local path, copying streamed content into the external cache when no
 * path exists. It then parks that path in AppSession and starts Launcher instead of opening the
 * file itself. When the activity is resumed without an external intent and AppSession holds a
 * pending path, openFile runs the SecureFileHelper checks on a worker thread, prepares a copy in
 * the cache directory, unpacks rar, zip or 7z archives beside it and posts a result task to the
 * main thread. filePath, openIntent, progressDialog and handler are shared between onCreate or
 * onResume, the worker thread and those posted Runnables.
 */
package com.jalbero.mobileplatform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;
import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.command.AppSession;
import app.command.CommonUtils;
import app.command.FilePermissions;
import app.files.ErrorMessages;
import app.files.SecureFileHelper;
import app.files.ZipUtils;

import app.util.AppUtils;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OpenFileActivity extends Activity{

	/**
	 * Holds a file: or content: URI string first, then the decoded local path once resolved;
	 * openFile copies it into a final local before the worker thread reads it.
	 */
	private String filePath; 	// 记录打开的文件路径
	// 标志位，判断文件是否是通过外部Intent打开的
	private boolean fromExternalIntent = false;
	
	/**
	 * Created in onCreate, shown by openFile, hidden by each posted result task and dismissed in
	 * onDestroy.
	 */
	private Dialog progressDialog = null;

	/**
	 * Written by the worker thread and read by openSuccessTask on the main thread; null means no
	 * viewer intent could be built.
	 */
	Intent openIntent = null;

	/**
	 * Created inside openFile, on the main thread, so that Runnables posted from the worker thread
	 * run on the UI thread.
	 */
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openfile);
		// When sessionReady is false, the activity shows a toast and finishes before the X5 setup
		// or any intent handling.
		if(!PlatformApp.sessionReady){
			ToastUtils.showErrorToast(OpenFileActivity.this, getString(R.string.logBackin));
			finish();
			return;
		}
		QbSdk.setDownloadWithoutWifi(true);
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean arg0) {
				// x5內核初始化完成的回调，为true表示x5内核加载成功
				Log.d("---X5内核", " onViewInitFinished is  " + arg0);
			}

			@Override
			public void onCoreInitFinished() {
			}
		};
		if (getApplicationContext() != null) {
			//x5内核初始化接口
			QbSdk.initX5Environment(getApplicationContext(), cb);
		}

		// Created before the intent branch so that openFile, reached later through onResume, finds
		// a dialog to show.
		progressDialog = ProgressDialogs.createProgressDialog(this);
		Intent intent = getIntent();
		String action = intent.getAction();
		Bundle comBundle = intent.getExtras();

		// Any data URI counts as external even without a VIEW or SEND action; when none applies,
		// onCreate ends here and only onResume can open a pending file.
		if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action) || intent.getData()!= null) {
			fromExternalIntent = true;
			Uri uri = intent.getData();
			filePath = intent.getDataString();
			String uri_pathFile = null;
			// For SEND, the EXTRA_STREAM URI replaces the data URI; a null or non-Uri extra throws
			// inside the try, is logged, and the earlier values stay.
			if (Intent.ACTION_SEND.equals(action) && comBundle != null) {
				if (comBundle.containsKey(Intent.EXTRA_STREAM)) {
						try {
						uri_pathFile = ((Uri) comBundle.getParcelable(Intent.EXTRA_STREAM)).toString();
						Log.i("---OpenFileActivity", "uri_pathFile:" + uri_pathFile);
						filePath = uri_pathFile;						
						uri = (Uri) comBundle.getParcelable(Intent.EXTRA_STREAM);
						} catch (Exception e) {
						Log.e("---OpenFileActivity", e.toString());
						}
				}
			}
			if (filePath != null) {
				if(filePath.indexOf("file:/") >= 0) {
					filePath = filePath.substring(7, filePath.length());
					filePath = Uri.decode(filePath);
				} else if(filePath.indexOf("content:/") >= 0) {

					// The real path comes from the DATA column; a null cursor, a missing column or
					// an empty result throws, and the activity ends with the nosuchFile toast.
					if(filePath.indexOf("content://media/") >= 0) {
						String[] proj = { MediaStore.Images.Media.DATA };
							Cursor cursor = null;
							try {
								cursor = getContentResolver().query(uri, proj,null, null, null);
								int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								filePath = cursor.getString(column_index);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
								finish();
								return;
							} finally {
								if (null != cursor) {
									cursor.close();
							}
						}
					} else if(filePath.indexOf("content://com.android.email.attachmentprovider/") >= 0) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = null;
						try {
							cursor = getContentResolver().query(uri, proj,null, null, null);
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							filePath = cursor.getString(column_index);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
							finish();
							return;
						} finally {
							if (null != cursor) {
								cursor.close();
							}					
						}				
					}else {
						// Other providers give no filesystem path, so the content is streamed into
						// externalCachePath under its display name.
						ParcelFileDescriptor parcelFileDescriptor = null;
						try {
							if (uri == null) {
								Toast.makeText(getBaseContext(),getString(R.string.filePathError), Toast.LENGTH_SHORT).show();
								finish();
							} else {
								parcelFileDescriptor  = getContentResolver().openFileDescriptor(uri, "r");
							}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
							finish();
							return;
						}  catch (SecurityException e1) {
							e1.printStackTrace();
							ToastUtils.showErrorToast(getBaseContext(), getString(R.string.securityEx));
							return;
						}
						
						// Reached with no descriptor only when uri was null, after finish has
						// already been called above.
						if(parcelFileDescriptor == null){
							return;
						}
						Cursor cursor = null;
						try {
							cursor = getContentResolver().query(uri, null, null, null, null);
							// getName keeps only the last segment, so a display name
							// "../x/report.pdf" becomes "report.pdf"; a null display name produces
							// a file literally named "null".
							int column_index = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
							cursor.moveToFirst();  
							String displayName = cursor.getString(column_index);
							// 只保留文件名部分，防止路径穿越
							filePath = AppSession.externalCachePath + "/"+ (displayName == null ? null : new File(displayName).getName());
						} catch (Exception e) {
							e.printStackTrace();
							try {
								parcelFileDescriptor.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
							finish();
							return;
						}finally{
							if (cursor != null) {
								cursor.close();
								cursor = null;
							}
						}

						// Copies in 1 KB chunks until read returns -1; FileOutputStream truncates
						// any existing cache file of the same name, and the finally block closes
						// all three handles.
						FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
						FileOutputStream fileOutputStream = null;
				        try {
							fileOutputStream = new FileOutputStream(filePath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							try {
								fileInputStream.close();
								parcelFileDescriptor.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
				        
				        try {  
				        	int byteread = 0;
				            byte[] buffer = new byte[1024];  
				            while ( (byteread = fileInputStream.read(buffer)) != -1) {  
				            	fileOutputStream.write(buffer, 0, byteread);  
				            }  
				        } catch (IOException e) {  
				            e.printStackTrace();  
				            Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
							finish();
							return;
				        } finally {
				        	try {
								fileOutputStream.close();
								fileInputStream.close();
								parcelFileDescriptor.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
				        	
				        }
					}
				} else {
					Toast.makeText(getBaseContext(),getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
			} else {
				Toast.makeText(getBaseContext(),getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
                finish();
                return;
			}
			// Catches a DATA column that held no path, which leaves filePath null after the
			// lookups above.
			if(filePath == null || filePath.isEmpty()){
				Toast.makeText(getBaseContext(),getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
                finish();
                return;
			}
			// The open is handed to Launcher through AppSession instead of being run here.
			// pendingFileAction "OPEN" and pendingFilePath hold the resolved local path, and this activity
			// ends. A later in-app launch picks the path up again in onResume.
			Intent it = new Intent(OpenFileActivity.this, Launcher.class);
			AppSession.pendingFileAction="OPEN";
			AppSession.pendingFilePath=filePath;
			// The action and extra tag this launch for Launcher; the path itself travels only
			// through AppSession.
			it.setAction("ACTION_OUT_OPT");
			it.putExtra("OUT_OPT", "OPERATION");
			startActivity(it);
			finish();
			return;
		}
	}

    /**
     * Copies oldPath to newPath byte for byte in 1 KB chunks; a missing source does nothing, and
     * any exception is printed rather than thrown to the caller.
     */
    public void copyFile(String oldPath,String newPath) {
        try {
            File fromFile = new File(oldPath);
            if (fromFile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                int byteread = 0;
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
    }

	// 对参数文档执行打开操作
	private void openFile() {
		// Clearing the pending action and path stops a later onResume from opening the same file a
		// second time.
		AppSession.isGroupLoaded=false;
		AppSession.pendingFileAction=null;
		AppSession.pendingFilePath=null;
		handler = new Handler();
		progressDialog.show();

		// A final copy of filePath is needed because the anonymous Runnable can only capture final
		// locals.
		final String path = filePath;
		Log.i("---whd", "open_path-->"+path);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only result 1 goes on to prepare the file; 2 and 3 map to error messages -14 and
				// -15, and every other value maps to -12.
				final int openResult = SecureFileHelper.getOpenResult(path);
				if (2 == openResult) {
					openIntent = null;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog.isShowing())
								progressDialog.hide();
							Toast.makeText(getBaseContext(), ErrorMessages.getErrorMessage(OpenFileActivity.this, -14), Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} else if (3 == openResult) {
					openIntent = null;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog.isShowing())
								progressDialog.hide();
							Toast.makeText(getBaseContext(), ErrorMessages.getErrorMessage(OpenFileActivity.this, -15), Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} else if (1 == openResult) {
					String cacheDirPath = AppSession.cacheDirPath;
					// The cache directory is cleared first, so copies left by an earlier open are
					// removed before the new one is written.
					CommonUtils.deletePath(cacheDirPath);
					File secureFile = new File(path);//原始文件
					File file = new File(cacheDirPath); //暂存目录
					// Result 0 and result -3 both continue to the open step; on -3 the original is
					// copied in with copyFile, and any other value is shown through
					// getErrorMessage.
					final int encryptResult = SecureFileHelper.encryptFile(secureFile.toString(), "", true);
					// Example: path "/sdcard/docs/report.pdf" with cacheDirPath "/x/cache" gives
					// "/x/cache/report.pdf", and wjgs becomes "pdf".
					String secureFile_dec = file.toString() + "/" + secureFile.getName();
					// With no dot, lastIndexOf returns -1 and the whole path becomes wjgs; the
					// checks below are case-sensitive, so "ZIP" is not unpacked.
					String wjgs = path.substring(path.lastIndexOf(".") + 1);	//获取文件后缀名
					if (encryptResult == 0) {
						try {
							// The directory becomes 700, so only this app reaches the copy, and the
							// copy 444, read-only. Permission failures are only logged, and opening
							// still goes ahead.
							FilePermissions.setPermissions(cacheDirPath, "700");
							FilePermissions.setPermissions(secureFile_dec, "444");
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Archives unpack into a folder named after the file without its
						// extension, e.g. "a.zip" into "/x/cache/a"; extraction errors are only
						// logged, and the open intent is still built for the archive copy.
						if (wjgs.equals("rar")) {
							String new_zip_path = file.toString() + "/" + secureFile.getName().substring(0,secureFile.getName().lastIndexOf("."));	// 新建rar文件夹名称
							try {
								ZipUtils.extractArchive(new File(secureFile_dec),new_zip_path);
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(wjgs.equals("zip")){
							String new_zip_path = file.toString() + "/" + secureFile.getName().substring(0,secureFile.getName().lastIndexOf("."));	// 新建zip文件夹名称
							try {
								ZipUtils.unzipWithProgress(secureFile_dec,new_zip_path);
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(wjgs.equals("7z")){
							String new_zip_path = file.toString() + "/" + secureFile.getName().substring(0,secureFile.getName().lastIndexOf("."));	// 新建7z文件夹名称
							try {
								ZipUtils.extractZip(new File(secureFile_dec),new File(new_zip_path));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// A null intent posts unsupportedTypeTask and skips openSuccessTask.
						openIntent = SecureFileHelper.createOpenIntent(OpenFileActivity.this, secureFile_dec);
						if(openIntent == null){
							handler.post(unsupportedTypeTask);
							return;
						}
						handler.post(openSuccessTask);
					} else if(encryptResult == -3){
						// Same steps as the 0 branch, except that the copy at secureFile_dec is
						// made here from the original path.
						try {
							FilePermissions.setPermissions(cacheDirPath, "700");//读写权限
							copyFile(path,secureFile_dec);
							FilePermissions.setPermissions(secureFile_dec, "444");
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (wjgs.equals("rar")) {
							String new_zip_path = file.toString() + "/" + secureFile.getName().substring(0,secureFile.getName().lastIndexOf("."));	// 新建rar文件夹名称
							try {
								ZipUtils.extractArchive(new File(secureFile_dec),new_zip_path);
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(wjgs.equals("zip")){
							String new_zip_path = file.toString() + "/" + secureFile.getName().substring(0,secureFile.getName().lastIndexOf("."));	// 新建zip文件夹名称
							try {
								ZipUtils.unzipWithProgress(secureFile_dec,new_zip_path);
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(wjgs.equals("7z")){
							String new_zip_path = file.toString() + "/" + secureFile.getName().substring(0,secureFile.getName().lastIndexOf("."));	// 新建7z文件夹名称
							try {
								ZipUtils.extractZip(new File(secureFile_dec),new File(new_zip_path));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						openIntent = SecureFileHelper.createOpenIntent(OpenFileActivity.this, secureFile_dec);
						if(openIntent == null){
							handler.post(unsupportedTypeTask);
							return;
						}
						handler.post(openSuccessTask);
					} else {
						// This task hides the dialog without the isShowing check that the other
						// tasks make.
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.hide();
								Toast.makeText(OpenFileActivity.this, ErrorMessages.getErrorMessage(OpenFileActivity.this, encryptResult), Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}
				} else {
					openIntent = null;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog.isShowing())
								progressDialog.hide();
							Toast.makeText(getBaseContext(), ErrorMessages.getErrorMessage(OpenFileActivity.this, -12), Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog window from staying attached after the activity is
		// gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Always finishes the activity; if startActivity throws, a share note is shown, plus an
	 * install hint when tlsEnabled is set, and openIntent is kept while offlineMode is on.
	 */
	Runnable openSuccessTask = new Runnable() {
		@Override
		public void run() {
			if (progressDialog.isShowing())
				progressDialog.hide();
			if(openIntent!=null) {
				try {
					startActivity(openIntent);
				}catch (Exception e){
					e.printStackTrace();
					AppUtils.showShareNote(OpenFileActivity.this);
					if(PlatformApp.tlsEnabled) {
						Toast.makeText(getBaseContext(), getString(R.string.installMicrosoft), Toast.LENGTH_SHORT).show();
					}
				}
				if(!PlatformApp.offlineMode)
					openIntent=null;
			} else {
				CommonUtils.showAlert(OpenFileActivity.this, getString(R.string.openFilefail));
			}
			finish();
		}
	};

	/**
	 * Posted when createOpenIntent returns null for the prepared copy.
	 */
	Runnable unsupportedTypeTask = new Runnable() {
		@Override
		public void run() {
			if (progressDialog.isShowing()) {
				progressDialog.hide();
			}
			Toast.makeText(getBaseContext(), getString(R.string.notOpenType), Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only for in-app launches, when no group is loaded and a non-empty path is pending;
		// openFile then clears the pending path, so repeated resumes do not run it again.
		if(!fromExternalIntent&&!AppSession.isGroupLoaded&&AppSession.pendingFilePath!=null
				&&!AppSession.pendingFilePath.isEmpty()){
			filePath=AppSession.pendingFilePath;
			openFile();

		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped by LocaleWrapper before the activity uses it, so resources
		// resolve through the wrapped context.
		super.attachBaseContext(LocaleWrapper.wrapContext(newBase));
	}

}
