/*
 * Shows and edits the sensitive-file sending settings held in the shared PlatformApp.cryptoConfig
 * object: auto-decrypt, rule type, send count and start and end times. initViews copies each
 * setting from that object into its view and wires each row to a picker activity started with a
 * request code. onActivityResult maps codes 26, 27 and 28 back to the matching text view and
 * config setter, so the screen and the shared config stay in step. Arguments must be read before
 * initViews, because the FromAloneLogs flag decides whether inputs are disabled and is passed on
 * to the pickers.
 */
package approval.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.DecodeDetailActivity;
import com.jalbero.mobileplatform.approval.DecryptSendFileList;
import com.jalbero.mobileplatform.approval.InputUseDateTimeActivity;
import com.jalbero.mobileplatform.approval.PrintApproveLimit;
import com.jalbero.mobileplatform.approval.PrintTimesAndPages;
import app.model.DecodeBean;

public class SensitiveFileSendFragment extends Fragment {

    private View rootView;
    /**
     * Host activity, set in onCreate and used as the Context for every picker Intent.
     */
    private DecodeDetailActivity activity;
    /**
     * Set only by readArguments; when true, the inputs are locked and the flag is forwarded to the
     * pickers as mFromAloneLogs.
     */
    private boolean fromAloneLogs;

    private RelativeLayout ruleTypeLayout;
    private RelativeLayout lossTypeLayout;
    private RelativeLayout sendStartTimeLayout;
    private RelativeLayout sendEndTimeLayout;
    private RelativeLayout sendTimesLayout;
    private RelativeLayout sendFileLayout;

    private Switch autoDecryptSwitch;

    private TextView ruleTypeText;
    private TextView lossTypeText;
    private TextView sendStartTimeText;
    private TextView sendEndTimeText;
    private TextView sendTimesText;
    private TextView sendFileText;

    /**
     * Requires rootView to be inflated and PlatformApp.cryptoConfig with non-null getAutoDecrypt,
     * getCheckRuleType and getSendTimes values, since equals is called on each of them.
     */
    private void initViews() {
        ruleTypeLayout = rootView.findViewById(R.id.lay_CheckRuleType);
        lossTypeLayout = rootView.findViewById(R.id.lay_LossType);
        sendStartTimeLayout = rootView.findViewById(R.id.lay_send_start_time);
        sendEndTimeLayout = rootView.findViewById(R.id.lay_send_end_time);
        sendTimesLayout = rootView.findViewById(R.id.lay_sendtimes);
        sendFileLayout = rootView.findViewById(R.id.lay_sendfile);

        autoDecryptSwitch = rootView.findViewById(R.id.swh_AutoDecrypt);

        ruleTypeText = rootView.findViewById(R.id.CheckRuleType);
        lossTypeText = rootView.findViewById(R.id.tv_title_LossType);
        sendStartTimeText = rootView.findViewById(R.id.send_start_time);
        sendEndTimeText = rootView.findViewById(R.id.send_end_time);
        sendTimesText = rootView.findViewById(R.id.use_sendtimes);
        sendFileText = rootView.findViewById(R.id.use_sendfile);

        ruleTypeLayout.setVisibility(View.GONE);
        // The switch listener captures this reference, so toggling the switch writes straight into
        // the shared config object.
        final DecodeBean config = PlatformApp.cryptoConfig;
        // 自动解密
        if (config.getAutoDecrypt().equals("1")) {
            autoDecryptSwitch.setChecked(true);
        } else {
            autoDecryptSwitch.setChecked(false);
        }
        autoDecryptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    config.setAutoDecrypt("1");
                } else {
                    config.setAutoDecrypt("0");
                }

            }
        });

        // 设置发送敏感文件规则类型
        String checkRuleType = config.getCheckRuleType();
        // Any value other than "0" or "1" leaves the rule type text as the layout set it.
        if (checkRuleType.equals("0")) {
            ruleTypeText.setText("路径规则");
        } else if (checkRuleType.equals("1")) {
            ruleTypeText.setText("文件指纹");
        }

        // 发送敏感文件审批
        sendFileLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, PrintApproveLimit.class);
                intent.putExtra("printLimitType", 29);
                intent.putExtra("mFromAloneLogs", fromAloneLogs);

                // Request code 29 has no case in onActivityResult, so a result from this picker
                // reaches default and changes nothing in this fragment.
                startActivityForResult(intent, 29);
            }
        });

        // 设置发送敏感文件丢失处理方式
        lossTypeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String lossTypeStr = config.getLossType();
                intent.putExtra("LossTypeType", config.getLossType());
                intent.putExtra("mFromAloneLogs", fromAloneLogs);
                intent.setClass(activity, DecryptSendFileList.class);
                // Uses request code 29 as well, so, as with the send-file row, this fragment
                // handles no result from it.
                startActivityForResult(intent, 29);

            }
        });

        // 设置发送敏感文件次数
        String sendTimes = config.getSendTimes();
        // "0" in the config stands for no limit and is shown as the noLimit string;
        // onActivityResult reverses this mapping when a picker returns that string.
        if (sendTimes.equals("0")) {
            sendTimesText.setText(getString(R.string.noLimit));
        } else {
            sendTimesText.setText(sendTimes);
        }
        sendTimesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, PrintTimesAndPages.class);
                intent.putExtra("printLimitType", 26);
                // The current display text is passed, so the picker receives the noLimit string
                // rather than "0" when no limit is set.
                intent.putExtra("printTimesOrPages", sendTimesText.getText()
                        .toString());
                intent.putExtra("mFromAloneLogs", fromAloneLogs);
                startActivityForResult(intent, 26);
            }
        });

        // 设置发送敏感文件开始日期时间
        sendStartTimeText.setText(config.getSendBeginTime());
        sendStartTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputUseDateTimeActivity.class);
                // The same code 27 is also the request code, which routes the returned useDateTime
                // value to the start time in onActivityResult.
                intent.putExtra("requestCode", 27);
                intent.putExtra("useDateTime", sendStartTimeText.getText()
                        .toString());
                startActivityForResult(intent, 27);
            }
        });

        // 设置发送敏感文件结束日期时间
        sendEndTimeText.setText(config.getSendEndTime());
        sendEndTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, InputUseDateTimeActivity.class);
                // Code 28 is what separates the end-time result from the start-time one, since
                // both rows use the same picker and the same useDateTime extra.
                intent.putExtra("requestCode", 28);
                intent.putExtra("useDateTime", sendEndTimeText.getText()
                        .toString());
                startActivityForResult(intent, 28);
            }
        });

        // Must run after the listeners are set: setOnClickListener makes a view clickable, so
        // calling setClickable(false) on the count row any earlier would be undone.
        if (fromAloneLogs) {
            disableInputs();
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        // With no arguments, fromAloneLogs keeps its default of false and every input stays
        // editable.
        if (args != null && !args.isEmpty()) {
            fromAloneLogs = args.getBoolean("FromAloneLogs", false);
        }
    }

    /**
     * The only place the FromAloneLogs flag is supplied; ApprovalType is stored alongside it under
     * its own key.
     */
    public static SensitiveFileSendFragment newInstance(String approve, boolean fromAloneLogs) {
        SensitiveFileSendFragment fragment = new SensitiveFileSendFragment();

        Bundle args = new Bundle();
        args.putString("ApprovalType", approve);
        args.putBoolean("FromAloneLogs", fromAloneLogs);
        fragment.setArguments(args);

        return fragment;
    }

    private void disableInputs() {
        autoDecryptSwitch.setEnabled(false);
        sendStartTimeLayout.setEnabled(false);
        sendEndTimeLayout.setEnabled(false);
        sendTimesLayout.setClickable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a DecodeDetailActivity; any other host throws
        // ClassCastException here.
        activity = (DecodeDetailActivity) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK returns early, so data is only read for RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Example: if the picker returns the noLimit string, the text shows that string and
            // the config stores "0"; if it returns "5", the text shows "5" and the config stores
            // "5". An empty or missing value leaves both unchanged.
            case 26:
                String times = data.getStringExtra("printTimesOrPages");
                if (!TextUtils.isEmpty(times)) {
                    String allShowTimes = times;
                    String timesNumber;
                    if (getString(R.string.noLimit).equals(times)) {
                        allShowTimes = getString(R.string.noLimit);
                    }
                    if (getString(R.string.noLimit).equals(times)) {
                        timesNumber = "0";
                    } else {
                        timesNumber = times;
                    }
                    sendTimesText.setText(allShowTimes);
                    PlatformApp.cryptoConfig.setSendTimes(timesNumber);
                }
                break;

            case 27:
                // An empty or missing value leaves the displayed and stored start time as they
                // were.
                String sity = data.getStringExtra("useDateTime");
                if (!TextUtils.isEmpty(sity)) {
                    sendStartTimeText.setText(sity);
                    PlatformApp.cryptoConfig.setSendBeginTime(sity);
                }
                break;

            case 28:
                // Same rule as case 27, applied to the end time.
                String region = data.getStringExtra("useDateTime");
                if (!TextUtils.isEmpty(region)) {
                    sendEndTimeText.setText(region);
                    PlatformApp.cryptoConfig.setSendEndTime(region);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching the view means inflation, argument reading and listener wiring run once per
        // fragment instance, and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sensitivefileoutsend, container, false);

            readArguments();
            initViews();
        }
        return rootView;
    }
}
