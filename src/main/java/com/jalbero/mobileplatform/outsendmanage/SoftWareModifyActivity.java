/*
 * Edits an existing trusted-software entry or adds a new one. In edit mode the form is prefilled
 * from the shared PlatformApp.deviceConfig. In add mode the form starts blank and the new entry is
 * tied to the Uuid extra. On submit, local validation runs first, then a confirm dialog, then a
 * signed request through CloudServerClient. A listener matched to the request path reads the JSON
 * status: "200" sets resultCode to 0 and finishes the screen, and any other status shows a
 * localized error. Every exit passes the current resultCode back to the caller, and onDestroy
 * clears the shared entry.
 */
package com.jalbero.mobileplatform.outsendmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.approval.InputHintContentActivity;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ShSwitchView;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.ErrorMessages;
import app.manager.ResultCallback;
import app.model.ApiConstants;
import app.util.KeyboardUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 软件功能修改添加
 */
public class SoftWareModifyActivity extends BaseActivity {
	private View midDivider;
	private Button cancelButton, modifyButton;
	private TextView titleText;
	private RelativeLayout hintContentLayout;
	private EditText softwareNameEdit, digitalSignerEdit, fingerprintEdit;
	private ShSwitchView enableSwitch, digitalSignerSwitch,
			softFingerprintSwitch;
	/**
	 * Stays -1 (the value of Activity.RESULT_OK) unless a server reply has status "200", which
	 * sets it to 0; every exit path passes the current value to setResult.
	 */
	private int resultCode = -1;// 修改成功为0
	private String uuid;
	/**
	 * Read from the "Mode" extra, defaulting to 0. Value 0 edits the entry in
	 * PlatformApp.deviceConfig, and any other value adds a new entry under the intent's Uuid.
	 */
	private int mode = 0;// 修改为0，否则为添加
	private TextView hintContentText;
	/**
	 * Set only on the edit path; the add path signs into a local variable of the same name.
	 */
	private String signature;

	/**
	 * 初始化标题栏样式
	 *
	 */
	private void initTitleStyle() {
		// Maps the font index as follows: 0 and any unknown value give medium, 1 gives extra
		// large, 2 gives large and 3 gives small.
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
	 * 小号字体
	 */
	private void setTitleSizeSmall() {
	}

	private void setTitleSizeMedium() {
	}

	private void setTitleSizeLarge() {
	}

	private void setTitleSizeXLarge() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformApp.addActivity(this);
		setContentLayout(R.layout.activity_software_modify);
		// The mode must be read before initViews, which uses it to choose the prefill, the title
		// and the button text.
		readIntent();
		initViews();
		initTitleStyle();
		initTitleBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared entry when the screen is destroyed, whether or not the change was
		// saved.
		PlatformApp.deviceConfig = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// Setting the result before the superclass handles the key makes a back press return
			// the current resultCode.
			setResult(resultCode, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void readIntent() {
		Intent intent = getIntent();
		mode = intent.getIntExtra("Mode", 0);
		// uuid is used only by the add path.
		uuid = intent.getStringExtra("Uuid");
	}

	/**
	 * 初始化标题栏内容
	 */
	private void initTitleBar() {
		setTitleAction(0, -11,
				getString(R.string.softwareDetails), null);
		setTitleAction(-1, -11, null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						setResult(resultCode, intent);
						finish();

					}
				});
		rightText.setVisibility(View.GONE);
	}

	private void initViews() {
		midDivider = findViewById(R.id.view_mid1);
		midDivider.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.txt_title);
		softwareNameEdit = (EditText) findViewById(R.id.edit_softwarename);
		digitalSignerEdit = (EditText) this.findViewById(R.id.edit_digitalSigner);
		fingerprintEdit = (EditText) this
				.findViewById(R.id.edit_softFingerprint);

		String softwareNameText = "";
		String digitalSignerText = "";
		String softFingerprintText = "";
		int useEnableCheck = 0;
		int digitalSigner = 0;
		int softFingerprint = 0;
		String hintContent = "";

		// The form is prefilled only when editing and a shared entry exists; otherwise every field
		// starts blank and every switch starts off.
		if (PlatformApp.deviceConfig != null && mode == 0) {
			softwareNameText = PlatformApp.deviceConfig.getDescription();
			digitalSignerText = PlatformApp.deviceConfig.getCompanyName();
			softFingerprintText = PlatformApp.deviceConfig.getVersion();
			// The entry's type, level and size carry the three switch states, and a switch is on
			// only for the exact value 1; for example, a level of 2 leaves the signer switch off.
			useEnableCheck = PlatformApp.deviceConfig.getType();
			digitalSigner = PlatformApp.deviceConfig.getLevel();
			softFingerprint = PlatformApp.deviceConfig.getSize();
			hintContent = PlatformApp.deviceConfig.getDisplayName();
		}
		softwareNameEdit.setText(softwareNameText);
		digitalSignerEdit.setText(digitalSignerText);
		fingerprintEdit.setText(softFingerprintText);

		enableSwitch = (ShSwitchView) this.findViewById(R.id.use_enable_check);
		enableSwitch.setOn(useEnableCheck == 1 ? true : false);
		enableSwitch
				.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
					@Override
					public void onSwitchStateChanged(boolean state) {
						// Each listener writes the new state back to its own switch.
						enableSwitch.setOn(state);
					}
				});

		digitalSignerSwitch = (ShSwitchView) this
				.findViewById(R.id.use_digitalSigner);
		digitalSignerSwitch.setOn(digitalSigner == 1 ? true : false);
		digitalSignerSwitch
				.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
					@Override
					public void onSwitchStateChanged(boolean state) {
						digitalSignerSwitch.setOn(state);
					}
				});

		softFingerprintSwitch = (ShSwitchView) this
				.findViewById(R.id.use_softFingerprint);
		softFingerprintSwitch.setOn(softFingerprint == 1 ? true : false);
		softFingerprintSwitch
				.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
					@Override
					public void onSwitchStateChanged(boolean state) {
						softFingerprintSwitch.setOn(state);
					}
				});

		this.cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new CancelClickListener());
		// With the cancel button hidden, the back key and the title-bar back action are the ways
		// to leave without submitting.
		cancelButton.setVisibility(View.GONE);
		modifyButton = (Button) findViewById(R.id.btn_modify);
		modifyButton.setOnClickListener(new ModifyClickListener());

		hintContentText = (TextView) this.findViewById(R.id.hint_content);
		hintContentText.setText(hintContent);

		hintContentLayout = (RelativeLayout) this
				.findViewById(R.id.lay_hint_content);
		hintContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SoftWareModifyActivity.this,
						InputHintContentActivity.class);
				// 14 is sent both as an extra and as the request code, and onActivityResult
				// accepts a result only for 14 with RESULT_OK.
				intent.putExtra("requestCode", 14);
				intent.putExtra("hintContent", hintContentText.getText()
						.toString());
				startActivityForResult(intent, 14);
			}
		});

		if (mode == 0) {
			titleText.setText(getString(R.string.ModifyTrustSoftWare));
			modifyButton.setText(getString(R.string.modify_btn));
		} else {
			titleText.setText(getString(R.string.add_trustsoftware));
			modifyButton.setText(getString(R.string.addBtn));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, including a cancelled hint edit, leaves the hint text unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 14) {
			hintContentText.setText(data.getStringExtra("hintContent"));
		}
	}

	/* ************************************ 界面组件监听类 *********************************************/

	/**
	 * @Description: 取消按钮监听类
	 */
	class CancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			setResult(resultCode, intent);
			finish();
		}
	}

	/**
	 * @Description: 修改按钮监听类
	 */
	class ModifyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			KeyboardUtils.hideKeyboard(SoftWareModifyActivity.this);
			// The checks run in this order: at least one switch must be on, each switch that is on
			// needs non-blank text, and the hint must be non-blank. For example, with only the
			// signer switch on and the signer field blank, msg_software_empty2 is shown, while the
			// blank name and fingerprint fields are ignored.
			if (!enableSwitch.isChecked() && !digitalSignerSwitch.isChecked()
					&& !softFingerprintSwitch.isChecked()) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.msg_software_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if ((enableSwitch.isChecked() && softwareNameEdit.getText()
					.toString().trim().equals(""))
					|| (digitalSignerSwitch.isChecked() && digitalSignerEdit
					.getText().toString().trim().equals(""))
					|| (softFingerprintSwitch.isChecked() && fingerprintEdit
					.getText().toString().trim().equals(""))) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.msg_software_empty2),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (hintContentText.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.msg_software_empty3),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Nothing is sent until the user confirms in this dialog.
			final ConfirmDialog dialog = new ConfirmDialog(SoftWareModifyActivity.this);
			dialog.setTitle(R.string.note);
			dialog.setMessage(mode == 0 ? getString(R.string.ModifyBtnNote)
					: getString(R.string.AddBtnNote));
			dialog.setNegativeButton(null);
			dialog.setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same millisecond value is used in the signature string and passed as the
					// request time, so the two agree.
					long milis = System.currentTimeMillis();
					String timestamp = milis + "";
					String clientToken = PlatformApp.companyNumber;
					if (mode == 0) {
						CloudServerClient cls = CloudServerClient
								.getInstance(SoftWareModifyActivity.this);
						// 请求签名：应用密钥+令牌+时间戳的MD5
						signature = CloudServerClient.md5Hex("YOUR_APP_KEY" + clientToken + timestamp);
						try {
							// The edit path reads the record id and uuid from the shared
							// configuration, so PlatformApp.deviceConfig must be non-null whenever
							// mode is 0.
							cls.modifyTrustSoftware(
									PlatformApp.deviceConfig.getRecordId(),
									PlatformApp.deviceConfig.getUuid(),
									enableSwitch.isChecked() ? 1 : 0,
									digitalSignerSwitch.isChecked() ? 1 : 0,
									softFingerprintSwitch.isChecked() ? 1 : 0,
									hintContentText.getText().toString(),
									softwareNameEdit.getText().toString(),
									digitalSignerEdit.getText().toString(),
									fingerprintEdit.getText().toString(),
									clientToken, AppSession.userId, signature, milis);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The listener is attached after the request call, and it ignores any
						// response whose request path is not the modify path.
						cls.setListener(new ResultCallback() {
							@Override
							public void onResult(String request, boolean success,
												 String message) {
								if (request.equals(ApiConstants.modifySoftWarePath)) {
									if (success) {
										try {
											JSONObject jObject = new JSONObject(
													message);
											String status = jObject
													.getString("status");
											// Status "200" sets resultCode to 0 and finishes the
											// screen. Any other numeric status is turned into a
											// localized message. A non-numeric status makes
											// Integer.valueOf throw, which reaches the catch and
											// shows the generic data-error toast.
											if (status.equals("200")) {
												resultCode = 0;
												ToastUtils.showInfoToast(
														currentActivity,
														getString(R.string.actionSuc));
												Intent intent = new Intent();
												setResult(resultCode, intent);
												finish();
											} else {
												String msg;
												msg = ErrorMessages
														.localizeErrorCode(
																SoftWareModifyActivity.this,
																Integer.valueOf(status));
												ToastUtils.showToastText(SoftWareModifyActivity.this, -1, msg);
											}
										} catch (Exception ex) {
											ToastUtils.showToastText(SoftWareModifyActivity.this, -1, "数据异常!!!");
											ex.printStackTrace();

										}
									} else {
										// A failed call shows the execution-failure text and keeps
										// the screen open, with resultCode unchanged.
										ToastUtils.showToastText(SoftWareModifyActivity.this, -1, getString(R.string.actionExecuFail));
									}
								}
							}
						});
					} else {// 添加
						CloudServerClient cls = CloudServerClient
								.getInstance(SoftWareModifyActivity.this);
						String signature = CloudServerClient.md5Hex("YOUR_APP_KEY" + clientToken + timestamp);
						try {
							// The add path sends null for the record id and the Uuid extra in
							// place of the shared configuration's values.
							cls.addTrustedSoftware(
									null,
									uuid,enableSwitch.isChecked() ? 1 : 0,
									digitalSignerSwitch.isChecked() ? 1 : 0,
									softFingerprintSwitch.isChecked() ? 1 : 0,
									hintContentText.getText().toString(),
									softwareNameEdit.getText().toString(),
									digitalSignerEdit.getText().toString(),
									fingerprintEdit.getText().toString(),
									clientToken, AppSession.userId, signature, milis);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						cls.setListener(new ResultCallback() {
							@Override
							public void onResult(String request, boolean success,
												 String message) {
								// Responses are handled the same way as in the edit path, but only
								// for the add path.
								if (request.equals(ApiConstants.addSoftWarePath)) {
									if (success) {
										try {
											JSONObject jObject = new JSONObject(
													message);
											String status = jObject
													.getString("status");
											if (status.equals("200")) {
												resultCode = 0;
												ToastUtils.showInfoToast(
														currentActivity,
														getString(R.string.actionSuc));
												Intent intent = new Intent();
												setResult(resultCode, intent);
												finish();
											} else {
												String msg;
												msg = ErrorMessages
														.localizeErrorCode(
																SoftWareModifyActivity.this,
																Integer.valueOf(status));
												ToastUtils.showToastText(SoftWareModifyActivity.this, -1, msg);
											}
										} catch (Exception ex) {
											ToastUtils.showToastText(SoftWareModifyActivity.this, -1, "数据异常!!!");
											ex.printStackTrace();

										}
									} else {
										ToastUtils.showToastText(SoftWareModifyActivity.this, -1, getString(R.string.actionExecuFail));
									}
								}
							}
						});
					}
					dialog.show();
				}
			});
		}
	}

}
