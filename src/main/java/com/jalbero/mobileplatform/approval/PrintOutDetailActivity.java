/*
 * Shows one print-out approval request from the application's current approval in three tabbed
 * fragments, and lets the user download or open its file and agree to or refuse the request.
 * onCreate builds the views and listeners in initViews and then shows the first tab. showTab swaps
 * fragments inside one transaction and records currentTab to choose the slide direction. Opening a
 * downloaded file and uploading the decision run on plain threads that post a result code to
 * handler as message 72 or 133. handler then updates the UI on the main thread. The download label
 * follows the application's download and finished lists, both when the screen is built and when
 * the finish broadcast arrives.
 */
package com.jalbero.mobileplatform.approval;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.PlatformApp;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.approval.file.ApplyFileDetail;
import app.files.ErrorMessages;
import static app.command.ErrorMessages.localizeErrorCode;
import app.files.SecureFileHelper;
import approval.ui.ApprovalDetailFragment;
import approval.ui.ApprovalFlowFragment;
import approval.ui.PrintOutPermissionFragment;
import app.util.AppUtils;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

/**
 * 申请详细信息
 *
 */
public class PrintOutDetailActivity extends FragmentActivity {
    // 当前activity中第一个Fragment
    private ApprovalDetailFragment baseInfoFragment;
    // 当前activity中第二个Fragment
    private PrintOutPermissionFragment permissionFragment;
    // 当前activity中第三个Fragment
    private ApprovalFlowFragment flowFragment;
    // 描述当前Fragment的索引
    private int currentTab = -1;
    /**
     * Set from getSupportFragmentManager in initViews; showTab needs it, so initViews must run
     * before the first showTab call.
     */
    private FragmentManager fragmentManager;
    // 返回按钮
    private LinearLayout backButton;
    // 下载按钮
    private TextView downloadButtonText;
    // 同意按钮
    private Button agreeButton;
    // 拒绝按钮
    private Button refuseButton;
    // 基本信息选项卡
    private RelativeLayout baseLayout;
    // 权限信息选项卡
    private RelativeLayout permissionLayout;
    // 审批流程选项卡
    private RelativeLayout flowLayout;
    // 基本信息选项卡指示条
    private LinearLayout baseIndicator;
    // 权限信息选项卡指示条
    private LinearLayout permissionIndicator;
    // 审批流程选项条
    private LinearLayout flowIndicator;
    // 基本信息选项卡文字
    private TextView baseTabText;
    // 权限信息选项卡文字
    private TextView permissionTabText;
    // 审批流程选项卡文字
    private TextView flowTabText;
    /**
     * Created once in initViews and used by both background tasks: shown before each starts,
     * hidden rather than dismissed when handler gets the result so it can be shown again, and
     * dismissed only in onDestroy.
     */
    private Dialog progressDialog;
    /**
     * Receives message 72 (file open result) and message 133 (approval upload result) from the
     * worker threads; arg1 carries the code the worker's call returned.
     */
    private Handler handler;
    /**
     * Registered at the end of initViews and unregistered in onDestroy, so it is active for the
     * activity's lifetime.
     */
    private BroadcastReceiver downloadReceiver;
    /**
     * Application object holding the current approval, the download and finished lists and the
     * approval counts; it is assigned first in onCreate because initViews reads it.
     */
    private PlatformApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (PlatformApp) this.getApplication();
        // Registers this activity with PlatformApp, whose finishAllActivities is called when a
        // submit result forces a return to Launcher.
        PlatformApp.addActivity(this);

        // Order matters: requestWindowFeature must come before setContentView. initViews must run
        // before showTab(0) because it sets fragmentManager and the tab views. showTab(0) creates
        // baseInfoFragment, which submitApproval later reads.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_print_out_detail);
        initViews();
        showTab(0);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared progress dialog and unregisters the receiver that initViews
        // registered; both exist once onCreate has completed.
        super.onDestroy();
        progressDialog.dismiss();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // The fragment manager can attach fragments on its own, for example ones it restores with
        // the activity; catching them here fills the fields so showTab shows the existing instance
        // instead of adding a second one. showTab sets its field before adding a fragment, so the
        // null checks skip fragments it adds.
        super.onAttachFragment(fragment);
        if (baseInfoFragment == null && fragment instanceof ApprovalDetailFragment) {
            baseInfoFragment = (ApprovalDetailFragment) fragment;
        } else if (permissionFragment == null
                && fragment instanceof PrintOutPermissionFragment) {
            permissionFragment = (PrintOutPermissionFragment) fragment;
        } else if (flowFragment == null && fragment instanceof ApprovalFlowFragment) {
            flowFragment = (ApprovalFlowFragment) fragment;
        }
    }

    /**
     * 重置全部选项卡的颜色
     */
    private void resetTabColors() {
        // Returns every indicator to opaque white and every label to the same grey; showTab then
        // colors only the chosen tab.
        baseIndicator.setBackgroundColor(0xFFFFFFFF);
        baseTabText.setTextColor(0xFF858585);
        permissionIndicator.setBackgroundColor(0xFFFFFFFF);
        permissionTabText.setTextColor(0xFF858585);
        flowIndicator.setBackgroundColor(0xFFFFFFFF);
        flowTabText.setTextColor(0xFF858585);
    }

    private void startDownload() {
        // Builds a new download record from the current approval with download state 0, appends it
        // to the download list, sends the add-task broadcast and then queues it. Because the
        // record is now in the download list, a later click on the same approval hits the
        // downloading check instead of starting a second download.
        ApplyFileDetail af = new ApplyFileDetail();
        af.setDownloadState(0);
        af.setApprovalType(app.getCurrentApproval().getApprovalType());
        af.setApplyGuid(app.getCurrentApproval().getApplyGuid());
        af.setApplyUserName(app.getCurrentApproval().getApplyUserName());
        af.setApplyDate(app.getCurrentApproval().getApplyDate());
        af.setFileName(app.getCurrentApproval().getFileName());
        af.setFileSize(app.getCurrentApproval().getFileSize());
        af.setDataServerId(app.getCurrentApproval().getDataServerId());
        app.getDownloadList().add(af);
        sendBroadcast(new Intent("jalbero.mobileplatform.approval.add.download.task"));
        app.enqueueDownload(af);
    }

    /**
     * 隐藏全部Fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; a tab never opened has a null field and is
        // skipped, so the caller's add or show decides what becomes visible.
        if (baseInfoFragment != null) {
            transaction.hide(baseInfoFragment);
        }
        if (permissionFragment != null) {
            transaction.hide(permissionFragment);
        }
        if (flowFragment != null) {
            transaction.hide(flowFragment);
        }
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        // 返回按钮
        backButton = (LinearLayout) this.findViewById(R.id.btn_back);
        // 下载按钮
        downloadButtonText = (TextView) this.findViewById(R.id.btn_download);
        // 同意操作按钮
        agreeButton = (Button) this.findViewById(R.id.btn_agree);
        // 拒绝操作按钮
        refuseButton = (Button) this.findViewById(R.id.btn_refuse);
        // 选项卡基本信息
        baseLayout = (RelativeLayout) this.findViewById(R.id.lay_base);
        // 选项卡权限信息
        permissionLayout = (RelativeLayout) this.findViewById(R.id.lay_permission);
        // 选项卡流程信息
        flowLayout = (RelativeLayout) this.findViewById(R.id.lay_flow);
        // 选项卡指示条基础信息
        baseIndicator = (LinearLayout) this.findViewById(R.id.lay_base_indicate);
        // 选项卡指示条权限信息
        permissionIndicator = (LinearLayout) this.findViewById(R.id.lay_permission_indicate);
        // 选项卡指示条流程信息
        flowIndicator = (LinearLayout) this.findViewById(R.id.lay_flow_indicate);
        baseTabText = (TextView) this.findViewById(R.id.tv_base);
        permissionTabText = (TextView) this.findViewById(R.id.tv_permission);
        flowTabText = (TextView) this.findViewById(R.id.tv_flow);

        // If the localized title text contains the phrase Details of, the header label is replaced
        // by the shorter literal Details; otherwise the layout's text stays.
        if (getString(R.string.print_out_log_detail).contains("Details of")) {
            ((TextView) findViewById(R.id.tv_print_out_log_detail)).setText("Details");
        }

        // 判断此申请的文件是否已在下载列表中
        for (ApplyFileDetail file : app.getDownloadList()) {
            // Matching is by apply GUID. The finished list is scanned after this one, so an
            // approval present in both lists ends with the view-file label.
            if (file.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())) {
                downloadButtonText.setText(getString(R.string.downloading));
                break;
            }
        }

        // 判断此申请的文件是否已下载成功
        for (ApplyFileDetail file : app.getFinishedList()) {
            if (file.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())) {
                downloadButtonText.setText(getString(R.string.viewFile));
                break;
            }
        }

        // The dialog and fragment manager are created before any listener that uses them is
        // attached.
        progressDialog = ProgressDialogs.createProgressDialog(this);
        fragmentManager = getSupportFragmentManager();
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The checks run in a fixed order and each one ends the click. The upload state must be 0,
        // the item must not be a folder, and the size must be between 1 byte and
        // maxDownloadFileSize. A getOpenResult value of 4 also blocks it. Only after that are the
        // download lists checked. A toast duration of 0 equals Toast.LENGTH_SHORT.
        downloadButtonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each condition reads the current approval from PlatformApp at click time, not a
                // copy taken when the screen opened.
                if (0 != app.getCurrentApproval().getFileState()) {
                    Toast.makeText(getBaseContext(), getString(R.string.file_nouploaded), 0).show();
                    return;
                } else if (1 == app.getCurrentApproval().getIsDir()) {
                    Toast.makeText(getBaseContext(), getString(R.string.folders_notdownload), 0)
                            .show();
                    return;
                } else if (app.getCurrentApproval().getFileSize() > AppSession.maxDownloadFileSize) {
                    // The (int) cast applies to maxDownloadFileSize before both divisions by 1024.
                    // For example, if it were 104857600 bytes, the toast would show 100.
                    Toast.makeText(
                            getBaseContext(),
                            String.format(getString(R.string.file_downlaodMax), (int) AppSession.maxDownloadFileSize
                                    / 1024 / 1024), Toast.LENGTH_SHORT).show();
                    return;
                } else if (0 == app.getCurrentApproval().getFileSize()) {
                    Toast.makeText(getBaseContext(), getString(R.string.file_size0), 0).show();
                    return;
                } else if (4 == SecureFileHelper.getOpenResult(app.getCurrentApproval().getFileName())) {
                    Toast.makeText(getBaseContext(), getString(R.string.file_type_notdownload), 0)
                            .show();
                    return;
                }
                // 检查文件是否在下载列表中
                for (ApplyFileDetail file : app.getDownloadList()) {
                    // An approval already queued only gets a note; no second record is created.
                    if (file.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())) {
                        Toast.makeText(getBaseContext(), getString(R.string.downloading_note), 0)
                                .show();
                        return;
                    }
                }

                // 检查文件是否在下载完成列表中
                for (ApplyFileDetail file : app.getFinishedList()) {
                    // A finished file is opened, not downloaded again, using the local path stored
                    // in its finished record; the result comes back through handler as message 72.
                    if (file.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())) {
                        downloadButtonText.setText(getString(R.string.viewFile));
                        openDownloadedFile(file.getLocalFilePath());
                        return;
                    }
                }

                // The label switches to downloading before startDownload runs, the same label
                // initViews shows for an item found in the download list.
                Toast.makeText(getBaseContext(), getString(R.string.start_download), 0).show();
                downloadButtonText.setText(getString(R.string.downloading));
                startDownload();
            }
        });

        // 同意按钮
        agreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree sends result 1 and refuse sends 2; the dialog stays up until handler
                // receives message 133.
                progressDialog.show();
                submitApproval((byte) 1);
            }
        });

        // 拒绝按钮
        refuseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                submitApproval((byte) 2);
            }
        });

        // 切换到基本信息Fragment
        baseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes 0, 1 and 2 map to the base info, permission and flow fragments, as in
                // showTab.
                showTab(0);
            }
        });
        permissionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });
        flowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(2);
            }
        });

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread during onCreate, so handleMessage may touch views even though the messages come
        // from worker threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 打开已下载文件的结果
                    case 72:
                        if (progressDialog.isShowing()) {
                            progressDialog.hide();
                        }
                        // Codes 0 and -3 both count as success and launch app.lastIntent. That
                        // field is read here but not set in this class, and it is only started
                        // when non-null. Any other code becomes a toast built by ErrorMessages.
                        if (0 == msg.arg1 || -3 == msg.arg1) {
                            if (null != app.lastIntent) {
                                try {
                                    startActivity(app.lastIntent);
                                } catch (ActivityNotFoundException e) {
                                    // When no installed activity handles the intent, PlatformApp
                                    // flags choose the message: offlineMode takes precedence and
                                    // shows the share note; otherwise tlsEnabled picks between the
                                    // two install toasts.
                                    if (PlatformApp.offlineMode) {
                                        AppUtils.showShareNote(PrintOutDetailActivity.this);
                                    } else if (PlatformApp.tlsEnabled) {
                                        Toast.makeText(getBaseContext(),
                                                getString(R.string.installMicrosoft),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getBaseContext(),
                                                getString(R.string.installWPS), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(
                                    getBaseContext(),
                                    ErrorMessages.getErrorMessage(PrintOutDetailActivity.this,
                                            msg.arg1), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // 审批提交的结果
                    case 133:
                        if (progressDialog.isShowing()) {
                            progressDialog.hide();
                        }

                        // Results 1, 9 and 10 decrement the pending count and finish with
                        // RESULT_OK; 9 and 10 also show a toast first. Results 3, 4, 6, 7 and 8
                        // show the localized error, call checkLockState(true), close the
                        // registered activities and start Launcher. Any other code only shows a
                        // toast and leaves the screen open so the user can try again.
                        switch (msg.arg1) {
                            case 1:
                                // The counts object may be null, in which case the decrement is
                                // skipped; otherwise a pending count of 3 becomes 2.
                                if (app.getApprovalCounts() != null) {
                                    app.getApprovalCounts().setPendingCount(app.getApprovalCounts().getPendingCount() - 1);
                                }
                                Intent intent = new Intent();
                                PrintOutDetailActivity.this.setResult(RESULT_OK, intent);
                                finish();
                                break;

                            case 3:
                            case 4:
                            case 8:
                                Toast.makeText(getBaseContext(),
                                        localizeErrorCode(
                                                PrintOutDetailActivity.this, msg.arg1),
                                        Toast.LENGTH_SHORT).show();
                                app.checkLockState(true);
                                Intent intent1 = new Intent();
                                intent1.setClass(PrintOutDetailActivity.this, Launcher.class);
                                // The activities registered with PlatformApp are asked to finish
                                // before Launcher is started from this one.
                                PlatformApp.finishAllActivities();
                                startActivity(intent1);
                                break;

                            case 6:
                            case 7:
                                Toast.makeText(getBaseContext(),
                                        localizeErrorCode(
                                                PrintOutDetailActivity.this, msg.arg1),
                                        Toast.LENGTH_SHORT).show();
                                app.checkLockState(true);
                                Intent intent2 = new Intent();
                                intent2.setClass(PrintOutDetailActivity.this, Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(intent2);
                                break;

                            case 10:
                                Toast.makeText(getBaseContext(),
                                        getString(R.string.areadyApprovaled), Toast.LENGTH_SHORT)
                                        .show();
                                if (app.getApprovalCounts() != null) {
                                    app.getApprovalCounts().setPendingCount(app.getApprovalCounts().getPendingCount() - 1);
                                }
                                Intent intent4 = new Intent();
                                PrintOutDetailActivity.this.setResult(RESULT_OK, intent4);
                                finish();
                                break;

                            case 9:
                                Toast.makeText(getBaseContext(),
                                        getString(R.string.ApprovalBackout), Toast.LENGTH_SHORT)
                                        .show();
                                if (app.getApprovalCounts() != null) {
                                    app.getApprovalCounts().setPendingCount(app.getApprovalCounts().getPendingCount() - 1);
                                }
                                Intent intent5 = new Intent();
                                PrintOutDetailActivity.this.setResult(RESULT_OK, intent5);
                                finish();
                                break;
                            default:
                                Toast.makeText(
                                        getBaseContext(),
                                        localizeErrorCode(
                                                PrintOutDetailActivity.this, msg.arg1),
                                        Toast.LENGTH_SHORT).show();
                                break;
                        }
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // 监听文件下载完成广播
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the finish action is handled, and the label changes only if the finished
                // list now holds this approval's GUID, so a different approval finishing leaves it
                // unchanged.
                if (intent.getAction().equals("jalbero.mobileplatform.approval.download.finish")) {
                    for (ApplyFileDetail file : app.getFinishedList()) {
                        if (file.getApplyGuid().equals(app.getCurrentApproval().getApplyGuid())) {
                            downloadButtonText.setText(getString(R.string.viewFile));
                            break;
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("jalbero.mobileplatform.approval.download.finish");
        registerReceiver(downloadReceiver, filter);
    }

    /**
     * Shows the dialog, then calls app.openLdFile on a new thread; its return code reaches handler
     * as message 72 in arg1, and handler hides the dialog.
     */
    private void openDownloadedFile(final String path) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = app.openLdFile(path);
                Message message = new Message();
                message.what = 72;
                message.arg1 = ret;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void submitApproval(final byte result) {
        // On a new thread, cancels the notification for this apply GUID, uploads the decision with
        // the reply text from the base info fragment, and sends the returned code to handler as
        // message 133. baseInfoFragment is set by showTab(0) in onCreate before either button can
        // be clicked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                app.cancelNotification(app.getCurrentApproval().getApplyGuid());
                int ret = CloudServerClient.uploadSimple(app, result,
                        baseInfoFragment.approvalReply.getText().toString(), app.getCurrentApproval());
                Message message = new Message();
                message.what = 133;
                message.arg1 = ret;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Fragment切换动画
     */
    private void setTransitionAnimation(FragmentTransaction transaction, int which) {
        // A higher index, or the first call while currentTab is -1, uses the push-left pair; a
        // lower index uses the back pair; the same index sets no animation. Example: going from
        // tab 2 to tab 0 takes the back pair, and currentTab then becomes 0.
        if (currentTab == -1 || currentTab < which) {
            transaction.setCustomAnimations(R.anim.fragment_push_left_in,
                    R.anim.fragment_push_left_out);
        } else if (currentTab > which) {
            transaction.setCustomAnimations(R.anim.fragment_back_left_in,
                    R.anim.fragment_back_right_out);
        }
        currentTab = which;
    }

    /**
     * 选择显示Fragment
     */
    private void showTab(int index) {
        // Custom animations apply only to operations added after setCustomAnimations, so they are
        // set before the hide, add and show calls.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setTransitionAnimation(transaction, index);
        hideFragments(transaction);
        resetTabColors();
        // An index outside 0 to 2 leaves every fragment hidden and every tab grey.
        switch (index) {
            case 0:
                // The chosen tab's indicator and label both get the same opaque highlight color.
                baseIndicator.setBackgroundColor(0xFF2FB4F2);
                baseTabText.setTextColor(0xFF2FB4F2);
                // The first visit creates the fragment and adds it into R.id.content; later visits
                // only show the existing instance.
                if (null == baseInfoFragment) {
                    baseInfoFragment = new ApprovalDetailFragment();
                    transaction.add(R.id.content, baseInfoFragment);
                } else {
                    transaction.show(baseInfoFragment);
                }
                break;
            case 1:
                permissionIndicator.setBackgroundColor(0xFF2FB4F2);
                permissionTabText.setTextColor(0xFF2FB4F2);
                if (null == permissionFragment) {
                    permissionFragment = new PrintOutPermissionFragment();
                    transaction.add(R.id.content, permissionFragment);
                } else {
                    transaction.show(permissionFragment);
                }
                break;
            case 2:
                flowIndicator.setBackgroundColor(0xFF2FB4F2);
                flowTabText.setTextColor(0xFF2FB4F2);
                if (null == flowFragment) {
                    flowFragment = new ApprovalFlowFragment();
                    transaction.add(R.id.content, flowFragment);
                } else {
                    transaction.show(flowFragment);
                    // Only the flow tab is reloaded when shown again; a newly added flow fragment
                    // gets no reload call here.
                    flowFragment.reload();
                }
                break;
            default:
                break;
        }
        // commit schedules the transaction on the main thread rather than running it at once.
        transaction.commit();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The base context passes through LocaleWrapper.wrapContext before the activity uses it,
        // so string lookups in this activity, such as the title check in initViews, read resources
        // through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrapContext(context));
    }
}
