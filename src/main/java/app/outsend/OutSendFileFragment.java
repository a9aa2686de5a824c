/*
 * Shows a paged list of machine codes fetched through WorkflowApi and deletes them singly or in
 * batches. Each request is signed with an MD5 of a fixed prefix, PlatformApp.companyNumber and the
 * current time. The list reply's data is decrypted with that same list signature.
 * onActivityCreated builds the adapter, the API client and the first load, in that order.
 * Scrolling past a full page loads the next one. Edit mode runs through the shared
 * DelBottomMenuPopWin, and a successful delete reply ends edit mode and reloads.
 */
package app.outsend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.outsendmanage.OutSendFileDetailActivity;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.command.AppSession;
import app.command.CommonUtils;
import app.command.ErrorMessages;
import app.model.ApiConstants;
import app.presenter.WorkflowApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FileName: OutSendFileFragment <br>
 */

public class OutSendFileFragment extends Fragment implements
        WorkflowApi.MachineCodeQueryListener,
        WorkflowApi.MachineCodeDeleteListener,
        WorkflowApi.BatchMachineCodeDeleteListener,
        AbsListView.OnScrollListener {

    private Activity activity;

    private View rootView;
    private TextView emptyText;

    private PlatformApp app;
    private View anchorView;

    /**
     * The same list object is handed to the adapter, so adding or clearing here changes what it
     * shows.
     */
    private ArrayList<MachineCodeBean> beans = new ArrayList<>();
    private MachineCodeAdapter adapter;

    /**
     * Pages loaded so far; requests ask for pageNo + 1, and a successful reply increments it.
     */
    private int pageNo;
    private int totalPages;
    private View bottomView;
    private WorkflowApi apiClient;
    /**
     * Total records reported by the last reply; paging stops once the list holds that many.
     */
    private int totalCount;
    /**
     * Signature of the latest list request, reused as the key that decrypts its reply.
     */
    private String listSign;
    private String deleteSign;
    private String token;

    /**
     * Row count when the last page load was triggered, so one end-of-list scroll starts only one
     * request.
     */
    private int lastListCount;

    /**
     * The current time in milliseconds is sent as signTime and is also part of the signature.
     */
    private void requestList() {
        String packageName = PlatformApp.companyNumber;
        String signTime = System.currentTimeMillis() + "";
        listSign = WorkflowApi.md5Hex("YOUR_APP_SECRET" + packageName + signTime);
        apiClient.queryMachineCode(signTime, AppSession.userId, null, null, token,pageNo + 1, ApiConstants.pageSize,listSign,packageName);
    }

    /**
     * The fragment handles query, single-delete and batch-delete replies itself.
     */
    private void initApiClient() {
        apiClient = new WorkflowApi(getActivity());
        apiClient.setMachineCodeQueryListener(this);
        apiClient.setMachineCodeDeleteListener(this);
        apiClient.setBatchMachineCodeDeleteListener(this);
    }

    private void initViews() {
        bottomView = rootView.findViewById(R.id.viewBottom);
        anchorView = rootView.findViewById(R.id.topAnchor);

        View dictoryStateLayout = rootView.findViewById(R.id.layout_toolbar);

        dictoryStateLayout.setVisibility(View.GONE);

        emptyText = (TextView) rootView.findViewById(R.id.viewEempty);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is turned off right away; the loading dialog started by
                // refresh shows progress instead.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                refresh();
            }
        });

        ListView listView = (ListView) rootView.findViewById(R.id.listView);

        listView.setOnScrollListener(this);

        // The adapter gets the activity cast to OutSendFileDetailActivity, which its click
        // handlers require.
        adapter = new MachineCodeAdapter((OutSendFileDetailActivity) activity, listView, this);

        adapter.setBeans(beans);
        listView.setAdapter(adapter);

    }

    private void initMode() {
        // Any index outside 0 to 3 falls back to initModeZero.
        switch (AppSession.fontSizeIndex) {
            case 0:
                initModeZero();
                break;
            case 1:
                initModeOne();
                break;
            case 2:
                initModeTwo();
                break;
            case 3:
                initModeThree();
                break;
            default:
                initModeZero();
                break;
        }
    }

    private void initModeOne() {
    }

    private void initModeZero() {
    }

    private void initModeTwo() {
    }

    private void initModeThree() {
    }

    /**
     * Shows the empty text only when no beans are loaded, then redraws the rows.
     */
    private void updateEmptyView() {

        emptyText.setVisibility(beans.size() > 0 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();

    }

    /**
     * Batch counters: they are reset when a batch is confirmed, and deleteFinished is raised once
     * per batch reply.
     */
    private int deleteTotal = 0;
    private int deleteSucceeded = 0;
    private int deleteFinished = 0;

    public static OutSendFileFragment newInstance(){
        OutSendFileFragment fragment = new OutSendFileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: initViews creates the adapter and bottom view that refresh uses, and
        // initApiClient must run before refresh sends its request.
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        app = (PlatformApp) activity.getApplication();

        initViews();
        initMode();

        initApiClient();
        refresh();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only once, and later calls return the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_outsend_file, container, false);
            setupViews();
            setupListeners();
        }
        return rootView;
    }

    /**
     * Token sent with each list request; it should be set before the first refresh.
     */
    public void setToken(String token){
        this.token=token;
    }
    private void setupListeners() {

    }

    private void setupViews() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    public void deleteOne(String recordId){
        String packageName = PlatformApp.companyNumber;
        String signTime = System.currentTimeMillis() + "";
        deleteSign = WorkflowApi.md5Hex("YOUR_APP_SECRET" + packageName + signTime);
        apiClient.deleteMachineCode(signTime,AppSession.userId,recordId,deleteSign,packageName);
    }

    /**
     * Both delete methods overwrite deleteSign with a fresh signature.
     */
    public void deleteBatch(JSONArray array){
        String packageName = PlatformApp.companyNumber;
        String signTime = System.currentTimeMillis() + "";
        deleteSign = WorkflowApi.md5Hex("YOUR_APP_SECRET" + packageName + signTime);
        apiClient.batchDeleteMachineCodes(signTime,AppSession.userId,array,deleteSign,packageName);
    }
    /**
     * 切换编辑模式(批量删除)
     *
     * @param mode 1:批量 2：取消
     */

    public void setEditMode(int mode) {
        // With nothing loaded, edit mode is refused and the activity's edit button is reset.
        if (beans.size() == 0) {
            if (activity != null)
                ((OutSendFileDetailActivity) activity).resetEditButton();
            return;
        }
        final DelBottomMenuPopWin popWin = DelBottomMenuPopWin.getInstance(activity);
        if (mode == 1) {
            bottomView.setVisibility(View.VISIBLE);
            // Mode 2 shows only the delete button.
            popWin.setMode(2);
            adapter.notifyDataSetChanged();
            popWin.setFirstButton(getString(R.string.action_delete),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Repeats the adapter's limit check before any request is made.
                            if (adapter.getCheckedItems().size() == 0) {
                                ToastUtils.showInfoToast(activity,getString(R.string.selector_delMachineCode));
                                return;
                            } else if (adapter.getCheckedItems().size() > ApiConstants.maxSelection) {
                                ToastUtils.showInfoToast(activity,String.format(getString(R.string.del_deal_max),ApiConstants.maxSelection));
                                return;
                            }
                            final ConfirmDialog dialog = new ConfirmDialog(activity);
                            dialog.setTitle(R.string.note);
                            String confirmNote = getString(R.string.delMachineCodeNote);
                            dialog.setMessage(confirmNote);
                            dialog.setCancelListener(null);
                            dialog.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Record ids are collected in HashMap order, not necessarily
                                    // list order. The map is not cleared here, because the reply
                                    // handler reloads the list.
                                    HashMap<Integer, MachineCodeBean> items = adapter.getCheckedItems();
                                    deleteTotal = items.size();
                                    deleteFinished = 0;
                                    deleteSucceeded = 0;

                                    JSONArray array = new JSONArray();
                                    try{
                                        for (Map.Entry<Integer, MachineCodeBean> entry : items
                                                .entrySet()) {
                                            array.put(entry.getValue().getRecordId());
                                        }
                                        deleteBatch(array);

                                        dialog.dismiss();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    });

            // By the time this runs the checkbox has already toggled. If it is now checked, every
            // row is checked; otherwise every row is unchecked. The box is first set back, and in
            // both branches its final state comes from setItemChecked during checkAll.
            popWin.setCheckAllListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popWin.isAllChecked()) {
                        popWin.setAllChecked(false);
                        adapter.checkAll(true);
                    } else {
                        popWin.setAllChecked(true);
                        adapter.checkAll(false);
                    }
                }
            });
            // Anchored to the top view, but the popup itself sits at the bottom of the window.
            popWin.show(anchorView);

        } else {
            // Leaving edit mode unchecks each bean, then empties the map of anything left.
            bottomView.setVisibility(View.GONE);
            if (popWin.isShowing()) {
                popWin.reset();
            }
            if (adapter != null) {
                adapter.checkAll(false);
                adapter.clearChecked();
            }
        }

    }



    /**
     * Does the same clean-up as leaving edit mode, then asks the activity to switch to tab 1.
     */
    public void exitEditMode() {
        final DelBottomMenuPopWin popWin = DelBottomMenuPopWin.getInstance(activity);
        bottomView.setVisibility(View.GONE);
        if (popWin.isShowing()) {
            popWin.reset();
        }
        if (adapter != null) {
            adapter.checkAll(false);
            adapter.clearChecked();
        }
        ((OutSendFileDetailActivity) activity).switchTab(1);
    }

    /**
     * Clears the loaded rows and selection and starts again from page 1. The rows are not redrawn
     * until the reply arrives and calls updateEmptyView.
     */
    public void refresh(){
        bottomView.setVisibility(View.GONE);
        pageNo = 0;
        totalPages = 0;
        lastListCount = 0;
        beans.clear();
        adapter.clearChecked();
        requestList();
        if (activity instanceof OutSendFileDetailActivity) {
            ((OutSendFileDetailActivity) activity).showLoading(getString(R.string.loading), false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMachineCodeDeleted(String srcString, String url,
                                     boolean result) {

        // Edit mode ends and the edit button resets whatever the result; the list reloads only
        // when the status is "200".
        exitEditMode();
        ((OutSendFileDetailActivity) activity).resetEditButton();
        if (result) {
            try {
                JSONObject jsonObject = new JSONObject(srcString);
                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    ToastUtils.showInfoToast(activity,getString(R.string.delSuc));
                    refresh();

                } else {
                    // A non-200 status is parsed as a number for the localized message; a
                    // non-numeric status falls into the catch and shows the generic failure toast.
                    String description = ErrorMessages.localizeErrorCode(activity, Integer.valueOf(status));
                    CommonUtils.showAlert(activity, description);
                }
            } catch (Exception e) {
                ToastUtils.showToastText(activity,-1,getString(R.string.actionFail));
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToastText(activity,-1,getString(R.string.actionExecuFail));
        }
    }

    @Override
    public void onMachineCodesBatchDeleted(String srcString, String url,
                                          boolean result) {
        deleteFinished += 1;

        if (result) {
            try {
                JSONObject jsonObject = new JSONObject(srcString);
                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    ToastUtils.showInfoToast(activity,getString(R.string.delSuc));
                    // On success the list reloads first, then edit mode ends and the activity
                    // switches tab. A failed reply leaves edit mode and the selection in place.
                    refresh();
                    exitEditMode();
                    ((OutSendFileDetailActivity) activity).resetEditButton();
                } else {
                    String description = ErrorMessages.localizeErrorCode(activity, Integer.parseInt(status));
                    ToastUtils.showInfoToast(activity,description);
                }
            } catch (Exception e) {
                ToastUtils.showToastText(activity,-1,getString(R.string.actionFail));
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when all four hold: scrolling has stopped, the last row is
        // visible, the row count is a whole number of pages, and that count has not triggered a
        // load before. If pageSize were 10, 20 rows would trigger a load, while a short last page
        // giving 27 rows would not.
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                && (view.getLastVisiblePosition() == view.getCount() - 1)
                &&((view.getLastVisiblePosition()+1)%ApiConstants.pageSize==0)
                && (lastListCount != view.getCount())) {
            lastListCount = view.getCount();
            // lastListCount is recorded before this check, so a complete list is not checked again
            // until its size changes.
            if (view.getCount() >= totalCount) return;
            ((OutSendFileDetailActivity) activity).showLoading(getString(R.string.loading), false);
            totalPages = 0;
            requestList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onMachineCodes(String srcString, String url,
                          boolean result) {
        // The loading dialog is hidden after every reply, including failures and parse errors.
        if (result) {
            try {
                JSONObject jsonObject = new JSONObject(srcString);

                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    srcString = jsonObject.getString("data");
                    // The data field is decrypted with listSign, the signature of the most recent
                    // list request.
                    srcString = WorkflowApi.decryptAes(srcString,listSign);
                    JSONObject dataObject = new JSONObject(srcString);
                    dataObject.getInt("pageNo");
                    dataObject.getInt("pageSize");
                    int total = dataObject.getInt("total");
                    int pageCount  = dataObject.getInt("totalPage");

                    totalCount = total;
                    totalPages = pageCount;
                    // Only a 200 reply advances the page, so a failed page is requested again on
                    // the next trigger.
                    pageNo += 1;
                    JSONArray array = dataObject.getJSONArray("list");
                    // Each record becomes a bean appended to the shared list. A missing field
                    // throws and ends the parse, which keeps the rows already appended but skips
                    // the redraw.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject recordItem = array.getJSONObject(i);
                        String recordId = recordItem.getString("id");
                        String uuid = recordItem.getString("uuid");
                        String userName = recordItem.getString("szUserName");
                        String machineCode = recordItem.getString("szMachine");

                        MachineCodeBean item = new MachineCodeBean(recordId,uuid,userName,machineCode, "");
                        beans.add(item);
                    }
                } else {
                    String description = ErrorMessages.localizeErrorCode(activity, Integer.valueOf(status));
                    CommonUtils.showAlert(activity, description);
                }
                // Also runs for non-200 replies, so the empty text reflects the cleared list.
                updateEmptyView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((OutSendFileDetailActivity) activity).hideLoading();
    }
}
