/*
 * Hosts the outgoing-file list in a pager and keeps the filter state for it. The filter title
 * action launches OutSendFileFilterActivity with request code 13 and sends the stored values.
 * onActivityResult stores what comes back and passes it to the list fragment's applyFilters,
 * widening no-limit dates to fixed outer bounds. A result of 0 for request code 1000 makes the
 * list reset and reload. switchTab recolours the two bottom tabs and sets the title text, though
 * initViews hides the bottom bar itself.
 */
package com.jalbero.mobileplatform.outsendmanage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.viewer.CustomViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.adapter.ApprovalPagerAdapter;
import app.command.AppSession;
import app.manager.BottomMenuWindow;
import app.outsend.OutSendFileFragment2;
import app.outsend.OutSendFileFragment3;

/**
 * 外发文件,外发日志管理界面
 */
public class OutSendManageActivity extends BaseActivity {
    private LinearLayout bottomLayout, myApprovalLayout, logLayout;
    private ImageView myApprovalImage, logImage;
    private TextView outsendFileText, logText;
    private CustomViewPager viewPager;

    /**
     * 持有Fragment的集合
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * “外发文件”Fragment
     */
    private final OutSendFileFragment2 fileListFragment = OutSendFileFragment2.newInstance();

    /**
     * “外发日志”Fragment
     */
    private final OutSendFileFragment3 recordFragment = OutSendFileFragment3.newInstance();
    //过滤参数
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");

    /**
     * 开始时间
     */
    String startTime = "";
    /**
     * 结束时间
     */
    String endTime = "";
    /**
     * 文件名
     */
    String filename = "";
    /**
     * 部门
     */
    String department = "";
    /**
     * 文件持有者
     */
    String fabricator = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be loaded before initViews, because initViews calls switchTab(0), which
        // writes centerText. initTitleBar runs last and installs the title actions.
        super.onCreate(savedInstanceState);
        PlatformApp.addActivity(this);
        //加载布局
        setContentLayout(R.layout.activity_outsend_manage);

        //初始化视图
        initViews();

        //根据设置调整标题样式
        initTitleStyle();

        //初始化顶部标题栏
        initTitleBar();
    }

    /**
     * 根据设置调整标题文字样式
     */
    private void initTitleStyle() {
        // AppSession.fontSizeIndex picks the title size: 1 extra large, 0 medium, 2 large, 3 small.
        // Any other value falls back to medium.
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
                getString(R.string.outsend_file_title), null);
        setTitleAction(-1, -11, null,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        setTitleAction(1, -11,
                getString(R.string.filter_title), new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(OutSendManageActivity.this, OutSendFileFilterActivity.class);
                        // Null or empty dates are sent as the no-limit text so the filter screen
                        // can show it and return it. Name, department and owner are sent as
                        // stored, possibly empty.
                        intent.putExtra("startTime", (startTime != null) ? ((startTime.equals("")) ?
                                getString(R.string.noLimit) : startTime) : getString(R.string.noLimit)
                        );
                        intent.putExtra("endTime", (endTime != null) ? ((endTime.equals("")) ?
                                getString(R.string.noLimit) : endTime) : getString(R.string.noLimit)
                        );
                        intent.putExtra("filename", filename);
                        intent.putExtra("department", department);
                        intent.putExtra("fabricator", fabricator);
                        // Code 13 is the value that onActivityResult matches to apply the returned
                        // filters.
                        startActivityForResult(intent, 13);
                    }
                }
        );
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
        bottomLayout = (LinearLayout) findViewById(R.id.lay_bottom);
        // The bottom tab bar is hidden from the start, yet its two tabs still get listeners that
        // move the pager.
        bottomLayout.setVisibility(View.GONE);
        myApprovalLayout = (LinearLayout) findViewById(R.id.lay_my_approval);
        logLayout = (LinearLayout) findViewById(R.id.lay_log);
        myApprovalImage = (ImageView) findViewById(R.id.img_my_approval);
        logImage = (ImageView) findViewById(R.id.img_log);
        outsendFileText = (TextView) findViewById(R.id.tv_outsend_file);
        logText = (TextView) findViewById(R.id.tv_log);
        myApprovalLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {//显示“外发文件”
                //viewpager显示第一个fragment
                viewPager.setCurrentItem(0);
            }
        });
        logLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {//显示“外发日志”
                //viewpager显示第二个fragment
                viewPager.setCurrentItem(1);
            }
        });
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setCanScroll(true);
        //添加“外发文件”Fragment
        fragments.add(fileListFragment);
        //找一个viewpager容器来装fragment
        ApprovalPagerAdapter adapter = new ApprovalPagerAdapter(this, viewPager, fragments);
        viewPager.setAdapter(adapter);
        switchTab(0);
    }

    /**
     * 底部导航栏（“外发文件”和“外发日志”按钮）
     */
    public void switchTab(int context) {
        // While the BottomMenuWindow popup is showing, a tab change is ignored entirely, including
        // the title text.
        if (BottomMenuWindow.getInstance(this).isShowing()) {
            return;
        }
        // Any value other than 0 or 1 changes nothing. Only tab 1 hides rightText, and tab 0 does
        // not show it again.
        if (context == 0) {//显示“外发文件”
            //设置底部按钮样式
            myApprovalImage.setImageResource(R.drawable.wdsp_30);
            outsendFileText.setTextColor(getResources().getColor(R.color.seek_thumb));
            logImage.setImageResource(R.drawable.approval_log_no_select);
            logText.setTextColor(getResources().getColor(R.color.app_gray));
            //标题栏显示“外发文件”
            centerText.setText(getString(R.string.outsend_file_title));
        } else if (context == 1) {//显示“外发日志”
            //设置底部按钮样式
            myApprovalImage.setImageResource(R.drawable.my_approval_no_select);
            outsendFileText.setTextColor(getResources().getColor(R.color.app_gray));
            logImage.setImageResource(R.drawable.spjl_30);
            logText.setTextColor(getResources().getColor(R.color.seek_thumb));
            //标题栏显示“外发日志”
            centerText.setText(getString(R.string.outsend_record_title));
            rightText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is the value of Activity.RESULT_CANCELED, so the list reloads when that
        // screen returns without setting OK.
        if (requestCode == 1000) {
            if (resultCode == 0) {
                fileListFragment.resetAndLoad();
            }
        } else if (requestCode == 13) {// 筛选
            // All five extras are non-null here, because the filter screen always puts strings
            // read from its views. That is why equals and trim below can be called directly.
            if (resultCode == RESULT_OK) {
                String startTime = data.getStringExtra("startTime");
                String endTime = data.getStringExtra("endTime");
                String filename = data.getStringExtra("filename");
                String department = data.getStringExtra("department");
                String fabricator = data.getStringExtra("fabricator");
                OutSendManageActivity.this.startTime = startTime;
                OutSendManageActivity.this.endTime = endTime;
                OutSendManageActivity.this.filename = filename;
                OutSendManageActivity.this.department = department;
                OutSendManageActivity.this.fabricator = fabricator;
                // No-limit dates become 0001-01-01 00:00:00 and 9999-12-31 23:59:59, so the query
                // always has both bounds, while a picked date passes through unchanged. Text
                // fields are trimmed, so " a " filters on "a".
                fileListFragment.applyFilters(
                        (startTime.equals(getString(R.string.noLimit))) ? "0001-01-01 00:00:00" : startTime,
                        (endTime.equals(getString(R.string.noLimit))) ? "9999-12-31 23:59:59" : endTime,
                        filename.trim(),
                        department.trim(),
                        fabricator.trim()
                );
            }
        }

    }
}
