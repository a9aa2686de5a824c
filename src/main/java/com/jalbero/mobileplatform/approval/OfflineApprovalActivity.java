/*
 * Shows the list of offline approval records and lets the user either open one record in a detail
 * screen or select several and approve or refuse them together. Loading and batch submission each
 * run on a worker thread that calls CloudServerClient and then posts to the static handler: what
 * 130 carries the load status in arg1, and what 70 signals that a batch has finished. The handler
 * reads the item list and the outcome counters held in PlatformApp, updates the adapter and
 * toasts, and reloads after every batch. dataChanged decides whether leaving the screen sets
 * RESULT_OK. initView must run before applyTextSize, because applyTextSize sizes views that
 * initView looks up.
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
import android.widget.AdapterView.OnItemClickListener;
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

import app.adapter2.OfflineApprovalAdapter;
import app.approval.file.ApprovalInfoDetail;
import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.ErrorMessages;

import app.model.ApiConstants;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

/**
 * 脱机审批
 */
public class OfflineApprovalActivity extends Activity {

	//titlebar组件
	private LinearLayout backButton;//返回按钮
	private Button agreeButton;//同意按钮
	private Button refuseButton;//拒绝按钮
	
	//批量审批按钮
	private TextView multiApprovalButton;//批量审批
	private TextView cancelButton;//取消批量
	private TextView selectAllButton;//全选
	
	/**
	 * Shared application state: the item list, the approval counts and the five batch counters,
	 * which the worker thread writes and the handler reads.
	 */
	private PlatformApp platformApp;//全局application
	private Dialog progressDialog;//进度对话框
	
	private LinearLayout approvalLayout;//审批布局
	private RelativeLayout titleLayout;//标题布局
	private RelativeLayout multiTitleLayout;//多选标题布局
	private OfflineApprovalAdapter approvalAdapter;//审批适配器
	private PullToRefreshListView approvalList;//待审批信息列表
	private LinearLayout noDataLayout;//没有数据布局
	
	private TextView titleText;//标题
	/**
	 * Set to true by agree or refuse, by the detail screen returning RESULT_OK, or on exit when
	 * the counts differ; nothing in this class sets it back to false.
	 */
	private boolean dataChanged = false;//标识数据是否有变化
	
	/**
	 * Static and reassigned on each initView; worker threads read the field when they send, so a
	 * message goes to whichever handler is current at that moment.
	 */
	public static Handler handler;//消息处理器
	
	/**
	 * 初始化显示布局
	 */
	private void initView(){
		backButton = (LinearLayout) this.findViewById(R.id.btn_back);
		agreeButton = (Button) this.findViewById(R.id.btn_agree);
		refuseButton = (Button) this.findViewById(R.id.btn_refuse);
		multiApprovalButton = (TextView) this.findViewById(R.id.btn_multi_approval);
		cancelButton = (TextView) this.findViewById(R.id.btn_cancel);
		selectAllButton = (TextView) this.findViewById(R.id.btn_all);
		approvalLayout = (LinearLayout) this.findViewById(R.id.lay_approval);
		titleLayout = (RelativeLayout) this.findViewById(R.id.lay_title);
		multiTitleLayout = (RelativeLayout) this.findViewById(R.id.lay_title_multi);
		approvalList = (PullToRefreshListView) this.findViewById(R.id.lv_approval);
		noDataLayout = (LinearLayout) this.findViewById(R.id.lay_no_data);
		
		// Looked up inside titleLayout rather than the whole window.
		titleText = (TextView) titleLayout.findViewById(R.id.tv_offline_title);
		// The text is only replaced when the localized title contains "Approval of"; otherwise the
		// layout's own title text stays as it is. For example, "Approval of X" is shown as "X".
		String title = getString(R.string.offline_title);
		//英文标题去掉"Approval of "前缀后显示
		if(title.contains("Approval of"))
		{
			title = title.replace("Approval of ", "");
			titleText.setText(title);
		}

		// Created before any listener or the handler can show or hide it.
		progressDialog = ProgressDialogs.createProgressDialog(this);
		
		//返回按钮
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A change is also assumed when the approval counts' item count differs from the
				// current list size. Without a change, no result is set before finishing.
				if(platformApp.getApprovalCounts()!=null && platformApp.getApprovalCounts().getOfflineCount() != platformApp.getItemList().size()){
					dataChanged = true;
				}
				if(dataChanged){
					Intent intent = new Intent();
					OfflineApprovalActivity.this.setResult(RESULT_OK, intent);
				}
				OfflineApprovalActivity.this.finish();
			}
		});
		
		//同意按钮
		agreeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    //对记录进行审批
				List<Integer> selectedPositions = approvalAdapter.getSelectedPositions();
				// Checked here so that the dialog is not shown for an empty selection;
				// batchApprove reads the selection again itself.
				if (selectedPositions.size() <= 0){
					Toast.makeText(getBaseContext(), 
							getString(R.string.selector_approval), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Marked as changed before the batch runs, so leaving reports a change even if
				// every submission fails.
				dataChanged = true;
				// batchApprove is called next with result code 1 (agree); the refuse button uses
				// 2.
				progressDialog.show();
				// 批量审批所勾选项                 
                batchApprove((byte) 1);
     
			}
		});
		
		//拒绝按钮
		refuseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    //对记录进行审批
				List<Integer> selectedPositions = approvalAdapter.getSelectedPositions();
				if (selectedPositions.size() <= 0){
					Toast.makeText(getBaseContext(), 
							getString(R.string.selector_approval), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				dataChanged = true;
				progressDialog.show();
				// 批量审批所勾选项                 
                batchApprove((byte) 2);
			}
		});
		
		//批量审批按钮
		multiApprovalButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    //判断是否在选择模式
				if(approvalAdapter.getSelectionMode()){
					return;
				}
				//判断待审批记录是否为空
				if(approvalAdapter.getCount() <= 0){
					return;
				}
				// Selection mode swaps the normal title bar for the multi-select bar and shows the
				// agree/refuse bar; cancel, onBackPressed and handler case 70 undo these same
				// three visibility changes.
				approvalAdapter.setSelectionMode(true);
				approvalAdapter.notifyDataSetChanged();
				titleLayout.setVisibility(View.GONE);
				multiTitleLayout.setVisibility(View.VISIBLE);
				approvalLayout.setVisibility(View.VISIBLE);
			}
		});
		
		//全选按钮
		selectAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's own label holds the toggle state: if it reads chooseAll, everything
				// is selected and the label flips to action_deselect; otherwise the selection is
				// cleared and the label flips back.
				if(selectAllButton.getText().toString().equals(getString(R.string.chooseAll))){
					approvalAdapter.selectAll();
					approvalAdapter.notifyDataSetChanged();
					selectAllButton.setText(getString(R.string.action_deselect));
				}
				else{
					approvalAdapter.clearSelection();
					approvalAdapter.notifyDataSetChanged();
					selectAllButton.setText(getString(R.string.chooseAll));
				}
			}
		});
		
		//取消按钮
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the select-all label as well, so the next time selection mode is entered
				// it starts with "choose all".
				approvalAdapter.setSelectionMode(false);
				approvalAdapter.notifyDataSetChanged();
				selectAllButton.setText(getString(R.string.chooseAll));
				approvalLayout.setVisibility(View.GONE);
				multiTitleLayout.setVisibility(View.GONE);
				titleLayout.setVisibility(View.VISIBLE);
			}
		});
		
		//适配器
		approvalAdapter = new OfflineApprovalAdapter(this); 
		// The adapter exists before the handler and the first load, both of which call it.
		approvalList.setAdapter(approvalAdapter);
		// noDataLayout is shown whenever the adapter reports no items.
		approvalList.setEmptyView(noDataLayout);
		//待审批记录的点击事件
		approvalList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The holder comes from the row view's tag; in selection mode only its checkbox is
				// toggled.
				OfflineApprovalAdapter.OfflineApprovalHolder holder = (OfflineApprovalAdapter.OfflineApprovalHolder) view.getTag();
				//进入选择模式，点击后选择标记指针取反
				if(approvalAdapter.getSelectionMode()){
					holder.selectBox.toggle();
				}
				//不进入选择模式，点击后进入审批明细界面
				else{
					//获取审批记录
					platformApp.setCurrentApproval((ApprovalInfoDetail)approvalAdapter.getItem(position - 1));
					//到明细界面
					Intent intent = new Intent();
					// The record was read at position - 1, which shifts the list row position down
					// by one to get the adapter index.
					intent.setClass(getApplicationContext(), OfflineDetailActivity.class);
					// Request code 15 is the code onActivityResult matches in order to reload
					// after the detail screen.
					startActivityForResult(intent, 15);
				}
			}
		});
		//下拉刷新
		approvalList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The dialog shown here is hidden when the handler receives message 130.
				progressDialog.show();
				loadApprovalData();
			}
		});
		
		//消息处理器
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			    // 70 follows batchApprove; 130 follows loadApprovalData, with the status from
			    // CloudServerClient in arg1.
			    switch (msg.what) 
				{
					//批量审批完成
					case 70: 
						// The worker may finish after the user has already left selection mode, so
						// the UI is only reset if selection mode is still on.
						if(approvalAdapter.getSelectionMode()){
							approvalAdapter.setSelectionMode(false);
							approvalAdapter.notifyDataSetChanged();
							selectAllButton.setText(getString(R.string.chooseAll));
							approvalLayout.setVisibility(View.GONE);
							multiTitleLayout.setVisibility(View.GONE);
							titleLayout.setVisibility(View.VISIBLE);
						}
						//显示各种批量审批结果的数量
						if(platformApp.approvedCount>0)
							Toast.makeText(getBaseContext(), String.format(
									getString(R.string.approvalSuc_num),platformApp.approvedCount), 
									Toast.LENGTH_SHORT).show();
						if(platformApp.failedCount>0)
							Toast.makeText(getBaseContext(), String.format(
									getString(R.string.approvalFail_num),platformApp.failedCount), 
									Toast.LENGTH_SHORT).show();
						if(platformApp.withdrawnCount>0)
							Toast.makeText(getBaseContext(), String.format(
									getString(R.string.approvalBackout_num),platformApp.withdrawnCount), 
									Toast.LENGTH_SHORT).show();
						if(platformApp.timedOutCount>0)
							Toast.makeText(getBaseContext(), String.format(
									getString(R.string.approvalTimeout_num),platformApp.timedOutCount), 
									Toast.LENGTH_SHORT).show();
						if(platformApp.otherErrorCount>0)
							Toast.makeText(getBaseContext(), String.format(
									getString(R.string.approvalBackout2_num),platformApp.otherErrorCount), 
									Toast.LENGTH_SHORT).show();
						
						// The pending count drops by the approved, failed and withdrawn outcomes
						// only; timed-out and other errors stay pending. Example: pending 12,
						// approved 5, failed 1, withdrawn 2, timed out 3 gives 12-5-1-2 = 4.
						if(platformApp.getApprovalCounts()!=null){
							//更新用户信息
							long failCount = platformApp.getApprovalCounts().getPendingCount()-
									platformApp.approvedCount-
									platformApp.failedCount-
									platformApp.withdrawnCount;
							platformApp.getApprovalCounts().setPendingCount(failCount);
						}

						//重新加载数据
						loadApprovalData();
						break;
					//审批列表加载完成
					case 130:
					    // The refresh indicator and the dialog are cleared for every status,
					    // before the status is handled.
					    if(approvalList.isRefreshing()){
					    	approvalList.onRefreshComplete();
					    }
					    if (progressDialog.isShowing())
				        {
					    	progressDialog.hide();
				        }
						switch (msg.arg1)
						{
							// Status 1 feeds the shared list into the adapter; if that list is
							// null, the adapter is left as it is.
							case 1:
								if(platformApp.getItemList()!=null){
									//更新申请信息列表
									approvalAdapter.setItems(platformApp.getItemList());
									approvalAdapter.notifyDataSetChanged();
								}
								break;
							// These statuses are treated as needing a new login: a localized
							// toast, checkLockState(true), all tracked activities (including this
							// one, registered in onCreate) finished, then Launcher started.
							case 3:
							case 4:
							case 6:
							case 7:
							case 8:
								//需要重新登录，回到Launcher
								Toast.makeText(getBaseContext(),
										ErrorMessages.localizeErrorCode(OfflineApprovalActivity.this, msg.arg1),
										Toast.LENGTH_SHORT).show();
								platformApp.checkLockState(true);
								Intent intent = new Intent();
								intent.setClass(OfflineApprovalActivity.this, Launcher.class);
								PlatformApp.finishAllActivities();
								startActivity(intent);
								break;
							// Any other status shows its localized message and empties the shared
							// list, so records from an earlier load are no longer shown.
							default:
								Toast.makeText(getBaseContext(),
										ErrorMessages.localizeErrorCode(OfflineApprovalActivity.this, msg.arg1),
										Toast.LENGTH_SHORT).show();
								if(platformApp.getItemList()!=null){
									platformApp.getItemList().clear();
									approvalAdapter.setItems(platformApp.getItemList());
									approvalAdapter.notifyDataSetChanged();
								}
								break;
						}
						break;
				}
				super.handleMessage(msg);
			}

		};
		// The first load is started only after the handler is assigned, because the worker posts
		// its result to it.
		progressDialog.show();
		//加载数据
		loadApprovalData();
	}
	
	/**
	 * 设置特大文字
	 */
	private void setLargeTextSize(){
    	titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
    	multiApprovalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
    }

    /**
	 * 设置大文字
	 */
    private void setXLargeTextSize(){
    	titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
    	multiApprovalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }
    
    /**
	 * 设置中文字
	 */
    private void setMediumTextSize(){
    	titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    	multiApprovalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
	 * 设置小文字
	 */
    private void setSmallTextSize(){
    	titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    	multiApprovalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }
    
    /**
     * 改变字体大小
     */
    private void applyTextSize(){
    	// fontSizeIndex maps to title/button sizes in sp: 0 gives 18/16, 1 gives 25/23, 2 gives
    	// 22/20, 3 gives 15/13, and any other value falls back to 18/16.
    	switch (AppSession.fontSizeIndex)
    	{
	    	case 0:
	    		setMediumTextSize();
	    		break;
	    	case 1:
	    		setLargeTextSize();
	    		break;
	    	case 2:
	    		setXLargeTextSize();
	    		break;
	    	case 3:
	    		setSmallTextSize();
	    		break;
	    	default:
	    		setMediumTextSize();
    	}
    }
	
	/**
	 * 加载审批信息数据
	 */
	private void loadApprovalData(){
		// The selection is cleared before each load because selected positions would otherwise
		// point into the list being replaced.
		approvalAdapter.clearSelection();
		selectAllButton.setText(getString(R.string.chooseAll));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; the handler receives its status in arg1.
				int status = CloudServerClient.listOfflineApprovals(platformApp);
				Message msg = new Message();
				msg.what = 130;
			    msg.arg1 = status;
			    handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 批量审批
	 * @param resultCode 审批结果（1同意，2拒绝）
	 */
	private void batchApprove(final byte resultCode){
		final List<Integer> indices = approvalAdapter.getSelectedPositions();
		// The counters are reset before validation, so the toasts in message 70 cover only this
		// batch.
		platformApp.approvedCount=0;
		platformApp.failedCount=0;
		platformApp.withdrawnCount=0;
		platformApp.timedOutCount=0;
		platformApp.otherErrorCount=0;
		//判断列表中是否有选择的项
		if(indices.size()<=0){
			Toast.makeText(getBaseContext(), 
					getString(R.string.selector_approval), 
					Toast.LENGTH_SHORT).show();
			return;
		}
		//判断若选择的项数大于30则去掉大于30的部分
		if(indices.size()>ApiConstants.maxSelection){
			Toast.makeText(getBaseContext(),
						String.format(getString(R.string.approval_max),ApiConstants.maxSelection), 
						Toast.LENGTH_SHORT).show();
			while(indices.size()>ApiConstants.maxSelection){
				indices.remove(ApiConstants.maxSelection);
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				// Items are submitted one after another, one call per item; a null item is skipped
				// and counts toward no outcome.
				for(int i=0;i<indices.size();++i){
					ApprovalInfoDetail item = (ApprovalInfoDetail) approvalAdapter.getItems().get(indices.get(i));
					if(item!=null){
						// The item's notification is cancelled before submission, whatever the
						// outcome turns out to be.
						platformApp.cancelNotification(item.getApplyGuid());
						status = CloudServerClient.submitEntry2(platformApp, resultCode, "", item);
						// Status 1 counts in approvedCount, 10 in failedCount, 9 in withdrawnCount, -2
						// in timedOutCount, and any other status in otherErrorCount. The handler shows
						// these with approvalSuc_num, approvalFail_num, approvalBackout_num,
						// approvalTimeout_num and approvalBackout2_num.
						if(status==1){
							platformApp.approvedCount++;
						}else if(status==10){
							platformApp.failedCount++;
						}else if(status==9){
							platformApp.withdrawnCount++;
						}else if(status==-2){
							platformApp.timedOutCount++;
						}else{
							platformApp.otherErrorCount++;
						}
					}
				}
				// The selection is cleared on the worker thread before message 70 is posted, and
				// the handler then reloads the list.
				approvalAdapter.getSelectedPositions().clear();
				Message msg = new Message();
				msg.what = 70;
			    handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 重载回调方法：界面返回事件(选择模式下退出选择，否则在数据有变化时返回RESULT_OK并结束界面)
	 */
	@Override
	public void onBackPressed() {
		// In selection mode, back only leaves selection; the screen stays open.
		if(approvalAdapter.getSelectionMode()){
			approvalAdapter.setSelectionMode(false);
			approvalAdapter.notifyDataSetChanged();
			selectAllButton.setText(getString(R.string.chooseAll));
			approvalLayout.setVisibility(View.GONE);
			multiTitleLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
		}
		else{
			// Same exit rule as the title bar's back button.
			if(platformApp.getApprovalCounts()!=null && platformApp.getApprovalCounts().getOfflineCount() != platformApp.getItemList().size()){
				dataChanged = true;
			}
			if(dataChanged){
				Intent myIntent = new Intent();
				OfflineApprovalActivity.this.setResult(RESULT_OK, myIntent);
			}
			OfflineApprovalActivity.this.finish();
		}
	}
	


	/**
	 * 审批明细界面返回且数据有变化时，重新加载审批信息
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from request 15 triggers a reload; any other result is ignored.
		if(resultCode == RESULT_OK ){
			switch (requestCode) 
			{
				case 15:
					dataChanged = true;
					progressDialog.show();
					loadApprovalData();
					break;
			}
		}
	}
	
	/**
	 * 重载回调方法：界面创建事件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initView, because the listeners and the handler all use it.
		platformApp = (PlatformApp) this.getApplication();
		// Registration lets PlatformApp.finishAllActivities close this screen when a new login is
		// required.
		PlatformApp.addActivity(OfflineApprovalActivity.this);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_offline_approval);
		initView();
		applyTextSize();
    }

	/**
	 * 重载回调方法：界面结束事件
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress dialog created in initView is dismissed when the screen is destroyed.
		progressDialog.dismiss();
	}

	/**
	 * 重载回调方法：获得Locale等上下文信息
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// Resources such as the strings passed to getString come from the context returned by
		// LocaleWrapper.wrap.
		super.attachBaseContext(LocaleWrapper.wrap(newBase));
	}

}
