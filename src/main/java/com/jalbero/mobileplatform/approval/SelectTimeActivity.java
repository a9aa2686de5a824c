/*
 * Lets the user pick a time of day on a 24-hour picker and returns it as the "time" extra with
 * RESULT_OK. Either the submit button or the title bar confirm action sends it. An incoming "time"
 * extra pre-fills the hour and minute.
 */
package com.jalbero.mobileplatform.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

/**
 * 设置时间
 */
public class SelectTimeActivity extends BaseActivity {

    private TimePicker timePicker;

    private void initViews() {
        TextView submitButton = (TextView) findViewById(R.id.btn_submit);
        timePicker=(TimePicker)findViewById(R.id.timePicker);
        // In 24-hour mode the picker offers hours 0 to 23 with no AM/PM choice.
        timePicker.setIs24HourView(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTime();
            }
        });

        Intent intent=getIntent();
        if(intent!=null){
            String str=intent.getStringExtra("time");
            String[] strs=str.split(":");
            // Pre-fill needs exactly three parts split on ':', as in "08:30:00". The seconds part
            // counts toward the three but is not used.
            if(strs.length==3){
                timePicker.setCurrentHour(Integer.valueOf(strs[0]));
                timePicker.setCurrentMinute(Integer.valueOf(strs[1]));
            }
        }
    }

    private void initTitleBar() {
        setTitleAction(0, -11, getString(R.string.selectTime), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        setTitleAction(1, -11, getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTime();
            }
        });
    }

    private void submitTime(){
        // Pads hour and minute and always appends ":00", so 9 and 5 give "09:05:00", the same
        // three-part form the pre-fill expects.
        String selectTime=String.format("%02d",timePicker.getCurrentHour())+":"+String.format("%02d",timePicker.getCurrentMinute())+":00";
        Intent intent = new Intent();
        intent.putExtra("time", selectTime);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_select_time);
        initTitleBar();
        initViews();
    }

}
