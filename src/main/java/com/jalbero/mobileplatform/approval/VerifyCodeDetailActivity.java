/*
 * Shows an applicant name, an approval type and a verification code, with a button that copies the
 * code to the clipboard and confirms with a toast. When PlatformApp.workflowMode is true, the
 * approval flow row is hidden and the values come from the static fields PlatformApp.ftpUser,
 * ftpHost and maxDownloads. Otherwise initViews only calls app.getExtraInfo() and sets no text
 * itself.
 */
package com.jalbero.mobileplatform.approval;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.util.ApprovalTypeLabels;

public class VerifyCodeDetailActivity extends BaseActivity {
    private TextView applyUserNameView;
    private TextView approvalTypeView;
    private TextView verifyCodeView;
    private TextView approvalFlowView;
    private Button copyButton;
    private PlatformApp app;

    private void initViews() {
        applyUserNameView=findViewById(R.id.apply_user_name);
        approvalTypeView=findViewById(R.id.approval_type);
        verifyCodeView=findViewById(R.id.verify_code);
        approvalFlowView=findViewById(R.id.approval_flow);
        copyButton=findViewById(R.id.btnCopy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                // Copies the text currently in the view: whatever was set there, or the layout
                // default if nothing was.
                ClipData clipData=ClipData.newPlainText("Label",verifyCodeView.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showErrorToast(VerifyCodeDetailActivity.this, getString(R.string.copyVerifyCodeSuc));
            }
        });

        // 设置申请用户，验证码，审批类型,是否展示审批流程
        if (!PlatformApp.workflowMode) {
            app.getExtraInfo();
        } else {
            findViewById(R.id.layout_approvalflow).setVisibility(View.GONE);
            applyUserNameView.setText(PlatformApp.ftpUser);
            verifyCodeView.setText(PlatformApp.ftpHost);
            // The integer is turned into display text by ApprovalTypeLabels.getLabel.
            int approvalTypeNum = PlatformApp.maxDownloads;
            approvalTypeView.setText(ApprovalTypeLabels.getLabel(this,
                    approvalTypeNum));
        }
    }

    private void initTitleBar() {
        setTitleAction(0, -11, getString(R.string.verify_details), null);
        setTitleAction(-1, -11, null, new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Fetched before super.onCreate. initViews reads it in the branch that is not workflow
        // mode.
        app = (PlatformApp) getApplication();
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_verify_code_detail);
        initViews();
        initTitleBar();
    }
}
