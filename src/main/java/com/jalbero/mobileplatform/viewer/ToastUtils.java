/*
 * Shows short custom toasts with either a success or an error layout, chosen by toastType: 0 means
 * success, and any other value means error. All entry points end in showToastView, which cancels
 * the previous toast before showing a new one, so only the latest message stays on screen.
 */
package com.jalbero.mobileplatform.viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;

public class ToastUtils {
    /**
     * A single toast is shared by all calls; it is kept so the next call can cancel it.
     */
    private static Toast toast = null;

    /**
     * 显示提示框，使用string的id显示内容
     *
     * @param context    上下文环境
     * @param toastType  提示框类型，0：正确，其他：错误
     * @param resourceID 显示内容的id
     */
    public static void showToastResource(Context context, int toastType, int resourceID)
    {
        // A null context makes the call do nothing.
        if (context == null)
        {
            return;
        }
        if (toastType == 0)
        {
            // The string is resolved from the resource id; an unknown id throws
            // Resources.NotFoundException.
            showToastView(context, context.getResources().getText(resourceID).toString(),
                    R.layout.layout_toast, R.id.textView_toast);
        }
        else
        {
            showToastView(context, context.getResources().getText(resourceID).toString(),
                    R.layout.layout_toast_failed, R.id.textView_toast_error);
        }
    }

    /**
     * 显示提示框，使用String显示内容
     *
     * @param context   上下文环境
     * @param toastType 提示框类型，0：正确，其他：错误
     * @param text      显示内容
     */
    public static void showToastText(Context context, int toastType, String text)
    {
        if (context == null)
        {
            return;
        }
        if (toastType == 0)
        {
            showToastView(context, text, R.layout.layout_toast, R.id.textView_toast);
        }
        else
        {
            showToastView(context, text, R.layout.layout_toast_failed, R.id.textView_toast_error);
        }
    }

    private static void showToastView(Context context, String text, int layoutId, int textViewId)
    {
        if (toast != null)
        {
            // Cancelling before replacing stops rapid calls from queuing up several toasts.
            toast.cancel();
        }
        toast = new Toast(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, and the text view is looked up by the id that
        // matches that layout.
        View toastView = layoutInflater.inflate(layoutId, null);
        TextView textView = (TextView) toastView.findViewById(textViewId);
        textView.setText(text);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showInfoToast(Context context, String text)
    {
        showToastText(context, 0, text);
    }

    public static void showErrorToast(Context context, String text)
    {
        // -1 is just any non-zero value, which selects the error layout.
        showToastText(context, -1, text);
    }
}
