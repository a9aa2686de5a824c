/*
 * Shows pending decryption approval requests in a pull-to-refresh list, where the user can open
 * one for detail or approve or refuse several at once. onCreate calls initViews, which wires the
 * listeners, builds the adapter and the static handler, and starts the first load. loadApprovals
 * fetches the list on a worker thread and posts message 130 with the result code; submitApproval
 * submits each selected entry on a worker thread, tallies outcomes into counters on PlatformApp,
 * then posts message 68. Message 68 toasts the tallies, lowers the pending count and reloads. The
 * hasChanges flag decides whether leaving the screen returns RESULT_OK.
 */
package com.jalbero.mobileplatform.approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.PlatformApp;

import java.util.List;

import app.adapter2.ApprovalListAdapter;
import app.approval.file.ApprovalInfoDetail;
import app.command.ErrorMessages;
import app.model.ApiConstants;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

import app.command.AppSession;

import app.command.CloudServerClient;

public class DecryptionApprovalActivity extends Activity {
	/**
	 * Static and reassigned on every initViews call, so worker threads always post to the handler
	 * of the most recently created instance.
	 */
	public static Handler handler;
	private PlatformApp platformApp;
	// title
	private TextView titleText;
	private TextView multiApprovalButton;
	// multiselect title
	private TextView cancelButton;
	private TextView selectAllButton;
	// content
	private LinearLayout noDataView;
	private Button agreeButton;
	private Button refuseButton;
	private ApprovalListAdapter adapter;
	private PullToRefreshListView approvalList;

	private Dialog loadingDialog;

	private RelativeLayout titleLayout;
	private RelativeLayout multiTitleLayout;
	private LinearLayout approvalLayout;
	private LinearLayout backButton;

	/**
	 * Set by approve or refuse, by a RESULT_OK return from the detail screen, or by a count
	 * mismatch at exit; when true, leaving sets RESULT_OK.
	 */
	private boolean hasChanges = false;// 修改解密申请状态的标记

	/**
	 * Needs titleLayout from initViews. The text is set only when the string contains "Approval
	 * of"; for example "Approval of Decryption" becomes "Decryption". Otherwise the view keeps its
	 * layout text.
	 */
	private void setupTitle() {
		String strTitle = getString(R.string.decryption_title);
		titleText = (TextView) titleLayout.findViewById(R.id.tv_dec_approval);

		if (strTitle.contains("Approval of")) {
			strTitle = strTitle.replace("Approval of ", "");
			titleText.setText(strTitle);
		}
		// Must follow the lookup of titleText, because every text-size method writes to it.
		applyTextSizeSetting();
	}

	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		agreeButton = (Button) findViewById(R.id.btn_agree);
		refuseButton = (Button) findViewById(R.id.btn_refuse);
		multiApprovalButton = (TextView) findViewById(R.id.btn_multi_approval);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		selectAllButton = (TextView) findViewById(R.id.btn_all);

		approvalLayout = (LinearLayout) findViewById(R.id.lay_approval);

		titleLayout = (RelativeLayout) findViewById(R.id.lay_title);
		multiTitleLayout = (RelativeLayout) findViewById(R.id.lay_title_multi);

		approvalList = (PullToRefreshListView) findViewById(R.id.lv_approval);

		noDataView = (LinearLayout) findViewById(R.id.lay_no_data);

		loadingDialog = ProgressDialogs.createLoadingDialog(this);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A server decryption count that differs from the local list size counts as a
				// change, so the caller gets RESULT_OK. Null counts skip this check.
				if (!(platformApp.getApprovalCounts() == null || platformApp
						.getApprovalCounts().getDecryptionCount() == platformApp.getItemList()
						.size())) {
					hasChanges = true;
				}
				if (hasChanges) {
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
		});

		agreeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns before setting hasChanges or showing the dialog, so an empty selection
				// changes nothing.
				if (adapter.getSelectedPositions().size() <= 0) {
					Toast.makeText(getBaseContext(),
							getString(R.string.selector_approval),
							Toast.LENGTH_SHORT).show();
					return;
				}
				hasChanges = true;
				loadingDialog.show();
				// Type 1 is agree and type 2 refuse; the byte is passed through unchanged to
				// submitEntry.
				submitApproval((byte) 1);

			}
		});
		refuseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter.getSelectedPositions().size() <= 0) {
					Toast.makeText(getBaseContext(),
							getString(R.string.selector_approval),
							Toast.LENGTH_SHORT).show();
					return;
				}
				hasChanges = true;
				loadingDialog.show();
				submitApproval((byte) 2);

			}
		});

		multiApprovalButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering selection mode swaps in the multi-select title and shows the agree and
				// refuse bar. It is ignored when already active or when the list is empty.
				if (adapter.getSelectionMode()) {
					return; // already in selection mode. should not displayer
							// repeatly
				}
				if (adapter.getCount() <= 0) {
					return;
				}
				adapter.setSelectionMode(true);
				adapter.notifyDataSetChanged();

				titleLayout.setVisibility(View.GONE);
				multiTitleLayout.setVisibility(View.VISIBLE);
				approvalLayout.setVisibility(View.VISIBLE);
			}
		});

		selectAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The branch is chosen by the button's current label, so every path that clears
				// the selection also resets the label to select-all.
				if (selectAllButton.getText().toString()
						.equals(getString(R.string.action_select_all))) {
					adapter.selectAll();
					adapter.notifyDataSetChanged();
					selectAllButton.setText(getString(R.string.action_deselect));
				} else {
					adapter.clearSelection();
					adapter.notifyDataSetChanged();
					selectAllButton.setText(getString(R.string.action_select_all));
				}
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				adapter.setSelectionMode(false);

				adapter.notifyDataSetChanged();
				selectAllButton.setText(getString(R.string.action_select_all));
				approvalLayout.setVisibility(View.GONE);
				multiTitleLayout.setVisibility(View.GONE);
				titleLayout.setVisibility(View.VISIBLE);
			}
		});

		// Created after the listeners that use it; they read the adapter only when clicked, so
		// this order works.
		adapter = new ApprovalListAdapter(this);

		approvalList.setAdapter(adapter);
		approvalList.setEmptyView(noDataView);
		approvalList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ApprovalListAdapter.ApprovalHolder vh = (ApprovalListAdapter.ApprovalHolder) view.getTag();
						// In selection mode a tap only toggles the row's checkbox; otherwise the
						// item is stored on PlatformApp for the detail screen.
						if (adapter.getSelectionMode()) {// 批量操作模式
							vh.selectBox.toggle();
						} else {
							// Adapter index is position minus one, so list position 1 opens
							// adapter item 0.
							platformApp.setCurrentApproval((ApprovalInfoDetail) adapter
									.getItem(position - 1));
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									DecryptionDetailActivity.class);
							// Request code 15 is what onActivityResult checks before reloading.
							startActivityForResult(intent, 15);
						}
					}
				});

		approvalList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The dialog and refresh spinner are both cleared when message 130
						// arrives.
						loadingDialog.show();
						loadApprovals();
					}
				});

		// Created on the main thread, so handleMessage runs there even though the senders are
		// worker threads. 68 means a batch submission finished; 130 means a list load finished.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 68:
					// Leaves selection mode after a batch so the reloaded list starts unselected.
					if (adapter.getSelectionMode()) {
						adapter.setSelectionMode(false);
						adapter.notifyDataSetChanged();
						selectAllButton
								.setText(getString(R.string.action_select_all));
						approvalLayout.setVisibility(View.GONE);
						multiTitleLayout.setVisibility(View.GONE);
						titleLayout.setVisibility(View.VISIBLE);
					}
					// One toast for each nonzero counter set during the last submitApproval run.
					if (platformApp.approvedCount > 0)
						Toast.makeText(
								getBaseContext(),
								String.format(
										getString(R.string.approvalSuc_num),
										platformApp.approvedCount),
								Toast.LENGTH_SHORT).show();
					if (platformApp.failedCount > 0)
						Toast.makeText(
								getBaseContext(),
								String.format(
										getString(R.string.approvalFail_num),
										platformApp.failedCount),
								Toast.LENGTH_SHORT).show();
					if (platformApp.withdrawnCount > 0)
						Toast.makeText(
								getBaseContext(),
								String.format(
										getString(R.string.approvalBackout_num),
										platformApp.withdrawnCount),
								Toast.LENGTH_SHORT).show();
					if (platformApp.timedOutCount > 0)
						Toast.makeText(
								getBaseContext(),
								String.format(
										getString(R.string.approvalTimeout_num),
										platformApp.timedOutCount),
								Toast.LENGTH_SHORT).show();
					if (platformApp.otherErrorCount > 0)
						Toast.makeText(
								getBaseContext(),
								String.format(
										getString(R.string.approvalBackout2_num),
										platformApp.otherErrorCount),
								Toast.LENGTH_SHORT).show();
					if (platformApp.getApprovalCounts() != null) {
						long tasksCount = 0;
						// Only outcomes counted in approvedCount, failedCount and withdrawnCount leave
						// the pending count; timedOutCount and otherErrorCount do not. For example, 10
						// pending with 3, 1 and 1 in those counters leaves 5.
						tasksCount = platformApp.getApprovalCounts().getPendingCount()
								- platformApp.approvedCount
								- platformApp.failedCount
								- platformApp.withdrawnCount;

						platformApp.getApprovalCounts().setPendingCount(tasksCount);
					}
					// Reloads so the list matches the server after the batch; loadApprovals also
					// clears the selection.
					loadApprovals();
					break;
				case 130:
					// The spinner and dialog are cleared whatever the result code is.
					if (approvalList.isRefreshing()) {
						approvalList.onRefreshComplete();
					}
					if (loadingDialog.isShowing()) {
						loadingDialog.hide();
					}
					// arg1 is the result of listDecryptionApprovals. 1 shows the fetched list; 3, 4,
					// 8, 6 and 7 lock and return to Launcher; any other value empties the list
					// after the toast.
					switch (msg.arg1) {
					case 1:
						if (platformApp.getItemList() != null) {
							adapter.setItems(platformApp.getItemList());
							adapter.notifyDataSetChanged();
						}
						break;
					case 3:
					case 4:
					case 8:
						Toast.makeText(
								getBaseContext(),
								ErrorMessages.localizeErrorCode(
										DecryptionApprovalActivity.this,
										msg.arg1), Toast.LENGTH_SHORT).show();
						// Codes 3, 4 and 8 lock the app, close every registered activity and
						// restart at Launcher. Codes 6 and 7 below do the same.
						platformApp.checkLockState(true);
						Intent intent = new Intent();
						intent.setClass(DecryptionApprovalActivity.this,
								Launcher.class);
						PlatformApp.finishAllActivities();
						startActivity(intent);
						break;
					case 6:
					case 7:
						Toast.makeText(
								getBaseContext(),
								ErrorMessages.localizeErrorCode(
										DecryptionApprovalActivity.this,
										msg.arg1), Toast.LENGTH_SHORT).show();
						platformApp.checkLockState(true);
						Intent intent1 = new Intent();
						intent1.setClass(DecryptionApprovalActivity.this,
								Launcher.class);
						PlatformApp.finishAllActivities();
						startActivity(intent1);
						break;
					default:
						Toast.makeText(
								getBaseContext(),
								ErrorMessages.localizeErrorCode(
										DecryptionApprovalActivity.this,
										msg.arg1), Toast.LENGTH_SHORT).show();
						// Clears the shared item list in place, so the adapter shows the empty
						// view.
						if (platformApp.getItemList() != null) {
							platformApp.getItemList().clear();
							adapter.setItems(platformApp.getItemList());
							adapter.notifyDataSetChanged();
						}
						break;
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		loadingDialog.show();
		loadApprovals();
	}

	private void applyTextSizeMedium() {
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		multiApprovalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

	}

	private void applyTextSizeLarge() {
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		multiApprovalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	}

	private void applyTextSizeSmall() {
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		multiApprovalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	}

	private void applyTextSizeXLarge() {
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		multiApprovalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
	}

	/**
	 * Index 0 or any unlisted value gives medium, 1 extra large, 2 large and 3 small. For example,
	 * index 2 sets the title to 22sp and the button to 20sp.
	 */
	private void applyTextSizeSetting() {
		switch (AppSession.fontSizeIndex) {
		case 0:
			applyTextSizeMedium();
			break;
		case 1:
			applyTextSizeXLarge();
			break;
		case 2:
			applyTextSizeLarge();
			break;
		case 3:
			applyTextSizeSmall();
			break;
		default:
			applyTextSizeMedium();
			break;
		}

	}

	/**
	 * Resets the selection and label on the UI thread before the network call. Callers show
	 * loadingDialog first, and message 130 hides it.
	 */
	private void loadApprovals() {
		adapter.clearSelection();
		selectAllButton.setText(getString(R.string.action_select_all));
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				int result = CloudServerClient
						.listDecryptionApprovals(platformApp);
				Message msg = new Message();
				msg.what = 130;
				msg.arg1 = result;
				// arg1 carries the listDecryptionApprovals result code for the switch in message
				// 130.
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	/**
	 * The five counters are reset before the early returns, so the toasts for message 68 reflect
	 * only this batch.
	 */
	private void submitApproval(byte type) {
		final byte approvalType = type;
		final List<Integer> selected = adapter.getSelectedPositions();
		platformApp.approvedCount = 0;
		platformApp.failedCount = 0;
		platformApp.withdrawnCount = 0;
		platformApp.timedOutCount = 0;
		platformApp.otherErrorCount = 0;
		if (selected.size() <= 0) {
			Toast.makeText(getBaseContext(),
					getString(R.string.selector_approval), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (selected.size() > ApiConstants.maxSelection) {
			Toast.makeText(
					getBaseContext(),
					String.format(getString(R.string.approval_max),
							ApiConstants.maxSelection), Toast.LENGTH_SHORT)
					.show();
			// Removing the element at index maxSelection until the size fits keeps the first
			// maxSelection positions. For example, with a limit of 5 and 7 selected, two removals
			// leave positions 0 to 4.
			while (selected.size() > ApiConstants.maxSelection) {
				selected.remove(ApiConstants.maxSelection);
			}
		}

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread and indexes adapter items by the saved positions. Null
				// items are skipped and counted in no counter.
				for (int i = 0; i < selected.size(); i++) {
					ApprovalInfoDetail item = (ApprovalInfoDetail) adapter
							.getItems().get(selected.get(i));
					if (item != null) {
						String approvalResult = "";
						// The item's notification is cancelled before submission, whatever the
						// outcome.
						platformApp.cancelNotification(item.getApplyGuid());
						int code = CloudServerClient.submitEntry(platformApp,
								approvalType, approvalResult, item);
						// Each submitted entry increments exactly one counter; any code other than
						// 1, 10, 9 or -2 falls into otherErrorCount.
						if (code == 1)
							platformApp.approvedCount++;
						else if (code == 10)
							platformApp.failedCount++;
						else if (code == 9)
							platformApp.withdrawnCount++;
						else if (code == -2)
							platformApp.timedOutCount++;
						else
							platformApp.otherErrorCount++;
					}
				}
				// Clears the selection before signalling the handler, which then reloads.
				adapter.getSelectedPositions().clear();
				Message msg = new Message();
				msg.what = 68;
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only after the detail screen started with code 15 reports RESULT_OK.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 15) {
			hasChanges = true;
			loadingDialog.show();
			this.loadApprovals();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves selection mode; only a press outside selection mode closes the screen.
		if (adapter.getSelectionMode()) {
			adapter.setSelectionMode(false);
			adapter.notifyDataSetChanged();
			selectAllButton.setText(getString(R.string.action_select_all));
			approvalLayout.setVisibility(View.GONE);
			multiTitleLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			if (!(platformApp.getApprovalCounts() == null || platformApp.getApprovalCounts()
					.getDecryptionCount() == platformApp.getItemList().size())) {
				hasChanges = true;
			}
			if (hasChanges) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// platformApp must be set before initViews, whose listeners and first load use it.
		// addActivity registers the screen so finishAllActivities can close it.
		this.platformApp = (PlatformApp) this.getApplication();
		PlatformApp.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_decryption_approval);
		initViews();
		setupTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here stops it outliving the activity window.
		loadingDialog.dismiss();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Resources are resolved through the context returned by LocaleWrapper.wrapContext.
		super.attachBaseContext(LocaleWrapper.wrapContext(newBase));
	}
}
