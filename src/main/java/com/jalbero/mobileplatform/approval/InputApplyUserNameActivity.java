/*
 * Lets the user edit an applicant name and returns it to the caller. The field is prefilled from
 * the incoming applyUserName extra. Both the title-bar confirm action and the layout's submit
 * button return the current text under that same key with RESULT_OK. The title back action and the
 * back button finish without setting a result, so the caller receives Android's default cancelled
 * result.
 */
package com.jalbero.mobileplatform.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

/*输入申请用户名启动该界面，将用户名返回*/
public class InputApplyUserNameActivity extends BaseActivity {
	private PlatformApp app;
	private LinearLayout backButton;
	private TextView submitButton;
	private EditText userNameInput;

	/**
	 * Three title actions are registered: the title text with no listener, one that only finishes,
	 * and the confirm label that returns the entered name.
	 */
	private void setupTitleBar() {
		setTitleAction(0, -11,
		 		getString(R.string.applyUser), null);
		setTitleAction(-1, -11,
				null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		setTitleAction(1, -11,
				getString(R.string.sure), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// 把返回数据存入Intent   
				        intent.putExtra("applyUserName", 
				        		userNameInput.getText().toString()); 
				        setResult(RESULT_OK, intent);  
				        finish(); 
					}
				});
	}

	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		submitButton = (TextView) findViewById(R.id.btn_submit);
		userNameInput = (EditText) findViewById(R.id.apply_user_name);
		// 返回
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() { // 提交,返回输入的申请用户名称
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// 把返回数据存入Intent   
		        intent.putExtra("applyUserName", 
		        		userNameInput.getText().toString()); 
		        setResult(RESULT_OK, intent);  
		        finish(); 
			}
		});
		// The prefill reads the same key the result is returned under, so a caller can pass the
		// previous value back in for editing.
		Intent intent = getIntent();
		if (intent != null) {
			String userName = intent.getStringExtra("applyUserName");
			userNameInput.setText(userName);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PlatformApp) getApplication();
		PlatformApp.addActivity(this);
		setContentLayout(R.layout.activity_input_apply_user_name);

		setupTitleBar();
		initViews();
	}
}
