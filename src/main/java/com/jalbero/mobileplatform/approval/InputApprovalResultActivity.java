/*
 * Lets the user pick an approval-result filter and returns it to the caller as the approvalResult
 * int extra. Tapping a row clears all three radios, stores that row's code and checks its radio.
 * The title-bar confirm action and the submit button both return the stored code with RESULT_OK,
 * while the back actions finish without a result. The initial choice comes from the incoming
 * extra.
 */
package com.jalbero.mobileplatform.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

/*输入申请单审批结果启动该界面，将审批结果返回*/
public class InputApprovalResultActivity extends BaseActivity {
	private PlatformApp app;
	private LinearLayout backButton;
	private TextView submitButton;
	private RelativeLayout allLayout;
	private RelativeLayout agreeLayout;
	private RelativeLayout refuseLayout;
	private RadioButton allRadio;
	private RadioButton agreeRadio;
	private RadioButton refuseRadio;
	/**
	 * The code returned to the caller: 0, 1 and 2 match the all, agree and refuse rows, as set by
	 * the row tap handlers.
	 */
	private int approvalResult;

	/**
	 * Called before each row selection so that only the tapped row's radio shows as checked.
	 */
	private void clearRadioChecks() {
		allRadio.setChecked(false);
		agreeRadio.setChecked(false);
		refuseRadio.setChecked(false);
	}

	private void setupTitleBar() {
		setTitleAction(0, -11,
		 		getString(R.string.applyResult), null);
		setTitleAction(-1, -11,
				null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		setTitleAction(1, -11,
				getString(R.string.sure), new View.OnClickListener() {
					// Returns whatever approvalResult holds at tap time, which is the initial
					// value from the intent if no row was tapped.
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// 把返回数据存入Intent   
				        intent.putExtra("approvalResult", approvalResult); 
				        setResult(RESULT_OK, intent);  
				        finish(); 
					}
				});
	}

	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		submitButton = (TextView) findViewById(R.id.btn_submit);
		allLayout = (RelativeLayout) findViewById(R.id.lay_all);
		agreeLayout = (RelativeLayout) findViewById(R.id.lay_agree);
		refuseLayout = (RelativeLayout) findViewById(R.id.lay_refuse);
		allRadio = (RadioButton) findViewById(R.id.rb_all);
		agreeRadio = (RadioButton) findViewById(R.id.rb_agree);
		refuseRadio = (RadioButton) findViewById(R.id.rb_refuse);
		// 返回
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		allLayout.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				clearRadioChecks();
				approvalResult = 0;
				allRadio.setChecked(true);
			}
		});
		agreeLayout.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				clearRadioChecks();
				approvalResult = 1;
				agreeRadio.setChecked(true);
			}
		});
		refuseLayout.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				clearRadioChecks();
				approvalResult = 2;
				refuseRadio.setChecked(true);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() { // 返回输入的申请单审批结果
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// 把返回数据存入Intent   
		        intent.putExtra("approvalResult", approvalResult); 
		        setResult(RESULT_OK, intent);  
		        finish(); 
			}
		});
		
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra, or no intent at all, leaves 0, so the all row is preselected. A
			// code outside 0 to 2 checks no radio but is still returned unchanged if the user
			// confirms without tapping a row.
			approvalResult = intent.getIntExtra("approvalResult", 0);
		}
		switch (approvalResult) {
			case 0:
				allRadio.setChecked(true);
				break;
			case 1:
				agreeRadio.setChecked(true);
				break;
			case 2:
				refuseRadio.setChecked(true);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PlatformApp) getApplication();
		PlatformApp.addActivity(this);
		setContentLayout(R.layout.activity_input_approval_result);

		setupTitleBar();
		initViews();
	}
}
