/*
 * Settings screen that wires its rows and switches to per-user preferences, dialogs and the local
 * VPN service. onCreate sets the layout, then the title bar, then initViews, then applies one of
 * four text size tiers chosen by AppSession.fontSizeIndex. The VPN switch persists its state as
 * the int "VPN" in the "config" SharedPreferences, 0 for off and 1 for on. Turning it on goes
 * through a confirm dialog, then VpnService.prepare, possibly a system consent activity answered
 * in onActivityResult, and finally startVpnService, which configures static fields on
 * LocalVpnService and starts it. A VPN state listener registered in initViews is removed again in
 * onDestroy.
 */
package com.jalbero.mobileplatform;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.ldvpn.core.LocalVpnService;
import com.jalbero.mobileplatform.ldvpn.core.LocalVpnService.VpnStateListener;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ShSwitchView;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.util.List;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.manager.FontSizeDialog;
import app.manager.LanguageDialog;
import app.util.LocaleWrapper;
import app.util.PrefsStore;

import app.startup.BootTask;

import app.gate.AppGateAgent;

public class SettingOptionsActivity extends BaseActivity implements OnClickListener, VpnStateListener {

    private RelativeLayout layoutFontSize;
    private RelativeLayout layoutGuidelines;
    private RelativeLayout layoutWifiCheck;
    private RelativeLayout layoutNotifiCheck;

    private TextView languageText, fontSizeText, wifiCheckText, notifiCheckText, languageLabel, fontSizeLeftText,
            aboutText;
    private ShSwitchView notifiSwitch;
    private TextView vpnText;
    private RelativeLayout vpnLayout;

    /**
     * Copied from AppSession.fontSizeIndex in initViews and read only by initTitleStyle.
     */
    int fontSizeIndex = 0;

    /**
     * In every size tier, the two value texts (current language and font size) are 3 sp smaller
     * than the five row labels; for example, this tier uses 27 sp and 30 sp, and the medium tier
     * uses 13 sp and 16 sp.
     */
    private void setTitleSizeXLarge() {
        languageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
        fontSizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
        wifiCheckText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        notifiCheckText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        languageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        fontSizeLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        aboutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
    }

    private void setTitleSizeMedium() {
        languageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        fontSizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        wifiCheckText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        notifiCheckText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        languageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        fontSizeLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        aboutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    private void setTitleSizeLarge() {
        languageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        fontSizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        wifiCheckText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        notifiCheckText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        languageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        fontSizeLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        aboutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
    }

    private void setTitleSizeSmall() {
        languageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        fontSizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        wifiCheckText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        notifiCheckText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        languageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        fontSizeLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        aboutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * Needs the text views assigned in initViews, so it must run after that. 0 gives medium, 1
     * extra large, 2 large, 3 small, and any other value falls back to medium.
     */
    private void initTitleStyle() {
        switch (fontSizeIndex) {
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
     * The second entry finishes this activity when clicked, which returns the user to the previous
     * screen.
     */
    private void setupTitleBar() {
        setTitleAction(0, -11,
                getString(R.string.dsettings), null);
        setTitleAction(-1, -11,
                null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private void initViews() {
        fontSizeIndex = AppSession.fontSizeIndex;
        findViewById(R.id.layout_setting_about).setOnClickListener(this);
        findViewById(R.id.layout_language).setOnClickListener(this);

        layoutFontSize = (RelativeLayout) findViewById(R.id.layout_FontSize);
        // The font size row is hidden, but a click listener is still attached to it a few lines
        // below.
        layoutFontSize.setVisibility(View.GONE);
        layoutGuidelines = (RelativeLayout) findViewById(R.id.layout_guidelines);
        layoutGuidelines.setOnClickListener(this);

        findViewById(R.id.layout_FontSize).setOnClickListener(this);


        languageText = (TextView) findViewById(R.id.tv_curLanguage);
        languageText.setText(LocaleWrapper.getLanguageName(this));

        fontSizeText = (TextView) findViewById(R.id.tv_FontSize);
        // Chooses the caption for the current font size: 0 and any unknown index use the
        // language_auto string, while 1, 2 and 3 use the big, middle and small strings.
        switch (AppSession.fontSizeIndex) {
            case 0:
                fontSizeText.setText(getString(R.string.language_auto));
                break;
            case 1:
                fontSizeText.setText(getString(R.string.font_size_big));
                break;
            case 2:
                fontSizeText.setText(getString(R.string.font_size_mid));
                break;
            case 3:
                fontSizeText.setText(getString(R.string.font_size_small));
                break;
            default:
                fontSizeText.setText(getString(R.string.language_auto));
                break;
        }

        wifiCheckText = (TextView) findViewById(R.id.tv_wifi_check);
        notifiCheckText = (TextView) findViewById(R.id.tv_notifi_check);
        languageLabel = (TextView) findViewById(R.id.tv_Language);
        fontSizeLeftText = (TextView) findViewById(R.id.tv_FontSize_left);
        aboutText = (TextView) findViewById(R.id.tv_setting_about);


        final ShSwitchView wifiSwitch = (ShSwitchView) findViewById(R.id.wifi_check);
        // The Wi-Fi switch starts from the value stored for the current AppSession.userName, and
        // each toggle writes the new value straight back for that user.
        wifiSwitch.setOn(PrefsStore.isWifiDownload(this, AppSession.userName));
        wifiSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                PrefsStore.putWifiDownload(SettingOptionsActivity.this, AppSession.userName, isOn);
            }
        });


        notifiSwitch = (ShSwitchView) findViewById(R.id.notifi_check);
        notifiSwitch.setOn(PrefsStore.isNotifi(this, AppSession.userName));
        notifiSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                // Turning the switch off does not save anything yet; it only opens the confirm
                // dialog, which either restores the switch or stores false. Turning it on saves
                // true, re-sends the stored push token to the server and shows a toast.
                if (!isOn) showPushOffDialog();
                else {
                    PrefsStore.putNotifi(SettingOptionsActivity.this, AppSession.userName, true);
                    String token = PrefsStore.getPushToken(SettingOptionsActivity.this);
                    CloudServerClient.getInstance(SettingOptionsActivity.this).updateDeviceToken(AppSession.userName, token);
                    ToastUtils.showInfoToast(SettingOptionsActivity.this, getString(R.string.pushOn));
                }
            }
        });

        // The instance is constructed only when the static flag is set and is not kept.
        if (BootTask.enabled) new BootTask(this);


        // Paired with removeStateListener in onDestroy.
        LocalVpnService.addStateListener(this);//vpn


        vpnSwitch = (ShSwitchView) findViewById(R.id.vpn_check);
        vpnText = (TextView) findViewById(R.id.tv_vpn);
        vpnLayout = (RelativeLayout) findViewById(R.id.rlay_vpn);
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        // The stored "VPN" int is read with a default of 0 (off), and "IsEnableAppGate" with a
        // default of false.
        vpnState = prefs.getInt("VPN", 0);
        appGateEnabled = false;
        appGateEnabled = prefs.getBoolean("IsEnableAppGate", false);
        // With the app gate disabled, the switch, its label and its row are all hidden.
        if (!appGateEnabled) {
            vpnSwitch.setVisibility(View.GONE);
            vpnText.setVisibility(View.GONE);
            vpnLayout.setVisibility(View.GONE);
        } else {
            vpnSwitch.setVisibility(View.VISIBLE);
            vpnText.setVisibility(View.VISIBLE);
            vpnLayout.setVisibility(View.VISIBLE);
        }
        // The switch shows on only when the stored state is nonzero and the app gate is enabled,
        // so a stale stored 1 with the gate disabled still shows off.
        vpnSwitch.setOn((vpnState == 0 ? false : true) && appGateEnabled); // 控制vpn开关

        vpnSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                // Every path below that ends in failure or off writes 0 and commits synchronously,
                // so the stored state never stays at 1 after a refusal here. A successful start
                // stores 1 later, in the dialog or in onActivityResult.
                SharedPreferences.Editor editor = prefs.edit();
                if (!isOn) { //关
                    // The static running flag is cleared before stopVpn is called.
                    LocalVpnService.isRunning=false;
                    editor.putInt("VPN", 0);
                    editor.commit();
                    LocalVpnService.stopVpn();
                    ToastUtils.showInfoToast(SettingOptionsActivity.this, getString(R.string.close_text));
                } else {//开

                    // Three cases: with the gate disabled, or when LocalVpnService.isRunning is
                    // already set, the fail dialog is shown and 0 is stored; only the case where
                    // the gate is enabled and no VPN is running goes on to the start dialog.
                    if (!appGateEnabled) {
                        showVpnFailDialog();
                        editor.putInt("VPN", 0);
                        editor.commit();
                    } else if (!LocalVpnService.isRunning) {//如果vpn没有在运行时，运行它
                        showVpnStartDialog();
                    } else {
                        showVpnFailDialog();
                        editor.putInt("VPN", 0);
                        editor.commit();
                    }
                }

            }
        });
        // These two rows are looked up only in this branch, so layoutNotifiCheck and
        // layoutWifiCheck remain null otherwise.
        if (PlatformApp.refusePermission) {//隐藏部分设置项
            layoutNotifiCheck = (RelativeLayout) findViewById(R.id.layout_notifi_check);
            layoutWifiCheck = (RelativeLayout) findViewById(R.id.layout_wifi_check);
            layoutNotifiCheck.setVisibility(View.GONE);
            layoutWifiCheck.setVisibility(View.GONE);
        }
    }

    /**
     * The left button resets the switch to off without touching the stored state. The right button
     * starts the VPN, either directly or after system consent.
     */
    private void showVpnStartDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.note));
        dialog.setMessage(getString(R.string.NotifiBeforeVPN));
        dialog.setLeftButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vpnSwitch.setOn(false);
                dialog.dismiss();
            }
        });
        dialog.setRightButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // VpnService.prepare returns null when this app already holds VPN consent; the
                // service can then start at once, storing 1 and showing a toast on success.
                Intent intent = VpnService.prepare(SettingOptionsActivity.this);
                if (intent == null) {
                    if (!startVpnService()) {
                        showVpnFailDialog();
                    } else {///启动成功
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("VPN", 1);
                        editor.commit();
                        ToastUtils.showInfoToast(SettingOptionsActivity.this, getString(R.string.open_text));
                    }
                } else {
                    // Consent is still needed, so the system dialog is launched, and its answer
                    // arrives in onActivityResult under this same request code.
                    startActivityForResult(intent, 1985);
                }

            }
        });
    }
    private void showPushOffDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.note));
        dialog.setMessage(getString(R.string.pushOffNote));
        dialog.setLeftButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // Declining puts the switch back on; the stored notification setting was never
               // changed.
               notifiSwitch.setOn(true);
                dialog.dismiss();
            }
        });
        dialog.setRightButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsStore.putNotifi(SettingOptionsActivity.this, AppSession.userName, false);
                // Confirming stores false and sends an empty device token, which replaces the
                // token that the on path sends.
                CloudServerClient.getInstance(SettingOptionsActivity.this).updateDeviceToken(AppSession.userName, "");
                dialog.dismiss();
            }
        });
    }
    private void showVpnFailDialog() {

        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.note));
        // The message is the VPN_openFail text followed directly by the numeric
        // AppSession.vpnFailCode, for example the code 3 is appended as "3".
        dialog.setMessage(getString(R.string.VPN_openFail) +
                String.valueOf(AppSession.vpnFailCode));
        dialog.show();
        dialog.setRightButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this dialog always leaves the VPN switch off.
                vpnSwitch.setOn(false);
                dialog.dismiss();
            }
        });
    }


    //--------------------------------vpn start--------------------------------------------
    SharedPreferences prefs;
    /**
     * Mirrors the stored "VPN" int as read in initViews; it is not updated when the switch later
     * changes.
     */
    int vpnState = 0;
    /**
     * Read from the "IsEnableAppGate" pref. It decides visibility and the toggle checks, while
     * startVpnService checks AppSession.appGateEnabled instead.
     */
    boolean appGateEnabled = false;
    private ShSwitchView vpnSwitch;


    /**
     * Returns true once the service start has been requested, and false when the gate is off in
     * AppSession or no agent is available; true does not mean the tunnel is connected.
     */
    private boolean startVpnService() {

        if (AppSession.appGateEnabled) {

            String serverUrl = "http://%s:%d";
            List<AppGateAgent> list = AppSession.appGateAgentList;
            if (list != null && list.size() > 0) {
                for (AppGateAgent info : AppSession.appGateAgentList) {
                    serverUrl = String.format("http://%s:%d", info.host, info.port);
                    break;
                }
                // Comparing against the unformatted template detects whether the loop produced a
                // URL.
                if (!serverUrl.equals("http://%s:%d")) {
                    // The static fields are set before startService so that they are already
                    // assigned when the service is created.
                    LocalVpnService.proxyUrl = serverUrl;
                    LocalVpnService.appGateAgents = AppSession.appGateAgentList;
                    LocalVpnService.mainClass = MainActivity.class;
                    Intent intent = new Intent(this, LocalVpnService.class);
                    startService(intent);
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Required by VpnStateListener; this screen takes no action on VPN messages or state changes.
     */
    @Override
    public void onVpnMessage(String msg) {
    }

    @Override
    public void onVpnStateChanged(String msg, Boolean isconnected) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the code used by the VPN consent launch; every other request goes to the
        // base class.
        if (requestCode == 1985) {
            if (resultCode == RESULT_OK) {
                // When consent is granted, the start is attempted exactly as in the direct path,
                // storing 1 on success; unlike that path, no toast is shown.
                if (!startVpnService()) {
                    showVpnFailDialog();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("VPN", 1);
                    editor.commit();
                }
            } else {//没有权限
                // When consent is refused, the switch is reset and 0 is stored so that the next
                // launch shows the VPN off.
                vpnSwitch.setOn(false);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("VPN", 0);
                editor.commit();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }




    //----------------------------------vpn end------------------------------------------
    @Override
    public void onClick(View v) {
        // Four rows react to clicks: the font size and language rows open dialogs, and the
        // guidelines and about rows open activities; any other id is ignored.
        switch (v.getId()) {

            case R.id.layout_FontSize:
                FontSizeDialog fontSizeDialog = new FontSizeDialog(this);
                fontSizeDialog.show();
                break;
            case R.id.layout_guidelines:

                Intent intent_guides = new Intent(this, GuidesAboutActivity.class);
                startActivity(intent_guides);
                break;
            case R.id.layout_language:
                LanguageDialog languageDialog = new LanguageDialog(this);
                languageDialog.show();
                break;
            case R.id.layout_setting_about:
                Intent intent_about = new Intent(this, AboutActivity.class);
                startActivity(intent_about);
                break;
            default:
                break;
        }
    }

    /**
     * The layout must be set before setupTitleBar and initViews look up views, and initTitleStyle
     * must come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_settingoptions);
        setupTitleBar();
        initViews();

        initTitleStyle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initViews so that LocalVpnService stops calling back
        // into this finished activity.
        LocalVpnService.removeStateListener(this);
    }

}
