/*
 * Shows the details of the selected dense-log entry and lets the user download its file or open a
 * copy that has already been downloaded. initViews wires the views and sets the button label from
 * the app's download and finished lists. It also registers a receiver for download-finish
 * broadcasts and starts a background poll that reports back through the handler as message 137; a
 * result of 1 calls showDetails. A button click runs a chain of checks, then either queues a new
 * download through addDownloadTask or opens the finished file on a worker thread that reports back
 * as message 72. The handler is created before either worker can post to it.
 */
package com.jalbero.mobileplatform.approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.PlatformApp;

import app.approval.file.ApplyFileDetail;
import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.ErrorMessages;
import static app.files.ErrorMessages.getErrorMessage;
import app.files.SecureFileHelper;
import app.util.AppUtils;
import app.util.CodeMessages;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

/*点击闯密日志列表项(查看状态申请单文件)详情*/
public class DenseLogDetailActivity extends Activity {
	/**
	 * Detail screen for one entry in the dense-log list. The download, open and status flow is
	 * keyed on app.getSelectedLog(), while showDetails() fills the fields from
	 * app.getDenseLogDetail().
	 */
	private PlatformApp app;
	/**
	 * Created on the main thread, so worker threads post their result codes here and handleMessage
	 * runs on the UI thread, where views can be touched.
	 */
	private Handler handler;
	/**
	 * Shown while the status poll or a file open runs, hidden by the handler when the result
	 * arrives, and dismissed in onDestroy.
	 */
	private Dialog progressDialog;
	private LinearLayout backButton;
	private TextView submitButton;
	private TextView applyUserNameView;
	private TextView applyDateView;
	private TextView fileNameView;
	private TextView approvalFlowView;
	private TextView fileSizeView;
	private TextView srcLevelView;
	private TextView destLevelView;
	/**
	 * Registered at the end of initViews and unregistered in onDestroy; it only relabels the
	 * button, it does not open the file.
	 */
	private BroadcastReceiver downloadReceiver;

	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		submitButton = (TextView) findViewById(R.id.btn_download);
		applyUserNameView = (TextView) findViewById(R.id.apply_user_name);
		applyDateView = (TextView) findViewById(R.id.apply_date);
		fileNameView = (TextView) findViewById(R.id.file_name);
		approvalFlowView = (TextView) findViewById(R.id.approval_flow);
		fileSizeView = (TextView) findViewById(R.id.file_size);
		srcLevelView = (TextView) findViewById(R.id.src_level);
		destLevelView = (TextView) findViewById(R.id.dest_level);
		// When the localized detail title contains the English phrase, the header view is set to a
		// shorter plain Details label.
		String text = getString(R.string.dense_detail);
		if (text.contains("Details of")) {
			TextView detailsView = (TextView) findViewById(R.id.textView19);
			detailsView.setText("Details");
		}
		for (ApplyFileDetail item : app.getDownloadList()) {
			if (item.getApplyGuid().equals(app.getSelectedLog().getApplyGuid())) {
				submitButton.setText(getString(R.string.downloading));
				break;
			}
		}
		// The finished list is checked after the download list, so an entry found in both ends up
		// labelled as viewable.
		for (ApplyFileDetail item : app.getFinishedList()) {
			if (item.getApplyGuid().equals(app.getSelectedLog().getApplyGuid())) {
				submitButton.setText(getString(R.string.viewFile));
				break;
			}
		}
		progressDialog = ProgressDialogs.create(this);
		// 返回
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		srcLevelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getBaseContext(), srcLevelView.getText(),
						Toast.LENGTH_SHORT).show();
			}
		});
		destLevelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getBaseContext(), destLevelView.getText(),
						Toast.LENGTH_SHORT).show();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() { // 下载或查看
			@Override
			public void onClick(View arg0) {
				// Checks run in this order, and each one stops the click with a toast: state not
				// 0, a folder, too large, zero size, unsupported type, already downloading. Only
				// after all of them pass is the finished list or a new download tried.
				if (0 != app.getSelectedLog().getFileState()) { // 未上传的不能下载
					Toast.makeText(
							getBaseContext(),
							getString(R.string.file_nouploaded),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (1 == app.getSelectedLog().getIsDir()) { // 文件夹
					Toast.makeText(
							getBaseContext(),
							getString(R.string.folders_notdownload),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 需要判断大小
				if (app.getSelectedLog().getFileSize() > AppSession.maxDownloadFileSize) {
					String szTip = getString(R.string.file_downlaodMax);
					// The cast applies to maxDownloadFileSize before both divisions, which turn
					// bytes into whole megabytes with truncation; for example, 52428800 shows as
					// 50.
					String msg = String.format(szTip,
							(int) AppSession.maxDownloadFileSize / 1024 / 1024);
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (0 == app.getSelectedLog().getFileSize()) { // 大小0
					Toast.makeText(
							getBaseContext(),
							getString(R.string.file_size0),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (4 == SecureFileHelper.getOpenResult(app.getSelectedLog()
						.getFileName())) { // 不支持下载的文件类型
					Toast.makeText(
							getBaseContext(),
							getString(R.string.file_type_notdownload),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// addDownloadTask adds the entry to this list, so a second tap on a queued file
				// lands here instead of queuing it twice.
				for (ApplyFileDetail item : app.getDownloadList()) {
					if (item.getApplyGuid().equals(
							app.getSelectedLog().getApplyGuid())) {
						Toast.makeText(
								getBaseContext(),
								getString(R.string.downloading_note),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// A finished entry is opened from its local file path rather than downloaded
				// again; that path is what startDownload receives.
				for (ApplyFileDetail item : app.getFinishedList()) {
					if (item.getApplyGuid().equals(
							app.getSelectedLog().getApplyGuid())) {
						submitButton.setText(getString(R.string.viewFile));
						startDownload(item.getLocalFilePath());
						return;
					}
				}
				Toast.makeText(getBaseContext(),
						getString(R.string.start_download),
						Toast.LENGTH_SHORT).show();
				// The label changes before queuing, so the button reads as downloading at once.
				submitButton.setText(getString(R.string.downloading));
				addDownloadTask();
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 137: // 获取申请单日志详情
					/* 隐藏进度框 */
					if (progressDialog.isShowing()) {
						progressDialog.hide();
					}
					// Codes 3, 4, 8, 6 and 7 all take the same route: a toast, a lock check, every
					// activity closed and Launcher restarted. Any other code except 1 only shows a
					// toast.
					if (1 == msg.arg1) { // arg1为执行结果
						showDetails();
					} else if (msg.arg1 == 3 || msg.arg1 == 4 || msg.arg1 == 8) {
						Toast.makeText(getBaseContext(),
								ErrorMessages.localizeErrorCode(DenseLogDetailActivity.this, msg.arg1),
								Toast.LENGTH_SHORT).show();
						app.checkLockState(true);
						Intent intent = new Intent();
						intent.setClass(DenseLogDetailActivity.this,
								Launcher.class);
						PlatformApp.finishAllActivities();
						startActivity(intent);
					} else if (msg.arg1 == 6 || msg.arg1 == 7) {
						Toast.makeText(getBaseContext(),
								ErrorMessages.localizeErrorCode(DenseLogDetailActivity.this, msg.arg1),
								Toast.LENGTH_SHORT).show();
						app.checkLockState(true);
						Intent intent = new Intent();
						intent.setClass(DenseLogDetailActivity.this,
								Launcher.class);
						PlatformApp.finishAllActivities();
						startActivity(intent);
					} else {
						Toast.makeText(getBaseContext(),
								ErrorMessages.localizeErrorCode(DenseLogDetailActivity.this, msg.arg1),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 72: // 打开文件结果
					if (progressDialog.isShowing()) {
						progressDialog.hide();
					}
					// Codes 0 and -3 both lead to starting app.lastIntent if one is set. Other
					// codes take their text from the files error table, not the command table used
					// for message 137.
					if (msg.arg1 == 0 || (-3 == msg.arg1)) {
						if (app.lastIntent != null) {
							try {
								startActivity(app.lastIntent); // 开启第三方应用
							} catch (ActivityNotFoundException e) {
								// When no app can handle the intent, offline mode shows the share
								// note; otherwise tlsEnabled chooses which install hint is shown.
								if (PlatformApp.offlineMode) {
									AppUtils.showShareNote(DenseLogDetailActivity.this);
								} else {
									if (PlatformApp.tlsEnabled) {
										Toast.makeText(
												getBaseContext(),
												getString(R.string.installMicrosoft),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getBaseContext(),
												getString(R.string.installWPS),
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					} else {
						Toast.makeText(
								getBaseContext(),
								getErrorMessage(DenseLogDetailActivity.this, msg.arg1),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"jalbero.mobileplatform.approval.download.finish")) { // 下载完成
					// The button changes only if the selected entry is now in the finished list,
					// since the broadcast may be for another download.
					for (ApplyFileDetail item : app.getFinishedList()) {
						if (item.getApplyGuid().equals(
								app.getSelectedLog().getApplyGuid())) {
							submitButton.setText(getString(R.string.viewFile));
							break;
						}
					}
				}
			}
		};
		IntentFilter ift = new IntentFilter();
		ift.addAction("jalbero.mobileplatform.approval.download.finish");
		registerReceiver(downloadReceiver, ift);
		// The dialog stays up until message 137 arrives from the poll started next.
		progressDialog.show();
		pollDownloadStatus();
	}

	/**
	 * Calls dispatchUpdate for the selected entry on a worker thread and posts the final result
	 * code to the handler as message 137.
	 */
	private void pollDownloadStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long now, startTime;
				startTime = System.currentTimeMillis();
				int result = CloudServerClient.dispatchUpdate(
						app, (byte) 6,
						app.getSelectedLog());
				now = System.currentTimeMillis();
				// 结果为-2时重试，最长150秒
				while (-2 == result) {
					// Elapsed time is checked before each retry, and retries follow one another
					// with no pause. A call started just under the 150000 ms limit can finish
					// after it, and the last result, possibly still -2, is what gets posted.
					if (now - startTime <= 150000L) {
						result = CloudServerClient.dispatchUpdate(
								app, (byte) 6,
								app.getSelectedLog());
						now = System.currentTimeMillis();
					} else {
						break;
					}
				}
				Message msg = new Message();
				msg.what = 137;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Returns without filling anything when the dense log detail is null.
	 */
	private void showDetails() {
		if (null == app.getDenseLogDetail()) {
			return;
		}
		applyUserNameView.setText(app.getDenseLogDetail().getApplyUserName());
		applyDateView.setText(app.getDenseLogDetail().getApplyDate());
		fileNameView.setText(app.getDenseLogDetail().getFileName());
		fileNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(), app.getDenseLogDetail().getFileName(), Toast.LENGTH_SHORT).show();
			}
		});
		approvalFlowView.setText(app.getDenseLogDetail().getApprovalFlow());
		approvalFlowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(), app.getDenseLogDetail().getApprovalFlow(), Toast.LENGTH_SHORT).show();
			}
		});
		// Integer division truncates at each step: 1536 gives 1KB; 1048576 gives 1024KB because
		// 1024 is not above 1024; 2097152 gives 2MB. Values up to 1024 stay in bytes.
		long fileSize = app.getDenseLogDetail().getFileSize();
		String sizeKB = fileSize > 1024 ? (fileSize / 1024) + "KB" : fileSize
				+ "B";
		String sizeMB = fileSize / 1024 > 1024 ? (fileSize / 1024 / 1024)
				+ "MB" : sizeKB;
		fileSizeView.setText(sizeMB);
		// Both levels are narrowed to int and turned into display text by CodeMessages.
		srcLevelView.setText(CodeMessages.getResultText(this,
				(int) app.getDenseLogDetail().getMaxSrcLevel()));
		destLevelView.setText(CodeMessages.getResultText(this,
				(int) app.getDenseLogDetail().getDestLevel()));
	}

	/**
	 * Opens the file at the given local path on a worker thread and posts the result code as
	 * message 72, which the handler uses to launch the viewer.
	 */
	private void startDownload(final String applyGuid) {
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = app.openLdFile(applyGuid);
				Message msg = new Message();
				msg.what = 72;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

    /**
     * Builds a download entry in state 0 from the selected log, adds it to the app's download
     * list, broadcasts the add-task action, then hands it to enqueueDownload. Adding it to the
     * list first is what makes a repeat tap hit the already-downloading check.
     */
    private void addDownloadTask() {
        ApplyFileDetail applyFileDetail = new ApplyFileDetail();
        applyFileDetail.setDownloadState(0);
        applyFileDetail.setApprovalType(app.getSelectedLog().getApprovalType());
        applyFileDetail.setApplyGuid(app.getSelectedLog().getApplyGuid());
        applyFileDetail.setApplyUserName(app.getSelectedLog().getApplyUserName());
        applyFileDetail.setApplyDate(app.getSelectedLog().getApplyDate());
        applyFileDetail.setFileName(app.getSelectedLog().getFileName());
        applyFileDetail.setFileSize(app.getSelectedLog().getFileSize());
        applyFileDetail.setDataServerId(app.getSelectedLog().getDataServerId());
        app.getDownloadList().add(applyFileDetail);
        Intent intent = new Intent("jalbero.mobileplatform.approval.add.download.task");
        DenseLogDetailActivity.this.sendBroadcast(intent);
        app.enqueueDownload(applyFileDetail);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// app must be set before initViews, which reads it throughout; addActivity lets
		// finishAllActivities close this screen.
		app = (PlatformApp) getApplication();
		PlatformApp.addActivity(this);
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dense_log_detail);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed so it does not outlive the window, and the receiver registered
		// in initViews is released.
		progressDialog.dismiss();
		unregisterReceiver(downloadReceiver);
	}

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity, including the strings read in initViews, goes
        // through the locale-wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
}
