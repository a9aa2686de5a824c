/*
 * Wraps a native download call and reports its outcome as an integer code through
 * DownloadCallback. download makes sure the target file and its parent folders exist, then runs
 * the native task synchronously. cancel asks the separately held DownloadEngine to stop, on a
 * background thread.
 */
package app.util;

import com.jalbero.DlpFileEngineClient;

import filetransfer.DownloadEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件下载类
 */
public class FileDownloader

{

	private DownloadEngine engine = null;
	private boolean stopRequested = false;


	public FileDownloader() {
		DownloadEngine helper = null;
		helper = new DownloadEngine();
		engine = helper;
	}




	public void download(String fileType, int taskId, String taskName,
			String serverPath, String filePath, String fileName, long totalPages,
			DownloadCallback callback) {
		// An empty path or name is reported as code 4 before any file work.
		if (("".equals(filePath)) || ("".equals(fileName))) {
			callback.onResult(4, 0,null);
			return;
		}
		File dir = new File(filePath);
		if (!dir.getParentFile().exists())
		{

			dir.getParentFile().mkdirs();
		}

		FileOutputStream fos = null;
		try {
			// 确保本地文件存在
			fos = new FileOutputStream(dir, true);
			String str = "";
			fos.write(str.getBytes(), 0, 0);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e1) {

			e1.printStackTrace();
		} catch (IOException e1) {

			e1.printStackTrace();
		}
		int result = 0;
		result = DlpFileEngineClient.CLibrary.INSTANCE.RunDownloadTaskEx(fileType, taskId, taskName,
				serverPath, fileName, filePath, 1);
		// Native code 6 is reported as 8 with 100 in the second argument. Every other code passes
		// through unchanged with 0.
		if (result == 6) {
			callback.onResult(8, 100,null);
			return;
		}
        callback.onResult(result, 0,null);
	}

	/**
	 * 取消下载
	 */
	public void cancel()

	{
		// engine.stop() runs on its own thread, so cancel returns at once, and an IOException
		// there is only printed.
		Thread downloadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					stopRequested = true;
					engine.stop();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		});
		downloadThread.start();
	}

	/**
	 * 下载文件的回调
	 *
	 */
	public static interface DownloadCallback {
		/**
		 * The download calls shown pass null as the file argument.
		 */
		public void onResult(int resultType, long remoteTaskId,
				File totalMD5_FileName);
	}


}
