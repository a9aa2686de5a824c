/*
 * Form screen that adds or modifies a customer's eight-character machine code on the cloud server.
 * readExtras takes the mode (0 modifies, anything else adds) and the prefilled customer, code and
 * uuid from the launching intent. initViews fills the form from them, so it must run after
 * readExtras. The modify button validates the input and asks for confirmation. It then sends a
 * signed request through the CloudServerClient singleton and registers a callback that finishes
 * the screen on server status "200". resultCode starts at -1 and becomes 0 only on that success;
 * the title back action, the cancel button, the back key and the success path all hand it to
 * setResult.
 */
package com.jalbero.mobileplatform.outsendmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.ErrorMessages;

import app.manager.ResultCallback;

import app.model.ApiConstants;

import app.util.KeyboardUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineCodeModifyActivity extends BaseActivity
{
	/**
	 * Stays -1 unless the server answers status "200", so the caller can tell whether anything
	 * changed.
	 */
	private int resultCode = -1;
	private TextView titleText;
	private View middleView;
	private EditText usernameEdit;
	private EditText machineCodeEdit;
	private Button cancelButton;
	private Button modifyButton;
	/**
	 * Overwritten from the "Mode" extra; 0 means modify and any other value means add.
	 */
	private int mode = 0;
	private String customer;
	private String machineCode;
	private String uuid;
	private String signature;

	private void initTitleStyle()
	{
		// The title size level comes from AppSession.fontSizeIndex. Values 0 and anything outside 0–3
		// both map to medium.
		int textSizeLevel = AppSession.fontSizeIndex;
		switch (textSizeLevel)
		{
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

	private void setTitleSizeXLarge(){
	}

	private void setTitleSizeMedium(){
	}

	private void setTitleSizeLarge(){
	}

	private void setTitleSizeSmall(){
	}

	private void setupTitleBar()
	{
		setTitleAction(0, -11, getString(R.string.machineCodeTitle), null);
		// The title back action returns the current resultCode, which is -1 unless a request
		// already succeeded.
		setTitleAction(-1, -11, null, new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent();
				setResult(resultCode, intent);
				finish();
			}
		});

		rightText.setVisibility(View.GONE);
	}

	private void initViews()
	{

		titleText = (TextView) findViewById(R.id.txt_title);
		middleView = (View) findViewById(R.id.view_mid1);
		middleView.setVisibility(View.GONE);
		usernameEdit = (EditText) findViewById(R.id.edit_username);
		machineCodeEdit = (EditText) findViewById(R.id.edit_machinecode);

		// In add mode the prefilled customer and code are discarded, so the form starts empty even
		// if the extras carried values.
		if (mode == 0)
		{
			titleText.setText(getString(R.string.ModifyMachineCode));
		}
		else
		{

			titleText.setText(getString(R.string.addMachineCode));
			customer = "";
			machineCode = "";
		}
		usernameEdit.setText(customer);
		machineCodeEdit.setText(machineCode);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new CancelClickListener());
		// Hidden, though its listener stays attached; leaving is done through the title bar or the
		// back key.
		cancelButton.setVisibility(View.GONE);

		modifyButton = (Button) findViewById(R.id.btn_modify);
		modifyButton.setOnClickListener(new ModifyClickListener());
		// Sets the title again and picks the button label for the mode.
		if (mode == 0)
		{
			titleText.setText(getString(R.string.ModifyMachineCode));
			modifyButton.setText(getString(R.string.modify_btn));
		}
		else
		{
			titleText.setText(getString(R.string.addMachineCode));
			modifyButton.setText(getString(R.string.addBtn));
		}
	}

	class ModifyClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			KeyboardUtils.hideKeyboard(MachineCodeModifyActivity.this);
			// Checked in order: a blank code, then length, then a blank username. Length is
			// measured untrimmed, so "1234567" fails with 7 characters, while "1234 678" passes
			// with 8.
			if (machineCodeEdit.getText().toString().trim().equals(""))
			{
				Toast.makeText(getApplicationContext(),
						getString(R.string.msg_machinecode_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			else if (machineCodeEdit.getText().toString().length() != 8)
			{
				Toast.makeText(getApplicationContext(),
						getString(R.string.msg_machinecode_8length),
						Toast.LENGTH_SHORT).show();
				return;
			}
			else if (usernameEdit.getText().toString().trim().equals(""))
			{
				Toast.makeText(getApplicationContext(),
						getString(R.string.msg_machinecode_empty_1),
						Toast.LENGTH_SHORT).show();
				return;
			}

			ConfirmDialog dialog = new ConfirmDialog(MachineCodeModifyActivity.this);
			dialog.setTitleRes(R.string.note);
			if (mode == 0)
			{
				dialog.setMessageText(getString(R.string.ModifyBtnNote));
			}
			else
			{
				dialog.setMessageText(getString(R.string.AddBtnNote));
			}
			dialog.setCancelListener(null);
			dialog.setConfirmListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// One timestamp feeds both the signed string and the currentTime argument, so
					// both carry the same time.
					long currentTime = System.currentTimeMillis();
					String timestamp = currentTime + "";
					
					String token = PlatformApp.companyNumber;
					if (mode == 0)
					{
						CloudServerClient client = CloudServerClient.getInstance(currentActivity);
						// The signature is CloudServerClient.digest of a fixed prefix followed by
						// the company number and the timestamp.
						String salt = "YOUR_SIGN_KEY" + token + timestamp;
						String signSHA = CloudServerClient.digest(salt);
						signature = signSHA;
						try
						{
							// Modify mode identifies the record by the id of
							// PlatformApp.currentMachineCode; the uuid comes from the intent
							// extras.
							client.modifyMachineCode(
									PlatformApp.currentMachineCode.getRecordId(),
									uuid,
									usernameEdit.getText().toString(),
									machineCodeEdit.getText().toString(),
									token,
									AppSession.userId,
									signature,
									currentTime
									);// 修改设备码
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						// The callback acts only when the action equals the modify path and
						// ignores responses for any other action.
						client.setResultCallback(new ResultCallback()
						{
							@Override
							public void onResult(String action, boolean success, String responseBody)
							{
								if (action.equals(ApiConstants.modifyMachineCodePath))
								{
									if (success)
									{
										try
										{
											JSONObject jsonObject = new JSONObject(responseBody);
											String status = jsonObject.getString("status");
											// Status is compared as text. Any other value is
											// parsed with Integer.valueOf for localisation, and a
											// non-numeric status throws, landing in the catch
											// below.
											if (status.equals("200"))
											{
												resultCode = 0;

												ToastUtils.showInfoToast(currentActivity,
														getString(R.string.actionSuc));

												Intent intent = new Intent();
												setResult(resultCode, intent);
												finish();
											}
											else
											{
												String errorDesc = ErrorMessages.localizeErrorCode(currentActivity, Integer.valueOf(status));

												ToastUtils.showToastText(currentActivity, -1, errorDesc);
											}
										}
										catch (Exception e)
										{
											// Reached for unparsable JSON, a missing "status" key
											// or a non-numeric status; it shows a fixed data-error
											// text.
											ToastUtils.showToastText(currentActivity, -1, "数据异常!!!");
											e.printStackTrace();
										}
									}
									else
									{
										// success false means the request itself failed, so no
										// body is parsed.
										ToastUtils.showToastText(currentActivity, -1, currentActivity.getString(R.string.actionExecuFail));
									}
								}
							}
						});
					}
					else
					{
						CloudServerClient client = CloudServerClient.getInstance(currentActivity);
						String salt = "YOUR_SIGN_KEY" + token + timestamp;
						String signSHA = CloudServerClient.digest(salt);
						signature = signSHA;
						try
						{
							// Add mode sends a null record id, because no record exists yet.
							client.addMachineCode(
									null,
									uuid,
									usernameEdit.getText().toString(),
									machineCodeEdit.getText().toString(),
									token,
									AppSession.userId,
									signature,
									currentTime
									);// 添加设备码
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						client.setResultCallback(new ResultCallback()
						{
							@Override
							public void onResult(String action, boolean success, String responseBody)
							{
								// Filters on the add path, mirroring the modify branch.
								if (action.equals(ApiConstants.addMachineCodePath))
								{
									if (success)
									{
										try
										{
											JSONObject jsonObject = new JSONObject(responseBody);
											String status = jsonObject.getString("status");
											if (status.equals("200"))
											{
												resultCode = 0;

												ToastUtils.showInfoToast(currentActivity,
														getString(R.string.actionSuc));

												Intent intent = new Intent();
												setResult(resultCode, intent);
												finish();
											}
											else
											{
												String errorDesc = ErrorMessages.localizeErrorCode(currentActivity, Integer.valueOf(status));

												ToastUtils.showToastText(currentActivity, -1, errorDesc);
											}
										}
										catch (Exception e)
										{
											ToastUtils.showToastText(currentActivity, -1, "数据异常!!!");
											e.printStackTrace();
										}
									}
									else
									{
										ToastUtils.showToastText(currentActivity, -1, currentActivity.getString(R.string.actionExecuFail));
									}
								}
							}
						});
					}

					// The dialog closes as soon as the request is issued; the outcome arrives
					// later through the callback.
					dialog.close();
				}
			});
		}
	}

	class CancelClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			setResult(resultCode, intent);
			finish();
		}
	}

	private void readExtras()
	{
		Intent intent = getIntent();
		// A missing "Mode" falls back to modify, and missing string extras become empty strings
		// rather than null.
		mode = intent.getIntExtra("Mode", 0);
		customer = intent.hasExtra("Customer") ? intent.getStringExtra("Customer") : "";
		machineCode = intent.hasExtra("MachineCode") ? intent.getStringExtra("MachineCode") : "";
		uuid = intent.hasExtra("Uuid") ? intent.getStringExtra("Uuid") : "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//将当前Activity添加到容器中
		PlatformApp.addActivity(this);
		
		// The layout must be set before initViews looks up its views.
		setContentLayout(R.layout.activity_machinecode_modify);

		// 读取extras值
		readExtras();
		// 初始化试图
		initViews();
		initTitleStyle();

		setupTitleBar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only sets the result; super then handles the back key as usual, and the activity returns
		// whatever resultCode holds.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			setResult(resultCode, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

}
