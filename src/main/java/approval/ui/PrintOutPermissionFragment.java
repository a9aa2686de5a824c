/*
 * Displays, read-only, the print-out permissions of an approval: three check switches, read count,
 * start and end time, day count and open password. newInstance stores the approval type in the
 * arguments, and onCreateView inflates the layout once and reads them. initViews then fills the
 * views from one of two sources. With no approval type it uses PlatformApp.getCurrentApproval();
 * otherwise it uses the static PlatformApp.cryptoConfig, whose control code is a bit mask for the
 * three switches.
 */
package approval.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.viewer.ShSwitchView;

import app.model.ApiConstants;
import app.model.DecodeBean;
import app.util.AppUtils;

public class PrintOutPermissionFragment extends Fragment {

    private Activity activity;
    private PlatformApp platformApp;
    private View permissionRootView;
    private View rootView;
    private ShSwitchView onlineCheckSwitch;
    private ShSwitchView machineCodeCheckSwitch;
    private ShSwitchView onlyOneComputerSwitch;
    private TextView readTimesText;
    private TextView readTimeStartText;
    private TextView readTimeEndText;
    private TextView readDayText;

    private TextView openPasswordText;
    private String approvalType;

    public static PrintOutPermissionFragment newInstance(String approvalType) {
        PrintOutPermissionFragment fragment = new PrintOutPermissionFragment();
        Bundle args = new Bundle();
        args.putString("ApprovalType", approvalType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept by the fragment, so inflation and argument reading happen only on the
        // first call. Later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_print_out_permission, container, false);
            readArguments();
        }
        return rootView;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // Missing or empty arguments leave approvalType null, which selects the current-approval
        // branch in initViews.
        if (bundle == null || bundle.isEmpty()) return;
        approvalType = bundle.getString("ApprovalType");
    }

    private void initViews() {
        activity = getActivity();
        platformApp = (PlatformApp) activity.getApplication();
        permissionRootView = getView();

        onlineCheckSwitch = (ShSwitchView) permissionRootView.findViewById(R.id.online_check);
        // All three switches are disabled, so users can only look at them.
        onlineCheckSwitch.setEnabled(false);
        machineCodeCheckSwitch = (ShSwitchView) permissionRootView.findViewById(R.id.machine_code_check);
        machineCodeCheckSwitch.setEnabled(false);
        onlyOneComputerSwitch = (ShSwitchView) permissionRootView.findViewById(R.id.only_one_computer);
        onlyOneComputerSwitch.setEnabled(false);
        readTimesText = (TextView) permissionRootView.findViewById(R.id.read_times);
        readTimeStartText = (TextView) permissionRootView.findViewById(R.id.read_time_start);
        readTimeEndText = (TextView) permissionRootView.findViewById(R.id.read_time_end);
        readDayText = (TextView) permissionRootView.findViewById(R.id.read_day);
        openPasswordText = (TextView) permissionRootView.findViewById(R.id.open_password);
        if (TextUtils.isEmpty(approvalType)) {
            onlineCheckSwitch.setOn((1 == platformApp.getCurrentApproval().getOnlineCheck()));
            machineCodeCheckSwitch.setOn((1 == platformApp.getCurrentApproval().getMachineCodeCheck()));
            onlyOneComputerSwitch.setOn((1 == platformApp.getCurrentApproval().getOnlyOneComputer()));
            long times = platformApp.getCurrentApproval().getUseTimes();
            // Only exactly 65535 shows the no-limit label. In this branch the times are shown as
            // stored, and the day count is the approval's own value.
            if (65535 == times) {
                readTimesText.setText(getString(R.string.noLimit));
            } else {
                readTimesText.setText(String.valueOf(times));
            }
            readTimeStartText.setText(platformApp.getCurrentApproval().getUseStartTime());
            readTimeEndText.setText(platformApp.getCurrentApproval().getUseEndTime());
            readDayText.setText(String.valueOf(platformApp.getCurrentApproval().getUseDays()));
            openPasswordText.setText(platformApp.getCurrentApproval().getOpenPassword());
        } else {
            DecodeBean cryptoConfig = PlatformApp.cryptoConfig;
            String printOutPermissionString = cryptoConfig.getCtrlCode();
            // An empty control code counts as 0 and shows all three switches off, while a
            // non-numeric code makes Integer.valueOf throw NumberFormatException. (code & flag) ==
            // flag holds only when every bit of the flag is set in the code.
            int printOutPermission = Integer.valueOf(TextUtils.isEmpty(printOutPermissionString) ? "0" : printOutPermissionString);
            onlineCheckSwitch.setOn((printOutPermission & ApiConstants.onlineCheckFlag) == ApiConstants.onlineCheckFlag);
            onlyOneComputerSwitch.setOn((printOutPermission & ApiConstants.oneComputerOnlyFlag) == ApiConstants.oneComputerOnlyFlag);
            machineCodeCheckSwitch.setOn((printOutPermission & ApiConstants.machineCodeCheckFlag) == ApiConstants.machineCodeCheckFlag);
            // Read-specific begin and end times win, and the general start and end times are used
            // only when those are empty.
            String startTime = cryptoConfig.getReadBeginTime();
            String endTime = cryptoConfig.getReadEndTime();
            String timesString = cryptoConfig.getReadTimes();
            if (TextUtils.isEmpty(startTime)) {
                startTime = cryptoConfig.getStartTime();
            }
            if (TextUtils.isEmpty(endTime)) {
                endTime = cryptoConfig.getEndTime();
            }
            // An empty time leaves the label as laid out, and the sentinel dates become the
            // no-limit label.
            if (!TextUtils.isEmpty(startTime)) {
                String startTimeString = startTime;
                if ("0001-01-01 00:00:00".equals(startTime)) {
                    startTimeString = getString(R.string.noLimit);
                }
                readTimeStartText.setText(startTimeString);
            }
            if (!TextUtils.isEmpty(endTime)) {
                String endTimeString = endTime;
                if ("9999-12-31 23:59:59".equals(endTime)) {
                    endTimeString = getString(R.string.noLimit);
                }
                readTimeEndText.setText(endTimeString);
            }
            // The read count stays a string, and only the exact text "65535" becomes no limit.
            if (!TextUtils.isEmpty(timesString)) {
                String timesText = timesString;
                if ("65535".equals(timesString)) {
                    timesText = getString(R.string.noLimit);
                }
                readTimesText.setText(timesText);
            }
            // The day count is computed from the resolved time strings, sentinels included, not
            // from the labels shown.
            readDayText.setText(String.valueOf(AppUtils.getDaysBetween(startTime, endTime)));
        }
    }
}
