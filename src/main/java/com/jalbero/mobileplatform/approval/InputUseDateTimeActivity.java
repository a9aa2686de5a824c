/*
 * Lets the user pick a date and time, or mark it as unlimited, and returns the choice to the
 * caller as one "useDateTime" string. initViews reads the caller's "requestCode" and "useDateTime"
 * extras to choose the title, hide the limit row and prefill the fields. The date and time fields
 * open picker screens, and their results come back through onActivityResult. The switch decides
 * the result: checked returns the noLimit label, unchecked returns the date text, a space and the
 * time text. Both the bottom submit button and the title bar's confirm action end in submit.
 */
package com.jalbero.mobileplatform.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InputUseDateTimeActivity extends BaseActivity {
    private TextView submitButton;
    private Switch useDateTimeSwitch;
    private LinearLayout useDateLayout;
    private EditText useDateEdit;
    private LinearLayout useTimeLayout;
    private EditText useTimeEdit;
    /**
     * Seconds are written as a literal 00, so formatted values always end in ":00"; the switch
     * listener splits the output on its single space to take only the date part.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
    private LinearLayout limitTimeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_input_use_date_time);
        initTitleBar();
        initViews();
    }

    private void initViews() {
        submitButton = (TextView) findViewById(R.id.btn_submit);
        useDateTimeSwitch = (Switch) findViewById(R.id.swh_use_datetime);
        useDateLayout = (LinearLayout) findViewById(R.id.lay_use_date);
        useDateEdit = (EditText) findViewById(R.id.use_date);
        useTimeLayout = (LinearLayout) findViewById(R.id.lay_use_time);
        useTimeEdit = (EditText) findViewById(R.id.use_time);
        limitTimeLayout = (LinearLayout) findViewById(R.id.lay_limittime);
        // The same "requestCode" extra is read again below to pick the title; modes 22 to 25, 27
        // and 28 hide the limit-time row, and any other value leaves it as the layout defines it.
        int mode = getIntent().getIntExtra("requestCode",0);
        if(mode == 23 ||mode == 22 || mode == 27 ||mode == 28 ||mode == 24|| mode == 25){
            limitTimeLayout.setVisibility(View.GONE);
        }
        // The listener fires only when the checked state actually changes, so the setChecked calls
        // below rerun this logic only when they flip the switch.
        useDateTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means unlimited; the texts are cleared so no stale date or time
                // reappears when the switch is turned off again.
                if (isChecked) {
                    useDateEdit.setText("");
                    useTimeEdit.setText("");
                    useDateLayout.setVisibility(View.GONE);
                    useTimeLayout.setVisibility(View.GONE);
                } else {
                    useDateLayout.setVisibility(View.VISIBLE);
                    useTimeLayout.setVisibility(View.VISIBLE);
                    // Turning unlimited off defaults the date to today and the time to midnight
                    // "00:00:00". This differs from the current time with real seconds that an
                    // empty caller value gets below.
                    Date now = new Date();
                    String strNow = dateTimeFormat.format(now);
                    String[] strs = strNow.split(" ");
                    // Splitting "yyyy-MM-dd HH:mm:00" on " " gives exactly two parts; the guard
                    // leaves both fields empty if it does not.
                    if (2 == strs.length) {
                        useDateEdit.setText(strs[0]);
                        useTimeEdit.setText("00:00:00");
                    }
                    useDateEdit.setFocusable(true);
                }
            }
        });
        useDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(InputUseDateTimeActivity.this, SelectDateActivity.class);
                intent.putExtra("date", useDateEdit.getText().toString());
                // Request code 6 is matched in onActivityResult to copy the returned "date" extra
                // back into this field; the current text is passed so the picker can start from
                // it.
                startActivityForResult(intent, 6);
            }
        });

        useTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(InputUseDateTimeActivity.this, SelectTimeActivity.class);
                intent.putExtra("time", useTimeEdit.getText().toString());
                // Request code 7 pairs with the "time" case in onActivityResult, the same way as
                // the date field.
                startActivityForResult(intent, 7);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            int requestCode = intent.getIntExtra("requestCode", 0);
            // This value is compared with equals without a null check, so callers must always send
            // "useDateTime"; an empty string means no value has been chosen yet.
            String useDateTime = intent.getStringExtra("useDateTime");
            switch (requestCode) {
                case 2:
                    centerText.setText(getString(R.string.userStartTime));
                    break;
                case 3:
                    centerText.setText(getString(R.string.userEndTime));
                    break;
                case 22:
                    centerText.setText(getString(R.string.print_begin_time));
                    break;
                case 23:
                    centerText.setText(getString(R.string.print_end_time));
                    break;
                case 27:
                    centerText.setText(getString(R.string.send_startTime_title));
                    break;
                case 28:
                    centerText.setText(getString(R.string.send_endtTime_title));
                    break;
                default:
                    break;
            }
            // The noLimit label is the same string submit returns for a checked switch, so an
            // earlier result comes back into the same state.
            if (useDateTime.equals(getString(R.string.noLimit))) {
                useDateTimeSwitch.setChecked(true);
                useDateEdit.setText("");
                useTimeEdit.setText("");
                useDateLayout.setVisibility(View.GONE);
                useTimeLayout.setVisibility(View.GONE);
            } else if (useDateTime.equals("")) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd");// 设置日期格式
                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(
                        "HH:mm:ss");// 设置时间格式
                // A fresh value starts at the current date and the current time including seconds.
                Date currDate = new Date(System.currentTimeMillis());
                useDateEdit.setText(simpleDateFormat.format(currDate));
                useTimeEdit.setText(simpleTimeFormat.format(currDate));
            } else {
                // The value is expected in the "date time" form produced by submit. A value
                // without exactly one space, such as the lone " " submit returns for empty fields,
                // leaves both fields as they were.
                String[] _strs = useDateTime.split(" ");
                if (2 == _strs.length) {
                    useDateEdit.setText(_strs[0]);
                    useTimeEdit.setText(_strs[1]);
                }
                useDateTimeSwitch.setChecked(false);
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the field unchanged, because data is only read on RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6:// 选择日期
                    String date = data.getStringExtra("date");
                    useDateEdit.setText(date);
                    break;
                case 7:// 选择时间
                    String time = data.getStringExtra("time");
                    useTimeEdit.setText(time);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {

        // The 0 call shows the title text, and the 1 call confirms through submit. The -1 call
        // closes the screen without setting a result, so the caller sees a cancel.
        setTitleAction(0, -11, getString(R.string.userTime),null);
        setTitleAction(-1, -11, null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        InputUseDateTimeActivity.this.finish();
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
        String useDateTime = "";
        // Example: an unchecked switch with time "08:30:00" returns the date text followed by "
        // 08:30:00"; empty fields return a single space.
        if (useDateTimeSwitch.isChecked()) {
            useDateTime = getString(R.string.noLimit);
        } else {
            useDateTime = useDateEdit.getText().toString() + " "
                    + useTimeEdit.getText().toString();
        }

        Intent intent = new Intent();
        intent.putExtra("useDateTime", useDateTime);
        setResult(RESULT_OK, intent);
        finish();
    }

}
