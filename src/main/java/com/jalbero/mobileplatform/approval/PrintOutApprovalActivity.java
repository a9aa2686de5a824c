/*
 * Shows the pending print-out approvals, lets the user select items and approve or refuse them in
 * bulk, and tells the calling screen whether anything changed. initView wires the views, creates
 * the adapter and the static handler, then starts loadData. Worker threads call CloudServerClient
 * and post message 130 (list loaded, with the result code in arg1) or 69 (batch submitted) to the
 * handler, which updates the UI on the main thread. State is shared through PlatformApp: the item
 * list, the approval counts, and five per-batch result counters that submitApproval's thread
 * writes and message 69 reads. resultChanged decides whether leaving through the back button or
 * back key sets RESULT_OK.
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
import app.command.CloudServerClient;
import app.command.ErrorMessages;
import app.command.AppSession;
import app.model.ApiConstants;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

public class PrintOutApprovalActivity extends Activity {
    /**
     * Static so the worker threads can reach it through the class. Each run of initView reassigns
     * it, so posts go to the handler created most recently.
     */
    public static Handler handler;
    private PlatformApp app;
    private LinearLayout backButton;
    private Button agreeButton, refuseButton;
    private TextView multiApprovalButton, cancelButton, allButton;
    private ApprovalListAdapter adapter;
    private PullToRefreshListView approvalListView;
    private LinearLayout approvalLayout, noDataLayout;
    private Dialog progressDialog;
    private RelativeLayout titleLayout, multiTitleLayout;
    /**
     * Set after a submitted batch, after the detail screen returns RESULT_OK, or when the stored
     * print-out count differs from the list size. Only finishing reads it.
     */
    private boolean resultChanged = false;
    private TextView titleText;

    /**
     * 初始化.
     */
    private void initView() {
        backButton = (LinearLayout) this.findViewById(R.id.btn_back);
        agreeButton = (Button) this.findViewById(R.id.btn_agree);
        refuseButton = (Button) this.findViewById(R.id.btn_refuse);
        multiApprovalButton = (TextView) this.findViewById(R.id.btn_multi_approval);
        cancelButton = (TextView) this.findViewById(R.id.btn_cancel);
        allButton = (TextView) this.findViewById(R.id.btn_all);
        approvalLayout = (LinearLayout) this.findViewById(R.id.lay_approval);
        titleLayout = (RelativeLayout) this.findViewById(R.id.lay_title);
        multiTitleLayout = (RelativeLayout) this.findViewById(R.id.lay_title_multi);
        approvalListView = (PullToRefreshListView) this.findViewById(R.id.lv_approval);
        noDataLayout = (LinearLayout) this.findViewById(R.id.lay_no_data);
        progressDialog = ProgressDialogs.create(this);
        titleText = (TextView) titleLayout.findViewById(R.id.tv_print_out_title);
        // Drops the "Approval of " prefix when the localized title has it, e.g. "Approval of Print
        // Out" becomes "Print Out". Titles without that phrase keep the layout's own text.
        final String originalText = this.getString(R.string.print_out_title);
        if (originalText.contains("Approval of")) {
            String newText = originalText.replace("Approval of ", "");
            titleText.setText(newText);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The caller is told to refresh when the approval count no longer
                // matches the loaded list size, or when anything was approved or refused here.
                if (app.getApprovalCounts() != null && app.getApprovalCounts().getPrintOutCount() != app.getItemList().size()) resultChanged = true;
                if (resultChanged) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the selection before the progress dialog is shown, so an empty selection
                // never leaves the dialog up. submitApproval repeats the check only after the
                // dialog is already showing.
                if (adapter.getSelectedPositions().size() <= 0) {
                    Toast.makeText(getBaseContext(), getString(R.string.selector_approval), Toast.LENGTH_SHORT).show();
                    return;
                }
                resultChanged = true;
                progressDialog.show();
                // The mode byte goes unchanged to CloudServerClient.uploadSimple; agree sends 1
                // and refuse sends 2.
                submitApproval((byte) 1);
            }
        });

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getSelectedPositions().size() <= 0) {
                    Toast.makeText(getBaseContext(), getString(R.string.selector_approval), Toast.LENGTH_SHORT).show();
                    return;
                }
                resultChanged = true;
                progressDialog.show();
                submitApproval((byte) 2);
            }
        });
        multiApprovalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if selection mode is already on or the list is empty. Otherwise it
                // swaps the normal title bar for the multi-select bar and shows the agree/refuse
                // bar.
                if (adapter.getSelectionMode()) return;
                if (adapter.getCount() <= 0) return;
                adapter.setSelectionMode(true);
                adapter.notifyDataSetChanged();
                titleLayout.setVisibility(View.GONE);
                multiTitleLayout.setVisibility(View.VISIBLE);
                approvalLayout.setVisibility(View.VISIBLE);
            }
        });
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as the toggle state. While it reads chooseAll, a click selects
                // every item and flips the label to deselect; otherwise it clears the selection.
                // loadData and every exit from selection mode reset the label to chooseAll so
                // label and selection stay in step.
                if (allButton.getText().toString().equals(getString(R.string.chooseAll))) {
                    adapter.selectAll();
                    adapter.notifyDataSetChanged();
                    allButton.setText(getString(R.string.action_deselect));
                } else {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                    allButton.setText(getString(R.string.chooseAll));
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves selection mode and restores the single title bar. onBackPressed and
                // message 69 repeat these same steps.
                adapter.setSelectionMode(false);
                adapter.notifyDataSetChanged();
                allButton.setText(getString(R.string.chooseAll));
                approvalLayout.setVisibility(View.GONE);
                multiTitleLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
            }
        });
        // The adapter is created after the listeners are attached. That works because the
        // listeners only touch it when clicked, which happens after initView returns.
        adapter = new ApprovalListAdapter(this);
        approvalListView.setAdapter(adapter);
        approvalListView.setEmptyView(noDataLayout);
        approvalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApprovalListAdapter.ApprovalHolder holder = (ApprovalListAdapter.ApprovalHolder) view.getTag();
                if (adapter.getSelectionMode()) {
                    holder.selectBox.toggle();
                } else {
                    // The pull-to-refresh list counts its header row, so the adapter index is
                    // position - 1. Tapping the first item gives position 1 and index 0. Request
                    // code 15 is matched in onActivityResult.
                    app.setCurrentApproval((ApprovalInfoDetail) adapter.getItem(position - 1));
                    Intent detailsIntent = new Intent();
                    detailsIntent.setClass(getApplicationContext(), PrintOutDetailActivity.class);
                    startActivityForResult(detailsIntent, 15);
                }
            }
        });
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Posted by submitApproval's thread once every selected item has been uploaded and
                // all five counters are final.
                case 69:
                    // approval batch finished
                    if (adapter.getSelectionMode()) {
                        adapter.setSelectionMode(false);
                        adapter.notifyDataSetChanged();
                        allButton.setText(getString(R.string.chooseAll));
                        approvalLayout.setVisibility(View.GONE);
                        multiTitleLayout.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                    // Each non-zero counter gets its own toast, so a mixed batch can show several
                    // messages one after another.
                    if (app.approvedCount > 0) {
                        Toast.makeText(getBaseContext(), String.format(getString(R.string.approvalSuc_num), app.approvedCount), Toast.LENGTH_SHORT).show();
                    }
                    if (app.failedCount > 0) {
                        Toast.makeText(getBaseContext(), String.format(getString(R.string.approvalFail_num), app.failedCount), Toast.LENGTH_SHORT).show();
                    }
                    if (app.withdrawnCount > 0) {
                        Toast.makeText(getBaseContext(), String.format(getString(R.string.approvalBackout_num), app.withdrawnCount), Toast.LENGTH_SHORT).show();
                    }
                    if (app.timedOutCount > 0) {
                        Toast.makeText(getBaseContext(), String.format(getString(R.string.approvalTimeout_num), app.timedOutCount), Toast.LENGTH_SHORT).show();
                    }
                    if (app.otherErrorCount > 0) {
                        Toast.makeText(getBaseContext(), String.format(getString(R.string.approvalBackout2_num), app.otherErrorCount), Toast.LENGTH_SHORT).show();
                    }
                    if (app.getApprovalCounts() != null) {
                        // Only approved, failed and withdrawn results lower the pending count;
                        // timed-out and other errors leave those items pending. For example, 10
                        // pending with 3 approved, 1 failed and 1 withdrawn becomes 5.
                        long total = app.getApprovalCounts().getPendingCount() - app.approvedCount - app.failedCount - app.withdrawnCount;
                        app.getApprovalCounts().setPendingCount(total);
                    }
                    // Reloads so the list drops the handled items. loadData also clears the
                    // selection.
                    loadData();
                    break;
                case 130:
                    // list loaded
                    if (approvalListView.isRefreshing()) approvalListView.onRefreshComplete();
                    if (progressDialog.isShowing()) progressDialog.hide();
                    // arg1 carries the code returned by listPrintOutApprovals; only 1 installs the
                    // list the app now holds.
                    switch (msg.arg1) {
                    case 1:
                        if (app.getItemList() != null) {
                            adapter.setItems(app.getItemList());
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // For codes 3, 4 and 8, and likewise 6 and 7 below, the localized error is
                    // shown, checkLockState(true) is called, every registered activity is closed
                    // and the Launcher is started.
                    case 3:
                    case 4:
                    case 8:
                        Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(PrintOutApprovalActivity.this, msg.arg1), Toast.LENGTH_SHORT).show();
                        app.checkLockState(true);
                        Intent launcher = new Intent();
                        launcher.setClass(PrintOutApprovalActivity.this, Launcher.class);
                        PlatformApp.finishAllActivities();
                        startActivity(launcher);
                        break;
                    case 6:
                    case 7:
                        Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(PrintOutApprovalActivity.this, msg.arg1), Toast.LENGTH_SHORT).show();
                        app.checkLockState(true);
                        Intent launcher2 = new Intent();
                        launcher2.setClass(PrintOutApprovalActivity.this, Launcher.class);
                        PlatformApp.finishAllActivities();
                        startActivity(launcher2);
                        break;
                    // For any other code the error is shown and the shared list is emptied, so
                    // stale items vanish and the empty view appears.
                    default:
                        Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(PrintOutApprovalActivity.this, msg.arg1), Toast.LENGTH_SHORT).show();
                        if (app.getItemList() != null) {
                            app.getItemList().clear();
                            adapter.setItems(app.getItemList());
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        };
        approvalListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refresh shows the dialog as well; message 130 hides it again.
                progressDialog.show();
                loadData();
            }
        });
        // The first load runs last, after the handler is assigned, because the worker thread posts
        // through that static field.
        progressDialog.show();
        loadData();
    }

    /**
     * 大字体.
     */
    private void setLargeTextSize() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        multiApprovalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
    }

    /**
     * 中字体.
     */
    private void setMediumTextSize() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        multiApprovalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * 特大字体.
     */
    private void setXLargeTextSize() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        multiApprovalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }

    /**
     * 小字体.
     */
    private void setSmallTextSize() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        multiApprovalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }

    private void applyTextSize() {
        // An index of 0 or any unrecognized value gets the medium sizes (18/16 sp). Index 1 gives
        // 25/23 sp, 2 gives 22/20 sp and 3 gives 15/13 sp.
        switch (AppSession.fontSizeIndex) {
        case 1:
            setLargeTextSize();
            break;
        case 2:
            setXLargeTextSize();
            break;
        case 3:
            setSmallTextSize();
            break;
        case 0:
        default:
            setMediumTextSize();
        }
    }

    private void loadData() {
        // Clears the selection before fetching, so selected positions never point into a list that
        // is about to be replaced.
        adapter.clearSelection();
        allButton.setText(getString(R.string.chooseAll));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, made off the main thread. Its result code travels as
                // arg1 of message 130.
                int code = CloudServerClient.listPrintOutApprovals(app);
                Message message = new Message();
                message.what = 130;
                message.arg1 = code;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void submitApproval(final byte mode) {
        final List<Integer> selectPositions = adapter.getSelectedPositions();
        // The counters are reset before validation, so message 69 reports only this batch even
        // when the previous batch's values are still stored.
        app.approvedCount = 0;
        app.failedCount = 0;
        app.withdrawnCount = 0;
        app.timedOutCount = 0;
        app.otherErrorCount = 0;
        if (selectPositions.size() <= 0) {
            Toast.makeText(getBaseContext(), getString(R.string.selector_approval), Toast.LENGTH_SHORT).show();
            return;
        }
        // The list is trimmed from the end by repeatedly removing the entry at index maxSelection,
        // which keeps the first maxSelection picks. For example, with a limit of 20 and 23
        // selected, three removals leave 20.
        if (selectPositions.size() > ApiConstants.maxSelection) {
            Toast.makeText(getBaseContext(), String.format(getString(R.string.approval_max), ApiConstants.maxSelection), Toast.LENGTH_SHORT).show();
            while (selectPositions.size() > ApiConstants.maxSelection) {
                selectPositions.remove(ApiConstants.maxSelection);
            }
        }
        new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < selectPositions.size(); ++i) {
                    // Each stored position is an index into adapter.getItems(); a null entry is
                    // skipped without touching any counter.
                    ApprovalInfoDetail info = (ApprovalInfoDetail) adapter.getItems().get(selectPositions.get(i));
                    if (info == null) continue;
                    // The item's notification is cancelled before its decision is uploaded.
                    app.cancelNotification(info.getApplyGuid());
                    int code = CloudServerClient.uploadSimple(app, mode, "", info);
                    // Each result code feeds one counter: 1 approvedCount, 10 failedCount, 9
                    // withdrawnCount, -2 timedOutCount, anything else otherErrorCount. Message 69 shows
                    // each non-zero counter with its own string.
                    if (code == 1) {
                        app.approvedCount++;
                    } else if (code == 10) {
                        app.failedCount++;
                    } else if (code == 9) {
                        app.withdrawnCount++;
                    } else if (code == -2) {
                        app.timedOutCount++;
                    } else {
                        app.otherErrorCount++;
                    }
                }
                // Clears the adapter's selected positions from this worker thread before the UI is
                // told the batch is done.
                adapter.getSelectedPositions().clear();
                Message message = new Message();
                message.what = 69;
                handler.sendMessage(message);
            }

        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply from the detail screen (request 15) marks the result changed and
        // reloads the list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 15:
                resultChanged = true;
                progressDialog.show();
                loadData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While selecting, the back key only leaves selection mode; a second press goes through
        // the same exit logic as the back button.
        if (adapter.getSelectionMode()) {
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
            allButton.setText(getString(R.string.chooseAll));
            approvalLayout.setVisibility(View.GONE);
            multiTitleLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            if (app.getApprovalCounts() != null && app.getApprovalCounts().getPrintOutCount() != app.getItemList().size()) resultChanged = true;
            if (resultChanged) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (PlatformApp) getApplication();
        // Registration lets PlatformApp.finishAllActivities close this screen on the error paths
        // of message 130.
        PlatformApp.addActivity(this);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_print_out_approval);
        // initView must run first because it assigns titleText and multiApprovalButton, which
        // applyTextSize resizes.
        initView();
        applyTextSize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here because the handler may have shown it again before the
        // activity was destroyed.
        progressDialog.dismiss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every getString call in this activity resolves through the context that
        // LocaleWrapper.wrap returns.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
}
