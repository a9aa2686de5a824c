/*
 * Reads the stored server address into AppSession, sets the device salt at most once per process,
 * and sends a registration request through the CloudServerClient instance. Its listener posts
 * every result to the main thread first. There, any type other than devicePath is ignored, so
 * answers to other requests neither hide the loading dialog nor change the screen.
 */
package com.jalbero.mobileplatform;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.ErrorMessages;
import app.manager.ResultCallback;
import app.model.ApiConstants;
import app.util.DeviceId;

/**
 * Device registration. Shows the optional "MSG" extra, asks the server (the one stored in prefs
 * "config") to register this device for the user entered, and on result code 1 goes on to
 * LoginActivity. Any other code is shown localized and the screen stays. With no server stored
 * yet, ServerSetting is opened instead.
 */
public class DeviceRegister extends BaseActivity {
    EditText userEdit;
    EditText remarkEdit;
    TextView messageText;
    /**
     * Client results are posted through this handler so that views are touched on the main thread.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformApp.addActivity(this);
        setContentLayout(R.layout.activity_device_register);
        setTitleAction(0, -11, getString(R.string.label_register_title), null);
        userEdit = (EditText) findViewById(R.id.et_register_user);
        remarkEdit = (EditText) findViewById(R.id.et_register_remark);
        messageText = (TextView) findViewById(R.id.tv_register_msg);
        String msg = getIntent().getStringExtra("MSG");
        // MSG is optional; without it the message line keeps its layout text.
        if (msg != null)
            messageText.setText(msg);
        ((Button) findViewById(R.id.btn_register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        findViewById(R.id.btn_register_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DeviceRegister.this, ServerSetting.class));
            }
        });
    }

    private void register() {
        SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
        String serverIp = prefs.getString("ServerIP", null);
        int serverPort = prefs.getInt("ServerPort", -1);
        // A missing IP, or a port of 0 or less (the default -1 when none was ever stored), opens
        // ServerSetting instead of registering.
        if (serverIp == null || serverPort <= 0) {
            startActivity(new Intent(this, ServerSetting.class));
            return;
        }
        // The stored address is copied into AppSession before the client is used, as LoginActivity
        // also does.
        AppSession.serverIp = serverIp;
        AppSession.serverPort = serverPort;
        // The salt is computed from DeviceId only when no earlier screen has set it, so every
        // request in this process shares one value.
        if (AppSession.fsSalt == null)
            AppSession.fsSalt = new DeviceId(this).getDeviceId2();
        showLoading(null, false);
        CloudServerClient client = CloudServerClient.getInstance(this);
        client.setListener(new ResultCallback() {
            @Override
            public void onResult(final String type, final boolean success, final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike ChangePasswordActivity, this filter runs after posting, inside
                        // the main-thread runnable.
                        if (!type.equals(ApiConstants.devicePath))
                            return;
                        hideLoading();
                        if (!success) {
                            messageText.setText(result);
                            return;
                        }
                        // Code 1 is success; every other code is turned into text by
                        // ErrorMessages.localizeErrorCode.
                        int code = Integer.valueOf(result);
                        if (code == 1) {
                            // Finishing removes this screen, so going back from login does not
                            // return to registration.
                            startActivity(new Intent(DeviceRegister.this, LoginActivity.class));
                            finish();
                        } else {
                            messageText.setText(ErrorMessages.localizeErrorCode(DeviceRegister.this, code));
                        }
                    }
                });
            }
        });
        // Flag 1 marks a registration asked for by the user (Launcher and ServerSetting send 0).
        client.registerDevice((PlatformApp) getApplication(), AppSession.fsSalt,
                userEdit.getText().toString().trim(), "", (short) 2, (byte) 1,
                remarkEdit.getText().toString().trim());
    }
}
