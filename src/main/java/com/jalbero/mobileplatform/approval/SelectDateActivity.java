/*
 * Lets the user pick a date and returns it as the "date" extra with RESULT_OK. The submit button
 * and the title bar confirm action both call submitDate. An incoming "date" extra pre-fills the
 * picker when it splits on '-' into year, month and day.
 */
package com.jalbero.mobileplatform.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

/**
 * 设置时间信息
 */
public class SelectDateActivity extends BaseActivity {

    private TextView submitButton;
    private DatePicker datePicker;

    private void initViews() {
        submitButton=findViewById(R.id.btn_submit);
        datePicker=findViewById(R.id.datePicker);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDate();
            }
        });

        Intent intent=getIntent();
        if(intent!=null){
            String str=intent.getStringExtra("date");
            String[] strs=str.split("-");
            // Only a three-part value is applied. The month is reduced by one because DatePicker
            // months start at 0, so a month part "3" becomes picker month 2.
            if(strs.length==3) {
                datePicker.updateDate(Integer.valueOf(strs[0]), Integer.valueOf(strs[1]) - 1, Integer.valueOf(strs[2]));
            }
        }
    }

    private void initTitleBar() {
        setTitleAction(0, -11, getString(R.string.selectDate), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Confirms the same way as the submit button.
        setTitleAction(1, -11, getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDate();

            }
        });
    }

    private void submitDate(){
        // Pads month and day to two digits and shifts the month back to 1-based, so picker month 0
        // and day 5 become "01" and "05". This yields the same hyphenated three-part form that the
        // pre-fill code splits.
        String selectDate=datePicker.getYear()+"-"+String.format("%02d",datePicker.getMonth()+1)+"-"+String.format("%02d",datePicker.getDayOfMonth());
        Intent intent = new Intent();
        intent.putExtra("date", selectDate);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_select_date);
        initTitleBar();
        initViews();
    }

}
