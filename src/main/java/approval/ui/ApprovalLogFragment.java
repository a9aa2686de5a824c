/*
 * Builds a menu of approval-log categories and opens a log list screen for whichever row the user
 * taps. newInstance stores an alone-approval flag in the arguments, and onCreateView inflates the
 * layout once and reads that flag. onActivityCreated then wires the rows and applies the font
 * size. Which rows show depends on that flag and on the server version saved in PrefsStore. Each
 * row click sends an integer approvalType code to AloneLogsActivity in alone mode, or otherwise to
 * AllLogActivity.
 */
package approval.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.AloneLogsActivity;
import com.jalbero.mobileplatform.approval.AllLogActivity;

import app.command.AppSession;
import app.model.ApiConstants;
import app.util.AppUtils;
import app.util.PrefsStore;

/**
 * 审批分析模块--ApprovalLogFragment
 */
public class ApprovalLogFragment extends Fragment {
    /**
     * Inflated once and reused, so a later onCreateView call returns the same tree with the same
     * listeners and visibility already set.
     */
    private View rootView;
    /**
     * Set in onActivityCreated. The click listeners use it to finish the screen and to get the
     * application context for their intents.
     */
    private Activity activity;
    private PlatformApp platformApp;
    private LinearLayout backButton; // 返回按钮
    /**
     * Stays false unless the arguments carry true under the key that newInstance writes. It
     * decides both which rows show and which activity each click opens.
     */
    private boolean aloneApproval; // 是否是一机一码审批

    /**
     * Each category is a clickable RelativeLayout row with a TextView label. The optional ones
     * also have a LinearLayout separator that is hidden or shown together with the row.
     */
    RelativeLayout allLogLayout; // 所有记录布局
    RelativeLayout decryptionLogLayout; // 解密记录布局
    RelativeLayout offlineLogLayout; // 离线记录布局
    RelativeLayout printOutLogLayout; // 印前印出记录布局
    RelativeLayout outLogLayout; // 外发记录布局
    RelativeLayout denseLogLayout; // 脱密记录布局
    RelativeLayout printLogLayout; // 打印记录布局
    RelativeLayout readPermLogLayout; // 阅读权限记录布局
    RelativeLayout cancelWatermarkLayout; // 取消水印记录布局
    RelativeLayout sensitiveFileOutSendLayout; // 敏感文件外发记录布局
    LinearLayout printLogLine;
    LinearLayout readPermLogLine;
    LinearLayout printOutLogLine;
    LinearLayout cancelWatermarkLine;
    LinearLayout sensitiveFileOutSendLine;

    private TextView approvalLogTitle; //审批日志标题
    private TextView allLogText; // 所有日志文字
    private TextView decryptionLogText; // 所有解密记录数量文字
    private TextView offlineLogText; // 所有离线记录文字
    private TextView denseLogText; // 所有脱密记录数量文字
    private TextView printOutLogText; // 所有印前印出记录文字
    private TextView outLogText; // 所有外发记录数量
    private TextView printLogText; // 打印记录文字
    private TextView readPermLogText; // 阅读权限记录文字
    private TextView cancelWatermarkText; // 取消水印记录文字
    private TextView sensitiveFileOutSendText; // 敏感文件外发记录文字

    //读取是否为一机一码审批的参数
    private void readArguments() {
        Bundle bundle = getArguments();
        // With no arguments or an empty bundle, the method returns early, so aloneApproval keeps
        // its default of false and the screen behaves as the non-alone list.
        if (bundle == null || bundle.isEmpty()) return;
        aloneApproval = bundle.getBoolean("isAloneApproval", false);
    }

    //初始化控件、根据版本设置列表项显示并绑定点击事件
    private void bindViews() {
        printLogLayout = rootView.findViewById(R.id.layout_print_log);
        printLogText = rootView.findViewById(R.id.tv_print_log);
        printLogLine = rootView.findViewById(R.id.line_print_log);
        readPermLogLayout = rootView.findViewById(R.id.layout_readperm_log);
        readPermLogText = rootView.findViewById(R.id.tv_readperm_log);
        readPermLogLine = rootView.findViewById(R.id.line_readperm_log);
        cancelWatermarkLayout = rootView.findViewById(R.id.layout_cancelWatermark_log);
        cancelWatermarkText = rootView.findViewById(R.id.tv_cancelWatermark);
        cancelWatermarkLine = rootView.findViewById(R.id.line_cancelWatermark_log);
        sensitiveFileOutSendLayout = rootView.findViewById(R.id.layout_sensitiveFileOutSend_log);
        sensitiveFileOutSendText = rootView.findViewById(R.id.tv_sensitiveFileOutSend);
        sensitiveFileOutSendLine = rootView.findViewById(R.id.line_sensitiveFileOutSend_log);
        backButton = rootView.findViewById(R.id.btn_back);
        // Back closes the whole host activity rather than popping this fragment.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        allLogLayout = rootView.findViewById(R.id.layout_all_log);
        decryptionLogLayout = rootView.findViewById(R.id.layout_decryption_log);
        offlineLogLayout = rootView.findViewById(R.id.layout_offline_log);
        printOutLogLayout = rootView.findViewById(R.id.layout_print_out_log);
        printOutLogLine = rootView.findViewById(R.id.line_print_out);
        outLogLayout = rootView.findViewById(R.id.layout_out_log);
        denseLogLayout = rootView.findViewById(R.id.layout_dense_log);
        approvalLogTitle = rootView.findViewById(R.id.tv_approval_log_title);
        allLogText = rootView.findViewById(R.id.tv_all_log);
        decryptionLogText = rootView.findViewById(R.id.tv_decryption_log);
        offlineLogText = rootView.findViewById(R.id.tv_offline_log);
        denseLogText = rootView.findViewById(R.id.tv_dense_log);
        printOutLogText = rootView.findViewById(R.id.tv_print_out_log);
        outLogText = rootView.findViewById(R.id.tv_out_log);

        //初始化，显示脱密记录，隐藏阅读权限和印前印出记录及对应的分隔线
        denseLogLayout.setVisibility(View.VISIBLE);
        readPermLogLayout.setVisibility(View.GONE);
        readPermLogLine.setVisibility(View.GONE);
        printOutLogLayout.setVisibility(View.GONE);
        printOutLogLine.setVisibility(View.GONE);

        String version = PrefsStore.getVersion(getActivity());
        // Drops the first character of the stored version string, so only the remainder is
        // compared with the ApiConstants thresholds.
        String versionNumber=version.substring(1,version.length());
        // The print row shows only when the version falls in the range that starts at version302c
        // with a null upper bound. The alone-mode check further down can still hide it.
        if(AppUtils.isVersionInRange(versionNumber, ApiConstants.version302c,null)){
            printLogLayout.setVisibility(View.VISIBLE);
            printLogLine.setVisibility(View.VISIBLE);
        }else {
            printLogLayout.setVisibility(View.GONE);
            printLogLine.setVisibility(View.GONE);
        }
        // The cancel-watermark row and its separator follow the same range test, with version302a
        // as the lower bound. No mode check touches this row afterwards.
        if(AppUtils.isVersionInRange(versionNumber, ApiConstants.version302a,null)){
            cancelWatermarkLayout.setVisibility(View.VISIBLE);
            cancelWatermarkLine.setVisibility(View.VISIBLE);
        }else{
            cancelWatermarkLayout.setVisibility(View.GONE);
            cancelWatermarkLine.setVisibility(View.GONE);
        }
        // This check runs after the version checks, so in non-alone mode it overrides them and
        // hides the print row even when the version allows it. In alone mode only the toolbar is
        // hidden, and the version results stand.
        if (aloneApproval) {
            rootView.findViewById(R.id.layout_toolbar).setVisibility(View.GONE);
        }else {
            printLogLayout.setVisibility(View.GONE);
            printLogLine.setVisibility(View.GONE);
            readPermLogLayout.setVisibility(View.GONE);
            readPermLogLine.setVisibility(View.GONE);
        }
        // There is no else branch here, so when the version is in range the row keeps whatever
        // visibility the layout gives it.
        if(!AppUtils.isVersionInRange(versionNumber, ApiConstants.version302b,null)){
         sensitiveFileOutSendLayout.setVisibility(View.GONE);
         sensitiveFileOutSendLine.setVisibility(View.GONE);
        }

        // 所有记录点击事件 跳转到所有记录显示界面
        allLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // approvalType is the category code the log screen reads. This file uses 0 for
                // all, 1 for decryption, 2 for print-out, 3 for offline power records, 4 for
                // outgoing, 6 for declassified, 7 for print, 8 for read permission, 9 for cancel
                // watermark and 10 for sensitive-file outgoing.
                intent.putExtra("approvalType", 0);
                // The same tapped row opens a different activity depending on mode. For example,
                // tapping decryption in alone mode starts AloneLogsActivity with approvalType 1,
                // and otherwise it starts AllLogActivity with the same code.
                if (aloneApproval)
                    intent.setClass(activity.getApplicationContext(), AloneLogsActivity.class);
                else
                    intent.setClass(activity.getApplicationContext(), AllLogActivity.class);
                startActivity(intent);
            }
        });

        // 点击解密记录到显示界面
        decryptionLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 1); // 这里是1表示解密记录
                if (aloneApproval)
                    intent.setClass(activity.getApplicationContext(), AloneLogsActivity.class);
                else
                    intent.setClass(activity.getApplicationContext(), AllLogActivity.class);
                startActivity(intent);
            }
        });

        // 离线开关机记录点击事件
        offlineLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 3); // 这里是3表示离线开关机记录
                if (aloneApproval)
                    intent.setClass(activity.getApplicationContext(), AloneLogsActivity.class);
                else
                    intent.setClass(activity.getApplicationContext(), AllLogActivity.class);
                startActivity(intent);
            }
        });

        // 印前印出记录点击事件
        printOutLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 2); // 这里是2表示印前印出记录
                if (aloneApproval)
                    intent.setClass(activity.getApplicationContext(), AloneLogsActivity.class);
                else
                    intent.setClass(activity.getApplicationContext(), AllLogActivity.class);
                startActivity(intent);
            }
        });

        // 外发授控记录点击事件
        outLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 4); // 这里是4表示外发授控记录
                if (aloneApproval)
                    intent.setClass(activity.getApplicationContext(), AloneLogsActivity.class);
                else
                    intent.setClass(activity.getApplicationContext(), AllLogActivity.class);
                startActivity(intent);
            }
        });

        // 脱密文件记录点击事件
        denseLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 6); // 这里是6表示脱密文件记录
                if (aloneApproval)
                    intent.setClass(activity.getApplicationContext(), AloneLogsActivity.class);
                else
                    intent.setClass(activity.getApplicationContext(), AllLogActivity.class);
                startActivity(intent);
            }
        });


        //增加打印记录点击事件
        printLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Unlike most rows, this listener sets a target class only in alone mode. In
                // non-alone mode bindViews has already hidden this row.
                intent.putExtra("approvalType", 7); // 这里是7表示打印记录
                if (aloneApproval)
                    intent.setClass(activity.getApplicationContext(), AloneLogsActivity.class);
                startActivity(intent);
            }
        });

        //增加阅读权限记录点击事件
        readPermLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("approvalType", 8); // 这里是8表示阅读权限记录
                // Like the print row, the target class is set only in alone mode, and bindViews
                // keeps this row hidden in both modes.
                if (aloneApproval)
                    intent.setClass(activity.getApplicationContext(), AloneLogsActivity.class);
                startActivity(intent);
            }
        });


        //增加取消水印记录点击事件
        cancelWatermarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Code 9 marks cancel-watermark records and follows the usual two-way choice of
                // activity.
                intent.putExtra("approvalType", 9);
                if (aloneApproval)
                    intent.setClass(activity.getApplicationContext(), AloneLogsActivity.class);
                else
                    intent.setClass(activity.getApplicationContext(), AllLogActivity.class);
                startActivity(intent);
            }
        });

        //增加敏感文件外发记录点击事件
        sensitiveFileOutSendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Code 10 marks sensitive-file outgoing records and is routed like the other rows.
                intent.putExtra("approvalType", 10);
                if (aloneApproval)
                    intent.setClass(activity.getApplicationContext(), AloneLogsActivity.class);
                else
                    intent.setClass(activity.getApplicationContext(), AllLogActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 设置字体大小
     */
    private void setLargeTextSize(){
        // The large level sets the title to 25sp and the six main row labels to 23sp. The print,
        // read-permission, cancel-watermark and sensitive-file labels are not touched by any of
        // the four size methods and keep their layout size.
        approvalLogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        allLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        decryptionLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        offlineLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        denseLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        printOutLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        outLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
    }
    private void setNormalTextSize(){
        // Normal is the level used for index 0 and for any unknown index: title 18sp, labels 16sp.
        approvalLogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        allLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        decryptionLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        offlineLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        denseLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        printOutLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        outLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }
    private void setMediumTextSize(){
        // Medium sets the title to 22sp and the labels to 20sp.
        approvalLogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        allLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        decryptionLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        offlineLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        denseLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        printOutLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        outLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }
    private void setSmallTextSize(){
        // Small sets the title to 15sp and the labels to 13sp.
        approvalLogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        allLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        decryptionLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        offlineLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        denseLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        printOutLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        outLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }

    //根据字体等级设置字体大小
    private void applyTextSize(){
        // The index-to-level mapping is not in size order: 0 is normal, 1 is large, 2 is medium
        // and 3 is small. Any other value, such as -1 or 4, also falls back to normal.
        switch (AppSession.fontSizeIndex){
            case 0:
                setNormalTextSize();
                break;
            case 1:
                setLargeTextSize();
                break;
            case 2:
                setMediumTextSize();
                break;
            case 3:
                setSmallTextSize();
                break;
            default:
                setNormalTextSize();
                break;
        }
    }

    /**
     * 参数是是否是一机一码审批（isAloneApproval）
     */
    public static ApprovalLogFragment newInstance(boolean isAloneApproval) {

        // The key written here must match the one readArguments reads, or the flag silently
        // defaults to false.
        Bundle args = new Bundle();
        args.putBoolean("isAloneApproval",isAloneApproval);
        ApprovalLogFragment fragment = new ApprovalLogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so rootView already exists for bindViews. applyTextSize
        // must come after bindViews, because it uses the TextView fields that bindViews assigns.
        activity = getActivity();
        platformApp = (PlatformApp) activity.getApplication();
        bindViews();
        applyTextSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read only when the view is first inflated, in the same step that creates
        // rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_approval_log, container, false);
            readArguments();
        }
        return rootView;
    }
}
