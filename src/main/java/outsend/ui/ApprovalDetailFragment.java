/*
 * Shows the details of one approval request and, when opened from the standalone log view, the
 * comments already posted on it. newInstance stores the approval type and that source flag as
 * arguments. onCreateView inflates once, reads them and binds views, choosing the visible rows by
 * type. onActivityCreated then fills the views from the shared PlatformApp.cryptoConfig and, for
 * the log source, asks WorkflowApi for task comments, which return through onTaskComments into
 * replyEdit.
 */
package outsend.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;

import java.util.ArrayList;

import app.model.ApiConstants;
import app.model.DecodeBean;
import app.model.TaskComment;
import app.presenter.WorkflowApi;
import app.util.AppUtils;

public class ApprovalDetailFragment extends Fragment implements
        WorkflowApi.TaskCommentListener {

    private TextView fileNameView;
    private TextView applyUserNameView;
    private TextView applyDateView;
    private TextView fileSizeView;
    private TextView applyReasonView;
    private TextView applyStateView;
    public EditText replyEdit;
    private TextView stateLabelView;
    private LinearLayout statePanel;
    private TextView fileTypeView;// 文件类型
    private TextView beginTimeView;// 离线阅读开始时间
    private TextView endTimeView;// 离线阅读结束时间
    private String approvalType;// 审批类型
    /**
     * Set when opened from the standalone approval log; it decides whether comments are loaded and
     * which applicant-name getter fillDetails uses.
     */
    private boolean fromAloneLogs;

    private View rootView;

    /**
     * Keys must match those written by newInstance. With no arguments, approvalType stays null and
     * fromAloneLogs false, which selects the last layout branch in bindViews.
     */
    private void loadArguments() {

        Bundle args = getArguments();

        if (args != null && !args.isEmpty()) {

            approvalType = args.getString("ApprovalType");

            fromAloneLogs = args.getBoolean("FromAloneLogs", false);
        }
    }

    /**
     * Runs only for the standalone-log source. The box is made read-only, and comments for the
     * current process instance are requested with this fragment as listener, so the result arrives
     * in onTaskComments. Other sources leave the box untouched.
     */
    private void loadApprovalReply() {

        // 加载回复
        if (fromAloneLogs) {

            replyEdit.setEnabled(false);

            WorkflowApi service = new WorkflowApi(getActivity());

            service.setTaskCommentListener(this);

            service.getTaskComments(PlatformApp.cryptoConfig.getProcessInstanceId());


        }
    }

    private void bindViews() {

        fileNameView = (TextView) rootView.findViewById(R.id.file_name);

        applyUserNameView = (TextView) rootView.findViewById(R.id.apply_user_name);

        applyDateView = (TextView) rootView.findViewById(R.id.apply_date);

        fileSizeView = (TextView) rootView.findViewById(R.id.file_size);

        applyReasonView = (TextView) rootView.findViewById(R.id.apply_reason);


        beginTimeView = (TextView) rootView.findViewById(R.id.tv_beginTime); // 离线阅读开始时间
        endTimeView = (TextView) rootView.findViewById(R.id.tv_endTime);// 离线阅读结束时间

        replyEdit = (EditText) rootView.findViewById(R.id.approval_reply);

        // Caps the box at 1500 characters. InputFilter also applies to setText, so the joined
        // comments from onTaskComments are cut at the same length.
        replyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1500)});


        applyStateView = (TextView) rootView.findViewById(R.id.apply_state);

        stateLabelView = (TextView) rootView.findViewById(R.id.state_tev);

        statePanel = (LinearLayout) rootView.findViewById(R.id.state_panel);

        fileTypeView = (TextView) rootView.findViewById(R.id.file_type); // 文件类型
        // 不同的审批显示不同的界面

        View fileNameLayout = rootView.findViewById(R.id.layout_fileName); // 文件名称
        View fileSizeLayout = rootView.findViewById(R.id.layout_fileSize); // 文件大小
        View beginTimeLayout = rootView.findViewById(R.id.layout_beginTime); // 开始时间
        View endTimeLayout = rootView.findViewById(R.id.layout_endTime); // 结束时间

        // 文件打印审批：文件名称 文件大小 开始时间 结束时间 不显示
        // 文件外发：显示文件名称 文件大小 不显示 开始时间 结束时间
        // 离线阅读：文件名称 文件大小 不显示；
        if (ApiConstants.offlineOp.equals(approvalType)) {// 离线阅读
            fileNameLayout.setVisibility(View.GONE);
            fileSizeLayout.setVisibility(View.GONE);
            beginTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
        } else if (ApiConstants.filePrintOp.equals(approvalType)) {

            fileNameLayout.setVisibility(View.GONE);
            fileSizeLayout.setVisibility(View.GONE);
            beginTimeLayout.setVisibility(View.GONE);
            endTimeLayout.setVisibility(View.GONE);
        } else {

            // Any type other than the two above, null included because equals is called on the
            // constants, shows the name and size rows and hides the time rows.
            fileNameLayout.setVisibility(View.VISIBLE);
            fileSizeLayout.setVisibility(View.VISIBLE);
            beginTimeLayout.setVisibility(View.GONE);
            endTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The type and source flag go into the arguments Bundle, which the framework keeps when it
     * recreates the fragment; loadArguments reads them back under the same keys.
     */
    public static ApprovalDetailFragment newInstance(String approvalType,
                                                     boolean fromAloneLogs) {

        ApprovalDetailFragment fragment = new ApprovalDetailFragment();

        Bundle args = new Bundle();

        args.putString("ApprovalType", approvalType);

        args.putBoolean("FromAloneLogs", fromAloneLogs);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Copies each non-empty value from the shared cryptoConfig into its view. An empty value
     * leaves the view's existing text, and a null config leaves every view as inflated. Must run
     * after bindViews, since it writes into the bound fields.
     */
    public void fillDetails() {
        DecodeBean config = PlatformApp.cryptoConfig;
        String self = "1";

        if (config != null) {

            // An isDir of exactly "1" marks the item as a folder and replaces the file-type text
            // with the folder label; any other value keeps the layout's default.
            if (config.getIsDir() != null && config.getIsDir().equals(self)) {
                fileTypeView.setText(getString(R.string.approvalFiloder));
            }

            if (ApiConstants.sensitiveOutSendOp.equals(approvalType)) {

                String fileName = config.getFileName();

                if (!TextUtils.isEmpty(fileName) && fileNameView != null) {

                    fileNameView.setText(fileName);
                }
            } else {
                // For other types the name is derived from srcPath through AppUtils.getFileName.
                // An empty srcPath or the literal text "null" falls back to the stored file name.
                String srcPath = config.getSrcPath();
                String fileName = null;
                if (TextUtils.isEmpty(srcPath) || "null".equals(srcPath)) {
                    fileName = config.getFileName();
                } else {
                    fileName = AppUtils.getFileName(srcPath);// 文件名称
                }

                if (!TextUtils.isEmpty(fileName) && fileNameView != null) {

                    fileNameView.setText(fileName);
                }
            }

            String applyState = config.getApplyState();

            // A non-empty state shows the value, its label and the enclosing panel together;
            // otherwise all three are hidden, so no bare label remains.
            if (!TextUtils.isEmpty(applyState) && applyStateView != null) {
                applyStateView.setVisibility(View.VISIBLE);
                stateLabelView.setVisibility(View.VISIBLE);
                statePanel.setVisibility(View.VISIBLE);
                applyStateView.setText(applyState);
            } else {
                applyStateView.setVisibility(View.GONE);
                stateLabelView.setVisibility(View.GONE);
                statePanel.setVisibility(View.GONE);
            }
            // 按来源选择申请人名称
            String userName = "";
            if (fromAloneLogs) {
                userName = config.getStartUserName();
            } else {
                userName = config.getStarterName();
            }

            if (!TextUtils.isEmpty(userName) && applyUserNameView != null) {

                applyUserNameView.setText(userName);
            }
            String userDate = config.getCreateTime();

            // createTime wins, and startTime is used only when createTime is empty. If both are
            // empty, the date view keeps its text.
            if (TextUtils.isEmpty(userDate)) {

                userDate = config.getStartTime();
            }

            if (!TextUtils.isEmpty(userDate) && applyDateView != null) {

                applyDateView.setText(userDate);
            }

            String fileSize = config.getFileSize();

            if (!TextUtils.isEmpty(fileSize) && fileSizeView != null) {

                fileSizeView.setText(AppUtils.formatFileSizeFromString(fileSize));
            }

            String reason = config.getReqMsg();

            if (!TextUtils.isEmpty(reason) && applyReasonView != null) {

                applyReasonView.setText(reason);
            }

            String beginTime = config.getOfflineBeginTime(); // 离线阅读开始时间
            if (!TextUtils.isEmpty(beginTime) && beginTimeView != null) {
                beginTimeView.setText(beginTime);
            }
            String endTime = config.getOfflineEndTime(); // 阅读结束时间
            if (!TextUtils.isEmpty(endTime) && endTimeView != null) {
                endTimeView.setText(endTime);
            }
        }
    }

    /**
     * Runs after onCreateView, so bindViews has already set the fields that fillDetails and
     * loadApprovalReply write to.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        fillDetails();

        loadApprovalReply();
    }

    /**
     * Callback for the request made in loadApprovalReply. The list is read only when success is
     * true. Each comment becomes one line from the approvalReply format string, with auditor, time
     * and content in that order; two comments give two lines, each ending in a newline. A failure
     * or an empty list shows the no-reply text instead.
     */
    @Override
    public void onTaskComments(boolean success, ArrayList<TaskComment> items) {

        // 显示回复

        if (success && items.size() > 0) {

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < items.size(); i++) {
                String auditor = items.get(i).getAuditor(); // 回复人
                sb.append(String.format(getString(R.string.approvalReply), auditor, items.get(i).getTime(), items
                        .get(i).getContent())); // 回复
                sb.append("\n");
            }

            replyEdit.setText(sb.toString());
        } else {

            replyEdit.setText(getString(R.string.no_approvalReply));
        }
    }

    /**
     * rootView is kept across view recreation, so arguments are read and views are bound only on
     * the first call; later calls return the same view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_decryption_base, container, false);

            loadArguments();

            bindViews();
        }

        return rootView;
    }

}
