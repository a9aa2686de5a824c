/*
 * Collects the old, new and confirmation passwords, checks that the last two match, and sends the
 * change through the CloudServerClient instance. The reply arrives on a listener callback that is
 * filtered to changePwdPath and posted through handler. There the loading dialog is hidden, and
 * the screen either shows the error or updates AppSession and closes.
 */
package com.jalbero.mobileplatform;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.CommonUtils;
import app.command.ErrorMessages;
import app.manager.ResultCallback;
import app.model.ApiConstants;

/**
 * Changes the user's password on the server. The extra "PSW"="Empty" (MainActivity) means the
 * current password is empty, so no old password is asked. On result code 1 the session's password
 * follows the new one; any other code is shown and the screen stays.
 */
public class ChangePasswordActivity extends BaseActivity {
    EditText oldEdit, newEdit, confirmEdit;
    TextView messageText;
    /**
     * Created with the activity on the main thread, so runnables posted from the client callback
     * can touch views.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformApp.addActivity(this);
        setContentLayout(R.layout.activity_change_password);
        setTitleAction(0, -11, getString(R.string.label_change_password), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldEdit = (EditText) findViewById(R.id.et_old_password);
        newEdit = (EditText) findViewById(R.id.et_new_password);
        confirmEdit = (EditText) findViewById(R.id.et_confirm_password);
        messageText = (TextView) findViewById(R.id.tv_change_msg);
        // The hidden field stays empty, so an empty old password is what gets sent.
        if ("Empty".equals(getIntent().getStringExtra("PSW")))
            oldEdit.setVisibility(View.GONE);
        findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String oldPassword = oldEdit.getText().toString();
        final String newPassword = newEdit.getText().toString();
        // Only the two new entries are compared here; an empty pair passes and is left to the
        // server.
        if (!newPassword.equals(confirmEdit.getText().toString())) {
            messageText.setText(R.string.pswNotSame);
            return;
        }
        showLoading(null, false);
        CloudServerClient client = CloudServerClient.getInstance(this);
        // Every result the client reports through this listener arrives here, not only this
        // request's result, hence the type check.
        client.setListener(new ResultCallback() {
            @Override
            public void onResult(final String type, final boolean success, final String result) {
                // Other request types are dropped before posting, so only this request's answer
                // hides the loading dialog.
                if (!type.equals(ApiConstants.changePwdPath))
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (!success) {
                            // On failure, result holds the message text to show.
                            messageText.setText(result);
                            return;
                        }
                        // On success, result is the server's numeric code as text, and 1 means the
                        // password was changed.
                        int code = Integer.valueOf(result);
                        if (code != 1) {
                            messageText.setText(ErrorMessages.localizeErrorCode(ChangePasswordActivity.this, code));
                            return;
                        }
                        // The client has stored the new Password/clearPassword in prefs "config".
                        getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("TBS_txt", false).commit();
                        // The session keeps the MD5 hex of the new password, the same form
                        // LoginActivity stores as Password, along with the clear text.
                        AppSession.password = CommonUtils.md5Hex(newPassword.getBytes());
                        AppSession.clearPassword = newPassword;
                        // Clearing passwordEmpty means the empty-password case no longer applies
                        // to this session.
                        AppSession.passwordEmpty = false;
                        ToastUtils.showInfoToast(ChangePasswordActivity.this, getString(R.string.label_password_changed));
                        finish();
                    }
                });
            }
        });
        // Clear-text old and new password; the server checks the old one and stores the new one.
        client.changePassword(AppSession.userName, oldPassword, newPassword);
    }
}
