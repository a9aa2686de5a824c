/*
 * Builds the task detail as a pager of up to three fragments: base info, an optional settings
 * fragment chosen from the operation key, and the flow web view. switchTab keeps the tab headers
 * in step with the pager. A decision either submits the task at once or first writes the settings
 * as task variables and submits from onVariablesPut; onTaskSubmitted then closes the screen and
 * sends a local update broadcast. Everything reads the current task from the static
 * PlatformApp.cryptoConfig. The static download() queues that task's file through PlatformApp's
 * download lists.
 */
package com.jalbero.mobileplatform.aloneApproval;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.others.UpdateReceiver;
import com.jalbero.mobileplatform.viewer.CustomViewPager;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.util.ArrayList;

import app.adapter.ApprovalPagerAdapter;
import app.approval.file.ApplyFileDetail;
import app.approval.file.DownloadFileResp;
import app.model.ApiConstants;
import app.model.DecodeBean;
import app.presenter.WorkflowApi;
import app.protocol.UserInfo;
import approval.ui.CancelWatermarkFragment;
import approval.ui.DensePermissionFragment;
import approval.ui.FilePrintControlFragment;
import approval.ui.PrintOutPermissionFragment;
import approval.ui.ReadPermFragment;
import approval.ui.SensitiveFileSendFragment;
import outsend.ui.AloneOutsendFragment;
import outsend.ui.ApprovalDetailFragment;
import outsend.ui.WebViewFragment;

/**
 * Detail of one workflow task (PlatformApp.cryptoConfig): base info, the settings of its kind and
 * the flow diagram; agree / refuse write the settings as task variables, then submit the task.
 * A task whose file is on a file server (FtpID) offers its download into the zone.
 * Extras: "ApprovalType" (operation key), "FromAloneLogs" (history: read only, no decision bar).
 */
public class DecodeDetailActivity extends BaseActivity implements WorkflowApi.TaskSubmitListener,
        WorkflowApi.VariablesPutListener {
    private TextView baseTab, ctrlTab, flowTab;
    private LinearLayout baseIndicator, ctrlIndicator, flowIndicator;
    private CustomViewPager viewPager;
    /**
     * Page order is fixed: index 0 is the base page, index 1 the settings fragment when there is
     * one, and the last index the flow view.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private ApprovalDetailFragment baseFragment;
    private Fragment ctrlFragment;
    private String approvalType;
    private WorkflowApi api;
    /**
     * Reply text chosen in decide(), used again when onVariablesPut submits the task.
     */
    private String reply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_decode_detail);
        approvalType = getIntent().getStringExtra("ApprovalType");
        boolean fromAloneLogs = getIntent().getBooleanExtra("FromAloneLogs", false);
        setTitleAction(0, -11, getString(R.string.approval_detail_lbl), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        api = new WorkflowApi(this);
        api.setSubmitTaskListener(this);
        api.setVariablesPutListener(this);
        final DecodeBean config = PlatformApp.cryptoConfig;
        // The download action appears only when the task names a file server, and the process
        // instance id serves as the download's guid.
        if (config != null && !TextUtils.isEmpty(config.getFtpId())) {
            setTitleAction(1, -11, getString(R.string.start_download), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(DecodeDetailActivity.this, config.getProcessInstanceId(), config.getFileName(), config.getFileSize());
                }
            });
        }

        baseFragment = ApprovalDetailFragment.newInstance(approvalType, fromAloneLogs);
        ctrlFragment = createCtrlFragment(approvalType, fromAloneLogs);
        fragments.add(baseFragment);
        if (ctrlFragment != null) {
            fragments.add(ctrlFragment);
        }
        fragments.add(new WebViewFragment());

        baseIndicator = findViewById(R.id.lay_base_indicate);
        ctrlIndicator = findViewById(R.id.lay_ctrl_indicate);
        flowIndicator = findViewById(R.id.lay_flow_indicate);
        baseTab = findViewById(R.id.tv_base);
        ctrlTab = findViewById(R.id.tv_ctrl);
        flowTab = findViewById(R.id.tv_flow);
        // With no settings fragment its tab is hidden, so the page-1 binding below is never
        // clicked and the flow view sits at page 1.
        findViewById(R.id.lay_ctrl).setVisibility(ctrlFragment != null ? View.VISIBLE : View.GONE);
        // History entries hide the agree and refuse bar, so decide() cannot run for them.
        findViewById(R.id.linearLayout_bottom).setVisibility(fromAloneLogs ? View.GONE : View.VISIBLE);
        bindTab(R.id.lay_base, 0);
        bindTab(R.id.lay_ctrl, 1);
        // The flow tab targets the last page, which is 1 or 2 depending on whether there is a
        // settings fragment.
        bindTab(R.id.lay_flow, fragments.size() - 1);
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decide(true);
            }
        });
        findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decide(false);
            }
        });

        viewPager = findViewById(R.id.viewpager);
        viewPager.setCanScroll(true);
        viewPager.setAdapter(new ApprovalPagerAdapter(this, viewPager, fragments));
        // Colours the base tab before any page-selection callback has run.
        switchTab(0);
    }

    private Fragment createCtrlFragment(String type, boolean fromAloneLogs) {
        // Checks run in this order and the first key contained in the type wins, so a type holding
        // two keys gets the earlier fragment; a type matching none has no settings tab.
        if (type == null) return null;
        if (type.contains(ApiConstants.outSendOp)) return AloneOutsendFragment.newInstance(type, fromAloneLogs);
        // PrintOutPermissionFragment gets no history flag, and decide() submits without writing
        // variables for it.
        if (type.contains(ApiConstants.printOutsendOp)) return PrintOutPermissionFragment.newInstance(type);
        if (type.contains(ApiConstants.changeFileLevelOp)) return DensePermissionFragment.newInstance(type, fromAloneLogs);
        if (type.contains(ApiConstants.filePrintOp)) return FilePrintControlFragment.newInstance(type, fromAloneLogs);
        if (type.contains(ApiConstants.fileRelieveOp)) return ReadPermFragment.newInstance(type, fromAloneLogs);
        if (type.contains(ApiConstants.cancelWatermarkOp)) return CancelWatermarkFragment.newInstance(type, fromAloneLogs);
        if (type.contains(ApiConstants.sensitiveOutSendOp)) return SensitiveFileSendFragment.newInstance(type, fromAloneLogs);
        return null;
    }

    private void bindTab(int layoutId, final int page) {
        findViewById(layoutId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(page);
            }
        });
    }

    /**
     * Called by the pager when a page is selected: colours the tab of that page.
     */
    public void switchTab(int position) {
        // The last index always means flow. With two pages, position 1 colours the flow tab; with
        // three, position 1 colours the settings tab.
        boolean flow = position == fragments.size() - 1;
        boolean ctrl = !flow && position == 1;
        setTabColor(baseTab, baseIndicator, position == 0);
        setTabColor(ctrlTab, ctrlIndicator, ctrl);
        setTabColor(flowTab, flowIndicator, flow);
    }

    private void setTabColor(TextView tab, LinearLayout indicator, boolean selected) {
        // A selected tab gets the blue text and indicator; an unselected one gets grey text on a
        // white indicator.
        tab.setTextColor(selected ? 0xff2fb4f2 : 0xff858585);
        indicator.setBackgroundColor(selected ? 0xff2fb4f2 : 0xffffffff);
    }

    /**
     * Agreeing first writes the edited settings of the task's kind; the task is submitted when
     * they are stored (onVariablesPut). Refusing submits at once.
     */
    private void decide(boolean agree) {
        DecodeBean config = PlatformApp.cryptoConfig;
        if (config == null) {
            ToastUtils.showErrorToast(this, getString(R.string.bean_error));
            return;
        }
        // The reply is trimmed, and when it is empty the agree or refuse label text is sent
        // instead.
        reply = baseFragment.replyEdit != null ? baseFragment.replyEdit.getText().toString().trim() : "";
        if (TextUtils.isEmpty(reply)) {
            reply = getString(agree ? R.string.agree : R.string.refuse);
        }
        showLoading(getString(R.string.approvaling), true);
        String taskId = config.getTaskId();
        // Refusals, tasks without a settings fragment and the print-out kind are submitted
        // directly. Every other kind writes variables with agree set to true and is submitted only
        // from onVariablesPut.
        if (!agree || ctrlFragment == null || ctrlFragment instanceof PrintOutPermissionFragment) {
            api.submitTask(PlatformApp.userName, reply, agree, taskId);
        } else if (ctrlFragment instanceof DensePermissionFragment) {
            // Without a bean, putRightsVariables stores the level as DstLevel.
            api.putRightsVariables(taskId, null, (int) ((DensePermissionFragment) ctrlFragment).getSelectedLevel(), true);
        } else if (ctrlFragment instanceof AloneOutsendFragment) {
            // The out-send fragment's applySettings() result is passed as the bean.
            api.putRightsVariables(taskId, ((AloneOutsendFragment) ctrlFragment).applySettings(), 0, true);
        } else if (ctrlFragment instanceof FilePrintControlFragment) {
            // The print, read-permission and cancel-watermark writes take no values from their
            // fragments here.
            api.putPrintVariables(taskId, 0, true);
        } else if (ctrlFragment instanceof ReadPermFragment) {
            api.putUserRightsVariables(taskId, 0, true);
        } else if (ctrlFragment instanceof CancelWatermarkFragment) {
            api.putCancelWmVariables(taskId, 0, true);
        } else {
            // Any other settings fragment, the sensitive-file kind among them, gets the
            // auto-decrypt variable write.
            api.putAutoDecryptVariables(taskId, true);
        }
    }

    @Override
    public void onVariablesPut(boolean success, String message, boolean agree) {
        // A failed write stops here without submitting, so the task stays undecided.
        if (!success) {
            hideLoading();
            ToastUtils.showErrorToast(this, getString(R.string.approval_fail));
            return;
        }
        // The task id is read again from cryptoConfig, and the agree flag comes back from the
        // variable write.
        api.submitTask(PlatformApp.userName, reply, agree, PlatformApp.cryptoConfig.getTaskId());
    }

    @Override
    public void onTaskSubmitted(boolean success, String message, boolean agree) {
        hideLoading();
        if (!success) {
            ToastUtils.showErrorToast(this, getString(R.string.approval_fail));
            return;
        }
        ToastUtils.showInfoToast(this, getString(R.string.approval_complete));
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get ACTION_UPDATE.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(UpdateReceiver.ACTION_UPDATE));
        finish();
    }

    /**
     * Queues a file of the current task (guid names it) for PlatformApp's download thread: the
     * file server of the task's engine (FtpID) is asked for, the file is then fetched from its
     * SavePath into AppSession.platformDataDir/guid/ and the file-log tab lists it.
     */
    public static void download(final BaseActivity host, final String guid, final String fileName, final String fileSize) {
        // Duplicates are found by guid: a guid that is already downloading or already finished
        // only raises a toast.
        final PlatformApp app = PlatformApp.getInstance();
        for (ApplyFileDetail item : app.getDownloadList()) {
            if (item.getApplyGuid().equals(guid)) {
                ToastUtils.showInfoToast(host, host.getString(R.string.downloading_note));
                return;
            }
        }
        for (ApplyFileDetail item : app.getFinishedList()) {
            if (item.getApplyGuid().equals(guid)) {
                ToastUtils.showInfoToast(host, fileName + ": " + host.getString(R.string.download_complete));
                return;
            }
        }
        // Save path, applicant and date come from cryptoConfig at the time of the call, while
        // guid, name and size come from the arguments.
        final DecodeBean config = PlatformApp.cryptoConfig;
        WorkflowApi ftpApi = new WorkflowApi(host);
        ftpApi.setFtpInfoListener(new WorkflowApi.FtpInfoListener() {
            @Override
            public void onFtpInfo(boolean response, String message, UserInfo server) {
                // A failed lookup shows message and queues nothing.
                if (!response) {
                    ToastUtils.showErrorToast(host, message);
                    return;
                }
                // UserInfo carries the server: recommended ip/port, then the other ip/port, then the
                // account (connectUser, connectPwd).
                DownloadFileResp fileSeg = new DownloadFileResp(guid, config.getSavePath(), server.getRecommendedAddress(),
                        (int) server.getRecommendedPort(), config.getSavePath(), "", server.getOtherAddress(), (int) server.getOtherPort());
                fileSeg.setFtpAccount(server.getFtpUser(), server.getFtpPassword());
                // The connection details go on the static PlatformApp.downloadTasks and the
                // display record on the app's download list; enqueueDownload then hands the record
                // on.
                PlatformApp.downloadTasks.add(fileSeg);
                ApplyFileDetail task = new ApplyFileDetail();
                task.setApplyGuid(guid);
                task.setFileName(fileName);
                // An empty size becomes 0; any other text must parse as a long, for example
                // "2048".
                task.setFileSize(TextUtils.isEmpty(fileSize) ? 0 : Long.parseLong(fileSize));
                // The applicant is StartUserName, or StarterName when that is empty.
                task.setApplyUserName(TextUtils.isEmpty(config.getStartUserName()) ? config.getStarterName() : config.getStartUserName());
                task.setApplyDate(config.getCreateTime());
                app.getDownloadList().add(task);
                // Sent with Context.sendBroadcast, so it is a system-wide broadcast rather than a
                // local one.
                host.sendBroadcast(new Intent("jalbero.mobileplatform.approval.add.download.task"));
                app.enqueueDownload(task);
                ToastUtils.showInfoToast(host, host.getString(R.string.start_download));
            }
        });
        // Nothing is queued until onFtpInfo answers this request.
        ftpApi.getFtpInfo(config.getFtpId());
    }
}
