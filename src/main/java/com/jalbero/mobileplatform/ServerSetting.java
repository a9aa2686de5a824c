/*
 * Lets the user enter a server IP and port, checks them, and asks the server to accept this device
 * before the address is saved. Tapping connect first needs phone-state and storage permissions.
 * Once they are granted, the input is validated and copied into AppSession, and a background
 * thread calls CloudServerClient.registerDevice with AppSession.fsSalt, which the permission
 * callback fills in. A positive result code goes to handleConnectResult, which saves the address
 * to the "config" preferences and posts one of the runnables through the main-thread handler,
 * leading to login, to device registration or back to the caller. A separate offline-mode link
 * opens the main screen from saved credentials without contacting the server.
 */
package com.jalbero.mobileplatform;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.ldvpn.core.LocalVpnService;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.CommonUtils;
import app.command.ErrorMessages;
import app.manager.ResultCallback;
import app.model.ApiConstants;
import app.util.DebugLog;
import app.util.DeviceId;
import app.util.KeyboardUtils;

import android.support.v4.content.ContextCompat;

import permission.PermissionRequest;
import permission.PermissionResult;

import io.reactivex.functions.Consumer;

public class ServerSetting extends BaseActivity {

    private LinearLayout backLayout2;
    /**
     * Starts the connect flow, and is the only view here whose text size follows the font setting.
     */
    Button connectButton = null;

    EditText ipEdit = null;
    EditText portEdit = null;

    /**
     * The "config" preferences holding ServerIP, ServerPort, UserName and Password. It is opened
     * in onCreate, and ConnectClickListener and enterOfflineMode check it for null before use.
     */
    SharedPreferences prefs = null;

    boolean fromLogin = false;//是否是从登录页面过来
    boolean fromSetting = false;//是否是从设置页面过来的
    /**
     * Error text from handleConnectResult for registerRunnable, which passes it on as the MSG
     * extra and then clears it.
     */
    String pendingMessage = null;

    /**
     * Dismissed, when set, before permissions are requested.
     */
    private ConfirmDialog progressDialog;

    /**
     * The application object, cast in onCreate and passed to registerDevice.
     */
    private PlatformApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        app = (PlatformApp) getApplication();
        // Registered with PlatformApp, whose finishAllActivities is called on several exits below.
        PlatformApp.addActivity(this);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String msg;
        // A caller can pass a message under MSG, and it is shown as an alert on entry.
        msg = getIntent().getStringExtra("MSG");
        if (msg != null) {
            CommonUtils.showAlert(this, msg);
        }

        // These extras pick where a successful connect leads in handleConnectResult, where
        // fromLogin is checked first if both are set. They also decide extra steps in
        // registerRunnable.
        fromLogin = intent.getBooleanExtra("FromLagin", false);
        fromSetting = intent.getBooleanExtra("FromSetting", false);

        setContentLayout(R.layout.activity_server_setting);

        backLayout2 = (LinearLayout) findViewById(R.id.btn_back);
        connectButton = (Button)findViewById(R.id.btnSetServer);

        connectButton.setOnClickListener(new ConnectClickListener());

        prefs = getSharedPreferences("config", MODE_PRIVATE);
        ipEdit = (EditText) findViewById(R.id.txtServiveIP);
        portEdit = (EditText) findViewById(R.id.txtServivePort);

        String serverIP = prefs.getString("ServerIP", "");
        // A port that was never saved reads as -1, which leaves the field blank. A saved 8080
        // shows as "8080".
        int serverPort = prefs.getInt("ServerPort", -1);
        ipEdit.setText(serverIP);
        if (serverPort < 0)
        {
            portEdit.setText("");
        }
        else
        {
            portEdit.setText("" + serverPort);
        }

        setTitleAction
                (
                        0,
                        -11,
                        this.getString(R.string.serverSetting),
                        null
                );

        // The listener attached here closes the screen without saving anything.
        setTitleAction
                (
                        -1,
                        -11,
                        null,
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                finish();
                            }
                        }
                );

        //离线模式
        TextView offlineText = (TextView) findViewById(R.id.tvOfflineModel);
        // The offline link appears only when a user name is stored and the screen was not opened
        // from settings. Offline mode logs in with that saved name.
        String userName = prefs.getString("UserName", null);
        if (fromSetting || TextUtils.isEmpty(userName)) {
            offlineText.setVisibility(View.GONE);
        }
        else {
            offlineText.setVisibility(View.VISIBLE);
        }
        offlineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterOfflineMode();
            }
        });

        // Runs last because it sizes connectButton, which is looked up above.
        initTitleStyle();
    }

    /**
     * The value in AppSession.fontSizeIndex picks the button text size: 0 medium (17 sp), 1 extra
     * large (24), 2 large (20), 3 small (11). Any other value falls back to medium.
     */
    private void initTitleStyle()
    {
        int sizeMode = AppSession.fontSizeIndex;
        switch (sizeMode)
        {
            case 0:
                this.setTitleSizeMedium();
                break;

            case 1:
                this.setTitleSizeXLarge();
                break;

            case 2:
                this.setTitleSizeLarge();
                break;

            case 3:
                this.setTitleSizeSmall();
                break;

            default:
                this.setTitleSizeMedium();
                break;
        }
    }

    private void setTitleSizeXLarge()
    {
        connectButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    }

    private void setTitleSizeLarge()
    {
        connectButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }

    private void setTitleSizeMedium()
    {

        connectButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    }

    private void setTitleSizeSmall()
    {
        connectButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    }

    /**
     * Validates the input on the UI thread, then runs the server check on a new thread. Each
     * failing check shows its own toast and ends the tap early.
     */
    class ConnectClickListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // Without the preferences the result could not be saved later, so the tap is ignored.
            if (prefs == null)
            {
                return;
            }

            // If any one of the three permissions is missing, the request starts and this tap
            // ends. The user must tap again once they are granted, and granting also sets
            // AppSession.fsSalt.
            if (ContextCompat.checkSelfPermission(ServerSetting.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(ServerSetting.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(ServerSetting.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ServerSetting.this.requestPermissions();
                return;
            }

            KeyboardUtils.hideKeyboard(ServerSetting.this);

            String ip = ipEdit.getText().toString();
            String port = portEdit.getText().toString();
            String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
            Pattern p = Pattern.compile(regex);
            // Digits only, and the empty string also matches.
            String regexPort = "[0-9]*";
            Pattern pPort = Pattern.compile(regexPort);
            String reg = "[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?";
            Pattern r = Pattern.compile(reg);
            Matcher m = p.matcher(ip);
            //判断服务器端口号

            Matcher mPort = pPort.matcher(port);
            if (mPort.matches() == false)
            {
                Toast.makeText(getApplicationContext(), "请输入正确的服务器端口", Toast.LENGTH_SHORT)
                        .show();
                return;

            }
            else
            {

                try
                {

                    // Digits alone still need a range check: "70000" parses but is above 65535,
                    // and "0" is below 1, so both are rejected here. An empty field, or a digit
                    // run too long for an int, makes parseInt throw, so the catch below shows its
                    // message instead.
                    if (Integer.parseInt(port) > 65535 || Integer.parseInt(port) < 1)
                    {
                        Toast.makeText(getApplicationContext(), "端口号范围1~65535", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "请输入正确的服务器端口！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }
            }
            // Empty input is refused before anything is stored in AppSession.
            if (ip.length() == 0 || port.length() == 0)
            {
                Toast.makeText(getApplicationContext(), "IP或端口不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // The address goes into AppSession before the check. The preferences are written
            // later, in handleConnectResult, and only for a positive result code.
            AppSession.serverIp = ip;
            AppSession.serverPort = Integer.parseInt(port);
            // The loading overlay stays up until a result path calls hideLoading.
            ServerSetting.this.showLoading("请稍等...", false);

            new Thread(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // The thread waits 700 ms before contacting the server. An
                                // interrupt only cuts the wait short, and the call still goes
                                // ahead.
                                Thread.sleep(700);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }

                            PlatformApp.workflowMode = true;
                            CloudServerClient client = CloudServerClient.getInstance(ServerSetting.this);
                            // AppSession.fsSalt comes from the permission callback in
                            // requestPermissions. The other arguments are fixed for this call.
                            client.registerDevice(app, AppSession.fsSalt, "", "", (short) 0x2, (byte) 0x0, "");
                            client.setListener(new ResultCallback()
                            {
                                @Override
                                public void onResult(String interfaceStr, boolean success, String error)
                                {
                                    DebugLog.logErrorTag("---ServerSetting_验证", "type:" + interfaceStr);
                                    // Only results for ApiConstants.devicePath are handled.
                                    // Results for other interfaces are logged and dropped.
                                    if (interfaceStr.equals(ApiConstants.devicePath))
                                    {
                                        if (success)
                                        {
                                            // On success the error field carries a numeric result
                                            // code. A code above 0 goes on to handleConnectResult;
                                            // 0 or below is shown as its localized text and the
                                            // overlay is removed.
                                            int iRet = Integer.valueOf(error);
                                            if (iRet > 0)
                                            {
                                                ServerSetting.this.handleConnectResult(iRet);
                                            }
                                            else
                                            {
                                                ToastUtils.showToastText(ServerSetting.this, -1, ErrorMessages.localizeErrorCode(ServerSetting.this, iRet));
                                                hideLoading();
                                            }
                                        }
                                        else
                                        {
                                            // On failure the error text itself is shown.
                                            ToastUtils.showToastText(ServerSetting.this, -1, error);
                                            hideLoading();
                                        }
                                    }


                                }
                            });
                        }
                    }
            ).start();

        }
    }

    /**
     * Saves the address from the input fields, then acts on the code. 1 means accepted, 2 reports
     * a server exchange error, and any other positive code leads to DeviceRegister.
     */
    private void handleConnectResult(int iRet)
    {
        String serverIP = ipEdit.getText().toString();
        String serverPort = portEdit.getText().toString();

        if (serverIP.length() != 0 && serverPort.length() != 0)
        {
            // The values are re-read from the fields and written with commit, which writes
            // synchronously before the code is acted on.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ServerIP", serverIP);
            editor.putInt("ServerPort", Integer.parseInt(serverPort));
            editor.commit();
        }

        switch (iRet)
        {
            case 1:
                // From login, the screen closes with a success toast. From settings, the session
                // is logged out and the user must sign in again. Otherwise, login opens. In the
                // last two cases the VPN running flag is cleared first.
                if (fromLogin)
                {
                    handler.post(successRunnable);
                    finish();
                }
                else if (fromSetting)
                {
                    if (LocalVpnService.isRunning)
                    {
                        LocalVpnService.isRunning = false;
                    }

                    handler.post(offlineRunnable);
                }
                else
                {
                    if (LocalVpnService.isRunning)
                    {
                        LocalVpnService.isRunning = false;
                    }
                    handler.post(loginRunnable);
                }
                break;
            case 2:
            {
                // This error goes through messageHandler, which hides the overlay and toasts the
                // MSG text.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("MSG", "服务器交互错误");
                msg.setData(data);
                messageHandler.sendMessage(msg);

            }
            break;
            default:
            {
                String sErrText = ErrorMessages.localizeErrorCode(this, iRet);
                // Code 4 replaces the localized text with a fixed "device needs registration"
                // message. Any other code, such as 3, keeps the localized text.
                if (iRet == 4)//设备未注册
                {
                    sErrText = "设备需要注册";
                }
                // The text is handed over through a field because the posted runnable takes no
                // arguments.
                pendingMessage = sErrText;
                handler.post(registerRunnable);
            }
            break;
        }
    }

    /**
     * Enters offline mode from the saved preferences. The stored server and credentials are put
     * back into AppSession, the offline flags are set, and the main screen opens while the
     * registered activities are finished.
     */
    private void enterOfflineMode()
    {
        if (prefs != null)
        {
            String userName = prefs.getString("UserName", null);
            String password = prefs.getString("Password", null);
            String serverIP = prefs.getString("ServerIP", null);
            int serverPort = prefs.getInt("ServerPort", -1);
            AppSession.serverIp = serverIP;
            AppSession.serverPort = serverPort;
            PlatformApp.offlineLogin = true;
            PlatformApp.auditor = false;
            try
            {
                // If initConfig throws, the method stops before any screen change. The flags set
                // above keep their new values.
                AppSession.initConfig(this, userName, password);
            } catch (Exception e)
            {
                e.printStackTrace();
                return;
            }

            // The directory at AppSession.ftpPath is removed before sessionReady is set and
            // MainActivity starts.
            CommonUtils.deletePath(AppSession.ftpPath);

            PlatformApp.sessionReady = true;

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            // MainActivity is started before finishAllActivities closes the registered screens.
            PlatformApp.finishAllActivities();
            return;
        }

        ToastUtils.showErrorToast(this, "进入离线模式失败，请尝试重启APP");
    }

    /**
     * Both handlers are created with the activity on the main thread's looper. So the posted
     * runnables and sent messages run on the UI thread, whichever thread handleConnectResult is
     * called from.
     */
    final Handler handler = new Handler();
    final Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            hideLoading();
            Bundle data = msg.getData();
            String sError = data.getString("MSG");
            Toast.makeText(getApplicationContext(), sError, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Used when neither extra was set: it shows the success toast, opens login and closes this
     * screen.
     */
    Runnable loginRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            hideLoading();
            ToastUtils.showInfoToast(ServerSetting.this, getString(R.string.serverSetSuc));
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Used when opened from settings: it logs the session out, finishes the registered activities
     * and opens login.
     */
    Runnable offlineRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            hideLoading();
            ToastUtils.showInfoToast(ServerSetting.this, getString(R.string.serverSetSuc2));
            AppSession.logout(ServerSetting.this, false);
            Intent intent2 = new Intent();
            intent2.setClass(ServerSetting.this, LoginActivity.class);
            PlatformApp.finishAllActivities();
            startActivity(intent2);
        }
    };


    /**
     * Used when opened from login, where the screen finishes right after posting. It only removes
     * the overlay and confirms.
     */
    Runnable successRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            hideLoading();
            ToastUtils.showInfoToast(ServerSetting.this, getString(R.string.serverSetSuc));
        }
    };

    /**
     * Leads to DeviceRegister. From settings, the session is first logged out with true passed to
     * logout; from login, all registered activities are finished. The pending message goes along
     * as MSG and is cleared so it is not sent twice.
     */
    Runnable registerRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            hideLoading();
            if (fromSetting)
            {
                AppSession.logout(ServerSetting.this, true);
            }
            if (fromLogin)
            {
                PlatformApp.finishAllActivities();
            }
            Intent intent2 = new Intent();
            if (pendingMessage != null)
            {
                intent2.putExtra("MSG", pendingMessage);
                pendingMessage = null;
            }
            intent2.setClass(getApplicationContext(), DeviceRegister.class);
            startActivity(intent2);
            finish();
        }
    };

    /**
     * Asks for storage and phone-state permissions. The subscriber receives PermissionResult
     * objects: a granted one reads the device id into AppSession.fsSalt, and a refused one shows
     * the refusal alert.
     */
    private void requestPermissions()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }

        // A one-element array, so the anonymous callback can change the flag. It limits the
        // refusal alert to once per request, even if several permissions are refused.
        final boolean[] toastDisplayed = new boolean[1];

        PermissionRequest permissionRequest = new PermissionRequest(this);
        permissionRequest.permissions
                (
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,

                        Manifest.permission.READ_EXTERNAL_STORAGE,

                        Manifest.permission.READ_PHONE_STATE
                )
                .subscribe
                        (
                                new Consumer<PermissionResult>()
                                {
                                    @Override
                                    public void accept(PermissionResult permission) throws Exception
                                    {
                                        if (permission.granted)
                                        {
                                            //有权限被授予
                                            DeviceId m = new DeviceId(ServerSetting.this);
                                            // fsSalt is what registerDevice sends, so connecting
                                            // relies on this having run.
                                            AppSession.fsSalt = m.getDeviceId2();
                                        }
                                        else if (permission.denied)
                                        {
                                            //本次申请只提示一次
                                            if (!toastDisplayed[0])
                                            {
                                                toastDisplayed[0] = true;
                                                CommonUtils.showAlert(ServerSetting.this, getString(R.string.permissionRefused));
                                            }
                                        }
                                        else
                                        {
                                            if (!toastDisplayed[0])
                                            {
                                                toastDisplayed[0] = true;
                                                CommonUtils.showAlert(ServerSetting.this, getString(R.string.permissionRefused));
                                            }
                                        }
                                    }
                                }
                        );
    }
}
