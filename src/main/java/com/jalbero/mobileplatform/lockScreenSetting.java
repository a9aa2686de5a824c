/*
 * Android settings screen for an app lock, with a switch that turns the lock on or off, a row that
 * changes the passcode, and a row that picks the idle timeout. Turning the switch shows a
 * confirmation dialog, then starts PasscodeManagePasswordActivity with a type and request code.
 * onActivityResult then updates the switch, enables or disables both rows, and copies the passcode
 * string into a per-user preferences file. The timeout dialog converts between seconds stored in
 * the "config" preferences and an index into timeoutLabels, then restarts the lock manager.
 * onCreate must run first because every listener reads the preferences, labels and views that it
 * sets.
 */
package com.jalbero.mobileplatform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.lockapp.PasscodeManagePasswordActivity;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.command.AppSession;
import app.command.CommonUtils;

public class lockScreenSetting extends BaseActivity {
    /**
     * Shows the noOperation string filled in with the label of the current timeout; set once in
     * onCreate and again whenever the timeout dialog's OK button is pressed.
     */
    TextView timeoutText = null;// 锁屏等待时间
    SharedPreferences preferences = null;
    /**
     * Shared by the steps of the timeout dialog: set from the stored seconds when the dialog
     * opens, changed by list taps, and read by the OK button; it holds 0..7, one slot per
     * timeoutLabels entry.
     */
    int selectedTimeoutIndex = 0;// 选择的索引值
    private Switch lockScreenSwitch;
    private LinearLayout backButton;
    /**
     * Both rows get click listeners only while the lock is enabled; with the lock off their
     * listeners are null, so taps do nothing.
     */
    private RelativeLayout passwordLayout, timeoutLayout;
    /**
     * Eight labels in the same order as the seconds values 15, 30, 60, 120, 300, 600, 1800 and
     * 3600, so index i here must match case i in every mapping switch below.
     */
    private CharSequence[] timeoutLabels;

    TextView changePasswordText, timeoutTitleText;

    /**
     * Each size set keeps the timeout line smaller than the three titles: extra large uses 23/18
     * sp, large 18/15, medium 16/12 and small 12/9.
     */
    @SuppressWarnings("deprecation")
    /**设置字体大小**/
    private void setTitleSizeXLarge() {
        lockScreenSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        changePasswordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        timeoutTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        timeoutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    @SuppressWarnings("deprecation")
    private void setTitleSizeMedium() {
        lockScreenSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        changePasswordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timeoutTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timeoutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    @SuppressWarnings("deprecation")
    private void setTitleSizeLarge() {
        lockScreenSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        changePasswordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        timeoutTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        timeoutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

    @SuppressWarnings("deprecation")
    private void setTitleSizeSmall() {
        lockScreenSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        changePasswordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeoutTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeoutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
    }

    /**
     * The value of AppSession.fontSizeIndex picks the text size set: 0 medium, 1 extra large, 2
     * large, 3 small. Any other value falls back to medium.
     */
    private void initTitleStyle() {
        switch (AppSession.fontSizeIndex) {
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

    /**
     * lockScreenSetting点击开关的回调监听
     * */
    class LockSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // 0:开锁屏;1：关锁屏
            boolean IsEnableLocksreenAction = preferences.getBoolean("IsEnableLocksreen", true);
            // Puts the switch back to the stored state, so the toggle only shows its new position
            // after the passcode screen returns RESULT_OK in onActivityResult.
            lockScreenSwitch.setChecked(IsEnableLocksreenAction);
            AlertDialog.Builder builder = new AlertDialog.Builder(lockScreenSetting.this);
            // Cancel only closes the dialog; since the switch was already put back, nothing else
            // needs undoing.
            builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // A lock that is now on leads to the close flow (type 1, request code 1, asking for
            // the current password); a lock that is now off leads to the open flow (type 0,
            // request code 0). onActivityResult tells the two flows apart by these request codes.
            if (IsEnableLocksreenAction) {
                builder.setTitle(getString(R.string.note));
                builder.setMessage(getString(R.string.closeLockScreenPsw));
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), PasscodeManagePasswordActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("message", getString(R.string.please_input_password));
                        startActivityForResult(intent, 1);
                    }
                });
                builder.show();
            } else {
                builder.setTitle(getString(R.string.note));
                builder.setMessage(getString(R.string.openLockScreenPsw));
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), PasscodeManagePasswordActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("message", getString(R.string.lockScreenTitle));
                        startActivityForResult(intent, 0);
                    }
                });
                builder.show();
            }
        }

    }

    /**
     * 锁屏超时时间改变的回调监听
     * */
    class TimeoutClickListener implements View.OnClickListener {

        int pendingIndex = 0;

        @Override
        public void onClick(View arg0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(lockScreenSetting.this);
            builder.setTitle(getResources().getString(R.string.titleLocksreeanTimeout));

            // 读取配置文件的锁屏等待时间，根据时间决定，选择哪个
            // 0:15秒;1：30秒;2：1分钟;3：2分钟;4：5分钟;5：10分钟;6：30分钟;7：60分钟
            int locksreenTimeout = preferences.getInt("Locksreen_timeout", 60);
            // Reset first so that a stored value outside the eight known ones preselects the
            // 15-second row instead of keeping a choice from an earlier opening.
            selectedTimeoutIndex = 0;
            switch (locksreenTimeout) {
                case 15:
                    selectedTimeoutIndex = 0;
                    break;
                case 30:
                    selectedTimeoutIndex = 1;
                    break;
                case 60:
                    selectedTimeoutIndex = 2;
                    break;
                case 120:
                    selectedTimeoutIndex = 3;
                    break;
                case 300:
                    selectedTimeoutIndex = 4;
                    break;
                case 600:
                    selectedTimeoutIndex = 5;
                    break;
                case 1800:
                    selectedTimeoutIndex = 6;
                    break;
                case 3600:
                    selectedTimeoutIndex = 7;
                    break;
            }

            builder.setSingleChoiceItems(timeoutLabels, selectedTimeoutIndex, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int index) {
                    // Only records the tapped row; nothing is saved until the OK button, so
                    // closing the dialog some other way keeps the old timeout.
                    selectedTimeoutIndex = index;
                }
            });

            builder.setNeutralButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = preferences.edit();

                    int newTimeout = 0;
                    String newLable = null;
                    // Reverses the mapping used when the dialog opens: for example, index 4 gives
                    // 300 seconds and timeoutLabels[4], the five-minute label. The list has eight
                    // items, so the index is always one of these cases.
                    switch (selectedTimeoutIndex) {
                        case 0:
                            newTimeout = 15;
                            newLable = (String) timeoutLabels[0];
                            break;
                        case 1:
                            newTimeout = 30;
                            newLable = (String) timeoutLabels[1];
                            break;
                        case 2:
                            newTimeout = 60;
                            newLable = (String) timeoutLabels[2];
                            break;
                        case 3:
                            newTimeout = 120;
                            newLable = (String) timeoutLabels[3];
                            break;
                        case 4:
                            newTimeout = 300;
                            newLable = (String) timeoutLabels[4];
                            break;
                        case 5:
                            newTimeout = 600;
                            newLable = (String) timeoutLabels[5];
                            break;
                        case 6:
                            newTimeout = 1800;
                            newLable = (String) timeoutLabels[6];
                            break;
                        case 7:
                            newTimeout = 3600;
                            newLable = (String) timeoutLabels[7];
                            break;
                    }

                    timeoutText.setText(String.format(getString(R.string.noOperation), newLable));
                    editor.putInt("Locksreen_timeout", newTimeout);
                    // commit() writes synchronously, so the new value is stored before the lock
                    // manager is reconfigured.
                    editor.commit();
                    // The lock manager gets the new seconds value and is then stopped and started
                    // again.
                    PlatformApp.getLockManager().setTimeout(newTimeout);
                    PlatformApp.getLockManager().stop();
                    PlatformApp.getLockManager().start();
                }
            });

            builder.show();
        }

    }

    /**
     * 响应返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 enables the lock, 1 disables it and 2 changes the passcode; any result
        // other than RESULT_OK leaves the switch, rows and stored values as they were.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The listener is removed while the switch is set from code, because a
                // checked-state change would otherwise run LockSwitchListener and open another
                // confirmation dialog.
                lockScreenSwitch.setOnCheckedChangeListener(null);
                lockScreenSwitch.setChecked(true);
                lockScreenSwitch.setOnCheckedChangeListener(new LockSwitchListener());
                // 获取轻应用首选项
                SharedPreferences sharedPreferences = getSharedPreferences(CommonUtils.md5Hex((AppSession.userName + AppSession.mainKey).getBytes()), MODE_PRIVATE);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor lockScreenPassword = sharedPreferences.edit();
                    // 用户自定义的存放密码的K的SP文件
                    SharedPreferences spPassWord = PreferenceManager.getDefaultSharedPreferences(PlatformApp.getAppContext());
                    // The passcode string is read from the default preferences under the key "123"
                    // and copied as "lockpwd" only when it is present, so a missing value leaves
                    // the per-user file unchanged.
                    String passwordContentString = spPassWord.getString("123", null);
                    if (passwordContentString != null) {
                        // 存放到轻应用首选项
                        lockScreenPassword.putString("lockpwd", passwordContentString);
                        // 提交
                        lockScreenPassword.commit();
                    }
                }
                // With the lock on again, both rows get the same listeners that onCreate gives
                // when the lock starts enabled.
                passwordLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(lockScreenSetting.this, PasscodeManagePasswordActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("message", getString(R.string.passcode_enter_old_passcode));
                        startActivityForResult(intent, 2);

                    }
                });
                timeoutLayout.setOnClickListener(new TimeoutClickListener());
                ToastUtils.showToastText(lockScreenSetting.this, 0, getString(R.string.lockScreenOpen));
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                lockScreenSwitch.setOnCheckedChangeListener(null);
                lockScreenSwitch.setChecked(false);
                lockScreenSwitch.setOnCheckedChangeListener(new LockSwitchListener());
                // Null listeners make both rows ignore taps while the lock is off.
                passwordLayout.setOnClickListener(null);
                timeoutLayout.setOnClickListener(null);

                ToastUtils.showToastText(lockScreenSetting.this, 0, getString(R.string.lockScreenClosed));
            }
        } else if (requestCode == 2) {
            // 修改锁屏后存放在sp中的新密码
            if (resultCode == RESULT_OK) {
                // 获取轻应用首选项
                SharedPreferences sharedPreferences = getSharedPreferences(CommonUtils.md5Hex((AppSession.userName + AppSession.mainKey).getBytes()), MODE_PRIVATE);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor lockScreenPassword = sharedPreferences.edit();
                    // 用户自定义的存放密码的K的SP文件
                    SharedPreferences spPassWord = PreferenceManager.getDefaultSharedPreferences(PlatformApp.getAppContext());
                    String passwordContentString = spPassWord.getString("123", null);
                    if (passwordContentString != null) {
                        // 存放到轻应用首选项
                        lockScreenPassword.putString("lockpwd", passwordContentString);
                        // 提交
                        lockScreenPassword.commit();
                    }
                }
                ToastUtils.showToastText(lockScreenSetting.this, 0, getString(R.string.changeLockScreenPsw));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity registers itself with PlatformApp before the base class's onCreate runs.
        PlatformApp.addActivity(this);
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_lock_screen_setting);
        backButton = (LinearLayout) this.findViewById(R.id.btn_back);
        lockScreenSwitch = (Switch) findViewById(R.id.lock_screen_enable);
        // The "config" file holds both the lock on/off flag and the timeout in seconds that this
        // screen reads.
        preferences = getSharedPreferences("config", MODE_PRIVATE);
        // Built before the stored timeout is read, because the label lookup below indexes into
        // this array.
        timeoutLabels = new CharSequence[] { String.format(getString(R.string.seconds), 15), String.format(getString(R.string.seconds), 30),
                String.format(getString(R.string.minutes), 1), String.format(getString(R.string.minutes), 2), String.format(getString(R.string.minutes), 5),
                String.format(getString(R.string.minutes), 10), String.format(getString(R.string.minutes), 30), String.format(getString(R.string.minutes), 60) };

        changePasswordText = (TextView) findViewById(R.id.tv_changeLockPsw);
        timeoutTitleText = (TextView) findViewById(R.id.tv_titleLocksreeanTimeout);
        timeoutText = (TextView) findViewById(R.id.txtLocksreenTimeout);
        // 设进去从配置文件中拿到的锁屏开关的状态
        boolean IsEnableLocksreenAction = preferences.getBoolean("IsEnableLocksreen", true);
        lockScreenSwitch.setChecked(IsEnableLocksreenAction);

        // 读取配置文件的锁屏等待时间，设置时间文字
        // 0:15秒;1：30秒;2：1分钟;3：2分钟;4：5分钟;5：10分钟;6：30分钟;7：60分钟
        int locksreenTimeout = preferences.getInt("Locksreen_timeout", 60);
        // The unknownTime text stays in place when the stored seconds match none of the eight
        // values; for example, 45 would display unknownTime.
        String newLable = getString(R.string.unknownTime);
        switch (locksreenTimeout) {
            case 15:
                newLable = (String) timeoutLabels[0];
                break;
            case 30:
                newLable = (String) timeoutLabels[1];
                break;
            case 60:
                newLable = (String) timeoutLabels[2];
                break;
            case 120:
                newLable = (String) timeoutLabels[3];
                break;
            case 300:
                newLable = (String) timeoutLabels[4];
                break;
            case 600:
                newLable = (String) timeoutLabels[5];
                break;
            case 1800:
                newLable = (String) timeoutLabels[6];
                break;
            case 3600:
                newLable = (String) timeoutLabels[7];
                break;
        }

        String message = String.format(getString(R.string.noOperation), newLable);
        timeoutText.setText(message);

        // Attached only after the initial setChecked, so loading the saved state does not open the
        // confirmation dialog.
        lockScreenSwitch.setOnCheckedChangeListener(new LockSwitchListener());

        // 找到密码修改布局和等待时间修改布局
        passwordLayout = (RelativeLayout) findViewById(R.id.layoutLockScreanPwd);
        timeoutLayout = (RelativeLayout) findViewById(R.id.layoutLockScreanTimeout);

        // Uses the same flag read from "config" as the switch, so the rows can be tapped exactly
        // when the switch starts checked.
        if (IsEnableLocksreenAction) {
            passwordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(lockScreenSetting.this, PasscodeManagePasswordActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("message", getString(R.string.passcode_enter_old_passcode));
                    startActivityForResult(intent, 2);

                }
            });
            timeoutLayout.setOnClickListener(new TimeoutClickListener());
        } else {
            passwordLayout.setOnClickListener(null);// 不可修改密码
            timeoutLayout.setOnClickListener(null);// 不可修改等待时间
        }
        // The first call passes the screen title string, and the second passes a listener that
        // closes this activity with finish().
        setTitleAction(0, -11, getString(R.string.lockScreenSeting), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called last because every size setter uses the four text views, which are only found
        // earlier in onCreate.
        initTitleStyle();
    }
}
