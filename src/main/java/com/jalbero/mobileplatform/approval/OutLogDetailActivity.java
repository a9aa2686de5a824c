/*
 * Shows the details of the log selected in the shared PlatformApp and lets the user download that
 * log's file or open it. On creation the views are bound, and the button text is set from whether
 * the log's apply GUID appears in the app's download list or finished list. A receiver for the
 * download-finish broadcast is registered, and a background thread calls
 * CloudServerClient.dispatchUpdate for the selected log. That thread and the file-open thread post
 * their results to a main-thread Handler as codes 137 and 72; result 1 for code 137 fills the
 * fields from app.getOutSendLogDetail(). A download click runs a chain of checks, then refuses,
 * opens a finished file or queues a new ApplyFileDetail.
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
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

/***
 * 申请记录详情页面
 */
public class OutLogDetailActivity extends Activity {
    /**
     * Text views that bindDetails fills from the out-send log detail; until it runs they show
     * whatever the layout gives them.
     */
    private TextView fileName, fileSize, applyDate, applyUserName, useTimes, useStartTime, approvalFlow;
    private TextView useEndTime;//使用结束时间
    private LinearLayout useEndTimeRemindLayout;//使用结束前是否提醒
    private LinearLayout onlineCheckLayout;//联网检测
    private LinearLayout machineCheckLayout;//终端绑定
    private LinearLayout safeSoftwareLayout;//安全软件检测
    private LinearLayout onlyOneComputerLayout;//仅限一台计算机使用
    private LinearLayout allowEditLayout;//明文编辑
    private LinearLayout allowPrintLayout;//明文打印
    private LinearLayout allowPrintScreenLayout;//截屏权限
    private LinearLayout hintPermissionLayout;//是否拥有审批权限
    private LinearLayout autoDeleteLayout;//打开文件时，自动删除明文文档
    private LinearLayout chooseOpenLayout;//可被其它程序API调用
    private LinearLayout chooseVmOpenLayout;//允许虚拟环境访问
    private LinearLayout backButton;
    /**
     * Its text is the only download state this screen keeps: initViews, the click handler and the
     * finish receiver each set it to downloading or view file from the app's lists.
     */
    private TextView downloadButton;//下载链接
    /**
     * Assigned in onCreate before initViews; every method reaches the selected log, the download
     * and finished lists and the out-send detail through it.
     */
    private PlatformApp app;
    /**
     * Shown at the end of initViews and in openFile, hidden when message 72 or 137 arrives, and
     * dismissed in onDestroy.
     */
    private Dialog waitDialog;
    /**
     * Created in initViews on the main thread, so both worker threads reach the views only through
     * messages posted to it.
     */
    private Handler handler;
    /**
     * Registered at the end of initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadFinishReceiver;

    /**
     * Adds the new entry to the download list before sending the add-task broadcast, so the list
     * already holds it when the broadcast goes out, and only then hands it to app.enqueueDownload.
     */
    private void startDownload() {
        // This is a snapshot of the selected log with download state 0; later changes to
        // the selected log do not reach it.
        ApplyFileDetail file = new ApplyFileDetail();
        file.setDownloadState(0);
        file.setApprovalType(app.getSelectedLog().getApprovalType());
        file.setApplyGuid(app.getSelectedLog().getApplyGuid());
        file.setApplyUserName(app.getSelectedLog().getApplyUserName());
        file.setApplyDate(app.getSelectedLog().getApplyDate());
        file.setFileName(app.getSelectedLog().getFileName());
        file.setFileSize(app.getSelectedLog().getFileSize());
        file.setDataServerId(app.getSelectedLog().getDataServerId());
        // Once the entry is in this list, the duplicate check in the click handler and the first
        // loop in initViews treat this log as downloading.
        app.getDownloadList().add(file);
        sendBroadcast(new Intent("jalbero.mobileplatform.approval.add.download.task"));
        app.enqueueDownload(file);

    }

    /**
     * Binds views, sets the initial button text and title, installs listeners, the handler and the
     * receiver, then shows the wait dialog and starts the remote check; onCreate calls it after
     * setContentView.
     */
    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        downloadButton = (TextView) findViewById(R.id.btn_download);
        applyUserName = (TextView) findViewById(R.id.apply_user_name);
        applyDate = (TextView) findViewById(R.id.apply_date);
        fileName = (TextView) findViewById(R.id.file_name);
        fileSize = (TextView) findViewById(R.id.file_size);
        useTimes = (TextView) findViewById(R.id.use_times);
        useStartTime = (TextView) findViewById(R.id.use_start_time);
        useEndTime = (TextView) findViewById(R.id.use_end_time);
        approvalFlow = (TextView) findViewById(R.id.approval_flow);
        useEndTimeRemindLayout = (LinearLayout) findViewById(R.id.lay_use_end_time_remind);
        onlineCheckLayout = (LinearLayout) findViewById(R.id.lay_online_check);
        machineCheckLayout = (LinearLayout) findViewById(R.id.lay_machine_check);
        safeSoftwareLayout = (LinearLayout) findViewById(R.id.lay_safe_software);
        onlyOneComputerLayout = (LinearLayout) findViewById(R.id.lay_only_one_computer);
        allowEditLayout = (LinearLayout) findViewById(R.id.lay_allow_edit);
        allowPrintLayout = (LinearLayout) findViewById(R.id.lay_allow_print);
        allowPrintScreenLayout = (LinearLayout) findViewById(R.id.lay_allow_print_screen);
        hintPermissionLayout = (LinearLayout) findViewById(R.id.lay_hint_permission);
        autoDeleteLayout = (LinearLayout) findViewById(R.id.lay_auto_delete);
        chooseOpenLayout = (LinearLayout) findViewById(R.id.lay_choose_open);
        chooseVmOpenLayout = (LinearLayout) findViewById(R.id.lay_choose_vmopen);

        // Only a title string that contains the English phrase is replaced with the shorter
        // literal; any other localized title keeps the layout text.
        if (this.getString(R.string.out_log_detail).contains("Details of")) {
            TextView tv_outLogDetail = (TextView) findViewById(R.id.tv_out_log_detail);
            tv_outLogDetail.setText("Details");
        }
        // The finished list is checked after the download list, so a GUID found in both ends with
        // the view-file text.
        for (ApplyFileDetail item : app.getDownloadList()) {
            if (item.getApplyGuid().equals(app.getSelectedLog().getApplyGuid())) {
                downloadButton.setText(getString(R.string.downloading));
                break;
            }
        }
        for (ApplyFileDetail item : app.getFinishedList()) {
            if (item.getApplyGuid().equals(app.getSelectedLog().getApplyGuid())) {
                downloadButton.setText(getString(R.string.viewFile));
                break;
            }
        }
        // Created before the handler and click listeners, which show and hide it.
        waitDialog = ProgressDialogs.createWaitDialog(this);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The checks run in a fixed order, and the first one that fails shows its toast and
        // returns, so nothing is opened or queued.
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only file state 0 passes; any other state is refused with the not-uploaded
                // message.
                if (0 != app.getSelectedLog().getFileState()) {
                    Toast.makeText(getBaseContext(), getString(R.string.file_nouploaded),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // A log whose isDir is 1 is refused; any other value passes.
                if (1 == app.getSelectedLog().getIsDir()) {
                    Toast.makeText(getBaseContext(), getString(R.string.folders_notdownload),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The cast applies to maxDownloadFileSize before the divisions, and integer division
                // truncates, so 104857600 bytes is shown as 100.
                if (app.getSelectedLog().getFileSize() > AppSession.maxDownloadFileSize) {
                    Toast.makeText(getBaseContext(), String.format(getString(R.string.file_downlaodMax),
                                    (int) AppSession.maxDownloadFileSize / 1024 / 1024),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Runs after the maximum-size check; the check above uses a strict greater-than,
                // so a size equal to the maximum passes it.
                if (0 == app.getSelectedLog().getFileSize()) {
                    Toast.makeText(getBaseContext(), getString(R.string.file_size0),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Type 4 from SecureFileHelper.getOpenResult is refused before any download or open.
                if (4 == SecureFileHelper.getOpenResult(app.getSelectedLog().getFileName())) {
                    Toast.makeText(getBaseContext(), getString(R.string.file_type_notdownload),
                            Toast.LENGTH_SHORT).show();
                    return;
                }


                // Checked before the finished list, so a file that is being downloaded shows the
                // in-progress toast and is never queued twice from this screen.
                for (ApplyFileDetail item : app.getDownloadList()) {
                    if (item.getApplyGuid().equals(app.getSelectedLog().getApplyGuid())) {
                        Toast.makeText(getBaseContext(), getString(R.string.downloading_note),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // A finished file is opened from its stored local path, and no new download
                // starts.
                for (ApplyFileDetail item : app.getFinishedList()) {
                    if (item.getApplyGuid().equals(app.getSelectedLog().getApplyGuid())) {
                        downloadButton.setText(getString(R.string.viewFile));
                        openFile(item.getLocalFilePath());
                        return;
                    }
                }

                // Only reached when the log is in neither list, so a new download task is created.
                Toast.makeText(getBaseContext(), getString(R.string.start_download),
                        Toast.LENGTH_SHORT).show();
                downloadButton.setText(getString(R.string.downloading));
                startDownload();

            }
        });

        // The no-argument Handler constructor binds to the looper of the current thread; initViews
        // runs from onCreate on the main thread, so handleMessage runs there too.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted by openFile with the openLdFile return value in arg1.
                    case 72:
                        if (waitDialog.isShowing()) {
                            waitDialog.hide();
                        }
                        // This is the result of openLdFile. Both 0 and -3 count as success and
                        // launch app.lastIntent; if that is null, nothing more happens. Any other
                        // code is shown through app.files.ErrorMessages.
                        if (0 == msg.arg1 || -3 == msg.arg1) {
                            if (null != app.lastIntent) {
                                try {
                                    // When no activity can handle the intent, the user sees the
                                    // share note in offline mode; otherwise a toast names the app
                                    // to install, chosen by PlatformApp.tlsEnabled.
                                    startActivity(app.lastIntent);
                                } catch (ActivityNotFoundException e) {
                                    //如果没有安装WPS，提示用户安装WPS
                                    if (PlatformApp.offlineMode) {
                                        //离线模式
                                        AppUtils.showShareNote(OutLogDetailActivity.this);
                                    } else {
                                        if (PlatformApp.tlsEnabled) {
                                            Toast.makeText(
                                                    getBaseContext(),
                                                    getString(R.string.installMicrosoft),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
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
                                    getErrorMessage(OutLogDetailActivity.this,
                                            msg.arg1), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Posted by checkDownloadAllowed with the final dispatchUpdate result in arg1.
                    case 137:
                        if (waitDialog.isShowing()) {
                            waitDialog.hide();
                        }
                        switch (msg.arg1) {
                            // Only result 1 fills the detail fields; every other result leaves
                            // them at their layout values.
                            case 1:
                                bindDetails();
                                break;
                            // Results 3, 4 and 8 show the localized error, call
                            // checkLockState(true), close every activity registered with
                            // PlatformApp and start the Launcher.
                            case 3:
                            case 4:
                            case 8:
                                Toast.makeText(
                                        getBaseContext(),
                                        ErrorMessages
                                                .localizeErrorCode(
                                                        OutLogDetailActivity.this,
                                                        msg.arg1),
                                        Toast.LENGTH_SHORT).show();
                                app.checkLockState(true);
                                Intent intent = new Intent();
                                intent.setClass(OutLogDetailActivity.this,
                                        Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(intent);
                                break;
                            // Results 6 and 7 take the same path as 3, 4 and 8: toast, lock check,
                            // close all registered activities, start the Launcher.
                            case 6:
                            case 7:
                                Toast.makeText(
                                        getBaseContext(),
                                        ErrorMessages
                                                .localizeErrorCode(
                                                        OutLogDetailActivity.this,
                                                        msg.arg1),
                                        Toast.LENGTH_SHORT).show();
                                app.checkLockState(true);
                                Intent settingIntent = new Intent();
                                settingIntent.setClass(OutLogDetailActivity.this,
                                        Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(settingIntent);
                                break;
                            // Any other result, including a final -2 after the retry window, only
                            // shows a toast; the screen stays open with empty details.
                            default:
                                Toast.makeText(getBaseContext(),
                                        ErrorMessages.localizeErrorCode(
                                                OutLogDetailActivity.this, msg.arg1),
                                        Toast.LENGTH_SHORT).show();
                                break;
                        }
                        break;

                }

                // Called after the switch for every message, including codes this switch does not
                // handle.
                super.handleMessage(msg);
            }

        };

        // Ignores any other action, and when a download finishes it switches the button only if
        // the selected log's GUID is now in the finished list, so a finish for another file leaves
        // the text unchanged.
        downloadFinishReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (action
                        .equals("jalbero.mobileplatform.approval.download.finish")) {
                    for (ApplyFileDetail item : app.getFinishedList()) {
                        if (item.getApplyGuid().equals(app.getSelectedLog().getApplyGuid())) {
                            downloadButton
                                    .setText(getString(R.string.viewFile));
                            return;
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("jalbero.mobileplatform.approval.download.finish");
        OutLogDetailActivity.this.registerReceiver(downloadFinishReceiver, filter);

        // The dialog stays up until message 137 arrives, so the user waits for the remote check
        // before the details appear.
        waitDialog.show();
        // Runs last, after the handler exists, because the worker thread posts its result to it.
        checkDownloadAllowed();
    }

    /**
     * Called only from the handler when the remote check returns 1.
     */
    private void bindDetails() {
        // Without an out-send log detail the method returns early and every field keeps its layout default.
        if (null == app.getOutSendLogDetail()) {
            return;
        }
        applyUserName.setText(app.getOutSendLogDetail().getApplyUserName());
        applyDate.setText(app.getOutSendLogDetail().getApplyDate());
        fileName.setText(app.getOutSendLogDetail().getFileName());
        // The listener reads the out-send detail again at click time rather than keeping the text set here.
        fileName.setOnClickListener(new View.OnClickListener() {//显示完整文件名
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), app.getOutSendLogDetail().getFileName(), Toast.LENGTH_SHORT).show();
            }
        });
        // Sizes above 1024 are divided by 1024 with truncation, once for KB and twice for MB. For
        // example, 5000000 gives s2 = 4882, which is above 1024, so it becomes 4MB. Exactly 1024
        // stays 1024B, 1025 becomes 1KB and 1048576 becomes 1024KB.
        String size;
        long s = app.getOutSendLogDetail().getFileSize();
        if (s > 1024) {
            long s2 = s / 1024;
            if (s2 > 1024) {
                size = s2 / 1024 + "MB";
            } else {
                size = s2 + "KB";
            }
        } else {
            size = s + "B";
        }
        fileSize.setText(size);
        // A use count of 65535 or more is shown as no limit; smaller counts are shown as numbers.
        if (app.getOutSendLogDetail().getUseTimes() >= 65535) {
            useTimes.setText(getString(R.string.noLimit));//无限制
        } else {
            useTimes.setText(String.valueOf(app.getOutSendLogDetail().getUseTimes()));//最大使用次数
        }
        // Only the exact fixed earliest-time string maps to no limit; any other start string is
        // shown as it stands.
        if ("0001-01-01 00:00:00".equals(app.getOutSendLogDetail().getUseStartTime())) {
            useStartTime.setText(getString(R.string.noLimit));//无限制
        } else {
            useStartTime.setText(app.getOutSendLogDetail().getUseStartTime());//使用生效时间
        }
        // Only the exact fixed latest-time string maps to no limit; any other end string is shown
        // as it stands.
        if ("9999-12-31 23:59:59".equals(app.getOutSendLogDetail().getUseEndTime())) {
            useEndTime.setText(getString(R.string.noLimit));//无限制
        } else {
            useEndTime.setText(app.getOutSendLogDetail().getUseEndTime());//使用失效时间
        }
        approvalFlow.setText(app.getOutSendLogDetail().getApprovalFlow());//审批流程
        approvalFlow.setOnClickListener(new View.OnClickListener() {//显示完整的审批流程
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), app.getOutSendLogDetail().getApprovalFlow(), Toast.LENGTH_SHORT).show();
            }
        });
        //以下权限，1：有，0：无；若无该权限，则隐藏对应权限设置
        if (1 == app.getOutSendLogDetail().getUseEndTimeRemind()) {
            // Every value other than 1, not only 0, takes the GONE branch, so the row is removed
            // from the layout rather than left blank; the same rule holds for each row below.
            useEndTimeRemindLayout.setVisibility(View.VISIBLE);//使用结束前是否提醒
        } else {
            useEndTimeRemindLayout.setVisibility(View.GONE);
        }
        if (1 == app.getOutSendLogDetail().getOnlineCheck()) {
            onlineCheckLayout.setVisibility(View.VISIBLE);//联网检测
        } else {
            onlineCheckLayout.setVisibility(View.GONE);
        }
        if (1 == app.getOutSendLogDetail().getMachineCodeCheck()) {
            machineCheckLayout.setVisibility(View.VISIBLE);//终端绑定
        } else {
            machineCheckLayout.setVisibility(View.GONE);
        }
        if (1 == app.getOutSendLogDetail().getSafeSoftware()) {
            safeSoftwareLayout.setVisibility(View.VISIBLE);//安全软件检测
        } else {
            safeSoftwareLayout.setVisibility(View.GONE);
        }
        if (1 == app.getOutSendLogDetail().getOnlyOneComputer()) {
            onlyOneComputerLayout.setVisibility(View.VISIBLE);//仅限一台计算机使用
        } else {
            onlyOneComputerLayout.setVisibility(View.GONE);
        }
        if (1 == app.getOutSendLogDetail().getAllowEdit()) {
            allowEditLayout.setVisibility(View.VISIBLE);//是否允许明文编辑
        } else {
            allowEditLayout.setVisibility(View.GONE);
        }
        if (1 == app.getOutSendLogDetail().getAllowPrint()) {
            allowPrintLayout.setVisibility(View.VISIBLE);//是否允许明文打印
        } else {
            allowPrintLayout.setVisibility(View.GONE);
        }
        if (1 == app.getOutSendLogDetail().getAllowPrintScreen()) {
            allowPrintScreenLayout.setVisibility(View.VISIBLE);//是否允许截屏
        } else {
            allowPrintScreenLayout.setVisibility(View.GONE);
        }
        if (1 == app.getOutSendLogDetail().getOpenHintPermission()) {
            hintPermissionLayout.setVisibility(View.VISIBLE);//是否拥有审批权限
        } else {
            hintPermissionLayout.setVisibility(View.GONE);
        }
        if (1 == app.getOutSendLogDetail().getOverTimeAutoDelete()) {
            autoDeleteLayout.setVisibility(View.VISIBLE);//打开文件时，自动删除明文文档
        } else {
            autoDeleteLayout.setVisibility(View.GONE);
        }
        if (1 == app.getOutSendLogDetail().getUserChooseOpen()) {
            chooseOpenLayout.setVisibility(View.VISIBLE);//可被其它程序API调用
        } else {
            chooseOpenLayout.setVisibility(View.GONE);
        }
        if (1 == app.getOutSendLogDetail().getChooseVmOpen()) {
            chooseVmOpenLayout.setVisibility(View.VISIBLE);//允许虚拟环境访问
        } else {
            chooseVmOpenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the wait dialog, runs app.openLdFile on a new thread so the main thread is not
     * blocked, and posts the result as message 72, where the dialog is hidden and the result
     * handled.
     */
    private void openFile(final String localPath) {
        waitDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = app.openLdFile(localPath);
                // The message goes through the handler, so the result is handled on the main
                // thread and not on this worker.
                Message msg = new Message();
                msg.what = 72;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Asks the server about the selected log on a worker thread and posts the result as message
     * 137; this result decides whether the details are filled or the app returns to the Launcher.
     */
    private void checkDownloadAllowed() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;

                // The start time is taken once, so the 150-second window counts from the first
                // call. The calls follow each other with no pause, and any result other than -2
                // ends the loop at once.
                long begin = System.currentTimeMillis();
                result = CloudServerClient.dispatchUpdate(app, (byte) 4, app.getSelectedLog());
                long end = System.currentTimeMillis();
                // retry while the result is -2, for at most 150 seconds
                while (result == -2 && (end - begin) <= 150000) {
                    result = CloudServerClient.dispatchUpdate(app, (byte) 4, app.getSelectedLog());
                    end = System.currentTimeMillis();
                }
                // Whatever result the loop ends with, including a last -2, is sent as arg1 of
                // message 137.
                Message msg = new Message();
                msg.what = 137;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before initViews, which reads the selected log and the lists through it right
        // away.
        app = (PlatformApp) getApplication();
        // Registration lets PlatformApp.finishAllActivities close this screen when the handler
        // sends the user back to the Launcher.
        PlatformApp.addActivity(this);
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView installs the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_out_log_detail);
        // Must follow setContentView, because initViews looks up its views in that layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog and removes the receiver that initViews registered, so no broadcast
        // reaches this finished activity.
        waitDialog.dismiss();
        unregisterReceiver(downloadFinishReceiver);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before the super call, so every resource and string lookup
        // in this activity goes through the wrapped context.
        base = LocaleWrapper.wrap(base);
        super.attachBaseContext(base);
    }
}
