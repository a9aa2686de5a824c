/*
 * Shows and edits the outsend restrictions of the approval returned by
 * PlatformApp.getCurrentApproval(): check switches, permissions, watermarks, the use count, the
 * start and end time, two passwords and a hint. onCreateView inflates the layout, and initViews
 * runs from onActivityCreated so that getView() already returns it. Text rows start an editor
 * activity with startActivityForResult and pass the label's current text. onActivityResult routes
 * the answer by request code into the label, and for count and times also into the public
 * useTimes, useStartTime and useEndTime fields. Edits stay in the views and those fields; this
 * class never writes them back to the approval.
 */
package approval.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.approval.ComputerCodeActivity;
import com.jalbero.mobileplatform.approval.InputHintContentActivity;
import com.jalbero.mobileplatform.approval.InputPasswordActivity;
import com.jalbero.mobileplatform.approval.InputUseDateTimeActivity;
import com.jalbero.mobileplatform.approval.InputUseTimesActivity;
import com.jalbero.mobileplatform.approval.SafeSoftwareActivity;
import com.jalbero.mobileplatform.viewer.ShSwitchView;

/**
 * Shows the outsend settings taken from the current approval. Switches are set directly, and rows that
 * need typed input open a separate editor activity whose answer comes back in onActivityResult.
 * The request code picks which field gets that answer.
 */
public class OutsendSettingsFragment extends Fragment {

    private Activity activity;
    private View rootView;
    private PlatformApp platformApp;
    /**
     * The view fields, public or not, are assigned only in initViews, so they are null until
     * onActivityCreated has run.
     */
    public ShSwitchView onlineCheckSwitch;
    public ShSwitchView machineCodeCheckSwitch;
    private TextView computerCodeText;
    public ShSwitchView approverSwitch;
    private TextView safeSoftwareText;
    public ShSwitchView onlyOneComputerSwitch;
    public ShSwitchView useEndTimeRemindSwitch;
    private TextView useTimesText;
    RelativeLayout layUseTimes;
    private TextView useStartTimeText;
    RelativeLayout layUseStartTime;
    private TextView useEndTimeText;
    RelativeLayout layUseEndTime;
    public TextView openPasswordText;
    /**
     * Clicking this field opens the same password editor as the row it sits in, instead of relying
     * on typing in place.
     */
    EditText openPasswordTag;
    RelativeLayout layOpenPassword;

    public TextView recyclePasswordText;
    EditText recyclePasswordTag;
    RelativeLayout layRecyclePassword;
    public TextView hintContentText;
    RelativeLayout layHintContent;
    public ShSwitchView allowEditSwitch;
    public ShSwitchView allowPrintSwitch;
    public ShSwitchView allowPrintScreenSwitch;
    private ShSwitchView screenWaterMarkSwitch;
    private ShSwitchView printWaterMarkSwitch;
    public ShSwitchView openHintPermissionSwitch;
    public ShSwitchView overdueAutoDeleteSwitch;
    public ShSwitchView chooseOpenSwitch;
    public ShSwitchView chooseVmOpenSwitch;
    /**
     * These working values start from the current approval in initViews and change only in
     * onActivityResult. "No limit" is stored as 65535, 0001-01-01 00:00:00 or 9999-12-31 23:59:59,
     * never as the localized label that is shown.
     */
    public String useStartTime;
    public String useEndTime;
    public long useTimes;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_alone_outsend, container, false);
        return view;
    }

    /**
     * Binds every view and wires the editor launchers with request codes 1 to 5 and 14. It then
     * links the online and single-computer switches and finally loads each value from the current
     * approval, so the listeners are already attached when the values are set.
     */
    private void initViews() {
        activity = getActivity();
        // The host application must be a PlatformApp, because every value below is read from its
        // current approval.
        platformApp = (PlatformApp) activity.getApplication();
        rootView = getView();

        onlineCheckSwitch = (ShSwitchView) rootView.findViewById(R.id.online_check);
        machineCodeCheckSwitch = (ShSwitchView) rootView.findViewById(R.id.machine_code_check);
        computerCodeText = (TextView) rootView.findViewById(R.id.tv_computer_code);
        approverSwitch = (ShSwitchView) rootView.findViewById(R.id.apporver);
        safeSoftwareText = (TextView) rootView.findViewById(R.id.tv_safe_software);
        onlyOneComputerSwitch = (ShSwitchView) rootView.findViewById(R.id.only_one_computer);
        useEndTimeRemindSwitch = (ShSwitchView) rootView.findViewById(R.id.use_end_time_remind);
        useTimesText = (TextView) rootView.findViewById(R.id.use_times);
        layUseTimes = (RelativeLayout) rootView.findViewById(R.id.lay_use_times);
        useStartTimeText = (TextView) rootView.findViewById(R.id.use_start_time);
        layUseStartTime = (RelativeLayout) rootView.findViewById(R.id.lay_use_start_time);
        useEndTimeText = (TextView) rootView.findViewById(R.id.use_end_time);
        layUseEndTime = (RelativeLayout) rootView.findViewById(R.id.lay_use_end_time);
        openPasswordText = (TextView) rootView.findViewById(R.id.open_password);
        openPasswordTag = (EditText) rootView.findViewById(R.id.open_password_tag);
        layOpenPassword = (RelativeLayout) rootView.findViewById(R.id.lay_open_password);

        recyclePasswordText = (TextView) rootView.findViewById(R.id.recycle_password);
        recyclePasswordTag = (EditText) rootView.findViewById(R.id.recycle_password_tag);
        layRecyclePassword = (RelativeLayout) rootView.findViewById(R.id.lay_recycle_password);
        hintContentText = (TextView) rootView.findViewById(R.id.hint_content);
        layHintContent = (RelativeLayout) rootView.findViewById(R.id.lay_hint_content);
        allowEditSwitch = (ShSwitchView) rootView.findViewById(R.id.allow_edit);
        allowPrintSwitch = (ShSwitchView) rootView.findViewById(R.id.allow_print);
        allowPrintScreenSwitch = (ShSwitchView) rootView.findViewById(R.id.allow_print_screen);
        openHintPermissionSwitch = (ShSwitchView) rootView.findViewById(R.id.open_hint_permission);
        overdueAutoDeleteSwitch = (ShSwitchView) rootView.findViewById(R.id.overdue_auto_delete);
        chooseOpenSwitch = (ShSwitchView) rootView.findViewById(R.id.choose_open);
        screenWaterMarkSwitch = (ShSwitchView) rootView.findViewById(R.id.screen_water_mark);
        printWaterMarkSwitch = (ShSwitchView) rootView.findViewById(R.id.print_water_mark);
        chooseVmOpenSwitch = (ShSwitchView) rootView.findViewById(R.id.choose_vmopen);
        // Paint.setFlags replaces the paint's whole flag set with the underline flag alone, which
        // marks these two labels as links.
        computerCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        safeSoftwareText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        layUseTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor gets the label's current text, which may be the localized no-limit
                // string. Unlike the other editors, it gets no requestCode extra, and its answer
                // comes back under request code 1.
                Intent intent = new Intent();
                intent.setClass(activity, InputUseTimesActivity.class);
                intent.putExtra("useTimes", useTimesText.getText().toString());
                startActivityForResult(intent, 1);
            }
        });
        layUseStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One date-time editor serves both start (2) and end (3). The same code is sent as
                // an extra and as the request code, and onActivityResult routes on the returned
                // code.
                Intent intent = new Intent();
                intent.setClass(activity, InputUseDateTimeActivity.class);
                intent.putExtra("requestCode", 2);
                intent.putExtra("useDateTime", useStartTimeText.getText().toString());
                startActivityForResult(intent, 2);
            }
        });
        layUseEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputUseDateTimeActivity.class);
                intent.putExtra("requestCode", 3);
                intent.putExtra("useDateTime", useEndTimeText.getText().toString());
                startActivityForResult(intent, 3);
            }
        });
        layOpenPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputPasswordActivity.class);
                intent.putExtra("requestCode", 4);
                intent.putExtra("password", openPasswordText.getText().toString());
                startActivityForResult(intent, 4);
            }
        });
        // The password field and its row start identical intents, so tapping either one edits the
        // open password under request code 4.
        openPasswordTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputPasswordActivity.class);
                intent.putExtra("requestCode", 4);
                intent.putExtra("password", openPasswordText.getText().toString());
                startActivityForResult(intent, 4);
            }
        });
        layRecyclePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputPasswordActivity.class);
                intent.putExtra("requestCode", 5);
                intent.putExtra("password", recyclePasswordText.getText().toString());
                startActivityForResult(intent, 5);
            }
        });
        // Same pairing as the open password, but for the recycle password under request code 5.
        recyclePasswordTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputPasswordActivity.class);
                intent.putExtra("requestCode", 5);
                intent.putExtra("password", recyclePasswordText.getText().toString());
                startActivityForResult(intent, 5);
            }
        });
        layHintContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputHintContentActivity.class);
                // The hint editor uses request code 14, which is handled by the last case in
                // onActivityResult.
                intent.putExtra("requestCode", 14);
                intent.putExtra("hintContent", hintContentText.getText().toString());
                startActivityForResult(intent, 14);
            }
        });
        // The computer-code and safe-software labels open plain screens with startActivity. No
        // result comes back, so nothing on this screen updates after they close.
        computerCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, ComputerCodeActivity.class);
                startActivity(intent);
            }
        });
        safeSoftwareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, SafeSoftwareActivity.class);
                startActivity(intent);
            }
        });
        // The two listeners keep one rule: single-computer on requires online check on. Turning
        // online check off clears single-computer, and turning single-computer on sets online
        // check.
        onlineCheckSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean isChecked) {
                if (!isChecked) {
                    onlyOneComputerSwitch.setOn(false);
                }
            }
        });
        onlyOneComputerSwitch.setOnSwitchStateChangeListener(new ShSwitchView.SwitchStateListener() {
            @Override
            public void onSwitchStateChanged(boolean isChecked) {
                if (isChecked) {
                    onlineCheckSwitch.setOn(true);
                }
            }
        });
        // Flags arrive as ints, and only exactly 1 shows a switch as on; 0 or any other value
        // shows it off.
        onlineCheckSwitch.setOn((1 == platformApp.getCurrentApproval().getOnlineCheck()));
        machineCodeCheckSwitch.setOn((1 == platformApp.getCurrentApproval().getMachineCodeCheck()));
        // approverSwitch shows the safe-software flag. A switch that loads off is also disabled,
        // so this screen can keep or clear the flag but never set it.
        approverSwitch.setOn((1 == platformApp.getCurrentApproval().getSafeSoftware()));
        if (!approverSwitch.isOn()) {
            approverSwitch.setEnabled(false);
        }
        onlyOneComputerSwitch.setOn((1 == platformApp.getCurrentApproval().getOnlyOneComputer()));
        useEndTimeRemindSwitch.setOn((1 == platformApp.getCurrentApproval().getUseEndTimeRemind()));
        // Example: a stored 12 shows "12", while 65535 or anything above shows the no-limit label.
        // useTimes keeps the raw stored value, so 70000 stays 70000 until the editor returns.
        useTimes = platformApp.getCurrentApproval().getUseTimes();
        // 65535 表示不限次数
        if (useTimes >= 65535) {
            useTimesText.setText(getString(R.string.noLimit));
        } else {
            useTimesText.setText(String.valueOf(useTimes));
        }
        useStartTime = platformApp.getCurrentApproval().getUseStartTime();
        // The earliest-date sentinel shows as no limit. Any other stored string is shown exactly
        // as stored.
        if ("0001-01-01 00:00:00".equals(useStartTime)) {
            useStartTimeText.setText(getString(R.string.noLimit));
        } else {
            useStartTimeText.setText(useStartTime);
        }
        useEndTime = platformApp.getCurrentApproval().getUseEndTime();
        // Without an end time there is nothing to remind about, so the remind switch is disabled.
        // Its on or off state from the current approval is left as it is.
        if ("9999-12-31 23:59:59".equals(useEndTime)) {
            useEndTimeText.setText(getString(R.string.noLimit));
            useEndTimeRemindSwitch.setEnabled(false);
        } else {
            useEndTimeText.setText(useEndTime);
        }
        // For the passwords and the hint, the label text itself is the edited value. No separate
        // String field exists, which is why these labels are public.
        openPasswordText.setText(platformApp.getCurrentApproval().getOpenPassword());
        recyclePasswordText.setText(platformApp.getCurrentApproval().getRecyclePassword());
        hintContentText.setText(platformApp.getCurrentApproval().getHint());
        allowEditSwitch.setOn((1 == platformApp.getCurrentApproval().getAllowEdit()));
        allowPrintSwitch.setOn((1 == platformApp.getCurrentApproval().getAllowPrint()));
        allowPrintScreenSwitch.setOn((1 == platformApp.getCurrentApproval().getAllowPrintScreen()));
        openHintPermissionSwitch.setOn((1 == platformApp.getCurrentApproval().getOpenHintPermission()));
        overdueAutoDeleteSwitch.setOn((1 == platformApp.getCurrentApproval().getOverTimeAutoDelete()));
        chooseOpenSwitch.setOn((1 == platformApp.getCurrentApproval().getUserChooseOpen()));
        chooseVmOpenSwitch.setOn((1 == platformApp.getCurrentApproval().getByChooseVmopen()));
        // Only an id equal to "" turns the switch off. A null id fails the equals test and shows
        // the switch on. Neither watermark switch has an editor here.
        if ("".equals(platformApp.getCurrentApproval().getScreenWaterId())) {
            screenWaterMarkSwitch.setOn(false);
        } else {
            screenWaterMarkSwitch.setOn(true);
        }
        if ("".equals(platformApp.getCurrentApproval().getPrintWaterId())) {
            printWaterMarkSwitch.setOn(false);
        } else {
            printWaterMarkSwitch.setOn(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. A cancelled editor returns any other code and leaves every
        // label and field unchanged.
        if (resultCode != -1) {
            return;
        }
        String useTimesString;
        String useDateTimeString;
        switch (requestCode) {
            case 1:
                // The label takes the raw answer first, then useTimes is derived from it. The
                // no-limit label gives 65535. Otherwise the text is parsed, so "20" gives 20, and
                // "70000" is clamped to 65535 and the label is replaced with no limit. Text that
                // is not an int makes parseInt throw NumberFormatException.
                useTimesString = data.getStringExtra("useTimes");
                useTimesText.setText(useTimesString);
                if (getString(R.string.noLimit).equals(useTimesString)) {
                    useTimes = 65535;
                } else {
                    useTimes = Integer.parseInt(useTimesString);
                    if (useTimes >= 65535) {
                        useTimes = 65535;
                        useTimesText.setText(getString(R.string.noLimit));
                    }
                }
                break;
            case 2:
                // The no-limit label maps back to the earliest-date sentinel, and any other text
                // becomes the start time unchanged.
                useDateTimeString = data.getStringExtra("useDateTime");
                useStartTimeText.setText(useDateTimeString);
                if (getString(R.string.noLimit).equals(useDateTimeString)) {
                    useStartTime = "0001-01-01 00:00:00";
                } else {
                    useStartTime = useDateTimeString;
                }
                break;
            case 3:
                // Choosing no end limit forces the remind switch off and disables it, matching the
                // rule applied in initViews. A real end date re-enables the switch without
                // changing its on or off state.
                useDateTimeString = data.getStringExtra("useDateTime");
                useEndTimeText.setText(useDateTimeString);
                if (getString(R.string.noLimit).equals(useDateTimeString)) {
                    useEndTime = "9999-12-31 23:59:59";
                    useEndTimeRemindSwitch.setOn(false);
                    useEndTimeRemindSwitch.setEnabled(false);
                } else {
                    useEndTime = useDateTimeString;
                    if (!useEndTimeRemindSwitch.isEnabled()) {
                        useEndTimeRemindSwitch.setEnabled(true);
                    }
                }
                break;
            case 4:
                // Request codes 4 and 5 share the "password" extra, so only the request code
                // decides which label receives the answer.
                openPasswordText.setText(data.getStringExtra("password"));
                break;
            case 5:
                recyclePasswordText.setText(data.getStringExtra("password"));
                break;
            case 14:
                hintContentText.setText(data.getStringExtra("hintContent"));
                break;
            // Any other request code is ignored.
            default:
                break;
        }
    }
}
