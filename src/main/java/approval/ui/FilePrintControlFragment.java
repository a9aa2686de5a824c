/*
 * Displays and edits the print limits of the current decode request held in
 * PlatformApp.cryptoConfig. onCreateView inflates the layout once, reads the offline flag and runs
 * bindViews. bindViews finds the views, wires two switches that keep the print-apply flag ("0",
 * "1" or "2") in step with which modes are on, and wires rows that open sub-screens.
 * onActivityCreated then runs loadLimits to write the stored limits into those views, so bindViews
 * must come first. Results from the sub-screens come back through onActivityResult, keyed by
 * request codes 17 to 21.
 */
package approval.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.DecodeDetailActivity;
import com.jalbero.mobileplatform.approval.PrintApproveLimit;
import com.jalbero.mobileplatform.approval.PrintTimesAndPages;
import com.jalbero.mobileplatform.approval.fragment.PrintDate;

import app.model.DecodeBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打印控制界面
 */
public class FilePrintControlFragment extends Fragment {

	/**
	 * Cast from getActivity in onActivityCreated, so hosting this fragment in any other activity
	 * type throws ClassCastException.
	 */
	private DecodeDetailActivity activity;
	private View rootView;
	/**
	 * Count and limit labels are filled by loadLimits and updated by onActivityResult; the two
	 * line views are hidden and shown together with the times and pages rows.
	 */
	private TextView useTimesText, usePagesText, useFileText, useProcedureText, usePrinterText, timesLine, pagesLine;

	private Switch fileSwitch, watermarkSwitch;
	private RelativeLayout fileLayout, procedureLayout, printerLayout, timesLayout, pagesLayout, dateLayout;

	/**
	 * Entry counts as decimal strings, computed by loadLimits from the JSON lists and reused by
	 * onActivityResult when a sub-screen returns anything other than "true".
	 */
	private String fileLimit, procedureLimit, printerLimit;
	private String printTimesLimit;
	private String printPagesLimit;

	/**
	 * 印控类型，0：文件印控，1：水印印控，2：既是文件印控又是水印印控
	 */
	private String printType;
	/**
	 * Mirror the two switches so each listener can compute the combined flag from the other
	 * switch's state.
	 */
	private boolean fileOn;
	private boolean watermarkOn;
	private boolean fromAloneLogs;

	// 生命周期回调：取得宿主 Activity 并读取打印限制
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (DecodeDetailActivity) getActivity();
		loadLimits();
	}

	/**
	 * Needs bindViews to have run, since it writes into the text views, and expects cryptoConfig
	 * to be set. For each list, "true" in the matching no-limit field shows the no-limit text,
	 * otherwise the entry count; for example a file list of three entries with FileNoLimit "false"
	 * shows 3.
	 */
	private void loadLimits() {
		DecodeBean decodeBean = PlatformApp.cryptoConfig;
		String applyFile = decodeBean.getApplyFileList();
		String printApp = decodeBean.getPrintAppList();
		String printer = decodeBean.getPrinterList();
		printType = decodeBean.getPrintApplyFlag();
		try {
			// A parse error or missing key anywhere in this block skips the remaining lists, but
			// the times and pages below are still filled because they sit after the catch.
			JSONArray file = new JSONArray(applyFile);
			String printFileLimitAll = decodeBean.getFileNoLimit();
			fileLimit = Integer.toString(file.length());
			if (printFileLimitAll.equals("true")) {
				useFileText.setText(getString(com.jalbero.DlpMobileplatform.R.string.noLimit));
			} else if (!TextUtils.isEmpty(fileLimit)) {
				useFileText.setText(fileLimit);
			}
			// The program and printer lists are JSON objects whose "isNotLimit" string and "data"
			// array give the flag and the count.
			JSONObject printmm = new JSONObject(printApp);
			String printProcedureLimitAll = printmm.getString("isNotLimit");
			procedureLimit = Integer.toString(printmm.getJSONArray("data").length());
			if (printProcedureLimitAll.equals("true")) {
				useProcedureText.setText(getString(com.jalbero.DlpMobileplatform.R.string.noLimit));
			} else if (!TextUtils.isEmpty(procedureLimit)) {
				useProcedureText.setText(procedureLimit);
			}
			JSONObject jj = new JSONObject(printer);
			String printPrinterLimitAll = jj.getString("isNotLimit");
			printerLimit = Integer.toString(jj.getJSONArray("data").length());
			if (printPrinterLimitAll.equals("true")) {
				usePrinterText.setText(getString(com.jalbero.DlpMobileplatform.R.string.noLimit));
			} else if (!TextUtils.isEmpty(printerLimit)) {
				usePrinterText.setText(printerLimit);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		printTimesLimit = decodeBean.getPrintTimes();
		printPagesLimit = decodeBean.getPrintPages();
		if (!TextUtils.isEmpty(printTimesLimit)) {
			// The value "16777215" is shown as the no-limit text; any other non-empty value is
			// shown as given.
			String temp = "16777215".equals(printTimesLimit) ? getString(com.jalbero.DlpMobileplatform.R.string.noLimit) : printTimesLimit;
			useTimesText.setText(temp);
		}
		if (!TextUtils.isEmpty(printPagesLimit)) {
			String temp = "16777215".equals(printPagesLimit) ? getString(com.jalbero.DlpMobileplatform.R.string.noLimit) : printPagesLimit;
			usePagesText.setText(temp);
		}
	}

	/*
	 * 将所有控件和处理逻辑放入该函数
	 */
	private void bindViews() {
		fileLayout = (RelativeLayout) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.lay_print_file);
		procedureLayout = (RelativeLayout) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.lay_print_procedure);
		printerLayout = (RelativeLayout) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.lay_print_printer);
		timesLayout = (RelativeLayout) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.lay_print_times);
		pagesLayout = (RelativeLayout) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.lay_print_pages);
		dateLayout = (RelativeLayout) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.lay_print_date);

		useTimesText = (TextView) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.use_print_times);
		usePagesText = (TextView) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.use_print_pages);
		useFileText = (TextView) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.use_print_file);
		useProcedureText = (TextView) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.use_print_procedure);
		usePrinterText = (TextView) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.use_print_printer);

		fileSwitch = (Switch) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.swh_print_type_file);
		watermarkSwitch = (Switch) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.swh_print_type_watermark);

		timesLine = (TextView) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.img_print_times_line);
		pagesLine = (TextView) rootView.findViewById(com.jalbero.DlpMobileplatform.R.id.img_print_pages_line);

		////////////////////////////////////////////////////////
		// 印控类型，文件，水印打开还是关闭
		final DecodeBean cryptoConfig = PlatformApp.cryptoConfig;

		// Turning file mode on shows the times and pages rows and writes "2" or "0" depending on
		// watermarkOn. Turning it off hides them and writes "1", first forcing the watermark
		// switch on if it was off, so switching file mode off never leaves both modes off.
		fileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DecodeBean cryptoConfig = PlatformApp.cryptoConfig;
				if (isChecked) {
					timesLayout.setVisibility(View.VISIBLE);
					pagesLayout.setVisibility(View.VISIBLE);

					timesLine.setVisibility(View.VISIBLE);
					pagesLine.setVisibility(View.VISIBLE);

					fileOn = true;
					if (watermarkOn) {
						cryptoConfig.setPrintApplyFlag("2");
					} else {
						cryptoConfig.setPrintApplyFlag("0");
					}

				} else {
					timesLayout.setVisibility(View.GONE);
					pagesLayout.setVisibility(View.GONE);

					timesLine.setVisibility(View.GONE);
					pagesLine.setVisibility(View.GONE);

					fileOn = false;
					if (watermarkOn) {
						cryptoConfig.setPrintApplyFlag("1");
					} else {
						// setChecked fires the watermark listener, which sets watermarkOn and
						// already writes "1"; the next line writes the same value.
						watermarkSwitch.setChecked(true);
						cryptoConfig.setPrintApplyFlag("1");
					}
				}
			}
		});

		// Mirrors the file switch: on writes "2" or "1"; off writes "0" if file mode is on,
		// otherwise it forces file mode back on and shows its rows.
		watermarkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				DecodeBean cryptoConfig = PlatformApp.cryptoConfig;
				if (isChecked) {
					watermarkOn = true;
					if (fileOn)
						cryptoConfig.setPrintApplyFlag("2");
					else {
						cryptoConfig.setPrintApplyFlag("1");
					}
				} else {
					watermarkOn = false;
					if (fileOn) {
						cryptoConfig.setPrintApplyFlag("0");
					} else {
						// This fires the file listener, which sets fileOn, shows the rows and
						// writes "0"; the lines after it repeat that work.
						fileSwitch.setChecked(true);
						timesLayout.setVisibility(View.VISIBLE);
						pagesLayout.setVisibility(View.VISIBLE);

						timesLine.setVisibility(View.VISIBLE);
						pagesLine.setVisibility(View.VISIBLE);
						cryptoConfig.setPrintApplyFlag("0");
					}
				}
			}
		});

		// The listeners are already attached, so any setChecked below that changes a switch fires
		// them. fileOn and watermarkOn are set first so the listeners recompute the same flag; for
		// "2", the file listener sees watermarkOn true and writes "2" back. A flag other than "0",
		// "1" or "2" leaves the switches and rows as laid out.
		printType = cryptoConfig.getPrintApplyFlag();
		if (printType.equals("0")) {
			fileOn = true;
			watermarkOn = false;
			fileSwitch.setChecked(true);
			watermarkSwitch.setChecked(false);
			timesLayout.setVisibility(View.VISIBLE);
			pagesLayout.setVisibility(View.VISIBLE);

			timesLine.setVisibility(View.VISIBLE);
			pagesLine.setVisibility(View.VISIBLE);
		} else if (printType.equals("1")) {
			fileOn = false;
			watermarkOn = true;
			fileSwitch.setChecked(false);
			watermarkSwitch.setChecked(true);
			timesLayout.setVisibility(View.GONE);
			pagesLayout.setVisibility(View.GONE);

			timesLine.setVisibility(View.GONE);
			pagesLine.setVisibility(View.GONE);
		} else if (printType.equals("2")) {
			fileOn = true;
			watermarkOn = true;
			fileSwitch.setChecked(true);
			watermarkSwitch.setChecked(true);
			timesLayout.setVisibility(View.VISIBLE);
			pagesLayout.setVisibility(View.VISIBLE);

			timesLine.setVisibility(View.VISIBLE);
			pagesLine.setVisibility(View.VISIBLE);
		}
		// The file, program and printer rows open PrintApproveLimit with printLimitType equal to
		// the request code (17, 18 or 19), which onActivityResult switches on.
		fileLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, PrintApproveLimit.class);
				intent.putExtra("printLimitType", 17);
				intent.putExtra("mFromAloneLogs", fromAloneLogs);
				startActivityForResult(intent, 17);
			}
		});
		procedureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, PrintApproveLimit.class);
				intent.putExtra("printLimitType", 18);
				intent.putExtra("mFromAloneLogs", fromAloneLogs);
				startActivityForResult(intent, 18);
			}
		});
		printerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, PrintApproveLimit.class);
				intent.putExtra("printLimitType", 19);
				intent.putExtra("mFromAloneLogs", fromAloneLogs);
				startActivityForResult(intent, 19);
			}
		});
		// The times and pages rows pass the label's current text so the sub-screen starts from the
		// shown value; codes 20 and 21 route the result back to the matching label.
		timesLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(activity, PrintTimesAndPages.class);
				intent.putExtra("printLimitType", 20);

				intent.putExtra("printTimesOrPages", useTimesText.getText().toString());
				intent.putExtra("mFromAloneLogs", fromAloneLogs);
				startActivityForResult(intent, 20);
			}
		});

		pagesLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, PrintTimesAndPages.class);
				intent.putExtra("printLimitType", 21);

				intent.putExtra("printTimesOrPages", usePagesText.getText().toString());
				intent.putExtra("mFromAloneLogs", fromAloneLogs);
				startActivityForResult(intent, 21);
			}
		});

		dateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, PrintDate.class);
				intent.putExtra("mFromAloneLogs", fromAloneLogs);
				startActivityForResult(intent, 21);
			}
		});
		//离线审批不允许修改印控
		if( fromAloneLogs ) {
			// Only the switches are disabled; the rows still open their sub-screens, which receive
			// the flag as mFromAloneLogs.
			disablePrintSwitches();
		}
	}

	/**
	 * Uses the same argument keys that readArguments reads back.
	 */
	public static FilePrintControlFragment newInstance(String approvalType, boolean fromAloneLogs) {
		FilePrintControlFragment fragment = new FilePrintControlFragment();
		Bundle args = new Bundle();
		args.putString("ApprovalType", approvalType);
		args.putBoolean("FromAloneLogs", fromAloneLogs);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Without arguments fromAloneLogs stays false, leaving the switches enabled.
	 */
	private void readArguments() {
		final Bundle bundle = getArguments();
		if (bundle != null && !bundle.isEmpty()) {
			this.fromAloneLogs = bundle.getBoolean("FromAloneLogs", false);
		}
	}

	private void disablePrintSwitches() {
		watermarkSwitch.setEnabled(false);
		fileSwitch.setEnabled(false);
	}

	/**
	 * Only RESULT_OK replies are handled. For codes 17 to 19, a "printLimit" of "true" shows the
	 * no-limit text and anything else restores the count from loadLimits; for 20 and 21, any
	 * non-empty returned text is shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 17:
					String fileLimitString = data.getStringExtra("printLimit");
					// equals is called on the extra directly, so the reply must carry printLimit.
					if (fileLimitString.equals("true")) {
						if (!TextUtils.isEmpty(fileLimitString)) {
							useFileText.setText(getString(com.jalbero.DlpMobileplatform.R.string.noLimit));
						}
					} else {
						if (!TextUtils.isEmpty(fileLimit)) {
							useFileText.setText(fileLimit);
						}
					}

					break;
				case 18:
					String procedureLimitString = data.getStringExtra("printLimit");
					if (procedureLimitString.equals("true")) {
						if (!TextUtils.isEmpty(procedureLimitString)) {
							useProcedureText.setText(getString(com.jalbero.DlpMobileplatform.R.string.noLimit));
						}
					} else {
						if (!TextUtils.isEmpty(procedureLimit)) {
							useProcedureText.setText(procedureLimit);
						}
					}

					break;
				case 19:
					String printerLimitString = data.getStringExtra("printLimit");
					if (printerLimitString.equals("true")) {
						if (!TextUtils.isEmpty(printerLimitString)) {
							usePrinterText.setText(getString(com.jalbero.DlpMobileplatform.R.string.noLimit));
						}
					} else {
						if (!TextUtils.isEmpty(printerLimit)) {
							usePrinterText.setText(printerLimit);
						}
					}
					break;
				case 20:
					String printTimesString = data.getStringExtra("printTimesOrPages");
					if (!TextUtils.isEmpty(printTimesString)) {
						if (getString(com.jalbero.DlpMobileplatform.R.string.noLimit).equals(printTimesString)) {
							printTimesString = getString(com.jalbero.DlpMobileplatform.R.string.noLimit);
						}
						useTimesText.setText(printTimesString);
					}
					break;
				case 21:
					String printPagesString = data.getStringExtra("printTimesOrPages");
					if (!TextUtils.isEmpty(printPagesString)) {
						if (getString(com.jalbero.DlpMobileplatform.R.string.noLimit).equals(printPagesString)) {
							printPagesString = getString(com.jalbero.DlpMobileplatform.R.string.noLimit);
						}
						usePagesText.setText(printPagesString);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so arguments are read and listeners wired only once even if
		// the view is requested again.
		if (rootView == null) {
			rootView = inflater.inflate(com.jalbero.DlpMobileplatform.R.layout.fragment_fileprint_control, container, false);
			readArguments();
			bindViews();
		}
		return rootView;
	}

}
