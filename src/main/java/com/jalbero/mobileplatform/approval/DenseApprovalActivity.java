package com.jalbero.mobileplatform.approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.ErrorMessages;
import app.model.ApiConstants;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

public class DenseApprovalActivity extends Activity {
	/* Variabili */
	public static Handler approvalHandler;
	private TextView cancelText;
	private ApprovalListAdapter approvalAdapter;
	private LinearLayout approvalLayout;
	private LinearLayout backButton;
	private RelativeLayout multiTitleLayout;
	private Button agreeButton, refuseButton;
	private LinearLayout emptyLayout;
	private PlatformApp app;
	private PullToRefreshListView approvalList;
	private TextView multiApprovalText;
	private Dialog progressDialog;
	private RelativeLayout titleLayout;
	private TextView selectAllText;
	private TextView titleText;
	/* Indica se la lista delle approvazioni è cambiata */
	private boolean modified = false;

	/**
	 * This method initializes the view objects.
	 * <p>
	 * The initView function initializes all of the UI views/encapsulation. It
	 * looks up interface elements by their ID and stores them in member
	 * variables.
	 */
	private void initViews() {
		/* Linking con i widgets dal file dell'XML */
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		agreeButton = (Button) findViewById(R.id.btn_agree);
		refuseButton = (Button) findViewById(R.id.btn_refuse);
		approvalList = (PullToRefreshListView) findViewById(R.id.lv_approval);
		emptyLayout = (LinearLayout) findViewById(R.id.lay_no_data);
		multiApprovalText = (TextView)findViewById(R.id.btn_multi_approval);
		cancelText = (TextView) findViewById(R.id.btn_cancel);
		selectAllText = (TextView) findViewById(R.id.btn_all);
		approvalLayout = (LinearLayout) findViewById(R.id.lay_approval);
		titleLayout = (RelativeLayout) findViewById(R.id.lay_title);
		multiTitleLayout = (RelativeLayout) findViewById(R.id.lay_title_multi);

		progressDialog = ProgressDialogs.create(this);

		titleText=(TextView)titleLayout.findViewById(R.id.tv_dense_title);

		String title=getString(R.string.dense_title);
		// The "Approval of " prefix is removed only when the resource contains it; otherwise the
		// layout's title stays.
		if(title.contains("Approval of")){
			String commonTitle=title.replace("Approval of ","");
			titleText.setText(commonTitle);
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A count that differs from the list size marks the data as modified, so the
				// caller gets RESULT_OK and can refresh.
				if (app.getApprovalCounts() != null) {
					if (app.getApprovalCounts().getDenseCount() != app.getItemList().size()) {
						modified = true;
					}
				}
				if (modified) {
					Intent data = new Intent();
					setResult(RESULT_OK, data);
				}
				// 关闭Activity
				finish();
			}
		});

		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is submitted without a selection. submitApproval repeats this check.
				if (approvalAdapter.getSelectedPositions().size() <= 0) {
					Toast.makeText(getBaseContext(),
							getString(R.string.selector_approval),
							Toast.LENGTH_SHORT).show();
				} else {
					// This is marked before the result is known, so leaving the screen reports a
					// change even if the submission fails.
					modified = true;
					progressDialog.show();
					submitApproval((byte) 1);
				}
			}
		});

		refuseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (approvalAdapter.getSelectedPositions().size() <= 0) {
					Toast.makeText(getBaseContext(),
							getString(R.string.selector_approval),
							Toast.LENGTH_SHORT).show();
				} else {
					modified = true;
					progressDialog.show();
					submitApproval((byte) 2);
				}
			}
		});

		// Multi-Choose Approval
		multiApprovalText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Repeated taps and an empty list do not enter selection mode.
				if (approvalAdapter.getSelectionMode()) {
					return;
				}
				
				if (approvalAdapter.getCount()<=0) {
					return;
				}
				
				approvalAdapter.setSelectionMode(true);

				approvalAdapter.notifyDataSetChanged();
				
				titleLayout.setVisibility(View.GONE);
				multiTitleLayout.setVisibility(View.VISIBLE);
				approvalLayout.setVisibility(View.VISIBLE);
			}
		});
		selectAllText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label text holds the select-all state. Every path that clears the selection
				// must reset it to chooseAll, as the cancel, reload and submit paths do.
				if (selectAllText.getText().toString()
						.equals(getString(R.string.chooseAll))) {
					/* Function to select/check all item in list. */
					approvalAdapter.selectAll();
					/*
					 * Notifies the attached observers that the underlying data
					 * has been changed and any View reflecting the data set
					 * should refresh itself.
					 */
					approvalAdapter.notifyDataSetChanged();
					selectAllText.setText(getString(R.string.action_deselect));
				} else {
					/*
					 * Function to deselect/uncheck all item if its already
					 * checked.
					 */
					approvalAdapter.clearSelection();
					/*
					 * Notifies the attached observers that the underlying data
					 * has been changed and any View reflecting the data set
					 * should refresh itself.
					 */
					approvalAdapter.notifyDataSetChanged();
					selectAllText.setText(getString(R.string.chooseAll));

				}

			}
		});

		
		//Cancel click on the Multi-Approval view
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				approvalAdapter.setSelectionMode(false);
				approvalAdapter.notifyDataSetChanged();
				selectAllText.setText(getString(R.string.chooseAll));
				approvalLayout.setVisibility(View.GONE);
				multiTitleLayout.setVisibility(View.GONE);
				titleLayout.setVisibility(View.VISIBLE);
			}
		});
		
		approvalAdapter = new ApprovalListAdapter(this);
		approvalList.setAdapter(approvalAdapter);
		approvalList.setEmptyView(emptyLayout);
		approvalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ApprovalListAdapter.ApprovalHolder holder = (ApprovalListAdapter.ApprovalHolder) view.getTag();
				if (approvalAdapter.getSelectionMode()) {
					// In selection mode a tap only toggles the row's checkbox, taken from the view
					// tag, instead of opening details.
					holder.selectBox.toggle();
				} else {
					app.setCurrentApproval((ApprovalInfoDetail) approvalAdapter
							.getItem(position - 1));
					Intent mIntent = new Intent();
					mIntent.setClass(getApplicationContext(),
							DenseDetailActivity.class);
					// Request code 15 is matched in onActivityResult; a detail screen returning
					// RESULT_OK triggers a reload.
					startActivityForResult(mIntent, 15);
				}

			}
		});
		approvalList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						progressDialog.show();
						loadApprovals();
					}
				});
		// Created on the UI thread, so the background threads in loadApprovals and submitApproval
		// can post results here and the views are touched only on the UI thread.
		approvalHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// approval list downloaded
				case 130:
					if (approvalList.isRefreshing()) {
						approvalList.onRefreshComplete();
					}
					if (progressDialog.isShowing()) {
						progressDialog.hide();
					}
					// arg1 is the error code from listDenseApprovals: 1 rebinds the list, codes
					// 3, 4, 8, 6 and 7 lock the app and return to Launcher, and any other code
					// clears the list.
					switch (msg.arg1) {
					case 1:// success
						if (app.getItemList() != null) {
							approvalAdapter.setItems(app.getItemList());
							approvalAdapter.notifyDataSetChanged();
						}
						break;
					case 3:
					case 4:
					case 8:
						Toast.makeText(
								getBaseContext(),
								ErrorMessages.localizeErrorCode(
										DenseApprovalActivity.this, msg.arg1),
								Toast.LENGTH_SHORT).show();
						app.checkLockState(true);
						/* Lanciare una nuova activity launcher */
						Intent intent3 = new Intent();
						intent3.setClass(DenseApprovalActivity.this,
								Launcher.class);
						// Registered activities are finished first, then Launcher is started.
						PlatformApp.finishAllActivities();
						/* begin Activity */
						startActivity(intent3);
						break;
					case 6:
					case 7:
						Toast.makeText(
								getBaseContext(),
								ErrorMessages.localizeErrorCode(
										DenseApprovalActivity.this, msg.arg1),
								Toast.LENGTH_SHORT).show();
						app.checkLockState(true);
						/* Lanciare una nuova activity launcher */
						Intent intent = new Intent();
						intent.setClass(DenseApprovalActivity.this,
								Launcher.class);
						PlatformApp.finishAllActivities();
						/* begin Activity */
						startActivity(intent);
						break;
				/* general error */
				default:
					Toast.makeText(
							getBaseContext(),
							ErrorMessages.localizeErrorCode(
									DenseApprovalActivity.this, msg.arg1),
							Toast.LENGTH_SHORT).show();
					// Clearing the shared list and rebinding leaves the adapter empty, so the
					// empty view is shown.
					if (app.getItemList() != null) {
						app.getItemList().clear();
						approvalAdapter.setItems(app.getItemList());
						approvalAdapter.notifyDataSetChanged();
					}
					break;
				}
				break;

			// selected approvals submitted
			case 73:
				if (approvalAdapter.getSelectionMode()) {
					approvalAdapter.setSelectionMode(false);
					approvalAdapter.notifyDataSetChanged();
					selectAllText.setText(getString(R.string.chooseAll));
					
					approvalLayout.setVisibility(View.GONE);
					multiTitleLayout.setVisibility(View.GONE);
					titleLayout.setVisibility(View.VISIBLE);
				}
				// The five counters were reset in submitApproval and filled by its thread. Each
				// nonzero one gets its own toast.
				if (app.approvedCount > 0) {
					Toast.makeText(
							getBaseContext(),
							String.format(
									getString(R.string.approvalSuc_num),
									app.approvedCount),
							Toast.LENGTH_SHORT).show();
				};
				if (app.failedCount > 0) {
					Toast.makeText(
							getBaseContext(),
							String.format(
									getString(R.string.approvalFail_num),
									app.failedCount),
							Toast.LENGTH_SHORT).show();
				};
				if (app.withdrawnCount > 0) {
					Toast.makeText(
							getBaseContext(),
							String.format(
									getString(R.string.approvalBackout_num),
									app.withdrawnCount),
							Toast.LENGTH_SHORT).show();
				};
				if (app.timedOutCount > 0) {
					Toast.makeText(
							getBaseContext(),
							String.format(
									getString(R.string.approvalTimeout_num),
									app.timedOutCount),
							Toast.LENGTH_SHORT).show();
				};
				if (app.otherErrorCount > 0) {
					Toast.makeText(
							getBaseContext(),
							String.format(
									getString(R.string.approvalBackout2_num),
									app.otherErrorCount),
							Toast.LENGTH_SHORT).show();
				};
				// Only the first three counters reduce the total. For example, a total of 20 with
				// 5, 1 and 2 in those counters becomes 12; timedOutCount and otherErrorCount are left
				// out.
				if (app.getApprovalCounts() != null) {
					app.getApprovalCounts()
							.setPendingCount(app.getApprovalCounts().getPendingCount() - app.approvedCount
									- app.failedCount - app.withdrawnCount);
				}
				// The list is reloaded so submitted entries drop out.
				loadApprovals();
				break;

			default:
				break;
			}
				super.handleMessage(msg);
			}
		};
		// The first load comes last, after approvalHandler is assigned, because the loading thread
		// posts to it.
		progressDialog.show();
		loadApprovals();
	}

	/**
	 * This method sets the size for the text.
	 * <p>
	 * The setTextSizeLarge function sets the textsize to large.
	 *
	 */
	private void setTextSizeLarge() {
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so these sizes follow the user's font scale.
		titleText.setTextSize(  2, 25.0F);
		multiApprovalText.setTextSize(  2, 23.0F);
	}

	/**
	 * This method sets the size for the text.
	 * <p>
	 * The setTextSizeMedium function sets the textsize to Medium.
	 *
	 */
	private void setTextSizeMedium() {
		titleText.setTextSize(  2, 18.0F);
		multiApprovalText.setTextSize(  2, 16.0F);
	}

	/**
	 * This method sets the size for the text.
	 * <p>
	 * The setTextSizeMediumLarge function sets the textsize to MediumLarge.
	 *
	 */
	private void setTextSizeMediumLarge() {
		titleText.setTextSize(  2, 22.0F);
		multiApprovalText.setTextSize(  2, 20.0F);
	}

	/**
	 * This method sets the size for the text.
	 * <p>
	 * The setTextSizeSmall function sets the textsize to Small.
	 *
	 */
	private void setTextSizeSmall() {
		titleText.setTextSize(  2, 15.0F);
		multiApprovalText.setTextSize(  2, 13.0F);
	}  

	/**
	 * This method sets the size for the text.
	 * <p>
	 * The setTextSize function sets the textsize for different class objects.
	 *
	 */
	private void applyTextSize() {
		// AppSession.fontSizeIndex selects the size: 1 is large, 2 medium-large, 3 small, and 0 or
		// any other value medium.
		switch (AppSession.fontSizeIndex) {
		case 1:
			setTextSizeLarge();
			break;
		case 2:
			setTextSizeMediumLarge();
			break;
		case 0:
			setTextSizeMedium();
			break;
		case 3:
			setTextSizeSmall();
			break;
		default:
			setTextSizeMedium();
			break;
		}
	}  

	/**
	 * This method Loads the approvals.
	 * <p>
	 * The loadApprovals function clears the selection and reloads the approval
	 * list on a background thread, posting the result to approvalHandler.
	 *
	 */
	private void loadApprovals() {
		// Stored positions refer to the old list, so selection is cleared and the label reset
		// before new data arrives.
		approvalAdapter.clearSelection();
		selectAllText.setText(getString(R.string.chooseAll));
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The download runs off the UI thread; its result goes back as message 130 with
				// the code in arg1.
				int errorCode = CloudServerClient.listDenseApprovals(app);

				Message msg = new Message();
				msg.what = 130;
				msg.arg1 = errorCode;
				approvalHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * This method submits the selected approvals.
	 * <p>
	 * The submitApproval function submits at most 30 selected approvals on a
	 * background thread and counts the results. Here @param approvalType is 1
	 * for an agree type and 2 for a refusal type approval.
	 *
	 */
	private void submitApproval(final byte approvalType) {
		// The counters are reset before the empty check, so the next message 73 never reports a
		// previous batch.
		final List<Integer> selected = approvalAdapter.getSelectedPositions();
		app.approvedCount = 0;
		app.failedCount = 0;
		app.withdrawnCount = 0;
		app.timedOutCount = 0;
		app.otherErrorCount = 0;
		if (selected.size() <= 0) {
			Toast.makeText(getBaseContext(),
					getString(R.string.selector_approval), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (selected.size() > ApiConstants.maxSelection) {
			Toast.makeText(
					getBaseContext(),
					String.format(getString(R.string.approval_max),
							ApiConstants.maxSelection), Toast.LENGTH_SHORT)
					.show();

			// Removing index 30 repeatedly keeps the first 30. With 45 selected, 15 are dropped.
			while (selected.size() > ApiConstants.maxSelection) {
				selected.remove(ApiConstants.maxSelection);
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Each stored position indexes the adapter's item list. Null entries are skipped
				// and counted nowhere.
				for (int i = 0; i < selected.size(); i++) {
					ApprovalInfoDetail approve = approvalAdapter.getItems().get(
							selected.get(i));
					if (approve != null) {
						// The notification for this entry is cancelled before its result is
						// submitted.
						app.cancelNotification(approve.getApplyGuid());
						int errorCode = CloudServerClient.submitTimedEntry(app,
								approvalType, "", approve,
								approve.getDestLevel());
						// The counter chosen depends on the error code: 1, 10, 9 and -2 each have
						// their own counter, and any other code goes to otherErrorCount.
						if (errorCode == 1) {
							app.approvedCount++;
						} else if (errorCode == 10) {
							app.failedCount++;
						} else if (errorCode == 9) {
							app.withdrawnCount++;
						} else if (errorCode == -2) {
							app.timedOutCount++;
						} else {
							app.otherErrorCount++;
						}
					}
				}
				// Selection is cleared before message 73, whose handler reloads the list.
				approvalAdapter.getSelectedPositions().clear();
				Message msg = new Message();
				msg.what = 73;
				approvalHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * This method controls and manages the result from the DenseDetailActivity.
	 * <p>
	 * The onActivityResult function gets the update data from the DenseDetailActivity.
	 * It is called as soon as the DenseDetailActivity is over and return back to this activity.
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from request 15 reloads the list.
		if (resultCode == RESULT_OK) {
			if (requestCode == 15) {
				modified = true;
				progressDialog.show();
				loadApprovals();
			}
		}
	}
	/**
	 * This method controls and manages back button of the device.
	 * <p>
	 * The onBackPressed function controls the working of the back key.
	 * It manages the exit and other situation of the display and hides/display
	 * the views accordingly.
	 *
	 */
	@Override
	public void onBackPressed() {
		// Back leaves selection mode first; only a second press closes the screen.
		if (approvalAdapter.getSelectionMode()) {
			approvalAdapter.setSelectionMode(false);
			approvalAdapter.notifyDataSetChanged();
			selectAllText.setText(getString(R.string.chooseAll));
			
			approvalLayout.setVisibility(View.GONE);
			multiTitleLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			
		} else {
			if (app.getApprovalCounts() != null) {
				if (app.getApprovalCounts().getDenseCount() != app
						.getItemList().size()) {
					modified = true;
				}
			}
			if (modified) {
				Intent data = new Intent();
				setResult(RESULT_OK, data);
			}
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PlatformApp) getApplication();
		// Registered here, the activity can be closed by PlatformApp.finishAllActivities.
		PlatformApp.addActivity(this);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dense_approval);
		initViews();
		/* apply the configured text size */
		applyTextSize();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog avoids leaking its window once the activity is gone.
		progressDialog.dismiss();
	}
	@Override
	protected void attachBaseContext(Context base) {
		// Resources for this activity are resolved through the context returned by LocaleWrapper.
		super.attachBaseContext(LocaleWrapper.wrap(base));
	}
}
