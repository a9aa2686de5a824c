/*
 * Checks the four-digit passcode typed on the inherited keypad against the passcode lock held by
 * LockScreenManager, and counts wrong attempts. The count of remaining tries lives in a static
 * field that is mirrored into the "config" SharedPreferences under "LockSreenTryTimes" and
 * reloaded in onCreate, so it persists across restarts. A correct passcode resets the count to 5,
 * returns RESULT_OK and finishes. Running out of tries logs the user out and reopens Launcher. The
 * forgot-password title action offers the same logout after a confirmation, and Back cancels the
 * unlock and goes to the home screen.
 */
package com.jalbero.mobileplatform.lockapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.MainActivity;
import com.jalbero.mobileplatform.PlatformApp;

import app.command.AppSession;

import lockscreen.LockScreenManager;

public class PasscodeUnlockActivity extends AbstractPasscodeKeyboardActivity
{
	private TextView titleView2;
	private TextView submitButton2;
	private LinearLayout backButtonLayout;
	SharedPreferences preferences = null;
	/**
	 * Static, so every instance shares one counter; onCreate overwrites it from preferences, which
	 * keeps memory and storage in step.
	 */
	static int remainingTries = 5;

	private void initHeaderItems()
	{
		setTitleAction(0, -11, getString(R.string.lockScreenPsw), null);
		// Only the positive button of this dialog acts; cancel just closes it.
		setTitleAction(1, -11, getString(R.string.forgetPsw), new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(PasscodeUnlockActivity.this);
				dialog.setMessage(getString(R.string.clearPswLogout));
				dialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Logs out first, then opens Launcher with CLEAR_TOP and finishes every
						// tracked activity plus this one, so nothing behind the login screen
						// survives.
						AppSession.logout(getApplicationContext(), true);
						Intent goLogin = new Intent(getApplicationContext(), Launcher.class);
						goLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(goLogin);
						PlatformApp.finishAllActivities();
						finish();
					}
				});
				dialog.setNegativeButton(getString(R.string.action_cancel), null);
				dialog.show();
			}
		});
	}

	@Override
	protected void onPasscodeEntered()
	{
		// The fields are joined in order 1 to 4; the last one is turned into a String by the
		// concatenation itself.
		String pin = pincodeField1.getText().toString()
				+ pincodeField2.getText().toString()
				+ pincodeField3.getText().toString() + pincodeField4.getText();
		if (LockScreenManager.getInstance().getPasscodeLock().checkPasscode(pin))
		{// 输入密码正确

			// Resets both memory and storage so that the next lock starts with a full 5 tries.
			remainingTries = 5;
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt("LockSreenTryTimes", remainingTries);
			edit.commit();

			setResult(Activity.RESULT_OK);
			AppSession.isGroupLoaded = false;
			finish();
		}
		else
		{
			// Trace from a stored 5: wrong entries give 4, 3 and 2 with a retry message, 1 adds
			// the last-chance dialog, and the next wrong entry reaches 0 and locks out.
			remainingTries--;
			if (remainingTries == 1)
			{
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("LockSreenTryTimes", remainingTries);
				edit.commit();

				final AlertDialog.Builder builder = new AlertDialog.Builder(PasscodeUnlockActivity.this);
				builder.setMessage(getString(R.string.lastPswInput));
				builder.setPositiveButton(getString(R.string.Iknow), null);
				builder.show();
			}
			else if (remainingTries <= 0)
			{
				// Restored to 5 before logout so that the next session starts fresh.
				remainingTries = 5;
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("LockSreenTryTimes", remainingTries);
				edit.commit();

				Toast.makeText(this, getString(R.string.unlockFail), Toast.LENGTH_LONG).show();

				// MainActivity gets the EXIT extra and Launcher is then started on top; the return
				// skips the retry message and the shake.
				Intent i1 = new Intent(getApplicationContext(), MainActivity.class);
				i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i1.putExtra("EXIT", true);
				AppSession.logout(getApplicationContext(), true);
				startActivity(i1);
				Intent i2 = new Intent(getApplicationContext(), Launcher.class);
				i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i2);

				finish();
				return;
			}
			else{
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("LockSreenTryTimes", remainingTries);
				edit.commit();
			}
			// Reached only while at least one try remains.
			errorMessage.setText(String.format(getString(R.string.pswAlsoTry),
					remainingTries));

			// The Thread object is only passed as a Runnable; it is never started, so run executes
			// on the UI thread.
			runOnUiThread(new Thread()
			{
				@Override
				public void run()
				{
					// Shake animation
					Animation shake = AnimationUtils.loadAnimation(
							PasscodeUnlockActivity.this, R.anim.shake);
					findViewById(R.id.AppUnlockLinearLayout1).startAnimation(
							shake);

					// Clears all four digits and refocuses the first, ready for a fresh attempt.
					pincodeField1.setText("");
					pincodeField2.setText("");
					pincodeField3.setText("");
					pincodeField4.setText("");

					pincodeField1.requestFocus();
				}
			});
		}
	}

	@Override
	public void onBackPressed()
	{
		LockScreenManager.getInstance().getPasscodeLock().cancelUnlock();

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 初始化标题项
		initHeaderItems();

		// Must be assigned here, because onPasscodeEntered writes through preferences without a
		// null check.
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		backButtonLayout = (LinearLayout) findViewById(R.id.btn_back);
		submitButton2 = (TextView) findViewById(R.id.btn_submit);
		titleView2 = (TextView) findViewById(R.id.title);
		titleView2.setText(getString(R.string.LockPswVeri));
		backButtonLayout.setVisibility(View.INVISIBLE);
		
		topMessage.setText(getString(R.string.please_input_password));
		// An absent key means no failures are recorded, so a full 5 tries.
		remainingTries = preferences.getInt("LockSreenTryTimes", 5);
	}
 
}
