/*
 * Shows the approval home screen, a list of approval categories where each row carries a
 * pending-count badge and opens a list screen for that category. onCreateView inflates the layout
 * once and registers a local update receiver. onActivityCreated then builds the views, applies the
 * font setting, creates the WorkflowApi query with this fragment as its listener, and asks for the
 * counts. Counts reach the nine long fields by three routes: server callbacks through
 * onRuntimeTasks, direct calls to setCount, and applyCounts, which refreshHandler calls with the
 * application's shared counts. refreshBadges then turns those fields into badges.
 */
package approval.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;
import app.command.AppSession;
import app.approval.file.ApprovalCount;
import app.model.ApiConstants;
import app.model.ApprovalItem;
import app.presenter.WorkflowApi;
import app.util.AppUtils;
import app.util.PrefsStore;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.AloneApprovalActivity;
import com.jalbero.mobileplatform.aloneApproval.DecodeApprovalActivity;
import com.jalbero.mobileplatform.aloneApproval.others.UpdateReceiver;
import com.jalbero.mobileplatform.approval.VerifyCodeDetailActivity;
import com.jalbero.mobileplatform.ui.BadgeView;

import java.util.ArrayList;

/**
 * 审批首页 Fragment
 */
public class ApprovalHomeFragment extends Fragment implements WorkflowApi.RuntimeTaskListener {

    /**
     * Inflated only on the first onCreateView and reused afterwards, so the view lookups and the
     * receiver registration that depend on it run once per fragment instance.
     */
    private View rootView;
    /**
     * Set in onActivityCreated before initViews runs. The click listeners, BadgeView construction
     * and refreshBadges all dereference it, so none of them may run earlier.
     */
    private Activity activity;
    /**
     * Application instance whose getApprovalCounts() supplies the shared counts read by
     * refreshHandler and applyCounts.
     */
    private PlatformApp app;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Filled from the arguments by readArguments. requestCounts queries the server only when this
     * is true.
     */
    private boolean isAloneApproval = false;

    /**
     * Built in initApprovalQuery, which onActivityCreated calls before requestCounts, because
     * requestCounts sends all nine queries through it.
     */
    private WorkflowApi approvalQuery;
    /**
     * Registered with LocalBroadcastManager in onCreateView and unregistered in onDestroyView.
     */
    private UpdateReceiver updateReceiver;
    /**
     * Number of onRuntimeTasks callbacks received since the last full batch. requestCounts resets
     * it to 0, and onRuntimeTasks resets it once it reaches 9.
     */
    private int pendingResponses;

    private TextView titleText;
    private TextView decryptionText;
    private TextView offlineText;
    private TextView denseText;
    private TextView printOutText;
    private TextView outText;
    private TextView verifyText;
    private TextView printText;
    private TextView readpermText;
    private TextView cancelWatermarkText;
    private TextView sensitiveText;

    /**
     * Anchor TextViews that the BadgeViews attach to. applyCounts also writes the raw number into
     * them.
     */
    private TextView decryptionCountText;
    private TextView offlineCountText;
    private TextView printOutCountText;
    private TextView outCountText;
    private TextView denseCountText;
    private TextView filePrintCountText;
    private TextView readpermCountText;
    private TextView cancelWatermarkCountText;
    private TextView sensitiveCountText;

    /**
     * One badge per category, each attached to its count TextView in initViews. refreshBadges and
     * applyCounts show or hide them.
     */
    private BadgeView decryptionBadgeView;
    private BadgeView offlineBadgeView;
    private BadgeView printOutBadgeView;
    private BadgeView outBadgeView;
    private BadgeView denseBadgeView;
    private BadgeView filePrintBadgeView;
    private BadgeView readpermBadgeView;
    private BadgeView cancelWatermarkBadgeView;
    private BadgeView sensitiveBadgeView;

    private LinearLayout backButton;
    private LinearLayout verifyLine;
    private RelativeLayout decryptionLayout;
    private RelativeLayout offlineLayout;
    private RelativeLayout printOutLayout;
    private RelativeLayout outLayout;
    private RelativeLayout denseLayout;
    private RelativeLayout printLayout;
    private RelativeLayout readpermLayout;
    private RelativeLayout cancelWatermarkLayout;
    private RelativeLayout sensitiveFileOutSendLayout;
    private RelativeLayout verifyLayout;

    private LinearLayout printLine;
    private LinearLayout readpermLine;
    private LinearLayout printOutLine;
    private LinearLayout cancelWatermarkLine;
    private LinearLayout sensitiveFileOutSendLine;

    /**
     * Public so outside code can post messages to it, but it is null until initViews has run from
     * onActivityCreated.
     */
    public Handler refreshHandler;

    /**
     * Pending counts per category. They start at 0, so every badge starts hidden, and
     * onRuntimeTasks, setCount and applyCounts all write to these same fields.
     */
    private long decryptionCount = 0;
    private long offlineCount = 0;
    private long denseCount = 0;
    private long printOutCount = 0;
    private long outCount = 0;
    private long filePrintCount = 0;
    private long readpermCount = 0;
    private long cancelWatermarkCount = 0;
    private long sensitiveCount = 0;

    /**
     * The receiver gets this fragment, so it can call back into it, and supplies its own
     * IntentFilter. It goes through LocalBroadcastManager, so it only hears broadcasts sent
     * in-process through the same manager.
     */
    private void registerUpdateReceiver() {
        updateReceiver = new UpdateReceiver(this);
        IntentFilter filter = updateReceiver.createFilter();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
    }

    /**
     * With no arguments, or an empty bundle, isAloneApproval stays false, and requestCounts then
     * sends no queries.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null && !args.isEmpty()) {
            isAloneApproval = args.getBoolean("isAloneApproval", false);
        }
    }

    /**
     * Registering this fragment as the listener is what routes every getRuntimeTasks reply into
     * onRuntimeTasks.
     */
    private void initApprovalQuery() {
        approvalQuery = new WorkflowApi(getActivity());
        approvalQuery.setRuntimeTaskListener(this);
    }

    /**
     * Needs rootView inflated and activity set, so it must run after onCreateView and after
     * activity is assigned in onActivityCreated.
     */
    private void initViews() {
        backButton = (LinearLayout) rootView.findViewById(R.id.btn_back);
        decryptionLayout = (RelativeLayout) rootView.findViewById(R.id.layout_decryption);
        offlineLayout = (RelativeLayout) rootView.findViewById(R.id.layout_offline);
        printOutLayout = (RelativeLayout) rootView.findViewById(R.id.layout_print_out);
        outLayout = (RelativeLayout) rootView.findViewById(R.id.layout_out);
        denseLayout = (RelativeLayout) rootView.findViewById(R.id.layout_dense);
        verifyLayout = (RelativeLayout) rootView.findViewById(R.id.layout_verify);
        printLayout = (RelativeLayout) rootView.findViewById(R.id.layout_print);
        printLine = (LinearLayout) rootView.findViewById(R.id.line_print);
        readpermLayout = (RelativeLayout) rootView.findViewById(R.id.layout_readperm);
        readpermLine = (LinearLayout) rootView.findViewById(R.id.readperm_line);
        verifyLine = (LinearLayout) rootView.findViewById(R.id.verify_line);
        printOutLine = (LinearLayout) rootView.findViewById(R.id.line_printOut);
        cancelWatermarkLayout = (RelativeLayout) rootView.findViewById(R.id.layout_cancelWatermark);
        cancelWatermarkLine = (LinearLayout) rootView.findViewById(R.id.cancelWatermark_line);
        sensitiveFileOutSendLayout = (RelativeLayout) rootView.findViewById(R.id.layout_sensitiveFileOutSend);
        sensitiveFileOutSendLine = (LinearLayout) rootView.findViewById(R.id.sensitiveFileOutSend_line);

        View biline = rootView.findViewById(R.id.bline_verify);

        // The verify row and its divider are shown when the boolean under "VerfyCode" in the
        // "config" preferences is true. They are also shown when the key is absent, because the
        // default is true.
        SharedPreferences sp = PlatformApp.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean verifyCode = sp.getBoolean("VerfyCode", true);
        verifyLayout.setVisibility(verifyCode ? View.VISIBLE : View.GONE);
        biline.setVisibility(verifyCode ? View.VISIBLE : View.GONE);

        // The dense row is always made visible here, whatever the layout declares.
        denseLayout.setVisibility(View.VISIBLE);

        String version = PrefsStore.getVersion(this.getActivity());
        // Drops the first character of the stored version before the range checks. This requires a
        // non-empty version, because substring(1, 0) on an empty string throws.
        String versionStr = version.substring(1, version.length());

        // The readperm and printOut rows and their dividers are hidden for every version. Their
        // badges and click listeners are still set up below.
        readpermLayout.setVisibility(View.GONE);
        readpermLine.setVisibility(View.GONE);
        printOutLayout.setVisibility(View.GONE);
        printOutLine.setVisibility(View.GONE);

        View toolbarLayout = rootView.findViewById(R.id.layout_toolbar);
        toolbarLayout.setVisibility(View.GONE);

        // Each of the three rows below is hidden unless AppUtils.isVersionInRange accepts the
        // trimmed version against that row's ApiConstants value, called with null as the last
        // argument.
        if (!AppUtils.isVersionInRange(versionStr, ApiConstants.version302a, null)) {
            cancelWatermarkLayout.setVisibility(View.GONE);
            cancelWatermarkLine.setVisibility(View.GONE);
        }

        if (!AppUtils.isVersionInRange(versionStr, ApiConstants.version302b, null)) {
            sensitiveFileOutSendLayout.setVisibility(View.GONE);
            sensitiveFileOutSendLine.setVisibility(View.GONE);
        }

        if (!AppUtils.isVersionInRange(versionStr, ApiConstants.version302c, null)) {
            printLayout.setVisibility(View.GONE);
            printLine.setVisibility(View.GONE);
        }

        titleText = (TextView) rootView.findViewById(R.id.my_approval_title);
        decryptionText = (TextView) rootView.findViewById(R.id.tv_decryption);
        offlineText = (TextView) rootView.findViewById(R.id.tv_offline);
        denseText = (TextView) rootView.findViewById(R.id.tv_dense);
        printOutText = (TextView) rootView.findViewById(R.id.tv_print_out);
        outText = (TextView) rootView.findViewById(R.id.tv_out);
        verifyText = (TextView) rootView.findViewById(R.id.tv_verify);
        printText = (TextView) rootView.findViewById(R.id.tv_print);
        readpermText = (TextView) rootView.findViewById(R.id.tv_readperm);
        cancelWatermarkText = (TextView) rootView.findViewById(R.id.tv_cancelWatermark);
        sensitiveText = (TextView) rootView.findViewById(R.id.tv_sensitiveFileOutSend);

        decryptionCountText = (TextView) rootView.findViewById(R.id.decryptionBadge);
        offlineCountText = (TextView) rootView.findViewById(R.id.offlineBadge);
        printOutCountText = (TextView) rootView.findViewById(R.id.printOutBadge);
        outCountText = (TextView) rootView.findViewById(R.id.outBadge);
        denseCountText = (TextView) rootView.findViewById(R.id.denseBadge);
        filePrintCountText = (TextView) rootView.findViewById(R.id.filePrint);
        readpermCountText = (TextView) rootView.findViewById(R.id.readperm);
        cancelWatermarkCountText = (TextView) rootView.findViewById(R.id.cancelWatermark);
        sensitiveCountText = (TextView) rootView.findViewById(R.id.sensitiveFileOutSend);

        // Each BadgeView is built on the activity's base context and targets its count TextView,
        // so a missing view id here would break every later badge update for that row.
        decryptionBadgeView = new BadgeView(activity.getBaseContext(), decryptionCountText);
        offlineBadgeView = new BadgeView(activity.getBaseContext(), offlineCountText);
        printOutBadgeView = new BadgeView(activity.getBaseContext(), printOutCountText);
        outBadgeView = new BadgeView(activity.getBaseContext(), outCountText);
        denseBadgeView = new BadgeView(activity.getBaseContext(), denseCountText);
        filePrintBadgeView = new BadgeView(activity.getBaseContext(), filePrintCountText);
        readpermBadgeView = new BadgeView(activity.getBaseContext(), readpermCountText);
        cancelWatermarkBadgeView = new BadgeView(activity.getBaseContext(), cancelWatermarkCountText);
        sensitiveBadgeView = new BadgeView(activity.getBaseContext(), sensitiveCountText);

        // All nine badges use the same position value, so they all sit at the same spot on their
        // rows.
        decryptionBadgeView.setBadgePosition(5);
        offlineBadgeView.setBadgePosition(5);
        printOutBadgeView.setBadgePosition(5);
        outBadgeView.setBadgePosition(5);
        denseBadgeView.setBadgePosition(5);
        filePrintBadgeView.setBadgePosition(5);
        readpermBadgeView.setBadgePosition(5);
        cancelWatermarkBadgeView.setBadgePosition(5);
        sensitiveBadgeView.setBadgePosition(5);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright);
        // A pull-to-refresh re-requests the counts directly and also sends the count-query
        // broadcast through the activity's global sendBroadcast, not LocalBroadcastManager.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once rather than when results arrive, so pulling down
                // never leaves it spinning if no reply comes.
                if(swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }

                // Sends nothing to the server unless the fragment is in alone-approval mode.
                requestCounts();
                Intent intent = new Intent("jalbero.mobileplatform.approval.query.approval.count");
                activity.sendBroadcast(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the whole hosting activity, not just this fragment.
                activity.finish();
            }
        });

        // Each category row passes its own approvalType number to DecodeApprovalActivity:
        // decryption 1, printOut 2, offline 3, out 4, dense 6, print 7, readperm 8,
        // cancelWatermark 9 and sensitive 10. These match the type numbers handled by setCount.
        // All rows use request code 15, which onActivityResult checks.
        decryptionLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 1);
                intent.setClass(activity.getApplicationContext(), DecodeApprovalActivity.class);
                ApprovalHomeFragment.this.startActivityForResult(intent, 15);
            }
        });

        offlineLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 3);
                intent.setClass(activity.getApplicationContext(), DecodeApprovalActivity.class);
                ApprovalHomeFragment.this.startActivityForResult(intent, 15);
            }
        });

        printOutLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 2);
                intent.setClass(activity.getApplicationContext(), DecodeApprovalActivity.class);
                ApprovalHomeFragment.this.startActivityForResult(intent, 15);
            }
        });

        outLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 4);
                intent.setClass(activity.getApplicationContext(), DecodeApprovalActivity.class);
                ApprovalHomeFragment.this.startActivityForResult(intent, 15);
            }
        });

        denseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 6);
                intent.setClass(activity.getApplicationContext(), DecodeApprovalActivity.class);
                ApprovalHomeFragment.this.startActivityForResult(intent, 15);
            }
        });

        printLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 7);
                intent.setClass(activity.getApplicationContext(), DecodeApprovalActivity.class);
                ApprovalHomeFragment.this.startActivityForResult(intent, 15);
            }
        });

        readpermLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 8);
                intent.setClass(activity.getApplicationContext(), DecodeApprovalActivity.class);
                ApprovalHomeFragment.this.startActivityForResult(intent, 15);
            }
        });

        cancelWatermarkLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 9);
                intent.setClass(activity.getApplicationContext(), DecodeApprovalActivity.class);
                ApprovalHomeFragment.this.startActivityForResult(intent, 15);
            }
        });

        sensitiveFileOutSendLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 10);
                intent.setClass(activity.getApplicationContext(), DecodeApprovalActivity.class);
                ApprovalHomeFragment.this.startActivityForResult(intent, 15);
            }
        });

        // Opened with startActivity rather than startActivityForResult, so returning from the
        // verify screen does not trigger the count broadcast in onActivityResult.
        verifyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity.getApplicationContext(), VerifyCodeDetailActivity.class);
                ApprovalHomeFragment.this.startActivity(intent);
            }
        });

        // The no-argument Handler binds to the looper of the thread running initViews. Only what
        // == 129 is handled. The spinner check always runs, but counts are applied only when arg1
        // is 1 and the approval counts are present.
        refreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 129) {
                    if(swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    if (msg.arg1 == 1 && app.getApprovalCounts() != null) {
                        applyCounts(app.getApprovalCounts());
                    }
                }
            }
        };
    }

    /**
     * This helper and the three after it set the title and six row labels in sp.
     * applyTextSizeSetting chooses among them, and they need initViews to have found the
     * TextViews.
     */
    private void setTextSizeLarge() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        decryptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        offlineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        denseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        printOutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        outText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        verifyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
    }

    private void setTextSizeNormal() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        decryptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        offlineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        denseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        printOutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        outText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        verifyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    private void setTextSizeMedium() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        decryptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        offlineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        denseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        printOutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        outText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        verifyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }

    private void setTextSizeCompact() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        decryptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        offlineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        denseText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        printOutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        outText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        verifyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }

    /**
     * The text size comes from AppSession.fontSizeIndex. 0 gives title 18 sp and labels 16 sp, 1
     * gives 25/23, 2 gives 22/20, and 3 gives 15/13. Any other value falls back to 18/16. Only the
     * title and six labels are resized; the print, readperm, cancel-watermark and sensitive labels
     * keep their layout size.
     */
    private void applyTextSizeSetting() {
        switch (AppSession.fontSizeIndex) {
            case 0:
                setTextSizeNormal();
                break;
            case 1:
                setTextSizeLarge();
                break;
            case 2:
                setTextSizeMedium();
                break;
            case 3:
                setTextSizeCompact();
                break;
            default:
                setTextSizeNormal();
                break;
        }
    }

    /**
     * Stores the flag under the same "isAloneApproval" key that readArguments reads. A fragment
     * created without this factory stays in non-alone mode.
     */
    public static ApprovalHomeFragment newInstance(boolean isAloneApproval) {
        ApprovalHomeFragment fragment = new ApprovalHomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("isAloneApproval", isAloneApproval);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For each category, a nonzero count is shown with a cap: 42 shows "42", while 150 shows
     * "99+". A zero count hides the badge only if it is currently shown. An exception stops the
     * remaining badges but is caught, so the hosting-activity update below still runs.
     */
    private void refreshBadges() {
        try {
            if(0 != decryptionCount) {
                String count = decryptionCount > 99 ? "99+" : String.valueOf(decryptionCount);
                decryptionBadgeView.setText(count);
                decryptionBadgeView.show();
            } else if(decryptionBadgeView.isShown()) {
                decryptionBadgeView.hide();
            }
            if(0 != offlineCount) {
                String count = offlineCount > 99 ? "99+" : String.valueOf(offlineCount);
                offlineBadgeView.setText(count);
                offlineBadgeView.show();
            } else if(offlineBadgeView.isShown()) {
                offlineBadgeView.hide();
            }
            if(0 != printOutCount) {
                String count = printOutCount > 99 ? "99+" : String.valueOf(printOutCount);
                printOutBadgeView.setText(String.valueOf(count));
                printOutBadgeView.show();
            } else if(printOutBadgeView.isShown()) {
                printOutBadgeView.hide();
            }
            if(0 != outCount) {
                String count = outCount > 99 ? "99+" : String.valueOf(outCount);
                outBadgeView.setText(String.valueOf(count));
                outBadgeView.show();
            } else if(outBadgeView.isShown()) {
                outBadgeView.hide();
            }
            if(0 != denseCount) {
                String count = denseCount > 99 ? "99+" : String.valueOf(denseCount);
                denseBadgeView.setText(String.valueOf(count));
                denseBadgeView.show();
            } else if(denseBadgeView.isShown()) {
                denseBadgeView.hide();
            }
            if(0 != filePrintCount) {
                String count = filePrintCount > 99 ? "99+" : String.valueOf(filePrintCount);
                filePrintBadgeView.setText(String.valueOf(count));
                filePrintBadgeView.show();
            } else if(filePrintBadgeView.isShown()) {
                filePrintBadgeView.hide();
            }
            if(0 != readpermCount) {
                String count = readpermCount > 99 ? "99+" : String.valueOf(readpermCount);
                readpermBadgeView.setText(String.valueOf(count));
                readpermBadgeView.show();
            } else if(readpermBadgeView.isShown()) {
                readpermBadgeView.hide();
            }
            if(0 != cancelWatermarkCount) {
                String count = cancelWatermarkCount > 99 ? "99+" : String.valueOf(cancelWatermarkCount);
                cancelWatermarkBadgeView.setText(String.valueOf(count));
                cancelWatermarkBadgeView.show();
            } else if(cancelWatermarkBadgeView.isShown()) {
                cancelWatermarkBadgeView.hide();
            }
            if(0 != sensitiveCount) {
                String count = sensitiveCount > 99 ? "99+" : String.valueOf(sensitiveCount);
                sensitiveBadgeView.setText(String.valueOf(count));
                sensitiveBadgeView.show();
            } else if(sensitiveBadgeView.isShown()) {
                sensitiveBadgeView.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only an AloneApprovalActivity host gets the total. For example, counts of 3, 120 and 0
        // elsewhere sum to 123 in a long, which is cast to int for updateBadge before refreshView
        // redraws the host.
        if(activity instanceof AloneApprovalActivity) {
            long count = decryptionCount + offlineCount + printOutCount + outCount +
                    denseCount + filePrintCount + readpermCount + cancelWatermarkCount
                    + sensitiveCount;

            ((AloneApprovalActivity)activity).updateBadge((int) count);
            ((AloneApprovalActivity)activity).refreshView();
        }
    }

    /**
     * The counter is reset before the nine queries go out, so onRuntimeTasks counts this batch
     * from 0 and refreshes the badges on the ninth reply. Every query uses the current
     * PlatformApp.userName and -1 as its third argument.
     */
    public void requestCounts() {
        if(this.isAloneApproval) {
            this.pendingResponses = 0;
            this.approvalQuery.getRuntimeTasks(PlatformApp.userName, ApiConstants.fileDecryptOp, -1);
            this.approvalQuery.getRuntimeTasks(PlatformApp.userName, ApiConstants.offlineOp, -1);
            this.approvalQuery.getRuntimeTasks(PlatformApp.userName, ApiConstants.changeFileLevelOp, -1);
            this.approvalQuery.getRuntimeTasks(PlatformApp.userName, ApiConstants.printOutsendOp, -1);
            this.approvalQuery.getRuntimeTasks(PlatformApp.userName, ApiConstants.outSendOp, -1);
            this.approvalQuery.getRuntimeTasks(PlatformApp.userName, ApiConstants.filePrintOp, -1);
            this.approvalQuery.getRuntimeTasks(PlatformApp.userName, ApiConstants.fileRelieveOp, -1);
            this.approvalQuery.getRuntimeTasks(PlatformApp.userName, ApiConstants.cancelWatermarkOp, -1);
            this.approvalQuery.getRuntimeTasks(PlatformApp.userName, ApiConstants.sensitiveOutSendOp, -1);

            // The loading indicator belongs to the host activity, so it appears only when the host
            // is an AloneApprovalActivity. This method itself never hides it.
            if(activity instanceof AloneApprovalActivity) {
                ((AloneApprovalActivity)activity).showLoading(
                        getString(R.string.loading), false);
            }
        }
    }

    /**
     * A null argument changes nothing. For each category whose stored count differs from the new
     * value, the field, its TextView and its badge text are updated together, using the full
     * number with no 99+ cap. Categories whose value is unchanged leave their views untouched, and
     * the host activity's total badge is not updated here.
     */
    public void applyCounts(ApprovalCount approvalCount) {
        if (approvalCount == null) {
            return;
        }
        // Comparing before writing means a repeated identical count causes no badge show or hide.
        if (this.decryptionCount != approvalCount.getDecryptionCount()) {
            decryptionCount = approvalCount.getDecryptionCount();
            decryptionCountText.setText(String.valueOf(decryptionCount));
            decryptionBadgeView.setText(String.valueOf(decryptionCount));

            // Same visibility rule as in refreshBadges: nonzero shows the badge, and zero hides it
            // only if it is shown.
            if (0 != decryptionCount) {
                decryptionBadgeView.show();
            } else if (decryptionBadgeView.isShown()) {
                decryptionBadgeView.hide();
            }
        }

        if (this.offlineCount != approvalCount.getOfflineCount()) {
            offlineCount = approvalCount.getOfflineCount();
            offlineCountText.setText(String.valueOf(offlineCount));
            offlineBadgeView.setText(String.valueOf(offlineCount));

            if (0 != offlineCount) {
                offlineBadgeView.show();
            } else if (offlineBadgeView.isShown()) {
                offlineBadgeView.hide();
            }
        }

        if (this.printOutCount != approvalCount.getPrintOutCount()) {
            printOutCount = approvalCount.getPrintOutCount();
            printOutCountText.setText(String.valueOf(printOutCount));
            printOutBadgeView.setText(String.valueOf(printOutCount));

            if (0 != printOutCount) {
                printOutBadgeView.show();
            } else if (printOutBadgeView.isShown()) {
                printOutBadgeView.hide();
            }
        }

        if (this.outCount != approvalCount.getOutCount()) {
            outCount = app.getApprovalCounts().getOutCount();
            outCountText.setText(String.valueOf(outCount));
            outBadgeView.setText(String.valueOf(outCount));

            if (0 != outCount) {
                outBadgeView.show();
            } else if (outBadgeView.isShown()) {
                outBadgeView.hide();
            }
        }

        if (this.denseCount != approvalCount.getDenseCount()) {
            denseCount = app.getApprovalCounts().getDenseCount();
            denseCountText.setText(String.valueOf(denseCount));
            denseBadgeView.setText(String.valueOf(denseCount));

            if (0 != denseCount) {
                denseBadgeView.show();
            } else if (denseBadgeView.isShown()) {
                denseBadgeView.hide();
            }
        }

        if (this.filePrintCount != approvalCount.getDenseCount()) {
            filePrintCount = app.getApprovalCounts().getDenseCount();
            filePrintCountText.setText(String.valueOf(filePrintCount));
            filePrintBadgeView.setText(String.valueOf(filePrintCount));

            if (0 != filePrintCount) {
                filePrintBadgeView.show();
            } else if (filePrintBadgeView.isShown()) {
                filePrintBadgeView.hide();
            }
        }

        if (this.readpermCount != approvalCount.getDenseCount()) {
            readpermCount = app.getApprovalCounts().getDenseCount();
            readpermCountText.setText(String.valueOf(readpermCount));
            readpermBadgeView.setText(String.valueOf(readpermCount));

            if (0 != readpermCount) {
                readpermBadgeView.show();
            } else if (readpermBadgeView.isShown()) {
                readpermBadgeView.hide();
            }
        }

        if (this.cancelWatermarkCount != approvalCount.getDenseCount()) {
            cancelWatermarkCount = app.getApprovalCounts().getDenseCount();
            cancelWatermarkCountText.setText(String.valueOf(cancelWatermarkCount));
            cancelWatermarkBadgeView.setText(String.valueOf(cancelWatermarkCount));

            if (0 != cancelWatermarkCount) {
                cancelWatermarkBadgeView.show();
            } else if (cancelWatermarkBadgeView.isShown()) {
                cancelWatermarkBadgeView.hide();
            }
        }

        if (this.sensitiveCount != approvalCount.getDenseCount()) {
            sensitiveCount = app.getApprovalCounts().getDenseCount();
            sensitiveCountText.setText(String.valueOf(sensitiveCount));
            sensitiveBadgeView.setText(String.valueOf(sensitiveCount));

            if (0 != sensitiveCount) {
                sensitiveBadgeView.show();
            } else if (sensitiveBadgeView.isShown()) {
                sensitiveBadgeView.hide();
            }
        }
    }

    /**
     * Each type number matches the approvalType sent by that category's row, and also has an alias
     * 16 higher. For example, setCount(18, 5) sets printOutCount to 5, as setCount(2, 5) would. An
     * unmatched type such as 5 or 21 changes no field, but refreshBadges still runs and pushes the
     * total to the host activity.
     */
    public void setCount(int type, int count) {
        switch (type) {
            case 1:
            case 17:
                decryptionCount = count;
                break;
            case 2:
            case 18:
                printOutCount = count;
                break;
            case 3:
            case 19:
                offlineCount = count;
                break;
            case 4:
            case 20:
                outCount = count;
                break;
            case 6:
            case 22:
                denseCount = count;
                break;
            case 7:
            case 23:
                filePrintCount = count;
                break;
            case 8:
            case 24:
                readpermCount = count;
                break;
            case 9:
            case 25:
                cancelWatermarkCount = count;
                break;
            case 10:
            case 26:
                sensitiveCount = count;
                break;
        }

        refreshBadges();
    }

    /**
     * The order matters here. activity and app must be set before initViews, which builds
     * BadgeViews from activity. initViews must come before applyTextSizeSetting, which resizes the
     * TextViews it finds. initApprovalQuery must precede requestCounts, which uses approvalQuery.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        app = (PlatformApp)activity.getApplication();

        initViews();
        applyTextSizeSetting();
        initApprovalQuery();
        requestCounts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so only an OK result from one of the category list screens
        // (request code 15) sends the count-query broadcast. Any other result is ignored.
        if (resultCode == -1 &&
                requestCode == 15) {
            Intent intent = new Intent("jalbero.mobileplatform.approval.query.approval.count");
            // Sent with the activity's global sendBroadcast, so the
            // LocalBroadcastManager-registered updateReceiver does not get this intent through
            // that path.
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the cached view is returned as is, and readArguments and
        // registerUpdateReceiver are not run again.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_approval, container, false);

            readArguments();
            registerUpdateReceiver();
        }

        return rootView;
    }

    @Override
    public void onRuntimeTasks(ArrayList<ApprovalItem> items, String userName, int count, String interfaceName) {
        // Every callback counts toward the batch of nine, including ones that match no category.
        pendingResponses++;

        // The category is chosen by a substring match on the first item's operationId when items
        // are present, and on interfaceName when the list is empty. The server's count argument is
        // stored, not items.size(), and items after the first are not examined. For example, an
        // empty list with interfaceName containing offlineOp sets offlineCount to count.
        if(items.size() > 0) {
            ApprovalItem item = items.get(0);
            String operationId = item.getOperationId();

            // These are independent ifs rather than else-ifs, so an id that contains several
            // operation constants assigns the same count to each matching category.
            if (operationId.contains(ApiConstants.fileDecryptOp)) {
                decryptionCount = count;
            }
            if (operationId.contains(ApiConstants.offlineOp)) {
                offlineCount = count;
            }
            if (operationId.contains(ApiConstants.printOutsendOp)) {
                printOutCount = count;
            }
            if (operationId.contains(ApiConstants.outSendOp)) {
                outCount = count;
            }
            if (operationId.contains(ApiConstants.changeFileLevelOp)) {
                denseCount = count;
            }
            if (operationId.contains(ApiConstants.filePrintOp)) {
                filePrintCount = count;
            }
            if (operationId.contains(ApiConstants.fileRelieveOp)) {
                readpermCount = count;
            }
            if (operationId.contains(ApiConstants.cancelWatermarkOp)) {
                cancelWatermarkCount = count;
            }
            if (operationId.contains(ApiConstants.sensitiveOutSendOp)) {
                sensitiveCount = count;
            }
        }
        else {
            // Same matching as above, applied to the interface name, so a reply with no tasks can
            // still reset a category's count, typically to 0.
            if (interfaceName.contains(ApiConstants.fileDecryptOp)) {
                decryptionCount = count;
            }
            if (interfaceName.contains(ApiConstants.offlineOp)) {
                offlineCount = count;
            }
            if (interfaceName.contains(ApiConstants.printOutsendOp)) {
                printOutCount = count;
            }
            if (interfaceName.contains(ApiConstants.outSendOp)) {
                outCount = count;
            }
            if (interfaceName.contains(ApiConstants.changeFileLevelOp)) {
                denseCount = count;
            }
            if (interfaceName.contains(ApiConstants.filePrintOp)) {
                filePrintCount = count;
            }
            if (interfaceName.contains(ApiConstants.fileRelieveOp)) {
                readpermCount = count;
            }
            if (interfaceName.contains(ApiConstants.cancelWatermarkOp)) {
                cancelWatermarkCount = count;
            }
            if (interfaceName.contains(ApiConstants.sensitiveOutSendOp)) {
                sensitiveCount = count;
            }
        }
        // 九类审批的数量都已返回后再刷新角标
        if(pendingResponses == 9) {
            // Resetting before refreshBadges means a further stray callback starts a new batch
            // instead of pushing the counter past 9.
            pendingResponses = 0;
            refreshBadges();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Skipped when no receiver was created. Any exception from unregistering is caught and
        // printed so view teardown continues.
        if(updateReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
