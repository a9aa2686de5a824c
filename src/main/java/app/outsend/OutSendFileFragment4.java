/*
 * Shows a paged, searchable list of software records from WorkflowApi, with pull-to-refresh,
 * load-more on scroll, and an edit mode for selecting and deleting records. onActivityCreated
 * builds the views, picks a mode and creates the API client with this fragment as listener for
 * list queries, single deletes and batch deletes, then calls refresh. Each request is signed with
 * an MD5 of a fixed prefix, the company number and the current timestamp. The list signature is
 * kept because onSoftware uses it as the AES key for the response data. The host activity must be
 * an OutSendFileDetailActivity, since several paths cast it to that type.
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
 * 外发文件中的软件列表Fragment
 */
public class OutSendFileFragment4 extends Fragment implements WorkflowApi.SoftwareDeleteListener,
        WorkflowApi.BatchSoftwareDeleteListener, WorkflowApi.SoftwareQueryListener,
        AbsListView.OnScrollListener {
	/**
	 * Inflated once in onCreateView and returned again on later calls, so the views found in
	 * initViews stay valid.
	 */
	private View rootView;
	
	private Activity activity;
	private PlatformApp app;
	
    private View anchorView;
    private View bottomBar;
    private SoftwareListAdapter adapter;
    /**
     * Total row count reported by the server; load-more stops once the list holds this many rows.
     */
    private int totalCount;
    private int totalPage;
    /**
     * Number of pages loaded so far. requestList asks for pageIndex + 1 and onSoftware increments
     * it after a successful page, so after refresh page 1 is requested and pageIndex becomes 1.
     */
    private int pageIndex = 0;
    private String keyword;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place with clear
     * and add rather than replaced.
     */
    private ArrayList<SoftwareBean> items = new ArrayList<>();
    private HashMap<Integer, SoftwareBean> selectedItems = new HashMap<>();
    /**
     * selectedTotal, deletedCount and completedCount are reset when a batch delete is confirmed;
     * completedCount grows by one per batch-delete callback.
     */
    private int selectedTotal = 0;
    private int deletedCount = 0;
    private int completedCount = 0;
    private TextView emptyView; // 无数据显示
	/**
	 * Row count at the last load-more trigger, so a repeated idle event at the same position does
	 * not request the same page twice; refresh resets it to 0.
	 */
	private int lastLoadedCount; // 最后加载的条数

	private WorkflowApi apiClient;
    /**
     * Signature of the latest list request, reused as the decryption key in onSoftware; a newer
     * requestList overwrites it before its response arrives.
     */
    private String listSign;
    /**
     * Signature of the latest single or batch delete request.
     */
    private String deleteSign;
	
	

    /**
     * Needs rootView from onCreateView, and must run before refresh, which uses bottomBar and
     * adapter.
     */
    private void initViews() {
		bottomBar = rootView.findViewById(R.id.viewBottom);
		anchorView = rootView.findViewById(R.id.topAnchor);
		
		// 隐藏工具条
        rootView.findViewById(R.id.layout_toolbar).setVisibility(View.GONE);
        emptyView = (TextView) rootView.findViewById(R.id.viewEempty);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipeRefreshLayout);
        // 刷新事件
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner is stopped at once; refresh shows the activity's
                        // loading dialog instead.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        refresh();
                    }
                });

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // 列表滚动事件
        listView.setOnScrollListener(this);
        // The cast requires the host to be an OutSendFileDetailActivity.
        adapter = new SoftwareListAdapter((OutSendFileDetailActivity)activity, listView, this);
        adapter.setItems(items);
        listView.setAdapter(adapter);
		
	}
	
	/**
	 * 切换按钮组
	 */
	private void dispatchViewMode() {
		// AppSession.fontSizeIndex picks the mode: 0 none, 1 search, 2 list, 3 edit. Any other value
		// falls back to none.
		switch (AppSession.fontSizeIndex) {
		case 0:
			this.onModeNone();
			break;
		case 1:
			this.onModeSearch();
			break;
		case 2:
			this.onModeList();
			break;
		case 3:
			this.onModeEdit();
			break;
		default:
			this.onModeNone();
			break;
		}
	}
	
	
    /**
     * 刷新列表
     */
    private void refreshEmptyState() {
    	// Called after each list response to toggle the empty label and redraw from the shared
    	// items list.
    	if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    	this.adapter.notifyDataSetChanged();
    }
    
    private void onModeSearch() {
    	
    }
    
    private void onModeNone() {
    	
    }
    
    
    private void onModeEdit() {
    	
    }
    
    private void onModeList() {
    	
    }


    private void initExtras() {
      
    }
    
    private void initListeners() {
    	

	}

	/**
	 * Order matters: views first, then the API client, and refresh last because it needs
	 * bottomBar, adapter and apiClient.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = this.getActivity();
        app = (PlatformApp) activity.getApplication();
        initViews();
        dispatchViewMode();
        initApiClient();
        // 进入之后立即请求一次数据
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load more only when scrolling has stopped with the last row visible and the row count is
        // a multiple of ApiConstants.pageSize.
        if (scrollState == SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // With a pageSize of 20, rows 0 to 39 shown and row 39 visible gives 40 % 20 == 0, so
            // the next page is fetched. A short last page such as 45 rows fails this test and
            // stops loading.
            if ((view.getLastVisiblePosition() + 1) % ApiConstants.pageSize == 0) {
                if (lastLoadedCount != view.getCount()) {
                    // 记住当前更新的条数
                    lastLoadedCount = view.getCount();
                    // 超过最大数据量之后不再加载新数据
                    if (view.getCount() >= totalCount) {
                        return;
                    }
                    // 加载更多
                    ((OutSendFileDetailActivity) activity).showLoading(
                            getString(R.string.loading), false);
                    totalPage = 0;
                    requestList();
                }
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    /**
     * Arguments are an empty bundle; the fragment reads no extras.
     */
    public static OutSendFileFragment4 newInstance() {
        OutSendFileFragment4 newFragment = new OutSendFileFragment4();
        newFragment.setArguments(new Bundle());
        return newFragment;
    }

    /**
     * Takes effect on the next requestList; call refresh to restart from page 1 with the new
     * keyword.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    
    /**
     * Paging state and items are cleared before the request so the first page replaces the list
     * instead of appending. The loading dialog is shown only when the host has the expected type.
     */
    public void refresh() {
        // 开始刷新
        bottomBar.setVisibility(View.GONE);
        pageIndex = 0;
        totalPage = 0;
        lastLoadedCount = 0;
        items.clear();
        adapter.clearSelection();
        requestList();
        if (activity instanceof OutSendFileDetailActivity) {
            ((OutSendFileDetailActivity) activity).showLoading(
                    getString(R.string.loading), false);
        }
    }
    
    /**
     * 重置模式
     * @param mode 1为编辑模式，其他为正常模式
     */
    public  void setEditMode(int mode) {
        // With no rows, edit mode is not entered and the activity's edit button is reset instead.
        if (this.items.size() == 0) {
            if (this.activity != null) {
                ((OutSendFileDetailActivity) activity).resetEditButton();
            }
            return;
        }
        // The popup comes from getInstance with the activity, the same call exitEditMode uses.
        final DelBottomMenuPopWin popupMenu = DelBottomMenuPopWin.getInstance(this.activity);
        if (mode == 1) {
            bottomBar.setVisibility(View.VISIBLE);
            // 显示弹窗
            popupMenu.setMode(2);

            this.adapter.notifyDataSetChanged();
            popupMenu.setFirstButton(getString(R.string.action_delete), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A delete needs between one and ApiConstants.maxSelection selected rows;
                    // otherwise a toast explains and nothing is sent.
                    if (adapter.getSelectedItems().size() == 0) {
                        // 提示至少选择一项
                        ToastUtils.showInfoToast(activity, getString(R.string.selector_Software));
                        return;
                    } else if (adapter.getSelectedItems().size() > ApiConstants.maxSelection) {
                        // 提示超过最大删除条数
                        String message = String.format(getString(R.string.del_deal_max), ApiConstants.maxSelection);
                        ToastUtils.showInfoToast(activity, message);
                        return;
                    } 
                    final ConfirmDialog d = new ConfirmDialog(activity);
                    d.setTitleRes(R.string.note);
                    d.setMessage(getString(R.string.delSoftwareNote));
                    d.setCancelListener(null);
                    d.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This local items is the adapter's selection map, not the field list.
                            // All record ids go into one JSON array sent as a single batch
                            // request, and the dialog is dismissed only if building and sending
                            // did not throw.
                            HashMap<Integer, SoftwareBean> items = adapter.getSelectedItems();
                            selectedTotal = items.size();
                            completedCount = 0;
                            deletedCount = 0;
                            JSONArray bodys = new JSONArray();
                            try {
                                for (Map.Entry<Integer, SoftwareBean> item : items
                                        .entrySet()) {
                                    String id = item.getValue().getRecordId();
                                    bodys.put(id);
                                }
                                deleteBatch(bodys);
                                d.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            });
            // 点击全选
            popupMenu.setCheckAllListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (popupMenu.isAllChecked()) {
                        popupMenu.setAllChecked(false);
                        adapter.selectAll(true);
                    }
                    else {
                        popupMenu.setAllChecked(true);
                        adapter.selectAll(false);
                    }
                }
            });
            popupMenu.show(this.anchorView);
        }
        else {

            // Any mode other than 1 hides the bottom bar, resets the popup if it is showing and
            // clears the adapter's selection.
            this.bottomBar.setVisibility(View.GONE);
            // 关闭弹窗
            if (popupMenu.isShowing()) {
                popupMenu.reset();
            }
            if (this.adapter != null) {
                this.adapter.selectAll(false);
                this.adapter.clearSelection();
            }
        }
    }
    
    /**
     * Same cleanup as the non-edit branch of setEditMode, then asks the host to switch to tab 2.
     */
    public void exitEditMode() {
        DelBottomMenuPopWin popupMenu = DelBottomMenuPopWin.getInstance(this.activity);
        this.bottomBar.setVisibility(View.GONE);
        if (popupMenu.isShowing()) {
            popupMenu.reset();
        }
        if (this.adapter != null) {
            this.adapter.selectAll(false);
            this.adapter.clearSelection();
        }
        ((OutSendFileDetailActivity)activity).switchTab(2);
    }

    
    /**
     * 初始化
     */
    private void initApiClient() {
        apiClient = new WorkflowApi(this.getActivity());
        // 初始化需要使用到的监听器
        apiClient.setSoftwareDeleteListener(this);
        apiClient.setBatchSoftwareDeleteListener(this);
        apiClient.setSoftwareQueryListener(this);
    }
    
    /**
     * 请求数据列表
     */
    private void requestList() {
        // The timestamp and company number are sent alongside the signature built from them.
        String secret = PlatformApp.companyNumber;
        String timeStamp = System.currentTimeMillis() + "";
        String signKey = WorkflowApi.md5Hex("YOUR_SIGN_KEY" + secret + timeStamp);
        listSign = signKey;
        // Requests page pageIndex + 1 of ApiConstants.pageSize rows for the session user, filtered
        // by keyword, which may be null; the response arrives in onSoftware.
        apiClient.querySoftware(timeStamp, AppSession.userId,null, null, this.keyword, pageIndex + 1,
                ApiConstants.pageSize, signKey, secret);
    }


    /**
     * 删除单条
     *
     */
    public void deleteOne(String id) {
        // Same signing scheme as requestList; the result arrives in onSoftwareDeleted.
        String secret = PlatformApp.companyNumber;
        String timeStamp = System.currentTimeMillis() + "";
        String signKey = WorkflowApi.md5Hex("YOUR_SIGN_KEY" + secret + timeStamp);
        deleteSign = signKey;
        apiClient.deleteSoftware(timeStamp, AppSession.userId, id, signKey, secret);
    }

    /**
     * 批量删除
     *
     */
    public void deleteBatch(JSONArray bodys) {
        // One request for all ids in bodys; the result arrives in onSoftwareBatchDeleted.
        String secret = PlatformApp.companyNumber;
        String timeStamp = System.currentTimeMillis() + "";
        String signKey = WorkflowApi.md5Hex("YOUR_SIGN_KEY" + secret + timeStamp);
        deleteSign = signKey;
        apiClient.batchDeleteSoftware(timeStamp, AppSession.userId, bodys, signKey, secret);
    }

    /**
     * Only a done callback is parsed. Status "200" reloads the list and leaves edit mode. Any
     * other status is parsed as an int for a localized message; a non-numeric status throws and
     * ends in the actionFail toast.
     */
    @Override
    public void onSoftwareBatchDeleted(String result, String method, boolean done) {
        completedCount++;
        if (done) {
            try {
                // 解析result
                JSONObject root = new JSONObject(result);
                String status = root.getString("status");
                if (status.equals("200")) {
                    ToastUtils.showInfoToast(activity, getString(R.string.delSuc));
                    refresh();
                    exitEditMode();
                    ((OutSendFileDetailActivity)activity).resetEditButton();
                } else {
                    String message = ErrorMessages.localizeErrorCode(activity, Integer.parseInt(status));
                    ToastUtils.showInfoToast(activity, message);
                }
            } catch (Exception e) {
                ToastUtils.showToastText(activity, -1, getString(R.string.actionFail));
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onSoftwareDeleted(String result, String method, boolean done) {
        // Edit mode is left and the edit button reset before the result is checked, so the UI
        // leaves edit mode even when the delete fails.
        exitEditMode();
        ((OutSendFileDetailActivity)activity).resetEditButton();
        // 通知完成之后重新请求数据
        if (done) {
            try {
                // 解析result
                JSONObject root = new JSONObject(result);
                String status = root.getString("status");
                if (status.equals("200")) {
                    ToastUtils.showInfoToast(activity, getString(R.string.delSuc));
                    refresh();
                } else {
                    String message = ErrorMessages.localizeErrorCode(activity, Integer.valueOf(status));
                    CommonUtils.showAlert(activity, message);
                }
            } catch (Exception e) {
                ToastUtils.showToastText(activity, -1, getString(R.string.actionFail));
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToastText(activity, -1, getString(R.string.actionExecuFail));
        }
    }

    /**
     * On status "200" the data field is decrypted with listSign, total and totalPage are stored,
     * pageIndex advances and each row is appended to items.
     */
    @Override
    public void onSoftware(String result, String method, boolean done) {
        if (done) {
            try {
                // 解析result
                JSONObject root = new JSONObject(result);
                String status = root.getString("status");
                if (status.equals("200")) {
                    String data = root.getString("data");
                    String decodeData = WorkflowApi.decryptAes(data,
                            listSign);
                    JSONObject json = new JSONObject(decodeData);
                    // The values are discarded, but getInt throws if either key is missing, which
                    // skips the whole page.
                    json.getInt("pageNo");
                    json.getInt("pageSize");
                    int total = json.getInt("total");
                    int totalPage = json.getInt("totalPage");
                    this.totalCount = total;
                    this.totalPage = totalPage;
                    this.pageIndex++;
                    JSONArray list = json.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.getJSONObject(i);
                        String id = obj.getString("id");
                        String uuid = obj.getString("uuid");
                        int isSzSoftName = obj.getInt("isSzSoftName");
                        int isSzSoftSig = obj.getInt("isSzSoftSig");
                        int isSzSoftMD5 = obj.getInt("isSzSoftMD5");
                        String szDescriptor = obj.getString("szDescriptor");
                        String szSoftName = obj.getString("szSoftName");
                        String szSoftSig = obj.getString("szSoftSig");
                        String szSoftMd5 = obj.getString("szSoftMD5");
                        String extra = "";
                        SoftwareBean bean = new SoftwareBean(id, uuid, isSzSoftName, isSzSoftSig,
                                isSzSoftMD5,szDescriptor,szSoftName, szSoftSig,szSoftMd5,extra);
                        items.add(bean);
                    }

                } else {
                    String message = ErrorMessages.localizeErrorCode(activity, Integer.valueOf(status));
                    CommonUtils.showAlert(activity, message);
                }
                // Runs for both success and error status, but not when parsing throws.
                refreshEmptyState();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        ((OutSendFileDetailActivity) activity).hideLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated only once; initExtras and initListeners run only on that first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_outsend_file,
                    container, false);
            this.initExtras();
            this.initListeners();
        }
        return rootView;
    }

}
