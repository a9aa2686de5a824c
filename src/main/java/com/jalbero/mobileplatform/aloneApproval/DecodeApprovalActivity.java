/*
 * Lists pending approval tasks of one kind, chosen by the approvalType intent extra, and lets the
 * user approve or refuse several at once. Loading runs in two steps: WorkflowApi returns a page of
 * runtime tasks, then one variables request goes out per task, and each variables response may add
 * a DecodeBean to items; when all expected responses are in, the list is sorted newest first.
 * pendingCount and completedCount track expected and received callbacks for both loading and batch
 * submission, and a finished submission starts over through reload. More pages load when scrolling
 * stops at the end of a full page, and the total is sent as a local broadcast.
 */
package com.jalbero.mobileplatform.aloneApproval;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.others.UpdateReceiver;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.adapter.ApprovalSelectAdapter;
import app.manager.BottomMenuWindow;
import app.model.ApiConstants;
import app.model.ApprovalItem;
import app.model.DecodeBean;
import app.model.ProcessVariable;
import app.presenter.WorkflowApi;

import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DecodeApprovalActivity extends BaseActivity implements
        WorkflowApi.RuntimeTaskListener ,
        WorkflowApi.VariablesListener ,
        AbsListView.OnScrollListener ,
        WorkflowApi.TaskSubmitListener{
    /**
     * Backing list handed to listAdapter through setItems, so rows added here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<DecodeBean> items = new ArrayList<>();

    private TextView emptyView;

    private ApprovalSelectAdapter listAdapter;
    /**
     * Expected and received callback counts. Both the variables load and batch submission use
     * them, and they are reset to zero when a round completes or a new one starts.
     */
    private int pendingCount,completedCount;

    private WorkflowApi approvalPresenter;
    private int approvalType;
    private String title = "",approvalCode;

    private View bottomView;
    private View topAnchorView;
    /**
     * The pageCount value from onRuntimeTasks; paging stops once the row count reaches it.
     */
    private int totalCount;
    private UpdateReceiver updateReceiver;

    /**
     * Row count when paging was last checked, so stopping again at the end of an unchanged list
     * does not repeat the request.
     */
    private int lastLoadedCount;

    /**
     * Limits the badge broadcast to one per load, until a completed batch submission clears it.
     */
    boolean broadcastSent =false;


    /**
     * Reads the current mode from rightText. While it shows the edit label, the bottom menu opens
     * with refuse, agree and select-all actions; otherwise edit mode closes, the menu is reset and
     * the selection cleared. Does nothing while the list is empty.
     */
    private void toggleEditMode() {
        if (items.size() == 0) {
            return;
        }
        final BottomMenuWindow menu = BottomMenuWindow.getInstance(this);
        if (getString(R.string.action_edit).equals(rightText.getText().toString())) {
            rightText.setText(getString(R.string.action_cancel));
            bottomView.setVisibility(View.VISIBLE);
            menu.setVisibleButtons(2);
            listAdapter.notifyDataSetChanged();
            menu.setFirstButton(getString(R.string.refuse), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A batch must hold between 1 and ApiConstants.maxSelection items; outside
                    // that range a toast explains why and nothing is sent.
                    if (listAdapter.getSelectedItems().size() == 0) {
                        ToastUtils.showInfoToast(DecodeApprovalActivity.this, getString(R.string.selector_approval));
                        return;
                    } else if (listAdapter.getSelectedItems().size() > ApiConstants.maxSelection) {
                        ToastUtils.showInfoToast(DecodeApprovalActivity.this, String.format(getString(R.string.approval_max), ApiConstants.maxSelection));
                        return;
                    }
                    final ConfirmDialog confirmDialog = new ConfirmDialog(DecodeApprovalActivity.this);
                    confirmDialog.setTitle(R.string.note);
                    confirmDialog.setMessage(getString(R.string.refuse_note));
                    confirmDialog.setNegativeListener(null);
                    confirmDialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLoading(getString(R.string.approvaling), false);
                            HashMap<Integer, DecodeBean> selectedItems = listAdapter.getSelectedItems();
                            // One onTaskSubmitted callback is expected per selected task, so the
                            // batch is complete when completedCount reaches this size.
                            pendingCount = selectedItems.size();
                            for (Map.Entry<Integer, DecodeBean> entry : selectedItems.entrySet()) {
                                DecodeBean selected = entry.getValue();
                                approvalPresenter.submitTask(PlatformApp.userName, getString(R.string.refuse), false, selected.getTaskId());
                            }
                            confirmDialog.dismiss();
                        }
                    });
                }
            });
            menu.setSecondButton(getString(R.string.agree), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listAdapter.getSelectedItems().size() == 0) {
                        ToastUtils.showToastText(DecodeApprovalActivity.this, 0, getString(R.string.selector_approval));
                        return;
                    } else if (listAdapter.getSelectedItems().size() > ApiConstants.maxSelection) {
                        ToastUtils.showInfoToast(DecodeApprovalActivity.this, String.format(getString(R.string.approval_max), ApiConstants.maxSelection));
                        return;
                    }
                    final ConfirmDialog confirmDialog = new ConfirmDialog(DecodeApprovalActivity.this);
                    confirmDialog.setTitle(R.string.note);
                    confirmDialog.setMessage(getString(R.string.agree_note));
                    confirmDialog.setNegativeListener(null);
                    confirmDialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLoading(getString(R.string.approvaling), false);
                            HashMap<Integer, DecodeBean> selectedItems = listAdapter.getSelectedItems();
                            // Same counting as the refuse path, but with the agree label and the
                            // approval flag set to true.
                            pendingCount = selectedItems.size();
                            for (Map.Entry<Integer, DecodeBean> entry : selectedItems.entrySet()) {
                                DecodeBean selected = entry.getValue();
                                approvalPresenter.submitTask(PlatformApp.userName, getString(R.string.agree), true, selected.getTaskId());
                            }
                            confirmDialog.dismiss();
                        }
                    });
                }
            });

            menu.setSelectAllListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the menu's checked state; selectAll receives the state the menu had
                    // before the flip.
                    if (menu.isAllChecked()) {
                        menu.setAllChecked(false);
                        listAdapter.selectAll(true);
                    } else {
                        menu.setAllChecked(true);
                        listAdapter.selectAll(false);
                    }

                }
            });
            menu.showAtLocation(topAnchorView);
        } else {
            rightText.setText(getString(R.string.action_edit));
            bottomView.setVisibility(View.GONE);
            // Leaving edit mode resets the menu only if it is still showing.
            if (menu.isShowing()) {
                menu.reset();
            }
            if (listAdapter != null) {
                listAdapter.selectAll(false);
                listAdapter.clearSelection();
            }

        }

    }

    /**
     * Registers with the local broadcast manager using the receiver's own filter; onDestroy
     * unregisters it.
     */
    private void registerUpdateReceiver() {
        updateReceiver = new UpdateReceiver(this);
        IntentFilter intentFilter = updateReceiver.createFilter();
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
    }

    private void initPresenter() {
        approvalPresenter = new WorkflowApi(this);
        approvalPresenter.setRuntimeTaskListener(this);
        approvalPresenter.setVariablesListener(this);
        approvalPresenter.setSubmitTaskListener(this);
    }

    private void initApprovalType() {
        // A missing extra counts as 1. Each approval type and its matching self-approval type
        // share one operation code and title, and unknown values fall back to the decryption ones.
        approvalType = getIntent().getIntExtra("approvalType", 1);
        switch (approvalType) {
            case 1://1 文件解密申请审批
            case 17: {//17 自审 文件解密申请
                approvalCode = ApiConstants.fileDecryptOp;
                title = getString(R.string.decryption_title);
                break;
            }
            case 2://2 文件打印外发申请审批
            case 18: {//18文件打印外发申请
                approvalCode = ApiConstants.printOutsendOp;
                title = getString(R.string.print_out_title);
                break;
            }
            case 3://3 脱机操作申请审批
            case 19: {//19 自审 脱机操作申请
                approvalCode = ApiConstants.offlineOp;
                title = getString(R.string.offline_title);
                break;
            }
            case 4://4 文件外发申请审批
            case 20: {//20 自审 文件外发申请
                approvalCode = ApiConstants.outSendOp;
                title = getString(R.string.out_title);
                break;
            }
            case 6://6 文件变密申请审批
            case 22: {//22 自审 文件变密申请
                approvalCode = ApiConstants.changeFileLevelOp;
                title = getString(R.string.dense_title);
                break;
            }
            case 7://7 文件打印申请审批
            case 23: {//23 自审 文件打印申请
                approvalCode = ApiConstants.filePrintOp;
                title = getString(R.string.print_title);
                break;
            }
            case 8://8 文件解除读取权限申请审批
            case 24: {//24 自审 文件解除读取权限申请
                approvalCode = ApiConstants.fileRelieveOp;
                title = getString(R.string.readperm_title);
                break;
            }
            case 9: //9 取消文件水印申请
            case 25: {//25 自审 取消文件水印申请
                approvalCode = ApiConstants.cancelWatermarkOp;
                title = getString(R.string.cancelwritemark_title);
                break;
            }
            case 10://10 敏感文件外发申请审批
            case 26: {//26自审 敏感文件外发申请
                approvalCode = ApiConstants.sensitiveOutSendOp;
                title = getString(R.string.sensitiveFileOutSend);
                break;
            }
            default: {//0或其他
                approvalCode = ApiConstants.fileDecryptOp;
                title = getString(R.string.decryption_title);
                break;
            }


        }
        // Drops an 'Approval of ' prefix, so a title such as 'Approval of Printing' becomes
        // 'Printing'.
        if (title.contains("Approval of")) {
            title = title.replace("Approval of ", "");
        }
    }

    /**
     * Needs title from initApprovalType. -11 means no icon, and the back slot gets a null label,
     * which setLeftTitle shows with the default back icon.
     */
    private void initTitleBar() {
        setTitleAction(0, -11, title, null);

        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleAction(1, -11, getString(R.string.action_edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
    }

    private void initViews() {
        emptyView = (TextView) findViewById(R.id.viewEempty);

        bottomView = findViewById(R.id.viewBottom);
        topAnchorView = findViewById(R.id.topAnchor);
        // The pull gesture's own spinner is stopped at once; reload shows the activity's loading
        // overlay instead.
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //隐藏下拉刷新的进度条
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                reload();
            }
        });


        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        // The adapter takes approvalCode, so initApprovalType must run before this.
        listAdapter = new ApprovalSelectAdapter(this,listView);
        listAdapter.setItems(items);
        listAdapter.setApprovalType(approvalCode);
        listView.setAdapter(listAdapter);

    }

    /**
     * Shows the empty text only when items is empty, then refreshes the list.
     */
    private void updateEmptyView() {
        emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the type and total once; later pages do not resend it until onTaskSubmitted clears
     * broadcastSent.
     */
    private void broadcastProgress() {
        if (!broadcastSent){
            Intent intent = new Intent(UpdateReceiver.ACTION_UPDATE_APPROVAL_BADGE);
            intent.putExtra("AloneProcessType", approvalType);
            intent.putExtra("AloneProcessTotalNum", totalCount);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            broadcastSent =true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformApp.addActivity(this);
        // Order matters: setContentLayout attaches the views initViews looks up, initApprovalType
        // supplies approvalCode and title, and initPresenter must precede reload, which sends the
        // first request.
        setContentLayout(R.layout.layout_refreshlistview);
        initApprovalType();
        initViews();
        initTitleBar();
        initPresenter();

        reload();
        registerUpdateReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors while unregistering are printed and ignored.
        if (updateReceiver!=null){
            try {
                LocalBroadcastManager.getInstance(DecodeApprovalActivity.this).unregisterReceiver(updateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An open bottom menu is reset when the activity is destroyed.
        if (BottomMenuWindow.getInstance(this).isShowing()) {
            BottomMenuWindow.getInstance(this).reset();
        }
    }

    /**
     * Clears rows, selection and all counters, then requests the first page at offset 0. If edit
     * mode is open it is closed and the edit label restored.
     */
    public void reload() {
        items.clear();
        listAdapter.clearSelection();
        completedCount = 0;
        pendingCount = 0;
        lastLoadedCount =0;
        showLoading(getString(R.string.loading), false);
        approvalPresenter.getRuntimeTasks(PlatformApp.userName, approvalCode, 0);
        if (BottomMenuWindow.getInstance(this).isShowing()) {
            rightText.setText(getString(R.string.action_edit));
            BottomMenuWindow.getInstance(this).reset();
            bottomView.setVisibility(View.GONE);
        }

    }


    @Override
    public void onRuntimeTasks(ArrayList<ApprovalItem> runtimeTasks, String processDefinitionName, int pageCount, String message) {
         // Stored as the total that paging compares row counts against.
         totalCount = pageCount;
        broadcastProgress();
        // With no tasks, no onVariables call will follow, so the overlay is hidden here.
        if (runtimeTasks.size()==0){
            hideLoading();
        }
        // Each task below triggers one onVariables call, counted against this size.
        pendingCount = runtimeTasks.size();
        for (int i = 0; i < runtimeTasks.size(); i++) {
            HashMap<String, String> tags = new HashMap<>();
            tags.put("processDefinitionId", runtimeTasks.get(i).getProcessDefinitionId());
            tags.put("processInstanceId", runtimeTasks.get(i).getProcessInstanceId());
            tags.put("taskId", runtimeTasks.get(i).getTaskId());
            tags.put("starterName", runtimeTasks.get(i).getStarterName());
            // The 'T' between the date and time parts becomes a space.
            tags.put("createTime", runtimeTasks.get(i).getCreateTime().replace("T"," "));
            approvalPresenter.getVariables(runtimeTasks.get(i).getTaskId(), tags);
        }

        // Runs before any variable responses arrive, so it reflects only the rows already in
        // items.
        updateEmptyView();
    }

    @Override
    public void onVariables(ArrayList<ProcessVariable> processVariables, String message) {
        // Every response counts toward completion, even one with no variables, which adds no row.
        completedCount++;
        if (processVariables.size() > 0) {
            // Only the first variable's value is used to build the row.
            DecodeBean decodeBean = new DecodeBean(processVariables.get(0).getValue());
            items.add(decodeBean);
        }

        // The last expected response hides the overlay, resets the counters and sorts the whole
        // list, earlier pages included. For example, with three tasks the third response triggers
        // this. createTime strings are compared in descending order, so the newest time comes
        // first when all times share one format.
        if (completedCount == pendingCount) {
            hideLoading();
            completedCount = 0;
            pendingCount = 0;
            Collections.sort(items, new Comparator<DecodeBean>() {
                @Override
                public int compare(DecodeBean left, DecodeBean right) {
                    return right.getCreateTime().compareTo(left.getCreateTime());
                }
            });
            updateEmptyView();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {//停止滚动了
            if (view.getLastVisiblePosition() == view.getCount() - 1) {//滑倒底部了
                // A new page is requested only when several conditions all hold: scrolling has
                // stopped on the last row, the row count is a multiple of
                // ApiConstants.pageSize, and that count differs from the last request. For
                // example, with a page of 20, 40 rows request from offset 40. With 35 rows the
                // last page was short, so nothing is requested.
                if ((view.getLastVisiblePosition() + 1) % ApiConstants.pageSize == 0) {//判断是否满页了
                    // lastLoadedCount is updated even when no request follows, so the same
                    // end-of-list stop is checked only once.
                    if (lastLoadedCount != view.getCount()) {
                        lastLoadedCount = view.getCount();
                        // Once the rows reach totalCount nothing more is requested; for example,
                        // 40 rows with a totalCount of 40 stop here.
                        if (view.getCount() >= totalCount) {
                            return;//说明不用再访问了
                        } else {
                            showLoading(getString(R.string.loading), false);
                            completedCount = 0;
                            pendingCount = 0;
                            // The row count is the offset of the next page. The counters are reset
                            // first because onRuntimeTasks sets pendingCount for the new page.
                            approvalPresenter.getRuntimeTasks(PlatformApp.userName, approvalCode, view.getCount());
                            // Clears the menu's select-all mark before the new page arrives.
                            BottomMenuWindow.getInstance(currentActivity).setAllChecked(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTaskSubmitted(boolean isSuccess, String message, boolean isAgree) {
        // Every submission callback counts, failed or not. When all selected tasks have answered,
        // the list reloads from the first page.
        completedCount++;
        if (completedCount == pendingCount) {
            ToastUtils.showToastText(this, 0, getString(R.string.approval_complete));
            this.reload();
            hideLoading();
            // Clearing the flag lets the next onRuntimeTasks broadcast the updated total.
            broadcastSent =false;
        }
        if (!isSuccess) {
            // Each failure shows its own toast; a message containing '404' is replaced by the
            // generic failure text.
            ToastUtils.showErrorToast(this, message.contains("404") ? getString(R.string.approval_fail) : message);
        }
    }

}
