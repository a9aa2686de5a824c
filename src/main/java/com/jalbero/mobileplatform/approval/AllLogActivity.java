/*
 * Shows a pull-to-refresh list of approval logs, either all of them or only one approval type when
 * the launching intent passes an "approvalType" extra. Each load runs
 * CloudServerClient.queryApprovalLogs on a worker thread with the current filter fields. The
 * worker then posts message 136, carrying the return code, to the static logHandler. On code 1 the
 * handler rebinds the adapter to the application's shared log list. The filter button sends the
 * current criteria to LogFilterActivity, and a RESULT_OK reply with request code 13 replaces them
 * and reloads. Tapping a row stores that record in the application and opens the detail screen for
 * its approval type.
 */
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.PlatformApp;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.command.CloudServerClient;
import app.command.ErrorMessages;
import app.adapter2.LogListAdapter;
import app.approval.file.CompactRecord;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

/**
 * 总日志
 */
public class AllLogActivity extends Activity {

    /**
     * Application object shared with the query code; the adapter and row clicks both read the log
     * list it holds.
     */
    private PlatformApp app;

    /**
     * 退出按钮
     */
    private LinearLayout backButton;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 筛选按钮
     */
    private TextView filterButton;

    /**
     * 列表
     */
    private PullToRefreshListView listView;

    /**
     * 无数据时显示提示
     */
    private LinearLayout noDataLayout;

    /**
     * 列表适配器
     */
    private LogListAdapter adapter;

    /**
     * Shown before every load and hidden by the handler once message 136 arrives.
     */
    private Dialog loadingDialog;

    /**
     * Date bounds in yyyy-MM-dd form; initView sets both to today and onActivityResult replaces
     * them with the filter's choice.
     */
    private String startTime, endTime;

    /**
     * Type filter sent to the server, narrowed to a byte at query time; it starts equal to
     * curActivityApprovalType and may then be changed by the filter screen.
     */
    private int approvalType;

    private int approvalResult;

    private String applyUserName;

    /**
     * Static so the worker thread in loadLogs can reach it; each initView call replaces it, so
     * replies go to the most recently created instance.
     */
    public static Handler logHandler;

    /**
     * Record behind the last tapped row, also handed to the application before a detail screen
     * opens.
     */
    private CompactRecord selectedLog;
    /* 当前页面显示的类型 */
    private int curActivityApprovalType;
    /**
     * Pattern used for the initial date bounds; for example, any moment on the 5th of March 2024
     * becomes "2024-03-05".
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     */
    private void initView() {
        app = (PlatformApp) getApplication();
        PlatformApp.addActivity(this);
        // A missing extra yields 0, which falls to the default branch and shows the all-log title;
        // values 1, 2, 3, 4 and 6 each pick a type-specific title, and 5 or any other value also
        // shows the all-log title.
        curActivityApprovalType = getIntent().getIntExtra("approvalType", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        switch (curActivityApprovalType) {
            case 1:
                titleView.setText(getResources().getString(R.string.decryption_log_title));
                break;
            case 2:
                titleView.setText(getResources().getString(R.string.print_out_log_title));
                break;
            case 3:
                titleView.setText(getResources().getString(R.string.offline_log_title));
                break;
            case 4:
                titleView.setText(getResources().getString(R.string.out_log_title));
                break;
            case 6:
                titleView.setText(getResources().getString(R.string.dense_log_title));
                break;
            default:
                titleView.setText(getResources().getString(R.string.all_log_title));
                break;
        }
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        filterButton = (TextView) findViewById(R.id.btn_filter);
        listView = (PullToRefreshListView) findViewById(R.id.lv_approval_log);
        noDataLayout = (LinearLayout) findViewById(R.id.lay_no_data);
        // One dialog instance is reused for the initial load, each pull refresh and each filter
        // reload.
        loadingDialog = ProgressDialogs.createLoadingDialog(this);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current criteria and the screen's own type so the filter screen can
                // start from them; request code 13 is what onActivityResult checks.
                Intent intent = new Intent();
                intent.setClass(AllLogActivity.this, LogFilterActivity.class);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("approvalType", approvalType);
                intent.putExtra("approvalResult", approvalResult);
                intent.putExtra("applyUserName", applyUserName);
				intent.putExtra("curActivityApprovalType", curActivityApprovalType);
                startActivityForResult(intent, 13);
            }
        });
        adapter = new LogListAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(noDataLayout);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The pull-to-refresh list puts its header row at position 0, so adapter rows
                // start at 1. Clicked position 3 reads element 2 of the shared log list.
                selectedLog = app.getLogList().get(
                        position - 1);
                // The selection is stored in the application before the detail activity starts.
                app.setSelectedLog(selectedLog);
                Intent intent = new Intent();
                // The cases mirror the title switch in initView; a record with any other type is
                // ignored and no screen opens.
                switch (selectedLog.getApprovalType()) {
                    case 1:
                        intent
                                .setClass(AllLogActivity.this,
                                        DecryptionLogDetailActivity.class);
                        break;
                    case 2:
                        intent.setClass(AllLogActivity.this,
                                PrintOutLogDetailActivity.class);
                        break;
                    case 3:
                        intent.setClass(AllLogActivity.this,
                                OfflineLogDetailActivity.class);
                        break;
                    case 4:
                        intent
                                .setClass(AllLogActivity.this,
                                        OutLogDetailActivity.class);
                        break;
                    case 6:
                        intent
                                .setClass(AllLogActivity.this,
                                        DenseLogDetailActivity.class);
                        break;
                    default:
                        return;
                }
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both the refresh indicator and the dialog are cleared in the handler, whichever
                // of them started the load.
                loadingDialog.show();
                loadLogs();
            }
        });
        // Created on the UI thread, so handleMessage runs there even though the message comes from
        // the worker thread.
        logHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Only the reply tagged 136 by loadLogs is handled; any other message just reaches
                // the base implementation.
                if (msg.what == 136) {
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }
                    // arg1 holds the return code of queryApprovalLogs.
                    switch (msg.arg1) {
                        // Code 1 binds the adapter to the application's log list; when that list
                        // is null the previous rows stay.
                        case 1:
                            if (app.getLogList() != null) {
                                adapter.setItems(app.getLogList());
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        // Codes 3, 4 and 8 show the localized message, call checkLockState(true),
                        // close every registered activity and start Launcher.
                        case 3:
                        case 4:
                        case 8:
                            Toast.makeText(
                                    getBaseContext(),
                                    ErrorMessages.localizeErrorCode(
                                            AllLogActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                            app.checkLockState(true);
                            Intent passwordError = new Intent();
                            passwordError.setClass(AllLogActivity.this,
                                    Launcher.class);
                            PlatformApp.finishAllActivities();
                            startActivity(passwordError);
                            break;
                        // Codes 6 and 7 go through the same steps as the branch above.
                        case 6:
                        case 7:
                            Toast.makeText(
                                    getBaseContext(),
                                    ErrorMessages.localizeErrorCode(
                                            AllLogActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                            app.checkLockState(true);
                            Intent newversin = new Intent();
                            newversin.setClass(AllLogActivity.this,
                                    Launcher.class);
                            PlatformApp.finishAllActivities();
                            startActivity(newversin);
                            break;
                        // Any other code shows its message and empties the shared list, so old
                        // rows disappear and the empty view appears.
                        default:
                            Toast.makeText(
                                    getBaseContext(),
                                    ErrorMessages.localizeErrorCode(
                                            AllLogActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                            if (app.getLogList() != null) {
                                app.getLogList().clear();
                                adapter.setItems(app.getLogList());
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        // 初始化参数
        Date current = new Date();
        // Both bounds are today, so the first query covers only the current day.
        endTime = dateFormat.format(current);
        startTime = dateFormat.format(current);
        // The first query uses the screen's own type, result 0 and an empty user name.
        approvalType = curActivityApprovalType ;
        approvalResult = 0;
        applyUserName = "";
        loadingDialog.show();
        // Initial load, started only after the handler above exists because the worker posts to
        // it.
        loadLogs();
    }

    /**
     * Runs the query off the UI thread; the worker reads the filter fields when it runs, not when
     * it is started.
     */
    private void loadLogs() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The int filters are cast to byte, so a value above 127 would wrap to a negative
                // number.
                int returnCode = CloudServerClient.queryApprovalLogs(app, (byte) approvalType,
                        (byte) approvalResult, startTime, endTime,
                        applyUserName);
                Message message = new Message();
                message.what = 136;
                message.arg1 = returnCode;
                // The reply is always posted, whatever the code, so the dialog and refresh
                // indicator are cleared on failure too.
                logHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled filter screen returns another result code, which keeps the old criteria and
        // skips the reload.
        if (resultCode == RESULT_OK) {// 筛选条件返回后重新加载
			if (requestCode == 13) {
				startTime = data.getStringExtra("startTime");
				endTime = data.getStringExtra("endTime");
				// Missing int extras fall back to 0.
				approvalType = data.getIntExtra("approvalType", 0);
				approvalResult = data.getIntExtra("approvalResult", 0);
				applyUserName = data.getStringExtra("applyUserName");
				loadingDialog.show();
				loadLogs();
			}
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_all_log);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window does not outlive the activity.
        loadingDialog.dismiss();
    }

    @Override
    protected void attachBaseContext(Context newBase){
        // Every resource lookup in this activity, such as the titles and toast texts, goes through
        // the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
}
