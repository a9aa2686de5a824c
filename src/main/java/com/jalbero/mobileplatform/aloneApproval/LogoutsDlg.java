/*
 * Shows a reminder with two buttons, and both of them ask WorkflowApi to stop reminding
 * PlatformApp.userName. The ok button also opens EntrustApprovalActivity with OPEN_TYPE "1". A
 * static guardCount keeps a second instance from staying open: the first sets it to 1 and any
 * later one finishes in onCreate. The count goes back to 0 only when a button is tapped or a key
 * is pressed; onDestroy does not touch it.
 */
package com.jalbero.mobileplatform.aloneApproval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import app.util.LocaleWrapper;

import app.presenter.WorkflowApi;

public class LogoutsDlg extends Activity {
	
	private TextView messageView;
	private String message;
	private Button noButton;
	private Button okButton;
	/**
	 * 判断弹多次
	 */
	public static int guardCount;

	// -------------------------
	// load message
	// -------------------------
	private void loadMessage() {
		Intent it = getIntent();
		message = it.getStringExtra("msg");
		if ( TextUtils.isEmpty(message) ) {
			// Empty or missing text falls back to the generic error string.
			message = getString(R.string.bean_error);
		}
	}

	// -------------------------
	// bind controls
	// -------------------------
	private void bindViews() {
		messageView = (TextView) findViewById(R.id.tv_msg);
		noButton = (Button) findViewById(R.id.btn_neu);
		okButton = (Button) findViewById(R.id.btn_neu_ok);
	}
	
	// -------------------------
	// show message
	// -------------------------
	public void setupButtons() {
		messageView.setText(message);
		noButton.setVisibility(View.VISIBLE);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 不再提醒
				new WorkflowApi(LogoutsDlg.this).markNoLongerRemind(PlatformApp.userName);
				// Cleared before finishing so that a later reminder can show again.
				guardCount = 0;
				finish();
			}
		});
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same no-longer-remind request as the other button, sent before the entrust
				// screen opens.
				new WorkflowApi(LogoutsDlg.this).markNoLongerRemind(PlatformApp.userName);
				Intent intent = new Intent();
				intent.setClass(LogoutsDlg.this, EntrustApprovalActivity.class);
				// The open type is passed as the string "1", not as an int.
				intent.putExtra("OPEN_TYPE", "1");
				startActivity(intent);
				guardCount = 0;
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_logouts_dialog);
		bindViews();
		loadMessage();
		setupButtons();
		// The first instance claims the guard; a duplicate has already built its views and then
		// finishes.
		if(guardCount == 0){
			guardCount++;
		}else{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, clears the guard even if the dialog stays open, so another
		// instance can then appear alongside it.
		guardCount = 0;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleWrapper.wrap(base));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
