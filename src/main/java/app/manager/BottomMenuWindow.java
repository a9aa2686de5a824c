/*
 * Keeps one process-wide bottom action bar popup with up to three text buttons, a select-all
 * checkbox and a checked-count label. The first getInstance call builds it from that call's
 * application context and inflates the views; later calls return the same object whatever context
 * they pass. Callers set button titles, listeners and the number of visible buttons, then call
 * showAtLocation. reset clears the checkbox and count and dismisses the bar, so the same views are
 * reused each time it is shown.
 */
package app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;

import java.lang.ref.WeakReference;

import app.util.DebugLog;

/**
 * @description 底部操作栏
 */
public class BottomMenuWindow {

    private PopupWindow popupWindow;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private CheckBox selectAllBox;
    private TextView checkedNumText;
    private TextView cancelText;
    private View bottomView;

    /**
     * Holds the application Context of the first getInstance call for as long as the singleton lives.
     */
    private Context context;
    // 单例相关
    private static BottomMenuWindow instance = null;
    /*
     * 私有化单例方法构造函数
     */
    private BottomMenuWindow(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold the
        // caller's Activity; with a null argument the field ends up null.
        WeakReference<Context> weakReference = new WeakReference<>(context);
        this.context = context != null ? context.getApplicationContext() : weakReference.get();
        // Views are built only for a non-null context, so the first getInstance call must pass one
        // for the other methods to have views to work on.
        if (context != null) {
            initView();
        }
    }

    /**
     * 单例
     *
     * @param context  PopWin要所在的Activity
     * @return 单例实例
     */
    public static BottomMenuWindow getInstance(Context context) {
        if (instance == null) {
            synchronized (BottomMenuWindow.class) {
                // Checked again under the lock so threads racing on the first call create only one
                // instance.
                if (instance == null) {
                    instance = new BottomMenuWindow(context);
                }
            }
        }
        return instance;
    }


    /*
     * 初始化视图
     */
    @SuppressLint("InflateParams")
    private void initView() {
        // The layout is inflated without a parent, so the popup's own width and height decide its
        // size.
        View popupView = LayoutInflater.from(context)
                .inflate(R.layout.layout_bottom_menu, null);

        // 创建宽度铺满、高度自适应的PopupWindow
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);

        // 相应的动画
        popupWindow.setAnimationStyle(R.style.window_anim_style_alpha);
        // Not focusable and not closed by outside touches; within this class the bar closes only
        // through reset().
        popupWindow.setFocusable(false);

        popupWindow.setOutsideTouchable(false);

        popupWindow.update();

        selectAllBox = popupView.findViewById(R.id.cb_all);
        firstText = popupView.findViewById(R.id.tv_first);
        secondText = popupView.findViewById(R.id.tv_second);
        thirdText = popupView.findViewById(R.id.tv_third);
        checkedNumText = popupView.findViewById(R.id.tv_checked_num);
        cancelText = popupView.findViewById(R.id.tv_cancel);
        bottomView = popupView.findViewById(R.id.tv_bottom);
    }

    /**
     * 恢复原初始状态
     */
    public void reset() {
        // Selection state is cleared before dismissing so the next show starts from an unchecked
        // box and an empty count; a failing dismiss is logged rather than passed to the caller.
        selectAllBox.setChecked(false);
        checkedNumText.setText("");
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            DebugLog.logErrorTag("---SOS", "BottomMenuPopWin dismiss() fail");
        }
    }

    /**
     * 设置底部第一个按钮
     */
    public void setFirstButton(String title, View.OnClickListener listener) {
        // A null or empty title keeps the text already shown, while the listener is replaced in
        // every case, so passing null removes any earlier handler.
        if (!TextUtils.isEmpty(title)) {
            firstText.setText(title);
        }
        firstText.setOnClickListener(listener);
    }

    /**
     * 设置底部第二个按钮
     */
    public void setSecondButton(String title, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(title)) {
            secondText.setText(title);
        }
        secondText.setOnClickListener(listener);
    }

    /**
     * 设置底部显示的按钮个数
     */
    public void setVisibleButtons(int visibleButtons) {
        // 1 shows only the first button, 2 the first two, and any other value, including 0 or
        // negative numbers, shows all three.
        if (visibleButtons == 1) {
            firstText.setVisibility(View.VISIBLE);
            secondText.setVisibility(View.GONE);
            thirdText.setVisibility(View.GONE);
            return;
        }
        if (visibleButtons == 2) {
            firstText.setVisibility(View.VISIBLE);
            secondText.setVisibility(View.VISIBLE);
            thirdText.setVisibility(View.GONE);
            return;
        }
        firstText.setVisibility(View.VISIBLE);
        secondText.setVisibility(View.VISIBLE);
        thirdText.setVisibility(View.VISIBLE);
    }

    /**
     * 在底部弹出
     */
    public void showAtLocation(View parent) {
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 判断是否选择了全选
     */
    public boolean isAllChecked() {
        return selectAllBox.isChecked();
    }

    /**
     * 判断是否正在显示
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * 设置全选
     */
    public void setAllChecked(boolean checked) {
        // Only changes the checkbox state; the listener from setSelectAllListener is a click
        // listener and is not called by this.
        selectAllBox.setChecked(checked);
    }

    /**
     * 选中了多少个
     */
    public void setCheckedCount(int number) {
        // For 5 the label reads " ( 5 ) "; reset() sets it back to an empty string.
        checkedNumText.setText(" ( " + number + " ) ");
    }

    /**
     * 设置全选的监听
     */
    public void setSelectAllListener(View.OnClickListener mListener) {
        selectAllBox.setOnClickListener(mListener);
    }
}
