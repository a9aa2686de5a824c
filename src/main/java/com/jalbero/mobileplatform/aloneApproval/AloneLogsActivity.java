/*
 * Lists workflow history records of one log type for PlatformApp.userName over a date range,
 * loading them in pages. A query first fetches historic processes through WorkflowApi, then
 * requests the history variables of each one. The activity counts the replies in receivedResponses
 * against pendingRequests, and only after the last reply does it hide the loading overlay, sort
 * the list newest first and redraw it. The filter screen, opened with request code 13, can change
 * the dates, scope, result filter and log type, which restarts the query from offset 0. Scrolling
 * to the end of a full page fetches the next page and appends it to the same list.
 */
package com.jalbero.mobileplatform.aloneApproval;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.approval.LogFilterActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import app.adapter.LogListAdapter;
import app.model.ApiConstants;
import app.model.DecodeBean;
import app.model.HisVariables;
import app.model.HistoricProcess;
import app.presenter.WorkflowApi;

public class AloneLogsActivity extends BaseActivity implements WorkflowApi.HistoryQueryListener, WorkflowApi.HistoryVariablesListener, AbsListView.OnScrollListener {
    /**
     * Filled by onHistoryVariables and cleared only by queryLogs, so pages fetched while scrolling
     * are appended.
     */
    private ArrayList<DecodeBean> logs = new ArrayList<>();
    /**
     * Holds the number of variable lookups started for the latest page; receivedResponses counts
     * the replies, and the page is complete when the two are equal.
     */
    private int pendingRequests;
    private int receivedResponses;
    /**
     * Holds the item count that last triggered a page load, so the same scroll position does not
     * request the same page twice; it is 0 after a fresh query.
     */
    private int lastListSize;
    /**
     * Result filter sent with the query: ALL, or the string true or false as chosen on the filter
     * screen.
     */
    private String approvalResultFilter = "ALL";
    /**
     * notEnquery is the scope code from the filter screen (0 myself, 1 all, 2 exceptMe);
     * totalRecords is the total reported with the last page and limits paging.
     */
    private int notEnquery, approvalType, curActivityApprovalType, totalRecords;
    private String title, startTime, endTime, logType, queryScope;
    private LogListAdapter logAdapter;
    private TextView emptyView;
    private WorkflowApi logPresenter;

    private void setLogTypeByApprovalType(int type) {
        // Each log type answers to two codes that differ by 16, so 1 and 17 both select the
        // decryption log; any unlisted code, 0 included, selects ALL.
        switch (type) {
            case 1:
            case 17:
                logType = ApiConstants.fileDecryptOp;
                title = getString(R.string.decryption_log_title);
                break;
            case 2:
            case 18:
                logType = ApiConstants.printOutsendOp;
                title = getString(R.string.print_out_log_title);
                break;
            case 3:
            case 19:
                logType = ApiConstants.offlineOp;
                title = getString(R.string.offline_log_title);
                break;
            case 4:
            case 20:
                logType = ApiConstants.outSendOp;
                title = getString(R.string.out_log_title);
                break;
            case 6:
            case 22:
                logType = ApiConstants.changeFileLevelOp;
                title = getString(R.string.dense_log_title);
                break;
            case 7:
            case 23:
                logType = ApiConstants.filePrintOp;
                title = getString(R.string.print_log_title);
                break;
            case 8:
            case 24:
                logType = ApiConstants.fileRelieveOp;
                title = getString(R.string.readperm_log_title);
                break;
            case 9:
            case 25:
                logType = ApiConstants.cancelWatermarkOp;
                title = getString(R.string.cancelwritemark_log_title);
                break;
            case 10:
            case 26:
                logType = ApiConstants.sensitiveOutSendOp;
                title = getString(R.string.sensitiveFileOutSend_log_title);
                break;
            default:
                logType = "ALL";
                title = getString(R.string.allLog);
                break;
        }
        // Removes the phrase wherever it appears in the title; titles without it are left
        // unchanged.
        if (title.contains("Record of")) {
            title = title.replace("Record of", "");
        }
    }

    private void queryLogs() {
        // Resetting lastListSize lets paging fire again for the new result set.
        logs.clear();
        receivedResponses = 0;
        pendingRequests = 0;
        lastListSize = 0;
        // Defaults the scope when neither an earlier query nor the filter screen has set one.
        if (queryScope == null) {
            queryScope = "myself";
        }
        showLoading(getString(R.string.querying), false);
        // The dates become whole days, the start at 00:00:00 and the end at 23:59:59, with offset
        // 0 for the first page.
        logPresenter.queryHistoricProcesses(PlatformApp.userName, logType, startTime + "T00:00:00", endTime + "T23:59:59",
                approvalResultFilter, 0, queryScope);
    }

    // Default range: the same day one month ago up to today.
    private void initDateRange() {
        Calendar now = Calendar.getInstance(Locale.CANADA);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        // MONTH is 0-based, so its raw value already names last month in 1-based terms: in March
        // MONTH is 2 and the start month is 02. In January it is 0, so the start moves to month 12
        // of the previous year.
        if (now.get(Calendar.MONTH) == 0) {
            year = year - 1;
            month = 12;
        }
        // Months below 10 get a leading zero; the day is written without padding.
        if (month < 10) {
            startTime = year + "-0" + month + "-" + day;
        } else {
            startTime = year + "-" + month + "-" + day;
        }
        // The end date is today, with the month shifted to 1-based.
        if (now.get(Calendar.MONTH) + 1 < 10) {
            endTime = now.get(Calendar.YEAR) + "-0" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        } else {
            endTime = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        }
    }

    private void initPresenter() {
        logPresenter = new WorkflowApi(this);
        logPresenter.setHistoryQueryListener(this);
        logPresenter.setHistoryVariablesListener(this);
    }

    private void readIntent() {
        // Without the extra, the screen opens on type 1, the decryption log.
        int approvalType = getIntent().getIntExtra("approvalType", 1);
        // curActivityApprovalType keeps the type the screen was opened with, while approvalType
        // follows later filter choices; both are sent to the filter screen.
        curActivityApprovalType = approvalType;
        this.approvalType = approvalType;
        setLogTypeByApprovalType(approvalType);
    }

    private void initTitleBar() {
        setTitleAction(0, -11, title, null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitleAction(1, -11, getString(R.string.filter_title), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(AloneLogsActivity.this, LogFilterActivity.class);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("approvalType", approvalType);
                intent.putExtra("notEnquery", notEnquery);
                intent.putExtra("curActivityApprovalType", curActivityApprovalType);
                // Request code 13 is the only one onActivityResult acts on.
                startActivityForResult(intent, 13);
            }
        });
    }

    private void initViews() {
        emptyView = (TextView) findViewById(R.id.viewEempty);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the loading overlay shown by queryLogs
                // shows progress instead.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                queryLogs();
            }
        });
        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setOnScrollListener(this);
        logAdapter = new LogListAdapter(this, lv);
        logAdapter.setItems(logs);
        // The adapter's type filter takes logType as it stands here, which is why readIntent runs
        // before initViews in onCreate.
        logAdapter.setApprovalTypeFilter(logType);
        lv.setAdapter(logAdapter);
    }

    private void refreshList() {
        // The empty view is shown whenever the list has no rows, including while a page is still
        // loading.
        emptyView.setVisibility(logs.size() > 0 ? View.GONE : View.VISIBLE);
        logAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHistoricProcesses(ArrayList<HistoricProcess> variables, String requestId, int totalCount) {
        // totalCount is kept so that paging stops once the list holds that many items.
        totalRecords = totalCount;
        // With no processes, no variable replies will come, so the overlay is closed here instead
        // of in onHistoryVariables.
        if (variables.size() == 0) { //no logs found
            hideLoading();
        }
        // The page counts as complete after this many replies to getHistoryVariables.
        pendingRequests = variables.size();
        for (int i = 0; i < variables.size(); i++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("taskId", variables.get(i).getTaskId());
            params.put("processDefinitionId", variables.get(i).getProcessDefinitionId());
            params.put("startUserId", variables.get(i).getStartUserId());
            params.put("startUserName", variables.get(i).getStartUserName());
            // The T separator in both times is replaced with a space before the values are passed
            // along.
            params.put("startTime", variables.get(i).getStartTime().replace("T", " "));
            params.put("endTime", variables.get(i).getEndTime().replace("T", " "));
            params.put("Apply_state", variables.get(i).getApplyState());
            params.put("isMyApproval", variables.get(i).getIsMyApproval());
            logPresenter.getHistoryVariables(variables.get(i).getTaskId(), params);
        }
        // Redraws now with whatever the list holds; the sorted list is drawn when the last reply
        // arrives.
        refreshList();
    }

    @Override
    public void onHistoryVariables(ArrayList<HisVariables> variables, String requestId) {
        // Counted even when the reply carries no variables, so an empty reply still lets the page
        // finish; such a reply adds no row.
        receivedResponses++;
        if (variables != null && variables.size() > 0 &&
                variables.get(0).getVariables() != null) {
            DecodeBean item = new DecodeBean(variables.get(0).getVariables().getValue());
            logs.add(item);
        }
        // Only the reply that brings the count up to pendingRequests completes the page: with 3
        // lookups, the third reply hides the overlay and sorts, whether it is empty or not.
        if (receivedResponses == pendingRequests) {
            hideLoading();
            receivedResponses = 0;
            pendingRequests = 0;
            // Sorts the whole list, earlier pages included, in descending order of the start-time
            // strings.
            Collections.sort(logs, new Comparator<DecodeBean>() {
                @Override
                public int compare(DecodeBean t, DecodeBean t1) {
                    return t1.getStartTime().compareTo(t.getStartTime());
                }
            });
            refreshList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled filter screen leaves every setting and the current list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 13) {
                startTime = data.getStringExtra("startTime");
                endTime = data.getStringExtra("endTime");
                notEnquery = data.getIntExtra("notEnquery", 0);
                // A scope code other than 0, 1 or 2 keeps the previous scope.
                if (notEnquery == 0) {
                    queryScope = "myself";
                } else if (notEnquery == 1) {
                    queryScope = "all";
                } else if (notEnquery == 2) {
                    queryScope = "exceptMe";
                }
                int approvalResult = data.getIntExtra("approvalResult", 0);
                // 0 means no result filter; 1 becomes true and any other value becomes false.
                if (approvalResult == 0) {
                    approvalResultFilter = "ALL";
                } else {
                    approvalResultFilter = (approvalResult == 1) ? "true" : "false";
                }
                // A missing type becomes 0, which selects ALL.
                approvalType = data.getIntExtra("approvalType", 0);
                setLogTypeByApprovalType(approvalType);
                queryLogs();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformApp.addActivity(this);
        setContentLayout(R.layout.layout_refreshlistview);
        // readIntent must come first because initViews and initTitleBar use logType and title;
        // initPresenter and initDateRange must come before queryLogs, which needs logPresenter and
        // the dates.
        readIntent();
        initViews();
        initTitleBar();
        initPresenter();
        initDateRange();
        queryLogs();
    }

    // Loads the next page once the list is scrolled to the end of a full page.
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A new page is requested only when all of these hold: scrolling has stopped on the last
        // item, the item count is an exact multiple of ApiConstants.pageSize (used here as the
        // page size), and this count has not already triggered a request.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 &&
                (view.getLastVisiblePosition() + 1) % ApiConstants.pageSize == 0 && lastListSize != view.getCount()) {
            // Recorded before the total check, so a list that has already reached totalRecords is
            // not checked again at the same count.
            lastListSize = view.getCount();
            // Stops once the list holds every record the server reported.
            if (view.getCount() >= totalRecords) {
                return;
            }
            showLoading(getString(R.string.querying), false);
            // The counters are reset but logs is not cleared, so the next page's rows are
            // appended; the current item count is sent as the offset.
            receivedResponses = 0;
            pendingRequests = 0;
            logPresenter.queryHistoricProcesses(PlatformApp.userName, logType, startTime + "T00:00:00", endTime + "T23:59:59",
                    approvalResultFilter, view.getCount(), queryScope);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
