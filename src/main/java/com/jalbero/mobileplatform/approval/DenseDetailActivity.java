/*
 * Shows the details of one pending dynamic classification approval, read from the application's
 * current approval, in three tabbed fragments, and lets the user download or open its file and
 * approve or refuse it. initViews wires every view, builds the message handler and registers the
 * download-finished receiver, so onCreate must call it before the first showTab. File opening and
 * approval submission each run on a background thread and post their error code to the handler,
 * with what 72 for opening and 140 for submission. The handler then hides the shared progress
 * dialog and shows a message, closes the screen or returns to the launcher.
 */
package com.jalbero.mobileplatform.approval;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.PlatformApp;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.ErrorMessages;
import static app.files.ErrorMessages.getErrorMessage;
import app.approval.file.ApplyFileDetail;
import app.files.SecureFileHelper;
import approval.ui.ApprovalDetailFragment;
import approval.ui.ApprovalFlowFragment;
import approval.ui.DensePermissionFragment;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

/**
 * 动态密级审批详情
 */
public class DenseDetailActivity extends FragmentActivity {

	/**
	 * Set in onCreate before initViews runs; every handler and click listener reads the current
	 * approval and the shared download and finished lists through it.
	 */
	private PlatformApp app;
	
	private TextView tv_download;		// 下载文件按钮
	/**
	 * Shared by file opening and approval submission; it is shown before each background thread
	 * starts and hidden when the handler gets the result.
	 */
	private Dialog progressDialog;
	private FragmentManager fragmentManager;
	/**
	 * Index of the visible tab, where -1 means no tab has been shown yet; applyTabTransition
	 * compares it with the new index to pick the slide direction.
	 */
	private int currentTab = -1;
	private android.widget.Button btn_agree;		// 动态密级批准按钮
	private android.widget.Button btn_refuse;		// 动态密级拒绝按钮
	private android.widget.LinearLayout btn_back;		// 返回按钮
	private android.widget.RelativeLayout lay_base;
	private android.widget.RelativeLayout lay_permission;
	private android.widget.RelativeLayout lay_flow;
	private ApprovalDetailFragment baseInfoFragment;
	private DensePermissionFragment permissionFragment;
	private ApprovalFlowFragment flowFragment;
	private android.widget.LinearLayout lay_base_indicate;
	private android.widget.LinearLayout lay_permission_indicate;
	private android.widget.LinearLayout lay_flow_indicate;
	private TextView tv_base;
	private TextView tv_permission;
	private TextView tv_flow;
	
	private void initViews(){
		btn_back=(LinearLayout)this.findViewById(R.id.btn_back);
		tv_download=(TextView)findViewById(R.id.btn_download);
		btn_agree=(android.widget.Button)findViewById(R.id.btn_agree);
		btn_refuse=(android.widget.Button)findViewById(R.id.btn_refuse);
		
		lay_base=(android.widget.RelativeLayout)findViewById(R.id.lay_base);
		lay_permission=(android.widget.RelativeLayout)findViewById(R.id.lay_permission);
		lay_flow=(android.widget.RelativeLayout)findViewById(R.id.lay_flow);
		
		lay_base_indicate=(android.widget.LinearLayout)findViewById(R.id.lay_base_indicate);
		lay_permission_indicate=(android.widget.LinearLayout)findViewById(R.id.lay_permission_indicate);
		lay_flow_indicate=(android.widget.LinearLayout)findViewById(R.id.lay_flow_indicate);
		
		tv_base=(TextView)findViewById(R.id.tv_base);
		tv_permission=(TextView)findViewById(R.id.tv_permission);
		tv_flow=(TextView)findViewById(R.id.tv_flow);

		// When the localized title string contains "Details of", the heading view is given the
		// shorter fixed text "Details" instead.
		if(getString(R.string.dense_detail).contains("Details of")){
			TextView tv_dense_detail=(TextView)findViewById(R.id.tv_dense_detail);
			tv_dense_detail.setText("Details");
		}
		// The label is set from the download list first and then from the finished list, so an
		// approval found in both ends up labelled as viewable.
		for (ApplyFileDetail applyFileDetail:app.getDownloadList()) {
			if(applyFileDetail.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())){
				tv_download.setText(getString(R.string.downloading));
				break;
			}
		}
		for (ApplyFileDetail applyFileDetail:app.getFinishedList()) {
			if(applyFileDetail.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())){
				tv_download.setText(getString(R.string.viewFile));
				break;
			}
		}
		progressDialog = ProgressDialogs.createProgressDialog(this);
		fragmentManager = this.getSupportFragmentManager();
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and the first one that matches shows its message and
				// stops. A nonzero file state, a directory, a size over the limit, a zero size or
				// an open result of 4 for the file name each block the download.
				if(0 != app.getCurrentApproval().getFileState()){
					Toast.makeText(getBaseContext(), getString(R.string.file_nouploaded),
							Toast.LENGTH_SHORT).show();
					return;
				}
				else if(1 == app.getCurrentApproval().getIsDir()){
					Toast.makeText(getBaseContext(), getString(R.string.folders_notdownload),
							Toast.LENGTH_SHORT).show();
					return;
				}
				else if (app.getCurrentApproval().getFileSize() > AppSession.maxDownloadFileSize) {
					// The cast binds to maxDownloadFileSize before the divisions, so the limit is
					// shown in whole megabytes. For example, 104857600 bytes shows as 100.
					Toast.makeText(getBaseContext(),String.format(getString(R.string.file_downlaodMax),(int)AppSession.maxDownloadFileSize/1024/1024),
							Toast.LENGTH_SHORT).show();
					return;
				}
				else if(0 == app.getCurrentApproval().getFileSize()){
					Toast.makeText(getBaseContext(), getString(R.string.file_size0),
							Toast.LENGTH_SHORT).show();
					return;
				}
				else if (4 == SecureFileHelper.getOpenResult(app.getCurrentApproval()
						.getFileName())) {
					Toast.makeText(getBaseContext(), getString(R.string.file_type_notdownload),
							Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					//1、判断是否正在下载
					for (ApplyFileDetail applyFileDetail:app.getDownloadList()) {
						if(applyFileDetail.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())){
							Toast.makeText(getBaseContext(), getString(R.string.downloading_note),
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					//2、是否已经下载完成
					for (ApplyFileDetail applyFileDetail  :app.getFinishedList()) {
						if(applyFileDetail.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())){
							tv_download.setText(getString(R.string.viewFile));
							openFile(applyFileDetail.getLocalFilePath());
							return;
						}
					}
					//3、没有下载,添加到下载队列
					Toast.makeText(getBaseContext(), getString(R.string.start_download),
							Toast.LENGTH_SHORT).show();
					tv_download.setText(getString(R.string.downloading));
					addDownloadTask();		
				}
				
			}
		});
		
		btn_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.show();
				// A result of 1 is sent for approval and 2 for refusal; the dialog stays up until
				// the handler receives message 140.
				submitApproval((byte) 1);
			}
		});
		
		btn_refuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.show();
				submitApproval((byte) 2);
			}
		});
		
		
		/**
		 * Tab菜单栏切换
		 */
		lay_base.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});
		
		lay_permission.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});
		
		lay_flow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTab(2);
			}
		});
		
		// Runs on the thread that created the activity, so the background threads in openFile and
		// submitApproval only pass codes here and leave all view and dialog work to this handler.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				int errorCode;
				Intent intent;
				switch (msg.what) {
				case 72:
					if (progressDialog.isShowing()) {
						progressDialog.hide();
					}

					errorCode = msg.arg1;

					// LD解密文件打开成功
					if (0 == errorCode || -3 == errorCode ) {
						if (null != app.lastIntent) {
							try {
								startActivity(app.lastIntent);
							} catch (ActivityNotFoundException e) {
								// When no app can handle the intent, the message depends on the
								// mode: offline mode shows the share note, otherwise the TLS flag
								// picks which install hint is shown.
								if(PlatformApp.offlineMode) {
									AppUtils.showShareNote(DenseDetailActivity.this);
								}else if (PlatformApp.tlsEnabled) {
									Toast.makeText(getBaseContext(), getString(R.string.installMicrosoft),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getBaseContext(), getString(R.string.installWPS),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
					// LD解密文件打开失败
					else {
						Toast.makeText(
								getBaseContext(),
								getErrorMessage(
												DenseDetailActivity.this, msg.arg1),
								Toast.LENGTH_SHORT).show();
					}

					break;
				case 140:
					if (progressDialog.isShowing()) {
						progressDialog.hide();
					}

					// Codes 10 (already approved), 9 (withdrawn) and 1 (success) all lower the
					// pending count by one and close with RESULT_OK, so the caller can refresh its
					// list. Codes 3, 4, 8, 6 and 7 close every activity and restart at the
					// launcher, and any other code only shows its message and leaves the screen
					// open.
					switch (msg.arg1) {
					case 10:
						Toast.makeText(getBaseContext(), getString(R.string.areadyApprovaled),
								Toast.LENGTH_SHORT).show();
						if(app.getApprovalCounts()!=null)
							app.getApprovalCounts().setPendingCount(app.getApprovalCounts().getPendingCount()-1L);
						intent = new Intent();
						DenseDetailActivity.this.setResult(RESULT_OK, intent);
						finish();
						break;
					case 9:
						Toast.makeText(getBaseContext(), getString(R.string.ApprovalBackout),
								Toast.LENGTH_SHORT).show();

						if(app.getApprovalCounts()!=null)
							app.getApprovalCounts().setPendingCount(app.getApprovalCounts().getPendingCount()-1L);
						intent = new Intent();
						DenseDetailActivity.this.setResult(RESULT_OK, intent);
						finish();
						break;
					case 1:
						if(app.getApprovalCounts()!=null)
							app.getApprovalCounts().setPendingCount(app.getApprovalCounts().getPendingCount()-1L);
						intent = new Intent();
						DenseDetailActivity.this.setResult(RESULT_OK,intent);
						finish();
						break;
					case 3:
					case 4:
					case 8:
						Toast.makeText(
								getBaseContext(),
								ErrorMessages.localizeErrorCode(DenseDetailActivity.this,
										msg.arg1), Toast.LENGTH_SHORT).show();

						// Called with true before all activities are finished and the launcher is
						// started.
						app.checkLockState(true);
						intent = new Intent();
						intent.setClass(DenseDetailActivity.this, Launcher.class);
						PlatformApp.finishAllActivities();
						startActivity(intent);
						break;
					case 6:
					case 7:
						Toast.makeText(
								getBaseContext(),
								ErrorMessages.localizeErrorCode(DenseDetailActivity.this,
										msg.arg1), Toast.LENGTH_SHORT).show();

						app.checkLockState(true);
						intent = new Intent();
						intent.setClass(DenseDetailActivity.this, Launcher.class);
						PlatformApp.finishAllActivities();
						startActivity(intent);
						break;
					default:
						Toast.makeText(
								getBaseContext(),
								ErrorMessages.localizeErrorCode(DenseDetailActivity.this,
										msg.arg1), Toast.LENGTH_SHORT).show();
						break;
					}
					break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("jalbero.mobileplatform.approval.download.finish");
		// Registered here and unregistered in onDestroy, so the label can switch to "view" when a
		// download finishes while this screen is open.
		registerReceiver(downloadFinishReceiver, intentFilter);
	}
	
	private Handler handler;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The application object and activity registration come before super.onCreate, so they are
		// in place before initViews and any fragment callbacks run.
		app = (PlatformApp) this.getApplication();
        PlatformApp.addActivity(this);
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dense_detail);
		initViews();
		// Opening the first tab also creates baseInfoFragment, whose reply field submitApproval
		// reads.
		showTab(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed rather than hidden so the dialog's window is released together with the
		// activity.
		progressDialog.dismiss();
		unregisterReceiver(downloadFinishReceiver);
	}
	

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if( null == baseInfoFragment && fragment instanceof ApprovalDetailFragment){
			baseInfoFragment = (ApprovalDetailFragment) fragment;
		} else if (permissionFragment == null
				&& fragment instanceof DensePermissionFragment) {
			permissionFragment=(DensePermissionFragment)fragment;
		} else if (flowFragment == null
				&& fragment instanceof ApprovalFlowFragment) {
			flowFragment=(ApprovalFlowFragment)fragment;
		}
	}
	
	/**
	 * Every tab is reset to a white indicator and grey text; showTab then paints only the selected
	 * tab blue.
	 */
	private void resetTabColors(){
		lay_base_indicate.setBackgroundColor(0xFFFFFFFF);
		tv_base.setTextColor(0xFF858585);
		lay_permission_indicate.setBackgroundColor(0xFFFFFFFF);
		tv_permission.setTextColor(0xFF858585);
		lay_flow_indicate.setBackgroundColor(0xFFFFFFFF);
		tv_flow.setTextColor(0xFF858585);
	}
	
	private void hideFragments(FragmentTransaction ft) {
		if (baseInfoFragment != null) {
			ft.hide(baseInfoFragment);
		}
		if (permissionFragment != null) {
			ft.hide(permissionFragment);
		}
		if (flowFragment != null) {
			ft.hide(flowFragment);
		}
	}
	
	/**
	 * Moving to a higher index, or showing the first tab, uses the push-left animations, and
	 * moving to a lower index uses the back animations. For example, going from tab 2 to tab 0
	 * takes the back animations, while tapping the current tab sets none. This must run before the
	 * hide, show and add operations, because custom animations apply only to operations added
	 * after them.
	 */
	private void applyTabTransition(FragmentTransaction ft, int newTab) {
		if (currentTab < newTab || currentTab == -1) {
			ft.setCustomAnimations(R.anim.fragment_push_left_in,
					R.anim.fragment_push_left_out);
		} else if (currentTab > newTab) {
			ft.setCustomAnimations(R.anim.fragment_back_left_in,
					R.anim.fragment_back_right_out);
		}
		currentTab = newTab;
	}
	
	/**
	 * Builds one transaction that hides every existing fragment, then adds the selected one on its
	 * first visit or shows it again. Indexes outside 0 to 2 leave everything hidden and every tab
	 * grey.
	 */
	private void showTab(int indexTab) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		applyTabTransition(ft,indexTab);
		hideFragments(ft);
		resetTabColors();
		switch (indexTab) {
		case 0:
			lay_base_indicate.setBackgroundColor(0xFF2FB4F2);
			tv_base.setTextColor(0xFF2FB4F2);
			if (baseInfoFragment == null) {
				baseInfoFragment=new ApprovalDetailFragment();
				ft.add(R.id.content,baseInfoFragment);
			} else {
				ft.show(baseInfoFragment);
			}
			break;
		case 1:
			lay_permission_indicate.setBackgroundColor(0xFF2FB4F2);
			tv_permission.setTextColor(0xFF2FB4F2);
			if (permissionFragment == null) {
				permissionFragment=new DensePermissionFragment();
				ft.add(R.id.content,permissionFragment);
			} else {
				ft.show(permissionFragment);
			}
			break;
		case 2:
			lay_flow_indicate.setBackgroundColor(0xFF2FB4F2);
			tv_flow.setTextColor(0xFF2FB4F2);
			if (flowFragment == null) {
				flowFragment=new ApprovalFlowFragment();
				ft.add(R.id.content,flowFragment);
			} else {
				ft.show(flowFragment);
				// Only the flow tab reloads its data when it is shown again; the other two keep
				// the state they had.
				flowFragment.reload();
			}
			break;
		default:
			break;
		}
		ft.commit();
	}
	
	private BroadcastReceiver downloadFinishReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the label is updated here; the finished list has already been filled elsewhere
			// before this broadcast arrives.
			if(intent.getAction().equals("jalbero.mobileplatform.approval.download.finish")){
				for (ApplyFileDetail applyFileDetail  :app.getFinishedList()) {
					if(applyFileDetail.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())){
						tv_download.setText(getString(R.string.viewFile));
						return;
					}
				}
			}
		}
	};
	
	/**
	 * 添加到开始下载下载队列
	 */
	private void addDownloadTask(){
		// The new record starts with download state 0 and copies the current approval's guid,
		// applicant, date, file name, size and data server id.
		ApplyFileDetail applyFileDetail =new ApplyFileDetail();
		applyFileDetail.setDownloadState(0);
		applyFileDetail.setApprovalType(app.getCurrentApproval().getApprovalType());
		applyFileDetail.setApplyGuid(app.getCurrentApproval().getApplyGuid());
		applyFileDetail.setApplyUserName(app.getCurrentApproval().getApplyUserName());
		applyFileDetail.setApplyDate(app.getCurrentApproval().getApplyDate());
		applyFileDetail.setFileName(app.getCurrentApproval().getFileName());
		applyFileDetail.setFileSize(app.getCurrentApproval().getFileSize());
		applyFileDetail.setDataServerId(app.getCurrentApproval().getDataServerId());
		// The record is added to the download list before the broadcast and the enqueue, so a
		// second tap finds it in the in-progress check and does not queue it again.
		app.getDownloadList().add(applyFileDetail);
		DebugLog.logDebugTag("---下载文件","ApprovalInfoDetail:"+app.getCurrentApproval().toString());
		DebugLog.logDebugTag("---下载文件","ApplyFileDetail:"+applyFileDetail.toString());
		// Tells other screens that the download queue has changed, then passes the record to the
		// application's download queue.
		sendBroadcast(new Intent("jalbero.mobileplatform.approval.add.download.task"));
		app.enqueueDownload(applyFileDetail); 
	}

	/**
	 * 打开文件
	 * @param filePath  文件路径
	 */
	private void openFile(final String filePath) {
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The open runs off the main thread; its error code comes back to the handler as
				// message 72, which then starts app.lastIntent on success.
				int errorCode = app.openLdFile(filePath);
				Message response = new Message();
				response.what = 72;
				response.arg1 = errorCode;
				handler.sendMessage(response);
			}
		}).start();
	}
	
	/**
	 * 向服务器发送审批结果
	 */
	private void submitApproval(final byte result) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The notification for this approval's guid is cancelled before the result is
				// sent, whatever the server answers.
				app.cancelNotification(app.getCurrentApproval().getApplyGuid());

				int errorCode;
				long effectiveLevel;

				// If the permission tab was never opened, the level stored in the current approval is
				// sent unchanged.
				if(permissionFragment!=null)
					effectiveLevel = permissionFragment.getSelectedLevel();
				else
					effectiveLevel = app.getCurrentApproval().getDestLevel();

				// Sends the approve or refuse result, the reply text typed in the base info tab,
				// the current approval and the chosen level, and returns an error code that the
				// handler reads from message 140.
				errorCode = CloudServerClient.submitTimedEntry(app, result,
						baseInfoFragment.approvalReply.getText().toString(),
						app.getCurrentApproval(), effectiveLevel);

				Message response = new Message();
				response.what = 140;
				response.arg1 = errorCode;
				handler.sendMessage(response);
			}
		}).start();
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		// Attaches a base context passed through LocaleWrapper, so the resources and strings this
		// activity loads come from the wrapped context.
		super.attachBaseContext(LocaleWrapper.wrapContext(newBase));
	}
}
