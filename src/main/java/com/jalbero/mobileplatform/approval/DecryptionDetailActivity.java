/*
 * Shows one pending approval and lets the user download or open its file or record an agree or
 * refuse decision. Everything is keyed on the apply GUID of platformApp.getCurrentApproval(),
 * which is matched against the app-wide download and finished lists to pick the download button
 * label and its action. Slow work (submitting a decision, opening a downloaded file) runs on
 * worker threads that post result codes to a Handler created on the main thread. That Handler
 * shows toasts, updates the pending count, and either finishes this screen or restarts at
 * Launcher. initViews() must run after platformApp is set and before the first showTab(0).
 */
package com.jalbero.mobileplatform.approval;

import approval.ui.ApprovalDetailFragment;
import approval.ui.ApprovalFlowFragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import app.approval.file.ApplyFileDetail;
import app.command.AppSession;
import app.command.CloudServerClient;
import app.files.ErrorMessages;
import app.files.SecureFileHelper;
import app.util.AppUtils;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.PlatformApp;

/**
 * Screen showing one approval's details, with a base-info tab and a flow tab. The buttons download
 * and open its file, or submit an agree or refuse decision. The approval being shown is whatever
 * platformApp.getCurrentApproval() holds.
 */
public class DecryptionDetailActivity extends FragmentActivity {
    /**
     * Set either when showTab creates it or in onAttachFragment when a restored fragment is
     * attached. approve() reads its reply text, so it must be non-null before agree or refuse is
     * tapped.
     */
    private ApprovalDetailFragment baseFragment;
    private ApprovalFlowFragment flowFragment;
    private FragmentManager fragmentManager;

    /**
     * The download and decision buttons below all act on the current approval in platformApp, not
     * on a copy held here.
     */
    private LinearLayout backButton; // 返回按钮
    private TextView downloadButton; // 下载按钮
    private Button agreeButton; // 同意按钮
    private Button refuseButton; // 拒绝按钮
    private RelativeLayout titleLayout;

    private RelativeLayout baseLayout;
    private RelativeLayout flowLayout;
    private LinearLayout baseIndicator;
    private LinearLayout flowIndicator;
    private TextView baseTabText;
    private TextView flowTabText;

    private BroadcastReceiver downloadFinishReceiver;
    /**
     * Created in initViews on the main thread, so messages sent from the worker threads are
     * handled on the UI thread, where views and toasts may be touched.
     */
    private Handler handler; // 申请对应的handler
    private PlatformApp platformApp;

    /**
     * -1 means no tab has been shown yet; otherwise 0 for base info, 1 for flow. setTabTransition
     * compares it with the new index to choose the slide direction.
     */
    private int currentTab = -1; // 当前选中的页面
    /**
     * Shared by the decision flow and the open-file flow; whichever result message arrives hides
     * it.
     */
    private Dialog progressDialog; // 进度对话框

    /**
     * Puts both tabs in the unselected look (white indicator, gray text) so showTab only has to
     * highlight the chosen one.
     */
    private void resetTabColors() {
        baseIndicator.setBackgroundColor(Color.WHITE);
        baseTabText.setTextColor(0xFF858585);
        flowIndicator.setBackgroundColor(Color.WHITE);
        flowTabText.setTextColor(0xFF858585);
    }

    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        downloadButton = (TextView) findViewById(R.id.btn_download);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        refuseButton = (Button) findViewById(R.id.btn_refuse);
        baseLayout = (RelativeLayout) findViewById(R.id.lay_base);
        flowLayout = (RelativeLayout) findViewById(R.id.lay_flow);
        baseIndicator = (LinearLayout) findViewById(R.id.lay_base_indicate);
        flowIndicator = (LinearLayout) findViewById(R.id.lay_flow_indicate);
        baseTabText = (TextView) findViewById(R.id.tv_base);
        flowTabText = (TextView) findViewById(R.id.tv_flow);
        titleLayout = (RelativeLayout) findViewById(R.id.lay_title);
        // If the localized title string contains "Details of", the title text view is overwritten
        // with the literal "Details" instead of the resource text.
        if (getString(R.string.decryption_detail).contains("Details of")) {
            TextView titleLayoutChild = (TextView) titleLayout.findViewById(R.id.tv_decryption_detail);
            titleLayoutChild.setText("Details");
        }

        // The label is chosen from list membership: an entry in the download list gives
        // "downloading", and the finished-list loop runs second, so an entry in both ends up as
        // "view file". With no match the layout's default label stays.
        for (ApplyFileDetail afd : platformApp.getDownloadList()) {
            if (afd.getApplyGuid().equals(
                    platformApp.getCurrentApproval().getApplyGuid())) {
                downloadButton.setText(getString(R.string.downloading));
                break;
            }
        }
        for (ApplyFileDetail afd : platformApp.getFinishedList()) {
            if (afd.getApplyGuid().equals(
                    platformApp.getCurrentApproval().getApplyGuid())) {
                downloadButton.setText(getString(R.string.viewFile));
                break;
            }
        }

        // Created once here and reused for every request; onDestroy dismisses it.
        progressDialog = ProgressDialogs.create(this);

        fragmentManager = getSupportFragmentManager();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The dialog is only shown on the open-file path, inside openDownloadedFile; starting a
        // download just toasts and relabels the button.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order and only the first failing one is reported. The
                // upload state must be 0, the folder flag must not be 1, the size must be between
                // 1 and maxDownloadFileSize, and the open result must not be 4.
                if (platformApp.getCurrentApproval().getFileState() != 0) {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.file_nouploaded),
                            Toast.LENGTH_SHORT).show();
                } else if (1 == platformApp.getCurrentApproval().getIsDir()) {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.folders_notdownload),
                            Toast.LENGTH_SHORT).show();
                } else if (platformApp.getCurrentApproval().getFileSize() > AppSession.maxDownloadFileSize) {
                    // The cast binds to maxDownloadFileSize before the divisions, so the limit shown
                    // is whole megabytes rounded down. For example, 52428800 becomes 50.
                    Toast.makeText(getBaseContext(),
                            String.format(
                                    getString(R.string.file_downlaodMax),
                                    (int) AppSession.maxDownloadFileSize / 1024 / 1024),
                            Toast.LENGTH_SHORT).show();
                } else if (0 == platformApp.getCurrentApproval().getFileSize()) {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.file_size0), Toast.LENGTH_SHORT)
                            .show();
                } else if (4 == SecureFileHelper.getOpenResult(platformApp
                        .getCurrentApproval().getFileName())) {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.file_type_notdownload),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // An approval already in the download list is not queued again. Because
                    // startDownload adds the entry before enqueueing, a second tap during a
                    // download ends here.
                    for (ApplyFileDetail afd : platformApp.getDownloadList()) {
                        if (afd.getApplyGuid().equals(
                                platformApp.getCurrentApproval().getApplyGuid())) {
                            Toast.makeText(getBaseContext(),
                                    getString(R.string.downloading_note),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // A finished entry supplies the local path to open, and the label is corrected
                    // in case the finish broadcast was missed.
                    for (ApplyFileDetail afd : platformApp.getFinishedList()) {
                        if (afd.getApplyGuid().equals(
                                platformApp.getCurrentApproval().getApplyGuid())) {
                            downloadButton.setText(getString(R.string.viewFile));
                            openDownloadedFile(afd.getLocalFilePath());
                            return;
                        }
                    }
                    Toast.makeText(getBaseContext(),
                            getString(R.string.start_download),
                            Toast.LENGTH_SHORT).show();
                    downloadButton.setText(getString(R.string.downloading));
                    startDownload();
                }
            }
        });

        // 同意按钮
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until the APPROVAL_APPROVE_CALLBACK message hides it.
                // Operation 1 is sent for agree and 2 for refuse.
                progressDialog.show();
                approve((byte) 1);
            }
        });

        // 拒绝按钮
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                approve((byte) 2);
            }
        });

        baseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });

        flowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });

        // Only msg.what values from HandlerCodes are acted on; msg.arg1 carries the integer result
        // from the worker thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HandlerCodes.APPROVAL_APPROVE_CALLBACK: {
                        if (progressDialog.isShowing()) {
                            progressDialog.hide();
                        }
                        // arg1 == 1 counts as success: the pending count drops by one, RESULT_OK
                        // is returned to the caller and this screen closes. The count is only
                        // touched when getApprovalCounts() is non-null.
                        if (msg.arg1 == 1) {
                            if (platformApp.getApprovalCounts() != null) {
                                platformApp
                                        .getApprovalCounts()
                                        .setPendingCount(platformApp.getApprovalCounts()
                                                .getPendingCount() - 1);
                            }

                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();

                        } else if (msg.arg1 == 6 || msg.arg1 == 7) {
                            Toast.makeText(getBaseContext(),
                                    app.command.ErrorMessages.localizeErrorCode(DecryptionDetailActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                            platformApp.checkLockState(true);
                            Intent intent = new Intent();
                            intent.setClass(
                                    DecryptionDetailActivity.this,
                                    Launcher.class);
                            // 关闭所有Activity
                            PlatformApp.finishAllActivities();
                            startActivity(intent);
                        } else if (msg.arg1 == 3
                                || msg.arg1 == 4
                                || msg.arg1 == 8) {
                            Toast.makeText(getBaseContext(),
                                    app.command.ErrorMessages.localizeErrorCode(DecryptionDetailActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                            platformApp.checkLockState(true);
                            Intent intent = new Intent();
                            intent.setClass(
                                    DecryptionDetailActivity.this,
                                    Launcher.class);
                            PlatformApp.finishAllActivities();
                            startActivity(intent);
                        } else if (msg.arg1 == HandlerCodes.GET_AREADY_APPROVAL) {
                            // 已经审批
                            Toast.makeText(
                                    getBaseContext(),
                                    getString(R.string.areadyApprovaled),
                                    Toast.LENGTH_SHORT).show();
                            if (platformApp.getApprovalCounts() != null) {
                                platformApp
                                        .getApprovalCounts()
                                        .setPendingCount(platformApp.getApprovalCounts()
                                                .getPendingCount() - 1);
                            }

                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (msg.arg1 == HandlerCodes.SQ_APPROVAL_BACKOUT) {
                            // 审批被撤回
                            Toast.makeText(
                                    getBaseContext(),
                                    getString(R.string.ApprovalBackout),
                                    Toast.LENGTH_SHORT).show();
                            if (platformApp.getApprovalCounts() != null) {
                                platformApp
                                        .getApprovalCounts()
                                        .setPendingCount(platformApp.getApprovalCounts()
                                                .getPendingCount() - 1);
                            }

                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // Any other result keeps the screen open so the user can retry; only a
                            // localized message for the code is shown.
                            Toast.makeText(
                                    getBaseContext(),
                                    app.command.ErrorMessages.localizeErrorCode(DecryptionDetailActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }

                    // Result of openDownloadedFile: arg1 is the value returned by
                    // platformApp.openLdFile.
                    case HandlerCodes.DOWNLOAD_CALLBACK: {
                        if (progressDialog.isShowing()) {
                            progressDialog.hide();
                        }

                        // 0：成功；-3：文件未加密，仍然打开
                        if (msg.arg1 == 0
                                || -3 == msg.arg1) {
                            // 打开文件
                            if (null != platformApp.lastIntent) {
                                try {
                                    if (-3 == msg.arg1) {
                                        Toast.makeText(getBaseContext(),
                                                getString(R.string.notEncprytFile),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    startActivity(platformApp.lastIntent);
                                } catch (ActivityNotFoundException ae) {
                                    // With no app able to handle the intent, the hint depends on
                                    // app-wide flags: offlineMode is checked first, then
                                    // tlsEnabled, otherwise the third message.
                                    if (PlatformApp.offlineMode) {
                                        AppUtils.showShareNote(DecryptionDetailActivity.this);
                                    } else if (PlatformApp.tlsEnabled) {
                                        Toast.makeText(getBaseContext(),
                                                getString(R.string.installMicrosoft),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getBaseContext(),
                                                getString(R.string.installWPS),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } else {
                            // Download-side failures are translated by app.files.ErrorMessages,
                            // while decision results above use app.command.ErrorMessages; the two
                            // take their codes from different callers.
                            Toast.makeText(getBaseContext(),
                                    ErrorMessages.getErrorMessage(DecryptionDetailActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    default:
                        break;

                }

                super.handleMessage(msg);
            }
        };

        // 当下载完成时的广播接收器
        downloadFinishReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context pContext, Intent pIntent) {
                String action = pIntent.getAction();
                if (action
                        .equals("jalbero.mobileplatform.approval.download.finish")) {
                    for (ApplyFileDetail afd : platformApp.getFinishedList()) {
                        if (afd.getApplyGuid().equals(
                                platformApp.getCurrentApproval().getApplyGuid())) {
                            downloadButton.setText(getString(R.string.viewFile));
                            break;
                        }
                    }
                }
            }
        };

        // 注册广播接收器
        IntentFilter downloadIntentFilter = new IntentFilter();
        downloadIntentFilter
                .addAction("jalbero.mobileplatform.approval.download.finish");
        // Registered once per initViews call and unregistered in onDestroy, which keeps register
        // and unregister paired for the activity's lifetime.
        registerReceiver(downloadFinishReceiver, downloadIntentFilter);

    }

    /**
     * Hides whichever tab fragments already exist in the same transaction that shows the chosen
     * one, so only one tab is ever visible. Fragments not created yet are skipped.
     */
    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        /*
         * 共2个Tab片段 1.审批基本信息 2.申请流程记录
         */
        if (baseFragment != null) {
            fragmentTransaction.hide(baseFragment);
        }
        if (flowFragment != null) {
            fragmentTransaction.hide(flowFragment);
        }
    }

    // handler消息及结果码
    static interface HandlerCodes {
        static final int APPROVAL_APPROVE_CALLBACK = 0x84;
        static final int GET_AREADY_APPROVAL = 10;
        static final int SQ_APPROVAL_BACKOUT = 9;
        static final int DOWNLOAD_CALLBACK = 0x48;
    }

    // 启动文件下载
    private void startDownload() {
        ApplyFileDetail applyFileDetail = new ApplyFileDetail();
        applyFileDetail
                .setDownloadState(0);
        applyFileDetail.setApprovalType(platformApp.getCurrentApproval().getApprovalType());
        applyFileDetail.setApplyGuid(platformApp.getCurrentApproval().getApplyGuid());
        applyFileDetail.setApplyUserName(platformApp.getCurrentApproval().getApplyUserName());
        applyFileDetail.setApplyDate(platformApp.getCurrentApproval().getApplyDate());
        applyFileDetail.setFileName(platformApp.getCurrentApproval().getFileName());
        applyFileDetail.setFileSize(platformApp.getCurrentApproval().getFileSize());
        applyFileDetail
                .setDataServerId(platformApp.getCurrentApproval().getDataServerId());

        // 添加到下载列表
        platformApp.getDownloadList().add(applyFileDetail);
        sendBroadcast(new Intent("jalbero.mobileplatform.approval.add.download.task"));
        platformApp.enqueueDownload(applyFileDetail);
    }

    /**
     * The dialog is shown on the UI thread before the worker starts; the DOWNLOAD_CALLBACK handler
     * hides it. openLdFile runs on the worker thread so the UI thread is free meanwhile.
     */
    private void openDownloadedFile(final String pFilePath) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = platformApp.openLdFile(pFilePath);
                // 向handler发送消息
                Message msg = new Message();
                msg.what = HandlerCodes.DOWNLOAD_CALLBACK;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * pOperation is 1 for agree and 2 for refuse. The notification for this apply GUID is
     * cancelled before submitEntry runs. The submit itself happens on a new thread, and its
     * integer result is posted as APPROVAL_APPROVE_CALLBACK.
     */
    private void approve(final byte pOperation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                platformApp.cancelNotification(platformApp
                        .getCurrentApproval().getApplyGuid());

                // The reply text is read from baseFragment's view on this worker thread, so the
                // base tab fragment must already exist. showTab(0) in onCreate ensures that.
                int result = CloudServerClient.submitEntry(platformApp,
                        pOperation, baseFragment.approvalReply.getText()
                                .toString(), platformApp.getCurrentApproval());

                // 向handler发送消息
                Message msg = new Message();
                msg.what = HandlerCodes.APPROVAL_APPROVE_CALLBACK;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Moving to a higher index, or the first show (currentTab -1), slides in from the right. For
     * example 0 to 1, or -1 to 0, uses the push-left pair, while 1 to 0 uses the back pair.
     * Selecting the tab already shown matches neither branch, so no custom animation is set.
     */
    private void setTabTransition(FragmentTransaction pTransaction, int pSelectedTab) {
        if (currentTab < pSelectedTab || currentTab == -1) {
            pTransaction.setCustomAnimations(
                    R.anim.fragment_push_left_in,
                    R.anim.fragment_push_left_out);
        } else if (currentTab > pSelectedTab) {
            pTransaction.setCustomAnimations(R.anim.fragment_back_left_in,
                    R.anim.fragment_back_right_out);
        }

        currentTab = pSelectedTab;
    }

    /**
     * Builds one transaction: pick the animation, hide every tab, reset colors, highlight the
     * chosen tab, then add or show its fragment. An index other than 0 or 1 commits a transaction
     * that only hides both fragments and leaves both tabs gray.
     */
    private void showTab(int idx) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        setTabTransition(transaction, idx);
        hideAllFragments(transaction);

        // 重设所有的颜色
        resetTabColors();

        switch (idx) {
            case 0: // 审批详情
                baseIndicator.setBackgroundColor(0xFF2FB4F2);
                baseTabText.setTextColor(0xFF2FB4F2);
                // The fragment is created and added only once; later selections reuse it with
                // show(). A restored instance picked up in onAttachFragment also counts, so no
                // duplicate is added.
                if (baseFragment == null) {
                    baseFragment = new ApprovalDetailFragment();
                    transaction.add(R.id.content, baseFragment);
                } else {
                    transaction.show(baseFragment);
                }
                break;
            case 1: // 审批流程
                flowIndicator.setBackgroundColor(0xFF2FB4F2);
                flowTabText.setTextColor(0xFF2FB4F2);
                if (flowFragment == null) {
                    flowFragment = new ApprovalFlowFragment();
                    transaction.add(R.id.content, flowFragment);
                } else {
                    transaction.show(flowFragment);
                    // The flow tab reloads each time it is shown again, while the base tab keeps
                    // its state, including any reply text typed there.
                    flowFragment.reload();
                }
                break;
        }

        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // platformApp must be set before initViews(), which reads its lists and current approval.
        platformApp = (PlatformApp) getApplication();
        // 将该活动加入到应用程序的列表当中
        PlatformApp.addActivity(this);

        // addActivity runs before super.onCreate, so the screen is already tracked when restored
        // fragments are attached during super.onCreate.
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_decryption_detail);
        initViews();
        // Shows the base tab at once so baseFragment exists before either decision button can be
        // used.
        showTab(0);
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog stops it outliving its window, and unregistering matches the
        // single registerReceiver in initViews.
        super.onDestroy();

        progressDialog.dismiss();
        unregisterReceiver(downloadFinishReceiver);
    }

    /**
     * After the activity is recreated, the fragment manager reattaches the saved tab fragments
     * during super.onCreate. Capturing them here lets showTab show the existing ones instead of
     * adding new ones. The null checks leave fields that are already set untouched.
     */
    @Override
    public void onAttachFragment(Fragment pFragment) {
        super.onAttachFragment(pFragment);

        /*
         * 共2个Tab片段 1.审批基本信息 2.申请流程记录
         */
        if (baseFragment == null
                && pFragment instanceof ApprovalDetailFragment) {
            baseFragment = (ApprovalDetailFragment) pFragment;
        } else if (flowFragment == null
                && pFragment instanceof ApprovalFlowFragment) {
            flowFragment = (ApprovalFlowFragment) pFragment;
        }
    }

    /**
     * Every resource lookup in this activity, including the getString calls used for labels and
     * toasts, goes through the context returned by LocaleWrapper.wrap.
     */
    @Override
    protected void attachBaseContext(Context pNewBase) {
        super
                .attachBaseContext(LocaleWrapper
                        .wrap(pNewBase));
    }
}
