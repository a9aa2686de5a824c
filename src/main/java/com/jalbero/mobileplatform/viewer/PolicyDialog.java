/*
 * Shows a centred, untitled policy dialog as soon as it is constructed, then lets the caller wire
 * up the agree and disagree controls and fill in the message. A null listener for either control
 * falls back to one that calls dismissDialog. showPolicyText hides the inner dialog view, shows
 * the message view, and makes one fixed character range of the text a coloured link that opens
 * GuidesAboutActivity. dismissDialog closes the dialog after a short delay and drops the dialog
 * and context references.
 */
package com.jalbero.mobileplatform.viewer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.GuidesAboutActivity;

public class PolicyDialog {
    private Context context;
    private int sdkVersion;
    private Dialog dialog;
    private TextView msgView;
    private Button agreeButton;
    private TextView disagreeButton;
    private LinearLayout rootLayout;
    private LinearLayout dialogView;

    public PolicyDialog(Context context)
    {
        this.context = context;
        sdkVersion = readSdkVersion();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is shown before its content view is set. The window is then given a
        // transparent background (colour 0) so only the layout's own drawing is visible.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.setContentView(R.layout.layout_policy_dialog);

        // All views are looked up from the dialog window after setContentView, so every field
        // refers to this instance's inflated layout.
        rootLayout = dialogWindow.findViewById(R.id.layout_policy_root);
        dialogView = dialogWindow.findViewById(R.id.ll_policy_dialog_view);

        msgView = dialogWindow.findViewById(R.id.tv_policy_dialog_msg);
        agreeButton = dialogWindow.findViewById(R.id.btn_agree);
        disagreeButton = dialogWindow.findViewById(R.id.btn_disagree);
    }


    /**
     * 消失
     */
    public void dismissDialog()
    {
        // The delay depends on the parsed SDK level: 200 ms on API 21 and above, otherwise 50 ms.
        // A failed parse leaves level 0, which selects 50 ms.
        int delay;
        if (sdkVersion >= 21)
        {
            delay = 200;
        }
        else
        {
            delay = 50;
        }
        if (dialogView != null)
        {
            // Dismissal is posted on both dialogView and rootLayout. Whichever runnable runs first
            // dismisses the dialog and nulls it; the second finds dialog null and only clears the
            // references again.
            dialogView.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    dialog = null;
                    context = null;
                }
            }, delay);
        }
        if (rootLayout != null)
        {
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    dialog = null;
                    context = null;
                }
            }, delay);
        }
    }

    public void setAgreeListener(View.OnClickListener listener)
    {
        if (listener == null)
        {
            listener = createDismissListener();
        }
        agreeButton.setOnClickListener(listener);
    }

    public void setDisagreeListener(View.OnClickListener listener)
    {
        if (listener == null)
        {
            listener = createDismissListener();
        }
        disagreeButton.setOnClickListener(listener);
    }

    public void showPolicyText(String text)
    {
        // Hiding dialogView and showing msgView switches the same dialog into a plain message
        // mode.
        dialogView.setVisibility(View.GONE);
        msgView.setVisibility(View.VISIBLE);
        SpannableStringBuilder sp = new SpannableStringBuilder();
        sp.append(text);
        // The clickable span covers characters 251 to 261 (the end index 262 is exclusive), so the
        // text must be at least 262 characters long; otherwise setSpan throws
        // IndexOutOfBoundsException.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                context.startActivity(new Intent(context, GuidesAboutActivity.class));
            }
        }, 251, 262, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgView.setText(sp);
        // The colour span uses the same 251 to 262 range as the click span, so the clickable part
        // is also the highlighted part.
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#2083D6")), 251, 262, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgView.setMovementMethod(LinkMovementMethod.getInstance());// 此行执行后TextView默认效果为超链接的效果，能点击，能滑动
        // The final setText passes the builder with both spans in place after the movement method
        // has been set.
        msgView.setText(sp);
    }

    private int readSdkVersion()
    {
        int sdkVersion = 0;
        try
        {
            // Build.VERSION.SDK is a string; if it cannot be parsed, the method returns 0.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        }
        catch (NumberFormatException e)
        {
        }
        return sdkVersion;
    }

    private View.OnClickListener createDismissListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismissDialog();
            }
        };
    }
}
