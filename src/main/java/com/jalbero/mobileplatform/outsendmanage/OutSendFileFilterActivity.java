/*
 * Lets the user set filters for the outgoing-file list: a start and end date, a file name and,
 * when PlatformApp.outSendDeptPower is on, a department and owner. initViews fills the fields from
 * the launching Intent's extras and wires the buttons. Tapping a date row opens
 * InputUseDateTimeActivity, and onActivityResult writes the picked value back into the matching
 * text view. submitFilter checks the date span, then returns all five values as result extras and
 * finishes. A "FilterMode" extra of "Record" cuts the form down to the two dates.
 */
package com.jalbero.mobileplatform.outsendmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.approval.InputUseDateTimeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 外发文件过滤条件设置
 */
public class OutSendFileFilterActivity extends BaseActivity {
    private PlatformApp app;
    private LinearLayout backButton;
    private TextView submitButton, restoreButton;
    private RelativeLayout startTimeLayout, endTimeLayout, depRelativeLayout, fabricatorRelativeLayout;
    private LinearLayout depLayout, fabricatorLayout, nameLayout;
    private TextView startTimeText, endTimeText, startTimeLabel, endTimeLabel;
    private EditText nameEdit, depEdit, fabricatorEdit;
    /**
     * Only the date part is parsed. SimpleDateFormat.parse reads from the start of the text and
     * ignores anything after the day, so a value that also carries a time still parses.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Copies of the incoming extras, used only to seed the form. submitFilter reads the views
     * instead, so edits never flow back into these fields.
     */
    private String startTime, endTime;
    String filename = "";
    String department = "";
    String fabricator = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers with PlatformApp before the base onCreate runs, then loads the layout.
        // initViews must come after setContentLayout because it looks up every view by id.
        app = (PlatformApp) getApplication();
        PlatformApp.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_outsendfilelog_filter);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        // Three title actions: the title text with no listener, a back action that only finishes,
        // and a confirm action that runs submitFilter, the same path btn_submit takes.
        setTitleAction(0, -11,
                getString(R.string.filter_title), null);
        setTitleAction(-1, -11, null,
                new OnClickListener() {
                    public void onClick(View arg0) {
                        // Finishing without setResult leaves the result as RESULT_CANCELED, so the
                        // caller keeps its current filters.
                        finish();
                    }
                }
        );
        setTitleAction(1, -11, getString(R.string.sure),
                new OnClickListener() {
                    public void onClick(View v) {
                        submitFilter();
                    }
                }
        );
    }

    /**
     * Returns the form only when both dates parse and the end falls 0 to 14 whole days after the
     * start. Otherwise it shows a toast and the screen stays open for correction.
     */
    private void submitFilter() {
        try {
            Date startTimeDate = dateFormat.parse(startTimeText.getText().toString());
            Date endTimeDate = dateFormat.parse(endTimeText.getText().toString());
            // The millisecond difference is divided by 86,400,000 and truncated. Day 2 to day 16
            // of a month gives 14 and passes, while day 2 to day 17 gives 15 and is rejected. An
            // end before the start gives a negative count.
            long diffTimeDay = (endTimeDate.getTime() - startTimeDate.getTime()) / (1000 * 60 * 60 * 24);
            if (diffTimeDay < 0) {
                Toast.makeText(this, getString(R.string.dataEndError), Toast.LENGTH_SHORT).show();
                return;
            }
            if (diffTimeDay > 14) {
                Toast.makeText(this, getString(R.string.data15), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.putExtra("startTime", startTimeText.getText().toString());
            intent.putExtra("endTime", endTimeText.getText().toString());
            intent.putExtra("filename", nameEdit.getText().toString());
            // Department and owner are read even when their views are hidden, so the caller always
            // receives all five extras as non-null strings.
            intent.putExtra("department", depEdit.getText().toString());
            intent.putExtra("fabricator", fabricatorEdit.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("startTime", startTimeText.getText().toString());
        intent.putExtra("endTime", endTimeText.getText().toString());
        intent.putExtra("filename", nameEdit.getText().toString());
        intent.putExtra("department", depEdit.getText().toString());
        intent.putExtra("fabricator", fabricatorEdit.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initViews() {
        Intent intent = getIntent();
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        startTimeLayout = (RelativeLayout) findViewById(R.id.lay_start_time);
        endTimeLayout = (RelativeLayout) findViewById(R.id.lay_end_time);
        startTimeText = (TextView) findViewById(R.id.start_time);
        endTimeText = (TextView) findViewById(R.id.end_time);
        startTimeLabel = (TextView) findViewById(R.id.textView13);
        endTimeLabel = (TextView) findViewById(R.id.textView14);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        depEdit = (EditText) findViewById(R.id.edit_dep);
        fabricatorEdit = (EditText) findViewById(R.id.edit_fabricator);
        depRelativeLayout = (RelativeLayout) findViewById(R.id.rlay_dep);
        fabricatorRelativeLayout = (RelativeLayout) findViewById(R.id.rlay_fabricator);
        depLayout = (LinearLayout) findViewById(R.id.lay_dep);
        fabricatorLayout = (LinearLayout) findViewById(R.id.lay_fabricator);
        nameLayout = (LinearLayout) findViewById(R.id.lay_name);
        // Missing extras arrive as null. The name field here, and the department and owner fields
        // below, turn null into an empty string before display.
        filename = intent.getStringExtra("filename");
        department = intent.getStringExtra("department");
        fabricator = intent.getStringExtra("fabricator");
        nameEdit.setText(filename == null ? "" : filename);
        // Department and owner fields are shown and filled only when PlatformApp.outSendDeptPower is
        // set. When hidden they are still read on submit.
        if (PlatformApp.outSendDeptPower) {
            depLayout.setVisibility(View.VISIBLE);
            fabricatorLayout.setVisibility(View.VISIBLE);
            depRelativeLayout.setVisibility(View.VISIBLE);
            fabricatorRelativeLayout.setVisibility(View.VISIBLE);
            depEdit.setVisibility(View.VISIBLE);
            fabricatorEdit.setVisibility(View.VISIBLE);
            depEdit.setText(department == null ? "" : department);
            fabricatorEdit.setText(fabricator == null ? "" : fabricator);
        } else {
            depLayout.setVisibility(View.GONE);
            fabricatorLayout.setVisibility(View.GONE);
            depRelativeLayout.setVisibility(View.GONE);
            fabricatorRelativeLayout.setVisibility(View.GONE);
            depEdit.setVisibility(View.GONE);
            fabricatorEdit.setVisibility(View.GONE);
        }

        restoreButton = (TextView) findViewById(R.id.btn_restore);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Request codes 2 and 3 tell onActivityResult which date a picker result belongs to. The
        // same code and the current text are also sent as extras.
        startTimeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OutSendFileFilterActivity.this,
                        InputUseDateTimeActivity.class
                );
                intent.putExtra("requestCode", 2);
                intent.putExtra("useDateTime", startTimeText.getText().toString());
                startActivityForResult(intent, 2);
            }
        });
        endTimeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(
                        OutSendFileFilterActivity.this,
                        InputUseDateTimeActivity.class
                );
                intent.putExtra("requestCode", 3);
                intent.putExtra("useDateTime", endTimeText.getText().toString());
                startActivityForResult(intent, 3);
            }
        });
        restoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the form without submitting. The no-limit text is what the caller later
                // maps to open-ended date bounds.
                startTimeText.setText(getString(R.string.noLimit));
                endTimeText.setText(getString(R.string.noLimit));
                nameEdit.setText("");
                depEdit.setText("");
                fabricatorEdit.setText("");
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFilter();
            }
        });
        // Dates are shown exactly as received, with no null check. The caller sends its no-limit
        // text whenever it has no stored date.
        startTime = intent.getStringExtra("startTime");
        startTimeText.setText(startTime);
        endTime = intent.getStringExtra("endTime");
        endTimeText.setText(endTime);
        // "Record" mode leaves only the two dates and relabels them as request times. It runs
        // after the outSendDeptPower block, so it hides department and owner either way.
        String FilterMode = intent.getStringExtra("FilterMode");
        if (FilterMode != null && FilterMode.trim().equals("Record")) {
            depLayout.setVisibility(View.GONE);
            depRelativeLayout.setVisibility(View.GONE);
            depEdit.setVisibility(View.GONE);
            fabricatorRelativeLayout.setVisibility(View.GONE);
            nameEdit.setVisibility(View.GONE);
            fabricatorLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            startTimeLabel.setText(getString(R.string.req_starttime));
            endTimeLabel.setText(getString(R.string.req_endtime));
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves both dates untouched. Only codes 2 and 3 write, each to its
        // own field, and any other code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    startTimeText.setText(data.getStringExtra("useDateTime"));
                    break;
                case 3:
                    endTimeText.setText(data.getStringExtra("useDateTime"));
                    break;
                default:
                    break;
            }
        }
    }

}
