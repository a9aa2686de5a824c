/*
 * Defines fixed paths for temporary export output under the app's cache directory
 * (.tmp/out/out.html and out.txt). prepareFiles rebuilds this tree each time with mode "700" and
 * records the HTML file's URL, which getHtmlUrl returns. getHtmlUrl is null until a prepareFiles
 * call reaches that step.
 */
package com.jalbero.mobileplatform.viewer;

import com.jalbero.mobileplatform.PlatformApp;

import app.command.CommonUtils;
import app.command.FilePermissions;

import java.io.File;

/**
 * 导出临时文件的路径和相关权限
 */
public class TempExportFiles {
	/**
	 * These paths are evaluated once, when the class loads, so the application context must
	 * already be available then.
	 */
	static public final String tmpDir = PlatformApp.getAppContext().getCacheDir().getPath() + "/.tmp";
	static public final String outDir = tmpDir + File.separator + "out";
	static public final String htmlPath = outDir + File.separator + "out.html";
	static public final String txtPath = outDir + File.separator + "out.txt";

	/**
	 * 清除out目录，在缓存目录下创建.tmp/out/out.html和.tmp/out/out.txt两个文件，设置文档权限
	 * 
	 * @return 0: 成功 -1：缓存目录不存在
	 */
	public static int prepareFiles() {
		// The out directory is deleted first, so each export starts with newly created, empty
		// files.
		CommonUtils.deletePath(outDir);
		File htmlFile;
		File txtFile;
		try {
			File dir = new File(PlatformApp.getAppContext().getCacheDir().getPath());
			if (!dir.exists()) {
				// If the cache directory is missing, the method returns -1 before creating
				// anything and leaves htmlUrl unchanged.
				return -1;
			}
			dir = new File(tmpDir);
			if (!dir.exists()) {
				dir.mkdir();
				FilePermissions.setPermissions(dir.toString(), "700");
			}
			dir = new File(outDir);
			if (!dir.exists()) {
				dir.mkdir();
				FilePermissions.setPermissions(dir.toString(), "700");
			}
			htmlFile = new File(htmlPath);
			txtFile = new File(txtPath);
			if (!htmlFile.exists()) {
				htmlFile.createNewFile();
				FilePermissions.setPermissions(htmlFile.toString(), "700");
			}
			if (!txtFile.exists()) {
				txtFile.createNewFile();
				FilePermissions.setPermissions(txtFile.toString(), "700");
			}
			// File.toURL yields a "file:"-prefixed URL, which callers such as ExcelToHtmlConverter
			// strip to get a path back.
			htmlUrl = htmlFile.toURL().toString();
		} catch (Exception e) {
		}
		// An exception in the try is caught, and 0 is still returned; htmlUrl then keeps whatever
		// value it held before.
		return 0;
	}
	static private String htmlUrl = null;

	public static String getHtmlUrl() {
		return htmlUrl;
	}
}
