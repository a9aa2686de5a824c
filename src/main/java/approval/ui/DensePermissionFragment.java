/*
 * Shows five selectable level rows, labels the source level, and tracks which level the user picks
 * for an approval. Views are bound in onActivityCreated after onCreateView has inflated the layout
 * and read the arguments, so bindViews relies on rootView, approvalType and fromAloneLogs already
 * being set. When approvalType is non-empty the starting values come from
 * PlatformApp.cryptoConfig; otherwise they come from the app's current approval and AppSession. In
 * both cases hideLevels trims the rows above an upper bound and selectLevel checks one radio
 * button, and host code reads the choice through getSelectedLevel.
 */
package approval.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.command.AppSession;
import app.model.DecodeBean;
import app.util.CodeMessages;

public class DensePermissionFragment extends Fragment {
	/**
	 * Set from the "FromAloneLogs" argument; when true, the level rows are disabled at the end of
	 * bindViews.
	 */
	private boolean fromAloneLogs;
	private Activity activity;
	private View rootView;
	/**
	 * An empty or null value selects the current-approval branch in bindViews; any other value
	 * selects the cryptoConfig branch.
	 */
	private String approvalType;

	private TextView levelDesc0, levelDesc1, levelDesc2, levelDesc3, levelDesc4;
	private TextView srcLevel;

	private LinearLayout levelLayout0, levelLayout1, levelLayout2, levelLayout3, levelLayout4;
	private RelativeLayout levelRelLayout0, levelRelLayout1, levelRelLayout2, levelRelLayout3, levelRelLayout4;

	private RadioButton levelRadio0, levelRadio1, levelRadio2, levelRadio3, levelRadio4;

	private PlatformApp app;

	/**
	 * Index 0 to 4 of the chosen row, written by row clicks, by selectLevel and by the
	 * current-approval branch; it stays 0 until one of them runs.
	 */
	private long selectedLevel;

	/**
	 * Looks up every view from rootView, so it must run after onCreateView; it then wires the
	 * click handlers, fills the descriptions, and applies the initial selection and visible range.
	 */
	private void bindViews() {
		activity = getActivity();
		app = (PlatformApp) activity.getApplication();

		levelDesc0 = (TextView) rootView.findViewById(R.id.desc_level_0);
		levelDesc1 = (TextView) rootView.findViewById(R.id.desc_level_1);
		levelDesc2 = (TextView) rootView.findViewById(R.id.desc_level_2);
		levelDesc3 = (TextView) rootView.findViewById(R.id.desc_level_3);
		levelDesc4 = (TextView) rootView.findViewById(R.id.desc_level_4);
		srcLevel = (TextView) rootView.findViewById(R.id.src_level);

		levelLayout0 = (LinearLayout) rootView.findViewById(R.id.lay_level_0);
		levelLayout1 = (LinearLayout) rootView.findViewById(R.id.lay_level_1);
		levelLayout2 = (LinearLayout) rootView.findViewById(R.id.lay_level_2);
		levelLayout3 = (LinearLayout) rootView.findViewById(R.id.lay_level_3);
		levelLayout4 = (LinearLayout) rootView.findViewById(R.id.lay_level_4);

		levelRelLayout0 = (RelativeLayout) rootView.findViewById(R.id.rlay_level_0);
		levelRelLayout1 = (RelativeLayout) rootView.findViewById(R.id.rlay_level_1);
		levelRelLayout2 = (RelativeLayout) rootView.findViewById(R.id.rlay_level_2);
		levelRelLayout3 = (RelativeLayout) rootView.findViewById(R.id.rlay_level_3);
		levelRelLayout4 = (RelativeLayout) rootView.findViewById(R.id.rlay_level_4);

		levelRadio0 = (RadioButton) rootView.findViewById(R.id.rb_level_0);
		levelRadio1 = (RadioButton) rootView.findViewById(R.id.rb_level_1);
		levelRadio2 = (RadioButton) rootView.findViewById(R.id.rb_level_2);
		levelRadio3 = (RadioButton) rootView.findViewById(R.id.rb_level_3);
		levelRadio4 = (RadioButton) rootView.findViewById(R.id.rb_level_4);

		// Tapping the source label shows its current text as a short toast.
		srcLevel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String desc = srcLevel.getText().toString();
				ToastUtils.showToastText(getActivity(), Toast.LENGTH_SHORT, desc);
			}
		});

		// Each row clears all five radio buttons before checking its own, so only one stays
		// checked, and stores its index in selectedLevel for getSelectedLevel.
		levelRelLayout0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearRadioButtons();

				selectedLevel = 0;
				levelRadio0.setChecked(true);
				String desc = levelDesc0.getText().toString();
				ToastUtils.showToastText(getActivity(), Toast.LENGTH_SHORT, desc);

			}
		});

		levelRelLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearRadioButtons();

				selectedLevel = 1;
				levelRadio1.setChecked(true);
				String desc = levelDesc1.getText().toString();
				ToastUtils.showToastText(getActivity(), Toast.LENGTH_SHORT, desc);

			}
		});

		levelRelLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearRadioButtons();

				selectedLevel = 2;
				levelRadio2.setChecked(true);
				String desc = levelDesc2.getText().toString();
				ToastUtils.showToastText(getActivity(), Toast.LENGTH_SHORT, desc);

			}
		});

		levelRelLayout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearRadioButtons();

				selectedLevel = 3;
				levelRadio3.setChecked(true);
				String desc = levelDesc3.getText().toString();
				ToastUtils.showToastText(getActivity(), Toast.LENGTH_SHORT, desc);

			}
		});

		levelRelLayout4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearRadioButtons();

				selectedLevel = 4;
				levelRadio4.setChecked(true);
				String desc = levelDesc4.getText().toString();
				ToastUtils.showToastText(getActivity(), Toast.LENGTH_SHORT, desc);

			}
		});

		// Descriptions for codes 0 to 4 come from CodeMessages, and each row click toasts the
		// matching text.
		levelDesc0.setText(CodeMessages.getResultText(activity, 0x00));
		levelDesc1.setText(CodeMessages.getResultText(activity, 0x01));
		levelDesc2.setText(CodeMessages.getResultText(activity, 0x02));
		levelDesc3.setText(CodeMessages.getResultText(activity, 0x03));
		levelDesc4.setText(CodeMessages.getResultText(activity, 0x04));

		if (!TextUtils.isEmpty(approvalType)) {
			// A null config returns here, which also skips disableLevels at the end and leaves the
			// rows clickable.
			DecodeBean decodeBean = PlatformApp.cryptoConfig;
			if (decodeBean == null) {
				return;
			}

			String src = decodeBean.getMaxSrcLevel();
			// An empty value falls back to 0; a non-numeric one makes Integer.valueOf throw
			// NumberFormatException.
			int max = TextUtils.isEmpty(src) ? 0 : Integer.valueOf(src);
			srcLevel.setText(levelName(max));

			// 选中目标密级
			String dst = decodeBean.getDstLevel();
			selectLevel(TextUtils.isEmpty(dst) ? 0 : Integer.valueOf(dst));

			String flowMax = decodeBean.getFlowMaxLevel();
			// The upper bound defaults to 4, so every row stays visible unless
			// AppSession.secretDegree is lower; for example flowMax "3" with secretDegree 2 gives
			// 2, so hideLevels removes rows 3 and 4.
			int level = TextUtils.isEmpty(flowMax) ? 4 : Integer.valueOf(flowMax);

			// 显示密级有效范围
			int level2 = AppSession.secretDegree;
			level = level > level2 ? level2 : level;

			hideLevels(level);
		} else {

			// Unlike the other branch, the source label here uses CodeMessages text rather than
			// levelName.
			srcLevel.setText(CodeMessages.getResultText(activity, (int) app.getCurrentApproval().getMaxSrcLevel()));

			selectedLevel = app.getCurrentApproval().getDestLevel();
			int maxLevel = (int) app.getCurrentApproval().getApproverMaxLevel();

			int visible = AppSession.denseVisibleCount;

			// The visible count is used only when it lies strictly between the preselected level
			// and the approver maximum; for example destination 1, count 3 and maximum 4 gives 3
			// and hides row 4, while a count of 1 or 4 falls back to the maximum 4 and hides
			// nothing.
			hideLevels(visible > selectedLevel && visible < maxLevel ? visible : maxLevel);
			// 显示默认的选择是 selectedLevel
			selectLevel((int) selectedLevel);
		}

		// Applied last, so the selection above is still shown but can no longer be changed.
		if (fromAloneLogs) {
			disableLevels();
		}
	}

	/**
	 * Stores both values under the keys that readArguments reads back; the two sets of keys must
	 * stay in step.
	 */
	public static DensePermissionFragment newInstance(final String approvalType, boolean fromAloneLogs) {
		final DensePermissionFragment fragment = new DensePermissionFragment();

		final Bundle args = new Bundle();
		args.putString("ApprovalType", approvalType);
		args.putBoolean("FromAloneLogs", fromAloneLogs);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * An absent or empty bundle leaves approvalType null and fromAloneLogs false, which selects
	 * the current-approval branch in bindViews.
	 */
	private void readArguments() {
		final Bundle bundle = getArguments();
		if (bundle != null && !bundle.isEmpty()) {
			approvalType = bundle.getString("ApprovalType");
			this.fromAloneLogs = bundle.getBoolean("FromAloneLogs", false);
		}
	}

	// 生命周期回调：视图已创建后绑定控件
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused, so arguments are read only on the first call;
		// later calls return the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_dense_permission, container, false);
			readArguments();
		}
		return rootView;
	}

	/**
	 * Returns the last chosen index, 0 to 4; the value is only meaningful after bindViews has run.
	 */
	public long getSelectedLevel() {
		return selectedLevel;
	}

	/**
	 * Only hides rows above max and never makes one visible again; for max 2 rows 3 and 4 go,
	 * while 4 or any value outside 0 to 3 hides nothing.
	 */
	private void hideLevels(int max) {
		switch (max) {
			case 0:
				levelLayout4.setVisibility(View.GONE);
				levelLayout3.setVisibility(View.GONE);
				levelLayout2.setVisibility(View.GONE);
				levelLayout1.setVisibility(View.GONE);

				break;
			case 1:
				levelLayout4.setVisibility(View.GONE);
				levelLayout3.setVisibility(View.GONE);
				levelLayout2.setVisibility(View.GONE);

				break;
			case 2:
				levelLayout4.setVisibility(View.GONE);
				levelLayout3.setVisibility(View.GONE);

				break;
			case 3:
				levelLayout4.setVisibility(View.GONE);

				break;
			default:
				break;
		}
	}

	/**
	 * Values outside 0 to 4 leave both selectedLevel and the radio buttons untouched.
	 */
	private void selectLevel(int level) {
		switch (level) {
			case 0:
				clearRadioButtons();

				selectedLevel = level;
				levelRadio0.setChecked(true);
				break;
			case 1:
				clearRadioButtons();

				selectedLevel = level;
				levelRadio1.setChecked(true);
				break;
			case 2:
				clearRadioButtons();

				selectedLevel = level;
				levelRadio2.setChecked(true);
				break;
			case 3:
				clearRadioButtons();

				selectedLevel = level;
				levelRadio3.setChecked(true);
				break;
			case 4:
				clearRadioButtons();

				selectedLevel = level;
				levelRadio4.setChecked(true);
				break;
			default:
				break;
		}
	}

	private void clearRadioButtons() {
		levelRadio0.setChecked(false);
		levelRadio1.setChecked(false);
		levelRadio2.setChecked(false);
		levelRadio3.setChecked(false);
		levelRadio4.setChecked(false);
	}

	/**
	 * Disables the clickable row containers, which stops their click listeners; the radio buttons
	 * keep their current checked state.
	 */
	private void disableLevels() {
		levelRelLayout0.setEnabled(false);
		levelRelLayout1.setEnabled(false);
		levelRelLayout2.setEnabled(false);
		levelRelLayout3.setEnabled(false);
		levelRelLayout4.setEnabled(false);
	}

	/**
	 * Maps codes 0 to 4 and 0xff to string resources; any other code yields the literal "Unknown
	 * File".
	 */
	private String levelName(int level) {
		String name;
		switch (level) {
			case 0x00:
				name = activity.getString(R.string.publicdoc);
				break;
			case 0x01:
				name = activity.getString(R.string.internaldoc);
				break;
			case 0x02:
				name = activity.getString(R.string.secretdoc);
				break;
			case 0x03:
				name = activity.getString(R.string.confidentialdoc);
				break;
			case 0x04:
				name = activity.getString(R.string.topsecretfile);
				break;
			case 0xff:
				name = activity.getString(R.string.plaintextdoc);
				break;
			default:
				name = "Unknown File";
				break;
		}
		return name;
	}
}
