package com.jalbero.mobileplatform.approval;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

import java.security.SecureRandom;

/**
 * Creates a six-digit verification code for the approver to give to an applicant.
 */
public class CreateVerifyCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_create_verify_code);
        setTitleAction(0, -11, getString(R.string.verify_details), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView codeView = findViewById(R.id.verify_code);
        codeView.setText(String.format("%06d", new SecureRandom().nextInt(1000000)));
    }
}
