/*
 * Shows a forced-logout notice whose button label counts down once a second, and logs the user out
 * when the countdown runs past zero, the button is tapped or back is pressed. onCreate clears
 * PlatformApp.sessionReady, binds the views, loads the message from the "msg" extra and shows it
 * before it schedules the timer, so the views exist before the first tick. Each of the three
 * triggers cancels the timer and calls logoutAndRedirect. That method ends the session, finishes
 * other activities through PlatformApp and opens either device registration or login, depending on
 * the message.
 */
package com.jalbero.mobileplatform.aloneApproval;

import android.app.Activity;
import android.app.NotificationManager;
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
import com.jalbero.mobileplatform.DeviceRegister;
import com.jalbero.mobileplatform.LoginActivity;
import com.jalbero.mobileplatform.PlatformApp;

import java.util.Timer;
import java.util.TimerTask;

import app.command.AppSession;

import app.util.LocaleWrapper;

/**
 * 强制退出注销确认对话框
 */
public class LogoutDlg extends Activity {
	
	private TextView titleView;
	private TextView messageView;
	private Button confirmButton;
	private String message;
	/**
	 * Counts down from 10: the first tick shows 9 and the tick that reaches -1 triggers logout,
	 * about 11 seconds after onCreate.
	 */
	private int countdown = 10;

	Timer timer = new Timer();
	TimerTask refreshTask = new TimerTask() {
		@Override
		public void run() {
			// TimerTask runs on the Timer's background thread, so the countdown change and the
			// button update are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					countdown--;
					confirmButton.setText(String.format(getString(R.string.action_Iknow), countdown));
					// The label has already been set with the new value, so it shows -1 just
					// before logout runs.
					if ( countdown < 0 ) {
						timer.cancel();
						logoutAndRedirect();
					}
				}
			});
		}
	};

	private void loadMessage() {
		Intent it = getIntent();
		message = it.getStringExtra("msg");
		// A missing or empty extra falls back to the default note, which leaves message non-null
		// for the equals call in logoutAndRedirect.
		if ( TextUtils.isEmpty(message) ) {
			message = getString(R.string.logout_note);
		}
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_dialog_title);
		messageView = (TextView) findViewById(R.id.tv_msg);
		confirmButton = (Button) findViewById(R.id.btn_neu);
	}

	private void logoutAndRedirect() {
		//注销登录
		AppSession.logout(this, false); 
		Intent redirect = new Intent();
		//设备未注册
		String messagedevice = getString(R.string.equitpmentNotReg) + "，" + getString(R.string.contactAdmin);
		if(message.equals(messagedevice)){
			redirect.setClass(this, DeviceRegister.class);
		}else{
			redirect.setClass(this, LoginActivity.class);
		}
		// Other activities are finished through PlatformApp before the redirect is started.
		PlatformApp.finishAllActivities();
		startActivity(redirect);
		// 清空所有通知
		try {
			// A failure to clear notifications is only printed, so this dialog still finishes.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	public void showMessage() {
		messageView.setText(message);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling stops later ticks, so the timer cannot start a second logout after
				// this one.
				if ( timer != null ) {
					timer.cancel();
				}
				logoutAndRedirect();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_logout_dialog);
		PlatformApp.sessionReady=false;
		bindViews();
		loadMessage();
		showMessage();
		// First run after one second, then once per second.
		timer.schedule(refreshTask, 1000, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here by the same logout as the button, and super is not called for this
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 屏蔽返回键
			timer.cancel();
			logoutAndRedirect();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleWrapper.wrap(base));
	}
}
