/*
 * Hosts three pages, my approvals, the approval log and the file list, in a swipeable
 * CustomViewPager with a bottom tab bar whose clicks switch pages. selectTab highlights one tab
 * and sets the header text; for the file page it also shows the right header button as an edit
 * action. The pending-approval count is fetched on a worker thread, retried once on code -2, and
 * posted to the handler as message 129. The handler forwards a copy to the home fragment's
 * refreshHandler, then updates the icon badge and BadgeIntentService or handles error codes. A
 * broadcast with the count action, registered in initView and unregistered in onDestroy, repeats
 * the query.
 */
package com.jalbero.mobileplatform.approval;

import approval.ui.ApprovalHomeFragment;
import approval.ui.ApprovalLogFragment;
import approval.ui.FileLogFragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.ui.BadgeView;
import com.jalbero.mobileplatform.util.BadgeIntentService;
import com.jalbero.mobileplatform.viewer.CustomViewPager;

import java.util.ArrayList;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.ErrorMessages;
import app.manager.BottomMenuWindow;
import app.adapter.ApprovalPagerAdapter;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

/**
 * 主页面
 */
public class ApprovalMainActivity extends BaseActivity {


    /**
     * Application object holding the approval counts read after a successful query.
     */
    private PlatformApp app;

    private int selectedTab = -1;

    /**
     * 我的审批布局
     */
    private LinearLayout myApprovalLayout;

    /**
     * 日志布局
     */
    private LinearLayout logLayout;

    /**
     * 文件布局
     */
    private LinearLayout fileLayout;

    /**
     * 我的审批图标
     */
    private ImageView myApprovalIcon;

    /**
     * 日志图标
     */
    private ImageView logIcon;

    /**
     * 文件图标
     */
    private ImageView fileIcon;

    /**
     * 我的审批文字
     */
    private TextView myApprovalText;

    /**
     * 日志文字
     */
    private TextView logText;

    /**
     * 文件文字
     */
    private TextView fileText;

    private CustomViewPager viewPager;

    /**
     * viewPager容器
     */
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * 首页页面
     */
    private ApprovalHomeFragment myApprovalFragment;

    /**
     * 日志页面
     */
    private ApprovalLogFragment logFragment;

    /**
     * 文件页面
     */
    private FileLogFragment fileFragment;

    /**
     * Count badge attached to the my-approvals tab icon.
     */
    private BadgeView badgeView;

    /**
     * Receives message 129 from queryApprovalCount; created in initView on the UI thread.
     */
    private Handler handler;

    private Dialog loadingDialog;

    /**
     * Triggers a fresh count query while the activity lives; it must stay registered only between
     * initView and onDestroy.
     */
    private BroadcastReceiver approvalCountReceiver;

    /**
     * The three fragments are built when the activity object is constructed, so the fields are
     * already set before onCreate.
     */
    public ApprovalMainActivity() {
        myApprovalFragment = ApprovalHomeFragment.newInstance(false);
        logFragment = ApprovalLogFragment.newInstance(false);
        fileFragment = FileLogFragment.newInstance(false);
    }

    /**
     * Each size setter applies one sp size to all three tab labels, so it must run after initView
     * has found the labels.
     */
    private void setTitleSizeXLarge() {
        myApprovalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        logText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        fileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    }

    private void setTitleSizeMedium() {
        myApprovalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        logText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        fileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    private void setTitleSizeLarge() {
        myApprovalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        logText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        fileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    private void setTitleSizeSmall() {
        myApprovalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        logText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        fileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    private void initTitleStyle() {
        // AppSession.fontSizeIndex selects the tab text size: 1 gives 17sp, 2 gives 14sp, 3 gives
        // 10sp, and 0 or any other value gives 12sp.
        switch (AppSession.fontSizeIndex) {
            case 1:// 超大
                setTitleSizeXLarge();
                break;
            case 2:// 加大
                setTitleSizeLarge();
                break;
            case 0:// 中等
                setTitleSizeMedium();
                break;
            case 3:// 小
                setTitleSizeSmall();
                break;
            default:
                setTitleSizeMedium();
                break;
        }
    }

    /**
     * Grays every tab so that selectTab only needs to color the chosen one.
     */
    private void resetTabColors() {
        myApprovalIcon.setImageResource(R.drawable.my_approval_no_select);
        myApprovalText.setTextColor(getResources().getColor(R.color.app_gray));
        logIcon.setImageResource(R.drawable.approval_log_no_select);
        logText.setTextColor(getResources().getColor(R.color.app_gray));
        fileIcon.setImageResource(R.drawable.file_list_no_select);
        fileText.setTextColor(getResources().getColor(R.color.app_gray));
    }

    /**
     * Must run after setContentLayout, since all views here come from that layout.
     */
    private void initView() {
        app = (PlatformApp) getApplication();
        myApprovalLayout = (LinearLayout) findViewById(R.id.lay_my_approval);
        logLayout = (LinearLayout) findViewById(R.id.lay_log);
        fileLayout = (LinearLayout) findViewById(R.id.lay_file);
        myApprovalIcon = (ImageView) findViewById(R.id.img_my_approval);
        logIcon = (ImageView) findViewById(R.id.img_log);
        fileIcon = (ImageView) findViewById(R.id.img_file);
        myApprovalText = (TextView) findViewById(R.id.tv_my_approval);
        logText = (TextView) findViewById(R.id.tv_log);
        fileText = (TextView) findViewById(R.id.tv_file);
        loadingDialog = ProgressDialogs.createLoadingDialog(this);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setCanScroll(true);
        // The list order fixes page indexes: 0 my approvals, 1 log, 2 files, matching the tab
        // clicks and selectTab.
        fragments.add(myApprovalFragment);
        fragments.add(logFragment);
        fragments.add(fileFragment);
        ApprovalPagerAdapter adapter = new ApprovalPagerAdapter(this, viewPager, fragments);
        viewPager.setAdapter(adapter);
        // Highlights the first tab and sets the header before any page change.
        selectTab(0);
        myApprovalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        logLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        // Built on the icon view, so initView must have found myApprovalIcon first.
        badgeView = new BadgeView(getBaseContext(), myApprovalIcon);
        // 角标显示在右上角
        badgeView.setBadgePosition(2);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only the reply tagged 129 by queryApprovalCount is handled.
                if (msg.what == 129) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }
                    // 通知我的审批页面更新审批数据
                    if (myApprovalFragment!=null && myApprovalFragment.refreshHandler != null){
                        // A fresh message copied from msg is sent, because msg itself is still
                        // being dispatched and cannot be queued again.
                        Message message = new Message();
                        message.copyFrom(msg);
                        myApprovalFragment.refreshHandler.sendMessage(message);
                    }

                    // arg1 holds the code from queryApprovalCount after the possible retry.
                    switch (msg.arg1) {
                        case 1:
                            if (app.getApprovalCounts() != null) {
                                // The badge text is set to the count even when it is 0; only show
                                // and hide decide whether it is visible.
                                long count = app.getApprovalCounts().getPendingCount();
                                badgeView.setText(String.valueOf(count));
                                Intent badgeIntentService = new Intent(ApprovalMainActivity.this,BadgeIntentService.class);
                                // The long count is cast to int for the service extra, so values
                                // beyond the int range would be truncated.
                                badgeIntentService.putExtra("badgeCount", (int) count);
                                startService(badgeIntentService);
                                // A nonzero count shows the badge; 0 hides it only when it is
                                // currently shown.
                                if (0 != count) {
                                    badgeView.show();
                                } else {
                                    if (badgeView.isShown()) {
                                        badgeView.hide();
                                    }
                                }
                            }
                            break;
                        // Codes 3, 4 and 8 show the localized message, call checkLockState(true),
                        // close every registered activity and start Launcher.
                        case 3:
                        case 4:
                        case 8:
                            Toast.makeText(getBaseContext(),
                                    ErrorMessages.localizeErrorCode(ApprovalMainActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                            app.checkLockState(true);
                            Intent passwordError = new Intent();
                            passwordError.setClass(ApprovalMainActivity.this, Launcher.class);
                            PlatformApp.finishAllActivities();
                            startActivity(passwordError);
                            break;
                        // Codes 6 and 7 go through the same steps as the branch above.
                        case 6:
                        case 7:
                            Toast.makeText(getBaseContext(),
                                    ErrorMessages.localizeErrorCode(ApprovalMainActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                            app.checkLockState(true);
                            Intent newversin = new Intent();
                            newversin.setClass(ApprovalMainActivity.this, Launcher.class);
                            PlatformApp.finishAllActivities();
                            startActivity(newversin);
                            break;
                        // Any other code only shows its message; the badge keeps its last value.
                        default:
                            Toast.makeText(getBaseContext(),
                                    ErrorMessages.localizeErrorCode(ApprovalMainActivity.this, msg.arg1),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        };

        approvalCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Matches the same action string added to the filter below.
                if (intent.getAction().equals("jalbero.mobileplatform.approval.query.approval.count")) {
                    loadingDialog.show();
                    queryApprovalCount();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("jalbero.mobileplatform.approval.query.approval.count");
        // Paired with unregisterReceiver in onDestroy; without that call the receiver would stay
        // registered after the activity is gone.
        registerReceiver(approvalCountReceiver, filter);


        // Initial count query when the screen opens.
        loadingDialog.show();
        queryApprovalCount();

    }

    private void queryApprovalCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; a result of -2 triggers one more attempt and no more,
                // and the last code is what gets posted.
                int returnCode = CloudServerClient.queryApprovalCount(app);
                // 超时则重试一次
                if (-2 == returnCode) {
                    returnCode = CloudServerClient.queryApprovalCount(app);
                }
                Message message = new Message();
                message.what = 129;
                message.arg1 = returnCode;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so PlatformApp.finishAllActivities can close it on the error paths.
        PlatformApp.addActivity(this);
        setContentLayout(R.layout.activity_main_approval);
        initView();
        // Called after initView because the size setters use the tab labels found there.
        initTitleStyle();
        hideToolbar();
        // Sets the shared static flag to false whenever this screen is created.
        PlatformApp.workflowMode = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
        // Releases the receiver registered in initView.
        unregisterReceiver(approvalCountReceiver);
    }

    /**
     * Public so code outside this class can move the highlight; initView calls it with 0.
     */
    public void selectTab(int index) {
        // While the bottom menu window is showing, the call changes nothing.
        if (BottomMenuWindow.getInstance(this).isShowing()) {
            return;
        }

        // 重置所有tab颜色
        resetTabColors();
        // Indexes match the fragment order in initView; any other index leaves every tab gray and
        // the header as it was.
        switch (index) {
            case 0:
                myApprovalIcon.setImageResource(R.drawable.wdsp_30);
                myApprovalText.setTextColor(getResources().getColor(R.color.seek_thumb));

                //title and menu bar
                centerText.setText(getString(R.string.my_approval_title));
                rightText.setVisibility(View.GONE);
                break;
            case 1:
                logIcon.setImageResource(R.drawable.spjl_30);
                logText.setTextColor(getResources().getColor(R.color.seek_thumb));

                //title and menu bar
                centerText.setText(getString(R.string.approval_log_title));
                rightText.setVisibility(View.GONE);
                break;
            // Only the file page shows the right header button, labeled as an edit action; the
            // other two tabs hide it.
            case 2:
                fileIcon.setImageResource(R.drawable.trans_30);
                fileText.setTextColor(getResources().getColor(R.color.seek_thumb));

                //title and menu bar
                rightText.setVisibility(View.VISIBLE);
                centerText.setText(getString(R.string.download_task_title));
                rightText.setText(getString(R.string.action_edit));
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Each field is filled only while it is null and only from a fragment of its own type, so
        // an already-set fragment is never replaced.
        if (myApprovalFragment == null && fragment instanceof ApprovalHomeFragment) {
            myApprovalFragment = (ApprovalHomeFragment) fragment;
        } else if (logFragment == null && fragment instanceof ApprovalLogFragment) {
            logFragment = (ApprovalLogFragment) fragment;
        } else if (fileFragment == null && fragment instanceof FileLogFragment) {
            fileFragment = (FileLogFragment) fragment;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase){
        // Every resource lookup in this activity, such as the tab titles and toast texts, goes
        // through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }



}
