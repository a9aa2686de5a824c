/*
 * Shows a pull-to-refresh list for the approval returned by app.getCurrentApproval.
 * CloudServerClient.listMachineCodes runs on a worker thread and posts message 141 with its code
 * to the handler. On code 1 the handler binds the adapter to the application's task list. Error
 * codes follow the same toast-then-Launcher or clear-the-list handling as the other approval
 * screens. onCreate must set app before initView, because the first load starts inside initView
 * and uses it.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.PlatformApp;

import app.command.CloudServerClient;
import app.command.ErrorMessages;
import app.adapter2.ComputerCodeAdapter;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

/**
 * 计算机代码
 */
public class ComputerCodeActivity extends Activity {

    /**
     * Set in onCreate before initView; the loader and the handler both read it.
     */
    private PlatformApp app;

    /**
     * 退出按钮
     */
    private LinearLayout backButton;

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
    private ComputerCodeAdapter adapter;

    /**
     * Created on the UI thread in initView before the first load, since the worker posts to it.
     */
    private Handler handler;

    private Dialog loadingDialog;

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     */
    private void initView() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        listView = (PullToRefreshListView) findViewById(R.id.lv_computer_code);
        noDataLayout = (LinearLayout) findViewById(R.id.lay_no_data);
        loadingDialog = ProgressDialogs.createLoadingDialog(this);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ComputerCodeAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(noDataLayout);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The handler clears both the dialog and the refresh indicator when the reply
                // arrives.
                loadingDialog.show();
                loadComputerCode();
            }
        });

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Only the reply tagged 141 by loadComputerCode is handled; any other message just
                // reaches the base implementation.
                if (msg.what == 141) {
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }
                    switch (msg.arg1) {
                        case 1:
                            // Code 1 binds the adapter to the application's task list; when it is
                            // null the previous rows stay.
                            if (app.getTaskList() != null) {
                                adapter.setItems(app.getTaskList());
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
                                            ComputerCodeActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                            app.checkLockState(true);
                            Intent passwordError = new Intent();
                            passwordError.setClass(ComputerCodeActivity.this,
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
                                            ComputerCodeActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                            app.checkLockState(true);
                            Intent newversin = new Intent();
                            newversin.setClass(ComputerCodeActivity.this,
                                    Launcher.class);
                            PlatformApp.finishAllActivities();
                            startActivity(newversin);
                            break;
                        // Any other code shows its message and empties the shared task list, so
                        // the empty view appears.
                        default:
                            Toast.makeText(
                                    getBaseContext(),
                                    ErrorMessages.localizeErrorCode(
                                            ComputerCodeActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                            if (app.getTaskList() != null) {
                                app.getTaskList().clear();
                                adapter.setItems(app.getTaskList());
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        loadingDialog.show();
        loadComputerCode();
    }

    private void loadComputerCode() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The approval is read from the application when the worker runs, not when the
                // load is started.
                int errorCode = CloudServerClient.listMachineCodes(app, app.getCurrentApproval());

                Message message = new Message();
                message.what = 141;
                message.arg1 = errorCode;
                // The reply is always posted, so the dialog is hidden on failure too.
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_computer_code);
        app = (PlatformApp) getApplication();
        PlatformApp.addActivity(this);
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
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
}
