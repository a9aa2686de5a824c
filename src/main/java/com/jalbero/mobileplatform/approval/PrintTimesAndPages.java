/*
 * Lets the user set one limit (print times, print pages or send times, chosen by the
 * printLimitType extra 20, 21 or 26) or switch it to no limit. The current value arrives in the
 * printTimesOrPages extra and pre-fills the form. On confirm, submitLimit writes the value into
 * the shared PlatformApp.cryptoConfig and returns the display text in the printTimesOrPages result
 * extra. onCreate must call initViews before initTitleAndButtons, because the second sets hints
 * on, and may disable, the views found by the first.
 */
package com.jalbero.mobileplatform.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

import app.model.DecodeBean;

public class PrintTimesAndPages extends BaseActivity {

	private Switch switchTimesPages;
	private LinearLayout layTimesPages;
	private EditText timesPagesInput;

	private Intent intent;
	private boolean mFromAloneLogs;
	private int printLimitType;

	private void initViews() {

		findViewById(R.id.lay_title).setVisibility(View.GONE);
		switchTimesPages = (Switch) findViewById(R.id.swh_print_times_pages);
		layTimesPages = (LinearLayout) findViewById(R.id.lay_print_times_pages);
		timesPagesInput = (EditText) findViewById(R.id.print_times_pages);

		// The listener is attached before setChecked below, so turning the switch on clears the
		// typed value and hides the input row.
		switchTimesPages
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							timesPagesInput.setText("");
							layTimesPages.setVisibility(View.GONE);
						} else {
							layTimesPages.setVisibility(View.VISIBLE);
							timesPagesInput.setFocusable(true);
						}
					}
				});
		intent = getIntent();
		// The extra is used without a null check, so callers must always supply it; the noLimit
		// string turns the switch on, any other value is put in the input with the cursor at its
		// end.
		String temp = getIntent().getStringExtra("printTimesOrPages");

		printLimitType = intent.getIntExtra("printLimitType",
				0);

		if (printLimitType == 26) {
			if (temp.equals(getString(R.string.noLimit))) {
				switchTimesPages.setChecked(true);
				layTimesPages.setVisibility(View.GONE);
			} else {
				switchTimesPages.setChecked(false);
				timesPagesInput.setText(temp);
				timesPagesInput.setSelection(temp.length());
			}
		} else {
			if (temp.equals(getString(R.string.noLimit))) {
				switchTimesPages.setChecked(true);
				layTimesPages.setVisibility(View.GONE);
			} else {
				switchTimesPages.setChecked(false);
				timesPagesInput.setText(temp);
				timesPagesInput.setSelection(temp.length());
			}
		}
	}

	private void initTitleAndButtons() 
	{
		intent = getIntent();
		if (intent != null) {
			printLimitType = intent.getIntExtra(
					"printLimitType", 0);
			// With mFromAloneLogs set, the inputs are disabled but the confirm button is still
			// attached, so confirming submits the values that were pre-filled.
			mFromAloneLogs = intent.getBooleanExtra("mFromAloneLogs", false);
			// Title and hint follow the limit type; any other type keeps the layout defaults.
			switch (printLimitType) {
			case 20:
				setTitleAction(0, -11,
						getString(R.string.print_times), null);
				timesPagesInput
						.setHint(getString(R.string.set_print_times));
				break;
			case 21:
				setTitleAction(0, -11,
						getString(R.string.print_pages), null);
				timesPagesInput
						.setHint(getString(R.string.set_print_pages));
				break;
			case 26:
				setTitleAction(0, -11,
						getString(R.string.Send_times_title), null);
				timesPagesInput
						.setHint(getString(R.string.Send_times_tip));
				break;
			default:
				break;
			}
		}
		// Set the return button of the top bar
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
						submitLimit();
					}
				});

        if (mFromAloneLogs)
        {
            disableInputs();
        }
	}

	private void submitLimit() {
		String temp = timesPagesInput.getText().toString();
		// Text that is not a valid integer leaves times at 0, which the checks below treat like
		// any non-positive value.
		int times = 0;
		try {
			times = Integer.parseInt(temp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// The reference points at the shared config object, so the setters below change the state
		// seen by other screens.
		DecodeBean decodeBean = PlatformApp.cryptoConfig;

		// No limit is stored as 16777215 for print times and pages but as 0 for send times; the
		// result text is always the noLimit string.
		if (switchTimesPages.isChecked()
				|| TextUtils.isEmpty(timesPagesInput.getText().toString())) {
			
			temp = getString(R.string.noLimit);
			switch (printLimitType) {
			case 20:
				times = 16777215;
				decodeBean.setPrintTimes(String.valueOf(times));
				break;
			case 21:
				times = 16777215;
				decodeBean.setPrintPages(String.valueOf(times));
				break;
			case 26:
				times = 0;
				decodeBean.setSendTimes(String.valueOf(times));
				break;
			default:
				break;
			}
			
			Intent intent = new Intent();
			intent.putExtra("printTimesOrPages", temp);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			switch (printLimitType) {
			case 20:
				if (times > 0) {
					decodeBean.setPrintTimes(String.valueOf(times));
				}
				
				break;
			case 21:
				if (times > 0) {
					decodeBean.setPrintPages(String.valueOf(times));
				}
				
				break;
			case 26:
				if (times > 0) {
					decodeBean.setSendTimes(String.valueOf(times));
				}
				break;
			default:
				break;
			}

			// Zero, negative or unparsable input, for example "abc" or "-3", stores nothing and
			// sets no result, so the screen stays open; "12" with type 21 stores "12" as print
			// pages and returns "12".
			if (times > 0) {
				Intent intent = new Intent();
				intent.putExtra("printTimesOrPages",
						String.valueOf(times));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}
	
	
	/**
     * Makes the form non-editable.
     */
    private void disableInputs()
    {
    	switchTimesPages.setEnabled(false);
    	timesPagesInput.setEnabled(false);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.print_times_pages);

		initViews();
		initTitleAndButtons(); // Set button
	}

}
