/*
 * Drives the platform's home screen: a header with user, department, company and offline status,
 * and a grid of feature tiles whose set depends on global flags in PlatformApp and AppSession.
 * onCreate runs the startup sequence: offline-time bookkeeping, receivers, runtime permissions, a
 * background language upload, the entrusted-approval reminder, the optional app-gate VPN, the
 * empty-password prompt, and finally the header and grid. Online, checkAuthState asks the server
 * for out-send permission and rebuilds the grid when it answers; offline, the grid is built once
 * from buildOfflineMenu. The tile list menuItems is changed in place and shared with the grid
 * adapter, so buildMenu followed by invalidateViews redraws the grid. Tile clicks dispatch by
 * label and open child screens for a result, which comes back to onActivityResult.
 */
package com.jalbero.mobileplatform;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.AloneApprovalActivity;
import com.jalbero.mobileplatform.aloneApproval.EntrustApprovalActivity;
import com.jalbero.mobileplatform.aloneApproval.LogoutDlg;
import com.jalbero.mobileplatform.aloneApproval.others.UpdateReceiver;
import com.jalbero.mobileplatform.approval.ApprovalMainActivity;
import com.jalbero.mobileplatform.broadcast.TimeTickReceiver;
import com.jalbero.mobileplatform.filebrowser.FileBrowser;
import com.jalbero.mobileplatform.ldvpn.core.LocalVpnService;
import com.jalbero.mobileplatform.outsendmanage.OutSendManageActivity;
import com.jalbero.mobileplatform.util.BadgeIntentService;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.CommonUtils;
import app.command.X5Initializer;
import app.gate.AppGateAgent;
import app.model.ApiConstants;
import app.manager.ResultCallback;
import app.presenter.WorkflowApi;
import app.startup.BootTask;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.LocaleWrapper;
import app.util.LogManager;
import app.util.PrefsStore;
import app.util.StatusBarUtil;
import app.download.StringResponseCallback;
import http.HttpClient;
import http.HttpError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Registers itself as a LocalVpnService state listener in startVpnGate and removes itself in
 * onDestroy; both listener callbacks at the end of the class are empty.
 */
public class MainActivity extends AppCompatActivity implements LocalVpnService.VpnStateListener {
	/**
	 * Assigned in startVpnGate; checkPasswordEmpty and the VPN branch of onActivityResult read and
	 * write it.
	 */
	SharedPreferences prefs;
	private LinearLayout progressBarLayout;

	/**
	 * Time of the last accepted tap, read and written only by isDoubleClick; taps within 900 ms of
	 * it are dropped.
	 */
	private long lastClickTime;
	/**
	 * Request code for the system VPN-consent screen returned by VpnService.prepare; its result is
	 * stored as the VPN preference in onActivityResult.
	 */
	final  static int LDVPN_REQUST_CODE = 1985;
	/**
	 * Request code for child screens; onActivityResult handles it as the literal 1004, which
	 * re-checks auditor status when a child screen returns.
	 */
	final  static int SETTING_CODE = 1004;
	/**
	 * Parallel arrays filled by buildMenu or buildOfflineMenu: title i goes with icon i, and the
	 * copy loop runs over the icon length, so both must always have the same length.
	 */
	private String[] menuTitles;
	private int[] menuIcons;

	final int launchFlag = 0;
	/**
	 * Backing list of the grid's SimpleAdapter; each map holds itemImage (a drawable id) and
	 * itemText (the label). Menu builders clear and refill this same list so the attached adapter
	 * sees the new tiles; onDestroy sets it to null.
	 */
	private ArrayList<HashMap<String, Object>> menuItems = new ArrayList<HashMap<String, Object>>();
	GridView appGrid = null;
	MenuItemClickListener itemClickListener = new MenuItemClickListener();

	/**
	 * Copy of the IsEnableAppGate preference, also read by the startVpnGate worker thread.
	 */
	boolean appGateEnabled = false;

	/**
	 * Auditor flag snapshot taken before a server re-check, so refreshOnResult rebuilds the menu
	 * only when PlatformApp.auditor changed.
	 */
	boolean appAuthorized = false;
	LinearLayout topLayout = null;
	TextView nameText = null;
	TextView offlineText = null;
	ImageView offlineIcon = null;
	LinearLayout nameLayout = null;
	ImageView nameIcon = null;
	LinearLayout deptLayout = null;
	TextView deptText = null;
	ImageView deptIcon = null;
	LinearLayout companyLayout = null;
	TextView companyText = null;
	ImageView companyIcon = null;

	LinearLayout offlineLayout = null;
	/**
	 * Header and tile size: 0 normal, 1 big, 2 mid, 3 small; taken from AppSession.fontSizeIndex
	 * in onCreate, and any other value falls back to the normal look.
	 */
	int layoutMode = 0;

	private UpdateReceiver updateReceiver;
	private TimeTickReceiver timeTickReceiver;
	/**
	 * Key computed in checkAuthState and used by its callback to decrypt the reply, so a second
	 * call before the first reply arrives replaces the key that reply needs.
	 */
	private String signKey = "";

	/**
	 * Created on the main thread while the activity is constructed, so it shows the MSG string
	 * from a message's data bundle on the UI thread whatever thread sent the message.
	 */
	final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = msg.getData().getString("MSG");
			CommonUtils.showMessage(MainActivity.this, text);
		}
	};

	private void checkAuthState() {
		// Both out-send flags are cleared first, so the grid shown below, and any failed or
		// non-200 reply, lacks the out-send tile until the server grants it.
		PlatformApp.outSendResourcePower = false;
		PlatformApp.outSendDeptPower = false;

		String deviceToken = PlatformApp.companyNumber;
		long timestamp = System.currentTimeMillis();
		// The sign source joins a fixed salt, the company number and the current time in ms; its
		// MD5 hex becomes the AES key for the reply, while only a digest of it goes out with the
		// query, together with the same timestamp.
		String signSrc = "SIGN_SALT_PLACEHOLDER" + deviceToken + timestamp;
		CloudServerClient https = CloudServerClient.getInstance(this);
		signKey = CloudServerClient.md5Hex(signSrc);
		// Shows the grid at once without the out-send tile, and hides the progress bar, instead of
		// waiting for the network.
		refreshGrid();

		// Set before the query is sent; replies of any type other than outSendPowerPath are
		// ignored.
		https.setSecondListener(new ResultCallback() {
			@Override
			public void onResult(String type, boolean iret, String lpszRet) {
				DebugLog.logErrorTag("---测试验证 http和heetps", "type:" + type);
				if (type.equals(ApiConstants.outSendPowerPath)){
					if(iret){
							try {
								JSONObject j = new JSONObject(lpszRet);
								// Only a 200 status reads the payload; any other status still
								// falls through to refreshGrid with both flags false.
								if (j.getString("status").equals("200")){
									String data = j.getString("data");
									CloudServerClient.getInstance(MainActivity.this);
									// The data field is AES-encrypted with signKey; the plaintext
									// is JSON holding depTree and resourceTree, each an object
									// whose children value is read as text.
									String s = CloudServerClient.decryptAes(data,signKey);
									JSONObject jsonObject = new JSONObject(s);
									String depTree = jsonObject.getString("depTree");
									String resourceTree = jsonObject.getString("resourceTree");
									JSONObject deptree = new JSONObject(depTree);
									JSONObject resourcetree = new JSONObject(resourceTree);
									String depChildren = deptree.getString("children");
									// A tree grants power when its children text is anything but
									// an empty array: " [] " trims to "[]" and grants nothing,
									// while "[{...}]" sets the flag.
									if (depChildren != null && !depChildren.trim().equals("[]")){
										PlatformApp.outSendDeptPower = true;
									}
									// Within this class only outSendResourcePower decides whether
									// buildMenu adds the out-send tile.
									String childrenResource = resourcetree.getString("children");
									if (childrenResource != null && !childrenResource.trim().equals("[]")){
										PlatformApp.outSendResourcePower = true;
									}
								}
								refreshGrid();
							} catch (Exception e) {
								e.printStackTrace();
								refreshGrid();
							}
					}
					else {
						// A failed request keeps both flags false and redraws.
						refreshGrid();
					}
				}
			}
		});
		https.queryOutSendPower(deviceToken, CloudServerClient.digest(signKey), timestamp);
	}

	/**
	 * Rebuilds menuItems, then attaches a new adapter; initViews must have run first because the
	 * progress bar field is used at the end.
	 */
	private void refreshGrid() {
		buildMenu();
		ArrayList<HashMap<String, Object>> listItems = menuItems;
		int itemLayout = R.layout.gvapp_item;
		// Tile layout follows layoutMode with the same numbering as applyLayoutForMode; a value
		// outside 1 to 3 keeps the normal tile layout.
		if (layoutMode != 0) {
			if (layoutMode == 1)
				itemLayout = R.layout.gvapp_item_big;
			else if (layoutMode == 2)
				itemLayout = R.layout.gvapp_item_mid;
			else if (layoutMode == 3)
				itemLayout = R.layout.gvapp_item_small;
		}

		// Keys in from match view ids in to by position: itemImage fills ItemImage and itemText
		// fills ItemText.
		String[] from = { "itemImage", "itemText" };
		int[] to = { R.id.ItemImage, R.id.ItemText };
		SimpleAdapter appGridAdapter = new SimpleAdapter(this, listItems, itemLayout, from, to);
		appGrid = (GridView) findViewById(R.id.gvApp);
		appGrid.setAdapter(appGridAdapter);
		appGrid.setOnItemClickListener(itemClickListener);
		// Hides the loading overlay once a grid is attached; the offline path in onCreate repeats
		// this line.
		progressBarLayout.setVisibility(View.GONE);
	}

	private void initViews() {
		// Must run after setContentView and before anything touching these fields, such as
		// refreshGrid or showOfflineRemaining.
		progressBarLayout=(LinearLayout)findViewById(R.id.lay_progressBar);
		topLayout = (LinearLayout) findViewById(R.id.lay_main_top);
		topLayout = (LinearLayout) findViewById(R.id.lay_main_top);
		nameText = (TextView) findViewById(R.id.txtName);
		offlineText = (TextView) findViewById(R.id.offline);
		offlineIcon = (ImageView) findViewById(R.id.img_offline);
		nameLayout = (LinearLayout) findViewById(R.id.lay_txtName);
		nameIcon = (ImageView) findViewById(R.id.img_txtName);
		deptLayout = (LinearLayout) findViewById(R.id.lay_deptname);
		deptText = (TextView) findViewById(R.id.deptname);
		deptText.setText(PlatformApp.groupName);
		deptIcon = (ImageView) findViewById(R.id.img_deptname);
		companyLayout = (LinearLayout) findViewById(R.id.lay_companey);
		companyText = (TextView) findViewById(R.id.companey);
		companyText.setText(PlatformApp.companyName);
		companyIcon = (ImageView) findViewById(R.id.img_companey);

		offlineLayout = (LinearLayout) findViewById(R.id.lay_offline);
		// Sizes are applied before texts are set, using layoutMode, which onCreate assigns before
		// calling this on the main path.
		applyLayoutForMode();
		String title = "";
		// nameDisplayMode 1 shows the account name, 2 the nickname, any other value an empty
		// title.
		if (PlatformApp.nameDisplayMode == 1)
			title = AppSession.userName;
		else if (PlatformApp.nameDisplayMode == 2)
			title = PlatformApp.userNickName;

		// In offline login the title gets the localized offline word appended after a space.
		if (PlatformApp.offlineLogin)
			title += " " + getString(R.string.offline);

		// Remaining offline time stored per user; a stored 0 falls back to the session's
		// offlineTime, and the value is handed on as seconds.
		long remainTime = PrefsStore.getRemainOfflineMTime(this, AppSession.userName);
		if (remainTime == 0)
			remainTime = AppSession.offlineTime;

		showOfflineRemaining(remainTime);
		// These set visibility after showOfflineRemaining, so during offline login the text and
		// icon stay visible even when the remaining time is 0, which that method would have
		// hidden.
		offlineText.setVisibility(PlatformApp.offlineLogin ? View.VISIBLE : View.GONE);
		offlineIcon.setVisibility(!PlatformApp.offlineLogin ? View.GONE : View.VISIBLE);
		// Set last, so the title with the offline suffix replaces the plain title that
		// showOfflineRemaining writes in its else branch.
		nameText.setText(title);
	}

	private void startVpnGate() {
		// BootTask starts whenever its static enabled flag is set, whether or not the gate is
		// enabled.
		if (BootTask.enabled)
			new BootTask(this);
		appGateEnabled = false;
		// Private preference file named config; it holds the VPN int and the IsEnableAppGate
		// boolean.
		prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
		prefs.getInt("VPN", 0);
		appGateEnabled = prefs.getBoolean("IsEnableAppGate", false);
		if (appGateEnabled) {
			// The gate connection runs on a worker thread, so AppSession.connectAppGate does not
			// block onCreate.
			new Thread(new Runnable() {
				public void run() {
					int iret = -1;
					if (appGateEnabled) {
						iret = AppSession.connectAppGate();
						// 0 means connected; the VPN then starts only if the user earlier turned
						// it on, stored as VPN = 1.
						if (iret == 0) {
							int vpnValue = prefs.getInt("VPN", 0);
							if (vpnValue == 1 && appGateEnabled) {
								LocalVpnService.addStateListener(MainActivity.this);
								if (!LocalVpnService.isRunning) {
									// prepare returns null when this app already has VPN consent,
									// so the service starts at once; otherwise the system consent
									// screen opens and onActivityResult finishes the start under
									// LDVPN_REQUST_CODE.
									Intent intent = VpnService.prepare(MainActivity.this);
									if (intent == null)
										startVpnService();
									else
										startActivityForResult(intent, LDVPN_REQUST_CODE);
								}
							}
						} else {
							// Any non-zero result turns the VPN preference off and empties both
							// agent lists, so startVpnService later finds no agent and returns
							// false.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("VPN", 0);
							editor.commit();
							if (AppSession.appGateAgentList != null) {
								AppSession.appGateAgentList.clear();
							}
							if (AppSession.appGateAgentListVpn != null) {
								AppSession.appGateAgentListVpn.clear();
							}
						}
					}
					// Prints -1 when the worker skipped the connection.
					System.out.printf("platformConfig.getAppGate(...) iret= %d\n", iret);
				}
			}).start();

		} else {
			// With the gate off the activity still registers as a listener, which onDestroy
			// removes, and only resets the static running flag; no service is stopped here.
			LocalVpnService.addStateListener(MainActivity.this);
			if (LocalVpnService.isRunning)
				LocalVpnService.isRunning = false;
		}
	}

	/**
	 * Asks the user to set a password when the current one is empty.
	 */
	private void checkPasswordEmpty() {
		// PSW comes from this activity's launch intent; the value "Empty" is what the dialogs
		// below send to ChangePasswordActivity.
		String psw = getIntent().getStringExtra("PSW");
		DebugLog.logErrorTag("-test 0106", "Main dlg isPswEmpty:" + AppSession.passwordEmpty);
		// When the session already marks the password empty, the stored TBS_txt flag decides: a
		// stored false clears the session flag and returns with no prompt, a stored true shows the
		// prompt.
		if (AppSession.passwordEmpty) {
			SharedPreferences.Editor editor = prefs.edit();
			AppSession.passwordEmpty = prefs.getBoolean("TBS_txt", false);
			if (!AppSession.passwordEmpty) {
				return;
			}
			editor.putBoolean("TBS_txt", AppSession.passwordEmpty);
			editor.commit();
			// Single-button dialog with no cancel: pressing it opens ChangePasswordActivity with
			// PSW=Empty and closes the dialog.
			final ConfirmDialog dlg = new ConfirmDialog(this);
			dlg.setTitleRes(R.string.note);
			dlg.setMessageText(getString(R.string.PswEmptyTips));
			dlg.setSubtitle(null);
			dlg.showSingleButton();
			dlg.setSingleButton(getString(R.string.sure),
					new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("PSW", "Empty");
							intent.setClass(MainActivity.this, ChangePasswordActivity.class);
							startActivity(intent);
							dlg.close();
						}
					});
		} else {
			if (AppSession.passwordEmpty)
				return;
			// A launch intent with PSW=Empty marks the session and the stored TBS_txt flag as
			// empty, so the first branch handles later calls, then shows the same prompt.
			if (psw != null) {
				DebugLog.logErrorTag("-test 0106", "Main dlg msg:" + psw);
				if (psw.equals("Empty")) {
					AppSession.passwordEmpty = true;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("TBS_txt", AppSession.passwordEmpty);
					editor.commit();
					final ConfirmDialog dlg = new ConfirmDialog(this);
					dlg.setTitleRes(R.string.note);
					dlg.setMessageText(getString(R.string.PswEmptyTips));
					dlg.setSubtitle(null);
					dlg.showSingleButton();
					dlg.setSingleButton(getString(R.string.sure),
						new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("PSW", "Empty");
								intent.setClass(MainActivity.this, ChangePasswordActivity.class);
								startActivity(intent);
								dlg.close();
							}
						});
				}
			}
		}
	}

	private void checkEntrustedApprovals() {
		// Runs only when the user is an auditor both in the per-user preference and in
		// PlatformApp, and only in workflow mode.
		if (PrefsStore.isAuditor(this, AppSession.userName) && PlatformApp.auditor) {
			if (PlatformApp.workflowMode) {
				final WorkflowApi wfApi = new WorkflowApi(this);
				// The unread count comes back through MessageCountListener; a count of 0 shows
				// nothing.
				wfApi.countUnread(PlatformApp.userName);
				wfApi.setMessageCountListener(new WorkflowApi.MessageCountListener() {
					@Override
					public void onMessageCount(int count) {
						if (count > 0) {
							final ConfirmDialog dlg = new ConfirmDialog(MainActivity.this);
							dlg.setTitleText(getString(R.string.note));
							// hasEntrusted is a format string taking the count; 3 pending
							// entrusted items fill in 3.
							dlg.setMessageText(String.format(getString(R.string.hasEntrusted), count));
							// Left button in opaque red (ARGB 0xFFFF0000) turns the reminder off
							// without opening anything.
							dlg.setLeftButton(getString(R.string.noRemind), 0xFFFF0000,
									new View.OnClickListener() {
										public void onClick(View v) {
											wfApi.markNoLongerRemind(PlatformApp.userName);
											dlg.close();
										}
									});
							dlg.setRightButton(getString(R.string.seeDetails),
									new View.OnClickListener() {
										public void onClick(View v) {
											// Both buttons turn the reminder off; this one also
											// opens the entrusted list with OPEN_TYPE 1.
											wfApi.markNoLongerRemind(PlatformApp.userName);
											Intent intent = new Intent();
											intent.setClass(MainActivity.this, EntrustApprovalActivity.class);
											intent.putExtra("OPEN_TYPE", "1");
											startActivity(intent);
											dlg.close();
										}
									});

							dlg.showDialog();
						}
					}
				});
			}
		} else {
			System.out.printf("isAuditor || PlatformApp.isApprovalAuditor\n");
		}
	}

	
	private void syncServerTime(){
		// Records when an offline session began, preferring server time, and ends the session if
		// the device clock reads earlier than the recorded start.
		long firstTime = PrefsStore.getBeginOfflineMTime(this, AppSession.userName);
		// If now is earlier than the stored start, LogoutDlg is shown with offlineTimeError and
		// nothing is recorded; with no stored start (0) this check never fires.
		if(System.currentTimeMillis() - firstTime < 0){
			Intent intent = new Intent(this, LogoutDlg.class);
			intent.putExtra("msg", getString(R.string.offlineTimeError));
			startActivity(intent);
			return;
		}

		// A start already recorded is kept; only the first call after it was reset to 0, in the
		// online path of onCreate or in onAuthorized, fetches a time.
		if (firstTime != 0)
			return;
		String url = "http://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp";
		// Asks a public timestamp service asynchronously, so the start time is stored later in one
		// of the two callbacks, not before this method returns.
		HttpClient.get().url(url).build().execute(new StringResponseCallback() {
			@Override
			public void onError(HttpError call, Exception e, int i) {
				// On network failure the local clock becomes the start time.
				PrefsStore.putOfflineMTime(MainActivity.this, AppSession.userName, System.currentTimeMillis());
			}

			@Override
			public void onSuccess(String s, int i) {
				try {
					// The reply's data field is itself a JSON string; its t value, parsed as a
					// long, replaces local time, and an absent t keeps local time. A malformed
					// reply throws and stores nothing, so the next call tries again.
					String strData = new JSONObject(s).getString("data");
					JSONObject timeJson = new JSONObject(strData);
					long newTime = System.currentTimeMillis();
					if(timeJson.has("t"))
						newTime= Long.valueOf(timeJson.getString("t"));
					PrefsStore.putOfflineMTime(MainActivity.this, AppSession.userName, newTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void registerReceivers() {
		// UpdateReceiver hears only in-process local broadcasts, while TimeTickReceiver is
		// registered with the system; onDestroy unregisters each from the same manager.
		updateReceiver = new UpdateReceiver(this);
		IntentFilter intentFilter = updateReceiver.createFilter();
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);

		timeTickReceiver = new TimeTickReceiver(this);
		IntentFilter tickFilter = timeTickReceiver.getIntentFilter();
		this.registerReceiver(timeTickReceiver, tickFilter);
	}

	// Build menu for offline mode
	private void buildOfflineMenu() {
		// Picks titles and icons from workflow mode, auditor status and offline login; unlike
		// buildMenu it ignores refusePermission, jsonPolicy, secure storage and the server
		// out-send flag, and adds the out-send tile whenever the login is online.
		if (PlatformApp.workflowMode) {
			if (PrefsStore.isAuditor(this, AppSession.userName) && PlatformApp.auditor) {
				if (PlatformApp.offlineLogin) {
					menuTitles = new String[] {
							getString(R.string.fileManager),
							getString(R.string.browser),
							getString(R.string.approvalManage),
							getString(R.string.entrustManage) };
					menuIcons = new int[] { R.drawable.sjgl,
							R.drawable.browser_new, R.drawable.smanger,
							R.drawable.wtsp };
				} else {
					menuTitles = new String[] {
							getString(R.string.fileManager),
							getString(R.string.browser),
							getString(R.string.approvalManage),
							getString(R.string.entrustManage),
							getString(R.string.OutSendManager) };
					menuIcons = new int[] { R.drawable.sjgl,
							R.drawable.browser_new, R.drawable.smanger,
							R.drawable.wtsp, R.drawable.outsend };
				}
			} else {
				if (PlatformApp.offlineLogin) {
					menuTitles = new String[] {
							getString(R.string.fileManager),
							getString(R.string.browser) };
					menuIcons = new int[] { R.drawable.sjgl,
							R.drawable.browser_new };

				} else {
					menuTitles = new String[] {
							getString(R.string.fileManager),
							getString(R.string.browser),
							getString(R.string.OutSendManager) };
					menuIcons = new int[] { R.drawable.sjgl,
							R.drawable.browser_new, R.drawable.outsend };
				}
			}
		} else {
			if (PlatformApp.offlineLogin) {
				menuTitles = new String[] { getString(R.string.fileManager),
						getString(R.string.browser) };
				menuIcons = new int[] { R.drawable.sjgl, R.drawable.browser_new };
			} else {
				menuTitles = new String[] {
						getString(R.string.fileManager),
						getString(R.string.browser),
						getString(R.string.approvalManage),
						getString(R.string.OutSendManager)
						};
				menuIcons = new int[] { R.drawable.sjgl,
						R.drawable.browser_new, R.drawable.smanger,
						R.drawable.outsend
						 };
			}
		}

		// Same copy loop as buildMenu; tiles are added in array order, so grid position matches
		// array index.
		menuItems.clear();
		for (int i = 0; i < menuIcons.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("itemImage", menuIcons[i]);
			item.put("itemText", menuTitles[i]);
			menuItems.add(item);
		}
	}

	// Build menu from the current permissions
	private void buildMenu() {
		// refusePermission wins over every other flag and leaves only the browser tile.
		if (PlatformApp.refusePermission) {
			menuTitles = new String[] { getString(R.string.browser) };
			menuIcons = new int[] { R.drawable.browser_new };
		} else if (PlatformApp.workflowMode) {
			// Workflow mode: auditors, with the per-user preference and the PlatformApp flag both
			// true, get approval and entrust tiles; others never do.
			if (PrefsStore.isAuditor(this, AppSession.userName) && PlatformApp.auditor) {
				// With out-send power the auditor gets all five tiles.
				if (PlatformApp.outSendResourcePower) {
					menuTitles = new String[] {
							getString(R.string.fileManager),
							getString(R.string.browser),
							getString(R.string.approvalManage),
							getString(R.string.entrustManage),
							getString(R.string.OutSendManager) };
					menuIcons = new int[] { R.drawable.sjgl,
							R.drawable.browser_new, R.drawable.smanger,
							R.drawable.wtsp, R.drawable.outsend };
				} else {
					// Without out-send power, approval and entrust tiles appear only when storage
					// is secure or jsonPolicy is off; otherwise just file manager and browser
					// remain.
					if (AppSession.isSecureStorage || !PlatformApp.jsonPolicy) {
						menuTitles = new String[] {
								getString(R.string.fileManager),
								getString(R.string.browser),
								getString(R.string.approvalManage),
								getString(R.string.entrustManage) };
						menuIcons = new int[] { R.drawable.sjgl,
								R.drawable.browser_new, R.drawable.smanger,
								R.drawable.wtsp };
					} else {
						menuTitles = new String[] {
								getString(R.string.fileManager),
								getString(R.string.browser) };
						menuIcons = new int[] { R.drawable.sjgl,
								R.drawable.browser_new };
					}
				}
			} else {
				// Non-auditors in workflow mode get file manager and browser, plus out-send when
				// the server granted it.
				if (PlatformApp.outSendResourcePower) {
					menuTitles = new String[] {
							getString(R.string.fileManager),
							getString(R.string.browser),
							getString(R.string.OutSendManager) };
					menuIcons = new int[] { R.drawable.sjgl,
							R.drawable.browser_new, R.drawable.outsend };
				} else {
					menuTitles = new String[] {
							getString(R.string.fileManager),
							getString(R.string.browser) };
					menuIcons = new int[] { R.drawable.sjgl,
							R.drawable.browser_new };
				}
			}
		} else {
			// Non-workflow offline login gives only file manager and browser, whatever the
			// out-send flag says.
			if (PlatformApp.offlineLogin) {
				menuTitles = new String[] { getString(R.string.fileManager),
						getString(R.string.browser) };
				menuIcons = new int[] { R.drawable.sjgl, R.drawable.browser_new };
			} else {
				 // Online with out-send power gives four tiles including approval. Example:
				 // online, not workflow, out-send false, isSecureStorage false, jsonPolicy true
				 // gives only file manager and browser.
				 if (PlatformApp.outSendResourcePower) {
					menuTitles = new String[] {
							getString(R.string.fileManager),
							getString(R.string.browser),
							getString(R.string.approvalManage),
							getString(R.string.OutSendManager) };
					menuIcons = new int[] { R.drawable.sjgl,
							R.drawable.browser_new, R.drawable.smanger,
							R.drawable.outsend };
				} else {
					if (AppSession.isSecureStorage || !PlatformApp.jsonPolicy) {
						menuTitles = new String[] {
								getString(R.string.fileManager),
								getString(R.string.browser),
								getString(R.string.approvalManage) };
						menuIcons = new int[] { R.drawable.sjgl,
								R.drawable.browser_new, R.drawable.smanger };
					} else {
						menuTitles = new String[] {
								getString(R.string.fileManager),
								getString(R.string.browser) };
						menuIcons = new int[] { R.drawable.sjgl,
								R.drawable.browser_new };
					}
				}
			}
		}

		// menuItems is null only after onDestroy; otherwise the same list is cleared so an
		// attached adapter keeps pointing at it.
		if (menuItems == null)
			menuItems = new ArrayList<HashMap<String, Object>>();
		else
			menuItems.clear();

		for (int i = 0; i < menuIcons.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("itemImage", menuIcons[i]);
			item.put("itemText", menuTitles[i]);
			menuItems.add(item);
		}
	}

	// Apply layout for big mode
	private void applyLayoutBig() {
		// Big mode. Heights passed to LayoutParams are raw pixels while text sizes are in sp, so
		// row heights do not scale with screen density the way text does.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		topLayout.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 200);
		nameLayout.setLayoutParams(nameLayoutParams);
		// Each text's height matches its row: 200, 185, 210 and 210 px for name, department,
		// company and offline.
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
		// The view's existing params object is reused and only width and height change, so its
		// other XML settings are kept.
		ViewGroup.LayoutParams txtNameParams = nameText.getLayoutParams();
		txtNameParams.height = 200;
		txtNameParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		nameText.setLayoutParams(txtNameParams);

		LinearLayout.LayoutParams imgNameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes left, top, right, bottom: the icon sits 90 px in and 75 px down.
		imgNameParams.setMargins(90, 75, 0, 0);
		nameIcon.setLayoutParams(imgNameParams);

		LinearLayout.LayoutParams deptLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 185);
		deptLayout.setLayoutParams(deptLayoutParams);
		deptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
		ViewGroup.LayoutParams txtDeptParams = deptText.getLayoutParams();
		txtDeptParams.height = 185;
		txtDeptParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		deptText.setLayoutParams(txtDeptParams);
		LinearLayout.LayoutParams imgDeptParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgDeptParams.setMargins(90, 45, 0, 0);
		deptIcon.setLayoutParams(imgDeptParams);

		LinearLayout.LayoutParams companyLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 210);
		companyLayout.setLayoutParams(companyLayoutParams);
		companyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
		ViewGroup.LayoutParams txtCompanyParams = companyText.getLayoutParams();
		txtCompanyParams.height = 210;
		txtCompanyParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		companyText.setLayoutParams(txtCompanyParams);

		LinearLayout.LayoutParams imgCompanyParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgCompanyParams.setMargins(90, 45, 0, 0);
		companyIcon.setLayoutParams(imgCompanyParams);

		LinearLayout.LayoutParams offlineLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 210);
		offlineLayout.setLayoutParams(offlineLayoutParams);
		offlineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
		ViewGroup.LayoutParams offlineTextParams = offlineText.getLayoutParams();
		offlineTextParams.height = 210;
		offlineTextParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		offlineText.setLayoutParams(offlineTextParams);
		LinearLayout.LayoutParams imgOfflineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgOfflineParams.setMargins(90, 45, 0, 0);
		offlineIcon.setLayoutParams(imgOfflineParams);
	}

	// Apply layout for normal mode
	private void applyLayoutNormal() {
		// nameLayout
		LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 120);
		// Normal mode: name row 120 px with 105 px text, other rows 84 px; 25 sp for the name and
		// 15 sp for the rest.
		nameLayout.setLayoutParams(nameLayoutParams);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		topLayout.setLayoutParams(layoutParams);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		ViewGroup.LayoutParams txtNameParams = nameText.getLayoutParams();
		txtNameParams.height = 105;
		txtNameParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		nameText.setLayoutParams(txtNameParams);
		LinearLayout.LayoutParams imgNameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgNameParams.setMargins(90, 28, 0, 0);
		nameIcon.setLayoutParams(imgNameParams);

		// deptLayout
		LinearLayout.LayoutParams deptLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 84);
		deptLayout.setLayoutParams(deptLayoutParams);
		deptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		ViewGroup.LayoutParams txtDeptParams = deptText.getLayoutParams();
		txtDeptParams.height = 84;
		txtDeptParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		deptText.setLayoutParams(txtDeptParams);
		LinearLayout.LayoutParams imgDeptParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgDeptParams.setMargins(90, 28, 0, 0);
		deptIcon.setLayoutParams(imgDeptParams);

		// companyLayout
		LinearLayout.LayoutParams companyLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 84);
		companyLayout.setLayoutParams(companyLayoutParams);
		companyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		ViewGroup.LayoutParams txtCompanyParams = companyText.getLayoutParams();
		txtCompanyParams.height = 84;
		txtCompanyParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		companyText.setLayoutParams(txtCompanyParams);
		LinearLayout.LayoutParams imgCompanyParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgCompanyParams.setMargins(90, 28, 0, 0);
		companyIcon.setLayoutParams(imgCompanyParams);

		// offLayout
		LinearLayout.LayoutParams offlineLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 84);
		offlineLayout.setLayoutParams(offlineLayoutParams);
		offlineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		ViewGroup.LayoutParams offlineTextParams = offlineText.getLayoutParams();
		offlineTextParams.height = 84;
		offlineTextParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		offlineText.setLayoutParams(offlineTextParams);
		LinearLayout.LayoutParams imgOfflineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgOfflineParams.setMargins(90, 28, 0, 0);
		offlineIcon.setLayoutParams(imgOfflineParams);
	}

	// Apply layout for mid mode
	private void applyLayoutMid() {
		// Mid mode: rows 190, 150, 150 and 160 px, with 35 sp name text and 20 sp for the others.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		topLayout.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 190);
		nameLayout.setLayoutParams(nameLayoutParams);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
		ViewGroup.LayoutParams txtNameParams = nameText.getLayoutParams();
		txtNameParams.height = 190;
		txtNameParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		nameText.setLayoutParams(txtNameParams);

		LinearLayout.LayoutParams imgNameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgNameParams.setMargins(90, 55, 0, 0);
		nameIcon.setLayoutParams(imgNameParams);

		// deptLayout
		LinearLayout.LayoutParams deptLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 150);
		deptLayout.setLayoutParams(deptLayoutParams);
		deptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		ViewGroup.LayoutParams txtDeptParams = deptText.getLayoutParams();
		txtDeptParams.height = 150;
		txtDeptParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		deptText.setLayoutParams(txtDeptParams);
		LinearLayout.LayoutParams imgDeptParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgDeptParams.setMargins(90, 30, 0, 0);
		deptIcon.setLayoutParams(imgDeptParams);

		// companyLayout
		LinearLayout.LayoutParams companyLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 150);
		companyLayout.setLayoutParams(companyLayoutParams);
		companyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		ViewGroup.LayoutParams txtCompanyParams = companyText.getLayoutParams();
		txtCompanyParams.height = 150;
		txtCompanyParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		companyText.setLayoutParams(txtCompanyParams);
		LinearLayout.LayoutParams imgCompanyParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgCompanyParams.setMargins(90, 30, 0, 0);
		companyIcon.setLayoutParams(imgCompanyParams);

		// offLayout
		LinearLayout.LayoutParams offlineLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 160);
		offlineLayout.setLayoutParams(offlineLayoutParams);
		offlineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		ViewGroup.LayoutParams offlineTextParams = offlineText.getLayoutParams();
		offlineTextParams.height = 160;
		offlineTextParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		offlineText.setLayoutParams(offlineTextParams);
		LinearLayout.LayoutParams imgOfflineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgOfflineParams.setMargins(90, 30, 0, 0);
		offlineIcon.setLayoutParams(imgOfflineParams);
	}

	// Apply layout for small mode
	private void applyLayoutSmall() {
		// Small mode: 100 px for the name row and 70 px for the others, text 15 and 10 sp, icons 8
		// px from the top.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		topLayout.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 100);
		nameLayout.setLayoutParams(nameLayoutParams);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		ViewGroup.LayoutParams txtNameParams = nameText.getLayoutParams();
		txtNameParams.height = 100;
		txtNameParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		nameText.setLayoutParams(txtNameParams);

		LinearLayout.LayoutParams imgNameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgNameParams.setMargins(90, 8, 0, 0);
		nameIcon.setLayoutParams(imgNameParams);

		// deptLayout
		LinearLayout.LayoutParams deptLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 70);
		deptLayout.setLayoutParams(deptLayoutParams);
		deptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		ViewGroup.LayoutParams txtDeptParams = deptText.getLayoutParams();
		txtDeptParams.height = 70;
		txtDeptParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		deptText.setLayoutParams(txtDeptParams);

		LinearLayout.LayoutParams imgDeptParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgDeptParams.setMargins(90, 8, 0, 0);
		deptIcon.setLayoutParams(imgDeptParams);

		// companyLayout
		LinearLayout.LayoutParams companyLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 70);
		companyLayout.setLayoutParams(companyLayoutParams);
		companyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		ViewGroup.LayoutParams txtCompanyParams = companyText.getLayoutParams();
		txtCompanyParams.height = 70;
		txtCompanyParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		companyText.setLayoutParams(txtCompanyParams);

		LinearLayout.LayoutParams imgCompanyParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgCompanyParams.setMargins(90, 8, 0, 0);
		companyIcon.setLayoutParams(imgCompanyParams);

		// offLayout
		LinearLayout.LayoutParams offlineLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 70);
		offlineLayout.setLayoutParams(offlineLayoutParams);
		offlineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		ViewGroup.LayoutParams txtOfflineParams = offlineText.getLayoutParams();
		txtOfflineParams.height = 70;
		txtOfflineParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		offlineText.setLayoutParams(txtOfflineParams);

		LinearLayout.LayoutParams imgOfflineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgOfflineParams.setMargins(90, 8, 0, 0);
		offlineIcon.setLayoutParams(imgOfflineParams);
	}

	private void applyLayoutForMode() {

		// Unknown layoutMode values use the normal layout, matching the tile-layout fallback in
		// refreshGrid.
		switch (layoutMode) {
		case 0:
			applyLayoutNormal();
			break;
		case 1:
			applyLayoutBig();
			break;
		case 2:
			applyLayoutMid();
			break;
		case 3:
			applyLayoutSmall();
			break;
		default:
			applyLayoutNormal();
			break;
		}


	}

	private boolean isDoubleClick() {
		// Shared by the setting button and the grid, so a tap on one blocks the other for 900 ms.
		long currentTime = System.currentTimeMillis();
		long timeDiff = currentTime - lastClickTime;
		// Taps at t=1000 and t=1500 differ by 500, so the second returns true and lastClickTime
		// stays 1000; a tap at t=2000 differs by 1000, returns false and becomes the new
		// reference. A zero or negative difference counts as a new tap.
		if (0 < timeDiff && timeDiff < 900) {
			return true;
		}

		lastClickTime = currentTime;
		return false;
	}

	private void refreshOnResult() {
		// Runs when a child screen opened with request code 1004 returns; offline or non-workflow
		// sessions skip the server check.
		if (PlatformApp.offlineLogin || !PlatformApp.workflowMode)
			return;
		// Snapshot taken before the check; the listener compares PlatformApp.auditor against it
		// after the reply.
		appAuthorized = PlatformApp.auditor;
		final WorkflowApi wfApi = new WorkflowApi(this);
		wfApi.postAuditor();
		wfApi.setAuditorPostListener(new WorkflowApi.AuditorPostListener() {
			@Override
			public void onAuditorChecked(boolean success, String rawJson) {
				// The menu is rebuilt only when the check succeeded and the auditor flag changed;
				// invalidateViews redraws from menuItems, which buildMenu refilled in place.
				if (success && appAuthorized != PlatformApp.auditor) {
					buildMenu();
					if (appGrid != null) {
						appGrid.invalidateViews();
					}
				}
			}
		});
	}

	public void refreshGridView() {
		// Public so code outside this class can redraw tiles after flags change; it rebuilds from
		// the current flags and redraws only if a grid exists.
		buildMenu();
		if (appGrid != null) {
			appGrid.invalidateViews();
		}
	}

	private void onAuthorized() {
		// Leaves offline mode: restores the user id, hides the remaining time, stores
		// offline=false and clears the start time so a later offline login records a fresh start
		// in syncServerTime.
		PlatformApp.userName = PrefsStore.getUserId(this);
		PlatformApp.offlineLogin = false;
		showOfflineRemaining(0);
		PrefsStore.putOfflineModel(this, AppSession.userName, false);
		PrefsStore.putOfflineMTime(this, AppSession.userName, 0);
		// checkAuthState resets the out-send flags, attaches a new adapter and queries the server;
		// the buildMenu that follows refills the list that adapter uses.
		checkAuthState();
		buildMenu();
		if (appGrid != null) {
			appGrid.invalidateViews();
		}
	}

	private boolean startVpnService() {
		if(AppSession.appGateEnabled && AppSession.appGateAgentList!=null && AppSession.appGateAgentList.size()>0){
			String urlFmt = "http://%s:%d";

			for(AppGateAgent agent:AppSession.appGateAgentList){
				urlFmt = String.format("http://%s:%d",agent.host,agent.port);
				break;
			}
			// An unchanged format string means no agent was formatted, and the service is not
			// started.
			if(urlFmt.equals("http://%s:%d")) {
				return false;
			}
			// The proxy URL and the whole agent list reach the service through static fields set
			// before startService.
			LocalVpnService.proxyUrl = urlFmt;
			LocalVpnService.appGateAgents = AppSession.appGateAgentList;
			Intent intent = new Intent(this, LocalVpnService.class);
			startService(intent);
			return true;
		}
		return false;
	}

	public void showOfflineRemaining(long remainSeconds) {
		// Takes seconds: 125 shows as 2 minutes 5 seconds through the remainOfftime format, with
		// both parts cast to int.
		if (PlatformApp.offlineLogin && remainSeconds > 0) {
			offlineText.setVisibility(View.VISIBLE);
			offlineIcon.setVisibility(View.VISIBLE);
			long mint = remainSeconds / 60;
			long sec = remainSeconds % 60;
			offlineText.setText(String.format(Locale.CHINESE,
					getString(R.string.remainOfftime), (int)mint, (int)sec));
		} else {
			// When not offline or no time is left, both offline views are hidden and the plain
			// title is restored, dropping any offline suffix set in initViews.
			String title = "";
			if (PlatformApp.nameDisplayMode == 1)
				title = AppSession.userName;
			else if (PlatformApp.nameDisplayMode == 2) {
				title = PlatformApp.userNickName;
			}

			nameText.setText(title);

			offlineText.setVisibility(View.GONE);
			offlineIcon.setVisibility(View.GONE);
		}
	}

	// Re-checks the approval authority, then leaves offline mode
	public void checkLoginAndStart() {
		// In workflow mode onAuthorized runs only after a successful auditor check; a failed check
		// leaves the session offline.
		if (PlatformApp.workflowMode) {
			final WorkflowApi wfApi = new WorkflowApi(this);
			wfApi.postAuditor();
			wfApi.setAuditorPostListener(new WorkflowApi.AuditorPostListener() {
				@Override
				public void onAuditorChecked(boolean success, String rawJson) {
					if (success)
						onAuthorized();
				}
			});

		} else {
			// Outside workflow mode the user is marked auditor without a server call.
			PlatformApp.auditor = true;
			onAuthorized();
		}
	}

	@Override
	public Resources getResources() {
		// Any font scale other than 1 is reset to the default configuration on each call, so the
		// system font-size setting does not change text here; sizes come from layoutMode instead.
		Resources res = super.getResources();
		if (res.getConfiguration().fontScale != 1) {
			Configuration config = new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
		return res;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Case 1004 equals SETTING_CODE and covers every child screen opened from the grid or the
		// setting button.
		switch (requestCode) {
		// Request 0 is not started in this class; a RESULT_OK for it shows the passcode-set toast.
		case 0:
			if (resultCode == RESULT_OK)
				Toast.makeText(getApplicationContext(),
						getString(R.string.passcode_set), Toast.LENGTH_SHORT)
						.show();
			break;

		case 1004:
			this.refreshOnResult();
			break;
		case LDVPN_REQUST_CODE:
			// Consent granted starts the service and stores VPN = 1, so the next launch starts it
			// without asking; refusal stores 0, so later launches skip the VPN.
			if (resultCode == RESULT_OK) {
				startVpnService();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("VPN", 1);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("VPN", 0);
				editor.commit();
				ToastUtils.showToastText(MainActivity.this, Toast.LENGTH_SHORT,
						getString(R.string.open_vpn_fail));
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A non-default font scale goes through getResources, which resets it before the
		// superclass handles the change.
		if (newConfig.fontScale != 1)
			getResources();
		super.onConfigurationChanged(newConfig);
	}
	 	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Clearing the saved fragments entry keeps the support library from restoring old
		// fragments when the activity is recreated.
		if (savedInstanceState != null)
			savedInstanceState.putParcelable("android:support:fragments", null);

		super.onCreate(savedInstanceState);
		PlatformApp.addActivity(this);
		setContentView(R.layout.activity_main);
		StatusBarUtil.setStatusBarTint(this, getResources().getColor(
				R.color.seek_thumb), 0);
		Intent intent = getIntent();
		// An EXIT extra closes this screen right away, after it was registered with
		// PlatformApp.addActivity.
		boolean keyBackPushed = intent.getBooleanExtra("EXIT", false);
		if (keyBackPushed) {
			finish();
			return;
		}
		// Restricted mode: header, a browser-only grid and the setting button; layoutMode is still
		// 0 here, and none of the receivers, VPN or server checks below run.
		if (PlatformApp.refusePermission) {
			initViews();
			refreshGrid();
			ImageView setView = (ImageView)findViewById(R.id.btn_setting);
			setView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 if (isDoubleClick()) {
					            return;
					        }

					Intent intent = new Intent();
					intent.setClass(MainActivity.this, SettingActivity.class);
					startActivityForResult(intent, SETTING_CODE);
				}

				 
			});
			return;
		}
		// Snapshot for refreshOnResult, then the saved font size picks the layout mode used by
		// initViews and the grid.
		appAuthorized = PlatformApp.auditor;
		layoutMode = AppSession.fontSizeIndex;
 

		DebugLog.logErrorTag("---离线模式", "isOfflineModel: " + PlatformApp.offlineLogin);
		
		// Offline: record the session start, reset the app badge to 0 and check remaining offline
		// time. Online: clear the stored start so the next offline session starts fresh.
		if (PlatformApp.offlineLogin) {
			syncServerTime();
			Intent cintent = new Intent(this, BadgeIntentService.class);
			cintent.putExtra("badgeCount", 0);
			startService(cintent);

			AppUtils.checkOfflineTime(this, null);
		} else {
			PrefsStore.putOfflineMTime(this, AppSession.userName, 0);
			
			
		}
		// Stores, per user, whether this login is offline.
		PrefsStore.putOfflineModel(this, AppSession.userName,
				PlatformApp.offlineLogin);
		
		ImageView setView = (ImageView)findViewById(R.id.btn_setting);
		// Opens settings for a result; the double-tap guard shares lastClickTime with the grid.
		setView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if (isDoubleClick()) {
				            return;
				        }

				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SettingActivity.class);
				startActivityForResult(intent, SETTING_CODE);
			}

			 
		});

		// Receivers are registered only on this path; onDestroy unregisters whichever exist.
		registerReceivers();

		// clear the device token when notifications are off
		if (!PrefsStore.isNotifi(this, AppSession.userName)) {
			 CloudServerClient https = CloudServerClient.getInstance(this);
			 https.updateDeviceToken(AppSession.userName,"");
		}

		// LogManager and X5Initializer start only after the restricted-mode return above.
		LogManager logManager = LogManager.getInstance(getApplicationContext());
		logManager.start();
		X5Initializer.initialize();

		// 当前app权限检查
		 if
		 ((ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED)
		 || (ContextCompat.checkSelfPermission(
		 this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)||
		 (ContextCompat.checkSelfPermission(
		 this,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED))
		 ActivityCompat.requestPermissions(this, new
		 String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission
		 .WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
		 1011);

		 
		final int saveLang = PrefsStore.getLanguage(MainActivity.this);

		// Language work runs when the saved language differs from the app's, is unset (-1), or was
		// flagged as changed.
		if(PlatformApp.languageCode != saveLang ||  saveLang == -1 ||  PlatformApp.languageChanged){
			
			Runnable runRenameThread = new Runnable(){
				@Override
				public void run() {

					  
					    // Runs on a worker thread, renaming folders before the language is
					    // reported.
					    AppSession.renameFolders(MainActivity.this);
	 
						int lauguage = 0;
						PlatformApp.languageChanged = false;
						lauguage = PrefsStore.getLanguage(MainActivity.this);
						String lang = "EN";
						// Codes map 2 to TW, 3 to EN and anything else to CN.
						if(lauguage == 2)
						  lang = "TW";
						else if(lauguage == 3)
						  lang = "EN";
						else
						  lang = "CN";
						
						// Code 0 follows the system locale: zh_TW gives 2 and TW, en_US gives 3
						// and EN, zh_CN gives 1 and CN, and an unmatched locale stays 0 with CN.
						if (lauguage == 0) {
							String appLocale = PlatformApp.appLocale.toString();
							if (appLocale.contains("zh_CN")) {
								lauguage = 1;
								lang = "CN";
							} else if(appLocale.contains("zh")
									&& !appLocale.contains("zh_CN")){
								lauguage = 2;
								lang = "TW";
							}else if (appLocale.contains("en")) {
								lauguage = 3;
								lang = "EN";
							}
							
						}
						
						// Workflow mode sends the language tag to WorkflowApi; otherwise the
						// numeric code goes to CloudServerClient.queryStatus, whose result is only
						// logged.
						if(PlatformApp.workflowMode){
							WorkflowApi api = new WorkflowApi(MainActivity.this);
							api.updateAppLanguage(AppSession.userName,lang);
							DebugLog.logErrorTag("---独立审批","上传语言："+lang);
						}else {
							int setLanguageResult;
							setLanguageResult = CloudServerClient.queryStatus(MainActivity.this, lauguage);
							DebugLog.logErrorTag( "---APP服务器","上传语言状态："+setLanguageResult);
						}
					
				}};
			   new Thread(runRenameThread).start();
			
		}
 
	
		// Order matters: startVpnGate assigns prefs, which checkPasswordEmpty needs, and initViews
		// must precede any grid build because the grid code hides the progress bar it finds.
		checkEntrustedApprovals();
		startVpnGate();
		// The empty-password prompt is checked only when ftpPort is 0.
		if (PlatformApp.ftpPort == 0)
			checkPasswordEmpty();

		initViews();
		// Offline builds the grid once here with the same layout mapping as refreshGrid; online,
		// checkAuthState shows it and updates it after the server replies.
		if (PlatformApp.offlineLogin) {
			buildOfflineMenu();
			ArrayList<HashMap<String, Object>> listItems = menuItems;
			int itemLayout = R.layout.gvapp_item;
			if (layoutMode != 0) {
				if (layoutMode == 1)
					itemLayout = R.layout.gvapp_item_big;
				else if (layoutMode == 2)
					itemLayout = R.layout.gvapp_item_mid;
				else if (layoutMode == 3)
					itemLayout = R.layout.gvapp_item_small;
			}
			String[] from = { "itemImage", "itemText" };
			int[] to = { R.id.ItemImage, R.id.ItemText };
			SimpleAdapter appGridAdapter = new SimpleAdapter(this, listItems,
					itemLayout, from, to);
			appGrid = (GridView) findViewById(R.id.gvApp);
			appGrid.setAdapter(appGridAdapter);
			appGrid.setOnItemClickListener(itemClickListener);
			progressBarLayout.setVisibility(View.GONE);

		} else {
			checkAuthState();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the VPN listener added in startVpnGate before the activity is torn down.
		LocalVpnService.removeStateListener(this);
		super.onDestroy();
		// After this menuItems is null, so a later buildMenu would allocate a new list.
		menuItems.clear();
		menuItems = null;
		if (appGrid != null) {
			appGrid.getAdapter();
			appGrid.setAdapter(null);
			appGrid.destroyDrawingCache();
			appGrid = null;
		}
		itemClickListener = null;
		// Unregister errors, such as a receiver that was never registered, are caught and only
		// printed.
		try {
			if (updateReceiver != null) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);

			}
			if (timeTickReceiver != null) {
				unregisterReceiver(timeTickReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts MPService when AppSession holds no reference to it; for one manufacturer, matched
		// by Build.MANUFACTURER, startForegroundService is used instead of startService.
		if (AppSession.mpService == null) {
			Intent intent=new Intent();
			intent.setClass(PlatformApp.getAppContext(),MPService.class);
			intent.putExtra("SourceType", "FROME PLARTFORM");

			if(android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				startForegroundService(intent);
			} else {
				startService(intent);
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context goes through LocaleWrapper before anything else uses it, so getString
		// and resources in this activity come from the wrapped context.
		super.attachBaseContext(LocaleWrapper.wrap(newBase));
	}
	
	/**
	 * VPN state changes are received but not acted on.
	 */
	@Override
	public void onVpnStateChanged(String status, Boolean isRunning) {
		
	}

	/**
	 * VPN messages are received and ignored.
	 */
	@Override
	public void onVpnMessage(String msg) {
		
	}
	
	/**
	 * Dispatches by comparing the tile label with localized strings, so a tile opens the right
	 * screen only if its title came from the same string resource.
	 */
	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowid) {
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);

			// The double-tap check runs after the item is fetched; a rejected tap does nothing.
			if (isDoubleClick()) {
		            return;
		        }

			if (item.get("itemText").toString()
					.equals(getString(R.string.fileManager))) {

				Intent intent = new Intent();
				intent.setClass(MainActivity.this, FileBrowser.class);
				// File manager uses SETTING_CODE, which is 1004 like the other launches, so every
				// return goes through refreshOnResult.
				startActivityForResult(intent, SETTING_CODE);
			} else if (item.get("itemText").toString()
					.equals(getString(R.string.browser))) {
				Intent browserIntent = new Intent();
				browserIntent.setClass(MainActivity.this, com.jalbero.mobileplatform.browser.MainActivity.class);
				startActivityForResult(browserIntent, 1004);
			} else if (item.get("itemText").toString()
					.equals(getString(R.string.approvalManage))) {  
				 Intent intent = new Intent();
				// Approval tile: outside workflow mode it opens ApprovalMainActivity; in workflow
				// mode only auditors open AloneApprovalActivity, others get a not-authorized
				// toast.
				if (!PlatformApp.workflowMode) {
						intent.setClass(MainActivity.this, ApprovalMainActivity.class);
						startActivityForResult(intent, 1004);
						DebugLog.logDebugTag( "---Test 集成界面",
								"ApprovalMainActivity startActivity---");
				} else if(PlatformApp.auditor){
					 intent.setClass(MainActivity.this, AloneApprovalActivity.class);
					startActivityForResult(intent, 1004);
				}else {
					
					ToastUtils.showToastText(MainActivity.this, Toast.LENGTH_SHORT,
							getString(R.string.notAuthor));
				}
			}  else if (item.get("itemText").toString()
					.equals(getString(R.string.entrustManage)))	{
				 	// Entrust tile opens the entrusted list without the OPEN_TYPE extra that the
				 	// reminder dialog sets.
				 	Intent intent = new Intent();
				 	intent.setClass(MainActivity.this, EntrustApprovalActivity.class);
				    startActivityForResult(intent, 1004);
			}else if (item.get("itemText").toString()
					.equals(getString(R.string.OutSendManager)))	{
			 	  // Out-send tile opens OutSendManageActivity; it exists only when a menu builder
			 	  // added it.
			 	  Intent intent = new Intent();
			 	  intent.setClass(MainActivity.this, OutSendManageActivity.class);
			      startActivityForResult(intent, 1004);
		}
		  
		}
	}
}
