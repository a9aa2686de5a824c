/*
 * Answers page JavaScript alert, confirm and prompt calls with native AlertDialogs built on the
 * WebView's context, and mirrors page load progress on an optional ProgressBar. Alerts are
 * confirmed as soon as the dialog is shown, while confirm and prompt leave the page waiting until
 * a dialog button or cancellation settles the JsResult. The remaining overrides only pass through
 * to the WebChromeClient defaults.
 */
package app.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.jalbero.DlpMobileplatform.R;

/**
 * 扩展WebChromeClient类，主要是让WebView支持webpage的javascript特效，也让WebView支持对话框显示，同时扩展处理网页加载进度条
 */
public class ProgressWebChromeClient extends WebChromeClient {

    /**
     * May be null, in which case progress updates are ignored.
     */
    private ProgressBar progressBar;

    /**
     * The bar is stored as given; its visibility is first set by the first progress callback.
     */
    public ProgressWebChromeClient(ProgressBar progressBar) {
        super();
        this.progressBar = progressBar;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                view.getContext());
        builder.setTitle(view.getContext().getString(R.string.note)).setMessage(message)
                .setPositiveButton(view.getContext().getString(R.string.sure), null);
        // Returning true swallows every key, back included, and with setCancelable(false) the
        // alert can only be closed with its button, whose null listener just dismisses.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                return true;
            }
        });
        builder.setCancelable(false);
        builder.create().show();

        // 立即确认，网页无需等待对话框关闭
        result.confirm();
        // Returning true tells the WebView this client handled the dialog, so no default dialog is
        // shown.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                view.getContext());
        // The positive button confirms and the neutral one cancels, so the page's confirm() call
        // returns true or false accordingly.
        builder
                .setTitle(view.getContext().getString(R.string.note))
                .setMessage(message)
                .setPositiveButton(view.getContext().getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        })
                .setNeutralButton(view.getContext().getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
        // Cancelling the dialog by any other path also cancels the JsResult, so the waiting page
        // still gets an answer.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        // Every key is consumed, including back, so back cannot cancel this dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.v("onJsConfirm", "keyCode==" + keyCode + "event="
                        + event);
                return true;
            }
        });
        builder.create().show();
        // The JsResult stays pending until one of the listeners above settles it.
        return true;
    }

    // 设置网页加载的进度条
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // At 40 the bar shows with value 40; at 100 it is hidden, yet its value is still set to
        // 100.
        if (progressBar != null) {
            progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * Positive returns the edited text, starting from defaultValue, and neutral cancels. The key
     * listener consumes only the back key, so other keys reach the text field.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              final JsPromptResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                view.getContext());
        builder.setTitle(view.getContext().getString(R.string.note)).setMessage(message);
        // A single-line field pre-filled with defaultValue; a null default leaves it empty.
        final EditText et = new EditText(view.getContext());
        et.setSingleLine();
        et.setText(defaultValue);
        builder.setView(et)
                .setPositiveButton(view.getContext().getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The text is read when the button is pressed, so edits made in
                                // the field are what the page receives.
                                result.confirm(et.getText().toString());
                            }
                        })
                .setNeutralButton(view.getContext().getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
        // As in onJsConfirm, any cancellation reports cancel, so prompt() in the page gets null.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.v("onJsPrompt", "keyCode==" + keyCode + "event="
                        + event);
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        builder.create().show();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url,
                                    String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }
}
