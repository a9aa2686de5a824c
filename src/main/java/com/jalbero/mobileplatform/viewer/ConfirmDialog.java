/*
 * Builds the whole dialog in code: a white vertical layout holding a title, a hidden subtitle, a
 * frame containing the message, and a row of three equal-width buttons, two of them visible. All
 * buttons share one click handler that picks the stored listener by which button was pressed. The
 * setters therefore only swap fields and still take effect after the dialog is on screen. Several
 * setters are alternative names that write the same field.
 */
package com.jalbero.mobileplatform.viewer;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;

/**
 * Confirmation dialog: a title, an optional subtitle, a message (or a content view of the
 * caller's), and either a cancel/confirm pair of buttons or one single button. Like PolicyDialog,
 * building an instance shows it at once. A button click runs its listener, if any, and then
 * closes the dialog.
 */
public class ConfirmDialog {
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView messageView;
    private final FrameLayout contentFrame;
    private final LinearLayout buttonArea;
    private final Button leftButton;
    private final Button rightButton;
    private final Button singleButton;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    /**
     * Each listener stays null until set; with a null listener the click still closes the dialog.
     */
    private View.OnClickListener singleListener;

    public ConfirmDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps are ignored, so only a button, the back key (unless setCancelable(false) is
        // called) or dismiss() closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // 16 dp converted to pixels, e.g. 32 on a density-2 screen; the bottom padding and the
        // content padding use half of it.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        root.setBackgroundColor(0xFFFFFFFF);
        titleView = addText(root, context, 18);
        subtitleView = addText(root, context, 14);
        subtitleView.setVisibility(View.GONE);
        contentFrame = new FrameLayout(context);
        contentFrame.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setTextColor(0xFF333333);
        messageView.setTextSize(15);
        contentFrame.addView(messageView);
        buttonArea = new LinearLayout(context);
        root.addView(buttonArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons are matched by identity; any view other than the left or right button is
                // treated as the single button.
                View.OnClickListener l = v == leftButton ? leftListener
                        : v == rightButton ? rightListener : singleListener;
                if (l != null) {
                    l.onClick(v);
                }
                // The dialog closes after the listener runs, so the listener still sees the dialog
                // as it was when the button was pressed.
                dismiss();
            }
        };
        leftButton = addButton(context, R.string.action_cancel, clicks);
        rightButton = addButton(context, R.string.sure, clicks);
        // The single button starts hidden until showSingleButton swaps it in; its default label is
        // the same as the right button's.
        singleButton = addButton(context, R.string.sure, clicks);
        singleButton.setVisibility(View.GONE);
        dialog.setContentView(root);
        // The dialog is shown before the caller's setters run, and later text changes update the
        // visible dialog.
        dialog.show();
    }

    /**
     * Appends a dark-grey text view at the given sp size. The order of the calls puts the title
     * above the subtitle.
     */
    private static TextView addText(LinearLayout root, Context context, int sp) {
        TextView t = new TextView(context);
        t.setTextColor(0xFF222222);
        t.setTextSize(sp);
        root.addView(t);
        return t;
    }

    private Button addButton(Context context, int text, View.OnClickListener clicks) {
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(clicks);
        // Width 0 with weight 1 splits the row evenly among the visible buttons; the order of the
        // addButton calls sets their order from left to right.
        buttonArea.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitleRes(int resId) {
        setTitle(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    /** A null or empty subtitle hides the line. */
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    /** Puts the caller's view in place of the message. */
    public void setContentView(View view) {
        // This also removes the message view and never adds it back, so setMessage afterwards
        // changes a view that is not shown.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    public void hideButtonArea() {
        // Hides every button, which leaves only the back key (if cancelable) or dismiss() to close
        // the dialog.
        buttonArea.setVisibility(View.GONE);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /** Replaces the cancel/confirm pair with the single button. */
    public void showSingleButton() {
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        singleButton.setVisibility(View.VISIBLE);
    }

    public void setSingleButton(String text, View.OnClickListener listener) {
        singleButton.setText(text);
        singleListener = listener;
    }

    /**
     * color is an ARGB int passed straight to setTextColor.
     */
    public void setLeftButton(String text, int color, View.OnClickListener listener) {
        leftButton.setText(text);
        leftButton.setTextColor(color);
        leftListener = listener;
    }

    /**
     * This and the next three one-argument setters all replace leftListener and keep the label.
     */
    public void setLeftButton(View.OnClickListener listener) {
        leftListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        leftListener = listener;
    }

    public void setNegativeButton(View.OnClickListener listener) {
        leftListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        leftListener = listener;
    }

    /** A null text keeps the default cancel label. */
    public void setCancelText(String text) {
        if (text != null) {
            leftButton.setText(text);
        }
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightButton.setText(text);
        rightListener = listener;
    }

    /**
     * Like the left side, these one-argument setters only replace rightListener.
     */
    public void setRightButton(View.OnClickListener listener) {
        rightListener = listener;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        rightListener = listener;
    }

    public void setPositiveButton(View.OnClickListener listener) {
        rightListener = listener;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        rightListener = listener;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        rightListener = listener;
    }

    public void show() {
        // The isShowing guards make repeated show and dismiss calls harmless.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showDialog() {
        show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void close() {
        dismiss();
    }

    public void dismissDialog() {
        dismiss();
    }
}
