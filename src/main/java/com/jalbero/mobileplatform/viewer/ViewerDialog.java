/*
 * Builds an AlertDialog in code with a password field, a hidden red error line and its own
 * cancel/confirm buttons. Nothing closes the dialog by itself: it is not cancelable, and the
 * buttons do nothing until the caller sets listeners. Those listeners are where getPassword,
 * showPasswordError and dismissDialog get called.
 */
package com.jalbero.mobileplatform.viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;

/**
 * Asks for the password of a protected document.
 */
public class ViewerDialog {

    private final AlertDialog dialog;
    private final EditText passwordEdit;
    private final TextView errorText;
    private final Button confirmButton;
    private final Button cancelButton;

    public ViewerDialog(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in raw pixels, not dp.
        layout.setPadding(40, 20, 40, 20);
        passwordEdit = new EditText(context);
        // The text class combined with the password variation masks the typed characters.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setHint(R.string.please_input_password);
        errorText = new TextView(context);
        errorText.setText(R.string.viewer_password_error);
        errorText.setTextColor(0xffff0000);
        errorText.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.action_cancel);
        confirmButton = new Button(context);
        confirmButton.setText(R.string.sure);
        // -2 is WRAP_CONTENT; width 0 with weight 1 splits the row in half.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, -2, 1));
        layout.addView(passwordEdit);
        layout.addView(errorText);
        layout.addView(buttons);
        dialog = new AlertDialog.Builder(context).setTitle(R.string.please_input_password).setView(layout)
                .setCancelable(false).create();
    }

    public void showDialog() {
        dialog.show();
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    public void showPasswordError() {
        // Clears the wrong entry and reveals the error line; nothing hides the line again.
        passwordEdit.setText("");
        errorText.setVisibility(View.VISIBLE);
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
