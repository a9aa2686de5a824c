/*
 * Provides a shared activity shell: onCreate inflates a base layout holding a toolbar, a loading
 * overlay and a container, and subclasses add their own screen with setContentLayout after calling
 * super.onCreate. Toolbar slots are filled through setTitleAction, which routes a style code to
 * the left, center or right area. showLoading and hideLoading toggle the overlay. The center title
 * size follows AppSession.fontSizeIndex, and getResources resets any non-default system font scale
 * so sp sizes stay fixed. The toolbar hide animation uses a static flag shared by every instance.
 */
package com.jalbero.mobileplatform.aloneApproval;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.wang.avi.AVLoadingIndicatorView;

import app.command.AppSession;

import app.util.LocaleWrapper;
import app.util.StatusBarUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * Container that setContentLayout appends the subclass view to; it stays null until initViews
     * runs in onCreate.
     */
    private LinearLayout baseLayout;
    private View contentView;
    private LinearLayout centerLayout;
    private AVLoadingIndicatorView loadingView;
    private Button loadingBackground;

    /**
     * Set to this in onCreate, so listener code can reach the activity through a field.
     */
    public BaseActivity currentActivity;
    public Toolbar toolbar;
    private TextView leftText;
    private View backLayout;
    private ImageView backIcon;
    protected TextView centerText;
    private TextView leftTitleText;
    protected TextView rightText;
    protected TextView textRight2;

    /**
     * Looks up views in activity_base, so it must run after setContentView. The toolbar children
     * are searched only inside the toolbar, so the layout must place them there.
     */
    private void initViews() {
        baseLayout = (LinearLayout) findViewById(R.id.baseLayout);
        centerLayout = (LinearLayout) findViewById(R.id.linear_center);

        loadingView = (AVLoadingIndicatorView) findViewById(R.id.avLoading);
        loadingBackground = (Button) findViewById(R.id.LoadingBackground);
        // The overlay button is disabled and its click listener is empty, so a tap on it triggers
        // no action.
        loadingBackground.setEnabled(false);
        loadingBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        toolbar = (Toolbar) findViewById(R.id._toolbar);
        leftText = (TextView) toolbar.findViewById(R.id.text_left);
        leftTitleText = (TextView) toolbar.findViewById(R.id.text_left_title);
        centerText = (TextView) toolbar.findViewById(R.id.text_center);
        rightText = (TextView) toolbar.findViewById(R.id.text_right);
        textRight2 = (TextView) toolbar.findViewById(R.id.text_right2);
        backIcon = (ImageView) toolbar.findViewById(R.id.iv_back);
        backLayout = toolbar.findViewById(R.id.layout_back);
    }

    private void initTitleStyle() {
        // The value of AppSession.fontSizeIndex picks the center title size: 0 gives 17sp, 1 gives
        // 27sp, 2 gives 23sp and 3 gives 14sp. Any other value falls back to 17sp.
        switch (AppSession.fontSizeIndex) {
            case 0://中
                setTitleSizeMedium();
                break;
            case 1://特大
                setTitleSizeXLarge();
                break;
            case 2://大
                setTitleSizeLarge();
                break;
            case 3://小
                setTitleSizeSmall();
                break;
            default:
                setTitleSizeMedium();
                break;
        }
    }


    /**
     * Does nothing when the layout has no avLoading view, since loadingView is then null.
     */
    public void showLoading(String message, boolean showSubCircle) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingBackground.setVisibility(View.VISIBLE);
            loadingView.show();
        }
    }

    /**
     * Any exception from the indicator is printed rather than thrown, so callers can call this at
     * any point without a guard.
     */
    public void hideLoading() {
        try {
            if (loadingView != null) {
                loadingView.hide();
                loadingBackground.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it is shared by every BaseActivity instance. While true, a hide animation is
     * running and further hide requests are ignored.
     */
    private static boolean toolbarHiding;


    /**
     * Hiding slides the toolbar up 100 pixels over 400 ms and sets it GONE when the animation
     * ends; showing sets it VISIBLE at once. A hide starts only when the toolbar is shown and no
     * hide is already in progress.
     */
    public void setToolbarHidden(boolean isHidden) {
        if (isHidden) {
            if (toolbar.isShown() && !toolbarHiding) {
                toolbarHiding = true;
                Animation animation = new TranslateAnimation(0f, 0f, 0f, -100f);
                animation.setDuration(400);
                toolbar.setAnimation(animation);
                animation.startNow();
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // If setToolbarHidden(false) ran during the animation it cleared the flag,
                        // so the toolbar is left visible instead of being set GONE.
                        if (toolbarHiding) {
                            toolbar.setVisibility(View.GONE);
                        }
                        toolbarHiding = false;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            toolbarHiding = false;
            toolbar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Call after super.onCreate, because baseLayout is set in initViews; earlier, the inflated
     * view is not attached anywhere.
     */
    protected void setContentLayout(int layout) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(layout, null);
        // Full size with weight 1, so the content takes the space left in baseLayout next to the
        // toolbar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        contentView.setLayoutParams(params);
        if (baseLayout != null) {
            baseLayout.addView(contentView);
        }
    }


    /**
     * An icon of -11 means no icon for the center and right slots and the default back icon for
     * the left slot. Codes other than -1 to 3 change nothing.
     */
    public void setTitleAction(int titleStyle, int leftIcon, String leftTitle, View.OnClickListener onClickListener) {
        switch (titleStyle) {

            case -1: {//-1 左边
                setLeftTitle(leftIcon, leftTitle, onClickListener);
                break;
            }
            case 0: {//0 标题
                setCenterTitle(leftIcon, leftTitle, onClickListener);
                break;
            }
            case 1: {//1 右边
                setRightText(leftIcon, leftTitle, onClickListener);
                break;
            }
            case 2: {//2 另一个右边
                setSecondRightText(leftIcon, leftTitle, onClickListener);
                break;
            }
            case 3: {//3 左边标题
                // Passes 3 as the icon, which setLeftTitle treats as the request to show the back
                // drawable together with the title text.
                setLeftTitle(titleStyle, leftTitle, onClickListener);
                break;
            }


        }

    }

    /**
     * leftTitle must be non-null. Titles over 19 characters are cut to 18 plus '...': a
     * 25-character title shows 18 characters and the ellipsis, while a 19-character title shows in
     * full.
     */
    private void setCenterTitle(int leftIcon, String leftTitle, View.OnClickListener onClickListener) {
        centerLayout.setVisibility(View.VISIBLE);
        centerText.setVisibility(View.VISIBLE);
        if (-11 != leftIcon)
            centerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, leftIcon, 0);
        String temp = leftTitle;
        if (leftTitle.length() > 19) {
            temp = leftTitle.substring(0, 18);
            temp += "...";
        }
        centerText.setText(temp);
        centerText.setOnClickListener(onClickListener);
    }

    /**
     * An icon of 3 shows the back drawable on leftText and the title in leftTitleText, cut to 15
     * characters plus '...' (a 20-character title keeps its first 15), with the listener on
     * leftText. Any other icon fills the back layout instead and puts the listener on backLayout.
     */
    private void setLeftTitle(int leftIcon, String leftTitle, View.OnClickListener onClickListener) {
        backLayout.setVisibility(View.VISIBLE);
        leftTitleText.setVisibility(View.GONE);
        if (leftIcon == 3) {
            leftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_back, 0, 0, 0);
            leftTitleText.setVisibility(View.VISIBLE);
            if (leftTitle.length() > 15) {
                String temp = leftTitle.substring(0, 15);
                temp += "...";
                leftTitleText.setText(temp);
            } else {
                leftTitleText.setText(leftTitle);
            }
            leftText.setOnClickListener(onClickListener);
        } else {
            if (leftIcon == -11) {
                leftIcon = R.drawable.title_back;
            }
            // The string 'default' selects the localized back label; a null title reaches setText
            // as null, so this branch accepts null.
            if ("default".equals(leftTitle)) {
                leftTitle = getString(R.string.action_back);
            }
            leftText.setText(leftTitle);
            // Here the icon is set as the background of backIcon, not as a drawable on leftText.
            backIcon.setBackgroundResource(leftIcon);
            backLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * Unlike the center title, right-side texts are not shortened.
     */
    private void setRightText(int leftIcon, String leftTitle, View.OnClickListener onClickListener) {
        rightText.setVisibility(View.VISIBLE);
        if (-11 != leftIcon)
            rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, leftIcon, 0);
        rightText.setText(leftTitle);
        rightText.setOnClickListener(onClickListener);
    }

    private void setSecondRightText(int leftIcon, String leftTitle, View.OnClickListener onClickListener) {
        textRight2.setVisibility(View.VISIBLE);
        if (-11 != leftIcon)
            textRight2.setCompoundDrawablesWithIntrinsicBounds(0, 0, leftIcon, 0);
        textRight2.setText(leftTitle);
        textRight2.setOnClickListener(onClickListener);
    }


    //以下是设置标题字体的方法
    private void setTitleSizeXLarge() {
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27f);
    }

    private void setTitleSizeMedium() {
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
    }

    private void setTitleSizeLarge() {
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f);
    }

    private void setTitleSizeSmall() {
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
    }

    /**
     * setContentView must come before initViews, and initViews before initTitleStyle, which sizes
     * centerText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        StatusBarUtil.setStatusBarTint(this, getResources().getColor(R.color.seek_thumb), 0);
        currentActivity = this;
        initViews();
        initTitleStyle();
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Any font scale other than 1 is replaced by a default Configuration, so the whole
     * configuration returns to defaults and sp sizes ignore the system font setting. For example,
     * a fontScale of 1.3 is reset to 1 before the resources are returned.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) { //非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults(); //设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only for its side effect of resetting the font scale before super handles the
        // change.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
