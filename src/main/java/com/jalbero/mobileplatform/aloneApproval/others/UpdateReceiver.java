/*
 * A broadcast receiver built around either an Activity or a Fragment that turns app-wide action
 * strings into calls on the screen it holds. The caller registers it with the filter from
 * createFilter. onReceive picks a branch by action, then checks the concrete type of the held
 * screen, so an action only does something for the screen types named in its branch. Each
 * constructor sets only one of activity and fragment.
 */
package com.jalbero.mobileplatform.aloneApproval.others;

import approval.ui.ApprovalHomeFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import com.jalbero.mobileplatform.MainActivity;
import com.jalbero.mobileplatform.SettingActivity;
import com.jalbero.mobileplatform.aloneApproval.DecodeApprovalActivity;
import com.jalbero.mobileplatform.aloneApproval.EntrustApprovalActivity;

import app.util.DebugLog;

public class UpdateReceiver extends BroadcastReceiver {

    /**
     * Senders must use these exact strings, since onReceive compares them with equals.
     */
    public static String ACTION_UPDATE = "action_update";
    public static String ACTION_UPDATE_APPROVAL_BADGE = "action_update_ApprovalBadge";
    public static String ACTION_ONLINE = "action_online";
    public static String ACTION_OFFLINE_MODEL = "action_offlineModel";
    public static String ACTION_ENTRUST = "action_Entrust";
    public static String ACTION_MODULE = "action_Module";
    public static String ACTION_SYNC = "action_sync";
    /**
     * Null when the receiver was built with an Activity, and activity is null when it was built
     * with a Fragment.
     */
    private Fragment fragment;
    private Activity activity;

    public UpdateReceiver(Activity activity) {
        super();
        this.activity = activity;
    }

    public UpdateReceiver(Fragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Returns a new filter on each call, listing the actions to register this receiver for.
     */
    public IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE);
        filter.addAction(ACTION_UPDATE_APPROVAL_BADGE);
        filter.addAction(ACTION_ONLINE);
        filter.addAction(ACTION_OFFLINE_MODEL);
        filter.addAction(ACTION_ENTRUST);
        filter.addAction(ACTION_MODULE);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are ignored.
        if (action == null) {
            return;
        }
        // Both checks run, but only one of activity and fragment is set, so at most one screen
        // reloads.
        if (action.equals(ACTION_UPDATE)) {
            // 处理更新待办事项类型的广播
            if (activity instanceof DecodeApprovalActivity) {
                // 更新待办
                ((DecodeApprovalActivity) activity).reload();
                DebugLog.logDebugTag("---广播", "DecodeApprovalActivity_initData");
            }
            if (fragment instanceof ApprovalHomeFragment) {
                ((ApprovalHomeFragment) fragment).requestCounts();
                DebugLog.logDebugTag("---广播", "MainApprovalFragment_initData");
            }
        } else if (action.equals(ACTION_UPDATE_APPROVAL_BADGE)) {
            // 处理更新审批事项类型的广播
            if (fragment instanceof ApprovalHomeFragment) {
                // 更新角标
                final int aloneProcessType = intent.getIntExtra("AloneProcessType", 0);
                // Missing extras default to 0, so a bare broadcast calls setCount(0, 0).
                final int aloneProcessTotalNum = intent.getIntExtra("AloneProcessTotalNum", 0);
                ((ApprovalHomeFragment) fragment).setCount(aloneProcessType, aloneProcessTotalNum);
                DebugLog.logDebugTag("---广播", "AloneProcessType:" + aloneProcessType + ",aloneProcessTotalNum:" + aloneProcessTotalNum);
            }
        } else if (action.equals(ACTION_OFFLINE_MODEL)) {
            // 离线模式的广播
            if (activity instanceof MainActivity) {
                // 主页的广播
                long remainOfflineTime = intent.getLongExtra("remainOfflineTime", 0);
                // A positive remaining time shows the countdown and returns early; 0 or a missing
                // extra, for example, calls checkLoginAndStart instead.
                if (remainOfflineTime > 0) {
                    ((MainActivity) activity).showOfflineRemaining(remainOfflineTime);
                    return;
                } else {
                    ((MainActivity) activity).checkLoginAndStart();
                    DebugLog.logDebugTag("---广播", "MainActivity_exitOfflineModel");
                }
            }
            // SettingActivity gets the value without a check, so 0 is passed on as is.
            if (activity instanceof SettingActivity) {
                // 设置页的广播
                long remainOfflineTime = intent.getLongExtra("remainOfflineTime", 0);
                ((SettingActivity) activity).showOfflineRemaining(remainOfflineTime);
                DebugLog.logDebugTag("---广播", "SettingActivity_exitOfflineModel");
            }
        } else if (action.equals(ACTION_ENTRUST)) {
            // Entrust broadcasts only refresh the entrust screen's current fragment.
            if (activity instanceof EntrustApprovalActivity) {
                // 审批委托更新
                ((EntrustApprovalActivity) activity).refreshCurrentFragment();
                DebugLog.logDebugTag("---广播", "EntrustApprovalActivity_refreshData");
            }
        } else if (action.equals(ACTION_MODULE)) {
            // Module broadcasts only refresh the main screen's grid.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).refreshGridView();
            }
        }
    }

}
