/*
 * Shows one pending out-send approval taken from app.getCurrentApproval() in three tabbed
 * fragments, lets the user download or open its attached file, and sends an agree or refuse
 * decision. Opening a file and sending the decision run on new threads and post their result code
 * in arg1 to the Handler, with what 72 or 135, which hides the progress dialog and reacts on the
 * main thread. Download state is shared through the app's download list and finished list, matched
 * by applyGuid, and a broadcast receiver relabels the button when a download finishes. onCreate
 * sets app before initViews, because initViews reads those lists. initViews builds the fragment
 * manager, handler and dialog that showTab(0) and the buttons then use.
 */
package com.jalbero.mobileplatform.approval;

import approval.ui.ApprovalDetailFragment;
import approval.ui.ApprovalFlowFragment;
import approval.ui.OutsendSettingsFragment;
import app.approval.file.ApplyFileDetail;
import app.command.AppSession;
import app.command.CloudServerClient;
import app.files.ErrorMessages;
import static app.command.ErrorMessages.localizeErrorCode;
import app.files.SecureFileHelper;
import app.util.AppUtils;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.PlatformApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for one out-send approval request. It has three tabs (details, out-send settings, flow),
 * a download/view button for the attached file, and agree/refuse buttons. Every handler reads
 * app.getCurrentApproval(), so that must be set before this activity starts.
 */
public class OutDetailActivity extends FragmentActivity {


    /**
     * Created by showTab(0) or picked up in onAttachFragment; submitApproval reads its
     * approvalReply text as the reply sent with the decision.
     */
    private ApprovalDetailFragment baseFragment;
    /**
     * Stays null until tab 1 is first shown. While it is null, agree and refuse skip the time
     * check, and submitApproval passes null to uploadDetailed.
     */
    private OutsendSettingsFragment permissionFragment;
    private ApprovalFlowFragment flowFragment;

    /**
     * Set in initViews. Every showTab call begins its transaction from it.
     */
    private FragmentManager fragmentManager;

    /**
     * Index of the tab now shown, or -1 before the first showTab. setTabTransition compares it
     * with the target index to pick the slide direction.
     */
    private int currentPosition = -1;

    private TextView baseTabText, permissionTabText, flowTabText;
    private LinearLayout baseIndicator, permissionIndicator, flowIndicator;
    private RelativeLayout baseLayout, permissionLayout, flowLayout;

    private LinearLayout backButton;
    private TextView downloadButton;
    private Button agreeButton;
    private Button refuseButton;

    /**
     * Shown before a file open or a submit starts, hidden by the handler when the result arrives,
     * and dismissed in onDestroy.
     */
    private Dialog progressDialog;

    /**
     * The pattern the out-send start and end time strings must follow for agree or refuse to go
     * ahead. A string in any other shape makes parse throw ParseException, and the TimeFormatError
     * toast is shown.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Registered at the end of initViews and unregistered in onDestroy, so it is active only while
     * this screen exists.
     */
    private BroadcastReceiver downloadFinishReceiver;

    /**
     * Created on the main thread in initViews, so the worker threads' results are handled there
     * and may touch views.
     */
    private Handler handler;
    private PlatformApp app;

    /**
     * Puts all three tabs into the unselected look: white indicator bar and gray text. showTab
     * then only has to color the chosen tab.
     */
    private void resetTabs() {
        baseIndicator.setBackgroundColor(0xFFFFFFFF);
        baseTabText.setTextColor(0xFF858585);
        permissionIndicator.setBackgroundColor(0xFFFFFFFF);
        permissionTabText.setTextColor(0xFF858585);
        flowIndicator.setBackgroundColor(0xFFFFFFFF);
        flowTabText.setTextColor(0xFF858585);

    }

    /**
     * 开始下载文件
     */
    private void startDownload() {
        // A fresh record copied field by field from the current apply. The downloading/downloaded
        // lists match entries by applyGuid.
        ApplyFileDetail file = new ApplyFileDetail();
        // Every new record starts with download state 0.
        file.setDownloadState(0);
        file.setApprovalType(app.getCurrentApproval().getApprovalType());
        file.setApplyGuid(app.getCurrentApproval().getApplyGuid());
        file.setApplyUserName(app.getCurrentApproval().getApplyUserName());
        file.setApplyDate(app.getCurrentApproval().getApplyDate());
        file.setFileName(app.getCurrentApproval().getFileName());
        file.setFileSize(app.getCurrentApproval().getFileSize());
        file.setDataServerId(app.getCurrentApproval().getDataServerId());
        // The record goes into the download list before the broadcast and the enqueue. A second
        // tap then finds its applyGuid in the list and shows the downloading note instead of
        // queuing the same file twice.
        app.getDownloadList().add(file);
        this.sendBroadcast(new Intent("jalbero.mobileplatform.approval.add.download.task"));
        app.enqueueDownload(file);

    }

    /**
     * 隐藏子碎片
     *
     * @param transaction 操作
     */
    private void hideFragments(FragmentTransaction transaction) {

        // Each fragment is created only the first time its tab is shown, so any of the three may
        // still be null here and is skipped.
        if (baseFragment != null) {

            transaction.hide(baseFragment);

        }

        if (permissionFragment != null) {

            transaction.hide(permissionFragment);

        }

        if (flowFragment != null) {

            transaction.hide(flowFragment);

        }

    }

    /**
     * 初始化视图组件
     */
    private void initViews() {

        backButton = (LinearLayout) findViewById(R.id.btn_back);

        downloadButton = (TextView) findViewById(R.id.btn_download);

        agreeButton = (Button) findViewById(R.id.btn_agree);

        refuseButton = (Button) findViewById(R.id.btn_refuse);

        baseLayout = (RelativeLayout) findViewById(R.id.lay_base);

        permissionLayout = (RelativeLayout) findViewById(R.id.lay_permission);

        flowLayout = (RelativeLayout) findViewById(R.id.lay_flow);

        baseIndicator = (LinearLayout) findViewById(R.id.lay_base_indicate);

        permissionIndicator = (LinearLayout) findViewById(R.id.lay_permission_indicate);

        flowIndicator = (LinearLayout) findViewById(R.id.lay_flow_indicate);

        baseTabText = (TextView) findViewById(R.id.tv_base);

        permissionTabText = (TextView) findViewById(R.id.tv_permission);

        flowTabText = (TextView) findViewById(R.id.tv_flow);


        // Reads the localized title for this screen. The next check replaces the header text in
        // one case.
        String sRet = this.getString(R.string.out_log_detail);

        // When the loaded string contains the English phrase "Details of", the header is set to
        // the fixed word "Details".
        if(sRet.contains("Details of"))

        {

            ((TextView) findViewById(R.id.tv_out_log_detail)).setText("Details");

        }




        // Any queued download for this apply gives the button the downloading label when the
        // screen opens.
        for (ApplyFileDetail af : this.app.getDownloadList()){

            if (af.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())){

                downloadButton.setText(this.getString(R.string.downloading));

                break;

            }
        }


        // This loop runs after the download-list loop. If the same applyGuid is in both lists, the
        // view-file label set here wins.
        for (ApplyFileDetail af : app.getFinishedList()) {

            if (af.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())) {

                downloadButton.setText(this.getString(R.string.viewFile));

                break;


            }

        }

        // Created here because openFile, the agree and refuse handlers and onDestroy all use it.
        progressDialog = ProgressDialogs.create(OutDetailActivity.this);

        fragmentManager = getSupportFragmentManager();

        // Back only finishes, with no setResult call, so the caller gets Android's default result,
        // RESULT_CANCELED.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }

        });

        // The checks run in this order and the first match shows a toast and stops: upload status
        // not 0, folder flag 1, size above the limit, size 0, open result 4. In the limit message,
        // for example, a maxDownloadFileSize of 52428800 bytes is shown as 50.
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 下载
                if (app.getCurrentApproval().getFileState() != 0) {
                    Toast.makeText(
                            OutDetailActivity.this.getBaseContext(),
                            getString(R.string.file_nouploaded), Toast.LENGTH_SHORT)
                            .show();
                } else if (1 == app.getCurrentApproval().getIsDir()) {
                    Toast.makeText(
                            OutDetailActivity.this.getBaseContext(),
                            getString(R.string.folders_notdownload), Toast.LENGTH_SHORT)
                            .show();
                } else if (app.getCurrentApproval().getFileSize() > AppSession.maxDownloadFileSize) {
                    Toast.makeText(
                            OutDetailActivity.this.getBaseContext(),
                            String.format(getString(R.string.file_downlaodMax),
                                    (int) AppSession.maxDownloadFileSize / 1024 / 1024),
                            Toast.LENGTH_SHORT).show();
                } else if (0 == app.getCurrentApproval().getFileSize()) {
                    Toast.makeText(
                            OutDetailActivity.this.getBaseContext(),
                            getString(R.string.file_size0), Toast.LENGTH_SHORT)
                            .show();
                } else if (4 == SecureFileHelper.getOpenResult(app
                        .getCurrentApproval().getFileName())) {
                    Toast.makeText(
                            OutDetailActivity.this.getBaseContext(),
                            getString(R.string.file_type_notdownload),
                            Toast.LENGTH_SHORT).show();
                } else {

                    // These list checks run only after every file check has passed. An entry still
                    // in the download list shows the downloading note and stops, so the file is
                    // never queued twice.
                    for (ApplyFileDetail af : app.getDownloadList()) {
                        if (af.getApplyGuid().equals(
                                app.getCurrentApproval().getApplyGuid())) {
                            Toast.makeText(OutDetailActivity.this.getBaseContext(),
                                    getString(R.string.downloading_note), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                    }

                    // A finished entry has a local copy. The button is relabelled and that path is
                    // opened instead of downloading again.
                    for (ApplyFileDetail af : app.getFinishedList()) {
                        if (af.getApplyGuid().equals(
                                app.getCurrentApproval().getApplyGuid())) {

                            downloadButton.setText(getString(R.string.viewFile));

                            openFile(af.getLocalFilePath());
                            return;
                        }
                    }

                    // Reached only when the apply is in neither list. The button shows the
                    // downloading label right away, before startDownload queues the record.
                    Toast.makeText(
                            OutDetailActivity.this.getBaseContext(),
                            getString(R.string.start_download),
                            Toast.LENGTH_SHORT).show();

                    downloadButton.setText(getString(R.string.downloading));

                    startDownload();

                }
            }

        });

        // Agree checks the out-send time range only when the settings tab has been opened.
        // Otherwise it submits with no time check.
        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 通过
                if (permissionFragment != null) {// 保证起始时间小于截止时间

                    // Both strings are parsed with dateFormat. Equal times are rejected too, since
                    // the test is start >= end. For example, the same string in both fields gives
                    // equal getTime values and shows data_error.
                    try {

                        Date useStart = dateFormat
                                .parse(permissionFragment.useStartTime);

                        Date useEnd = dateFormat
                                .parse(permissionFragment.useEndTime);

                        if (useStart.getTime() >= useEnd.getTime()) {
                            Toast.makeText(
                                    OutDetailActivity.this.getBaseContext(),
                                    getString(R.string.data_error),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (ParseException e) {
                        Toast.makeText(
                                OutDetailActivity.this.getBaseContext(),
                                getString(R.string.TimeFormatError),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The dialog is shown before the worker thread starts. Handler case 135 hides it
                // for every result code.
                progressDialog.show();
                // This button submits 1; refuse submits 2. The value goes straight to
                // CloudServerClient.uploadDetailed.
                submitApproval((byte)1);

            }

        });

        // Refuse runs the same time-range check as agree before it submits 2. Any change to that
        // check has to be made in both handlers.
        refuseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 驳回
                if (permissionFragment != null) {// 保证起始时间小于截止时间

                    try {

                        Date useStart = dateFormat
                                .parse(permissionFragment.useStartTime);

                        Date useEnd = dateFormat
                                .parse(permissionFragment.useEndTime);

                        if (useStart.getTime() >= useEnd.getTime()) {
                            Toast.makeText(
                                    OutDetailActivity.this.getBaseContext(),
                                    getString(R.string.data_error),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (ParseException e) {
                        Toast.makeText(
                                OutDetailActivity.this.getBaseContext(),
                                getString(R.string.TimeFormatError),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                progressDialog.show();
                submitApproval((byte)2);
            }

        });

        // Taps on the three tab areas map to indexes 0, 1 and 2, which are the cases in showTab.
        baseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showTab(0);
            }

        });

        permissionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showTab(1);

            }

        });

        flowLayout.setOnClickListener(v -> showTab(2));

        // Handles 72, posted by openFile, and 135, posted by submitApproval. Any other what code
        // goes only to super.handleMessage.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {

                    // arg1 holds the int returned by app.openLdFile.
                    case 72: { // 打开文件的结果

                        if (progressDialog.isShowing()) {
                            progressDialog.hide();
                        }

                        // Both 0 and -3 count as a successful open. The prepared intent is
                        // launched only if app.lastIntent is not null.
                        if (msg.arg1 == 0 || -3 == msg.arg1) {

                            if (app.lastIntent != null) {

                                try {
                                    startActivity(app.lastIntent);

                                } catch (ActivityNotFoundException e) {
                                    if (PlatformApp.offlineMode) {
                                        AppUtils.showShareNote(OutDetailActivity.this);
                                    } else if (PlatformApp.tlsEnabled) {
                                        Toast.makeText(
                                                OutDetailActivity.this
                                                        .getBaseContext(),
                                                getString(R.string.installMicrosoft),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(
                                                OutDetailActivity.this
                                                        .getBaseContext(),
                                                getString(R.string.installWPS),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } else {
                            // Any open result other than 0 or -3 is turned into text by
                            // ErrorMessages.getErrorMessage.
                            Toast.makeText(
                                    OutDetailActivity.this
                                            .getBaseContext(),
                                    ErrorMessages.getErrorMessage(
                                            OutDetailActivity.this,
                                            msg.arg1), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    }

                    // arg1 holds the error code returned by CloudServerClient.uploadDetailed.
                    case 135: { // 提交审批的结果

                        if (progressDialog.isShowing()) {
                            progressDialog.hide();
                        }
                        switch (msg.arg1) {
                            // Code 1 lowers the cached pending count by one when the counts object
                            // exists. The activity then returns RESULT_OK to its caller and
                            // closes.
                            case 1:

                                /* 待办数量减一 */
                                if (app
                                        .getApprovalCounts() != null) {

                                    app
                                            .getApprovalCounts().setPendingCount(
                                                    app.getApprovalCounts()
                                                            .getPendingCount() - 1);

                                }

                                Intent callbackIntent = new Intent();

                                setResult(RESULT_OK, callbackIntent);

                                finish();
                                break;


                            // Code 10 shows the areadyApprovaled message, then lowers the pending
                            // count, returns RESULT_OK and closes, the same as code 1.
                            case 10:
                                Toast.makeText(
                                        OutDetailActivity.this.getBaseContext(), getString(R.string.areadyApprovaled),
                                        Toast.LENGTH_SHORT).show();
                                if (app
                                        .getApprovalCounts() != null) {

                                    app
                                            .getApprovalCounts().setPendingCount(
                                                    app.getApprovalCounts()
                                                            .getPendingCount() - 1);

                                }

                                Intent callbackIntent2 = new Intent();

                                setResult(RESULT_OK, callbackIntent2);

                                finish();


                                break;

                            // Code 9 shows the ApprovalBackout message and then ends like code 1:
                            // pending count minus one, RESULT_OK, finish.
                            case 9:
                                Toast.makeText(
                                        OutDetailActivity.this.getBaseContext(), getString(R.string.ApprovalBackout),
                                        Toast.LENGTH_SHORT).show();
                                if (app
                                        .getApprovalCounts() != null) {

                                    app
                                            .getApprovalCounts().setPendingCount(
                                                    app.getApprovalCounts()
                                                            .getPendingCount() - 1);

                                }

                                Intent callbackIntent3 = new Intent();

                                setResult(RESULT_OK, callbackIntent3);

                                finish();


                                break;

                            // Codes 6, 7, 3, 4 and 8 all follow the same steps: show the localized
                            // error, call checkLockState(true), finish all registered activities
                            // and start Launcher.
                            case 6: {
                                Toast.makeText(
                                        OutDetailActivity.this
                                                .getBaseContext(),
                                        localizeErrorCode(
                                                OutDetailActivity.this,
                                                msg.arg1),
                                        Toast.LENGTH_SHORT).show();

                                /* 返回登录界面 */
                                app.checkLockState(true);
                                Intent intent = new Intent();
                                intent.setClass(OutDetailActivity.this,
                                        Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(intent);
                                break;
                            }


                            case 7: {
                                Toast.makeText(
                                        OutDetailActivity.this
                                                .getBaseContext(),
                                        localizeErrorCode(
                                                OutDetailActivity.this,
                                                msg.arg1),
                                        Toast.LENGTH_SHORT).show();

                                /* 返回登录界面 */
                                app.checkLockState(true);
                                Intent intent = new Intent();
                                intent.setClass(OutDetailActivity.this,
                                        Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(intent);
                                break;
                            }

                            case 3:
                            case 4:
                            case 8: {
                                Toast.makeText(
                                        OutDetailActivity.this
                                                .getBaseContext(),
                                        localizeErrorCode(
                                                OutDetailActivity.this,
                                                msg.arg1),
                                        Toast.LENGTH_SHORT).show();
                                /* 返回登录界面 */
                                app.checkLockState(true);
                                Intent intent = new Intent();
                                intent.setClass(OutDetailActivity.this,
                                        Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(intent);
                                break;
                            }

                            // Any other code shows its localized text and leaves the screen open.
                            // The dialog is already hidden, so the user can try again.
                            default: {
                                Toast.makeText(
                                        OutDetailActivity.this
                                                .getBaseContext(),
                                        localizeErrorCode(
                                                OutDetailActivity.this,
                                                msg.arg1),
                                        Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }
                // Called after both cases and for any other message.
                super.handleMessage(msg);
            }

        };

        // When a download finishes, the button changes to the view-file label only if the current
        // apply's guid is now in the finished list. Finishes of other applies leave it as it is.
        downloadFinishReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("jalbero.mobileplatform.approval.download.finish")) {

                    for (ApplyFileDetail af : app.getFinishedList()) {
                        if (af.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())) {

                            downloadButton.setText(getString(R.string.viewFile));
                            break;
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();

        filter.addAction("jalbero.mobileplatform.approval.download.finish");

        // Registered in initViews, which onCreate calls once, and paired with unregisterReceiver
        // in onDestroy.
        registerReceiver(downloadFinishReceiver, filter);

    }

    /**
     * 打开文件
     */
    private void openFile(final String path) {

        // The dialog is shown on the main thread first. Handler case 72 hides it when the open
        // result comes back.
        progressDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {

                // app.openLdFile runs on this new thread, not the main thread. Only its int result
                // goes back, through the handler.
                int result = app.openLdFile(path);

                Message msg = new Message();
                msg.what = 72;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }

        }).start();
    }

    /**
     * 提交审批
     */
    private void submitApproval(final byte approval) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                // The notification for this apply is cancelled before the upload, whatever the
                // upload then returns.
                app.cancelNotification(app
                        .getCurrentApproval().getApplyGuid());

                // baseFragment is set, because onCreate shows tab 0 before any button can be
                // tapped. permissionFragment may still be null here if the settings tab was never
                // opened.
                int errorCode = CloudServerClient.uploadDetailed(
                        app,
                        approval,
                        baseFragment.approvalReply.getText().toString(),
                        app.getCurrentApproval(), permissionFragment);
                Message msg = new Message();
                msg.what = 135;
                msg.arg1 = errorCode;
                handler.sendMessage(msg);

            }

        }).start();
    }

    /**
     * 根据切换方向设置动画
     */
    private void setTabTransition(FragmentTransaction transation, int desIndex) {
        // A higher target index, or no tab yet (-1), slides in from the right. A lower index plays
        // the back animation. For example, 0→2 pushes left and 2→1 goes back. The same index sets
        // no custom animation.
        if (currentPosition < desIndex || currentPosition == -1) {
            transation.setCustomAnimations(R.anim.fragment_push_left_in,
                    R.anim.fragment_push_left_out);
        } else if (currentPosition > desIndex) {
            transation.setCustomAnimations(R.anim.fragment_back_left_in,
                    R.anim.fragment_back_right_out);
        }

        // Recorded even when the index did not change, so the next call compares against the tab
        // now shown.
        currentPosition = desIndex;
    }


    /**
     * 切换选项页
     *
     * @param index 选项页的索引
     */
    private void showTab(int index) {
        // The steps run in a fixed order. The animation is set on the transaction before anything
        // is hidden or added, every fragment is hidden, the tab styles are reset, and then only
        // the chosen tab is colored and shown.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setTabTransition(transaction, index);
        hideFragments(transaction);
        resetTabs();


        switch (index) {

            case 0:

                baseIndicator.setBackgroundColor(0xFF2FB4F2);
                baseTabText.setTextColor(0xFF2FB4F2);

                // The fragment is added to R.id.content the first time its tab is chosen. Later it
                // is only shown again, so it keeps its state, such as the typed reply or the
                // chosen times.
                if (baseFragment == null) {
                    baseFragment = new ApprovalDetailFragment();
                    transaction.add(R.id.content, baseFragment);
                } else {
                    transaction.show(baseFragment);
                }
                break;

            case 1:

                permissionIndicator.setBackgroundColor(0xFF2FB4F2);
                permissionTabText.setTextColor(0xFF2FB4F2);

                if (permissionFragment == null) {
                    permissionFragment = new OutsendSettingsFragment();

                    transaction.add(R.id.content, permissionFragment);
                } else {
                    transaction.show(permissionFragment);
                }
                break;

            case 2:

                flowIndicator.setBackgroundColor(0xFF2FB4F2);
                flowTabText.setTextColor(0xFF2FB4F2);

                if (flowFragment == null) {

                    flowFragment = new ApprovalFlowFragment();

                    transaction.add(R.id.content, flowFragment);
                } else {
                    // The flow fragment is reloaded each time it is shown again. On first creation
                    // it is only added.
                    transaction.show(flowFragment);
                    flowFragment.reload();
                }
                break;

        }

        // One commit covers the hides, the add or show, and the animation together.
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // app is set before initViews runs, because initViews reads the download and finished
        // lists through it.
        app = (PlatformApp) this.getApplication();
        PlatformApp.addActivity(this);

        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_out_detail);

        // initViews sets up fragmentManager, which showTab(0) needs, so it runs first.
        initViews();

        // Opening on tab 0 also creates baseFragment, which submitApproval later reads.
        showTab(0);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Dismissing rather than hiding removes the dialog window as the activity goes away.
        progressDialog.dismiss();

        unregisterReceiver(downloadFinishReceiver);

    }

    @Override
    public void onAttachFragment(Fragment f) {
        super.onAttachFragment(f);

        // When the fragment manager attaches a fragment, such as one it restored after the
        // activity was recreated, this sets the matching field. showTab then shows that fragment
        // instead of adding a second one. Only the first fragment of each type is kept.
        if (baseFragment == null && (f instanceof ApprovalDetailFragment)) {
            baseFragment = (ApprovalDetailFragment) f;
        } else if (permissionFragment == null && (f instanceof OutsendSettingsFragment)) {
            permissionFragment = (OutsendSettingsFragment) f;
        } else if (flowFragment == null && (f instanceof ApprovalFlowFragment)) {
            flowFragment = (ApprovalFlowFragment) f;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context this activity uses, including the one behind getString, comes from the
        // LocaleWrapper result.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

}
