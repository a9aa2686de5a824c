/*
 * Shows a paged, filterable list of outgoing files for the current user inside an
 * OutSendManageActivity host. resetAndLoad and applyFilters clear the list and request page 1.
 * onFiles receives each reply through the WorkflowApi listener, decrypts it with the key made for
 * the request, appends beans to the list shared with the adapter and redraws. onScrollStateChanged
 * asks for the next page when the user stops at the end of a full page. The filter fields remember
 * the last query, so refresh and paging repeat it, and the host must be an OutSendManageActivity
 * because it is cast to one for the adapter and the loading dialog.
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
import com.jalbero.mobileplatform.outsendmanage.OutSendManageActivity;

import java.util.ArrayList;

import app.command.AppSession;
import app.command.CommonUtils;
import app.command.ErrorMessages;
import app.model.ApiConstants;
import app.presenter.WorkflowApi;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutSendFileFragment2
extends Fragment
implements WorkflowApi.OutFileListener,
AbsListView.OnScrollListener {
    /**
     * Row count at which the last next-page request was made; it stops repeated idle scroll states
     * from asking for the same page again.
     */
    private int lastLoadedCount;
    /**
     * Each request overwrites this key, and onFiles always decrypts with its current value.
     */
    private String sessionKey;
    private WorkflowApi apiClient;
    String filterCode;
    private Activity activity;
    private int totalPages;
    /**
     * Counts pages already received; each request sends pageNo + 1, so a reset to 0 asks for page
     * 1.
     */
    private int pageNo;
    private View rootView;
    private OutSendFileListAdapter listAdapter;
    /**
     * The same list object is handed to the adapter in initViews. It is cleared and appended in
     * place, because replacing it would leave the adapter holding the old list.
     */
    private ArrayList<OutSendFileBean> fileBeans = new ArrayList();
    private PlatformApp platformApp;
    /**
     * Total matching records from the last reply; scrolling stops requesting once the list holds
     * this many.
     */
    private int totalCount;
    private TextView emptyView;
    String filterStatus;
    String filterOperator;
    String filterName;
    String filterDate;


    private void loadFirstPage() {
        String deviceToken = PlatformApp.companyNumber;
        String timestamp = "" + System.currentTimeMillis();
        // The key is the MD5 hex of a fixed prefix, the company number and the current millisecond
        // timestamp. The same timestamp and company number are sent with the request. The nulls
        // leave every filter unset.
        this.sessionKey = WorkflowApi.md5Hex("API_SIGNING_KEY_PLACEHOLDER" + deviceToken + timestamp);
        this.apiClient.queryOutSendFiles(timestamp, AppSession.userId, null, null, null, null, null, null, null, null, null, 1 + this.pageNo, ApiConstants.pageSize, this.sessionKey, deviceToken);
    }

    private void loadPage(String name, String code, String operator, String date, String status) {
        String deviceToken = PlatformApp.companyNumber;
        String timestamp = "" + System.currentTimeMillis();
        this.sessionKey = WorkflowApi.md5Hex("API_SIGNING_KEY_PLACEHOLDER" + deviceToken + timestamp);
        this.apiClient.queryOutSendFiles(timestamp, AppSession.userId, operator, null, status, name, code, null, date, null, null, 1 + this.pageNo, ApiConstants.pageSize, this.sessionKey, deviceToken);
    }

    private void initApiClient() {
        this.apiClient = new WorkflowApi(this.getActivity());
        this.apiClient.setOutFileListener((WorkflowApi.OutFileListener)this);
    }

    private void initViews() {
        this.rootView.findViewById(R.id.layout_toolbar).setVisibility(View.GONE);
        this.emptyView = (TextView)this.rootView.findViewById(R.id.viewEempty);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)this.rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // The pull spinner stops at once and the host's loading dialog shows progress
                // instead. The refresh reruns the saved filters from page 1 with an empty list.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                OutSendFileFragment2.this.applyFilters(OutSendFileFragment2.this.filterName, OutSendFileFragment2.this.filterCode, OutSendFileFragment2.this.filterOperator, OutSendFileFragment2.this.filterDate, OutSendFileFragment2.this.filterStatus);
            }
        });
        ListView listView = (ListView)this.rootView.findViewById(R.id.listView);
        listView.setOnScrollListener((AbsListView.OnScrollListener)this);
        // Throws ClassCastException with any host other than OutSendManageActivity.
        this.listAdapter = new OutSendFileListAdapter((OutSendManageActivity)this.activity, listView);
        this.listAdapter.setItems(this.fileBeans);
        listView.setAdapter(this.listAdapter);
    }

    /**
     * After this, a pull-to-refresh goes through applyFilters with "" filter values rather than
     * the nulls sent by loadFirstPage.
     */
    public void resetAndLoad() {
        this.pageNo = 0;
        this.totalPages = 0;
        this.lastLoadedCount = 0;
        this.fileBeans.clear();
        this.filterName =
        this.filterCode =
        this.filterOperator =
        this.filterDate =
        this.filterStatus = "";
        this.loadFirstPage();
        if (this.activity instanceof OutSendManageActivity) {
            ((OutSendManageActivity)this.activity).showLoading(this.getString(R.string.loading), false);
        }
    }

    /**
     * The list is cleared at once, before the reply arrives, and is not redrawn until onFiles
     * runs.
     */
    public void applyFilters(String name, String code, String operator, String date, String status) {
        this.pageNo = 0;
        this.totalPages = 0;
        this.lastLoadedCount = 0;
        this.fileBeans.clear();
        this.filterName = name;
        this.filterCode = code;
        this.filterOperator = operator;
        this.filterDate = date;
        this.filterStatus = status;
        this.loadPage(name, code, operator, date, status);
        if (this.activity instanceof OutSendManageActivity) {
            ((OutSendManageActivity)this.activity).showLoading(this.getString(R.string.loading), false);
        }
    }

    private void bindEvents() {
    }

    /**
     * Any fontSizeIndex outside 0 to 3 falls back to onDefaultMode, as 0 does.
     */
    private void dispatchMode() {
        switch (AppSession.fontSizeIndex) {
            case 0: {
                this.onDefaultMode();
                break;
            }
            case 1: {
                this.onModeOne();
                break;
            }
            case 2: {
                this.onModeTwo();
                break;
            }
            case 3: {
                this.onModeThree();
                break;
            }
            default: {
                this.onDefaultMode();
            }
        }
    }


    private void initDefaults() {
    }

    private void onDefaultMode() {
    }

    private void onModeOne() {
    }

    private void onModeThree() {
    }

    private void onModeTwo() {
    }

    private void refreshEmptyView() {
        this.emptyView.setVisibility(this.fileBeans.size() > 0 ? View.GONE : View.VISIBLE);
        this.listAdapter.notifyDataSetChanged();
    }

    public static OutSendFileFragment2 newInstance() {
        OutSendFileFragment2 fragment = new OutSendFileFragment2();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The order matters: initViews builds the adapter and empty view that refreshEmptyView
        // needs, and initApiClient must run before resetAndLoad sends the first request.
        this.activity = this.getActivity();
        this.platformApp = (PlatformApp)this.activity.getApplication();
        this.initViews();
        this.dispatchMode();
        this.initApiClient();
        this.resetAndLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFiles(String response, String detail, boolean success) {
        if (success) {
            try {
                // Only status "200" carries data, an AES-encrypted page decrypted with sessionKey.
                // The page must contain pageNo, pageSize, total, totalPage and list, because
                // getInt throws when a key is missing and the catch below then skips the rest.
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                if (status.equals("200")) {
                    String data = json.getString("data");
                    String decoded = WorkflowApi.decryptAes(data, this.sessionKey);
                    JSONObject page = new JSONObject(decoded);
                    page.getInt("pageNo");
                    page.getInt("pageSize");
                    int total = page.getInt("total");
                    int totalPage = page.getInt("totalPage");
                    this.totalCount = total;
                    this.totalPages = totalPage;
                    // pageNo advances only on a 200 reply, and before the items are parsed.
                    ++this.pageNo;
                    JSONArray list = page.getJSONArray("list");
                    int i = 0;
                    while (i < list.length()) {
                        JSONObject item = list.getJSONObject(i);
                        String id = item.getString("id");
                        String uuid = item.getString("uuid");
                        String name = item.getString("name");
                        String operator = item.getString("operator");
                        String depName = item.getString("depName");
                        String openRights = item.getString("openRights");
                        String createDate = item.getString("createDate");
                        String beginDate = item.getString("beginDate");
                        String endDate = item.getString("endDate");
                        int openTimes = item.getInt("openTimes");
                        int checkCc = item.getInt("checkCc");
                        String computerCode = item.getString("computerCode");
                        int openedTimes = item.getInt("openedTimes");
                        int successOpenedTimes = item.getInt("successOpenedTimes");
                        int itemStatus = item.getInt("status");
                        String createTime = item.getString("createTime");
                        String updateTime = item.getString("updateTime");
                        String productCode = item.getString("productCode");
                        String openRightList = item.getString("openRightList");
                        int checkMachineCode = item.getInt("checkMachineCode");
                        int checkTrustSoft = item.getInt("checkTrustSoft");
                        String szPassword = item.getString("szPassword");
                        String strSignMsg = item.getString("strSignMsg");
                        int checkEndWarn = item.getInt("checkEndWarn");
                        String staffAccount = item.getString("staffAccount");
                        // getString and getInt throw on a missing key, which ends the loop and
                        // keeps the beans already added. JSON nulls arrive as the text "null",
                        // which the bean's getters turn into "". The three placeholder slots get
                        // "".
                        OutSendFileBean bean = new OutSendFileBean(id, uuid, name, operator, depName, openRights, createDate, beginDate, endDate, openTimes, checkCc, computerCode, openedTimes, successOpenedTimes, itemStatus, "", createTime, updateTime, "", productCode, openRightList, checkMachineCode, checkTrustSoft, szPassword, "", strSignMsg, checkEndWarn, staffAccount);
                        this.fileBeans.add(bean);
                        ++i;
                    }
                } else {
                    // The status text is parsed as a number to pick a localized message; text that
                    // is not a number throws and lands in the catch.
                    String message = ErrorMessages.localizeErrorCode(this.activity, Integer.valueOf(status));
                    CommonUtils.showAlert(this.activity, message);
                }
                // Runs for both 200 and error statuses, but is skipped when an exception is
                // caught, so the list is not redrawn in that case.
                this.refreshEmptyView();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            // A failed call keeps whatever the list holds and only updates the empty view; the
            // loading dialog is hidden on every path.
            this.refreshEmptyView();
        }
        ((OutSendManageActivity)this.activity).hideLoading();
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated once and kept, so initDefaults and bindEvents run only for the
        // first view, and later calls return the same view.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.fragment_outsend_file, viewGroup, false);
            this.initDefaults();
            this.bindEvents();
        }
        return this.rootView;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Acts only when scrolling stops (state 0, idle). With a page size of 20: after page 1
        // there are 20 rows, the last visible position is 19, 20 % 20 == 0 and lastLoadedCount is
        // 0, so lastLoadedCount becomes 20. If totalCount is 20 or less nothing loads; otherwise
        // page 2 is requested with the saved filters. A short last page, such as 35 rows in all,
        // fails the modulo test and ends paging.
        if (scrollState == 0) {
            absListView.getLastVisiblePosition();
            absListView.getCount();
            // load the next page once the last item of a full page is visible
            if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 && (absListView.getLastVisiblePosition() + 1) % ApiConstants.pageSize == 0 && this.lastLoadedCount != absListView.getCount()) {
                this.lastLoadedCount = absListView.getCount();
                if (absListView.getCount() >= this.totalCount) return;
                ((OutSendManageActivity)this.activity).showLoading(this.getString(R.string.loading), false);
                this.totalPages = 0;
                this.loadPage(this.filterName, this.filterCode, this.filterOperator, this.filterDate, this.filterStatus);
            }
        }
    }
}
