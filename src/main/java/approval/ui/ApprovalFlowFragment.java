/*
 * Fetches the approval flow of the current approval on a background thread and draws each step as
 * a titled block of approver rows, marking those who agreed. onActivityCreated stores the
 * activity, app and root view, then initViews reads pixel sizes, builds a ScrollView container,
 * installs the static handler, shows the wait dialog and calls requestData. requestData posts a
 * message with what 131 and the result code in arg1. On the main thread the handler hides the
 * dialog and then does one of four things: it draws the steps from app.getApprovalFlow(), sends
 * the user to device registration, sends them to login, or shows an error toast with the refresh
 * panel. Once the steps are drawn, loaded makes reload() do nothing.
 */
package approval.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.DeviceRegister;
import com.jalbero.mobileplatform.LoginActivity;
import com.jalbero.mobileplatform.PlatformApp;

import java.util.Locale;

import app.util.ProgressDialogs;
import app.util.TypeUtils;

import app.approval.file.FileEntry;
import app.approval.file.FileList;
import app.approval.file.FileRecordList;

import app.command.CloudServerClient;
import app.command.ErrorMessages;

/**
 * 显示审批流程步骤的Fragment
 */
public class ApprovalFlowFragment extends Fragment {

	private Activity activity;
	private View rootView;
	private PlatformApp app;
	/**
	 * Holds the flow last read from the app after a successful fetch.
	 */
	private FileRecordList approvalInfo;
	private LinearLayout approverContainer;

	// 显示审批流程步骤发生异常时显示，提示重新加载
	private LinearLayout refreshLayout;
	private TextView refreshText;

	// 距边框的左右间隔
	int sideMargin;
	// 嵌套层的上下间隔
	int itemMarginTop;
	int itemMarginBottom;
	// 嵌套层的左侧间隔
	int itemMarginLeft;
	// 标题文字尺寸
	int titleTextSize;
	// 标题文字颜色
	int titleTextColor;
	// 普通项文字尺寸
	int textSize;
	// 普通项文字颜色
	int textColor;

	// 分割线高度
	int dividerHeight;

	// 窗口加载时显示
	private Dialog waitDialog;

	/**
	 * Static, so every instance of this fragment shares one handler; each initViews replaces it,
	 * and requestData posts to whichever handler was assigned last.
	 */
	public static Handler handler;

	/**
	 * Set to true only in showApprovalSteps and never reset.
	 */
	private boolean loaded = false;//判断是否已经加载了流程内容

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_approval_flow, container, false);
		return view;
	}

	/**
	 * 构造显示各审批步骤的视图
	 *
	 * @param stepIndex  步骤索引号 1 2 3 ...
	 * @param records    步骤各审批人的审批记录
	 * @return 该步骤的视图
	 */
	private LinearLayout buildStepView(long stepIndex, FileList records) {
		// Builds a vertical block holding a title, a full-width divider, a white group of approver
		// rows and a closing divider.
		LinearLayout stepView = null;

		stepView = new LinearLayout(activity.getBaseContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		stepView.setLayoutParams(lp);
		stepView.setOrientation(LinearLayout.VERTICAL);

		// 步骤标题项
		TextView titleView = new TextView(activity.getBaseContext());

		String number = String.valueOf(stepIndex);
		// Under a Chinese locale the index becomes a Chinese numeral; otherwise step 3 stays "3".
		if (Locale.getDefault().toString().contains("zh")) {
			number = TypeUtils.toChineseNumber(getActivity(), (int) stepIndex);
		}
		// The number is put into the approvalprocess format string to make the title.
		String title = String.format(getString(R.string.approvalprocess),
				number);
		titleView.setText(title);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(sideMargin, itemMarginTop, 0, itemMarginBottom);
		titleView.setLayoutParams(lp);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		// getDimension already returns pixels, so the PX unit stops the size from being scaled a
		// second time.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		titleView.setTextColor(titleTextColor);

		stepView.addView(titleView);

		// 分割线
		View splitView = new View(activity.getBaseContext());
		splitView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
		splitView.setBackgroundColor(0xffcdcdcd);
		stepView.addView(splitView);

		// 各审批人选项
		LinearLayout approversGroup = new LinearLayout(activity.getBaseContext());

		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		approversGroup.setLayoutParams(lp);
		approversGroup.setOrientation(LinearLayout.VERTICAL);
		approversGroup.setBackgroundColor(0xffffffff);
		stepView.addView(approversGroup);

		// A divider goes before every row except the first, so 3 approvers get 2 inset dividers;
		// an empty list leaves only the title and the two full-width dividers.
		for (int i = 0; i < records.getEntries().size(); i++) {
			if (i != 0) {
				splitView = new View(activity.getBaseContext());
				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
				lp.setMargins(sideMargin, 0, sideMargin, 0);
				splitView.setLayoutParams(lp);
				splitView.setBackgroundColor(0xffcdcdcd);
				approversGroup.addView(splitView);
			}

			LinearLayout approverView = new LinearLayout(activity.getBaseContext());
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(sideMargin, itemMarginTop, sideMargin, itemMarginBottom);
			approverView.setLayoutParams(lp);
			approverView.setOrientation(LinearLayout.HORIZONTAL);
			approverView.setGravity(Gravity.CENTER_VERTICAL);

			// 提示项
			TextView theApprover = new TextView(activity.getBaseContext());
			theApprover.setText(getString(R.string.theApprover));
			theApprover.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			theApprover.setTextColor(textColor);

			approverView.addView(theApprover);

			// 姓名
			FileEntry record = (FileEntry) records.getEntries().get(i);

			TextView approverName = new TextView(activity.getBaseContext());
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(itemMarginLeft, 0, 0, 0);
			approverName.setLayoutParams(lp);
			approverName.setText(record.getName());
			approverName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			approverName.setTextColor(textColor);
			approverName.setSingleLine(true);

			approverView.addView(approverName);

			// 类型为1时表示已同意
			if (1 == record.getType()) {
				TextView approval = new TextView(activity.getBaseContext());
				// The text is full width and right-aligned, so "agree" sits at the right end of
				// the row; other record types show no status.
				LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				approval.setLayoutParams(lparam);
				approval.setText(getString(R.string.agree));
				approval.setGravity(Gravity.RIGHT);

				approval.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				approval.setTextColor(0xff2fb4f2);

				approverView.addView(approval);
			}

			approversGroup.addView(approverView);
		}

		splitView = new View(activity.getBaseContext());
		splitView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
		splitView.setBackgroundColor(0xffcdcdcd);
		stepView.addView(splitView);

		return stepView;
	}

	/**
	 * 取得控件初始化，加载数据
	 */
	private void initViews() {
		// The dialog is created first because the retry click, reload() and onDestroy all use it.
		waitDialog = ProgressDialogs.createWaitDialog(activity);

		// The dividers are 1dp high, converted to pixels for this screen.
		int px = TypeUtils.dpToPx(activity, 1.0F);
		dividerHeight = px;
		sideMargin = (int)rootView.getResources().getDimension(R.dimen.content_side_margin);
		itemMarginTop = (int)rootView.getResources().getDimension(R.dimen.content_item_margin_top);
		itemMarginBottom = (int)rootView.getResources().getDimension(R.dimen.content_item_margin_bottom);
		itemMarginLeft = (int)rootView.getResources().getDimension(R.dimen.content_item_margin_left);
		titleTextSize = (int)rootView.getResources().getDimension(R.dimen.content_area_title_text_size);
		titleTextColor = rootView.getResources().getColor(R.color.content_area_title_text_color);
		textSize = (int)rootView.getResources().getDimension(R.dimen.content_area_text_size);
		textColor = rootView.getResources().getColor(R.color.content_area_text_color);

		LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.fr_approval_flow);
		refreshLayout = (LinearLayout) rootView.findViewById(R.id.lay_refresh);
		refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);

		ScrollView scrollView = new ScrollView(activity.getBaseContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(lp);

		// showApprovalSteps appends step views to this container, which scrolls inside the
		// ScrollView added to the layout's root.
		approverContainer = new LinearLayout(activity.getBaseContext());
		approverContainer.setLayoutParams(lp);
		approverContainer.setOrientation(LinearLayout.VERTICAL);

		scrollView.addView(approverContainer);

		rootLayout.addView(scrollView);

		refreshText.setOnClickListener(new View.OnClickListener() {
			//加载失败时候，点击重新加载
			@Override
			public void onClick(View view) {
				// A retry shows the dialog again; the refresh panel is hidden only once the steps
				// are drawn.
				waitDialog.show();
				requestData();
			}
		});

		// The no-argument Handler binds to the looper of the creating thread, here the main
		// thread, so UI work in handleMessage is allowed.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 131：同步审批流程信息的结果
				if (msg.what == 131) {
					// hide() keeps the dialog for later retries; onDestroy dismisses it.
					if (waitDialog.isShowing())
						waitDialog.hide();

					// arg1 is the code returned by fetchApprovalFlow: 1 means success, 3, 4 and 8
					// lead to device registration, 6 and 7 lead to login, and any other code shows
					// an error.
					switch (msg.arg1) {
						case 1: // 获取成功
							// On success the steps are read from app.getApprovalFlow(), not from the
							// message. A null there leaves the page unchanged and the refresh
							// panel keeps its current state.
							if (app.getApprovalFlow() != null) {
								approvalInfo = app.getApprovalFlow();
								if (approvalInfo != null && approverContainer != null)
									showApprovalSteps(approverContainer, approvalInfo);
							}
							break;
						case 3:
						case 4:
						case 8: // 设备相关错误，重新注册设备
							Intent intent = new Intent();
							intent.setClass(activity, DeviceRegister.class);
							startActivity(intent);
							// The activity is finished so that going back does not return to this
							// page.
							activity.finish();
							break;
						case 6:
						case 7: // 用户相关错误，重新登录
							intent = new Intent();
							intent.setClass(activity, LoginActivity.class);
							startActivity(intent);
							activity.finish();
							break;
						default: // 获取失败
							// The code is turned into a localized message, and the refresh panel
							// is shown so the user can retry.
							Toast.makeText(activity, ErrorMessages
											.localizeErrorCode(getActivity(), msg.arg1),
									Toast.LENGTH_SHORT).show();
							refreshLayout.setVisibility(View.VISIBLE);
							break;
					}
				}

				super.handleMessage(msg);
			}
		};

		waitDialog.show();
		requestData();
	}

	/**
	 * 展示审批步骤信息
	 *
	 * @param parentLayout   父LinearLayout
	 * @param approvalInfo   审批步骤列表的信息
	 */
	private void showApprovalSteps(LinearLayout parentLayout,
			FileRecordList approvalInfo) {
		// Marking the page as loaded here makes later reload() calls return at once.
		loaded = true;
		refreshLayout.setVisibility(View.GONE); // 隐藏警告页面

		// 构造显示各审批步骤的视图
		long stepCount = approvalInfo.getItems().size();
		// Steps are numbered from i + 1, so titles start at 1; views are appended without clearing
		// existing children of parentLayout.
		for (long i = 0; i < stepCount; i++) {
			FileList records = (FileList) approvalInfo.getItems().get((int) i);
			parentLayout.addView(buildStepView(i + 1, records));
		}
	}

	/**
	 * 请求获取审批的相关信息
	 */
	private void requestData() {
		// The network call runs off the main thread, and its result comes back only through the
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the result code is passed on; on success the handler reads the flow from
				// app.getApprovalFlow().
				int result = CloudServerClient.fetchApprovalFlow(app, app.getCurrentApproval());

				Message m = new Message();
				m.what = 131;
				m.arg1 = result;
				handler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * 供外部主动加载该Fragment的审批流程信息
	 */
	public void reload() {
		// Before initViews has run, waitDialog is still null and only an error line is printed.
		if(loaded)
			return;

		try {
			if(null != waitDialog) {
				waitDialog.show();
				requestData();
			}
			else
				System.out.println("Error : waitDialog null");
		} catch(Exception e) {
			System.out.println("Error :" + e.getMessage());
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// All three fields must be set before initViews, which uses each of them.
		activity = getActivity();
		app = (PlatformApp)activity.getApplication();
		rootView = getView();

		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// dismiss() closes the dialog window when the fragment is destroyed, even if it was only
		// hidden.
		waitDialog.dismiss();
	}
}
