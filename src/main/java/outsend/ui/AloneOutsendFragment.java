/*
 * Builds a settings screen for a single-machine outgoing file package, hosted inside
 * DecodeDetailActivity, where switches and text rows stand for control flags, rights flags, a time
 * window, a use count, two passwords and a hint message. onCreateView inflates the layout once,
 * reads the arguments, and binds views and listeners. onActivityCreated then copies values from
 * the shared PlatformApp.cryptoConfig into the widgets. Tapping a row opens an input activity
 * whose result comes back through onActivityResult, keyed by request code, while applySettings
 * packs the widget state back into that same shared config object. When the screen is opened from
 * the logs, every control is made read-only.
 */
package outsend.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.DecodeDetailActivity;
import com.jalbero.mobileplatform.approval.InputHintContentActivity;
import com.jalbero.mobileplatform.approval.InputPasswordActivity;
import com.jalbero.mobileplatform.approval.InputUseDateTimeActivity;
import com.jalbero.mobileplatform.approval.InputUseTimesActivity;
import com.jalbero.mobileplatform.viewer.ShSwitchView;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.model.ApiConstants;
import app.model.DecodeBean;
import app.manager.ListPopup;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单机外发
 */
public class AloneOutsendFragment extends Fragment {
    /**
     * The first five switches feed the control bitmask built by computeFirstFlags. The text rows
     * below hold the values that applySettings writes back. Each TextView is filled in
     * loadApprovalSettings and updated in onActivityResult.
     */
    private ShSwitchView onlineSwitch;//在线生成
    private ShSwitchView machineCodeSwitch;//绑定机器码
    private TextView computerCodeText;//机器码列表
    private ShSwitchView onlyOneComputerSwitch;//设定只有一台电脑可以使用安全应用
    private ShSwitchView useEndTimeRemindSwitch;//失效前提醒管理员
    private TextView useTimesText;//使用次数
    private RelativeLayout useTimesLayout;
    private TextView useStartTimeText;//使用开始时间
    private RelativeLayout useStartTimeLayout;
    private TextView useEndTimeText;//使用结束时间
    private RelativeLayout useEndTimeLayout;
    private TextView openPasswordText;//打开密码
    private RelativeLayout openPasswordLayout;
    private TextView recyclePasswordText;//回收密码
    private RelativeLayout recyclePasswordLayout;
    private TextView hintContentText;//提示内容
    private RelativeLayout hintContentLayout;

    /**
     * approverSwitch belongs to the control bitmask; the other switches in this group feed the
     * rights bitmask built by computeSecondFlags.
     */
    private ShSwitchView approverSwitch;//变更审批人权限
    private ShSwitchView allowEditSwitch;//允许编辑
    private ShSwitchView allowPrintSwitch;//允许打印
    private ShSwitchView allowPrintScreenSwitch;//允许截屏
    private ShSwitchView openHintPermissionSwitch;
    private ShSwitchView overdueAutoDeleteSwitch;
    private ShSwitchView chooseOpenSwitch;
    private ShSwitchView chooseVmOpenSwitch;
    private TextView safeSoftwareText;//安全应用列表

    /**
     * Rows parsed from the config's machine-code and software JSON in loadApprovalSettings, each
     * map holding either the CustomerName/MachineCode pair or the Description/SoftwareName pair. A
     * list stays empty when parsing fails, and an empty list keeps the matching popup from
     * opening.
     */
    private ArrayList<HashMap<String, String>> machineList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> softwareList = new ArrayList<>();

    private View rootView;
    /**
     * Set only in onActivityCreated, so the click listeners that use it as Intent context and
     * popup owner rely on that call having run first. The cast fails if the fragment is hosted by
     * any other activity.
     */
    private DecodeDetailActivity activity;

    /**
     * Bundle keys shared by newInstance and readArguments; both must use the same strings, or the
     * arguments are read back as defaults.
     */
    private static final String ARG_APPROVAL_TYPE = "ApprovalType";
    private static final String ARG_FROM_ALONE_LOGS = "FromAloneLogs";
    private String approvalType;
    private boolean fromAloneLogs;

    /**
     * 根据采取特殊符号拼接按钮状态
     */
    private int computeFirstFlags() {
        // Adds a distinct power of two for each switch that is on, so the sum is a bitmask: online
        // 1, machine code 2, one computer 4, end-time remind 8, approver 16. For example, online
        // and remind on with the rest off gives 1 + 8 = 9, which applySettings stores as the text
        // "9".
        int firstFlags = 0;
        if (onlineSwitch.isOn()) {
            firstFlags += 1;
        }
        if (machineCodeSwitch.isOn()) {
            firstFlags += 2;
        }
        if (onlyOneComputerSwitch.isOn()) {
            firstFlags += 4;
        }
        if (useEndTimeRemindSwitch.isOn()) {
            firstFlags += 8;
        }
        if (approverSwitch.isOn()) {
            firstFlags += 16;
        }
        return firstFlags;
    }

    /**
     * Same scheme for the rights bitmask: edit 1, print 2, screenshot 4, auto delete 8, open hint
     * 16, choose open 32, choose VM open 64. With edit, screenshot and choose open on, the result
     * is 1 + 4 + 32 = 37, and all seven on gives 127.
     */
    private int computeSecondFlags() {
        int secondFlags = 0;
        if (allowEditSwitch.isOn()) {
            secondFlags += 1;
        }
        if (allowPrintSwitch.isOn()) {
            secondFlags += 2;
        }
        if (allowPrintScreenSwitch.isOn()) {
            secondFlags += 4;
        }
        if (overdueAutoDeleteSwitch.isOn()) {
            secondFlags += 8;
        }
        if (openHintPermissionSwitch.isOn()) {
            secondFlags += 16;
        }
        if (chooseOpenSwitch.isOn()) {
            secondFlags += 32;
        }
        if (chooseVmOpenSwitch.isOn()) {
            secondFlags += 64;
        }
        return secondFlags;
    }

    // 获取切换传过来的参数
    private void readArguments() {
        Bundle arguments = getArguments();
        // With no arguments or an empty bundle, approvalType stays null and fromAloneLogs keeps
        // its false default, so the screen stays editable.
        if (arguments == null || arguments.isEmpty()) {
            return;
        }
        approvalType = arguments.getString(ARG_APPROVAL_TYPE);
        // The false default also covers a bundle that lacks this key.
        fromAloneLogs = arguments.getBoolean(ARG_FROM_ALONE_LOGS, false);
    }

    /**
     * 页面控件监听
     */
    private void bindViews() {
        // Every lookup below must succeed against fragment_alone_outsend; a missing id leaves a
        // null field, and the first use of that field throws.
        onlineSwitch = (ShSwitchView) rootView.findViewById(R.id.online_check);
        machineCodeSwitch = (ShSwitchView) rootView.findViewById(R.id.machine_code_check);
        computerCodeText = (TextView) rootView.findViewById(R.id.tv_computer_code);
        approverSwitch = (ShSwitchView) rootView.findViewById(R.id.apporver);
        safeSoftwareText = (TextView) rootView.findViewById(R.id.tv_safe_software);
        onlyOneComputerSwitch = (ShSwitchView) rootView.findViewById(R.id.only_one_computer);
        useEndTimeRemindSwitch = (ShSwitchView) rootView.findViewById(R.id.use_end_time_remind);
        useTimesText = (TextView) rootView.findViewById(R.id.use_times);
        useTimesLayout = (RelativeLayout) rootView.findViewById(R.id.lay_use_times);
        useStartTimeText = (TextView) rootView.findViewById(R.id.use_start_time);
        useStartTimeLayout = (RelativeLayout) rootView.findViewById(R.id.lay_use_start_time);
        useEndTimeText = (TextView) rootView.findViewById(R.id.use_end_time);
        useEndTimeLayout = (RelativeLayout) rootView.findViewById(R.id.lay_use_end_time);
        openPasswordText = (TextView) rootView.findViewById(R.id.open_password);
        EditText openPasswordTag = (EditText) rootView.findViewById(R.id.open_password_tag);
        // The password tag fields are made non-clickable, leaving taps to the surrounding layout
        // rows, whose listeners open the password input screens.
        openPasswordTag.setClickable(false);
        openPasswordLayout = (RelativeLayout) rootView.findViewById(R.id.lay_open_password);
        recyclePasswordText = (TextView) rootView.findViewById(R.id.recycle_password);
        EditText recyclePasswordTag = (EditText) rootView.findViewById(R.id.recycle_password_tag);
        recyclePasswordTag.setClickable(false);
        recyclePasswordLayout = (RelativeLayout) rootView.findViewById(R.id.lay_recycle_password);
        hintContentText = (TextView) rootView.findViewById(R.id.hint_content);
        hintContentLayout = (RelativeLayout) rootView.findViewById(R.id.lay_hint_content);

        allowEditSwitch = (ShSwitchView) rootView.findViewById(R.id.allow_edit);
        allowPrintSwitch = (ShSwitchView) rootView.findViewById(R.id.allow_print);
        allowPrintScreenSwitch = (ShSwitchView) rootView.findViewById(R.id.allow_print_screen);
        openHintPermissionSwitch = (ShSwitchView) rootView.findViewById(R.id.open_hint_permission);
        overdueAutoDeleteSwitch = (ShSwitchView) rootView.findViewById(R.id.overdue_auto_delete);
        chooseOpenSwitch = (ShSwitchView) rootView.findViewById(R.id.choose_open);
        chooseVmOpenSwitch = (ShSwitchView) rootView.findViewById(R.id.choose_vmopen);

        // These two listeners keep one rule: the one-computer switch can be on only while online
        // is on. Turning online off forces one-computer off, and turning one-computer on forces
        // online on.
        onlineSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                if (!isOn) {
                    onlyOneComputerSwitch.setOn(false);
                }
            }
        });
        onlyOneComputerSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                if (isOn) {
                    onlineSwitch.setOn(true);
                }
            }
        });
        // Each row below opens an input activity seeded with the row's current text. The request
        // code given to startActivityForResult (1 use times, 2 start, 3 end, 4 open password, 5
        // recycle password, 14 hint) is what onActivityResult switches on.
        useTimesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputUseTimesActivity.class);
                intent.putExtra("useTimes", useTimesText.getText().toString());
                startActivityForResult(intent, 1);
            }
        });
        useStartTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputUseDateTimeActivity.class);
                // The same number is also sent as a requestCode extra, because
                // InputUseDateTimeActivity is launched from two rows (2 here, 3 for the end time)
                // and InputPasswordActivity from two others (4 and 5).
                intent.putExtra("requestCode", 2);
                intent.putExtra("useDateTime", useStartTimeText.getText().toString());
                startActivityForResult(intent, 2);
            }
        });
        useEndTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputUseDateTimeActivity.class);
                intent.putExtra("requestCode", 3);
                intent.putExtra("useDateTime", useEndTimeText.getText().toString());
                startActivityForResult(intent, 3);
            }
        });
        openPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputPasswordActivity.class);
                intent.putExtra("requestCode", 4);
                intent.putExtra("password", openPasswordText.getText().toString());
                startActivityForResult(intent, 4);
            }
        });
        recyclePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputPasswordActivity.class);
                intent.putExtra("requestCode", 5);
                intent.putExtra("password", recyclePasswordText.getText().toString());
                startActivityForResult(intent, 5);
            }
        });
        hintContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputHintContentActivity.class);
                intent.putExtra("requestCode", 14);
                intent.putExtra("hintContent", hintContentText.getText().toString());
                startActivityForResult(intent, 14);
            }
        });
        computerCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when loadApprovalSettings parsed at least one machine row;
                // with an empty list the tap does nothing.
                if (machineList.size() > 0) {
                    ListPopup listPopup = new ListPopup(activity);
                    listPopup.show(machineList, ApiConstants.machineCodeListKey);
                }
            }
        });
        safeSoftwareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (softwareList.size() > 0) {
                    ListPopup listPopup = new ListPopup(activity);
                    listPopup.show(softwareList, ApiConstants.softwareListKey);
                }
            }
        });

        // Runs after all listeners are attached so that disableAllControls can clear them. Moving
        // it earlier would let the listeners attached afterwards make the read-only screen
        // editable again.
        if (fromAloneLogs) {
            disableAllControls();
        }
    }

    /**
     * Stores both values in the argument Bundle rather than in fields, so readArguments in
     * onCreateView can find them. Fragment arguments are kept when the system re-creates the
     * fragment, while plain fields set by a constructor would be lost.
     */
    public static AloneOutsendFragment newInstance(String approvalType, boolean fromAloneLogs) {
        AloneOutsendFragment approvalFragment = new AloneOutsendFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_APPROVAL_TYPE, approvalType);
        bundle.putBoolean(ARG_FROM_ALONE_LOGS, fromAloneLogs);
        approvalFragment.setArguments(bundle);
        return approvalFragment;
    }

    /**
     * 不能修改
     */
    private void disableAllControls() {
        // Clearing the row listeners blocks every input activity, so onActivityResult receives no
        // results for this screen. The switches are only disabled, which keeps the on/off state
        // loaded from the config visible.
        safeSoftwareText.setOnClickListener(null);
        computerCodeText.setOnClickListener(null);
        hintContentLayout.setOnClickListener(null);
        recyclePasswordLayout.setOnClickListener(null);
        openPasswordLayout.setOnClickListener(null);
        useEndTimeLayout.setOnClickListener(null);
        useStartTimeLayout.setOnClickListener(null);
        useTimesLayout.setOnClickListener(null);
        onlineSwitch.setEnabled(false);
        onlyOneComputerSwitch.setEnabled(false);
        machineCodeSwitch.setEnabled(false);
        useEndTimeRemindSwitch.setEnabled(false);
        allowEditSwitch.setEnabled(false);
        allowPrintSwitch.setEnabled(false);
        allowPrintScreenSwitch.setEnabled(false);
        chooseOpenSwitch.setEnabled(false);
        chooseVmOpenSwitch.setEnabled(false);
        openHintPermissionSwitch.setEnabled(false);
        approverSwitch.setEnabled(false);
        overdueAutoDeleteSwitch.setEnabled(false);

    }

    /**
     * 加载获取的页面值
     */
    private void loadApprovalSettings() {
        // Without a shared config nothing is loaded, and every widget keeps its layout default.
        DecodeBean config = PlatformApp.cryptoConfig;
        if (config == null) {
            return;
        }
        String firstCode = config.getCtrlCode();
        String secondCode = config.getRightsCode();
        // An empty or missing code counts as zero, meaning every flag is off. Integer.valueOf
        // still throws NumberFormatException for non-numeric text, and that is not caught here.
        if (TextUtils.isEmpty(firstCode)) {
            firstCode = "0";
        }
        if (TextUtils.isEmpty(secondCode)) {
            secondCode = "0";
        }
        int firstFlags = Integer.valueOf(firstCode);
        int secondFlags = Integer.valueOf(secondCode);
        // A switch is set on only when every bit of its ApiConstants flag is present in the parsed
        // value. For example, with code "5", a flag of value 4 would be on and a flag of value 2
        // off.
        onlineSwitch.setOn((firstFlags & ApiConstants.onlineCheckFlag) == ApiConstants.onlineCheckFlag);
        onlyOneComputerSwitch.setOn((firstFlags & ApiConstants.oneComputerOnlyFlag) == ApiConstants.oneComputerOnlyFlag);
        machineCodeSwitch.setOn((firstFlags & ApiConstants.machineCodeCheckFlag) == ApiConstants.machineCodeCheckFlag);
        approverSwitch.setOn((firstFlags & ApiConstants.approverFlag) == ApiConstants.approverFlag);
        useEndTimeRemindSwitch.setOn((firstFlags & ApiConstants.endTimeRemindFlag) == ApiConstants.endTimeRemindFlag);
        allowEditSwitch.setOn((secondFlags & ApiConstants.allowEditRight) == ApiConstants.allowEditRight);
        allowPrintSwitch.setOn((secondFlags & ApiConstants.allowPrintRight) == ApiConstants.allowPrintRight);
        allowPrintScreenSwitch.setOn((secondFlags & ApiConstants.allowScreenshotRight) == ApiConstants.allowScreenshotRight);
        openHintPermissionSwitch.setOn((secondFlags & ApiConstants.openHintRight) == ApiConstants.openHintRight);
        overdueAutoDeleteSwitch.setOn((secondFlags & ApiConstants.autoDeleteRight) == ApiConstants.autoDeleteRight);
        chooseOpenSwitch.setOn((secondFlags & ApiConstants.chooseOpenModeRight) == ApiConstants.chooseOpenModeRight);
        chooseVmOpenSwitch.setOn((secondFlags & ApiConstants.chooseVmOpenRight) == ApiConstants.chooseVmOpenRight);
        String startTime = config.getReadBeginTime();
        String endTime = config.getReadEndTime();
        String useTimes = config.getReadTimes();
        String hintContent = config.getSignMsg();
        String openPassword = config.getReadPassword();
        String recyclePassword = config.getBackPassword();
        // The start "0001-01-01 00:00:00", end "9999-12-31 23:59:59" and use count "65535" are
        // shown as the localized no-limit label, and applySettings maps that label back to the
        // same strings. Empty values leave the layout text untouched.
        if (!TextUtils.isEmpty(startTime)) {
            if ("0001-01-01 00:00:00".equals(startTime)) {
                startTime = getString(R.string.noLimit);
            }
            useStartTimeText.setText(startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            if ("9999-12-31 23:59:59".equals(endTime)) {
                endTime = getString(R.string.noLimit);
            }
            useEndTimeText.setText(endTime);
        }
        if (!TextUtils.isEmpty(useTimes)) {
            if ("65535".equals(useTimes)) {
                useTimes = getString(R.string.noLimit);
            }
            useTimesText.setText(useTimes);
        }
        if (!TextUtils.isEmpty(hintContent)) {
            hintContentText.setText(hintContent);
        }
        if (!TextUtils.isEmpty(openPassword)) {
            openPasswordText.setText(openPassword);
        }
        if (!TextUtils.isEmpty(recyclePassword)) {
            recyclePasswordText.setText(recyclePassword);
        }
        String machineListStr = config.getMachineCodeList();
        try {
            // The stored string must be a JSON object whose "data" member holds the array, either
            // as text or as a nested array, since getString turns it into text that JSONArray
            // parses again. A null or malformed string, or a missing data key, throws and is
            // caught, and any rows added before the failure are kept.
            JSONObject parseObject = new JSONObject(machineListStr);
            String datas = parseObject.getString("data");
            JSONArray machineArr = new JSONArray(datas);
            for (int i = 0; i < machineArr.length(); i++) {
                HashMap<String, String> bean = new HashMap<>();
                JSONObject jsonObject = machineArr.getJSONObject(i);
                String customerName = "";
                String machineCode = "";
                // Missing keys become empty strings, so every row carries both keys for ListPopup.
                if (jsonObject.has("CustomerName")) {
                    customerName = jsonObject.getString("CustomerName");
                }
                if (jsonObject.has("MachineCode")) {
                    machineCode = jsonObject.getString("MachineCode");
                }
                bean.put("CustomerName", customerName);
                bean.put("MachineCode", machineCode);
                machineList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The underline marks the machine text as tappable only when there is something to show.
        if (machineList.size() > 0) {
            //下划线
            computerCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        String softwareListStr = config.getSoftwareList();
        try {
            JSONObject parseObject = new JSONObject(softwareListStr);
            String datas = parseObject.getString("data");
            JSONArray softwareArr = new JSONArray(datas);
            for (int i = 0; i < softwareArr.length(); i++) {
                HashMap<String, String> bean = new HashMap<>();
                JSONObject jsonObject = softwareArr.getJSONObject(i);
                String description = "";
                String softwareName = "";
                if (jsonObject.has("Description")) {
                    description = jsonObject.getString("Description");
                }
                if (jsonObject.has("SoftwareName")) {
                    softwareName = jsonObject.getString("SoftwareName");
                }
                bean.put("Description", description);
                bean.put("SoftwareName", softwareName);
                softwareList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (softwareList.size() > 0) {
            //下划线
            safeSoftwareText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        // With no software rows the approver switch is disabled, though it keeps whatever on/off
        // state the control code gave it above.
        if (softwareList.size() == 0) {
            approverSwitch.setEnabled(false);
        }
    }

    /**
     * 获取设置信息
     */
    public DecodeBean applySettings() {
        // Writes into the shared config object and returns that same instance, so callers also see
        // the changes through PlatformApp.cryptoConfig. The config is used without a null check,
        // so it must be set before this call.
        DecodeBean config = PlatformApp.cryptoConfig;
        config.setCtrlCode(String.valueOf(computeFirstFlags()));
        config.setRightsCode(String.valueOf(computeSecondFlags()));
        //打开密码
        config.setReadPassword(openPasswordText.getText().toString());
        //回收密码
        config.setBackPassword(recyclePasswordText.getText().toString());
        config.setSignMsg(hintContentText.getText().toString());
        // The no-limit label is turned back into the same strings that loadApprovalSettings maps
        // to it, so loading and then applying keeps these values unchanged.
        String startTime = useStartTimeText.getText().toString();
        config.setReadBeginTime(getString(R.string.noLimit).equals(startTime) ? "0001-01-01 00:00:00" : startTime);
        String endTime = useEndTimeText.getText().toString();
        config.setReadEndTime(getString(R.string.noLimit).equals(endTime) ? "9999-12-31 23:59:59" : endTime);
        String useTimes = useTimesText.getText().toString();
        // Counts are capped at 65535: "100" stays "100", "70000" becomes "65535", and the no-limit
        // label also becomes "65535". Text that is neither the label nor an integer makes
        // Integer.valueOf throw NumberFormatException.
        useTimes = getString(R.string.noLimit).equals(useTimes) ? "65535" : (Integer.valueOf(useTimes) >= 65535 ? "65535" : useTimes);
        config.setReadTimes(useTimes);
        return config;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity is captured before loadApprovalSettings runs. Both steps rely on
        // onCreateView having already bound the views, which the Fragment lifecycle order
        // provides.
        activity = (DecodeDetailActivity) getActivity();

        loadApprovalSettings();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the row keeps its previous text.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String useTimes = data.getStringExtra("useTimes");
                    useTimesText.setText(useTimes);
                    break;
                case 2:
                    // A new start time that AppUtils.isFirstDateAfter places after the current end
                    // time is rejected with an error toast, and the old start time is kept.
                    String startTime = data.getStringExtra("useDateTime");
                    String currentEndTime = useEndTimeText.getText().toString();
                    if (AppUtils.isFirstDateAfter(startTime, currentEndTime)) {
                        ToastUtils.showErrorToast(getActivity(), getString(R.string.data_error));
                    } else {
                        useStartTimeText.setText(startTime);
                    }
                    break;
                case 3: {
                    String endTime = data.getStringExtra("useDateTime");
                    String useStartTime = useStartTimeText.getText().toString();
                    // For the end time the check is reversed. An accepted end equal to the
                    // no-limit label turns the end-time reminder off and disables it, and any
                    // other accepted end re-enables it.
                    if (AppUtils.isFirstDateAfter(useStartTime, endTime)) {
                        ToastUtils.showErrorToast(getActivity(), getString(R.string.data_error));
                    } else {
                        useEndTimeText.setText(endTime);
                        if (getString(R.string.noLimit).equals(endTime)) {
                            useEndTimeRemindSwitch.setOn(false);
                            useEndTimeRemindSwitch.setEnabled(false);
                        } else {
                            if (!useEndTimeRemindSwitch.isEnabled()) {
                                useEndTimeRemindSwitch.setEnabled(true);
                            }
                        }
                    }
                    break;
                }
                // Password and hint results replace the row text exactly as returned, empty values
                // included, whereas loadApprovalSettings skips empty values.
                case 4: {
                    String openPassword = data.getStringExtra("password");
                    openPasswordText.setText(openPassword);
                }
                break;
                case 5: {
                    String recylePassword = data.getStringExtra("password");
                    recyclePasswordText.setText(recylePassword);
                }
                break;
                case 14: {
                    String hintContent = data.getStringExtra("hintContent");
                    hintContentText.setText(hintContent);
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so when the view is requested again the same
        // view is returned. readArguments and bindViews are then not repeated, and the bound
        // listeners and widget state are kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_alone_outsend, container, false);
            readArguments();
            bindViews();
        }
        return rootView;
    }
}
