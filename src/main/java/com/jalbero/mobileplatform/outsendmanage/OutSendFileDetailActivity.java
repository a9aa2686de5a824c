/*
 * Shows one out-send file record across three pager tabs and sends edits back to the cloud server.
 * Tab 0 holds the base-info fragment, whose edits are checked and then posted through
 * CloudServerClient.modifyOutSendFile. Tabs 1 and 2 hold the machine-code and software list
 * fragments; each has an edit mode and an add screen that reports back through onActivityResult.
 * The state shared by these handlers is currentTab, which decides what the ok, add and title-bar
 * buttons do, and resultCode, which starts at -1 and becomes 0 after a successful modify. That
 * code is handed to the caller when the screen is left by the title-bar back action or the back
 * key.
 */
package com.jalbero.mobileplatform.outsendmanage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.CustomViewPager;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.adapter.ApprovalPagerAdapter;
import app.command.CloudServerClient;
import app.command.ErrorMessages;
import app.manager.ResultCallback;
import app.model.ApiConstants;
import app.outsend.OutSendFileBean;
import app.outsend.OutSendFileDetailFragment;
import app.outsend.OutSendFileFragment;
import app.outsend.OutSendFileFragment4;
import app.util.KeyboardUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OutSendFileDetailActivity extends BaseActivity{
	
	/**
	 * Tab index that drives every button handler: 0 is base info, 1 the machine-code list, 2 the
	 * software list.
	 */
	public int currentTab;
	private TextView baseTab, ctrlTab, flowTab;
	
	private LinearLayout baseIndicator, ctrlIndicator, flowIndicator;
	private final ArrayList<Fragment> fragments = new ArrayList<>();
	private CustomViewPager viewPager;
	/**
	 * Sent back through setResult when leaving; stays -1 unless a modify response carried status
	 * "200".
	 */
	private int resultCode = -1;
	private String titleType ="";
    /**
     * Filled by readIntentExtras; when the "Uuid" extra is absent it holds a single space, not an
     * empty string.
     */
    private String uuid = "";
	private OutSendFileDetailFragment baseInfoFragment;
	private OutSendFileFragment machineFragment;
	private OutSendFileFragment4 softwareFragment;
	private Button cancelButton, okButton, addButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformApp.addActivity(this);
		setContentLayout(R.layout.activity_outsendfile_detail);
		// Must run before initViews, which hands uuid to the list fragments when it creates them.
		readIntentExtras();
		initViews();
		// A failure while setting up the title bar is only logged, so the screen still opens
		// without it.
		try {
			initTitleBar();
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadData();
	}
	
	private void initTitleBar() {
		setTitleAction(0, -11, titleType, null);
		// Leaving returns resultCode to the caller and takes both list fragments out of edit mode
		// before finishing.
		setTitleAction(-1, -11, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(resultCode, intent);
				machineFragment.exitEditMode();
				softwareFragment.exitEditMode();
				finish();
			}
		});
		setTitleAction(1, -11, "", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The right title text is itself the toggle state: if it reads the edit string,
				// the current list fragment enters edit mode 1 and the text becomes cancel;
				// otherwise it goes back to mode 0. Tab 0 ignores the press.
				switch(currentTab)
				{
					case 0:
						break;
					case 1:
						if(getString(R.string.action_edit).equals(rightText.getText().toString()))
						{
							rightText.setText(getString(R.string.action_cancel));
							machineFragment.setEditMode(1);
						}
						else
						{
							rightText.setText(getString(R.string.action_edit));
							machineFragment.setEditMode(0);
						}
						break;
					case 2:
						if(getString(R.string.action_edit).equals(rightText.getText().toString()))
						{
							rightText.setText(getString(R.string.action_cancel));
							softwareFragment.setEditMode(1);
						}
						else
						{
							rightText.setText(getString(R.string.action_edit));
							softwareFragment.setEditMode(0);
						}
						break;
				}
				
			}
		});
	}
	
	private void initViews() {
		// currentTab is reset here because switchTab(0) at the end of this method and the click
		// handlers all read it.
		currentTab = 0;
		baseIndicator = (LinearLayout) findViewById(R.id.lay_base_indicate);
		ctrlIndicator = (LinearLayout) findViewById(R.id.lay_ctrl_indicate);
		flowIndicator = (LinearLayout) findViewById(R.id.lay_flow_indicate);
		baseTab = (TextView) findViewById(R.id.tv_base);
		ctrlTab = (TextView) findViewById(R.id.tv_ctrl);
		flowTab = (TextView) findViewById(R.id.tv_flow);
		View ctrlLayout = findViewById(R.id.lay_ctrl);

		findViewById(R.id.lay_base).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPage(0);
			}
		});
		// setPage swaps indices 1 and 2, so this control tab opens pager page 1 (the machine-code
		// fragment) and the flow tab below opens page 2.
		ctrlLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPage(2);
			}
		});
		findViewById(R.id.lay_flow).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPage(1);
			}
		});
		
		
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(OutSendFileDetailActivity.this);
				final ConfirmDialog dialog;
				// Only the base-info tab uses the ok button; on other tabs the press does nothing
				// beyond hiding the keyboard.
				switch(currentTab)
				{
				case 0:
					int openTimes = baseInfoFragment.getOpenTimes();
					// The open count must lie in 0..65535; for example 70000 or -1 shows a limit
					// toast and returns before the dialog is built.
					if(openTimes > 65535)
					{
						ToastUtils.showToastResource(currentActivity, -1, R.string.opentimes_limit_65535);
						return;
					}
					if(openTimes < 0)
					{
						ToastUtils.showToastResource(currentActivity, -1, R.string.opentimes_limit_0);
						return;
					}
					// After the range checks, an invalid input shows the computer-code-empty toast
					// and stops.
					if(!baseInfoFragment.isInputValid())
					{
						ToastUtils.showToastResource(currentActivity, -1, R.string.computercode_Empty);
						return;
					}
					dialog = new ConfirmDialog(OutSendFileDetailActivity.this);
					dialog.setTitleRes(R.string.note);
					dialog.setMessage(getString(R.string.ModifyBtnNote));
					dialog.setCancelListener(null);
					dialog.setConfirmListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// One clock reading is used twice: as a string inside the signature
							// and as the long passed to modifyOutSendFile, so both always agree.
							long currentTime = System.currentTimeMillis();
							String timestamp = ""+currentTime;
							String imei = PlatformApp.companyNumber;
							final CloudServerClient client = CloudServerClient.getInstance(currentActivity);
							// request signature built from the key, the device id and the timestamp
							token = CloudServerClient.md5Hex("YOUR_SECRET_KEY"+ imei + timestamp);
							// collectBean copies the fragment's fields into its bean first; a null
							// bean then shows an error toast and nothing is sent.
							baseInfoFragment.collectBean();
			    			OutSendFileBean bean = baseInfoFragment.getBean();
			    			if(bean == null)
			    			{
			    				ToastUtils.showToastText(currentActivity, -1, "数据异常!!!");
			    				return;
			    			} 
			    			
			    			try {
		    					// This local uuid comes from the bean and hides the activity's
		    					// uuid field inside this block.
		    					String id = bean.getId();
			    				String uuid = bean.getUuid();
			    				String name = bean.getName();
			    				String operator = bean.getOperator();
			    				String depName = bean.getDepName();
			    				String openRights = bean.getOpenRights();
			    				String createDate = bean.getCreateDate();
			    				String beginDate = bean.getBeginDate();
			    				String endDate = bean.getEndDate();
			    				int openTimes = bean.getOpenTimes();
			    				int checkCc = bean.getCheckCc();
			    				String computerCode = bean.getComputerCode();
			    				int openedTimes = bean.getOpenedTimes();
			    				int status = bean.getStatus();
			    				String placeholderOne = bean.getPlaceholderOne();
			    				String createTime = bean.getCreateTime();
			    				String updateTime = bean.getUpdateTime();
			    				String productCode = bean.getProductCode();
			    				String openRightList = bean.getOpenRightList();
			    				int checkMachineCode = bean.getCheckMachineCode();
			    				int checkTrustSoft = bean.getCheckTrustSoft();
			    				String szPassword = bean.getSzPassword();
			    				String placeholderThree = bean.getPlaceholderThree();
			    				String strSignMsg = bean.getStrSignMsg();
			    				int checkEndWarn = bean.getCheckEndWarn();
			    				String staffAccount = bean.getStaffAccount();
			    				// Each trigger asks hasOpenRight for one power of two from 1 to
			    				// 64, giving seven separate flags.
			    				boolean machineCodeTrigger = bean.hasOpenRight(1);
			    				boolean trustSoftwareTrigger = bean.hasOpenRight(2);
			    				boolean exitCoordinateTrigger = bean.hasOpenRight(4);
			    				boolean exitSpecificPosTrigger = bean.hasOpenRight(8);
			    				boolean displayTrigger = bean.hasOpenRight(16);
			    				boolean printTrigger = bean.hasOpenRight(32);
			    				boolean useAdaptTrigger = bean.hasOpenRight(64);
			    				String signature = token;
			    				// A JSONException thrown while building the request is only
			    				// logged, and the code below still sets the listener and closes
			    				// the dialog.
			    				client.modifyOutSendFile(id, uuid, name, operator, depName, openRights,
										createDate, beginDate, endDate, openTimes,
										checkCc, computerCode, openedTimes, status, placeholderOne,
										createTime, updateTime, imei, productCode, openRightList, checkMachineCode,
										checkTrustSoft, szPassword, placeholderThree, strSignMsg, checkEndWarn, staffAccount,
										machineCodeTrigger, trustSoftwareTrigger, exitCoordinateTrigger, exitSpecificPosTrigger,
										displayTrigger, printTrigger, useAdaptTrigger, signature, currentTime);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
						
			    			client.setListener(new ResultCallback() {
								
								@Override
								public void onResult(final String mathodName, final boolean isOk, String result) 
								{
									// The callback ignores results for any other method name, so
									// only the modify path changes resultCode.
									if(mathodName.equals(ApiConstants.modifyOutSendFilePath))
									{
										if(isOk) 
										{
											try 
											{
												JSONObject json = new JSONObject(result);
												String code = json.getString("status");
												// Only status "200" counts as success; any other
												// code is turned into a localized message. A code
												// that isn't numeric makes Integer.valueOf throw,
												// which lands in the catch and shows the generic
												// error toast.
												if(code.equals("200"))
												{
													resultCode = 0;
													ToastUtils.showInfoToast(currentActivity, currentActivity.getString(R.string.actionSuc));
												}
												else
												{
													String errorMsg = ErrorMessages.localizeErrorCode(currentActivity, Integer.valueOf(code));
													ToastUtils.showToastText(currentActivity, -1, errorMsg);
												}
											} catch (Exception e) {
												ToastUtils.showToastText(currentActivity, -1, "数据异常!!!");
												e.printStackTrace();
											}
										} 
										else 
										{
											ToastUtils.showToastText(currentActivity, -1, 
													currentActivity.getString(R.string.actionExecuFail));
										}
									}
								}
							});
			    			dialog.close();
						}
					});
					break;

				default:
					break;
				}
			}
		});
		
		addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(OutSendFileDetailActivity.this);
				// Tab 1 opens the machine-code add screen with request 1001 and tab 2 the software
				// add screen with request 1002, both in Mode 1 with the record's uuid;
				// onActivityResult matches these codes.
				switch(currentTab)
				{
				case 0:
					break;
				case 1:
					Intent intent = new Intent(OutSendFileDetailActivity.this, MachineCodeModifyActivity.class);
                	intent.putExtra("Mode", 1);
                	intent.putExtra("Uuid", uuid);
                	startActivityForResult(intent, 1001);
					break;
				case 2:
					Intent softIntent = new Intent(OutSendFileDetailActivity.this, SoftWareModifyActivity.class);
					softIntent.putExtra("Mode", 1);
					softIntent.putExtra("Uuid", uuid);
                	startActivityForResult(softIntent, 1002);
				}
			}
		});
		
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		// The cancel button is always hidden; showOkButton and showAddButton both keep it gone.
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		viewPager.setCanScroll(true);
		baseInfoFragment = OutSendFileDetailFragment.newInstance();
		fragments.add(baseInfoFragment);
		machineFragment = OutSendFileFragment.newInstance();
		// Both list fragments get uuid now, so readIntentExtras must already have filled it.
		machineFragment.setToken(uuid);//UUID
		fragments.add(machineFragment);
		softwareFragment = OutSendFileFragment4.newInstance();
		softwareFragment.setKeyword(uuid);
		fragments.add(softwareFragment);

		ApprovalPagerAdapter approvalPagerAdapter = new ApprovalPagerAdapter(
				this, viewPager,fragments);
		
		viewPager.setAdapter(approvalPagerAdapter);
		// Starting on tab 0 shows the ok button and hides the right title text.
		switchTab(0);
	}
	
	/**
	 * Exactly one of ok and add is visible at a time: ok for tab 0, add for tabs 1 and 2.
	 */
	private void showOkButton()
	{
		addButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		okButton.setVisibility(View.VISIBLE);
	}

	private void showAddButton()
	{
		addButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);
	}
	private void readIntentExtras() {
		Intent intent = getIntent();
		// Missing extras fall back to the default record title and a single-space uuid.
		titleType = intent.hasExtra("TitleType") ? intent.getStringExtra("TitleType") : getString(R.string.outsend_record_title);
		uuid = intent.hasExtra("Uuid") ? intent.getStringExtra("Uuid") : " ";
    }
	
	/**
	 * Signature written by the modify confirm handler just before the request is built.
	 */
	private String token;
	
	/**
	 * Any index other than 0 or 1 is treated as tab 2. Each branch sets the buttons, puts the
	 * other list fragment back to mode 0, resets the right text to the edit string on list tabs,
	 * and colours the chosen tab 0xff2fb4f2 and the others 0xff858585; the background -1 is
	 * 0xFFFFFFFF, opaque white.
	 */
	public void switchTab(int fregment) {
		if (fregment == 0) {
			showOkButton();
			machineFragment.setEditMode(0);
			softwareFragment.setEditMode(0);
			currentTab = 0;
			baseIndicator.setBackgroundColor(0xff2fb4f2);
			baseTab.setTextColor(0xff2fb4f2);
			ctrlIndicator.setBackgroundColor(-1);
			ctrlTab.setTextColor(0xff858585);
			flowIndicator.setBackgroundColor(-1);
			flowTab.setTextColor(0xff858585);
			rightText.setVisibility(View.GONE);
		}else if(fregment == 1)
		{
			showAddButton();
			rightText.setText(getString(R.string.action_edit));
			softwareFragment.setEditMode(0);
			currentTab = 1;
			baseIndicator.setBackgroundColor(-1);
			baseTab.setTextColor(0xff858585);
			ctrlIndicator.setBackgroundColor(0xff2fb4f2);
			ctrlTab.setTextColor(0xff2fb4f2);
			flowIndicator.setBackgroundColor(-1);
			flowTab.setTextColor(0xff858585);
			rightText.setVisibility(View.VISIBLE);
		}else {
			showAddButton();
			rightText.setText(getString(R.string.action_edit));
			machineFragment.setEditMode(0);
			currentTab = 2;
			baseIndicator.setBackgroundColor(-1);
			baseTab.setTextColor(0xff858585);
			ctrlIndicator.setBackgroundColor(-1);
			ctrlTab.setTextColor(0xff858585);
			flowIndicator.setBackgroundColor(0xff2fb4f2);
			flowTab.setTextColor(0xff2fb4f2);
			rightText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case 1001:
				if (0 == resultCode) 
				{
					machineFragment.refresh();
				}
				break;
			case 1002:
				if (0 == resultCode) 
				{
					softwareFragment.refresh();
				}
				break;
			default:
				break;
		}
	}

	// the control tab shows page 2 and the flow tab shows page 1
	private void setPage(int index) {
		// Example: setPage(2) shows page 1 and setPage(1) shows page 2, while 0 stays 0.
		if (index == 2) {
			index = 1;
		} else if (index == 1) {
			index = 2;
		}
		viewPager.setCurrentItem(index);
	}
	
	private void loadData() {
	}
	
	/**
	 * Puts the right title text back to the edit string so the next press enters edit mode again.
	 */
	public void resetEditButton()
	{
		rightText.setText(getString(R.string.action_edit));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the current tab's buttons and title text each time the screen comes back to
		// the front.
		handleResume();
	}

	// The title bar and the buttons follow the tab shown; initTitleBar, which runs after the
	// first switchTab, shows the right text on every tab.
	private void handleResume() {
		switchTab(currentTab);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static config on PlatformApp when this screen is destroyed.
		PlatformApp.mainConfig = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title-bar back action but does not call finish; super.onKeyDown handles the
		// back key itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent intent = new Intent();
			setResult(resultCode, intent);
			machineFragment.exitEditMode();
			softwareFragment.exitEditMode();
		}
		return super.onKeyDown(keyCode, event);
	}
}
