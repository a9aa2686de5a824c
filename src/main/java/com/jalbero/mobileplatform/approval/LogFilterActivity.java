/*
 * Collects log filter criteria and returns them to the caller with RESULT_OK: a start and end
 * date, approval type, approval result, applicant name and an approver option. initViews loads the
 * starting values from the caller's extras. Each row opens a sub-screen with its own request code,
 * and onActivityResult turns that screen's reply back into a stored index or displayed text.
 * PlatformApp.workflowMode decides which rows show, which dates restore picks and whether the
 * 14-day limit in submit applies. Labels and indices are converted both ways through
 * ApprovalTypeLabels, ApprovalResultMapper and NotEnqueryMapper.
 */
package com.jalbero.mobileplatform.approval;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.ApprovalResultMapper;
import app.util.ApprovalTypeLabels;
import app.util.NotEnqueryMapper;
import app.util.PrefsStore;

public class LogFilterActivity extends BaseActivity {
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private RelativeLayout approvalTypeLayout;
    private RelativeLayout approvalResultLayout;
    private RelativeLayout applyUserLayout;
    private RelativeLayout notEnqueryLayout;

    private LinearLayout backButton;
    private TextView submitButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView approverText;
    private TextView approvalTypeText;
    private TextView approvalResultText;
    private TextView applyUserNameText;
    private TextView restoreButton;
    private ImageView approvalTypeImage;
    /**
     * This is the approval type fixed by the caller through "curActivityApprovalType". A value of
     * 0 lets the user change the type, and restore resets approvalType to this value.
     */
    private int currentApprovalType;
    /**
     * These fields are written only at load and by restore. submit and the date pickers use the
     * text views instead, which hold the dates actually returned.
     */
    private String startTime;
    private String endTime;
    /**
     * These three indices are what submit returns; the matching text views only show their labels,
     * converted by the mapper classes.
     */
    private int notEnquery = 0;
    private int approvalType = 0;
    private int approvalResult = 0;
    /**
     * This format supplies today's date on restore and parses both date texts in submit; text it
     * cannot parse makes submit show an error and return nothing.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private PlatformApp platformApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        platformApp = (PlatformApp) this.getApplication();
        PlatformApp.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_log_filter);
        initTitleBar();
        initViews();
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        submitButton = (TextView) findViewById(R.id.btn_submit);

        startTimeLayout = (RelativeLayout) findViewById(R.id.lay_start_time);
        endTimeLayout = (RelativeLayout) findViewById(R.id.lay_end_time);
        approvalTypeLayout = (RelativeLayout) findViewById(R.id.lay_approval_type);
        approvalResultLayout = (RelativeLayout) findViewById(R.id.lay_approval_result);
        applyUserLayout = (RelativeLayout) findViewById(R.id.lay_apply_user_name);
        notEnqueryLayout = (RelativeLayout) findViewById(R.id.lay_notenquery);

        startTimeText = (TextView) findViewById(R.id.start_time);
        endTimeText = (TextView) findViewById(R.id.end_time);
        approverText = (TextView) findViewById(R.id.apporver);
        approvalTypeText = (TextView) findViewById(R.id.approval_type);
        approvalResultText = (TextView) findViewById(R.id.approval_result);
        applyUserNameText = (TextView) findViewById(R.id.apply_user_name);
        restoreButton = (TextView) findViewById(R.id.btn_restore);
        approvalTypeImage = (ImageView) findViewById(R.id.img_approval_type);
        PrefsStore.getVersion(this);
        // Workflow mode hides the applicant row and its background view and shows the approver
        // row. Otherwise only the approver row is hidden, so the applicant name can be filtered
        // only outside workflow mode.
        if (PlatformApp.workflowMode) {
            applyUserLayout.setVisibility(View.GONE);
            findViewById(R.id.bg_applyuser).setVisibility(View.GONE);
            notEnqueryLayout.setVisibility(View.VISIBLE);
        } else {
            notEnqueryLayout.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LogFilterActivity.this, SelectDateActivity.class);
                intent.putExtra("date", startTimeText.getText().toString());
                // Request codes 8 and 9 both open SelectDateActivity; onActivityResult uses the
                // code to tell the start date from the end date.
                startActivityForResult(intent, 8);
            }
        });
        endTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LogFilterActivity.this, SelectDateActivity.class);
                intent.putExtra("date", endTimeText.getText().toString());
                startActivityForResult(intent, 9);
            }
        });
        approvalResultLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LogFilterActivity.this,
                        InputApprovalResultActivity.class);
                // The sub-screen works with indices, so the shown label is turned back into its
                // index before launch; the reply in case 11 is turned into a label again.
                int index = ApprovalResultMapper.getIndex(LogFilterActivity.this, approvalResultText.getText().toString());
                intent.putExtra("approvalResult", index);
                startActivityForResult(intent, 11);
            }
        });

        applyUserLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LogFilterActivity.this,
                        InputApplyUserNameActivity.class);
                intent.putExtra("applyUserName", applyUserNameText.getText()
                        .toString());
                // The current name is passed so the input screen can prefill it; the reply in case
                // 12 replaces the text directly, empty included.
                startActivityForResult(intent, 12);
            }
        });
        notEnqueryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LogFilterActivity.this,
                        InputApprovalapplypeople.class);
                // This row uses the same label-to-index round trip as the result row, answered in
                // case 16.
                int index = NotEnqueryMapper.getIndex(LogFilterActivity.this, approverText.getText().toString());
                intent.putExtra("notEnquery", index);
                startActivityForResult(intent, 16);
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In workflow mode restore resets to a one-month range. Otherwise both dates
                // become today, which is a span of 0 days and so passes the 14-day check in
                // submit.
                if (PlatformApp.workflowMode) {
                    setDefaultDateRange();
                } else {
                    Date now = new Date();
                    endTime = dateFormat.format(now);
                    startTime = dateFormat.format(now);
                }
                startTimeText.setText(startTime);
                endTimeText.setText(endTime);
                // The approval type returns to the caller's fixed type rather than 0, so a locked
                // type stays locked after a restore.
                approvalType = currentApprovalType;
                approvalTypeText.setText(ApprovalTypeLabels.getLabel(LogFilterActivity.this, approvalType));
                approvalResult = 0;
                approvalResultText.setText(ApprovalResultMapper.getLabel(LogFilterActivity.this, approvalResult));
                applyUserNameText.setText("");
                // 恢复为0
                notEnquery = 0;
                approverText.setText(NotEnqueryMapper.getLabel(LogFilterActivity.this, notEnquery));
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
        Intent intent = getIntent();
        // The caller supplies startTime and endTime strings, the approvalType, approvalResult and
        // notEnquery indices (defaulting to 0) and applyUserName. The dates are shown as given and
        // are checked only on submit.
        startTime = intent.getStringExtra("startTime");
        startTimeText.setText(startTime);
        endTime = intent.getStringExtra("endTime");
        endTimeText.setText(endTime);
        approvalType = intent.getIntExtra("approvalType", 0);
        approvalTypeText.setText(ApprovalTypeLabels.getLabel(LogFilterActivity.this, approvalType));
        approvalResult = intent.getIntExtra("approvalResult", 0);
        notEnquery = intent.getIntExtra("notEnquery", 0);
        approverText.setText(NotEnqueryMapper.getLabel(LogFilterActivity.this, notEnquery));

        approvalResultText.setText(ApprovalResultMapper.getLabel(LogFilterActivity.this, approvalResult));
        applyUserNameText.setText(intent.getStringExtra("applyUserName"));
        currentApprovalType = intent.getIntExtra("curActivityApprovalType", 0);

        // With a nonzero caller type the row gets no click listener, so the type cannot be
        // changed. With 0 it gets the normal title colour and opens the type picker with request
        // code 10.
        if (currentApprovalType == 0) {// 可修改审批类型
            approvalTypeText.setTextColor(getResources().getColor(R.color.content_item_title_text));
            approvalTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(LogFilterActivity.this, InputApprovalTypeActivity.class);
                    int index = ApprovalTypeLabels.getIndex(LogFilterActivity.this, approvalTypeText.getText().toString());
                    intent.putExtra("approvalType", index);
                    startActivityForResult(intent, 10);
                }
            });
        }
    }

    private void initTitleBar() {
        // Both this confirm action and the bottom submit button call submit. The back action here
        // and backButton both finish without a result, so the caller receives a cancel.
        setTitleAction(0, -11,
                getString(R.string.filter_title),null);
        setTitleAction(-1, -11, null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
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

    // 起始日期为上个月的同一天，结束日期为今天所在月的同一天
    private void setDefaultDateRange() {

        // Calendar.MONTH is zero-based, so its value is already last month's one-based number, and
        // month adds one for the current month. A MONTH of 0 (January) wraps to month 12 of the
        // previous year. Example: the 5th of March gives MONTH 2, so startTime is "<year>-02-5"
        // and endTime is "<year>-03-5".
        Calendar calendar = Calendar.getInstance(Locale.CANADA);
        int year = calendar.get(Calendar.YEAR);
        int lastMonth = calendar.get(Calendar.MONTH);
        int month = lastMonth + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int lastMonthYear;
        if (lastMonth == 0) {
            lastMonthYear = year - 1;
            lastMonth = 12;
        } else {
            lastMonthYear = year;
        }
        // Only the month is zero-padded; a day below 10 keeps a single digit.
        if (lastMonth < 10) {
            startTime = lastMonthYear + "-0" + lastMonth + "-" + day;
        } else {
            startTime = lastMonthYear + "-" + lastMonth + "-" + day;
        }
        if (month < 10) {
            endTime = year + "-0" + month + "-" + day;
        } else {
            endTime = year + "-" + month + "-" + day;
        }
    }

    private void submit() {
        try {
            Date date1 = dateFormat.parse(startTimeText.getText().toString());
            Date date2 = dateFormat.parse(endTimeText.getText().toString());
            // Whole days come from integer division of the millisecond difference. Example: start
            // on the 1st and end on the 15th gives 14 and passes, while ending on the 16th gives
            // 15 and is rejected outside workflow mode.
            long days = (date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000);
            // An end date before the start date is rejected in both modes.
            if (days < 0) {
                Toast.makeText(this, getString(R.string.dataEndError),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (days > 14 && !(PlatformApp.workflowMode)) {
                Toast.makeText(this, getString(R.string.data15),
                        Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (ParseException e1) {
            // If either date text does not parse as yyyy-MM-dd, submit stops with a toast and
            // returns nothing.
            e1.printStackTrace();
            Toast.makeText(this, getString(R.string.TimeFormatError),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // The dates are returned as the text shown, not from the startTime and endTime fields, so
        // dates chosen in the pickers are included.
        intent.putExtra("startTime", startTimeText.getText().toString());
        intent.putExtra("endTime", endTimeText.getText().toString());
        intent.putExtra("approvalType", approvalType);
        intent.putExtra("approvalResult", approvalResult);
        intent.putExtra("applyUserName", applyUserNameText.getText().toString());
        intent.putExtra("notEnquery", notEnquery);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8:// 选择起始日期
                    // These locals shadow the fields of the same name, so a picked date updates
                    // only the text view.
                    String startTime = data.getStringExtra("date");
                    startTimeText.setText(startTime);
                    break;
                case 9:// 选择结束日期
                    String endTime = data.getStringExtra("date");
                    endTimeText.setText(endTime);
                    break;
                case 10:// 选择审批类型
                    // A missing extra falls back to index 0, the same value restore uses for
                    // result and approver.
                    approvalType = data.getIntExtra("approvalType", 0);
                    approvalTypeText.setText(ApprovalTypeLabels.getLabel(LogFilterActivity.this, approvalType));
                    break;
                case 11:// 选择审批结果
                    approvalResult = data.getIntExtra("approvalResult", 0);
                    approvalResultText.setText(ApprovalResultMapper.getLabel(LogFilterActivity.this, approvalResult));
                    break;
                case 12:// 输入申请人姓名
                    String applyUserName = data.getStringExtra("applyUserName");
                    applyUserNameText.setText(applyUserName);
                    break;
                case 16:// 输入审批人
                    notEnquery = data.getIntExtra("notEnquery", 0);
                    approverText.setText(NotEnqueryMapper.getLabel(LogFilterActivity.this, notEnquery));
                    break;
                default:
                    break;
            }
        }
    }
}
