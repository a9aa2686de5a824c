/*
 * Holds one bottom popup menu for batch deletion, shared through getInstance and rebuilt whenever
 * a different Context is passed. The constructor inflates the menu layout and binds its select-all
 * checkbox, buttons and count label. Callers then wire listeners with setFirstButton and
 * setCheckAllListener, choose the visible buttons with setMode, and call show with an anchor view.
 * Other code reads isShowing as the edit-mode flag, and reset clears the checkbox and count before
 * dismissing.
 */
package app.outsend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;

import java.lang.ref.WeakReference;

import app.util.DebugLog;

/**
 * FileName: DelBottomMenuPopWin<br>
 * Description:
 * <p>
 * singleton
 */
public class DelBottomMenuPopWin {

    private Context con;
    /**
     * The single shared instance; it is replaced whenever getInstance is called with a Context
     * other than the stored one.
     */
    private static DelBottomMenuPopWin dbmp;
    private PopupWindow pop;
    private TextView tv_first;
    private TextView tv_cancel;
    private View tv_bottom;
    private CheckBox cb_all;
    private TextView tv_checked_num;
    private TextView tv_third;


    /**
     * Views are built only when the context is non-null, so every other method expects a non-null
     * context at creation.
     */
    private DelBottomMenuPopWin(Context context) {
        WeakReference<Context> wr = new WeakReference<>(context);
        con = wr.get();
        if (con != null) {
            initViews();
        }
    }

    public static DelBottomMenuPopWin getInstance(Context context) {
        // The context is compared by identity, so a new Activity gets a fresh popup, while repeat
        // calls with the same Activity share the popup and its listeners. The test is repeated
        // inside the lock so that two threads racing past the outer test create only one instance.
        if (dbmp == null || dbmp.con != context) {
            synchronized (DelBottomMenuPopWin.class) {
                if (dbmp == null || dbmp.con != context) {
                    dbmp = new DelBottomMenuPopWin(context);
                }
            }
        }
        return dbmp;
    }



    @SuppressLint("InflateParams")
    private void initViews() {
        //UI
        View view = LayoutInflater.from(con).inflate(R.layout.layout_delbottom_menu, null);

        // Full width, with the height wrapped to the menu content.
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        //设置空的背景，消除外点击效果
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.setAnimationStyle(R.style.window_anim_style_alpha);
        // Not focusable, so the popup does not take key or input focus from the screen under it.
        pop.setFocusable(false);
        //非模态，可以点击popwindow之外的view
        pop.setOutsideTouchable(false);
        pop.update();

        //cb
        cb_all = (CheckBox) view.findViewById(R.id.cb_all);
        //delete
        tv_first = (TextView) view.findViewById(R.id.tv_first);
        tv_third = (TextView) view.findViewById(R.id.tv_third);
        //num
        tv_checked_num = (TextView) view.findViewById(R.id.tv_checked_num);
        //cancel
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        tv_bottom = view.findViewById(R.id.tv_bottom);
    }


    /**
     * The checkbox and count are cleared before dismissing, so the next show starts clean even if
     * dismiss throws; such a failure is only logged.
     */
    public void reset() {
        cb_all.setChecked(false);
        tv_checked_num.setText("");
        try {
            pop.dismiss();
        } catch (Exception e) {
            DebugLog.logErrorTag("---SOS", "DelBottomMenuPopWin dismiss() fail");
        }
    }

    /**
     * An empty or null name keeps the current label, but the listener is always replaced,
     * including with null.
     */
    public void setFirstButton(String btnName, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(btnName)) {
            tv_first.setText(btnName);
        }
        tv_first.setOnClickListener(listener);
    }
    /**
     * Modes 1 and 2 both show only the first button; any other value also shows the third.
     */
    public void setMode(int mode) {
        if(mode == 1) {
            tv_first.setVisibility(View.VISIBLE);
            tv_third.setVisibility(View.GONE);
        } else if(mode ==2 ) {
            tv_first.setVisibility(View.VISIBLE);
            tv_third.setVisibility(View.GONE);
        } else {
            tv_first.setVisibility(View.VISIBLE);
            tv_third.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Places the popup at the bottom centre of the window that holds the given view, with no
     * offset.
     */
    public void show(View view) {
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    public boolean isAllChecked() {
        return cb_all.isChecked();
    }

    public boolean isShowing() {
        return pop.isShowing();
    }

    public void setAllChecked(boolean flag) {
        cb_all.setChecked(flag);
    }

    /**
     * For example, a count of 3 shows " ( 3 ) ".
     */
    public void setCheckedCount(int count) {
        String num = " ( " + count + " ) ";
        tv_checked_num.setText(num);
    }


    /**
     * The listener runs after the checkbox has already toggled itself, so it sees the new state.
     */
    public void setCheckAllListener(View.OnClickListener listener) {
        cb_all.setOnClickListener(listener);
    }

}
