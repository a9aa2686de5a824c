/*
 * Shows the user's outgoing items waiting for approval in a pull-to-refresh list, and lets the
 * user open one for detail or select several and approve or refuse them in one batch. Network
 * calls run on plain background threads, which report back through the static uiHandler: message
 * 130 carries a list-sync result code in arg1, and message 71 means a batch finished, with
 * per-outcome tallies left in counters on PlatformApp. Selection mode swaps the normal title bar
 * for the multi-select title bar plus the agree/refuse bar, and every way out of it restores those
 * views. On leaving, RESULT_OK is set if anything may have changed the pending count.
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
import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.ErrorMessages;
import app.model.ApiConstants;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

/**
 * 待审批列表
 */
public class OutApprovalActivity extends Activity {
    private PlatformApp app;

    private LinearLayout backButton;
    private Button agreeButton;
    private Button refuseButton;
    private TextView titleText;
    private TextView multiApprovalText;
    private TextView selectAllText;
    private TextView cancelText;
    private LinearLayout approvalLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout multiTitleLayout;
    private PullToRefreshListView approvalList;
    private LinearLayout noDataLayout;

    /**
     * Holds the list rows and the selection state; selection mode and selected positions are read
     * by the click handlers, the worker thread and the message handler alike.
     */
    private ApprovalListAdapter adapter;

    /**
     * Static so that background threads can post results; each call to initViews replaces it, so
     * workers always post to the handler created last.
     */
    public static Handler uiHandler;
    /**
     * Becomes true after a submit, after the detail screen returns RESULT_OK, or when the count
     * held by PlatformApp differs from the list size on exit; only then does the caller receive
     * RESULT_OK.
     */
    private boolean changed = false;
    /**
     * Shown before each network call and hidden when the message 130 handler runs, so each sync
     * hides it again.
     */
    private Dialog loadingDialog;

    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        refuseButton = (Button) findViewById(R.id.btn_refuse);
        multiApprovalText = (TextView) findViewById(R.id.btn_multi_approval);
        cancelText = (TextView) findViewById(R.id.btn_cancel);
        selectAllText = (TextView) findViewById(R.id.btn_all);
        approvalLayout = (LinearLayout) findViewById(R.id.lay_approval);
        titleLayout = (RelativeLayout) findViewById(R.id.lay_title);
        multiTitleLayout = (RelativeLayout) findViewById(R.id.lay_title_multi);
        approvalList = (PullToRefreshListView) findViewById(R.id.lv_approval);
        noDataLayout = (LinearLayout) findViewById(R.id.lay_no_data);
        loadingDialog = ProgressDialogs.create(this);

        // titleLayout must already be found before this lookup, because the title view is searched
        // inside it rather than in the whole window.
        titleText = (TextView) titleLayout.findViewById(R.id.tv_out_title);
        String title = OutApprovalActivity.this.getString(R.string.out_title);
        // Only a title containing "Approval of" is shortened, for example "Approval of Outgoing"
        // becomes "Outgoing"; any other string leaves the text from the layout in place.
        if (title.contains("Approval of")) {
            String left_title_str = title.replace("Approval of ", "");
            titleText.setText(left_title_str);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the caller to refresh when the stored out count no longer matches the
                // loaded list, even if nothing was submitted here.
                if (app.getApprovalCounts() != null) {
                    if (app.getApprovalCounts().getOutCount() != app.getItemList().size())
                        changed = true;
                }
                if (changed) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent); // 标识审批人数是否变化
                }
                finish();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> selectedPositions = adapter.getSelectedPositions();
                // An empty selection stops here with a toast, so no dialog is shown and changed
                // stays false.
                if (selectedPositions.size() <= 0) {
                    Toast.makeText(getBaseContext(),
                            OutApprovalActivity.this.getString(R.string.selector_approval),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                changed = true;
                loadingDialog.show();
                // The byte action is passed unchanged to every upload in submitApproval; 1
                // approves and 2 refuses, as in the refuse handler below.
                submitApproval((byte) 1);// 批准
            }
        });

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> selectedPositions = adapter.getSelectedPositions();
                if (selectedPositions.size() <= 0) {
                    Toast.makeText(getBaseContext(),
                            OutApprovalActivity.this.getString(R.string.selector_approval),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                changed = true;
                loadingDialog.show();
                submitApproval((byte) 2);// 拒绝
            }
        });

        multiApprovalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when already selecting or when the list is empty, so selection mode
                // is never entered with no rows to pick.
                if (adapter.getSelectionMode()) {
                    return;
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

        // 全选
        selectAllText.setOnClickListener(new View.OnClickListener() {
            // The label text itself serves as the toggle state: a match with chooseAll means
            // select all and switch the label, and anything else clears and switches it back.
            @Override
            public void onClick(View v) {
                // 全选
                if (selectAllText.getText().toString()
                        .equals(OutApprovalActivity.this.getString(R.string.chooseAll))) {

                    adapter.selectAll();
                    adapter.notifyDataSetChanged();
                    selectAllText.setText(OutApprovalActivity.this
                            .getString(R.string.action_deselect));
                    // 全选改成取消全选
                }
                // 取消全选
                else {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                    selectAllText.setText(OutApprovalActivity.this
                            .getString(R.string.chooseAll));// 取消全选改成全选
                }
            }

        });

        // 取消多选
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed and the message 71 reset: leave selection mode, reset the
                // select-all label, and restore the normal title bar.
                adapter.setSelectionMode(false);
                adapter.notifyDataSetChanged();

                selectAllText.setText(OutApprovalActivity.this.getString(R.string.chooseAll));
                approvalLayout.setVisibility(View.GONE);
                multiTitleLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
            }
        });

        // The adapter is created only here, after the click listeners that use it are registered;
        // those listeners read it at click time, so it must not be used before this line.
        adapter = new ApprovalListAdapter(this);
        approvalList.setAdapter(adapter);
        // When the adapter has no rows, the list view shows noDataLayout instead, including after
        // the error path clears the items.
        approvalList.setEmptyView(noDataLayout);

        // 单击列表子项, 进入审批详情模块
        approvalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The row's tag is expected to be an ApprovalHolder set by the adapter; in
                // selection mode a tap only toggles that row's checkbox.
                ApprovalListAdapter.ApprovalHolder holder = (ApprovalListAdapter.ApprovalHolder) view
                        .getTag();

                if (adapter.getSelectionMode()) {
                    holder.selectBox.toggle();
                } else {
                    // The pull-to-refresh list counts its header row in position, so subtracting
                    // one maps the tap to the adapter index; the chosen item is stored on
                    // PlatformApp for the detail screen to read.
                    app.setCurrentApproval((ApprovalInfoDetail) adapter.getItem(position - 1));
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), OutDetailActivity.class);
                    // Request code 15 is matched in onActivityResult, which reloads the list when
                    // the detail screen reports RESULT_OK.
                    startActivityForResult(intent, 15);
                }
            }
        });

        // 下拉刷新
        approvalList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Both the pull gesture and the dialog are ended by the message 130
                        // handler once the background sync reports.
                        loadingDialog.show();
                        reloadApprovals();
                    }
                });

        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 批量审批完成
                    case 71:
                        // Leaves selection mode first so the reloaded list is shown in normal
                        // mode; the counters read below were filled by the worker thread before it
                        // posted this message.
                        if (adapter.getSelectionMode()) {
                            adapter.setSelectionMode(false);
                            adapter.notifyDataSetChanged();
                            selectAllText.setText(OutApprovalActivity.this
                                    .getString(R.string.chooseAll));
                            approvalLayout.setVisibility(View.GONE);
                            multiTitleLayout.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.VISIBLE);
                        }

                        // Each outcome with a non-zero tally gets its own toast, so one batch can
                        // show up to five toasts.
                        if (app.approvedCount > 0) {
                            Toast.makeText(
                                    getBaseContext(),
                                    String.format(
                                            OutApprovalActivity.this.getString(R.string.approvalSuc_num),
                                            app.approvedCount), Toast.LENGTH_SHORT)
                                    .show();
                        }

                        if (app.failedCount > 0) {
                            Toast.makeText(
                                    getBaseContext(),
                                    String.format(OutApprovalActivity.this
                                            .getString(R.string.approvalFail_num),
                                            app.failedCount), Toast.LENGTH_SHORT).show();
                        }

                        if (app.withdrawnCount > 0) {
                            Toast.makeText(
                                    getBaseContext(),
                                    String.format(
                                            OutApprovalActivity.this.getString(R.string.approvalBackout_num),
                                            app.withdrawnCount), Toast.LENGTH_SHORT).show();
                        }

                        if (app.timedOutCount > 0) {
                            Toast.makeText(
                                    getBaseContext(),
                                    String.format(
                                            OutApprovalActivity.this.getString(R.string.approvalTimeout_num),
                                            app.timedOutCount), Toast.LENGTH_SHORT).show();
                        }

                        if (app.otherErrorCount > 0) {
                            Toast.makeText(
                                    getBaseContext(),
                                    String.format(
                                            OutApprovalActivity.this.getString(R.string.approvalBackout2_num),
                                            app.otherErrorCount), Toast.LENGTH_SHORT).show();
                        }

                        // Lowers the cached pending count by the approved, failed and withdrawn
                        // tallies only; for example a pending count of 10 with 3 approved, 1
                        // failed and 1 withdrawn becomes 5, while timed-out and other errors are
                        // not subtracted.
                        if (app.getApprovalCounts() != null) {
                            long trust = app.getApprovalCounts().getPendingCount();
                            long truest = trust - app.approvedCount - app.failedCount
                                    - app.withdrawnCount;
                            app.getApprovalCounts().setPendingCount(truest);
                        }
                        // Fetches the list again so processed items disappear; it also clears the
                        // selection, which the worker thread already emptied.
                        reloadApprovals();
                        break;
                    // 审批列表同步完成
                    case 130:
                        // Ends the pull gesture and hides the dialog before looking at the result,
                        // so neither stays on screen whatever code arrives.
                        if (approvalList.isRefreshing()) {
                            approvalList.onRefreshComplete();
                        }

                        if (loadingDialog.isShowing()) {
                            loadingDialog.hide();
                        }

                        switch (msg.arg1) {
                            // Code 1 copies PlatformApp's item list into the adapter; if that list
                            // is null the old rows stay.
                            case 1:
                                if (app.getItemList() != null) {
                                    adapter.setItems(app.getItemList());
                                    adapter.notifyDataSetChanged();
                                }
                                break;

                            // These codes show a localized message, mark the lock state, close
                            // every tracked activity and start Launcher, so the user leaves this
                            // screen entirely.
                            case 3:
                            case 4:
                            case 8:
                                Toast.makeText(
                                        getBaseContext(),
                                        ErrorMessages.localizeErrorCode(
                                                OutApprovalActivity.this, msg.arg1),
                                        Toast.LENGTH_SHORT).show();
                                app.checkLockState(true);
                                Intent intent = new Intent();
                                intent.setClass(OutApprovalActivity.this, Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(intent);
                                break;

                            case 6:
                            case 7:
                                Toast.makeText(
                                        getBaseContext(),
                                        ErrorMessages.localizeErrorCode(
                                                OutApprovalActivity.this, msg.arg1),
                                        Toast.LENGTH_SHORT).show();
                                app.checkLockState(true);
                                Intent intent1 = new Intent();
                                intent1.setClass(OutApprovalActivity.this, Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(intent1);
                                break;

                            // Any other code shows its localized message and empties both the
                            // shared item list and the adapter, so the empty view appears.
                            default:
                                Toast.makeText(
                                        getBaseContext(),
                                        ErrorMessages.localizeErrorCode(
                                                OutApprovalActivity.this, msg.arg1),
                                        Toast.LENGTH_SHORT).show();
                                if (app.getItemList() != null) {
                                    app.getItemList().clear();
                                    adapter.setItems(app.getItemList());
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Posts one sync right away so the list fills as soon as the views are ready; the
                // dialog is hidden when message 130 arrives.
                super.handleMessage(msg);
            }
        };

        loadingDialog.show();
        reloadApprovals();
    }

    // 设置字号最大(超大字超大字体)
    private void setLargestFont() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
        multiApprovalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23.0f);
    }

    // 设置字号中等（大字标准字体）
    private void setDefaultFont() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        multiApprovalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
    }

    // 设置字号较大
    private void setLargeFont() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
        multiApprovalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
    }

    // 设置字号较小
    private void setSmallFont() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        multiApprovalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
    }

    /**
     * Picks one of the four size pairs from the session-wide index; an index outside 0 to 3 falls
     * back to the default sizes, the same as index 0.
     */
    private void applyFontSize() {
        switch (AppSession.fontSizeIndex) {
            case 0:
                setDefaultFont();
                break;
            case 1:
                setLargestFont();
                break;
            case 2:
                setLargeFont();
                break;
            case 3:
                setSmallFont();
                break;
            default:
                setDefaultFont();
                break;
        }
    }

    /**
     * Resets the selection and the select-all label on the UI thread, then fetches on a new thread
     * and posts message 130 with the call's int result in arg1 for the handler to branch on.
     */
    private void reloadApprovals() {
        adapter.clearSelection();
        selectAllText.setText(getString(R.string.chooseAll));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the handler afterwards reads the refreshed rows from
                // app.getItemList(), not from this thread.
                int result = CloudServerClient.listOutSendApprovals(app);

                Message message = new Message();
                message.what = 130;
                message.arg1 = result;
                uiHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Uploads each selected item one at a time on a background thread, counting each result code
     * into PlatformApp's tallies, then posts message 71 so the UI thread can report them and
     * reload.
     */
    private void submitApproval(final byte action) {

        final List<Integer> selectedPositions = adapter.getSelectedPositions();
        // The tallies are reset before any check so the message 71 handler never shows counts from
        // an earlier batch.
        app.approvedCount = 0;
        app.failedCount = 0;
        app.withdrawnCount = 0;
        app.timedOutCount = 0;
        app.otherErrorCount = 0;
        // Repeats the click handlers' empty check, so a direct call with nothing selected returns
        // after the reset without starting a thread.
        if (selectedPositions.size() <= 0) {
            Toast.makeText(getBaseContext(), getString(R.string.selector_approval),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 单次最多审批30条
        if (selectedPositions.size() > ApiConstants.maxSelection) {
            Toast.makeText(getBaseContext(),
                    String.format(getString(R.string.approval_max), ApiConstants.maxSelection), Toast.LENGTH_SHORT)
                    .show();
            // Drops extra selections by repeatedly removing the element at the limit index; for
            // example 35 selections with a limit of 30 remove index 30 five times and keep the
            // first 30.
            while (selectedPositions.size() > ApiConstants.maxSelection) {
                selectedPositions.remove(ApiConstants.maxSelection);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < selectedPositions.size(); i++) {
                    // Positions index the adapter's current item list, which is not reloaded until
                    // message 71 is handled, so they still match the rows the user picked.
                    ApprovalInfoDetail approval = (ApprovalInfoDetail) adapter.getItems().get(
                            selectedPositions.get(i));
                    if (approval != null) {

                        // Clears the notification for this item by its apply GUID before the
                        // upload, whatever the upload result turns out to be.
                        app.cancelNotification(approval.getApplyGuid());

                        int result = CloudServerClient.uploadDetailed(app, action, "", approval,
                                null);

                        // Result 1 counts as approved, 10 as failed, 9 as withdrawn and -2 as
                        // timed out; every other code falls into otherErrorCount, so each uploaded
                        // item is counted exactly once.
                        if (result == 1) {
                            app.approvedCount++;
                        } else if (result == 10) {
                            app.failedCount++;
                        } else if (result == 9) {
                            app.withdrawnCount++;
                        } else if (result == -2) {
                            app.timedOutCount++;
                        } else {
                            app.otherErrorCount++;
                        }
                    }
                }
                // The selection is emptied before posting, so the reload started by message 71
                // begins with nothing selected.
                adapter.getSelectedPositions().clear();
                Message message = new Message();
                message.what = 71;
                uiHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a RESULT_OK from request 15 marks the list changed and reloads it; a cancelled
        // detail screen leaves the list as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 15:
                    changed = true;
                    loadingDialog.show();
                    reloadApprovals();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While selecting, Back only leaves selection mode; a second Back then runs the same exit
        // logic as the back button.
        if (adapter.getSelectionMode()) {
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
            selectAllText.setText(OutApprovalActivity.this.getString(R.string.chooseAll));
            approvalLayout.setVisibility(View.GONE);
            multiTitleLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            if (app.getApprovalCounts() != null) {
                if (app.getApprovalCounts().getOutCount() != app.getItemList().size())
                    changed = true;
            }
            if (changed) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent); // 标识审批人数是否变化
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be set before initViews, because the listeners, the handler and the first
        // reload all read it.
        app = (PlatformApp) getApplication();
        // Registers this activity so that PlatformApp.finishAllActivities, called on the sync
        // error codes, also closes it.
        PlatformApp.addActivity(this);
        // The window feature request must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_out_approval);

        initViews();
        // Runs after initViews because the font setters use titleText and multiApprovalText, which
        // are only assigned there.
        applyFontSize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog with the activity, since the sync handler only hides it.
        loadingDialog.dismiss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every getString call in this activity resolves through the context returned by
        // LocaleWrapper.wrap, including the label compared in the select-all toggle.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
}
