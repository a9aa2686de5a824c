/*
 * Copies this process's logcat output into a daily log file. getInstance builds one shared
 * LogManager, whose constructor picks the log directory and deletes log files older than 30 days.
 * start then runs a LogcatReader on a new thread: it runs logcat, keeps only lines containing the
 * process id, and appends each one with a timestamp to sampleApp-<date>.log in that directory.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogManager {

	private int pid;
	private static LogManager instance = null;

	private LogcatReader reader = null;

	/**
	 * Static and set only by initLogDir in the constructor, so LogcatReader can use it once
	 * getInstance has run.
	 */
	private static String logDir;

	private LogManager(Context context) {
		initLogDir(context);
		this.pid = android.os.Process.myPid();

	}

	/**
	 * 定义日志时间
	 */
	public static String timestamp() {
		// A new formatter is made on every call because SimpleDateFormat keeps mutable state, and
		// the reader thread and other callers would otherwise share it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	/**
	 * 定义日志文件名字日期
	 */
	public static String dateString() {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	/**
	 * 获取日志信息管理引用
	 */
	public static LogManager getInstance(Context context) {
		if (instance == null) {
			instance = new LogManager(context);
		}
		return instance;
	}

	/**
	 * 初始化日志文件存储路径
	 * 清除保存的30天前的日志记录
	 */
	public void initLogDir(Context context) {
		// External storage is used only when it is mounted; otherwise the same sampleLog/log/
		// subtree goes under the app's internal files directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			logDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "sampleLog/log/";
		} else {
			logDir = context.getFilesDir().getAbsolutePath()
					+ File.separator + "sampleLog/log/";
		}
		
		File file = new File(logDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		String[] file_list = file.list();
		if (file_list == null){
			return;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date currentTime = new Date(System.currentTimeMillis());
		if (file_list.length > 0) {
			for (String fileName : file_list) {
				// Files written by LogcatReader start with the 10-character "sampleApp-" prefix,
				// so characters 10 to 19 are exactly the yyyy-MM-dd part.
				String temp_month = fileName.substring(10, 20);
				try {
					Date currentData = sdf.parse(temp_month);
					// Whole days come from integer division of the millisecond difference, so a
					// file must be at least 31 full days old before it is deleted.
					int num = (int) ((currentTime.getTime() - currentData
							.getTime()) / (3600 * 24 * 1000));
					if (num > 30) {
						File old_file = new File(logDir + fileName);
						if (old_file.exists()) {
							old_file.delete();
						}
					}
				} catch (ParseException e) {
					// A file whose date part does not parse is left in place, and the loop moves
					// on.
					e.printStackTrace();
				}
			}
		}
	}

	public void start() {
		// The reader, and with it the output stream opened in its constructor, is created once and
		// reused by later calls; each call starts a new thread over it.
		if (reader == null) {
			reader = new LogcatReader(String.valueOf(pid), logDir);
		}
		new Thread(reader).start();
	}

	private class LogcatReader implements Runnable {

		private Process process = null;
		private BufferedReader bufferedReader = null;
		private boolean isRuning = true;
		private String filter;
		String command = null;
		private FileOutputStream file_out = null;

		public LogcatReader(String pid, String dir) {
			filter = pid;
			try {
				file_out = new FileOutputStream(new File(dir,"sampleApp-" + dateString() + ".log"),true);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// The pid filter is applied in run as a substring test, so any line containing that
			// number is written.
			command = "logcat *:e *:i";
		}

		@SuppressWarnings("unused")
		@Override
		public void run() {
			try {
				process = Runtime.getRuntime().exec(command);
				bufferedReader = new BufferedReader(new InputStreamReader(
						process.getInputStream()), 1024);
				String line = null;
				while (isRuning) {
					line = bufferedReader.readLine();
					if (line == null) {
						break;
					}
					if (!isRuning) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}
					if (file_out != null && line.contains(filter)) {
						file_out.write((timestamp() + "  " + line + "\n").getBytes());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Whether the loop ends at the end of logcat output or on an IOException, the
				// logcat process is destroyed and both streams are closed. file_out is then null,
				// so this reader writes nothing more.
				if (process != null) {
					process.destroy();
					process = null;
				}
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
						bufferedReader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (file_out != null) {
					try {
						file_out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					file_out = null;
				}
			}
		}
	}
}
