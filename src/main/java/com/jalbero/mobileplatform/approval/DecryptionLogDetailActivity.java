/*
 * Shows the detail of the log entry that the application has selected, and lets the user download
 * or open that entry's file. On creation it binds the views, registers a receiver for the
 * download-finish broadcast and shows a loading dialog. It then asks the server for the entry's
 * detail on a worker thread. The result comes back through a main-thread Handler as message 137,
 * which either fills the views or, for some codes, sends the user back to Launcher. The download
 * button runs a chain of checks, then either opens an already finished file (that result returns
 * as message 72) or queues a new download. All state is shared through PlatformApp: the selected
 * log, its fetched detail, and the download and finished lists, matched by apply GUID.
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
import app.files.SecureFileHelper;
import app.util.AppUtils;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

public class DecryptionLogDetailActivity extends Activity {
    private PlatformApp           platformApp;
    private Dialog                loadingDialog;
    private LinearLayout          backButton;
    private TextView              downloadButton;
    private TextView              applyUserNameView;
    private TextView              applyDateView;
    private TextView              fileNameView;
    private TextView              approvalFlowView;
    private TextView              fileSizeView;

    /**
     * Created in initView on the main thread, so messages posted from worker threads are handled
     * where views may be touched. Message 137 carries the detail request result in arg1, and
     * message 72 carries the file-open result.
     */
    private Handler					handler;
    /**
     * Registered at the end of initView and unregistered in onDestroy. The two calls must stay
     * paired, since unregistering a receiver that was never registered throws.
     */
    private BroadcastReceiver	downloadFinishReceiver;

    /**
     * Binds views, sets the initial button label, wires the click handlers, handler and receiver,
     * then shows the dialog and starts the detail request. The request must come last, because its
     * reply needs the handler to exist.
     */
    private void initView() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        downloadButton = (TextView) findViewById(R.id.btn_download);
        applyUserNameView = (TextView) findViewById(R.id.apply_user_name);
        applyDateView = (TextView) findViewById(R.id.apply_date);
        fileNameView = (TextView) findViewById(R.id.file_name);
        approvalFlowView = (TextView) findViewById(R.id.approval_flow);
        fileSizeView = (TextView) findViewById(R.id.file_size);
        // Replaces the title only when the localized detail string contains that phrase, so the
        // result depends on the active locale.
        if (this.getString(R.string.decryption_detail).contains("Details of")) {
            TextView title = (TextView) this.findViewById(R.id.textView19);
            title.setText("Details");
        }
        // Labels the button from the shared lists before any click. The finished-list loop runs
        // second, so an entry found in both lists ends up labelled view.
        for(ApplyFileDetail applyFile:platformApp.getDownloadList()){
            if (applyFile.getApplyGuid().equals(platformApp.getSelectedLog().getApplyGuid())) {
                downloadButton.setText(getString(R.string.downloading));
                break;
            }
        }
        for(ApplyFileDetail applyFile:platformApp.getFinishedList()){
            if (applyFile.getApplyGuid().equals(platformApp.getSelectedLog().getApplyGuid())) {
                downloadButton.setText(getString(R.string.viewFile));
                break;
            }
        }
        loadingDialog = ProgressDialogs.createLoadingDialog(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DecryptionLogDetailActivity.this.finish();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //若文件状态不是已上传
                if (0 != platformApp.getSelectedLog().getFileState()) {
                    Toast.makeText(getBaseContext(), getString(R.string.file_nouploaded), Toast.LENGTH_SHORT).show();
                    return;
                }
                //当文件类型为文件夹时
                if (1 == platformApp.getSelectedLog().getIsDir()) {
                    Toast.makeText(getBaseContext(), getString(R.string.folders_notdownload), Toast.LENGTH_SHORT).show();
                    return;
                }
                //当文件超过下载上限时
                if (platformApp.getSelectedLog().getFileSize() > AppSession.maxDownloadFileSize) {
                    // The cast applies to maxDownloadFileSize before the two divisions, turning
                    // bytes into whole megabytes for the message.
                    Toast.makeText(getBaseContext(), String.format(getString(R.string.file_downlaodMax), (int) AppSession.maxDownloadFileSize / 1024 / 1024), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (0 == platformApp.getSelectedLog().getFileSize()) {
                    Toast.makeText(getBaseContext(), getString(R.string.file_size0), Toast.LENGTH_SHORT).show();
                    return;
                }
                //当文件类型不支持时
                if (4 == SecureFileHelper.getOpenResult(platformApp.getSelectedLog().getFileName())) {
                    Toast.makeText(getBaseContext(), getString(R.string.file_type_notdownload), Toast.LENGTH_SHORT).show();
                    return;
                }
                // An entry already in the download list only gets a note, so a second click while
                // it is listed does not queue it again.
                boolean found = false;
                for(ApplyFileDetail applyFile:platformApp.getDownloadList()){
                    if (applyFile.getApplyGuid().equals(platformApp.getSelectedLog().getApplyGuid())) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    Toast.makeText(getBaseContext(), getString(R.string.downloading_note), Toast.LENGTH_SHORT).show();
                } else {
                    // A finished entry is opened from its stored local path instead of being
                    // downloaded again, and the label is set to view as well.
                    for(ApplyFileDetail applyFile:platformApp.getFinishedList()){
                        if (applyFile.getApplyGuid().equals(platformApp.getSelectedLog().getApplyGuid())) {
                            downloadButton.setText(getString(R.string.viewFile));
                            openFile(applyFile.getLocalFilePath());
                            return;
                        }
                    }
                    // No list matched the GUID, so the label changes and a new task is queued for
                    // the selected entry.
                    Toast.makeText(getBaseContext(), getString(R.string.start_download), Toast.LENGTH_SHORT).show();
                    downloadButton.setText(getString(R.string.downloading));
                    startDownloadTask();
                }
            }
        });

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 137:
                        // Hides the dialog shown at the end of initView, whatever the result.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.hide();
                        }
                        // A result of 1 fills the views. Codes 3, 4, 8, 6 and 7 run the same steps
                        // in two branches: toast the localized code, call checkLockState(true),
                        // close the tracked activities and start Launcher. Any other code only
                        // shows the toast and leaves the detail views unfilled.
                        if (msg.arg1 == 1) {
                            showDecryptionDetails();
                        } else if (msg.arg1 == 3 || msg.arg1 == 4 || msg.arg1 == 8) {
                            Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(DecryptionLogDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT)
                                    .show();
                            platformApp.checkLockState(true);
                            Intent intent = new Intent();
                            intent.setClass(DecryptionLogDetailActivity.this, Launcher.class);
                            PlatformApp.finishAllActivities();
                            startActivity(intent);
                        } else if (msg.arg1 == 6 || msg.arg1 == 7) {
                            Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(DecryptionLogDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT)
                                    .show();
                            platformApp.checkLockState(true);
                            Intent intent = new Intent();
                            intent.setClass(DecryptionLogDetailActivity.this, Launcher.class);
                            PlatformApp.finishAllActivities();
                            startActivity(intent);
                        } else {
                            Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(DecryptionLogDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;

                    case 72:
                        // This dialog was shown by openFile.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.hide();
                        }
                        // Both 0 and -3 count as success and launch the intent held in lastIntent;
                        // a null intent does nothing further.
                        if (msg.arg1 == 0 || -3 == msg.arg1) {
                            if (platformApp.lastIntent != null) {
                                try {
                                    startActivity(platformApp.lastIntent);
                                }
                                catch (ActivityNotFoundException e) {
                                    if (PlatformApp.offlineMode) {
                                        AppUtils.showShareNote(DecryptionLogDetailActivity.this);
                                    } else {
                                        if (PlatformApp.tlsEnabled) {
                                            Toast.makeText(getBaseContext(), getString(R.string.installMicrosoft), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getBaseContext(), getString(R.string.installWPS), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Other open results are mapped through the ErrorMessages class in the
                            // files package, not the command one used for message 137.
                            Toast.makeText(getBaseContext(),
                                    app.files.ErrorMessages.getErrorMessage(DecryptionLogDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT).show();

                        }
                        break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        };

        // A receiver registered on a context runs on the main thread, so it can relabel the button
        // directly. It relabels only when the selected GUID is already in the finished list.
        downloadFinishReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context arg0, Intent intent) {
                if (intent.getAction().equals("jalbero.mobileplatform.approval.download.finish")) {
                    for(ApplyFileDetail applyFile:platformApp.getFinishedList()){
                        if (applyFile.getApplyGuid().equals(platformApp.getSelectedLog().getApplyGuid())) {
                            downloadButton.setText(getString(R.string.viewFile));
                            break;
                        }
                    }
                }

            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("jalbero.mobileplatform.approval.download.finish");
        registerReceiver(downloadFinishReceiver, filter);
        // Shown before the worker starts and hidden when message 137 arrives.
        loadingDialog.show();
        waitForServerReady();
    }

    /**
     * Does nothing if no detail has been stored. Each clickable field toasts the value from the
     * same getter it was filled from, so tapping shows the full text.
     */
    private void showDecryptionDetails() {
        if (platformApp.getDecryptionLogDetail() != null) {
            applyUserNameView.setText(platformApp.getDecryptionLogDetail().getApplyReason());
            applyDateView.setText(platformApp.getDecryptionLogDetail().getApplyId());
            fileNameView.setText(platformApp.getDecryptionLogDetail().getRemark());
            fileNameView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), platformApp.getDecryptionLogDetail().getRemark(), Toast.LENGTH_SHORT).show();
                }
            });
            approvalFlowView.setText(platformApp.getDecryptionLogDetail().getMachineCode());
            approvalFlowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), platformApp.getDecryptionLogDetail().getMachineCode(), Toast.LENGTH_SHORT).show();
                }
            });
            // Converts bytes using integer division and a strict greater-than test. For example,
            // 1024 shows 1024B, 2048 shows 2KB, 1,048,576 shows 1024KB, and 5,000,000 becomes 4882
            // then 4MB, with fractions dropped.
            long fileSize = platformApp.getDecryptionLogDetail().getFileSize();
            String fileSizeString = "";
            if (fileSize > 1024) {
                fileSize = fileSize / 1024;
                if (fileSize > 1024) {
                    fileSize = fileSize / 1024;
                    fileSizeString = fileSize + "MB";
                } else {
                    fileSizeString = fileSize + "KB";
                }
            } else {
                fileSizeString = fileSize + "B";
            }
            fileSizeView.setText(fileSizeString);
        }
    }

    /**
     * Shows the dialog, calls openLdFile off the main thread and passes its integer result to the
     * handler as message 72. The value in arg1 then decides between launching lastIntent and an
     * error toast.
     */
    private void openFile(final String path) {
        loadingDialog.show();
        new Thread(new Runnable() {
            public void run() {
                int result = platformApp.openLdFile(path);
                Message msg = new Message();
                msg.what = 72;
                msg.arg1 = result;
                handler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Requests the detail for the selected log with byte flag 1 on a worker thread and posts only
     * the final result, as message 137.
     */
    private void waitForServerReady() {
        new Thread(new Runnable() {
            public void run() {
                long start = System.currentTimeMillis();
                int result = CloudServerClient.dispatchUpdate(platformApp, (byte) 1, platformApp.getSelectedLog());
                long end = System.currentTimeMillis();
                // 服务器返回 -2 时重试，最长 150 秒
                while (result == -2 && ((end - start) <= 150000)) {
                    result = CloudServerClient.dispatchUpdate(platformApp, (byte) 1, platformApp.getSelectedLog());
                    end = System.currentTimeMillis();
                }
                Message msg = new Message();
                msg.what = 137;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // platformApp must be set before initView, which reads the shared lists and the selected
        // log.
        platformApp = (PlatformApp) getApplication();
        PlatformApp.addActivity(this);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_decryption_log_detail);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so its window does not outlive the activity. This relies on
        // initView having created it.
        loadingDialog.dismiss();
        unregisterReceiver(downloadFinishReceiver);
    }

    /**
     * Copies the selected log's fields into a new detail with download state 0 and adds it to the
     * shared download list first, so the click handler and initView treat it as downloading. It
     * then broadcasts the add-task action and hands the detail to enqueueDownload.
     */
    private void startDownloadTask() {
        ApplyFileDetail applyFileInfo = new ApplyFileDetail();
        applyFileInfo.setDownloadState(0);
        applyFileInfo.setApprovalType(platformApp.getSelectedLog().getApprovalType());
        applyFileInfo.setApplyGuid(platformApp.getSelectedLog().getApplyGuid());
        applyFileInfo.setApplyUserName(platformApp.getSelectedLog().getApplyUserName());
        applyFileInfo.setApplyDate(platformApp.getSelectedLog().getApplyDate());
        applyFileInfo.setFileName(platformApp.getSelectedLog().getFileName());
        applyFileInfo.setFileSize(platformApp.getSelectedLog().getFileSize());
        applyFileInfo.setDataServerId(platformApp.getSelectedLog().getDataServerId());
        platformApp.getDownloadList().add(applyFileInfo);
        Intent intent = new Intent("jalbero.mobileplatform.approval.add.download.task");
        sendBroadcast(intent);
        platformApp.enqueueDownload(applyFileInfo);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with LocaleWrapper before anything reads resources, so getString
        // calls, including the title check in initView, use the wrapped locale.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }
}
