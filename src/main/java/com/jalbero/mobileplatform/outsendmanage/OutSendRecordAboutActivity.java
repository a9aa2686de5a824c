/*
 * Shows the details of one outgoing-file record in text views. onCreate loads the layout, then
 * initViews copies eleven values from PlatformApp.currentOutSendRecord into the views.
 * initTitleBar sets the title and a back action that finishes, and it hides rightText.
 * initTitleStyle maps the font size setting to four title-size methods.
 */
package com.jalbero.mobileplatform.outsendmanage;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

import app.command.AppSession;
import app.outsend.OutSendFileFragment3;

public class OutSendRecordAboutActivity extends BaseActivity {
    private TextView fileNameText, fabricatorText, openIpText, requestIpText, requestAddrText,
            requestTimeText, uuidText, hostnameText, depText, macText, checkResultText;

    private final OutSendFileFragment3 recordManager = OutSendFileFragment3.newInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with PlatformApp after the base onCreate. The layout is loaded before
        // initViews because every view is looked up by id.
        PlatformApp.addActivity(this);

        //加载布局
        setContentLayout(R.layout.activity_outsendrecode_about);

        //初始化数据
        initData();
        //初始化视图
        initViews();

        //根据设置调整标题样式
        initTitleStyle();

        //初始化顶部标题栏
        initTitleBar();
    }

    private void initData() {
    }

    /**
     * 根据设置调整标题文字样式
     */
    private void initTitleStyle() {
        // Same mapping as the manage screen: 1, 0, 2 and 3 pick extra large, medium, large and
        // small, and any other value falls back to medium.
        switch (AppSession.fontSizeIndex) {
            case 1:// 超大
                setTitleSizeXLarge();
                break;
            case 0:// 中
                setTitleSizeMedium();
                break;
            case 2:// 大
                setTitleSizeLarge();
                break;
            case 3:// 小
                setTitleSizeSmall();
                break;
            default:// 中
                setTitleSizeMedium();
                break;
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        setTitleAction(0, -11,
                getString(R.string.outsend_record_title), null);
        setTitleAction(-1, -11, null,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Only the title and the back action are set here, and the right-hand title view is
        // hidden.
        rightText.setVisibility(View.GONE);
    }

    private void setTitleSizeLarge() {
    }

    private void setTitleSizeMedium() {
    }

    private void setTitleSizeXLarge() {
    }

    private void setTitleSizeSmall() {
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Every field is read from PlatformApp.currentOutSendRecord rather than from the launching Intent.
        // The screen therefore shows whatever record was last stored there before it opened.
        fileNameText = (TextView) findViewById(R.id.tvFileName);
        fabricatorText = (TextView) findViewById(R.id.tvFabricator);
        openIpText = (TextView) findViewById(R.id.tvOpenMIp);
        requestIpText = (TextView) findViewById(R.id.tvRequestIp);
        requestAddrText = (TextView) findViewById(R.id.tvRequestAddr);
        requestTimeText = (TextView) findViewById(R.id.RequestTime);
        uuidText = (TextView) findViewById(R.id.tv_uuid);
        hostnameText = (TextView) findViewById(R.id.tv_hostname);
        depText = (TextView) findViewById(R.id.tv_dep);
        macText = (TextView) findViewById(R.id.tv_mac);
        checkResultText = (TextView) findViewById(R.id.tv_checkresult);

        // currentOutSendRecord must be non-null when this runs, or the first getter throws a
        // NullPointerException. Each view shows the getter on its line regardless of its id; for
        // example, tvOpenMIp shows getApplyOperator() and tv_uuid shows getApplyStatus(). When
        // editing, check both the view and the getter together.
        fileNameText.setText(PlatformApp.currentOutSendRecord.getFileName());
        fabricatorText.setText(PlatformApp.currentOutSendRecord.getApplyUserName());
        openIpText.setText(PlatformApp.currentOutSendRecord.getApplyOperator());
        requestIpText.setText(PlatformApp.currentOutSendRecord.getFileCode());
        requestAddrText.setText(PlatformApp.currentOutSendRecord.getDepName());
        requestTimeText.setText(PlatformApp.currentOutSendRecord.getApplyDate());
        uuidText.setText(PlatformApp.currentOutSendRecord.getApplyStatus());
        hostnameText.setText(PlatformApp.currentOutSendRecord.getApplyTitle());
        depText.setText(PlatformApp.currentOutSendRecord.getFileRights());
        macText.setText(PlatformApp.currentOutSendRecord.getApplyDepName());
        checkResultText.setText(PlatformApp.currentOutSendRecord.getApprovalId());
    }
}
