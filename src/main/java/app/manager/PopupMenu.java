/*
 * Builds a full-screen popup with a translucent dark backdrop holding six text buttons, their
 * separator views and a cancel button. The constructor inflates everything through initView, after
 * which callers give buttons titles and listeners, switch individual buttons and separators
 * between visible and gone, and call showAtLocation. Tapping the backdrop or cancel dismisses the
 * popup; button listeners do not, so a handler that should close the menu must call dismiss()
 * itself.
 */
package app.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;

import java.lang.ref.SoftReference;

/**
 * @description 屏幕底部弹出6个按钮的操作菜单
 */
public class PopupMenu {

    private PopupWindow popupWindow;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private TextView fourthText;
    private TextView fifthText;
    private TextView sixthText;

    private View secondDivider;
    private View thirdDivider;
    private View fourthDivider;
    private View fifthDivider;
    private View sixthDivider;
    private Activity activity;

    /**
     * The reference is read back at once and kept in a plain field, which initView then uses to
     * inflate the layout.
     */
    public PopupMenu(Activity activity) {
        SoftReference<Activity> softReference = new SoftReference<>(activity);
        this.activity = softReference.get();
        initView();
    }

    /**
     * 设置第二个按钮
     */
    public void setSecondButton(String title, View.OnClickListener listener) {
        // Same rule for all six button setters: a null or empty title keeps the layout's text, but
        // the listener is replaced regardless, so null removes the earlier handler.
        if (!TextUtils.isEmpty(title)) {
            secondText.setText(title);
        }
        secondText.setOnClickListener(listener);
    }

    /**
     * 设置第六个按钮
     */
    public void setSixthButton(String title, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(title)) {
            sixthText.setText(title);
        }
        sixthText.setOnClickListener(listener);
    }


    /**
     * 设置第三个按钮
     */
    public void setThirdButton(String title, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(title)) {
            thirdText.setText(title);
        }
        thirdText.setOnClickListener(listener);
    }

    /**
     * 在底部弹出
     */
    public void showAtLocation(View parent) {
        // Soft-input resize mode is set right before each show; the popup is anchored to the
        // bottom centre of the parent's window with no offset.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /*
     * 初始化视图
     */
    @SuppressLint("InflateParams")
    public void initView() {
        // Public and callable again: each call builds a new PopupWindow and rebinds every field,
        // so titles, listeners and visibility set earlier are lost.
        View popupView = LayoutInflater.from(activity).inflate(R.layout.layout_2menu_popwin, null);

        // 创建全屏的PopupWindow
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#50000000"));
        popupWindow.setBackgroundDrawable(dw);

        // 相应的动画
        popupWindow.setAnimationStyle(R.style.window_anim_style_alpha);
        // Focusable with a background drawable set, so the popup takes key focus and the back key
        // dismisses it.
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.update();

        firstText = popupView.findViewById(R.id.tv_first);
        secondText = popupView.findViewById(R.id.tv_second);
        thirdText = popupView.findViewById(R.id.tv_three);
        fourthText = popupView.findViewById(R.id.tv_four);
        fifthText = popupView.findViewById(R.id.tv_five);
        sixthText = popupView.findViewById(R.id.tv_six);

        // Separators start with the second button; the first button has no separator field.
        secondDivider = popupView.findViewById(R.id.v_second);
        thirdDivider = popupView.findViewById(R.id.v_three);
        fourthDivider = popupView.findViewById(R.id.v_four);
        fifthDivider = popupView.findViewById(R.id.v_five);
        sixthDivider = popupView.findViewById(R.id.v_six);

        // 设置点击窗口外边窗口消失
        popupView.setOnClickListener((v) -> dismiss());

        // 取消按钮关闭窗口
        popupView.findViewById(R.id.tv_cancel).setOnClickListener((v) -> dismiss());
    }

    public void setFirstButton(String title, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(title)) {
            firstText.setText(title);
        }
        firstText.setOnClickListener(listener);
    }

    public void setFifthButton(String title, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(title)) {
            fifthText.setText(title);
        }
        fifthText.setOnClickListener(listener);
    }

    public void setFourthButton(String title, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(title)) {
            fourthText.setText(title);
        }
        fourthText.setOnClickListener(listener);
    }

    /*-- 隐藏行 --*/
    public void hideFirstText() {
        // Each hide or show call flips one view between GONE and VISIBLE; GONE also frees its
        // layout space, and a button and its separator are separate views that must be switched
        // separately.
        firstText.setVisibility(View.GONE);
    }

    public void hideFifthText() {
        fifthText.setVisibility(View.GONE);
    }

    public void hideFifthDivider() {
        fifthDivider.setVisibility(View.GONE);
    }

    public void hideFourthText() {
        fourthText.setVisibility(View.GONE);
    }

    public void hideFourthDivider() {
        fourthDivider.setVisibility(View.GONE);
    }

    public void hideSecondText() {
        secondText.setVisibility(View.GONE);
    }

    public void hideSecondDivider() {
        secondDivider.setVisibility(View.GONE);
    }

    public void hideSixthText() {
        sixthText.setVisibility(View.GONE);
    }

    public void hideSixthDivider() {
        sixthDivider.setVisibility(View.GONE);
    }

    public void hideThirdText() {
        thirdText.setVisibility(View.GONE);
    }

    public void hideThirdDivider() {
        thirdDivider.setVisibility(View.GONE);
    }


    public void showFirstText() {
        firstText.setVisibility(View.VISIBLE);
    }

    public void showFifthText() {
        fifthText.setVisibility(View.VISIBLE);
    }

    public void showFifthDivider() {
        fifthDivider.setVisibility(View.VISIBLE);
    }

    public void showFourthText() {
        fourthText.setVisibility(View.VISIBLE);
    }

    public void showSecondText() {
        secondText.setVisibility(View.VISIBLE);
    }

    public void showSecondDivider() {
        secondDivider.setVisibility(View.VISIBLE);
    }

    public void showSixthText() {
        sixthText.setVisibility(View.VISIBLE);
    }

    public void showSixthDivider() {
        sixthDivider.setVisibility(View.VISIBLE);
    }

    public void showThirdText() {
        thirdText.setVisibility(View.VISIBLE);
    }

    public void showThirdDivider() {
        thirdDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the popup; the views and their settings remain, so a later showAtLocation shows the
     * same configuration.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }
}
