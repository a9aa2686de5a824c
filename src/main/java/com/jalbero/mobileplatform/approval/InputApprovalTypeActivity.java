/*
 * Shows a single-choice list of approval types and returns the chosen numeric code to the caller
 * as the int extra "approvalType" with RESULT_OK. onCreate sets the layout and wires the top bar.
 * initViews then binds the rows, shows or hides some of them according to the stored version, and
 * preselects the row that matches the code passed in under the same key. Each row's click handler
 * writes its code into selectedType and checks only its own radio. Both the top-bar confirm action
 * and the submit button return whatever selectedType holds at that moment, while back finishes
 * without a result.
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

import app.model.ApiConstants;

import app.util.AppUtils;
import app.util.PrefsStore;

public class InputApprovalTypeActivity extends BaseActivity{
	private LinearLayout backButton;
	private TextView submitButton;
	private RelativeLayout allLayout;
	private RelativeLayout decryptionLayout;
	private RelativeLayout offlineLayout;
	private RelativeLayout printLayout;
	private RelativeLayout outLayout;
	private RelativeLayout denseLayout;
	private RelativeLayout otherLayout;
	
	private RelativeLayout readPermLayout;
	private RelativeLayout cancelWatermarkLayout;
	private RelativeLayout sensitiveFileOutSendLayout;
	private LinearLayout readPermChangeLine;
	private LinearLayout otherLine;
	private LinearLayout cancelWatermarkChangeLine;
	private LinearLayout sensitiveFileOutSendChangeLine;
	private RadioButton allRadio;
	private RadioButton decryptionRadio;
	private RadioButton offlineRadio;
	private RadioButton printRadio;
	private RadioButton outRadio;
	private RadioButton denseRadio;
	private RadioButton otherRadio;
	
	private RadioButton readPermRadio;
	private RadioButton cancelWatermarkRadio;
	private RadioButton sensitiveFileOutSendRadio;
	/**
	 * Approval type code shared by the row handlers and both confirm actions; the codes in use are
	 * 0, 1, 2, 3, 4, 6, 7, 8, 9 and 10, and it starts at 0 until the incoming extra is read.
	 */
	private int selectedType;
	private PlatformApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PlatformApp)getApplication();
		PlatformApp.addActivity(this);
		setContentLayout(R.layout.activity_input_approval_type);
		setupTopBar();
		initViews();
	}
	private void setupTopBar(){
		// The call with a title string and no listener labels the bar; the -1 and 1 calls attach
		// the back and confirm handlers.
		setTitleAction(0, -11, getString(R.string.approvalType), null);
		setTitleAction(-1, -11, null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED and no extra.
				finish();
			}
		});
		setTitleAction(1, -11, getString(R.string.sure), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Gives the same result as the submit button, which is the current selectedType;
				// if the user tapped no row, that is the preselected code.
				intent.putExtra("approvalType", selectedType);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initViews() {
		backButton = (LinearLayout)findViewById(R.id.btn_back);
		submitButton = (TextView)findViewById(R.id.btn_submit);
		allLayout = (RelativeLayout)findViewById(R.id.lay_all);
		decryptionLayout = (RelativeLayout)findViewById(R.id.lay_decryption);
		offlineLayout = (RelativeLayout)findViewById(R.id.lay_offline);
		printLayout = (RelativeLayout)findViewById(R.id.lay_print_out);
		outLayout = (RelativeLayout)findViewById(R.id.lay_out);
		denseLayout = (RelativeLayout)findViewById(R.id.lay_dense);
		otherLayout = (RelativeLayout)findViewById(R.id.lay_print);
		
		readPermLayout = (RelativeLayout) findViewById(R.id.lay_readperm);
		cancelWatermarkLayout = (RelativeLayout) findViewById(R.id.lay_cancelWatermark);
		sensitiveFileOutSendLayout = (RelativeLayout) findViewById(R.id.lay_sensitiveFileOutSend);
		
		allRadio = (RadioButton)findViewById(R.id.rb_all);
		decryptionRadio = (RadioButton)findViewById(R.id.rb_decryption);
		offlineRadio = (RadioButton)findViewById(R.id.rb_offline);
		printRadio = (RadioButton)findViewById(R.id.rb_print_out);
		outRadio = (RadioButton)findViewById(R.id.rb_out);
		denseRadio = (RadioButton)findViewById(R.id.rb_dense);
		otherRadio = (RadioButton)findViewById(R.id.rb_print);
		
		readPermRadio = (RadioButton) findViewById(R.id.rb_readperm);
		cancelWatermarkRadio = (RadioButton) findViewById(R.id.rb_cancelWatermark);
		sensitiveFileOutSendRadio = (RadioButton) findViewById(R.id.rb_sensitiveFileOutSend);
		otherLine = (LinearLayout)findViewById(R.id.lay_line_print);
		cancelWatermarkChangeLine = (LinearLayout) findViewById(R.id.line_cancelWatermark_change);
		readPermChangeLine = (LinearLayout) findViewById(R.id.line_readperm_change);
		sensitiveFileOutSendChangeLine = (LinearLayout) findViewById(R.id.line_sensitiveFileOutSend_change);
		
		// These visibilities do not depend on the version: the dense row is shown, while the
		// read-permission row with its divider and the print row are hidden, so taps cannot reach
		// their handlers; an incoming code of 2 or 8 still checks their hidden radio.
		denseLayout.setVisibility(View.VISIBLE);
		readPermLayout.setVisibility(View.GONE);
		readPermChangeLine.setVisibility(View.GONE);
		printLayout.setVisibility(View.GONE);
		// the stored version carries a one-character prefix
		String version = PrefsStore.getVersion(this);
		String newV = version.substring(1, version.length());
		// The cancel-watermark row and its divider are shown only when AppUtils.isVersionInRange
		// accepts the trimmed version against ApiConstants.version302a with null as the third
		// argument; otherwise both are hidden.
		if (AppUtils.isVersionInRange(newV, ApiConstants.version302a, null)) {
            cancelWatermarkLayout.setVisibility(View.VISIBLE);
            cancelWatermarkChangeLine.setVisibility(View.VISIBLE);
        } else {
            cancelWatermarkLayout.setVisibility(View.GONE);
            cancelWatermarkChangeLine.setVisibility(View.GONE);
        }
		// This check only hides: if the check against version302b fails, the sensitive-file row
		// and its divider are hidden, and otherwise they keep the visibility the layout gives
		// them.
		if (!AppUtils.isVersionInRange(newV, ApiConstants.version302b, null)) {
        	sensitiveFileOutSendLayout.setVisibility(View.GONE);
        	sensitiveFileOutSendChangeLine.setVisibility(View.GONE);
		}
		// The row held in otherLayout uses the lay_print id and returns code 7; it and its divider
		// are shown only when the check against version302c passes.
		if (AppUtils.isVersionInRange(newV, ApiConstants.version302c, null)) {
        	otherLayout.setVisibility(View.VISIBLE);
        	otherLine.setVisibility(View.VISIBLE);
		} else {
			otherLayout.setVisibility(View.GONE);
			otherLine.setVisibility(View.GONE);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every radio is cleared first so that only the tapped row stays checked, because
				// each handler checks just its own radio.
				uncheckAllRadios();
				selectedType = 0;
				allRadio.setChecked(true);
			}
		});
		decryptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uncheckAllRadios();
				selectedType = 1;
				decryptionRadio.setChecked(true);
			}
		});
		offlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uncheckAllRadios();
				// Codes do not follow row order: offline returns 3 while print returns 2, and no
				// row uses 5.
				selectedType = 3;
				offlineRadio.setChecked(true);
			}
		});
		printLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				uncheckAllRadios();
				selectedType = 2;
				printRadio.setChecked(true);
			}
		});
		outLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				uncheckAllRadios();
				selectedType = 4;
				outRadio.setChecked(true);
			}
		});
		denseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				uncheckAllRadios();
				selectedType = 6;
				denseRadio.setChecked(true);
			}
		});
		
		otherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				uncheckAllRadios();
				selectedType = 7;
				otherRadio.setChecked(true);
			}
		});
		
		readPermLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				uncheckAllRadios();
				selectedType = 8;
				readPermRadio.setChecked(true);
			}
		});
		
		cancelWatermarkLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				uncheckAllRadios();
				selectedType = 9;
				cancelWatermarkRadio.setChecked(true);
			}
		});
		
		sensitiveFileOutSendLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				uncheckAllRadios();
				selectedType = 10;
				sensitiveFileOutSendRadio.setChecked(true);
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("approvalType", selectedType);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		Intent intent = getIntent();
		if(intent != null) {
			// Without the extra, or without an intent, selectedType stays or becomes 0, so the all
			// row is checked.
			selectedType = intent.getIntExtra("approvalType", 0);
		}
		// Mirrors the mapping in the row handlers; any other value, such as 5, checks no radio but
		// is still returned unchanged if the user confirms without tapping a row.
		switch(selectedType) {
		case 0:
			allRadio.setChecked(true);
			break;
		case 1:
			decryptionRadio.setChecked(true);
			break;
		case 2:
			printRadio.setChecked(true);
			break;
		case 3:
			offlineRadio.setChecked(true);
			break;
		case 4:
			outRadio.setChecked(true);
			break;
		case 6:
			denseRadio.setChecked(true);
			break;
		case 7:
			otherRadio.setChecked(true);
			break;
		case 8:
			readPermRadio.setChecked(true);
			break;
		case 9:
			cancelWatermarkRadio.setChecked(true);
			break;
		case 10:
			sensitiveFileOutSendRadio.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears all ten radios, including those in rows hidden above, so no check can remain on a
	 * hidden row.
	 */
	private void uncheckAllRadios() {
		allRadio.setChecked(false);
		decryptionRadio.setChecked(false);
		offlineRadio.setChecked(false);
		printRadio.setChecked(false);
		outRadio.setChecked(false);
		denseRadio.setChecked(false);
		otherRadio.setChecked(false);
		
		readPermRadio.setChecked(false);
		cancelWatermarkRadio.setChecked(false);
		sensitiveFileOutSendRadio.setChecked(false);
	}
}
