/*
 * Edits a free-text note. The screen preloads the "hintContent" string extra and limits the text
 * by byte length while the user types. returnResult sends the text back under the same key with
 * RESULT_OK, from either the top-bar confirm action or the submit button.
 */
package com.jalbero.mobileplatform.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

public class InputHintContentActivity extends BaseActivity {
	private TextView submitButton;
	private EditText hintContentEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_input_hint_content);
		initViews();
		setupTopBar();
	}
	private void setupTopBar() {
		setTitleAction(0, -11, getString(R.string.noteTitle), null);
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
		submitButton = (TextView)findViewById(R.id.btn_submit);
		hintContentEdit = (EditText)findViewById(R.id.hint_content);
		hintContentEdit.addTextChangedListener(new TextWatcher() {
			// Holds the sequence passed to beforeTextChanged so that afterTextChanged can measure
			// it.
			private CharSequence s;
			private int selectionStart;
			private int selectionEnd;

			public void afterTextChanged(Editable s) {
				selectionStart = hintContentEdit.getSelectionStart();
				selectionEnd = hintContentEdit.getSelectionEnd();
				// Length is counted in encoded bytes, not characters: under Android's default
				// UTF-8, 66 three-byte CJK characters make 198 bytes and pass, while a 67th makes
				// 201, so the character just before the cursor is deleted.
				if (this.s.toString().getBytes().length > 198) { // 限定带最大长度
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					hintContentEdit.setText(s);
					hintContentEdit.setSelection(tempSelection);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				this.s = s;
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				returnResult();
			}
		});
		Intent intent = getIntent();
		if(intent != null) {
			// getStringExtra yields null when the key is absent, and TextView shows null as empty
			// text.
			hintContentEdit.setText(intent.getStringExtra("hintContent"));
		}
	}
	
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("hintContent", hintContentEdit.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
