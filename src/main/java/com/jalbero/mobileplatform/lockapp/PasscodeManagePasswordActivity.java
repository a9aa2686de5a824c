/*
 * Runs one passcode screen in one of three modes, chosen by the "type" extra. Mode 0 sets a new
 * passcode by asking for it twice. Mode 2 checks the current passcode and then switches to mode 0
 * to set a new one. Mode 1 checks the current passcode and then turns the lock off. Failed checks
 * in modes 1 and 2 count down tryTimes, which is saved as "LockSreenTryTimes" in the "config"
 * preferences; when it reaches zero the user is logged out and the app relaunches. The enable flag
 * is written both to "config" and to a per-user preferences file named by the MD5 hex of the user
 * name plus the main key.
 */
package com.jalbero.mobileplatform.lockapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.MainActivity;
import com.jalbero.mobileplatform.PlatformApp;

import app.command.AppSession;
import app.command.CommonUtils;
import lockscreen.LockScreenManager;

public class PasscodeManagePasswordActivity extends
        AbstractPasscodeKeyboardActivity {
    /**
     * Stays -1 when no "type" extra is present; then no case in onPasscodeEntered matches and an
     * entry only clears the fields.
     */
    private int passcodeType = -1;
    /**
     * Null while mode 0 waits for the first entry; holds that entry while the confirmation is
     * typed.
     */
    private String firstPasscode = null;
    /**
     * Static, so all instances share one count; onCreate reloads it from preferences, defaulting
     * to 5.
     */
    static int tryTimes = 5;
    // set when changing an existing passcode; keeps back/home keys working
    private boolean changeMode = false;
    /**
     * The "config" preferences, loaded in onCreate before any passcode can be entered.
     */
    SharedPreferences preferences = null;


    /**
     * On confirm, logs out, starts Launcher with CLEAR_TOP, then closes every activity tracked by
     * PlatformApp and this one. Cancel only dismisses the dialog.
     */
    private void showForgotPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.clearPswLogout));
        builder.setPositiveButton(getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        AppSession.logout(getApplicationContext(), true);
                        Intent mIntent = new Intent(
                                getApplicationContext(),
                                Launcher.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PasscodeManagePasswordActivity.this
                                .startActivity(mIntent);
                        PlatformApp.finishAllActivities();
                        finish();
                    }
                });
        builder.setNegativeButton(getString(R.string.action_cancel), null);
        builder.show();
    }

    @Override
    protected void onPasscodeEntered() {
        // Joins the four digits, e.g. fields 1, 2, 3, 4 give "1234". The fields are cleared and
        // focus is reset before the mode is handled, so the next entry starts at field 1.
        String passcode = pincodeField1.getText().toString()
                + pincodeField2.getText().toString()
                + pincodeField3.getText().toString()
                + pincodeField4.getText();
        pincodeField1.setText("");
        pincodeField2.setText("");
        pincodeField3.setText("");
        pincodeField4.setText("");
        pincodeField1.requestFocus();
        switch (passcodeType) {
            case 0:
                // The first entry is stored and the prompt asks for it again; the next entry is
                // compared with it.
                if (firstPasscode == null) {
                    ((TextView) findViewById(R.id.top_message))
                            .setText(R.string.passcode_re_enter_passcode);
                    firstPasscode = passcode;
                } else if (passcode.equals(firstPasscode)) {
                    // On a match, RESULT_OK is set, the enable flag is written true to both
                    // preference files, the passcode is saved, and the screen closes.
                    setResult(RESULT_OK);
                    SharedPreferences.Editor editor = preferences
                            .edit();
                    editor.putBoolean("IsEnableLocksreen", true);
                    editor.commit();
                    SharedPreferences sp = getSharedPreferences(
                            CommonUtils.md5Hex((AppSession.userName + AppSession.mainKey).getBytes()),
                            Context.MODE_PRIVATE);
                    if (sp != null) {
                        SharedPreferences.Editor tempeditor = sp.edit();
                        tempeditor.putBoolean("IsEnableLocksreen", true);
                        tempeditor.commit();
                    }
                    LockScreenManager.getInstance()
                            .getPasscodeLock().savePasscode(passcode);
                    finish();
                } else {
                    // On a mismatch, the two-step entry starts over from the first passcode.
                    firstPasscode = null;
                    topMessage.setText(R.string.passcode_enter_passcode);
                    showToast(getString(R.string.pswNotSame));
                }
                break;
            // On success, the counter goes back to 5 and passcodeType becomes 0, so the next four
            // digits begin setting a new passcode with firstPasscode still null. changeMode stays
            // true, so Back keeps working in that phase.
            case 2:
                if (LockScreenManager.getInstance()
                        .getPasscodeLock().checkPasscode(passcode)) {
                    tryTimes = 5;
                    SharedPreferences.Editor editor = preferences
                            .edit();
                    editor.putInt("LockSreenTryTimes", tryTimes);
                    editor.commit();
                    topMessage
                            .setText(R.string.passcode_enter_passcode);
                    errorMessage.setText("");
                    passcodeType = 0;
                } else {
                    // Example starting from 5: failures leave 4, 3, then 2, and the next failure
                    // reaches 1 and shows the last-chance dialog. The fifth failure reaches 0 and
                    // logs out. The count is saved after each failure, so it survives leaving the
                    // screen.
                    tryTimes--;
                    if (tryTimes == 1) {
                        SharedPreferences.Editor editor = preferences
                                .edit();
                        editor.putInt("LockSreenTryTimes", tryTimes);
                        editor.commit();
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setMessage(getString(R.string.lastPswInput));
                        builder.setPositiveButton(
                                getString(R.string.Iknow), null);
                        builder.show();
                    } else if (tryTimes <= 0) {
                        // The count is reset to 5 and saved before logout so the next session
                        // starts full. The return skips the error text and shake below.
                        tryTimes = 5;
                        SharedPreferences.Editor editor = preferences
                                .edit();
                        editor.putInt("LockSreenTryTimes", tryTimes);
                        editor.commit();
                        Toast.makeText(
                                PasscodeManagePasswordActivity.this,
                                getString(R.string.unlockFail),
                                Toast.LENGTH_LONG).show();
                        Intent gomainapp = new Intent(
                                getApplicationContext(),
                                MainActivity.class);
                        gomainapp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        gomainapp.putExtra("EXIT", true);
                        AppSession.logout(getApplicationContext(), true);
                        PasscodeManagePasswordActivity.this
                                .startActivity(gomainapp);
                        Intent mIntent = new Intent(
                                getApplicationContext(),
                                Launcher.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PasscodeManagePasswordActivity.this
                                .startActivity(mIntent);
                        finish();
                        return;
                    } else {
                        SharedPreferences.Editor editor = preferences
                                .edit();
                        editor.putInt("LockSreenTryTimes", tryTimes);
                        editor.commit();
                    }
                    // Shows how many attempts remain, using the already decremented count.
                    errorMessage.setText(String.format(
                            getString(R.string.pswAlsoTry), tryTimes));
                    // The Thread object only serves as a Runnable here: runOnUiThread runs its run
                    // method on the UI thread and starts no new thread. The container shakes and
                    // the fields are cleared again.
                    runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            Animation shake = AnimationUtils.loadAnimation(PasscodeManagePasswordActivity.this, R.anim.shake);
                            findViewById(R.id.AppUnlockLinearLayout1).startAnimation(shake);
                            pincodeField1.setText("");
                            pincodeField2.setText("");
                            pincodeField3.setText("");
                            pincodeField4.setText("");
                            pincodeField1.requestFocus();
                        }
                    });
                }
                break;
            // On success, the counter is reset and the lock is turned off: the flag is written
            // false to both preference files and savePasscode receives null.
            case 1:
                if (LockScreenManager.getInstance()
                        .getPasscodeLock().checkPasscode(passcode)) {
                    tryTimes = 5;
                    SharedPreferences.Editor editor = preferences
                            .edit();
                    editor.putInt("LockSreenTryTimes", tryTimes);
                    editor.commit();
                    setResult(RESULT_OK);
                    // The editor is reused after its first commit; the second commit writes the
                    // disabled flag.
                    editor.putBoolean("IsEnableLocksreen", false);
                    editor.commit();
                    SharedPreferences sp = getSharedPreferences(
                            CommonUtils.md5Hex((AppSession.userName + AppSession.mainKey).getBytes()),
                            Context.MODE_PRIVATE);
                    if (sp != null) {
                        SharedPreferences.Editor tempeditor = sp.edit();
                        tempeditor.putBoolean("IsEnableLocksreen", false);
                        tempeditor.commit();
                    }
                    LockScreenManager.getInstance()
                            .getPasscodeLock().savePasscode(null);
                    finish();
                } else {
                    // Same countdown and logout as mode 2, but without the shake animation.
                    tryTimes--;
                    if (tryTimes == 1) {
                        SharedPreferences.Editor editor = preferences
                                .edit();
                        editor.putInt("LockSreenTryTimes", tryTimes);
                        editor.commit();
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setMessage(getString(R.string.lastPswInput));
                        builder.setPositiveButton(
                                getString(R.string.Iknow), null);
                        builder.show();
                    } else if (tryTimes <= 0) {
                        tryTimes = 5;
                        SharedPreferences.Editor editor = preferences
                                .edit();
                        editor.putInt("LockSreenTryTimes", tryTimes);
                        editor.commit();
                        Toast.makeText(
                                PasscodeManagePasswordActivity.this,
                                getString(R.string.unlockFail),
                                Toast.LENGTH_LONG).show();
                        Intent gomainapp = new Intent(
                                getApplicationContext(),
                                MainActivity.class);
                        gomainapp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        gomainapp.putExtra("EXIT", true);
                        AppSession.logout(getApplicationContext(), true);
                        PasscodeManagePasswordActivity.this
                                .startActivity(gomainapp);
                        Intent mIntent = new Intent(
                                getApplicationContext(),
                                Launcher.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PasscodeManagePasswordActivity.this
                                .startActivity(mIntent);
                        finish();
                        return;
                    } else {
                        SharedPreferences.Editor editor = preferences
                                .edit();
                        editor.putInt("LockSreenTryTimes", tryTimes);
                        editor.commit();
                    }
                    errorMessage.setText(String.format(
                            getString(R.string.pswAlsoTry), tryTimes));

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformApp.addActivity(this);
        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Restores the saved count so failures made before this screen opened still count.
        tryTimes = preferences.getInt("LockSreenTryTimes", 5);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing "type" key also leaves -1.
            passcodeType = bundle.getInt("type", -1);
        }
        // Modes 1 and 2 check an existing passcode, so they also offer the forgot-password action.
        switch (passcodeType) {
            case 0:
                setTitleAction(0, -11, getString(R.string.lockScreenPsw), null);
                break;
            case 2:
                // Set only in mode 2, so Back stays available after the switch to mode 0 in
                // onPasscodeEntered.
                changeMode = true;
                setTitleAction(0, -11, getString(R.string.changeLockPsw), null);
                setTitleAction(1, -11, getString(R.string.forgetPsw), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showForgotPasswordDialog();
                    }
                });
                break;
            case 1:
                setTitleAction(0, -11, getString(R.string.changeLockPsw), null);
                setTitleAction(1, -11, getString(R.string.forgetPsw), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showForgotPasswordDialog();
                    }
                });
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back and home are blocked while setting a new passcode, unless changing an existing one
        if (passcodeType == 0 && !changeMode) {
            // Returning false without calling super skips the activity's default handling of these
            // keys.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return false;
                case KeyEvent.KEYCODE_HOME:
                    return false;

            }
        }

        // Every other key, and every key in modes other than a fresh mode 0, gets the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
