/*
 * Lets the user create a delegation, or view an existing one and change its times. onCreate reads
 * the launch intent first to choose the mode, then builds the views, the title bar and the
 * date-time picker, in that order. In create mode the assignee and process fields are filled from
 * EntrustChooseActivity results, which also replace the selectedUsers and selectedProcesses lists
 * that are later joined into the request. In details mode only the two time fields can change.
 * Both save paths check the times with AppUtils.getTimeSpan, show a loading dialog and call
 * WorkflowApi; on success they send UpdateReceiver.ACTION_ENTRUST as a local broadcast and close
 * the screen.
 */
package com.jalbero.mobileplatform.aloneApproval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.common.ShareSubBean;
import com.jalbero.mobileplatform.aloneApproval.others.TimePicker2;
import com.jalbero.mobileplatform.aloneApproval.others.UpdateReceiver;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import android.support.v4.content.LocalBroadcastManager;
import app.manager.DateUtil;
import app.model.UserTrustee;
import app.presenter.WorkflowApi;
import app.util.AppUtils;

/**
 * 新建委托或查看委托详情
 */
public class EntrustAddActivity extends BaseActivity implements OnClickListener {
    /**
     * Created once in initTimePicker and shared by both time fields; pickingField tells its
     * callback which field to fill.
     */
    private TimePicker2 timePicker;

    /**
     * Record passed in through the "entrustData" extra, null in create mode; updateEntrust changes
     * its times in place before sending it.
     */
    private UserTrustee entrustInfo;
    /**
     * Holds "beginTime" or "endTime" and is set in onClick before the picker is shown, so
     * onTimeSet writes to the field that opened the picker.
     */
    private String pickingField;
    /**
     * Snapshot taken once in initViews, with seconds, and used as the picker's start value while
     * a time field is still empty.
     */
    private String currentTime;
    /**
     * Replaced whole by each EntrustChooseActivity result and sent back to that chooser as the
     * preselection on the next visit.
     */
    private ArrayList<ShareSubBean> selectedUsers = new ArrayList<>();  // 委托给谁
    private ArrayList<ShareSubBean> selectedProcesses = new ArrayList<>();  // 委托模块

    // 标题
    private String title;
    // 界面控件
    private EditText userEdit, beginTimeEdit, endTimeEdit, processEdit;
    /**
     * Stays empty for a new delegation; readIntentData sets it to "Details", the only value other
     * code checks for.
     */
    private String mode = "";  // 界面打开模式

    /**
     * 提交新委托数据
     */
    private void submitNewEntrust() {
        // None of the four fields accepts typing, so their text comes only from the picker and the
        // chooser results; if any of them is empty, the submit stops before a request is built.
        String entrustUser = userEdit.getText().toString();
        String beginTime = beginTimeEdit.getText().toString();
        String endTime = endTimeEdit.getText().toString();
        String process = processEdit.getText().toString();
        if (entrustUser.length() <= 0 || beginTime.length() <= 0
                || endTime.length() <= 0 || process.length() <= 0) {
            ToastUtils.showErrorToast(EntrustAddActivity.this, getString(R.string.hasEmptyEntrust));
            return;
        }

        // 判断开始时间和结束时间
        try {
            // Any span other than the three error codes handled below lets the submit go on; a
            // parse failure in either string shows the same message as a zero span.
            long span = AppUtils.getTimeSpan(beginTime, endTime);
            if (span == -1) {  // 开始时间不能小于当前时间
                ToastUtils.showErrorToast(EntrustAddActivity.this, getString(R.string.DataTimeError_2));
                return;
            } else if (span == -2) { // 结束时间不能小于开始时间
                ToastUtils.showErrorToast(EntrustAddActivity.this, getString(R.string.DataTimeError_1));
                return;
            } else if (span == 0) {
                ToastUtils.showErrorToast(EntrustAddActivity.this, getString(R.string.time_error));
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtils.showErrorToast(EntrustAddActivity.this, getString(R.string.time_error));
            return;
        }

        // Joins the chosen ids with commas and cuts the trailing one, e.g. ids 3 and 7 give "3,7".
        // Processes below are sent by label, not by id.
        StringBuilder userBuf = new StringBuilder();
        for (int i = 0; i < selectedUsers.size(); i++) {
            userBuf.append(selectedUsers.get(i).getId()).append(",");
        }
        String userIdStr = userBuf.toString().
                substring(0, userBuf.length() - 1);

        StringBuilder processBuf = new StringBuilder();
        for (int i = 0; i < selectedProcesses.size(); i++) {
            processBuf.append(selectedProcesses.get(i).getLabel()).append(",");
        }
        String processLabelStr = processBuf.toString().
                substring(0, processBuf.length() - 1);

        // The loading dialog stays up until the listener below runs, and the listener hides it on
        // both outcomes.
        showLoading(getString(R.string.loading), false);
        // 发送请求提交委托人
        WorkflowApi api = new WorkflowApi(this);
        // The third argument is the fixed string "true" for every new delegation.
        api.postEntrustSet(PlatformApp.userName, userIdStr, "true",
                beginTime, endTime, processLabelStr);
        api.setEntrustSetListener(new WorkflowApi.EntrustSetListener() {
            @Override
            public void onEntrustSet(boolean success, String message) {
                // On failure the returned message is shown and the screen stays open with the
                // entered values, so the user can press the button again.
                if (success) {
                    Activity activity = EntrustAddActivity.this;
                    ToastUtils.showInfoToast(activity, activity.getString(R.string.entrustSuc));
                    // 通知界面更新
                    LocalBroadcastManager broadcastHelper = LocalBroadcastManager.getInstance(EntrustAddActivity.this);
                    Intent intent = new Intent(UpdateReceiver.ACTION_ENTRUST);
                    broadcastHelper.sendBroadcast(intent);
                    finish();
                } else {
                    ToastUtils.showErrorToast(EntrustAddActivity.this, message);
                }
                hideLoading();
            }
        });
    }

    /**
     * 修改委托记录
     */
    private void updateEntrust() {
        // In details mode with no record data, pressing the button does nothing.
        if (entrustInfo == null) return;
        // 开始和结束时间未改变时直接关闭，否则提交修改
        String beginTime = beginTimeEdit.getText().toString();
        String endTime = endTimeEdit.getText().toString();
        // The times are compared as strings, so the same moment written in a different form counts
        // as a change and is sent.
        if (beginTime.equals(entrustInfo.getBeginTime()) &&
                endTime.equals(entrustInfo.getEndTime())) {
            finish();
            return;
        }
        // 判断开始时间和结束时间
        try {
            // These are the same checks as for a new delegation, and they run only when a time has
            // actually changed.
            long span = AppUtils.getTimeSpan(beginTime, endTime);
            if (span == -1) {  // 开始时间不能小于当前时间
                ToastUtils.showErrorToast(EntrustAddActivity.this, getString(R.string.DataTimeError_2));
                return;
            } else if (span == -2) { // 结束时间不能小于开始时间
                ToastUtils.showErrorToast(EntrustAddActivity.this, getString(R.string.DataTimeError_1));
                return;
            } else if (span == 0) {
                ToastUtils.showErrorToast(EntrustAddActivity.this, getString(R.string.time_error));
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtils.showErrorToast(EntrustAddActivity.this, getString(R.string.time_error));
            return;
        }
        // The record carries the edited times for the request. A failed request puts the old
        // ones back, so pressing the button again sends the edit again.
        final String oldBeginTime = entrustInfo.getBeginTime();
        final String oldEndTime = entrustInfo.getEndTime();
        entrustInfo.setBeginTime(beginTime);
        entrustInfo.setEndTime(endTime);

        showLoading(getString(R.string.loading), false);
        // 发送请求修改委托记录
        WorkflowApi api = new WorkflowApi(this);
        // Sends the whole record, so the assignee and process go back unchanged together with the
        // new times.
        api.updateTrustee(entrustInfo);
        api.setUpdateTrusteeListener(new WorkflowApi.TrusteeUpdateListener() {
            @Override
            public void onTrusteeUpdated(boolean success, String message) {
                if (success) {
                    Activity activity = EntrustAddActivity.this;
                    ToastUtils.showInfoToast(activity, activity.getString(R.string.updateSuc));
                    // 通知界面更新
                    LocalBroadcastManager broadcastHelper = LocalBroadcastManager.getInstance(EntrustAddActivity.this);
                    Intent intent = new Intent(UpdateReceiver.ACTION_ENTRUST);
                    broadcastHelper.sendBroadcast(intent);
                    finish();
                } else {
                    entrustInfo.setBeginTime(oldBeginTime);
                    entrustInfo.setEndTime(oldEndTime);
                    ToastUtils.showErrorToast(EntrustAddActivity.this, message);
                }
                hideLoading();
            }
        });
    }

    /**
     * 读取Intent中的数据
     */
    private void readIntentData() {
        Intent intent = getIntent();
        // The extra's presence alone selects details mode. A null value leaves entrustInfo null,
        // which initViews and updateEntrust both tolerate.
        if (intent.hasExtra("entrustData")) {
            mode = "Details";
            entrustInfo = (UserTrustee) intent.getSerializableExtra("entrustData");
        }
    }

    /**
     * 初始化时间日期选择控件
     */
    private void initTimePicker() {
        TimePicker2.TimeSetListener timeSetListener = new TimePicker2.TimeSetListener() {
            @Override
            public void onTimeSet(long newTime) {
                // Both branches of onClick that open the picker set pickingField before calling
                // show, so it is not null here.
                if (pickingField.equals("beginTime"))
                    beginTimeEdit.setText(DateUtil.formatDateTime(newTime));
                else
                    endTimeEdit.setText(DateUtil.formatDateTime(newTime));
            }
        };
        // Passed to TimePicker2 as the start and end of its selectable range, to the minute.
        String startTime = "2018-01-01 00:00";
        String endTime = "2060-12-31 23:59";
        timePicker = new TimePicker2(this, timeSetListener, startTime, endTime);
        timePicker.setCancelable(true);
        timePicker.setCanceledOnTouchOutside(true);
        timePicker.setShowTime(true);
        timePicker.setShowDate(true);
    }

    /**
     * 初始化Title
     */
    private void initToolbar() {
        // Uses the title that initViews chose for the mode, so onCreate has to call initViews
        // first.
        setTitleAction(0, -11, title, null);
        setTitleAction(-1, -11, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                EntrustAddActivity.this.finish();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        userEdit = findViewById(R.id.tv_entrustUser);
        beginTimeEdit = findViewById(R.id.tv_entrustBtime);
        endTimeEdit = findViewById(R.id.tv_entrustEtime);
        processEdit = findViewById(R.id.tv_entrustProcess);
        View layoutUser = findViewById(R.id.layout_entrustUser);
        View layoutProcess = findViewById(R.id.layout_entrustProcess);
        View layoutBtime = findViewById(R.id.layout_entrustBtime);
        View layoutEtime = findViewById(R.id.layout_entrustEtime);
        layoutBtime.setOnClickListener(this);
        layoutEtime.setOnClickListener(this);

        // 设置不允许编辑
        userEdit.setKeyListener(null);
        beginTimeEdit.setOnClickListener(this);
        beginTimeEdit.setKeyListener(null);
        endTimeEdit.setOnClickListener(this);
        endTimeEdit.setKeyListener(null);
        processEdit.setKeyListener(null);

        // 当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        currentTime = sdf.format(new Date(System.currentTimeMillis()));

        // 底部布局
        View layoutBottom = findViewById(R.id.layout_bottom);
        Button btnSure = layoutBottom.findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);
        View btnCancel = layoutBottom.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        // In details mode the assignee and process rows get no click listeners and a translucent
        // dark tint, so only the times can be edited; the time listeners set above work in both
        // modes.
        if ("Details".equals(mode)) {  // 查看委托记录模式
            title = getString(R.string.entrustDetails);
            btnSure.setText(getString(R.string.update));
            layoutUser.setBackgroundColor(0x13000000);
            layoutProcess.setBackgroundColor(0x13000000);
            if (entrustInfo != null) {
                userEdit.setText(entrustInfo.getTrusteeName());
                processEdit.setText(entrustInfo.getSfProcessName());
                beginTimeEdit.setText(entrustInfo.getBeginTime());
                endTimeEdit.setText(entrustInfo.getEndTime());
            }
        } else {  // 新建委托模式
            title = getString(R.string.addCommission);
            btnSure.setText(getString(R.string.sure));
            layoutUser.setOnClickListener(this);
            layoutProcess.setOnClickListener(this);
            userEdit.setOnClickListener(this);
            processEdit.setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both choosers use request code 10. The returned ChooseType extra tells them apart, and
        // any type other than "EntrustUsers" is handled as a process result. A cancelled chooser
        // leaves the current selection and text untouched.
        if (resultCode == RESULT_OK && requestCode == 10) {
            String chooseType = data.getStringExtra("ChooseType");
            if ("EntrustUsers".equals(chooseType)) {
                selectedUsers = data.getParcelableArrayListExtra("EntrustData");
                StringBuilder buf = new StringBuilder();
                for (int i = 0; i < selectedUsers.size(); i++) {
                    // The field shows names rather than ids, joined with commas with the last
                    // comma cut, e.g. names A and B show as "A,B".
                    buf.append(selectedUsers.get(i).getName()).append(",");
                }
                String content = buf.toString();
                userEdit.setText(content.substring(0, content.length() - 1));
            } else {
                selectedProcesses = data.getParcelableArrayListExtra("EntrustData");
                StringBuilder buf = new StringBuilder();
                for (int i = 0; i < selectedProcesses.size(); i++) {
                    buf.append(selectedProcesses.get(i).getName()).append(",");
                }
                String content = buf.toString();
                processEdit.setText(content.substring(0, content.length() - 1));
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        String curTime;
        switch (view.getId()) {
            case R.id.btn_cancel:  // 返回键
                finish();
                // Called right after finish so that the closing transition is a fade.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.btn_sure:  // 底部按钮
                // The same button saves in both modes; mode chooses which request is sent.
                if ("Details".equals(mode)) {
                    updateEntrust();
                } else {
                    submitNewEntrust();
                }
                break;
            case R.id.layout_entrustUser:  // 委托人布局
            case R.id.tv_entrustUser:  // 委托人
                intent = new Intent();
                intent.setClass(this, EntrustChooseActivity.class);
                intent.putExtra("ChooseType", "EntrustUsers");
                // Hands the current selection to the chooser. Nothing is passed on the first
                // visit, while nothing has been chosen yet.
                if (selectedUsers.size() > 0) {
                    intent.putParcelableArrayListExtra("EntrustData", selectedUsers);
                }
                startActivityForResult(intent, 10);
                break;
            case R.id.layout_entrustBtime:  // 委托开始时间控件布局
            case R.id.tv_entrustBtime:  // 委托开始时间
                pickingField = "beginTime";
                curTime = beginTimeEdit.getText().toString();
                // An empty field opens the picker at the time this screen was opened.
                if (curTime.length() <= 0) {
                    curTime = currentTime;
                }
                timePicker.show(curTime);
                break;
            case R.id.layout_entrustEtime:  // 委托结束时间控件布局
            case R.id.tv_entrustEtime:
                curTime = endTimeEdit.getText().toString();
                if (curTime.length() <= 0) {
                    curTime = currentTime;
                }
                pickingField = "endTime";
                timePicker.show(curTime);
                break;
            case R.id.layout_entrustProcess:  // 委托业务布局
            case R.id.tv_entrustProcess:  // 委托业务
                intent = new Intent();
                intent.setClass(this, EntrustChooseActivity.class);
                intent.putExtra("ChooseType", "EntrustProcess");
                if (selectedProcesses.size() > 0) {
                    intent.putParcelableArrayListExtra("EntrustData", selectedProcesses);
                }
                startActivityForResult(intent, 10);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_entrust_add);
        // readIntentData must run first, because initViews branches on mode and fills the fields
        // from entrustInfo.
        readIntentData();
        initViews();
        initToolbar();
        // The picker is built last; only a click on a time field, after onCreate, uses it.
        initTimePicker();
    }
}
