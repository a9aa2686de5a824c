package com.jalbero.mobileplatform.aloneApproval.tbs;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.viewer.WatermarkDrawable;

import app.command.AppSession;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FullScreenActivity extends BaseActivity {

    /**
     * Web view found in onCreate; only loadUrl and getView are used on it here.
     */
    X5WebView webView;
    private float touchStartY; // 触摸起始Y坐标
    private float lastTouchY;
    /**
     * Path from the Intent's "path" extra, used for the page URL, the title and the share action.
     */
    private String filePath;
    /**
     * Concatenated action codes of the current gesture, cleared on ACTION_UP.
     */
    private String touchSequence = "";

    /**
     * 初始化标题栏
     */
    private void initActionBar() {
        // The title is the file name from AppUtils.getFileName, so filePath must be assigned
        // before this runs.
        setTitleAction(0, -11, AppUtils.getFileName(filePath), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (PlatformApp.offlineMode) {
            setTitleAction(1, -11, getString(R.string.share), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.shareFile(FullScreenActivity.this, filePath);
                }
            });
        }

    }

    /**
     * 添加水印
     */
    private void addWatermark() {
        // Watermark shown only when enabled and either jsonPolicy is off or moduleCodeMap has key
        // 60.
        if (((!PlatformApp.jsonPolicy && AppSession.screenWaterMarkEnabled) || (AppSession.screenWaterMarkEnabled && AppSession.moduleCodeMap.get(60) != null))) {
            List<String> textList = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            if (AppSession.screenWaterMarkUsedTime) {
                textList.add(sdf.format(new Date()));
            }
            if (AppSession.screenWaterMarkUsedName && !TextUtils.isEmpty(AppSession.userNickName)) {
                // Names over 12 characters keep their first 12 plus "..."; the custom text below
                // is cut the same way.
                String tempText = AppSession.userNickName.length() > 12 ? AppSession.userNickName.substring(0, 12) + "..." : AppSession.userNickName;
                textList.add(tempText);
            }
            if (!TextUtils.isEmpty(AppSession.screenWaterMarkText)) {
                String tempText = AppSession.screenWaterMarkText.length() > 12 ? AppSession.screenWaterMarkText.substring(0, 12) + "..." : AppSession.screenWaterMarkText;
                textList.add(tempText);
            }
            if (textList.size() != 0) {
                TextView tv = new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
                tv.setBackgroundDrawable(
                        new WatermarkDrawable(
                                this,
                                textList,
                                -AppSession.screenWaterMarkEs,
                                AppSession.screenWaterFontSize,
                                AppSession.screenWaterMarkAlpha,
                                AppSession.screenWaterMarkColor)
                );
                // The MATCH_PARENT overlay is added to the first child of the window's content
                // frame.
                FrameLayout frameLayout = (FrameLayout) this.getWindow().getDecorView().findViewById(android.R.id.content);
                ((ViewGroup) frameLayout.getChildAt(0)).addView(tv, layoutParams);
            }
        }
    }

    // 滑动显示和隐藏 导航栏
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchSequence += ev.getAction();
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchSequence = "";
        }
        // Once a gesture's code string starts with "0261222" or exceeds 15 characters, the toolbar
        // toggling below is skipped.
        if (touchSequence.startsWith("0261222") || touchSequence.length() > 15) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                lastTouchY = ev.getY();
                // 向下滑動看上方
                if (lastTouchY - touchStartY > 170) {
                    setToolbarHidden(false);
                } else if (touchStartY - lastTouchY > 140) {
                    // 向上滑動看下方
                    setToolbarHidden(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any exception from handling the configuration change is caught and printed rather than
        // passed on.
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                int orientation = getResources().getConfiguration().orientation;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.filechooser_layout);

        if (PlatformApp.loginCount == 0) {
            // 设置通知安全隐私(防录屏)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        webView = (X5WebView) findViewById(R.id.web_filechooser);

        //点击的文件路径
        Intent intent = getIntent();
        String fileUrl = intent.getStringExtra("path");
        filePath = fileUrl;

        webView.loadUrl("file:///" + fileUrl);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // The title bar and watermark are built after filePath is assigned and the layout is set,
        // since both depend on them.
        initActionBar();
        addWatermark();
    }
}
