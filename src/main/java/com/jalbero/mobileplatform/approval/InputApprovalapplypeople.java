/*
 * Works like the approval-type picker but with three rows. Each row writes its code into
 * selectedOption and checks only its own radio, and either the top-bar confirm action or the
 * submit button returns that code. initViews wires the row handlers first and reads the incoming
 * preselection last, then checks the matching radio.
 */
package com.jalbero.mobileplatform.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

/**
 * Lets the user pick whose decisions the history shows (0 mine, 1 anyone's, 2 others') and returns it as the int
 * extra "notEnquery" with RESULT_OK. The same key preselects the option on entry.
 */
public class InputApprovalapplypeople extends BaseActivity {
    private PlatformApp app;
    private  LinearLayout backButton;
    private  TextView submitButton;
    private  RelativeLayout allLayout;
    private  RelativeLayout agreeLayout;
    private  RelativeLayout refuseLayout;
    private  RadioButton allRadio;
    private  RadioButton agreeRadio;
    private  RadioButton refuseRadio;
    /**
     * Code returned to the caller: 0 from the all row, 1 from agree, 2 from refuse, the same
     * mapping the switch in initViews uses.
     */
    private  int selectedOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (PlatformApp) getApplication();
        PlatformApp.addActivity(this);
        setContentLayout(R.layout.activity_input_approval_result1);
        setupTopBar();
        initViews();
    }

    /**
     * 设置顶部栏
     */
    private void setupTopBar(){
        // The call with a title and no listener labels the bar; the -1 and 1 calls attach the back
        // and confirm handlers.
        setTitleAction(0, -11, getString(R.string.applypeople), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleAction(1, -11, getString(R.string.sure), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the current selectedOption, which is the preselected code if the user
                // tapped no row.
                intent.putExtra("notEnquery", selectedOption);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        backButton = (LinearLayout)findViewById(R.id.btn_back);
        submitButton = (TextView)findViewById(R.id.btn_submit);
        allLayout = (RelativeLayout)findViewById(R.id.lay_all);
        agreeLayout = (RelativeLayout)findViewById(R.id.lay_agree);
        refuseLayout = (RelativeLayout)findViewById(R.id.lay_refuse);
        allRadio = (RadioButton)findViewById(R.id.rb_all);
        agreeRadio = (RadioButton)findViewById(R.id.rb_agree);
        refuseRadio = (RadioButton)findViewById(R.id.rb_refuse);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult gives the caller RESULT_CANCELED and no extra.
                finish();
            }
        });
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearRadios runs first so that only the tapped row's radio remains checked.
                clearRadios();
                selectedOption = 0;
                allRadio.setChecked(true);
            }
        });
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRadios();
                selectedOption = 1;
                agreeRadio.setChecked(true);
            }
        });
        refuseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRadios();
                selectedOption = 2;
                refuseRadio.setChecked(true);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("notEnquery", selectedOption);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // A missing extra leaves 0, so "decided by me" is preselected.
        Intent intent = getIntent();
        if(intent != null) {
            selectedOption = intent.getIntExtra("notEnquery", 0);
        }
        // A value outside 0 to 2 matches no case and leaves every radio unchecked, yet confirming
        // still returns that value.
        switch(selectedOption) {
            case 0:
                allRadio.setChecked(true);
                break;
            case 1:
                agreeRadio.setChecked(true);
                break;
            case 2:
                refuseRadio.setChecked(true);
                break;
        }
    }


    /**
     * 清空三个单选按钮的选择
     */
    private void clearRadios() {
        allRadio.setChecked(false);
        agreeRadio.setChecked(false);
        refuseRadio.setChecked(false);
    }
}
