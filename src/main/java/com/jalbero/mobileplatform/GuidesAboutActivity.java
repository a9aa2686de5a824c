/*
 * Shows the privacy policy screen. onCreate registers the activity with PlatformApp, sets the
 * layout, finds the text view, picks a title style from AppSession.fontSizeIndex, and then fills
 * the view. loadPrivacyPolicy sets up the title bar, reads the raw privacypolicy resource line by
 * line, passes each line through EncodingUtil.decode, and renders the joined text as HTML.
 */
package com.jalbero.mobileplatform;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.outsend.OutSendFileFragment3;

import app.command.AppSession;

import encoding.EncodingUtil;

public class GuidesAboutActivity extends BaseActivity {

    private TextView policyTextView = null;
    private final OutSendFileFragment3 configHelper = OutSendFileFragment3.newInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformApp.addActivity(this);
        setContentLayout(R.layout.activity_guidelines_about);
        initData();
        initViews();// 初始化控件
        initTitleStyle();// 初始化标题样式
        // Must run after initViews, because it writes into policyTextView.
        loadPrivacyPolicy();
    }


    private void initData() {
    }

    private void initViews() {
        this.policyTextView = findViewById(R.id.textview_guidelines);

    }

    private void initTitleStyle() {
        // Maps fontSizeIndex to a title style. The order is not by size: 1 selects XLarge and 2
        // selects Large. Any value outside 0 to 3, including a negative one, falls back to medium.
        switch (AppSession.fontSizeIndex) {
            case 0:
                setTitleSizeMedium();
                break;
            case 1:
                setTitleSizeXLarge();
                break;
            case 2:
                setTitleSizeLarge();
                break;
            case 3:
                setTitleSizeSmall();
                break;
            default:
                setTitleSizeMedium();
                break;
        }
    }


    private void setTitleSizeMedium() {
    }


    private void setTitleSizeLarge() {
    }


    private void setTitleSizeXLarge() {
    }


    private void setTitleSizeSmall() {
    }

    private void loadPrivacyPolicy() {
        setTitleAction(0, -11, getString(R.string.privacypolicy), null);// 设置第一个按钮
        // The second title action carries no text, only a listener that finishes this activity,
        // which closes the policy screen.
        setTitleAction(-1, -11, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        StringBuilder html = new StringBuilder();
        InputStream in =getResources().openRawResource(R.raw.privacypolicy);
        try {
            // readLine drops line terminators, so any line breaks in the rendered text come only
            // from markup inside the resource.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in,"GB2312"));
            String readLine = null;
        while((readLine=bufferedReader.readLine())!=null) {
            html.append(EncodingUtil.decode(readLine.getBytes(), "utf-8"));
        }
        } catch (Exception e) {
            // Errors are only logged. The view still receives whatever lines were appended before
            // the failure, which is empty text if nothing was read.
            e.printStackTrace();
        }

        policyTextView.setText(Html.fromHtml(html.toString()));
        // rightText comes from BaseActivity and is hidden so this screen shows no right-side title
        // control.
        rightText.setVisibility(View.GONE);
    }
}
