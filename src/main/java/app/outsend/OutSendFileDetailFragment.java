/*
 * Shows and edits the settings of one outgoing file held in PlatformApp.mainConfig. onCreateView
 * inflates the layout once and binds every field and switch in initViews. onActivityCreated then
 * copies the shared bean into those views through fillViews, which shows the sentinel begin and
 * end dates as the "no limit" text. Taps on the date and hint rows open input activities whose
 * results come back through onActivityResult, where a start date later than the end date is
 * refused. The host calls isInputValid and collectBean, then reads getBean, which holds a new
 * OutSendFileBean built from the edited views plus the fields of mainConfig that this screen does
 * not edit.
 */
package app.outsend;

import android.app.Activity;
import android.content.Intent;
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
import com.jalbero.mobileplatform.approval.InputHintContentActivity;
import com.jalbero.mobileplatform.approval.InputUseDateTimeActivity;
import com.jalbero.mobileplatform.outsendmanage.OutSendFileDetailActivity;
import com.jalbero.mobileplatform.viewer.ShSwitchView;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import app.util.AppUtils;

import java.text.SimpleDateFormat;

/**
 * Created through newInstance; apart from its views it keeps only the host activity and the bean
 * built by collectBean.
 */
public class OutSendFileDetailFragment extends Fragment {
    /**
     * Each request code is passed both to startActivityForResult and as the "requestCode" extra,
     * and onActivityResult tells results apart by it, so the three values must stay distinct.
     */
    private static final int REQUEST_INPUT_START_DATETIME = 2;
    private static final int REQUEST_INPUT_END_DATETIME = 3;
    private static final int REQUEST_INPUT_HINT_IMFO = 14;

    private View rootView;
    private EditText uuidEdit;
    private EditText fileNameEdit;
    private EditText makeUserNameEdit;
    private EditText depEdit;
    private EditText openTimesEdit;
    private EditText openedTimesEdit;        // 已打开次数
    private EditText successOpenedTimesEdit;        // 成功打开次数
    private EditText computerCodeEdit;
    private EditText openPasswordEdit;

    private ShSwitchView useEndTimeRemindSwitch;
    private ShSwitchView useFileStateSwitch;
    private ShSwitchView softCheckSwitch;
    private ShSwitchView machineCheckSwitch;
    private ShSwitchView computerCheckSwitch;
    private ShSwitchView allowEditSwitch;
    private ShSwitchView allowPrintSwitch;
    private ShSwitchView allowScreenshotSwitch;
    private ShSwitchView automaticDelSwitch;
    private ShSwitchView openShowDlgSwitch;
    private ShSwitchView selectOpenModeSwitch;
    private ShSwitchView selectVmOpenModeSwitch;

    private RelativeLayout hintContentLayout;
    private TextView hintContentText;
    private TextView startTimeText;
    private RelativeLayout startTimeLayout;
    private TextView endTimeText;
    private RelativeLayout endTimeLayout;

    /**
     * Set in onActivityCreated and used as the Context for the input intents; it stays null before
     * that callback.
     */
    private OutSendFileDetailActivity activity;
    /**
     * Assigned only by collectBean, so it is null until collectBean has run once.
     */
    private OutSendFileBean fileBean;

    /**
     * The argument bundle is empty, so readArguments returns at its first check.
     */
    public static OutSendFileDetailFragment newInstance() {
        OutSendFileDetailFragment fragment = new OutSendFileDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OutSendFileDetailFragment() {
    }

    /**
     * Returns at once for a null or empty bundle, which is what newInstance supplies.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null || args.isEmpty()) {
            return;
        }
    }

    /**
     * Does nothing when mainConfig is null, leaving the texts and switches as the layout sets
     * them. It writes to the fields bound in initViews, so it must run after onCreateView.
     */
    private void fillViews() {
        OutSendFileBean bean = PlatformApp.mainConfig;
        if (bean == null) {
            return;
        }
        // Further down, each permission switch is read with one of the values 1, 2, 4, 8, 16, 32
        // or 64. collectBean writes each switch back with the same value, so each value and its
        // switch must stay paired in both places.
        uuidEdit.setText(bean.getUuid());
        fileNameEdit.setText(bean.getName());                       // 外发文件的名字
        makeUserNameEdit.setText(bean.getOperator());               // 制作人
        depEdit.setText(bean.getDepName());                         // 部门
        openTimesEdit.setText(bean.getOpenTimesText());             // 打开次数
        openedTimesEdit.setText(bean.getOpenedTimesText());         // 已打开次数
        successOpenedTimesEdit.setText(bean.getSuccessOpenedTimesText()); // 成功打开次数
        computerCodeEdit.setText(bean.getComputerCode());           // 机器码
        openPasswordEdit.setText(bean.getSzPassword());             // 打开密码

        // 是否使用到期前提醒
        useEndTimeRemindSwitch.setOn(bean.isCheckEndWarn());
        // 是否使用文件状态
        useFileStateSwitch.setOn(bean.isStatusActive());
        // 是否使用软件检查
        softCheckSwitch.setOn(bean.isCheckTrustSoft());
        // 是否使用机器码检查
        machineCheckSwitch.setOn(bean.isCheckMachineCode());
        // 是否使用电脑检查
        computerCheckSwitch.setOn(bean.isCheckCc());

        // 拆分权限
        // 允许编辑
        allowEditSwitch.setOn(bean.hasOpenRight(1));
        // 允许打印
        allowPrintSwitch.setOn(bean.hasOpenRight(2));
        // 允许截屏
        allowScreenshotSwitch.setOn(bean.hasOpenRight(4));
        // 自动销毁
        automaticDelSwitch.setOn(bean.hasOpenRight(8));
        // 打开显示弹窗
        openShowDlgSwitch.setOn(bean.hasOpenRight(16));
        // 选择打开方式
        selectOpenModeSwitch.setOn(bean.hasOpenRight(32));
        // 选择打开虚拟机
        selectVmOpenModeSwitch.setOn(bean.hasOpenRight(64));

        // 提示信息内容
        hintContentText.setText(bean.getStrSignMsg());

        // 时间
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // An empty date leaves its text view unchanged. The begin sentinel 0001-01-01 00:00:00 and
        // the end sentinel 9999-12-31 23:59:59 are shown as the noLimit string. collectBean turns
        // that string back into the same sentinels, so an unlimited range survives the round trip.
        String strStartDate = bean.getBeginDate();
        String strEndDate = bean.getEndDate();
        if (!TextUtils.isEmpty(strStartDate)) {
            String strStartTime = strStartDate;
            // Only the exact sentinel string is replaced; any other begin date is shown as it is
            // stored.
            if ("0001-01-01 00:00:00".equals(strStartTime)) {
                strStartTime = getString(R.string.noLimit);
            }
            startTimeText.setText(strStartTime);
        }
        if (!TextUtils.isEmpty(strEndDate)) {
            String strEndTime = strEndDate;
            // The same rule as the begin date, with the sentinel for the far end of the range.
            if ("9999-12-31 23:59:59".equals(strEndTime)) {
                strEndTime = getString(R.string.noLimit);
            }
            endTimeText.setText(strEndTime);
        }
    }

    /**
     * Every lookup goes through rootView, so the layout must already be inflated when this runs.
     */
    private void initViews() {
        uuidEdit = (EditText) rootView.findViewById(R.id.txtuuid);
        fileNameEdit = (EditText) rootView.findViewById(R.id.txtfilename);
        makeUserNameEdit = (EditText) rootView.findViewById(R.id.edit_makeusername);
        depEdit = (EditText) rootView.findViewById(R.id.edit_dep);
        openTimesEdit = (EditText) rootView.findViewById(R.id.txtopentimes);                        // 打开次数
        openedTimesEdit = (EditText) rootView.findViewById(R.id.edit_openedTimes);                  // 表示申请的已经被打开的次数
        successOpenedTimesEdit = (EditText) rootView.findViewById(R.id.edit_successOpenedTimes);    // 表示申请的已经成功打开的次数

        computerCodeEdit = (EditText) rootView.findViewById(R.id.txtcomputercode);
        openPasswordEdit = (EditText) rootView.findViewById(R.id.txtOpenPsw);

        // 使用到期前的提醒
        useEndTimeRemindSwitch = (ShSwitchView) rootView.findViewById(R.id.use_end_time_remind);
        // The listener passes the reported state straight back to setOn of the same switch; all
        // twelve switches are wired the same way.
        useEndTimeRemindSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                useEndTimeRemindSwitch.setOn(on);
            }
        });
        // 是否使用文件状态
        useFileStateSwitch = (ShSwitchView) rootView.findViewById(R.id.use_file_state);
        useFileStateSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                useFileStateSwitch.setOn(on);
            }
        });
        // 是否使用软件检查
        softCheckSwitch = (ShSwitchView) rootView.findViewById(R.id.use_soft_check);
        softCheckSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                softCheckSwitch.setOn(on);
            }
        });
        // 是否使用机器码检查
        machineCheckSwitch = (ShSwitchView) rootView.findViewById(R.id.use_machine_check);
        machineCheckSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                machineCheckSwitch.setOn(on);
            }
        });
        //是否使用电脑检查
        computerCheckSwitch = (ShSwitchView) rootView.findViewById(R.id.use_computer_check);
        computerCheckSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                computerCheckSwitch.setOn(on);
            }
        });

        // 拆分权限的设置
        allowEditSwitch = (ShSwitchView) rootView.findViewById(R.id.use_allow_edit);            // 开启允许编辑
        allowEditSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                allowEditSwitch.setOn(on);
            }
        });
        allowPrintSwitch = (ShSwitchView) rootView.findViewById(R.id.use_allow_print);            // 是否允许打印
        allowPrintSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                allowPrintSwitch.setOn(on);
            }
        });
        allowScreenshotSwitch = (ShSwitchView) rootView.findViewById(R.id.use_allow_Screenshot);    // 是否允许截屏
        allowScreenshotSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                allowScreenshotSwitch.setOn(on);
            }
        });
        automaticDelSwitch = (ShSwitchView) rootView.findViewById(R.id.use_automaticDel);        // 是否开启自动销毁
        automaticDelSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                automaticDelSwitch.setOn(on);
            }
        });
        openShowDlgSwitch = (ShSwitchView) rootView.findViewById(R.id.use_openShowDlg);
        openShowDlgSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                openShowDlgSwitch.setOn(on);
            }
        });
        selectOpenModeSwitch = (ShSwitchView) rootView.findViewById(R.id.use_selectOpenMode);
        selectOpenModeSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                selectOpenModeSwitch.setOn(on);
            }
        });
        selectVmOpenModeSwitch = (ShSwitchView) rootView.findViewById(R.id.use_selectVmOpenMode);    // 选择打开虚拟机的 开关
        selectVmOpenModeSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean on) {
                selectVmOpenModeSwitch.setOn(on);
            }
        });

        startTimeText = (TextView) rootView.findViewById(R.id.use_start_time);
        startTimeLayout = (RelativeLayout) rootView.findViewById(R.id.lay_use_start_time);
        endTimeText = (TextView) rootView.findViewById(R.id.use_end_time);
        endTimeLayout = (RelativeLayout) rootView.findViewById(R.id.lay_use_end_time);

        // Opens InputUseDateTimeActivity seeded with the current start text, which may be the
        // noLimit string. The chosen value returns in onActivityResult under
        // REQUEST_INPUT_START_DATETIME.
        startTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity,
                        InputUseDateTimeActivity.class);
                intent.putExtra("requestCode",
                        REQUEST_INPUT_START_DATETIME);
                intent.putExtra("useDateTime",
                        startTimeText.getText().toString());
                // add the start-time
                startActivityForResult(intent,
                        REQUEST_INPUT_START_DATETIME);
            }
        });

        // Mirrors the start row for the end date, and its result comes back under
        // REQUEST_INPUT_END_DATETIME.
        endTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity,
                        InputUseDateTimeActivity.class);
                intent.putExtra("requestCode",
                        REQUEST_INPUT_END_DATETIME);
                // add the end-time
                intent.putExtra("useDateTime",
                        endTimeText.getText().toString());
                startActivityForResult(intent,
                        REQUEST_INPUT_END_DATETIME);
            }
        });

        hintContentText = (TextView) rootView.findViewById(R.id.hint_content);
        hintContentLayout = (RelativeLayout) rootView.findViewById(R.id.lay_hint_content);

        // Opens InputHintContentActivity with the current hint text; the "hintContent" extra it
        // returns replaces that text.
        hintContentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity,
                        InputHintContentActivity.class);
                intent.putExtra("requestCode",
                        REQUEST_INPUT_HINT_IMFO);
                intent.putExtra("hintContent",
                        hintContentText.getText().toString());
                startActivityForResult(
                        intent,
                        REQUEST_INPUT_HINT_IMFO);
            }
        });
    }

    /**
     * Only the computer check has a rule. With its switch on, a machine code that is blank after
     * trimming fails, so "  " gives false. With the switch off, any input passes, including an
     * empty code.
     */
    public boolean isInputValid() {
        if (computerCheckSwitch.isOn()) {	//电脑检查
            String strComputerCode = computerCodeEdit.getText().toString().trim();
            if (strComputerCode.equals("")) {	//不能为空
                return false;
            }
        }
        return true;
    }

    /**
     * Blank text counts as 0, so "" gives 0 and " 5 " gives 5. Non-numeric text, or a number past
     * the int range, makes Integer.parseInt throw NumberFormatException.
     */
    public int getOpenTimes() {
        String strOpenTimes = openTimesEdit.getText().toString().trim();
        if (strOpenTimes.isEmpty()) {
            strOpenTimes = "0";
        }
        return Integer.parseInt(strOpenTimes);
    }

    /**
     * Builds a fresh fileBean rather than changing mainConfig, so mainConfig must be non-null
     * here. Edited values come from the views. Id, uuid, name, operator, department, creation and
     * update values, counters, product code, placeholders and staff account are copied from
     * mainConfig, and two constructor arguments are passed as null.
     */
    public void collectBean() {
        // Each switch maps to 1 when on and 0 when off, for the int parameters of the bean
        // constructor.
        int checkPC = computerCheckSwitch.isOn() ? 1 : 0;
        int checkStatus = useFileStateSwitch.isOn() ? 1 : 0;
        int checkMachineCode = machineCheckSwitch.isOn() ? 1 : 0;
        int checkTrustSoft = softCheckSwitch.isOn() ? 1 : 0;
        int checkEndWarn = useEndTimeRemindSwitch.isOn() ? 1 : 0;

        // Uses the same blank-to-0 rule as getOpenTimes before parsing.
        int openTimes = Integer.parseInt(openTimesEdit.getText().toString().trim().isEmpty() ? "0"
                : openTimesEdit.getText().toString().trim());

        // The noLimit label maps back to the sentinel for its end of the range; any other text is
        // passed as shown.
        fileBean = new OutSendFileBean(PlatformApp.mainConfig.getId(),
                PlatformApp.mainConfig.getUuid(), PlatformApp.mainConfig.getName(),
                PlatformApp.mainConfig.getOperator(), PlatformApp.mainConfig.getDepName(),
                null, PlatformApp.mainConfig.getCreateDate(),
                startTimeText.getText().toString().equals(getString(R.string.noLimit))
                        ? "0001-01-01 00:00:00" : startTimeText.getText().toString(),
                endTimeText.getText().toString().equals(getString(R.string.noLimit))
                        ? "9999-12-31 23:59:59" : endTimeText.getText().toString(),
                openTimes,
                checkPC,
                computerCodeEdit.getText().toString(),
                PlatformApp.mainConfig.getOpenedTimes(), PlatformApp.mainConfig.getSuccessOpenedTimes(),
                checkStatus, PlatformApp.mainConfig.getPlaceholderOne(),
                PlatformApp.mainConfig.getCreateTime(), PlatformApp.mainConfig.getUpdateTime(),
                PlatformApp.mainConfig.getPlaceholderTwo(), PlatformApp.mainConfig.getProductCode(),
                null, checkMachineCode, checkTrustSoft,
                openPasswordEdit.getText().toString(),
                PlatformApp.mainConfig.getPlaceholderThree(), hintContentText.getText().toString(),
                checkEndWarn, PlatformApp.mainConfig.getStaffAccount());
        // 最后的申请人保存用户名

        // 拆分权限的存储
        fileBean.setOpenRight(1, allowEditSwitch.isOn());        // 是否允许编辑
        // The permission values are written after construction, one per switch, matching the
        // values fillViews reads.
        fileBean.setOpenRight(2, allowPrintSwitch.isOn());        // 是否允许打印
        fileBean.setOpenRight(4, allowScreenshotSwitch.isOn());    // 是否允许截屏
        fileBean.setOpenRight(8, automaticDelSwitch.isOn());        // 是否开启自动销毁
        fileBean.setOpenRight(16, openShowDlgSwitch.isOn());
        fileBean.setOpenRight(32, selectOpenModeSwitch.isOn());
        fileBean.setOpenRight(64, selectVmOpenModeSwitch.isOn());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be OutSendFileDetailActivity; any other host throws
        // ClassCastException.
        activity = (OutSendFileDetailActivity) getActivity();
        // onCreateView has already bound the views by this callback, so fillViews can write to
        // them here.
        fillViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used, so a cancelled input screen leaves the views as they
        // were. data is read without a null check, so each input activity must return an intent
        // along with RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_INPUT_START_DATETIME:
                    // The new start date is checked against the current end text. When
                    // AppUtils.isFirstDateAfter reports the start as later, an error toast is
                    // shown and the old start text stays.
                    String beginTime = data.getStringExtra("useDateTime");
                    String endTime = endTimeText.getText().toString();
                    if (AppUtils.isFirstDateAfter(beginTime, endTime)) {
                        ToastUtils.showErrorToast(getActivity(),
                                getString(R.string.data_error));
                    } else {
                        startTimeText.setText(beginTime);
                    }
                    break;
                case REQUEST_INPUT_END_DATETIME:
                    String endTime2 = data.getStringExtra("useDateTime");
                    String beginTime2 = startTimeText.getText().toString();
                    // Mirrors the start case: the shown start text is compared with the new end
                    // date, and the end text is replaced only when the start is not later.
                    if (AppUtils.isFirstDateAfter(beginTime2, endTime2)) {
                        ToastUtils.showErrorToast(getActivity(),
                                getString(R.string.data_error));
                    } else {
                        endTimeText.setText(endTime2);
                        if (getString(R.string.noLimit).equals(endTime2)) {
                        }
                    }
                    break;
                // The returned hint replaces the shown text without any check.
                case REQUEST_INPUT_HINT_IMFO:
                    hintContentText.setText(data.getStringExtra("hintContent"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * rootView is kept across view recreation, so the layout is inflated and initViews runs only
     * on the first call. Later calls return the same view tree, with its listeners already
     * attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_outsendfile_basedetail, container, false);
            readArguments();
            initViews();
        }
        return rootView;
    }

    /**
     * Returns the bean from the latest collectBean call, or null if collectBean has not run, so
     * the host should call collectBean first.
     */
    public OutSendFileBean getBean() {
        return fileBean;
    }

}
