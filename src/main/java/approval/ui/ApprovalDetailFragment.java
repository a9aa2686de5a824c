/*
 * Shows the basic details of the approval that the application object holds as current: file name,
 * applicant, apply date, a readable file size and the apply reason. onCreateView only inflates the
 * layout, and onActivityCreated then calls initViews, which looks up the views, fills them and
 * wires the touch handling. The state panel views are hidden, and the reply box is a public field.
 * Touch listeners on the outer and inner ScrollView let the nested reason box scroll without the
 * page taking over the drag.
 */
package approval.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

/**
 * 审批基本信息页
 */
public class ApprovalDetailFragment extends Fragment {

	private Activity activity;

	private PlatformApp app;

	private View rootView;

	private TextView fileNameView;
	private TextView applyUserNameView;
	private TextView applyDateView;
	private TextView fileSizeView;
	private TextView applyReasonView;
	// 回复框
	public EditText approvalReply;
	private ScrollView parentScroll;
	private ScrollView reasonScroll;

	private LinearLayout statePanel;
	private TextView applyStateView;
	private TextView stateTextView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews is called here rather than in onCreateView because it needs getView(), which
		// only returns the layout after onCreateView has returned it.
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_decryption_base, container, false);

		return view;
	}

	private void initViews(){
		// getActivity() is non-null at this point in the lifecycle; the cast requires the
		// application class to be PlatformApp, which holds the current approval.
		activity = getActivity(); app = (PlatformApp) activity.getApplication();
		rootView = getView();

		fileNameView = (TextView) rootView.findViewById(R.id.file_name);
		applyUserNameView = (TextView) rootView.findViewById(R.id.apply_user_name);
		applyDateView = (TextView) rootView.findViewById(R.id.apply_date);
		fileSizeView = (TextView) rootView.findViewById(R.id.file_size);
		applyReasonView = (TextView) rootView.findViewById(R.id.apply_reason);
		approvalReply = (EditText) rootView.findViewById(R.id.approval_reply);
		parentScroll = (ScrollView) rootView.findViewById(R.id.slv_parent);
		reasonScroll = (ScrollView) rootView.findViewById(R.id.slv_apply_reason);
		applyStateView = (TextView) rootView.findViewById(R.id.apply_state);
		stateTextView = (TextView) rootView.findViewById(R.id.state_tev);
		statePanel = (LinearLayout) rootView.findViewById(R.id.state_panel);

		// All three state views are hidden, so this page never shows an approval state.
		applyStateView.setVisibility(View.GONE);
		stateTextView.setVisibility(View.GONE);
		statePanel.setVisibility(View.GONE);
		// 处理ScrollView里面嵌套ScrollView时的滑动冲突
		parentScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// 触摸外层时，允许父ScrollView拦截触摸事件
				reasonScroll.getParent().requestDisallowInterceptTouchEvent(false);
				// Returning false leaves the event unconsumed, so the ScrollView still runs its
				// own scrolling.
				return false;
			}
		});
		reasonScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// 当Touch的时候，不允许父ScrollView处理事件
				view.getParent().requestDisallowInterceptTouchEvent(true);
				// The outer listener turns interception back on when a touch reaches it, so the
				// two listeners together switch scrolling between the boxes.
				return false;
			}
		});

		// Each field calls getCurrentApproval() again, so a current approval must already be set
		// before this page opens.
		applyUserNameView.setText(app.getCurrentApproval().getApplyUserName());
		fileNameView.setText(app.getCurrentApproval().getFileName());
		fileNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the name shows the whole file name as a short toast.
				Toast.makeText(activity.getBaseContext(), app.getCurrentApproval().getFileName(), Toast.LENGTH_SHORT).show();
			}
		});
		applyDateView.setText(app.getCurrentApproval().getApplyDate());

		// Integer division truncates, and each threshold is strictly greater than 1024: 1024 gives
		// "1024B", 1536 gives 1536/1024 = 1, so "1KB", and 3145728 gives 3072 and then 3, so
		// "3MB".
		long fileSize = app.getCurrentApproval().getFileSize();
		String sizeText = "";
		if(fileSize > 1024) {
			fileSize = fileSize / 1024;
			// Sizes past 1024 MB stay in MB, for example "2048MB"; there is no larger unit.
			if(fileSize > 1024){
				fileSize = fileSize / 1024;
				sizeText = fileSize + "MB";
			} else {
				sizeText = fileSize + "KB";
			}
		} else {
			sizeText = fileSize + "B";
		}

		fileSizeView.setText(sizeText);
		applyReasonView.setText(app.getCurrentApproval().getApplyReason());
	}
}
