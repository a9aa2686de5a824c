/*
 * Loads the offline log selected in the app and shows its applicant, date, start time, end time
 * and approval flow. onCreate calls initViews, which sets up the views, the loading dialog and the
 * static messageHandler, then shows the dialog and starts loadDataAsync. The worker thread calls
 * dispatchUpdate with action 3 and app.getSelectedLog(), retries while the result is -2, and posts
 * the final code with what 137. On the main thread the handler hides the dialog, then on success
 * fills the views from app.getOfflineLogDetail(); on other codes it shows a toast or restarts at
 * Launcher.
 */
package com.jalbero.mobileplatform.approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.PlatformApp;

import app.command.CloudServerClient;
import app.command.ErrorMessages;

import app.util.ProgressDialogs;
import app.util.LocaleWrapper;

public class OfflineLogDetailActivity extends Activity {
    /**
     * Static and reassigned by each new instance in initViews; the worker in loadDataAsync posts
     * its result through it.
     */
    public static Handler messageHandler;


    private Dialog loadingDialog;
    private PlatformApp app;
    private TextView applyUserName;
    private TextView applyDate;
    private TextView offlineStartTime;
    private TextView offlineEndTime;
    private TextView approvalFlow;
    private LinearLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (PlatformApp) getApplication();
        PlatformApp.addActivity(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offline_log_detail);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the dialog that the handler only hides.
        loadingDialog.dismiss();
    }


    private void initViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        applyUserName = (TextView) findViewById(R.id.apply_user_name);
        applyDate = (TextView) findViewById(R.id.apply_date);
        offlineStartTime = (TextView) findViewById(R.id.offline_start_time);
        offlineEndTime = (TextView) findViewById(R.id.offline_end_time);
        approvalFlow = (TextView) findViewById(R.id.approval_flow);

        //标题含有"Details of"时改为简短的"Details"
        if (getString(R.string.offline_detail).contains("Details of")){
            TextView textView = (TextView) findViewById(R.id.tv_offline_detail);
            textView.setText("Details");
        }

        loadingDialog = ProgressDialogs.create(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineLogDetailActivity.this.finish();
            }
        });

        // The handler must be assigned before loadDataAsync starts at the end of initViews,
        // because the worker thread posts its result through messageHandler.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 137:
                        if (loadingDialog.isShowing()) {
                            loadingDialog.hide();
                        }

                        switch (msg.arg1) {
                            case 1:
                                // Code 1 fills the views from app.getOfflineLogDetail(). Every other code
                                // leaves them unchanged.
                                fillDetails();
                                break;
                            // Codes 3, 4 and 8 get the same treatment as 6 and 7: a localized
                            // toast, checkLockState(true), finishing all registered activities and
                            // starting Launcher.
                            case 3:
                            case 4:
                            case 8:
                                Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(OfflineLogDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT).show();
                                app.checkLockState(true);
                                Intent intent = new Intent();
                                intent.setClass(OfflineLogDetailActivity.this, Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(intent);
                                break;
                            case 6:
                            case 7:
                                Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(OfflineLogDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT).show();
                                app.checkLockState(true);
                                intent = new Intent();
                                intent.setClass(OfflineLogDetailActivity.this, Launcher.class);
                                PlatformApp.finishAllActivities();
                                startActivity(intent);
                                break;
                            // Unlisted codes, including a final -2 left over after the retry
                            // window, only show the localized message; the screen stays open with
                            // its views empty.
                            default:
                                Toast.makeText(getBaseContext(),
                                        ErrorMessages.localizeErrorCode(OfflineLogDetailActivity.this, msg.arg1), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }

                super.handleMessage(msg);
            }
        };
        // Shown before the worker starts; the handler hides it whatever code arrives.
        loadingDialog.show();
        loadDataAsync();
    }



    /**
     * 显示app中保存的离线申请详情信息
     */
    private void fillDetails() {
        // Without an offline log detail, nothing is filled in and the flow text gets no click listener.
        if (app.getOfflineLogDetail() != null) {
            // All five fields come from the detail object the app holds; dispatchUpdate is
            // expected to have filled it before returning 1.
            applyUserName.setText(app.getOfflineLogDetail().getApplyUserName());
            applyDate.setText(app.getOfflineLogDetail().getApplyDate());
            offlineStartTime.setText(app.getOfflineLogDetail().getUseStartTime());
            offlineEndTime.setText(app.getOfflineLogDetail().getUseEndTime());
            approvalFlow.setText(app.getOfflineLogDetail().getApprovalFlow());

            approvalFlow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击时以Toast显示审批流程
                    Toast.makeText(OfflineLogDetailActivity.this.getApplicationContext(), app.getOfflineLogDetail().getApprovalFlow(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void loadDataAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Elapsed time is measured from before the first attempt, so the first call's own
                // duration counts toward the retry window.
                long startTime = System.currentTimeMillis();
                int r = CloudServerClient.dispatchUpdate(
                        app,
                        (byte) 3,
                        app.getSelectedLog()
                );

                long endTime = System.currentTimeMillis();
                //返回-2时在150秒内反复重试
                while (-2 == r &&
                        endTime - startTime <= 5 * 30 * 1000) {
                    r = CloudServerClient.dispatchUpdate(
                            app,
                            (byte) 3,
                            app.getSelectedLog()
                    );
                    endTime = System.currentTimeMillis();
                }

                // arg1 carries the final code; what 137 is the only value the handler in initViews
                // acts on.
                Message msg = new Message();
                msg.what = 137;
                msg.arg1 = r;
                messageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 为了实现界面的国际化，需要调用此方法
     *
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
}
