/*
 * Shows the current user's out-send records page by page and appends each decoded reply to items,
 * the same list the adapter reads. onCreateView inflates rootView once. onActivityCreated then
 * sets up the views, the API client and the first reload, in that order, because the request needs
 * apiClient and the reply needs the adapter and emptyView. Each request stores a new
 * timestamp-based signature, and onRecords uses the latest stored signature as the key to decrypt
 * the reply. The five query fields keep the last filter set, so load-more and pull-to-refresh ask
 * for later pages with the same filters. pageNo counts pages received, and only a successful reply
 * advances it.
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
import com.jalbero.mobileplatform.outsendmanage.OutSendRecordManageActivity;

import java.util.ArrayList;

import app.command.AppSession;
import app.command.CommonUtils;
import app.command.ErrorMessages;
import app.model.ApiConstants;
import app.presenter.WorkflowApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged list of out-send records. Pages are appended to items and shown through
 * OutSendFileAdapter; loading starts again from page 1 on reload or reloadWith.
 */
public class OutSendFileFragment3 extends Fragment implements WorkflowApi.OutSendRecordListener, AbsListView.OnScrollListener {
    /**
     * Inflated in onCreateView and kept across view recreation; initViews looks up every child
     * view through it.
     */
    private View rootView;
    private Activity activity;
    private PlatformApp app;
    //外发记录适配器
    private OutSendFileAdapter adapter;
    //源数据
    private ArrayList<OutSendRecordBean> items;
    /**
     * pageNo is the number of pages already appended, and every request asks for pageNo + 1.
     * totalCount comes from the reply's "total" and is the limit that stops load-more.
     */
    private int pageNo, totalPages, totalCount;
    /**
     * Set only through the setters below. They take effect at the next reload, and filterTwo is
     * also sent by every requestPage call.
     */
    private String filterOne, filterTwo,filterThree;
    private WorkflowApi apiClient;
    /**
     * MD5 hex of a fixed prefix, the company number and the request timestamp. It is sent with the
     * request and later used as the AES key in onRecords.
     */
    private String signature;
    /**
     * Row count at the time the last load-more fired; reset to 0 so the first full page can
     * trigger a new load.
     */
    private int lastCount;
    /**
     * Made visible by refreshEmptyState when items is empty after a reply.
     */
    private TextView emptyView;
    public static OutSendFileFragment3 newInstance() {
        OutSendFileFragment3 fragment = new OutSendFileFragment3();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * items is created once here and never replaced, so clearing or adding to it changes what the
     * adapter shows after notifyDataSetChanged.
     */
    public OutSendFileFragment3() {
        super();
        items = new ArrayList<>();
    }

    /**
     * Stores filterOne and filterThree in the matching queries and clears the other queries, so
     * later pages and pull-to-refresh keep them, then asks for page 1 using filterOne to filterThree. pageNo
     * is reset to 0 and items cleared before the request so the reply replaces the list instead of
     * extending it.
     */
    public void reload() {
        pageNo = 0;
        totalPages = 0;
        lastCount = 0;
        items.clear();
        queryOne = "";
        queryTwo = "";
        // After this mapping, requestPage sends queryThree, filterTwo and queryFive in the third
        // to fifth request slots, which are the same values loadFirstPage sends. Later pages
        // therefore keep filterOne to filterThree, with empty strings instead of nulls in slots
        // six, seven and nine.
        queryThree = filterOne;
        queryFour = "";
        queryFive = filterThree;
        loadFirstPage();
        // The loading dialog appears only when the host is OutSendRecordManageActivity; onRecords
        // hides it when the reply arrives.
        if (activity instanceof OutSendRecordManageActivity) {
            OutSendRecordManageActivity activity = (OutSendRecordManageActivity) this.activity;
            activity.showLoading(getString(R.string.loading), false);
        }
    }

    /**
     * Resets paging and the list the same way reload does, but keeps all five queries for later
     * pages and asks for page 1 through requestPage. queryThree goes to the third slot, queryFive
     * to the fifth, and queryOne, queryTwo and queryFour to the sixth, seventh and ninth.
     */
    public void reloadWith(String queryOne,String queryTwo,String queryThree,String queryFour,String queryFive) {
        pageNo = 0;
        totalPages = 0;
        lastCount = 0;
        items.clear();
        this.queryOne =queryOne;
        this.queryTwo =queryTwo;
        this.queryThree =queryThree;
        this.queryFour =queryFour;
        this.queryFive =queryFive;
        requestPage(queryOne,queryTwo,queryThree,queryFour,queryFive);
        if (activity instanceof OutSendRecordManageActivity) {
            OutSendRecordManageActivity activity = (OutSendRecordManageActivity) this.activity;
            activity.showLoading(getString(R.string.loading), false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity must be set before initViews, because the adapter constructor casts it.
        activity = getActivity();
        app = (PlatformApp) activity.getApplication();
        initViews();
        dispatchMode();
        // The client and its listener must exist before reload, since reload sends a request at
        // once.
        initApiClient();
        //刷新
        reload();
    }

    /**
     * Package-visible filter set that onScrollStateChanged and the refresh listener pass back into
     * requestPage.
     */
    String queryOne;
    String queryTwo;
    String queryThree;
    String queryFour;
    String queryFive;
    private void requestPage(String filterOne,String filterTwo,String filterThree,String filterFour,String filterFive) {
        // The same millisecond timestamp goes into both the signature and the request, so the two
        // match.
        String timestamp = "" + System.currentTimeMillis();
        // Overwrites the previous signature, so any reply is decrypted with the key of the most
        // recent request.
        signature = WorkflowApi.md5Hex("APP_SECRET_PLACEHOLDER" + PlatformApp.companyNumber + timestamp);
        // the fourth argument is the filter set through setFilterTwo, not the parameter
        apiClient.queryOutSendRecords(timestamp,
                AppSession.userId, filterThree,this.filterTwo,filterFive,filterOne,filterTwo,null,
                filterFour,null,null, pageNo+1,  ApiConstants.pageSize, signature, PlatformApp.companyNumber);
    }

    /**
     * Called while pageNo is 0, so it asks for page 1. It sends the three filter fields directly
     * and null in every other filter slot.
     */
    private void loadFirstPage() {
        String timestamp = "" + System.currentTimeMillis();
        signature = WorkflowApi.md5Hex("APP_SECRET_PLACEHOLDER" + PlatformApp.companyNumber + timestamp);
        apiClient.queryOutSendRecords(timestamp,
                AppSession.userId, filterOne,filterTwo, filterThree,null,null,null,
                null,null,null, pageNo+1,  ApiConstants.pageSize, signature, PlatformApp.companyNumber);
    }

    private void initApiClient() {
        apiClient = new WorkflowApi(getActivity());
        // Registering this fragment routes every reply into onRecords.
        apiClient.setOutSendRecordListener(this);
    }

    private void initViews() {
        // The toolbar in this layout is hidden here.
        rootView.findViewById(R.id.layout_toolbar).setVisibility(View.GONE);
        emptyView = (TextView) rootView.findViewById(R.id.viewEempty);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the loading dialog opened by reloadWith
                // shows progress instead.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                reloadWith(queryOne,queryTwo,queryThree,queryFour,queryFive);
            }
        });
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        // The cast requires the host to be OutSendRecordManageActivity; any other host throws
        // ClassCastException here.
        adapter = new OutSendFileAdapter((OutSendRecordManageActivity) activity, listView);
        // The adapter gets the same list object, so later changes to items reach it without
        // another setItems call.
        adapter.setItems(items);
        listView.setAdapter(adapter);
    }

    private void initListeners() {

    }

    private void initData() {
    }

    /**
     * AppSession.fontSizeIndex values outside 0 to 3 fall back to mode zero.
     */
    private void dispatchMode() {
        switch (AppSession.fontSizeIndex) {
            case 0:
                handleModeZero();
                break;
            case 1:
                handleModeOne();
                break;
            case 2:
                handleModeTwo();
                break;
            case 3:
                handleModeThree();
                break;
            default:
                handleModeZero();
                break;
        }
    }

    private void handleModeOne() {
    }

    private void handleModeZero() {
    }

    private void handleModeTwo() {
    }

    private void handleModeThree() {
    }

    //fragment回值预留函数
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only on the first call. Later calls return the same view, so initData
        // and initListeners run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_outsend_file, container, false);
            initData();
            initListeners();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Parses one page reply. When success is false nothing is parsed, but the loading dialog is
     * still hidden at the end.
     */
    @Override
    public void onRecords(String response, String msg, boolean success) {
        if (success) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String status = jsonObj.getString("status");
                // The status arrives as a string. A non-200 value is converted to an integer for
                // the error lookup, and a non-numeric status throws there and is caught below
                // without an alert.
                if (status.equals("200")) {
                    String encryptedData = jsonObj.getString("data");
                    // The key is the signature stored by the request that produced this reply.
                    String decryptedData = WorkflowApi.decryptAes(encryptedData, signature);
                    JSONObject dataObj = new JSONObject(decryptedData);
                    // These two values are not kept, but getInt still throws if either key is
                    // missing, which abandons the whole page.
                    dataObj.getInt("pageNo");
                    dataObj.getInt("pageSize");
                    int nTotalCount = dataObj.getInt("total");
                    int nTotalPage = dataObj.getInt("totalPage");

                    this.totalCount = nTotalCount;
                    this.totalPages = nTotalPage;
                    // pageNo advances only here. A failed or non-200 reply leaves it unchanged, so
                    // the next request asks for the same page again.
                    this.pageNo = this.pageNo + 1;

                    JSONArray itemsArray = dataObj.getJSONArray("list");
                    // Every listed key is required; a missing one throws, and rows added before it
                    // stay in items while refreshEmptyState is skipped.
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject itemObj = itemsArray.getJSONObject(i);
                        String id = itemObj.getString("id");
                        String outFileId = itemObj.getString("outFileId");
                        String uuid = itemObj.getString("uuid");
                        String reqIp = itemObj.getString("reqIp");
                        String reqAddress = itemObj.getString("reqAddress");
                        String reqTime = itemObj.getString("reqTime");
                        String computerName = itemObj.getString("computerName");
                        String openIp = itemObj.getString("openIp");
                        String openMac = itemObj.getString("openMac");
                        int ack = itemObj.getInt("ack");
                        String createTime = itemObj.getString("createTime");
                        String updateTime = itemObj.getString("updateTime");
                        String productCode = itemObj.getString("productCode");
                        String fileName = itemObj.getString("fileName");
                        String staffAccount = itemObj.getString("staffAccount");
                        String depName = itemObj.getString("depName");
                        String ackName = "";
                        // Codes 1 to 5 get a localized label; any other ack value leaves ackName
                        // as an empty string.
                        switch (ack){
                            case 1:ackName = getString(R.string.successful);break;
                            case 2:ackName = getString(R.string.Outdated);break;
                            case 3:ackName = getString(R.string.Transboundary);break;
                            case 4:ackName = getString(R.string.SpecComputer);break;
                            case 5:ackName = getString(R.string.disabled);break;
                        }
                        OutSendRecordBean item = new OutSendRecordBean(id, outFileId , reqIp, reqAddress, reqTime,
                                computerName, openIp, openMac, ack, -1, "", createTime, updateTime, "",productCode,fileName,staffAccount,depName,uuid,ackName);
                        items.add(item);
                    }
                } else {
                    String errMsg = ErrorMessages.localizeErrorCode(activity, Integer.valueOf(status));
                    CommonUtils.showAlert(activity, errMsg);
                }
                // This runs after both the 200 and the error branch, so an error reply on an empty
                // list still shows the empty view.
                refreshEmptyState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dialog is hidden on every path, including failures and exceptions.
        OutSendRecordManageActivity activity = (OutSendRecordManageActivity) this.activity;
        activity.hideLoading();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                int divisor = ApiConstants.pageSize;
                // Loads more only when the last row is visible, the row count is a multiple of
                // ApiConstants.pageSize, and the count changed since the last load. For
                // example, with a divisor of 30 and 30 rows, the last visible position 29 gives 30
                // % 30 == 0. lastCount stops repeated idle events from requesting the same page
                // twice.
                if ((view.getLastVisiblePosition() + 1) % divisor == 0 && lastCount != view.getCount()) {
                    lastCount = view.getCount();
                    // lastCount has already been updated, so reaching the end of a complete list
                    // does not retry at the same count. Example: total 45 with page size 30 loads
                    // page 2 at 30 rows, and at 45 rows 45 % 30 is not 0, so loading stops there.
                    if (view.getCount() >= totalCount) {
                        return;
                    }
                    OutSendRecordManageActivity activity = (OutSendRecordManageActivity) this.activity;
                    activity.showLoading(getString(R.string.loading), false);

                    // Cleared before the request; the reply sets it again from "totalPage".
                    totalPages = 0;

                    // Uses the stored queries, so the next page keeps whatever filter set the last
                    // reload or reloadWith applied.
                    requestPage(queryOne,queryTwo,queryThree,queryFour,queryFive);//加载数据
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void refreshEmptyState() {
        // notifyDataSetChanged is what makes the rows appended in onRecords appear in the list.
        emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * These setters only store values. No request is sent until reload runs.
     */
    public void setFilterOne(String filterOne) {
        this.filterOne =filterOne;
    }
    public void setFilterTwo(String filterTwo) {
        this.filterTwo =filterTwo;
    }
    public void setFilterThree(String filterThree) {
        this.filterThree =filterThree;
    }
}
