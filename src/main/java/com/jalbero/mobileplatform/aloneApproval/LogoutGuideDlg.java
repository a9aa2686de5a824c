/*
 * Shows a message with two buttons that both just close the dialog. A static guardCount lets only
 * one instance stay open: the first one created claims it and sets ownsGuard, and any later one
 * finishes itself in onCreate. The owner clears the guard in onDestroy, and any key press in any
 * instance clears it at once.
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

import app.util.LocaleWrapper;

public class LogoutGuideDlg extends Activity {
	
	private TextView messageView;
	private String message;
	private Button noButton;
	private Button agreeButton;
	/**
	 * 判断弹多次
	 */
	public static int guardCount;
	/**
	 * True only in the instance that claimed the guard, so a duplicate that finished in onCreate
	 * does not clear the count when it is destroyed.
	 */
	private boolean ownsGuard;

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
		noButton = (Button) findViewById(R.id.btn_no);
		agreeButton = (Button) findViewById(R.id.btn_agree);
	}
	
	// -------------------------
	// show message
	// -------------------------
	public void setupButtons() {
		// Neither button records a choice; both only finish, and onDestroy then releases the
		// guard.
		messageView.setText(message);
		noButton.setVisibility(View.VISIBLE);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		agreeButton.setVisibility(View.VISIBLE);
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_logoutguide_dialog);
		bindViews();
		loadMessage();
		setupButtons();
		// The check runs after the layout and buttons are set up, so a duplicate builds its views
		// and then finishes at once.
		if (guardCount == 0) {
			guardCount++;
			ownsGuard = true;
		} else {
			finish();
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, resets the guard. Closing by button resets it in onDestroy().
		guardCount = 0;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleWrapper.wrap(base));
	}

	@Override
	protected void onDestroy() {
		// Only the owner resets the count, so a duplicate closing does not let a third instance
		// open while the first is still shown.
		if (ownsGuard) {
			guardCount = 0;
			ownsGuard = false;
		}
		super.onDestroy();
	}
}
