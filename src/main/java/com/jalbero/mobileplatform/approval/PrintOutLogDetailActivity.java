/*
 * Shows one approval's details and a download-or-open button for the apply GUID of platformApp's
 * selected log. onCreate calls initViews, which sets the button label from the shared download and
 * finished lists, shows the progress dialog and starts waitForApproval on a worker thread. The two
 * worker threads post their results to handler instead of touching views: what=137 carries the
 * approval query result and what=72 carries the file-open result. The handler runs on the UI
 * thread, hides the dialog, then fills the details, opens the file, toasts an error or returns to
 * Launcher. A registered receiver switches the label to viewFile when a download-finish broadcast
 * arrives.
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

/**
 * Shows the approval details for the apply GUID in platformApp's selected log. The download
 * button's label follows that GUID's place in the download and finished lists.
 */
public class PrintOutLogDetailActivity extends Activity
{
    /**
     * Application object shared with other screens; it holds the selected log, the download and
     * finished lists, the print-out log detail and lastIntent that this screen reads.
     */
    private PlatformApp platformApp;
    
    private LinearLayout btnBack;
    
    private TextView applyUserName;
    
    private TextView applyDate;
    
    private TextView fileName;
    
    private TextView fileSize;
    
    private TextView useTimes;
    
    private TextView useStartTime;
    
    private TextView useEndTime;
    
    private TextView approvalFlow;
    
    private TextView btnDownload;
    
    private LinearLayout layOnlineCheck;
    
    private LinearLayout layMachineCheck;
    
    private LinearLayout layOnlyOneComputer;
    
    /**
     * Created in initViews while onCreate runs on the main thread, so it is bound to the UI looper
     * and its handleMessage may update views for results posted from worker threads.
     */
    private Handler handler;
    
    /**
     * Shown before each background request (waitForApproval, downloadFile) and hidden when the
     * matching message is handled; onDestroy dismisses it.
     */
    private Dialog progressDialog;
    
    /**
     * Registered at the end of initViews and unregistered in onDestroy, so the two calls pair once
     * per activity instance.
     */
    private BroadcastReceiver downloadReceiver;
    
    private void initViews()
    {
        btnBack = (LinearLayout) findViewById(R.id.btn_back);
        btnDownload = (TextView) findViewById(R.id.btn_download);
        applyUserName = (TextView) findViewById(R.id.apply_user_name);
        applyDate = (TextView) findViewById(R.id.apply_date);
        fileName = (TextView) findViewById(R.id.file_name);
        fileSize = (TextView) findViewById(R.id.file_size);
        useTimes = (TextView) findViewById(R.id.use_times);
        useStartTime = (TextView) findViewById(R.id.use_start_time);
        useEndTime = (TextView) findViewById(R.id.use_end_time);
        approvalFlow = (TextView) findViewById(R.id.approval_flow);
        layOnlineCheck = (LinearLayout) findViewById(R.id.lay_online_check);
        layMachineCheck = (LinearLayout) findViewById(R.id.lay_machine_check);
        layOnlyOneComputer = (LinearLayout) findViewById(R.id.lay_only_one_computer);
        
        // Use a shorter title for the English text
        if (getString(R.string.print_out_log_detail).contains("Details of"))
        {
            ((TextView) findViewById(R.id.tv_print_out_log_detail))
                    .setText("Details");
        }
        
        // Label is chosen by scanning both shared lists for the selected GUID; the finished scan
        // runs second, so a GUID present in both lists ends with viewFile.
        for (ApplyFileDetail item: platformApp.getDownloadList())
        {
            if (item.getApplyGuid().equals(
                    platformApp.getSelectedLog().getApplyGuid()))
            {
                btnDownload.setText(getString(R.string.downloading));
                break;
            }
        }
        for (ApplyFileDetail item: platformApp.getFinishedList())
        {
            if (item.getApplyGuid().equals(
                    platformApp.getSelectedLog().getApplyGuid()))
            {
                btnDownload.setText(getString(R.string.viewFile));
                break;
            }
        }
        
        progressDialog = ProgressDialogs.create(this);
        
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PrintOutLogDetailActivity.this.finish();
            }
        });
        
        // The checks run in a fixed order and the first failing one returns with a toast: file
        // state must be 0, the entry must not be a directory, size must not exceed the session
        // maximum, size must not be 0, the open result must not be 4, and it must not already be
        // downloading. A finished entry is opened from its local path; anything else is queued as
        // a new download.
        btnDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (0 != platformApp.getSelectedLog().getFileState())
                {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.file_nouploaded),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (1 == platformApp.getSelectedLog().getIsDir())
                {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.folders_notdownload),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (platformApp.getSelectedLog()
                        .getFileSize() > AppSession.maxDownloadFileSize)
                {
                    // The limit is shown in whole megabytes by dividing by 1024 twice; for example
                    // a limit of 104857600 bytes shows 100.
                    Toast.makeText(getBaseContext(),
                            String.format(
                                    getString(R.string.file_downlaodMax),
                                    (int) AppSession.maxDownloadFileSize / 1024 / 1024),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Placed after the maximum-size check, so an empty file is caught here only
                // because 0 never exceeds the limit.
                if (0 == platformApp.getSelectedLog().getFileSize())
                {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.file_size0), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                int fileType = SecureFileHelper.getOpenResult(
                        platformApp.getSelectedLog().getFileName());
                if (4 == fileType)
                {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.file_type_notdownload),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Matching GUID in the download list means a task is already pending, so a second
                // tap does not enqueue a duplicate.
                for (ApplyFileDetail item: platformApp.getDownloadList())
                {
                    if (item.getApplyGuid().equals(
                            platformApp.getSelectedLog().getApplyGuid()))
                    {
                        Toast.makeText(getBaseContext(),
                                getString(R.string.downloading_note),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                for (ApplyFileDetail item: platformApp.getFinishedList())
                {
                    if (item.getApplyGuid().equals(
                            platformApp.getSelectedLog().getApplyGuid()))
                    {
                        btnDownload.setText(getString(R.string.viewFile));
                        // Label is set to viewFile before the open starts; downloadFile shows the
                        // progress dialog and the result comes back as what=72.
                        downloadFile(item.getLocalFilePath());
                        return;
                    }
                }
                Toast.makeText(getBaseContext(),
                        getString(R.string.start_download), Toast.LENGTH_SHORT)
                        .show();
                btnDownload.setText(getString(R.string.downloading));
                // addDownloadTask adds the task to the download list at once, so a further tap is
                // stopped by the download-list check above.
                addDownloadTask();
            }
        });
        
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Result of openLdFile from downloadFile. Codes 0 and -3 both lead to
                    // launching platformApp.lastIntent when it is set; any other code is turned
                    // into text by the file-side ErrorMessages.
                    case 72:
                        if (progressDialog.isShowing())
                            progressDialog.hide();
                        if (0 == msg.arg1 || -3 == msg.arg1)
                        {
                            // Start Read Secure File
                            if (platformApp.lastIntent != null)
                            {
                                try
                                {
                                    // If no installed app can handle the intent, the message
                                    // depends on mode: offline mode shows the share note,
                                    // otherwise the TLS flag selects which install hint is
                                    // toasted.
                                    startActivity(platformApp.lastIntent);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    if (PlatformApp.offlineMode) AppUtils.showShareNote(PrintOutLogDetailActivity.this);
                                    else if (PlatformApp.tlsEnabled)
                                    {
                                        Toast.makeText(getBaseContext(),
                                                getString(R.string.installMicrosoft), Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        Toast.makeText(getBaseContext(),
                                                getString(R.string.installWPS), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Open results are localized by app.files.ErrorMessages, while approval
                            // results below use app.command.ErrorMessages.
                            Toast.makeText(getBaseContext(), app.files.ErrorMessages.getErrorMessage(PrintOutLogDetailActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Result of the approval query from waitForApproval, including a final -2 when
                    // retries ran out.
                    case 137:
                        if (progressDialog.isShowing())
                        {
                            progressDialog.hide();
                        }
                        switch (msg.arg1)
                        {
                            // Code 1 is the only one that fills the detail fields; every other
                            // code only toasts or leaves the screen.
                            case 1:
                                showDetails();
                                break;
                            // Codes 6 and 7, like 3, 4 and 8 below, toast the localized code, call
                            // checkLockState(true), clear the registered activities and then start
                            // Launcher, in that order.
                            case 6:
                            case 7:
                                Toast.makeText(getBaseContext(),
                                        ErrorMessages.localizeErrorCode(PrintOutLogDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT)
                                        .show();
                                platformApp.checkLockState(true);
                                Intent intent = new Intent();
                                intent.setClass(PrintOutLogDetailActivity.this,
                                        Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(intent);
                                break;
                            case 3:
                            case 4:
                            case 8:
                                Toast.makeText(getBaseContext(),
                                        ErrorMessages.localizeErrorCode(PrintOutLogDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT)
                                        .show();
                                platformApp.checkLockState(true);
                                Intent i = new Intent();
                                i.setClass(PrintOutLogDetailActivity.this,
                                        Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(i);
                                break;
                            // Any other code only toasts and keeps this screen open, with the
                            // detail fields still empty.
                            default:
                                Toast.makeText(getBaseContext(),
                                        ErrorMessages.localizeErrorCode(PrintOutLogDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT)
                                        .show();
                                break;
                        }
                }
                super.handleMessage(msg);
            }
        };
        
        IntentFilter intentFilter = new IntentFilter(
                "jalbero.mobileplatform.approval.download.finish");
        // Only reacts to the download-finish action; it rescans the finished list rather than
        // reading the intent, so it only changes the label once the selected GUID has been added
        // there.
        downloadReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction()
                        .equals("jalbero.mobileplatform.approval.download.finish"))
                {
                    for (ApplyFileDetail item: platformApp.getFinishedList())
                    {
                        if (item.getApplyGuid().equals(
                                platformApp.getSelectedLog().getApplyGuid()))
                        {
                            btnDownload.setText(getString(R.string.viewFile));
                            break;
                        }
                    }
                }
            }
        };
        registerReceiver(downloadReceiver, intentFilter);
        
        // Dialog is shown before the worker thread starts, so it is already visible when the
        // what=137 message hides it.
        progressDialog.show();
        waitForApproval();
    }
    
    /**
     * Fills the detail fields from the print-out log detail, and does nothing when it is null.
     */
    private void showDetails()
    {
        // Reached only from the what=137 handler when the code is 1; the detail object is read
        // again for every field instead of being cached.
        if (platformApp.getPrintOutLogDetail() != null)
        {
            applyUserName.setText(platformApp.getPrintOutLogDetail().getApplyUserName());
            applyDate.setText(platformApp.getPrintOutLogDetail().getApplyDate());
            fileName.setText(platformApp.getPrintOutLogDetail().getFileName());
            // Tapping the file name toasts the full name, which lets a truncated name be read in
            // full.
            fileName.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    Toast.makeText(getApplicationContext(),
                            platformApp.getPrintOutLogDetail().getFileName(),
                            Toast.LENGTH_SHORT).show();
                }
            });
            // Integer division with strict greater-than tests: 1024 shows 1024B, 2048 shows 2KB,
            // and 5,000,000 becomes 4882 and then 4, shown as 4MB; fractions are dropped.
            long size = platformApp.getPrintOutLogDetail().getFileSize();
            String sizeString = "";
            if (size > 1024)
            {
                size = size / 1024;
                if (size > 1024)
                {
                    size = size / 1024;
                    sizeString = size + "MB";
                }
                else
                {
                    sizeString = size + "KB";
                }
            }
            else
            {
                sizeString = size + "B";
            }
            fileSize.setText(sizeString);
            // Counts of 65535 or more are shown as noLimit; smaller counts, including 0, are shown
            // as numbers.
            if (platformApp.getPrintOutLogDetail().getUseTimes() >= 65535)
            {
                useTimes.setText(getString(R.string.noLimit));
            }
            else
            {
                useTimes.setText(
                        String.valueOf(platformApp.getPrintOutLogDetail().getUseTimes()));
            }
            // Only an exact string match with these fixed start and end timestamps shows noLimit;
            // any other format is shown as received.
            if ("0001-01-01 00:00:00"
                    .equals(platformApp.getPrintOutLogDetail().getUseStartTime()))
            {
                useStartTime.setText(getString(R.string.noLimit));
            }
            else
            {
                useStartTime.setText(platformApp.getPrintOutLogDetail().getUseStartTime());
            }
            if ("9999-12-31 23:59:59"
                    .equals(platformApp.getPrintOutLogDetail().getUseEndTime()))
            {
                useEndTime.setText(getString(R.string.noLimit));
            }
            else
            {
                useEndTime.setText(platformApp.getPrintOutLogDetail().getUseEndTime());
            }
            approvalFlow.setText(platformApp.getPrintOutLogDetail().getApprovalFlow());
            approvalFlow.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    Toast.makeText(getApplicationContext(),
                            platformApp.getPrintOutLogDetail().getApprovalFlow(),
                            Toast.LENGTH_SHORT).show();
                }
            });
            
            // Each of the three flags shows its row only when it equals 1; any other value, 0 or
            // otherwise, hides it.
            if (platformApp.getPrintOutLogDetail()
                    .getOnlineCheck() == 1)
            {
                layOnlineCheck.setVisibility(View.VISIBLE);
            }
            else
            {
                layOnlineCheck.setVisibility(View.GONE);
            }
            if (platformApp.getPrintOutLogDetail()
                    .getMachineCodeCheck() == 1)
            {
                layMachineCheck.setVisibility(View.VISIBLE);
            }
            else
            {
                layMachineCheck.setVisibility(View.GONE);
            }
            if (platformApp.getPrintOutLogDetail()
                    .getOnlyOneComputer() == 1)
            {
                layOnlyOneComputer.setVisibility(View.VISIBLE);
            }
            else
            {
                layOnlyOneComputer.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Builds a task in state 0 from the selected log. It is added to the download list before the
     * broadcast and enqueue, so the duplicate check in the click handler sees it at once.
     */
    private void addDownloadTask()
    {
        // Every field is copied from the selected log, not from the print-out log detail, and the
        // download state starts at 0.
        ApplyFileDetail task = new ApplyFileDetail();
        task.setDownloadState(0);
        task.setApprovalType(platformApp.getSelectedLog().getApprovalType());
        task.setApplyGuid(platformApp.getSelectedLog().getApplyGuid());
        task.setApplyUserName(platformApp.getSelectedLog().getApplyUserName());
        task.setApplyDate(platformApp.getSelectedLog().getApplyDate());
        task.setFileName(platformApp.getSelectedLog().getFileName());
        task.setFileSize(platformApp.getSelectedLog().getFileSize());
        task.setDataServerId(platformApp.getSelectedLog().getDataServerId());
        platformApp.getDownloadList().add(task);
        sendBroadcast(new Intent("jalbero.mobileplatform.approval.add.download.task"));
        platformApp.enqueueDownload(task);
    }
    
    /**
     * filePath is the local path of a finished entry; openLdFile runs off the UI thread and its
     * return code is posted as what=72 for the handler.
     */
    private void downloadFile(final String filePath)
    {
        progressDialog.show();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int ret = platformApp.openLdFile(filePath);
                Message msg = new Message();
                msg.what = 72;
                msg.arg1 = ret;
                handler.sendMessage(msg);
            }
        }).start();
    }
    
    private void waitForApproval()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Elapsed time counts from before the first call and is checked only after each
                // call returns, so a call started near the end of the window can run past it.
                long startTime = System.currentTimeMillis();
                int ret = CloudServerClient.dispatchUpdate(platformApp,
                        (byte) 2,
                        platformApp.getSelectedLog());
                long curTime = System.currentTimeMillis();
                // Retry while the server is busy, for at most 150 seconds
                while (ret == -2)
                {
                    if (curTime - startTime <= 150 * 1000)
                    {
                        ret = CloudServerClient.dispatchUpdate(platformApp,
                                (byte) 2,
                                platformApp.getSelectedLog());
                        curTime = System.currentTimeMillis();
                    }
                    else
                    {
                        break;
                    }
                }
                // Whatever ret the loop ends with is posted as arg1 of what=137, so a busy result
                // after the time limit reaches the handler's default branch.
                Message msg = new Message();
                msg.what = 137;
                msg.arg1 = ret;
                handler.sendMessage(msg);
            }
        }).start();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // platformApp must be set before initViews, which reads the lists and selected log from it.
        platformApp = (PlatformApp) getApplication();
        // The activity is registered in the shared list that finishAllActivities uses when the
        // handler sends the user back to Launcher.
        PlatformApp.addActivity(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_print_out_log_detail);
        initViews();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dialog is dismissed before the receiver is unregistered; unregisterReceiver needs the
        // registration made in initViews.
        progressDialog.dismiss();
        unregisterReceiver(downloadReceiver);
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context makes this activity's strings resolve through LocaleWrapper,
        // which the English-title check in initViews relies on.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }
}
