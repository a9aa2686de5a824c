/*
 * Shows a plain-text file whose path and title come from the "path" and "name" intent extras.
 * loadTextAsync shows the progress dialog, reads the file on a new thread and posts the text back
 * to the UI thread through the handler. onCreate must create the handler and dialog before the
 * first load, and it loads as GB2312. The options menu reloads the same file as GB2312 or UTF-8.
 */
package com.jalbero.mobileplatform.viewer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 阅读文本文档界面
 */
public class ReadTextShow extends Activity {

	// 文件路径
	private String filePath;
	// 文件名
	private String fileName;
	private TextView contentView;
	ProgressDialog loadingDialog;
	Handler handler;

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
		}
	}
	
	/**
	 * Each call starts its own thread, so choosing an encoding twice runs two reads, and the last
	 * one to finish sets the text.
	 */
	private void loadTextAsync(final String encoding) {
		loadingDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The read waits 700 ms after the dialog appears; an interrupt is only logged
					// and the read goes on.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				final String content = readFileContent(encoding);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						contentView.setText(content);
						loadingDialog.dismiss();
					}
				});
			} 
		}).start();
	}

	// 获取txt的文件内容
	public String readFileContent(String encoding) {
		// Returns null if the file is missing or any read fails; otherwise every line gets "\n"
		// appended, so the result ends with a newline.
		try {
			StringBuffer sb = new StringBuffer();
			FileInputStream is = new FileInputStream(filePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, encoding));
			File f = new File(filePath);
			if (!f.exists()) {
				return null;
			}
			// Lines are read only while the reader reports ready input.
			while (br.ready()) {
				sb.append(br.readLine() + "\n");
			}
			br.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_text_show);
		setupActionBar();
		contentView = (TextView) findViewById(R.id.read_text_contents);
		try {
			// 获取上一个Intent传递过来的数据
			Intent lastIntent = getIntent();
			Bundle lastBundle = lastIntent.getExtras();
			// 获取文件路径和文件名
			filePath = lastBundle.getString("path");
			fileName = lastBundle.getString("name");
			// 文件路径（检查合法性）
			new File(filePath);
			// Created on the UI thread, so runnables posted from the loader thread run there.
			handler=new Handler();
			// The dialog is made and hidden here so that loadTextAsync has one to show.
			loadingDialog = ProgressDialog.show(this, null, "打开文件中...");
			loadingDialog.dismiss();
			// Text past 1,900,000 characters is cut off when set on the view.
			InputFilter[] filters = { new InputFilter.LengthFilter(1900000) };
			contentView.setFilters(filters);
			setTitle(fileName);
			loadTextAsync("GB2312");
		} catch (Exception e) {
		} catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(PlatformApp.getAppContext(),
					this.getString(R.string.openFilefail), Toast.LENGTH_SHORT).show();
			finish();
		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_read_text_show, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Each encoding choice re-reads the file from disk instead of re-decoding text that is
		// already loaded.
		switch (id) {
		case R.id.gb2312:
			loadTextAsync("GB2312");
			return true;
		case R.id.utf8:
			loadTextAsync("UTF-8");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
