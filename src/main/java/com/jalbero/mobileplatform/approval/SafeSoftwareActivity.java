/*
 * Shows the safe software list for the current approval, fetched by
 * CloudServerClient.listSafeSoftware on a background thread. The thread reports only a result
 * code, posted as message 142 to the static handler. The handler stops the refresh header and
 * dialog, then does one of three things: shows app.getSafeSoftwareList(), sends the user back to
 * Launcher after closing all activities, or clears the list so the empty view shows. The entries
 * live in PlatformApp rather than in this activity. A tapped row is stored there before
 * SafeSoftwareDetailActivity opens.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.Launcher;
import com.jalbero.mobileplatform.PlatformApp;

import app.approval.file.UploadInfo;
import app.command.CloudServerClient;
import app.command.ErrorMessages;
import app.adapter2.SafeSoftwareAdapter;
import app.util.LocaleWrapper;
import app.util.ProgressDialogs;

/**
 * Shows app.getSafeSoftwareList(). It loads once on open and again on every pull-to-refresh.
 */
public class SafeSoftwareActivity extends Activity {
    private LinearLayout backButton;
    private PullToRefreshListView listView;
    private SafeSoftwareAdapter softwareAdapter;
    private LinearLayout emptyLayout;
    private Dialog loadingDialog;
    /**
     * Static so the worker thread can reach it through the class. Each new instance replaces it in
     * initViews, so results go to the most recently created screen.
     */
    public static Handler handler;
    /**
     * Set in onCreate before initViews, because the listeners and the handler read the list and
     * the selection through it.
     */
    private PlatformApp app;

    private void initViews() {
        backButton=findViewById(R.id.btn_back);
        listView=findViewById(R.id.lv_safe_software);
        emptyLayout=findViewById(R.id.lay_no_data);
        loadingDialog = ProgressDialogs.create(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        softwareAdapter=new SafeSoftwareAdapter(SafeSoftwareActivity.this);
        listView.setAdapter(softwareAdapter);
        // With no rows, the empty layout shows in place of the list.
        listView.setEmptyView(emptyLayout);
        // A pull shows the dialog as well as the refresh header. The handler closes both when the
        // result arrives.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadingDialog.show();
                loadSoftwareList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one past the index in getSafeSoftwareList(), so the first
                // item arrives as position 1.
                UploadInfo safeSoftware=app.getSafeSoftwareList().get(position-1);
                // The detail screen reads the selection from app.getSelectedSafeSoftware(), not from the
                // intent.
                app.setSelectedSafeSoftware(safeSoftware);
                Intent intent=new Intent();
                intent.setClass(SafeSoftwareActivity.this,SafeSoftwareDetailActivity.class);
                startActivity(intent);
            }
        });

        // Created on the main thread with no looper argument, so handleMessage runs on the main
        // thread and may update views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 142) {
                    //停止刷新
                    if(listView.isRefreshing()){
                        listView.onRefreshComplete();
                    }
                    //关闭加载状态
                    if(loadingDialog.isShowing()){
                        loadingDialog.hide();
                    }
                    // arg1 carries the result code from listSafeSoftware. Code 1 refreshes the
                    // adapter from the shared list.
                    switch (msg.arg1) {
                        case 1:
                            if(app.getSafeSoftwareList()!=null){
                                softwareAdapter.setItems(app.getSafeSoftwareList());
                                softwareAdapter.notifyDataSetChanged();
                            }
                            break;
                        // These codes and 6 and 7 below take the same steps: show the localized
                        // error, call checkLockState(true), close the activities through
                        // PlatformApp.finishAllActivities and restart at Launcher.
                        case 3:
                        case 4:
                        case 8:
                            Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(SafeSoftwareActivity.this , msg.arg1), Toast.LENGTH_SHORT).show();
                            app.checkLockState(true);
                            Intent intent = new Intent();
                            intent.setClass(SafeSoftwareActivity.this, Launcher.class);
                            PlatformApp.finishAllActivities();
                            startActivity(intent);
                            break;
                        case 6:
                        case 7:
                            Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(SafeSoftwareActivity.this , msg.arg1), Toast.LENGTH_SHORT).show();
                            app.checkLockState(true);
                            Intent intent2 = new Intent();
                            intent2.setClass(SafeSoftwareActivity.this, Launcher.class);
                            PlatformApp.finishAllActivities();
                            startActivity(intent2);
                            break;
                        // Any other code shows its message and empties the shared list, so old
                        // rows disappear and the empty view shows.
                        default:
                            Toast.makeText(getBaseContext(), ErrorMessages.localizeErrorCode(SafeSoftwareActivity.this , msg.arg1), Toast.LENGTH_SHORT).show();
                            if(app.getSafeSoftwareList()!=null){
                                app.getSafeSoftwareList().clear();
                                softwareAdapter.setItems(app.getSafeSoftwareList());
                                softwareAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        // The first load starts only after the handler exists, since the worker posts its result
        // to it.
        loadingDialog.show();
        loadSoftwareList();
    }


    /**
     * 获取安全软件列表
     */
    private void loadSoftwareList() {
        // listSafeSoftware runs off the main thread. Its result code is handed back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking call with the current approval, run here to keep it off the main
                // thread.
                int result = CloudServerClient.listSafeSoftware(app, app.getCurrentApproval());
                // 把结果发送给主线程，通知它更新界面
                Message msg = new Message();
                msg.what = 142;
                msg.arg1 = result;
                SafeSoftwareActivity.handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_safe_software);
        app = (PlatformApp) getApplication();
        PlatformApp.addActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity's window.
        loadingDialog.dismiss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleWrapper, so resources are looked up through the
        // wrapped context.
        super.attachBaseContext(LocaleWrapper.wrapContext(newBase));
    }
}
