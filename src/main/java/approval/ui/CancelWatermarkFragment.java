/*
 * Edits the cancel-watermark settings held in the shared PlatformApp.cryptoConfig. A limit switch
 * hides every other row, and two switches that turn each other off choose between a count typed
 * into an edit text and a begin/end time range picked in InputUseDateTimeActivity. onCreateView
 * inflates the view once, reads the arguments, then lets initViews set the widgets from the stored
 * minutes value before it attaches the listeners. Each listener writes its choice straight into
 * cryptoConfig, and onActivityResult stores the picked times. When the fragment is opened from the
 * standalone approval records, the switches, time rows and count field are locked after setup.
 */
package approval.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.DecodeDetailActivity;
import com.jalbero.mobileplatform.approval.InputUseDateTimeActivity;
import app.model.DecodeBean;

public class CancelWatermarkFragment extends Fragment {

		// ===============================各种view=====================================
		private Switch timesLimitSwitch;
		private Switch timesSwitch;
		private Switch timeQuantumSwitch;
		private EditText timesEditText;
		private TextView startTimeText;
		private TextView endTimeText;
		private LinearLayout timesMinutesSwitchLayout;
		private LinearLayout timesMinutesLayout;
		private LinearLayout timesDataLayout;
		private RelativeLayout startTimeLayout;
		private RelativeLayout endTimeLayout;
		
		/**
		 * Stored minutes value that picks the initial state: "16777215" shows only the limit
		 * switch, "0" selects the time range, and any other value is shown as the count.
		 */
		private String watermarkMode;
		private DecodeDetailActivity activity;
		private View rootView;
		/**
		 * Time in ms of the last accepted click, used by isClickTooFast; it starts at 0, so the
		 * first click passes.
		 */
		private long lastClickTime;
		private boolean timesEnabled;// 生成次数是否开启标志
		private boolean timesLimitEnabled;//不限制生成次数
		private boolean fromAloneLogs;//是否从独立审批记录进入
		private void initViews(){
			DecodeBean cryptoConfig=PlatformApp.cryptoConfig;
			timesSwitch=(Switch)rootView.findViewById(R.id.swh_cancelWatermark_times);
			timeQuantumSwitch=(Switch)rootView.findViewById(R.id.swh_cancelWatermark_time_quantum);
			timesLimitSwitch=(Switch)rootView.findViewById(R.id.swh_cancelWatermark_times_Limit);
			timesMinutesLayout=(LinearLayout)rootView.findViewById(R.id.lay_cancelWatermark_times_minutes);
			timesMinutesSwitchLayout=(LinearLayout)rootView.findViewById(R.id.swh_cancelWatermark_times_minutes);
			timesDataLayout=(LinearLayout)rootView.findViewById(R.id.swh_cancelWatermark_times_data);
			startTimeLayout=(RelativeLayout)rootView.findViewById(R.id.lay_cancelWatermark_start_time);
			endTimeLayout=(RelativeLayout)rootView.findViewById(R.id.lay_cancelWatermark_end_time);
			timesEditText=(EditText)rootView.findViewById(R.id.cancelWatermark_times);
			startTimeText=(TextView)rootView.findViewById(R.id.cancelWatermark_start_time);
			endTimeText=(TextView)rootView.findViewById(R.id.cancelWatermark_end_time);
			watermarkMode=cryptoConfig.getCancelWMMinutes();
			// A missing value falls back to "0", the time-range mode, so the equals checks below
			// never run on null.
			if(watermarkMode==null){
				watermarkMode="0";
			}
			// This branch leaves timesEnabled false, so the text watcher does not store the count
			// while the rows are hidden.
			if(watermarkMode.equals("16777215")){
				timesLimitSwitch.setChecked(true);
				timesMinutesLayout.setVisibility(View.GONE);
				timesMinutesSwitchLayout.setVisibility(View.GONE);
				timesDataLayout.setVisibility(View.GONE);
				startTimeLayout.setVisibility(View.GONE);
				endTimeLayout.setVisibility(View.GONE);
			}else if(watermarkMode.equals("0")){
				timesEnabled=false;
				timesSwitch.setChecked(false);
				timeQuantumSwitch.setChecked(true);
				String beginTime=cryptoConfig.getCancelWMBeginTime();
				String endTime=cryptoConfig.getCancelWMEndTime();
				startTimeText.setText(beginTime);				
				endTimeText.setText(endTime);
				timesEditText.setEnabled(false);
			}else {
				timesEnabled=true;
				timesSwitch.setChecked(true);
				timeQuantumSwitch.setChecked(false);
				timesEditText.setText(watermarkMode);
				// In count mode the time rows are made unclickable, so no date picker opens.
				startTimeLayout.setClickable(false);
				endTimeLayout.setClickable(false);
			}
			
			// The listeners are attached only after the initial state is set, so the setChecked
			// calls above do not fire them or change cryptoConfig. The times and time-range
			// switches flip each other; CompoundButton calls back only when the state really
			// changes, so the chain stops after one round.
			timesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
					if(ischecked){
						timesEnabled=true;
						timeQuantumSwitch.setChecked(false);
						timesEditText.setEnabled(true);
						startTimeLayout.setClickable(false);
						endTimeLayout.setClickable(false);
						// Switching to count mode discards the time range on screen and in
						// cryptoConfig; the minutes value stays empty until the watcher stores the
						// typed count.
						startTimeText.setText("");
						endTimeText.setText("");
						cryptoConfig.setCancelWMBeginTime("");
						cryptoConfig.setCancelWMEndTime("");
						cryptoConfig.setCancelWMMinutes("");
					}else{
						timesEnabled=false;
						timeQuantumSwitch.setChecked(true);
						timesEditText.setEnabled(false);
						startTimeLayout.setClickable(true);
						endTimeLayout.setClickable(true);
					}
				}
			});
			timesLimitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
					if(ischecked){
						timesLimitEnabled=true;
						timesMinutesLayout.setVisibility(View.GONE);
						timesMinutesSwitchLayout.setVisibility(View.GONE);
						timesDataLayout.setVisibility(View.GONE);
						startTimeLayout.setVisibility(View.GONE);
						endTimeLayout.setVisibility(View.GONE);
						// This is the same value that initViews reads as the limit state.
						cryptoConfig.setCancelWMMinutes("16777215");
					}else{
						timesLimitEnabled=false;
						timesMinutesLayout.setVisibility(View.VISIBLE);
						timesMinutesSwitchLayout.setVisibility(View.VISIBLE);
						timesDataLayout.setVisibility(View.VISIBLE);
						startTimeLayout.setVisibility(View.VISIBLE);
						endTimeLayout.setVisibility(View.VISIBLE);
						// Turning the limit off returns to count mode. If timesSwitch was
						// unchecked, its listener first empties the stored minutes, and the next
						// line then stores whatever the edit text holds.
						timesSwitch.setChecked(true);
						cryptoConfig.setCancelWMMinutes(timesEditText.getText().toString());
					}
				}
			});
			timeQuantumSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
					if(ischecked){
						// timesEnabled is cleared before setText("") below, so the text watcher
						// skips its write and the stored "0" is not replaced by an empty string.
						timesEnabled=false;
						timesSwitch.setChecked(false);
						startTimeLayout.setClickable(true);
						endTimeLayout.setClickable(true);
						timesEditText.setEnabled(false);
						cryptoConfig.setCancelWMMinutes("0");
						cryptoConfig.setCancelWMBeginTime("");
						cryptoConfig.setCancelWMEndTime("");
						timesEditText.setText("");
					}else{
						timesEnabled=true;
						timesSwitch.setChecked(true);
						startTimeLayout.setClickable(false);
						endTimeLayout.setClickable(false);
						timesEditText.setEnabled(true);
					}
				}
			});
			startTimeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps less than 900 ms after the last accepted one are ignored, so the picker
					// is not opened twice.
					if (isClickTooFast()) {
						return;
					}
					// startActivityForResult
					Intent intent = new Intent();
					intent.setClass(activity, InputUseDateTimeActivity.class);
					// Request code 24 marks the begin time and 25 the end time; onActivityResult
					// uses the same codes to decide where the picked value goes.
					intent.putExtra("requestCode", 24);
					intent.putExtra("useDateTime", startTimeText.getText().toString());
					startActivityForResult(intent, 24);
				}
			});
			endTimeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isClickTooFast()) {
						return;
					}
					// startActivityForResult
					Intent intent = new Intent();
					intent.setClass(activity, InputUseDateTimeActivity.class);
					intent.putExtra("requestCode", 25);
					intent.putExtra("useDateTime", endTimeText.getText().toString());
					startActivityForResult(intent, 25);
				}
			});
			//动态添加生成次数
			timesEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// The typed text is copied into cryptoConfig on each edit only in count mode;
					// in time-range mode the watcher does nothing.
					if(timesEnabled){
						cryptoConfig.setCancelWMMinutes(timesEditText.getText().toString());
						
					}
				}
			});
			// This runs after all listeners are set, and it relies on readArguments having already
			// set fromAloneLogs.
			if(fromAloneLogs){
				disableEditing();
			}
		}
		// 前后两次点击事件间隔时间
		private boolean isClickTooFast() {
			// Example: with the last accepted click at 10000 ms, a tap at 10500 gives 500, so it
			// is ignored and lastClickTime stays 10000. A tap at 11000 gives 1000, so it is
			// accepted and stored. A zero or negative difference is also accepted.
			long currentTime = System.currentTimeMillis();
			long timeD = currentTime - lastClickTime;
			if (0 < timeD && timeD < 900) {
				return true;
			}
			lastClickTime = currentTime;
			return false;
		}
		// 返回新实例方法
		public static CancelWatermarkFragment newInstance(String approvalType,boolean fromAloneLogs) {
			// The arguments go into a Bundle so they survive when the framework re-creates the
			// fragment; readArguments reads FromAloneLogs back.
			CancelWatermarkFragment fragment = new CancelWatermarkFragment();
			Bundle args = new Bundle();
			args.putString("ApprovalType", approvalType);
			args.putBoolean("FromAloneLogs", fromAloneLogs);
			fragment.setArguments(args);
			return fragment;
		}
		private void disableEditing() {
			// Locks every input for read-only viewing; the time layouts lose clickability, so the
			// date pickers cannot open.
			timesLimitSwitch.setEnabled(false);
			timesSwitch.setEnabled(false);
			timeQuantumSwitch.setEnabled(false);
			startTimeLayout.setClickable(false);
			endTimeLayout.setClickable(false);
			timesEditText.setEnabled(false);
		}

		private void readArguments(){
			Bundle arguments = getArguments();
			// With no arguments, fromAloneLogs keeps its default false and the view stays
			// editable.
			if(arguments!=null && !arguments.isEmpty()){
				fromAloneLogs = arguments.getBoolean("FromAloneLogs", false);
			}
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The host must be a DecodeDetailActivity or this cast throws ClassCastException; the
			// reference is used as the context for the picker intents.
			activity=(DecodeDetailActivity) getActivity();
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			DecodeBean cryptoConfig=PlatformApp.cryptoConfig;
			// A cancelled picker leaves the text and cryptoConfig unchanged; otherwise the picked
			// string is shown and stored as the begin or end time according to the request code.
			if(resultCode==Activity.RESULT_OK){
				if(requestCode==24){
					startTimeText.setText(data.getStringExtra("useDateTime"));
					cryptoConfig.setCancelWMBeginTime(data.getStringExtra("useDateTime"));
				}else if (requestCode == 25) {
					endTimeText.setText(data.getStringExtra("useDateTime"));
					cryptoConfig.setCancelWMEndTime(data.getStringExtra("useDateTime"));
				}
			}
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The inflated view is kept in rootView and reused when the view is created again, so
			// initViews and its listeners run only once per fragment instance.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.activity_cancelwatermark, container, false);
				readArguments();
				initViews();
			}
			return rootView;
		}
}
