/*
 * Edits a usage count, or marks it unlimited, and returns it to the caller as the "useTimes"
 * string extra. initViews prefills the screen from the caller's "useTimes" extra and wires the
 * switch that hides the count field. The title bar's confirm action calls submit, which finishes
 * with RESULT_OK.
 */
package com.jalbero.mobileplatform.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

public class InputUseTimesActivity extends BaseActivity {
    private Switch useTimesSwitch;
    private LinearLayout useTimesLayout;
    private EditText useTimesEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_input_use_times);
        initViews();
        initTitleBar();
    }

    private void initViews() {
        findViewById(R.id.lay_title).setVisibility(View.GONE);
        useTimesSwitch = (Switch) findViewById(R.id.swh_use_times);
        useTimesLayout = (LinearLayout) findViewById(R.id.lay_use_times);
        useTimesEdit = (EditText) findViewById(R.id.use_times);
        // Checking the switch clears the count, so an unlimited choice never carries a number
        // back.
        useTimesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    useTimesEdit.setText("");
                    useTimesLayout.setVisibility(View.GONE);
                } else {
                    useTimesLayout.setVisibility(View.VISIBLE);
                    useTimesEdit.setFocusable(true);
                }
            }
        });
        // This extra must be present, since it is compared with equals directly. The noLimit label
        // selects the unlimited state; any other text, empty included, is shown for editing.
        String strUserTimes = getIntent().getStringExtra("useTimes");
        if (strUserTimes.equals(getString(R.string.noLimit))) {
            useTimesSwitch.setChecked(true);
            useTimesLayout.setVisibility(View.GONE);
        } else {
            useTimesSwitch.setChecked(false);
            useTimesEdit.setText(strUserTimes);
            // The cursor is placed after the existing text so typing appends to it.
            useTimesEdit.setSelection(strUserTimes.length());
        }

    }

    // 初始化标题栏
    private void initTitleBar() {
        setTitleAction(0, -11, getString(R.string.userNumber),null);
        setTitleAction(-1, -11, null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closing here sets no result, so the caller receives a cancel.
                        InputUseTimesActivity.this.finish();
                    }
                });
        setTitleAction(1, -11,
                getString(R.string.sure), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });
    }


    private void submit() {
        String strUseTimesChecked = useTimesEdit.getText().toString();

        // An empty count counts as unlimited: "" returns the noLimit label, while "5" returns "5"
        // unchanged, with no numeric check.
        if (useTimesSwitch.isChecked() || TextUtils.isEmpty(useTimesEdit.getText().toString())) {

            strUseTimesChecked = getString(R.string.noLimit);
        }

        Intent intent = new Intent();
        intent.putExtra("useTimes", strUseTimesChecked);
        setResult(RESULT_OK, intent);
        finish();
    }
}
