/*
 * Edits the print restriction held in PlatformApp.cryptoConfig, which is a print count, a
 * begin/end time range, or no limit. initViews presets the switches from the stored print-minutes
 * value, and the switch listeners keep the count and range switches opposite to each other. Date
 * choices go out to InputUseDateTimeActivity and come back through onActivityResult under request
 * codes 22 and 23. The confirm action runs saveSelection, which checks the input and writes it
 * back into the shared DecodeBean before finishing. When the screen is opened with mFromAloneLogs
 * set, the count and range inputs are disabled.
 */
package com.jalbero.mobileplatform.approval.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.approval.InputUseDateTimeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.command.CommonUtils;
import app.model.DecodeBean;

public class PrintDate extends BaseActivity {

    private Switch swhPrintTimes;
    private Switch swhPrintTimeQuantum;
    private Switch swhNotLimit;

    private LinearLayout layoutPrintTimesMinutes;
    private RelativeLayout layoutStartTime;
    private RelativeLayout layoutEndTime;
    private LinearLayout layoutPrintTimes;
    private LinearLayout layoutQuantum;
    private TextView printStartTime;
    private TextView printEndTime;
    private EditText editPrintTimes;

    private TextView textLine1;
    private TextView textLine2;
    private TextView textLine3;
    private TextView textLine4;
    private TextView textLine5;

    private boolean limitByTimes;//按次数限制时为true
    /**
     * Working copy of the print-minutes value: "16777215" while the no-limit switch is on, "0" for
     * range mode, otherwise a count as text. It becomes "" when no-limit is switched off, and
     * saveSelection tests it before it looks at limitByTimes.
     */
    private String printSetting;
    private boolean fromAloneLogs;//是否从历史记录过来

    /**
     * Parses the picker texts and the current time; any text not in this pattern makes parse throw
     * ParseException, which saveSelection catches.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.print_date);
        // Must run before initViews, which reads fromAloneLogs at its end to decide whether to
        // lock the inputs.
        initTitleAndButtons();
        initViews();
    }


    private void initViews() {

        swhPrintTimes = (Switch) findViewById(R.id.swh_print_times);
        swhPrintTimeQuantum = (Switch) findViewById(R.id.swh_print_time_quantum);
        swhNotLimit = (Switch) findViewById(R.id.swh_print_NotLimit);

        layoutPrintTimesMinutes = (LinearLayout) findViewById(R.id.lay_print_times_minutes);
        layoutStartTime = (RelativeLayout) findViewById(R.id.lay_print_start_time);
        layoutEndTime = (RelativeLayout) findViewById(R.id.lay_print_end_time);
        layoutPrintTimes = (LinearLayout) findViewById(R.id.lay_print_times);
        layoutQuantum = (LinearLayout) findViewById(R.id.lay_quantum);
        editPrintTimes = (EditText) findViewById(R.id.print_times);
        printStartTime = (TextView) findViewById(R.id.print_start_time);
        printEndTime = (TextView) findViewById(R.id.print_end_time);

        textLine1 = (TextView) findViewById(R.id.text_line1);
        textLine2 = (TextView) findViewById(R.id.text_line2);
        textLine3 = (TextView) findViewById(R.id.text_line3);
        textLine4 = (TextView) findViewById(R.id.text_line4);
        textLine5 = (TextView) findViewById(R.id.text_line5);

        //使用基础配置进行默认设置初始化
        DecodeBean decodeBean = PlatformApp.cryptoConfig;
        // This stored value picks the starting mode in the branch that runs after all listeners
        // are attached.
        printSetting = decodeBean.getPrintMinutes();
        //打印次数限制
        swhPrintTimes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    limitByTimes = true;
                    // Unchecking the range switch runs its listener's else branch, which calls
                    // setChecked(true) on this switch. Because this switch is already checked,
                    // CompoundButton fires no further callback, so the pair settles with one
                    // switch on.
                    swhPrintTimeQuantum.setChecked(false);

                    editPrintTimes.setEnabled(true);
                    // In count mode the date rows stop responding to taps, so only the count field
                    // can be edited.
                    layoutStartTime.setClickable(false);
                    layoutEndTime.setClickable(false);
                } else {
                    limitByTimes = false;
                    swhPrintTimeQuantum.setChecked(true);

                    editPrintTimes.setEnabled(false);
                    layoutStartTime.setClickable(true);
                    layoutEndTime.setClickable(true);
                }

            }
        });
        //打印开始时间选择
        layoutStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text is passed so the picker can start from it; request code 22 is
                // what onActivityResult matches to fill the start field.
                Intent intent = new Intent();
                intent.setClass(PrintDate.this, InputUseDateTimeActivity.class);
                intent.putExtra("requestCode", 22);
                intent.putExtra("useDateTime", printStartTime.getText().toString());
                startActivityForResult(intent, 22);
            }
        });
        //打印结束时间选择
        layoutEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the start row, except that code 23 sends the result to the end field.
                Intent intent = new Intent();
                intent.setClass(PrintDate.this, InputUseDateTimeActivity.class);
                intent.putExtra("requestCode", 23);
                intent.putExtra("useDateTime", printEndTime.getText().toString());
                startActivityForResult(intent, 23);
            }
        });
        //打印时段限制
        swhPrintTimeQuantum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Mirror of the count listener, which keeps limitByTimes equal to the checked
                // state of swhPrintTimes.
                if (isChecked) {
                    limitByTimes = false;
                    swhPrintTimes.setChecked(false);

                    layoutStartTime.setClickable(true);
                    layoutEndTime.setClickable(true);
                    editPrintTimes.setEnabled(false);

                } else {
                    limitByTimes = true;
                    swhPrintTimes.setChecked(true);

                    layoutStartTime.setClickable(false);
                    layoutEndTime.setClickable(false);
                    editPrintTimes.setEnabled(true);
                }
            }
        });
        //不限制打印
        swhNotLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Hides every other control but leaves their checked states and text in place.
                if (isChecked) {
                    printSetting = "16777215";
                    swhPrintTimes.setVisibility(View.GONE);
                    swhPrintTimeQuantum.setVisibility(View.GONE);
                    layoutPrintTimesMinutes.setVisibility(View.GONE);
                    layoutStartTime.setVisibility(View.GONE);
                    layoutEndTime.setVisibility(View.GONE);
                    layoutPrintTimes.setVisibility(View.GONE);
                    layoutQuantum.setVisibility(View.GONE);
                    textLine1.setVisibility(View.GONE);
                    textLine2.setVisibility(View.GONE);
                    textLine3.setVisibility(View.GONE);
                    textLine4.setVisibility(View.GONE);
                    textLine5.setVisibility(View.GONE);
                } else {
                    // Leaving no-limit forces count mode on and clears printSetting, so
                    // saveSelection goes by limitByTimes instead of the no-limit path.
                    swhPrintTimes.setChecked(true);
                    printSetting = "";
                    swhPrintTimes.setVisibility(View.VISIBLE);
                    swhPrintTimeQuantum.setVisibility(View.VISIBLE);
                    layoutPrintTimesMinutes.setVisibility(View.VISIBLE);
                    layoutStartTime.setVisibility(View.VISIBLE);
                    layoutEndTime.setVisibility(View.VISIBLE);
                    layoutPrintTimes.setVisibility(View.VISIBLE);
                    layoutQuantum.setVisibility(View.VISIBLE);
                    textLine1.setVisibility(View.VISIBLE);
                    textLine2.setVisibility(View.VISIBLE);
                    textLine3.setVisibility(View.VISIBLE);
                    textLine4.setVisibility(View.VISIBLE);
                    textLine5.setVisibility(View.VISIBLE);
                }
            }
        });
        // This preset runs after all listeners are attached, so any setChecked that changes a
        // switch also runs its listener. It also runs after setOnClickListener, which makes the
        // date rows clickable, so the setClickable(false) calls below take effect.
        if (printSetting.equals("16777215")) {
            swhNotLimit.setChecked(true);
        } else if (printSetting.equals("0")) {
            // "0" selects range mode and loads the stored begin and end texts into the date
            // fields.
            limitByTimes = false;
            swhPrintTimes.setChecked(false);
            swhPrintTimeQuantum.setChecked(true);
            String printStartTimeStr = decodeBean.getPrintBeginTime();
            String printEndTimeStr = decodeBean.getPrintEndTime();
            printStartTime.setText(printStartTimeStr);
            printEndTime.setText(printEndTimeStr);
            editPrintTimes.setEnabled(false);
        } else {
            // Any other value is treated as the count. For example, "5" shows as 5 with the cursor
            // after it at index 1.
            limitByTimes = true;
            swhPrintTimes.setChecked(true);
            swhPrintTimeQuantum.setChecked(false);
            editPrintTimes.setText(printSetting);
            editPrintTimes.setSelection(printSetting.length());
            layoutStartTime.setClickable(false);
            layoutEndTime.setClickable(false);
        }
        // Locking runs last so it overrides the clickable and enabled states that the preset just
        // set.
        if (fromAloneLogs) {
            disableInputs();
        }
    }


    private void disableInputs() {
        swhPrintTimes.setEnabled(false);
        swhPrintTimeQuantum.setEnabled(false);
        layoutStartTime.setClickable(false);
        layoutEndTime.setClickable(false);
        editPrintTimes.setEnabled(false);
    }

    /**
     * Reads the history flag from the launching intent, then sets the title text, an action that
     * finishes without saving, and a confirm action that runs saveSelection.
     */
    private void initTitleAndButtons() {
        Intent intent = this.getIntent();
        if (intent != null) {
            fromAloneLogs = intent.getBooleanExtra("mFromAloneLogs", false);
        }
        setTitleAction(0, -11, getString(R.string.print_dates), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleAction(1, -11, getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
    }


    private void saveSelection() {
        int timesNum = 0;
        DecodeBean decodeBean = PlatformApp.cryptoConfig;
        // The no-limit path writes only the print-minutes value and leaves the stored begin and
        // end times untouched.
        if (printSetting.equals("16777215")) {
            PlatformApp.cryptoConfig.setPrintMinutes("16777215");
            finish();
        } else {
            if (limitByTimes) {
                try {
                    // A non-numeric entry leaves timesNum at 0.
                    timesNum = Integer.parseInt(editPrintTimes.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Empty text brings an alert. A positive count such as "12" is stored as "12" with
                // both times cleared. Zero, a negative number or text such as "abc" matches
                // neither branch, so the screen stays open with no message.
                if (editPrintTimes.getText().toString().equals("")) {
                    CommonUtils.showAlert(PrintDate.this, getString(R.string.print_munites));
                } else if (timesNum > 0) {
                    decodeBean.setPrintMinutes(String.valueOf(timesNum));
                    decodeBean.setPrintBeginTime("");
                    decodeBean.setPrintEndTime("");
                    finish();
                }
            } else if (printStartTime.getText().toString().equals("") || printEndTime.getText().toString().equals("")) {
                // Range mode stops here with an alert until both times have been picked.
                CommonUtils.showAlert(PrintDate.this, getString(R.string.change_print_date));
            } else {
                try {
                    // Formatting the current time and parsing it back drops the milliseconds, so
                    // 10:00:00.750 compares as 10:00:00, the same precision as the picked times.
                    SimpleDateFormat formatOne = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date systemDateTime = new Date(System.currentTimeMillis());
                    Date curDate = dateFormat.parse(formatOne.format(systemDateTime));
                    Date panelDate = dateFormat.parse(printStartTime.getText().toString());
                    Date panelDateEnd = dateFormat.parse(printEndTime.getText().toString());
                    long diffDate = (panelDateEnd.getTime() - panelDate.getTime()) / (24 * 60 * 60 * 1000);//开始结束时间差
                    long SysdiffDate = (curDate.getTime() - panelDateEnd.getTime()) / (24 * 60 * 60 * 1000);//结束时间与当前时间差
                    // An end time earlier than now is refused; an end time equal to the current
                    // second passes this check.
                    if (panelDateEnd.getTime() < curDate.getTime()) {
                        Toast.makeText(PrintDate.this, getString(R.string.print_time), Toast.LENGTH_SHORT).show();
                    } else if (panelDate.getTime() >= panelDateEnd.getTime()) {
                        // The start must be strictly before the end, so equal times are refused
                        // here.
                        Toast.makeText(PrintDate.this, getString(R.string.dataEndError), Toast.LENGTH_SHORT).show();
                    } else {
                        // "0" marks time-range mode, which initViews reads back the next time
                        // the screen opens.
                        decodeBean.setPrintMinutes("0");
                        decodeBean.setPrintBeginTime(printStartTime.getText().toString());
                        decodeBean.setPrintEndTime(printEndTime.getText().toString());
                        finish();
                    }
                } catch (ParseException e) {
                    // A time text that does not parse only prints the stack trace, leaving the
                    // screen open with nothing saved.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker changes nothing; the result is read from the same "useDateTime" key
        // that the request sent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 22: {
                    printStartTime.setText(data.getStringExtra("useDateTime"));
                }
                break;
                case 23: {
                    printEndTime.setText(data.getStringExtra("useDateTime"));
                }
                break;
                default:
                    break;
            }
        }
    }
}
