/*
 * Runs login as a chain of server callbacks. Each reply is posted to the main thread and handed to
 * onStep, which issues the next request by reply type until a policy result decides. On success,
 * openSession persists and publishes the credentials, and checkLockScreen either goes on directly
 * or first asks for a passcode and resumes in onActivityResult. Both paths end in openMain. The
 * fields userName, password and clearPassword carry the entered credentials across these
 * callbacks.
 */
package com.jalbero.mobileplatform;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.lockapp.PasscodeManagePasswordActivity;

import app.command.AppSession;
import app.command.ByteUtils;
import app.command.CloudServerClient;
import app.command.CommonUtils;
import app.command.ErrorMessages;
import app.manager.ResultCallback;
import app.model.ApiConstants;
import app.presenter.WorkflowApi;
import app.util.AppUtils;
import app.util.DeviceId;
import app.util.PrefsStore;
import app.util.Rc4Crypto;

/**
 * Login form. Runs the chain of Launcher.loginWithCredentials (login, device check, account/policy
 * request, policy), then stores UserName, Password (MD5 hex of the password) and clearPassword
 * (RC4 hex) in prefs "config", opens the session with AppSession.initConfig and passes the
 * lock-screen gate. A refusal is shown on the screen, which stays open.
 */
public class LoginActivity extends BaseActivity {
    EditText userEdit;
    EditText passwordEdit;
    TextView messageText;
    SharedPreferences prefs;
    final Handler handler = new Handler();
    /**
     * Set in login() and read by every later step; password is the MD5 hex of clearPassword.
     */
    String userName, password, clearPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformApp.addActivity(this);
        setContentLayout(R.layout.activity_login);
        setTitleAction(0, -11, getString(R.string.label_login), null);
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        userEdit = (EditText) findViewById(R.id.et_login_user);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);
        messageText = (TextView) findViewById(R.id.tv_login_msg);
        userEdit.setText(prefs.getString("UserName", ""));
        String msg = getIntent().getStringExtra("MSG");
        if (msg != null)
            messageText.setText(msg);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.btn_login_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ServerSetting.class);
                intent.putExtra("FromLagin", true);
                startActivity(intent);
            }
        });
    }

    private void login() {
        userName = userEdit.getText().toString().trim();
        clearPassword = passwordEdit.getText().toString();
        // Only the user name is required; an empty password is hashed and sent like any other.
        if (userName.isEmpty()) {
            messageText.setText(R.string.userNameError);
            return;
        }
        // Hashed from getBytes() in the platform default charset; the same hash later goes to
        // verifyAccount, requestPolicy and getPolicy.
        password = CommonUtils.md5Hex(clearPassword.getBytes());
        // Unlike DeviceRegister, this path does not check for a missing server; null and -1 are
        // copied as they are.
        AppSession.serverIp = prefs.getString("ServerIP", null);
        AppSession.serverPort = prefs.getInt("ServerPort", -1);
        if (AppSession.fsSalt == null)
            AppSession.fsSalt = new DeviceId(this).getDeviceId2();
        messageText.setText("");
        showLoading(null, false);
        final CloudServerClient client = CloudServerClient.getInstance(this);
        // Every reply the client reports through this listener goes to onStep, in order of
        // arrival.
        client.setListener(new ResultCallback() {
            @Override
            public void onResult(final String type, final boolean success, final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onStep(client, type, success, result);
                    }
                });
            }
        });
        // First link of the chain; its reply under loginPath triggers checkDevice.
        client.loginWithPlainPassword(this, userName, clearPassword);
    }

    private void onStep(CloudServerClient client, String type, boolean success, String result) {
        // Any failed step stops the chain and shows result as the message.
        if (!success) {
            refuse(result);
        } else if (type.equals(ApiConstants.loginPath)) {
            // checkDevice sends the clear password together with the device salt; the dlpLoginPath
            // branch below continues the chain.
            client.checkDevice((PlatformApp) getApplication(), AppSession.fsSalt, userName, clearPassword);
        } else if (type.equals(ApiConstants.dlpLoginPath)) {
            String companyKey = prefs.getString("CompanyKeyMD5", "");
            String version = PrefsStore.getVersion(this);
            // The stored version loses its first character before the comparison; for example,
            // "V3.0.5" is compared as "3.0.5". A version that AppUtils.isVersionInRange accepts
            // against ApiConstants.version303, with no upper bound given, uses verifyAccount. Any
            // other version, including one of a single character or less, uses requestPolicy.
            if (version.length() > 1 && AppUtils.isVersionInRange(version.substring(1), ApiConstants.version303, null))
                client.verifyAccount(userName, password, companyKey);
            else
                client.requestPolicy(userName, password, companyKey);
            // getPolicy is sent at once, without waiting for the account or policy request's
            // reply.
            client.getPolicy(userName, password);
        } else if (type.equals(ApiConstants.policyPath) || type.equals(ApiConstants.policyJsonPath)) {
            int code = Integer.valueOf(result);
            // policyPath succeeds on 3000 or 3001 and policyJsonPath only on 1; for example, code
            // 1 under policyPath is a refusal.
            boolean ok = type.equals(ApiConstants.policyPath) ? (code == 3000 || code == 3001) : code == 1;
            // Code -5 shows commandError; other failing codes go through
            // ErrorMessages.localizeErrorCode.
            if (ok)
                openSession();
            else
                refuse(code == -5 ? getString(R.string.commandError) : ErrorMessages.localizeErrorCode(this, code));
        }
    }

    private void refuse(String text) {
        // Every refusal goes through here, so the loading dialog is hidden before the message is
        // set.
        hideLoading();
        messageText.setText(text);
    }

    private void openSession() {
        // The clear password is kept in prefs only as Rc4Crypto output, hex-encoded by ByteUtils.
        byte[] rc4 = Rc4Crypto.encryptBytes(clearPassword.getBytes(), "PLACEHOLDER_RC4_KEY");
        prefs.edit().putString("UserName", userName).putString("Password", password)
                .putString("clearPassword", ByteUtils.bytesToHex(rc4)).commit();
        AppSession.userName = userName;
        AppSession.password = password;
        // The header fields of the main screen, as Launcher copies them on a later start.
        PlatformApp.groupName = prefs.getString("GroupName", "");
        PlatformApp.companyName = prefs.getString("CompanyName", "");
        PlatformApp.companyNumber = prefs.getString("CompanyNumber", "");
        PlatformApp.userNickName = prefs.getString("userNickName", "");
        PlatformApp.nameDisplayMode = prefs.getInt("OperatorDisplayMode", 1);
        AppSession.clearPassword = clearPassword;
        try {
            // initConfig receives the user name and the hash; if it throws, the exception text is
            // shown and neither the lock screen nor the main screen follows.
            AppSession.initConfig(this, userName, password);
        } catch (Exception e) {
            e.printStackTrace();
            refuse(e.toString());
            return;
        }
        // Deletes whatever is at AppSession.ftpPath once the session is configured.
        CommonUtils.deletePath(AppSession.ftpPath);
        hideLoading();
        checkLockScreen();
    }

    // The lock-screen gate of Launcher.checkLockScreen: a stored passcode is copied to the default
    // prefs key "123" and the main screen opens; without one, PasscodeManagePasswordActivity asks
    // for it first.
    private void checkLockScreen() {
        // Posts the auditor request before the gate; no listener is set on this WorkflowApi.
        new WorkflowApi(this).postAuditor();
        SharedPreferences prefLock = getSharedPreferences(
                CommonUtils.md5Hex((AppSession.userName + AppSession.mainKey).getBytes()), MODE_PRIVATE);
        String lockpwd = prefLock.getString("lockpwd", null);
        if (lockpwd == null) {
            Intent intent = new Intent(this, PasscodeManagePasswordActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("message", getString(R.string.lockScreenTitle));
            startActivityForResult(intent, 0);
            return;
        }
        // The lock counts as enabled when the user's file has a passcode but no flag.
        boolean enabled = prefLock.getBoolean("IsEnableLocksreen", true);
        PreferenceManager.getDefaultSharedPreferences(PlatformApp.getAppContext()).edit()
                .putString("123", lockpwd).remove("wp_app_lock_password_key").commit();
        prefs.edit().putBoolean("IsEnableLocksreen", enabled).commit();
        if (enabled) {
            PlatformApp.stopLockScreen();
            PlatformApp.getLockManager().lock();
        }
        openMain();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with RESULT_OK continues; a cancelled passcode setup leaves the user on
        // this screen, with the loading dialog already hidden.
        if (requestCode != 0 || resultCode != RESULT_OK)
            return;
        // A code found under "123" is copied into the per-user lock file, so the next login takes
        // the stored-passcode branch.
        String lockpwd = PreferenceManager.getDefaultSharedPreferences(PlatformApp.getAppContext()).getString("123", null);
        if (lockpwd != null)
            getSharedPreferences(CommonUtils.md5Hex((AppSession.userName + AppSession.mainKey).getBytes()), MODE_PRIVATE)
                    .edit().putString("lockpwd", lockpwd).commit();
        // The next screen opens even when no code was found.
        openMain();
    }

    private void openMain() {
        Intent intent = new Intent();
        // A pending IMPORT or OPEN file action takes priority over the main screen, and
        // sessionReady is set only on the main-screen path.
        if ("IMPORT".equals(AppSession.pendingFileAction)) {
            intent.setClass(this, ImportFileActivity.class);
        } else if ("OPEN".equals(AppSession.pendingFileAction)) {
            intent.setClass(this, OpenFileActivity.class);
        } else {
            PlatformApp.sessionReady = true;
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
