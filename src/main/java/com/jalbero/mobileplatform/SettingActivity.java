/*
 * Builds the settings screen. It shows the user's name, department, company and, during offline
 * login, the offline time left, and its rows open the server, lock-screen, password and option
 * screens. initViews finds the views and wires the rows, initTitleStyle then sizes the labels from
 * the font setting, and an UpdateReceiver stays registered on the local broadcast manager for the
 * life of the screen. Logging out goes through a confirm dialog and ends at DeviceRegister or at
 * login, depending on refusePermission.
 */
package com.jalbero.mobileplatform;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.aloneApproval.others.UpdateReceiver;
import com.jalbero.mobileplatform.ldvpn.core.LocalVpnService;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.util.Locale;

import app.command.AppSession;
import app.util.PrefsStore;

import android.support.v4.content.LocalBroadcastManager;

public class SettingActivity extends BaseActivity {
    /**
     * Row labels resized by the setTitleSize methods. They are assigned in initViews, so those
     * methods must run after it.
     */
    private TextView serverSettingText;
    private TextView lockScreenText;
    private TextView changePasswordText;
    private TextView settingText;

    /**
     * Assigned in initViews. Its text is always one sp larger than the row labels.
     */
    private Button logoutButton = null;

    private TextView userNameText = null;
    /**
     * The offline row. It is shown with its icon only during offline login and holds the
     * remaining-time text.
     */
    private TextView offlineText = null;
    private ImageView offlineIcon = null;

    private LinearLayout userNameLayout = null;
    private ImageView userNameIcon = null;

    private LinearLayout deptLayout = null;
    private TextView deptText = null;
    private ImageView deptIcon = null;

    private LinearLayout companyLayout = null;
    private TextView companyText = null;
    private ImageView companyIcon = null;

    private LinearLayout offlineLayout = null;

    private RelativeLayout serverAddrLayout;

    private RelativeLayout lockScreenLayout;

    private RelativeLayout changePasswordLayout;

    /**
     * Set from AppSession.fontSizeIndex in initViews. 0 is medium, 1 extra large, 2 large and 3
     * small; any other value is medium.
     */
    int textSizeMode = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy, through the same
     * LocalBroadcastManager.
     */
    private UpdateReceiver updateReceiver;


    /**
     * Each size method sets the four row labels alike and the logout button one sp larger. Extra
     * large uses 30 and 31 sp.
     */
    private void setTitleSizeXLarge() {
        serverSettingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        lockScreenText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        changePasswordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        settingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);

    }

    /**
     * Medium uses 16 sp for the labels and 17 sp for the button.
     */
    private void setTitleSizeMedium() {
        serverSettingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        lockScreenText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        changePasswordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        settingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

    }

    /**
     * Large uses 23 sp and 24 sp.
     */
    private void setTitleSizeLarge() {
        serverSettingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        lockScreenText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        changePasswordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        settingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);

        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

    }

    /**
     * Small uses 10 sp and 11 sp.
     */
    private void setTitleSizeSmall() {
        serverSettingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        lockScreenText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        changePasswordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        settingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

    }

    private void initTitleStyle() {
        // For example, mode 2 gives 23 sp labels, and an unknown mode such as 7 falls to medium.
        switch (textSizeMode) {
            case 0:
                setTitleSizeMedium();
                break;

            case 1:
                setTitleSizeXLarge();
                break;

            case 2:
                setTitleSizeLarge();
                break;

            case 3:
                setTitleSizeSmall();
                break;

            default:
                setTitleSizeMedium();
                break;
        }
    }


    void initViews() {
        // Read once per creation. A later change to AppSession.fontSizeIndex takes effect only
        // when the screen is created again.
        textSizeMode = AppSession.fontSizeIndex;
        serverSettingText = (TextView) findViewById(R.id.tv_server_setting);
        lockScreenText = (TextView) findViewById(R.id.tv_lock_screen_setting);
        changePasswordText = (TextView) findViewById(R.id.tv_change_password);
        settingText = (TextView) findViewById(R.id.tv_settting);

        userNameText = (TextView) findViewById(R.id.txtSetUserName);
        offlineText = (TextView) findViewById(R.id.Setoffline);
        offlineIcon = (ImageView) findViewById(R.id.img_Setoffline);

        userNameLayout = (LinearLayout) findViewById(R.id.lay_txtSetUserName);
        userNameIcon = (ImageView) findViewById(R.id.img_txtSetUserName);

        deptLayout = (LinearLayout) findViewById(R.id.lay_Setdeptname);
        deptText = (TextView) findViewById(R.id.Setdeptname);
        // Department and company names are taken from PlatformApp as they are.
        deptText.setText(PlatformApp.groupName);
        deptIcon = (ImageView) findViewById(R.id.img_Setdeptname);

        companyLayout = (LinearLayout) findViewById(R.id.lay_Setcompaney);
        companyText = (TextView) findViewById(R.id.Setcompaney);
        companyText.setText(PlatformApp.companyName);
        // With another mode and offlineLogin set, the line shows only the offline label after a
        // leading space.
        String userName = "";
        // A nameDisplayMode of 1 shows the session user name, 2 shows PlatformApp.userNickName, and any
        // other value leaves the line empty.
        if (PlatformApp.nameDisplayMode == 1) {
            userName = AppSession.userName;
        } else if (PlatformApp.nameDisplayMode == 2) {
            userName = PlatformApp.userNickName;
        }
        companyIcon = (ImageView) findViewById(R.id.img_Setcompaney);

        offlineLayout = (LinearLayout) findViewById(R.id.lay_Setoffline);
        // While offlineLogin is set, the offline label is appended to the name.
        if (PlatformApp.offlineLogin) {
            userName += " " + getString(R.string.offline);
        }

        userNameText.setText(userName);
        {
            // A stored remaining time of zero counts as nothing saved for this user, so the
            // session's offlineTime is used instead.
            long offTimeM = PrefsStore.getRemainOfflineMTime(this, AppSession.userName);
            if (offTimeM == 0) {
                offTimeM = AppSession.offlineTime;
            }
            // When the time is not positive or offlineLogin is off, this call rewrites the user
            // name line without the offline suffix set above.
            showOfflineRemaining(offTimeM);
        }

        // This runs after showOfflineRemaining. So while offlineLogin is set, the offline row
        // stays visible even when that call hid it for a zero time.
        int visibility = PlatformApp.offlineLogin ? View.VISIBLE : View.GONE;
        offlineText.setVisibility(visibility);

        offlineIcon.setVisibility(visibility);

        serverAddrLayout = (RelativeLayout) findViewById(R.id.layoutServerAddr);
        // Opens ServerSetting with FromSetting, so a successful server change there logs out and
        // returns to login.
        serverAddrLayout.setOnClickListener
                (
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), ServerSetting.class);
                                intent.putExtra("FromSetting", true);
                                startActivity(intent);
                            }
                        }
                );

        lockScreenLayout = (RelativeLayout) findViewById(R.id.lockappRelativeLayout);
        lockScreenLayout.setOnClickListener
                (
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), lockScreenSetting.class);
                                startActivity(intent);
                            }
                        }
                );

        changePasswordLayout = (RelativeLayout) findViewById(R.id.changePasswordRLay);
        changePasswordLayout.setOnClickListener
                (
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Changing the password is offered only while ftpPort is 0. Any
                                // other value shows a toast instead.
                                if (PlatformApp.ftpPort == 0) {
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(), ChangePasswordActivity.class);
                                    startActivity(intent);
                                } else {
                                    ToastUtils.showToastText(SettingActivity.this, 0, getString(R.string.not_change_password));
                                }
                            }
                        }
                );

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.settingLayout);
        layout.setOnClickListener
                (
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), SettingOptionsActivity.class);
                                startActivity(intent);
                            }
                        }
                );

        logoutButton = (Button) findViewById(R.id.btnLogout);
        logoutButton.setOnClickListener(new LogoutClickListener());
        // The title back action only finishes the screen and sets no result, unlike the back key
        // below.
        setTitleAction
                (
                        -1,
                        -11,
                        null,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SettingActivity.this.finish();
                            }
                        }
                );

        // While refusePermission is set, the lock and password rows are hidden. Logout then leads to
        // DeviceRegister instead of login.
        if (PlatformApp.refusePermission) {
            lockScreenLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with PlatformApp, whose finishAllActivities is called on both logout paths.
        PlatformApp.addActivity(this);
        setContentLayout(R.layout.activity_setting);

        // initViews must follow setContentLayout, and initTitleStyle must follow initViews. Each
        // step needs the views the previous one provides.
        initViews();

        initTitleStyle();
        registerUpdateReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a receiver that was never created. A failing unregister is printed
        // and does not stop destruction.
        if (updateReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_CANCELED with an empty intent, then the key is passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent resultIntent = new Intent();
            setResult(RESULT_CANCELED, resultIntent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for confirmation before logging out. The message switches to logOutNote2 while
     * offlineLogin is set.
     */
    class LogoutClickListener implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            // A new dialog is built on each tap, and its negative button gets no listener.
            ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this);
            dialog.setTitle(R.string.note);
            int logoutMsg = R.string.logOutNote;
            if (PlatformApp.offlineLogin) {
                logoutMsg = R.string.logOutNote2;
            }
            dialog.setMessage(getString(logoutMsg));

            dialog.setNegativeListener(null);
            dialog.setPositiveListener
                    (
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With refusePermission, notifications are cleared and
                                    // DeviceRegister opens without AppSession.logout. Otherwise
                                    // the session is logged out and login opens. In both cases all
                                    // listed activities are finished before the new one starts.
                                    if (PlatformApp.refusePermission) {
                                        cancelNotifications();
                                        Intent intent2 = new Intent();
                                        intent2.setClass(SettingActivity.this, DeviceRegister.class);
                                        PlatformApp.finishAllActivities();
                                        startActivity(intent2);

                                        dialog.dismiss();
                                    } else {
                                        // On this path the VPN running flag is cleared first, then
                                        // notifications, then the session logout.
                                        if (LocalVpnService.isRunning) {
                                            LocalVpnService.isRunning = false;
                                        }
                                        cancelNotifications();
                                        AppSession.logout(SettingActivity.this, false);
                                        Intent intent2 = new Intent();
                                        intent2.setClass(SettingActivity.this, LoginActivity.class);
                                        PlatformApp.finishAllActivities();
                                        startActivity(intent2);
                                        dialog.dismiss();
                                    }
                                }
                            }
                    );
        }

    }

    /**
     * Cancels the notifications this app has shown. A failure is printed and ignored.
     */
    private void cancelNotifications() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the filter the receiver itself provides. onDestroy unregisters from the same local
     * broadcast manager.
     */
    private void registerUpdateReceiver() {
        updateReceiver = new UpdateReceiver(this);
        IntentFilter filter = updateReceiver.createFilter();
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
    }

    /**
     * Shows the remaining time only while offlineLogin is set and offTime is positive.
     * Otherwise it hides the row and resets the user name line according to nameDisplayMode.
     */
    public void showOfflineRemaining(final long offTime) {
        String tip = "";
        // Only this branch changes the offline text. The other branch leaves the old text in place
        // but hides it.
        if (PlatformApp.offlineLogin && offTime > 0) {
            offlineText.setVisibility(View.VISIBLE);
            offlineIcon.setVisibility(View.VISIBLE);
            // offTime (minutes) is split into whole hours and the remaining minutes, so 125 gives
            // 2 and 5 for remainOfftime.
            long offMin = offTime / 60;
            long offSec = offTime % 60;
            offlineText.setText
                    (String.format
                            (
                                    Locale.CHINESE,
                                    getString(R.string.remainOfftime),
                                    (int) offMin,
                                    (int) offSec
                            )
                    );
        } else {
            if (PlatformApp.nameDisplayMode == 1) {
                tip = AppSession.userName;
            } else if (PlatformApp.nameDisplayMode == 2) {
                tip = PlatformApp.userNickName;
            }
            // The user name line is reset without the offline suffix that initViews may have
            // added.
            userNameText.setText(tip);
            offlineText.setVisibility(View.GONE);
            offlineIcon.setVisibility(View.GONE);
        }
    }

}
