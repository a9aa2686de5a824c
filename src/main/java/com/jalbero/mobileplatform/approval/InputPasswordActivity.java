/*
 * Takes a password in an EditText preloaded from the "password" extra, and returns the text under
 * the same key with RESULT_OK from either the confirm action or the submit button.
 */
package com.jalbero.mobileplatform.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

public class InputPasswordActivity extends BaseActivity {
	private EditText passwordEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_input_password);
		setupTopBar();
		initViews();
	}

	private void setupTopBar() {
		setTitleAction(0, -11, getString(R.string.inputPsw), null);
		setTitleAction(-1, -11, null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleAction(1, -11, getString(R.string.sure), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
	}
	private void initViews() {
		TextView submitButton = (TextView)findViewById(R.id.btn_submit);
		passwordEdit = (EditText)findViewById(R.id.password);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				returnResult();
			}
		});
		Intent intent = getIntent();
		if(intent != null) {
			// The caller passes its request code as an extra: 4 sets the openPsw text and 5 the
			// recyclePsw text, and any other value leaves centerText untouched; because this runs
			// after setupTopBar, the text is set last.
			int requesCode = intent.getIntExtra("requestCode", 0);
			String psw = intent.getStringExtra("password");
			switch(requesCode) {
			case 4:
				centerText.setText(getString(R.string.openPsw));
				break;
			case 5:
				centerText.setText(getString(R.string.recyclePsw));
				break;
			}
			passwordEdit.setText(psw);
		}
	}
	
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("password", passwordEdit.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
